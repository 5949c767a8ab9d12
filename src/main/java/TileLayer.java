/*
 * Keeps an off-screen tile buffer for a scrolling map, laid out as viewTilesXPlus by
 * viewTilesYPlus cells addressed modulo those counts, so scrolling repaints only the columns and
 * rows entering view. latchInput creates the buffer and clears the caches, updateInput paints the
 * whole window, updateHint paints what changed since the last camera tile, and paintWin copies the
 * buffer to the screen. lastCol and lastRow carry the camera tile between updates.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileLayer extends GameCanvas {

    public static void latchInput() {
        int i = viewTilesXPlus;
        int j = viewTilesYPlus;
        tileCache = null;
        tileFlags = null;
        try {
            mapImage = Image.createImage(viewW + tileW, viewH + tileH);
        } catch (NullPointerException n) {
        }
        mapGraphics = mapImage.getGraphics();
        // -1 never equals a masked tile or flag value, so no cell matches the cache after a reset.
        tileCache = new short[i * j];
        tileFlags = new short[i * j];
        for (int k = 0; k < i * j; k++) {
            tileCache[k] = -1;
            tileFlags[k] = -1;
        }

    }

    /**
     * Byte maps keep the low 6 bits as the tile index and 16-bit maps the low 14; the cache
     * compares the unmasked values, so a change in the upper bits also forces a redraw.
     */
    private static void drawTile(int tileCol, int tileRow, int viewCol, int viewRow) {
        int tileValueInt = 0;
        int flagValueInt = -1;
        int flagValue = -1;
        int tileValue = -1;
        int mapIndex = tileCol + tileRow * fieldTilesX;
        int cacheIndex = viewCol + viewRow * viewTilesXPlus;
        if (tileMapFlagB) {
            tileValue = tileMapByte[mapIndex] & 0xFF;
            tileValueInt = tileValue & 0x3F;
        } else {
            tileValue = tileMapShort[mapIndex] & 0xFFFF;
            tileValueInt = tileValue & 0x3FFF;
        }
        if (needsFlags) {
            if (tileMapFlagA) {
                flagValue = tileMapByte2[mapIndex] & 0xFF;
                flagValueInt = flagValue & 0x3F;
            } else {
                flagValue = tileMapShort2[mapIndex] & 0xFFFF;
                flagValueInt = flagValue & 0x3FFF;
            }
        }
        // skip cells whose cached tile and flag are unchanged
        if (needsFlags) {
            // Without needsFlags no cache check runs and the cell is always repainted.
            if (tileCache[cacheIndex] == tileValue && tileFlags[cacheIndex] == flagValue) {
                return;
            } else {
                tileFlags[cacheIndex] = (short) flagValue;
            }
        }
        int tileScreenX = viewCol * tileW;
        int tileScreenY = viewRow * tileH;
        // the flag layer is drawn first, the tile on top of it
        if (needsFlags) {
            drawTileImage(tileScreenX, tileScreenY, flagValueInt, 1);
            if (tileValueInt == 0) {
                return;
            }
        }
        drawTileImage(tileScreenX, tileScreenY, tileValueInt, 0);
    }

    /**
     * Below mode 2 the offset is minus the camera modulo the buffer size, e.g. cameraX 200 with
     * bufferW 176 gives -24; from mode 2 up the buffer is centred, e.g. screenWidth 176 and viewW
     * 160 give 8.
     */
    public static void paintWin(Graphics graphics) {
        int offsetX;
        int offsetY;
        if (mode < 2) {
            offsetX = -cameraX % (bufferW);
            offsetY = -cameraY % (bufferH);
        } else {
            offsetX = (screenWidth - viewW) >> 1;
            offsetY = (screenHeight - viewH) >> 1;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // the buffer wraps around, so it is drawn four times to cover the screen
        graphics.drawImage(mapImage, offsetX, offsetY, 20);
        graphics.drawImage(mapImage, offsetX+bufferW, offsetY, 20);
        graphics.drawImage(mapImage, offsetX, offsetY+bufferH, 20);
        graphics.drawImage(mapImage, offsetX+bufferW, offsetY+bufferH, 20);
    }

    /**
     * Layer 1 reads objImage; layer 0 reads tilesetImage, or bgImage if it is null, below
     * tilesetRows and bgImage from there on, and bgImage tiles draw only while showText is true.
     */
    private static void drawTileImage(int tileScreenX, int tileScreenY, int tileValue, int layer) {
        Image image = tilesetImage;
        int sx;
        int sy;
        if (layer == 1) {
            image = objImage;
            // Index 13 with 8 tiles per row and 16-pixel tiles reads from (80, 16).
            sx = (tileValue % objTilesPerRow) * tileW;
            sy = (tileValue / objTilesPerRow) * tileH;
        } else {
            if (tilesetImage == null) {
                image = bgImage;
            }
            // With tilesetRows 40, index 43 becomes bgImage tile 3.
            if (tileValue >= tilesetRows) {
                tileValue -= tilesetRows;
                image = bgImage;
                sx = (tileValue % bgTilesPerRow) * tileW;
                sy = (tileValue / bgTilesPerRow) * tileH;
            } else {
                sx = (tileValue % tilesetCols) * tileW;
                sy = (tileValue / tilesetCols) * tileH;
            }
        }
        mapGraphics.setClip(tileScreenX, tileScreenY, tileW, tileH);
        if (showText || image != bgImage) {
            mapGraphics.drawImage(image, tileScreenX - sx, tileScreenY - sy, 20);
        }
    }

    /**
     * Paints every visible cell from the camera's first tile column and row, clamped to the field;
     * below mode 2 cells wrap as in updateHint, from mode 2 up they start at 0. Records the camera
     * tile for updateHint.
     */
    public static void updateInput() {
        int tileCountX = viewTilesXPlus;
        int tileCountY = viewTilesYPlus;
        firstCol = cameraX / tileW;
        firstRow = cameraY / tileH;
        int endCol = firstCol + tileCountX;
        if (endCol > fieldTilesX) {
            endCol = fieldTilesX;
        }
        int endRow = firstRow + tileCountY;
        if (endRow > fieldTilesY) {
            endRow = fieldTilesY;
        }
        int screenCol;
        int screenRow;
        if (mode < 2) {
            // firstCol 23 with 12 cells starts at cell 11, and column 24 wraps to cell 0.
            screenCol = firstCol % tileCountX;
            screenRow = firstRow % tileCountY;
        } else {
            screenCol = 0;
            screenRow = 0;
        }
        for (int col = firstCol; col < endCol; col++) {
            int viewRow = screenRow;
            for (int row = firstRow; row < endRow; row++) {
                drawTile(col, row, screenCol, viewRow);
                viewRow++;
                if (viewRow == tileCountY) {
                    viewRow = 0;
                }
            }

            screenCol++;
            if (screenCol == tileCountX) {
                screenCol = 0;
            }
        }

        lastCol = firstCol;
        lastRow = firstRow;
    }

    /**
     * Repaints the columns exposed since lastCol, then the rows exposed since lastRow outside
     * those columns; a negative camera tile returns early and keeps lastCol and lastRow.
     */
    public static void updateHint() {
        int tileCountX = viewTilesXPlus;
        int tileCountY = viewTilesYPlus;
        int endCol = 0;
        int boundaryCol = -1;
        boolean deltaLeft = false;
        boolean deltaRight = false;
        boolean deltaUp = false;
        boolean deltaDown = false;
        firstCol = cameraX / tileW;
        firstRow = cameraY / tileH;
        if (firstCol < 0 || firstRow < 0) {
            return;
        }
        int screenCol = firstCol % tileCountX;
        int screenRow = firstRow % tileCountY;
        // redraw the columns that scrolled into view
        if (lastCol != firstCol) {
            int deltaCol;
            // Moving right by d exposes lastCol + tileCountX onward, moving left exposes firstCol
            // onward; lastCol 5 to firstCol 7 with 12 cells repaints columns 17 and 18.
            if (lastCol < firstCol) {
                boundaryCol = lastCol + tileCountX;
                deltaCol = firstCol - lastCol;
                deltaRight = true;
            } else {
                deltaCol = lastCol - firstCol;
                boundaryCol = firstCol;
                deltaLeft = true;
            }
            endCol = boundaryCol + deltaCol;
            int endRow = firstRow + tileCountY;
            if (endCol > fieldTilesX) {
                endCol = fieldTilesX;
            }
            if (endRow > fieldTilesY) {
                endRow = fieldTilesY;
            }
            // The loop starts at firstCol even when moving right so screenCol advances in step
            // with col.
            for (int col = firstCol; col < endCol; col++) {
                if (deltaRight && col >= boundaryCol || deltaLeft) {
                    int viewRow = screenRow;
                    for (int row = firstRow; row < endRow; row++) {
                        drawTile(col, row, screenCol, viewRow);
                        viewRow++;
                        if (viewRow == tileCountY) {
                            viewRow = 0;
                        }
                    }

                }
                screenCol++;
                if (screenCol == tileCountX) {
                    screenCol = 0;
                }
            }

        }
        // redraw the rows that scrolled into view
        if (lastRow != firstRow) {
            int boundaryRow;
            int deltaRow;
            if (lastRow < firstRow) {
                boundaryRow = lastRow + tileCountY;
                deltaRow = firstRow - lastRow;
                deltaDown = true;
            } else {
                deltaRow = lastRow - firstRow;
                boundaryRow = firstRow;
                deltaUp = true;
            }
            // Columns already repainted are left out: after a left move the range starts at
            // endCol, after a right move it stops at boundaryCol.
            int minCol = firstCol;
            if (lastCol > firstCol) {
                minCol = endCol;
            }
            int maxCol = firstCol + tileCountX;
            if (lastCol < firstCol) {
                maxCol = boundaryCol;
            }
            int maxRow = boundaryRow + deltaRow;
            if (maxCol > fieldTilesX) {
                maxCol = fieldTilesX;
            }
            if (maxRow > fieldTilesY) {
                maxRow = fieldTilesY;
            }
            screenCol = minCol % tileCountX;
            for (int col = minCol; col < maxCol; col++) {
                int viewRow = screenRow;
                for (int row = firstRow; row < maxRow; row++) {
                    // Moving down paints only rows from boundaryRow on, moving up every row below
                    // maxRow.
                    if (deltaDown && row >= boundaryRow || deltaUp) {
                        drawTile(col, row, screenCol, viewRow);
                    }
                    viewRow++;
                    if (viewRow == tileCountY) {
                        viewRow = 0;
                    }
                }

                screenCol++;
                if (screenCol == tileCountX) {
                    screenCol = 0;
                }
            }

        }
        lastCol = firstCol;
        lastRow = firstRow;
    }

    public TileLayer() {
        super(null);
    }
    public static Image mapImage;
    public static Graphics mapGraphics;
    public static short tileCache[] = null;
    private static short tileFlags[] = null;
    public static boolean needsFlags;
    private static int firstCol;
    private static int firstRow;
    private static int lastCol;
    private static int lastRow;
    /**
     * Below 2 the buffer scrolls with the camera; at 2 and above it is centred and cells start at
     * 0.
     */
    public static int mode;

    static {
        mapImage = null;
    }
}
