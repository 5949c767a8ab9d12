/*
 * Loads a table of fixed-size sprite records from a .bin resource plus numbered PNG sheets, then
 * draws one sprite at a time by clipping to its rectangle and drawing the whole sheet shifted into
 * place. A record holds source x, source y, 7-bit width and height, and two offset bytes whose top
 * bits pick the sheet, with a seventh byte when there are more than four sheets. load runs before
 * frames is allocated because imageCount comes from the file header.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelData {

    private void load(String path) {
        try {
            InputStream s;
            if ((s = getClass().getResourceAsStream("/" + path + ".bin")) == null) {
                System.err.println("Leveldata in: '" + path + ".bin' could not be opened");
                return;
            }
            // Header: record count, low byte first, then the sheet count.
            count = s.read() & 0xFF;
            count |= s.read() << 8;
            imageCount = (byte) s.read();
            if (imageCount <= 4) { // image index is 2 bit encoded
                recordSize = 6;
            } else {
                recordSize = 7;
            }
            data = new byte[count * recordSize];
            new DataInputStream(s).readFully(data);
            s.close();
        } catch (Exception e) {
            System.err.println("Leveldata in: '" + path + ".bin' could not be opened");
        }
    }

    public LevelData(String path) {
        load(path);
        frames = new Image[imageCount];
        for (int i = 0; i < imageCount; i++) {
            String pngPath = "/" + path + Long.toString(i) + ".png";
            try {
                frames[i] = Image.createImage(pngPath);
            } catch (Exception e) {
                if (frames[i] == null) {
                    System.err.println("LoadPic failed");
                    return;
                }
            }
        }
    }

    public final int getOffsetX(int sprite) {
        // The low 7 bits are sign-extended and negated, so 0x85 gives -5 and 0x7F gives 1; bit 7
        // belongs to the sheet index.
        return -(((byte) (data[sprite * recordSize + 4] << 1)) >> 1);
    }

    public final int getOffsetY(int sprite) {
        return -(((byte) (data[sprite * recordSize + 5] << 1)) >> 1);
    }

    public final int getWidth(int sprite) {
        return (data[sprite * recordSize + 2] & 127);
    }

    public final int getHeight(int sprite) {
        return (data[sprite * recordSize + 3] & 127);
    }

    public final void draw(Graphics g, int sprite, int x, int y) {
        if (sprite >= count) {
            System.err.println("Spritenumber too large.");
            return;
        }
        int base = sprite * recordSize;
        byte w = data[base + 2];
        byte h = data[base + 3];
        int width = w & 127;
        int height = h & 127;
        if (width <= 0) {
            return;
        }
        int index = 0;
        byte ox = data[base + 4];
        byte oy = data[base + 5];
        // Bit 7 of ox gives index bit 0, bit 7 of oy gives bit 1, and a seventh byte supplies the
        // bits above; ox 0x85 with oy 0x90 picks sheet 3.
        index = (ox & 0xFF) >>> 7 & 1 | oy >>> 6 & 2;
        if (recordSize == 7) {
            index |= data[base + 6] << 2;
        }
        int ofsX = -((byte) (ox << 1) >> 1);
        int ofsY = -((byte) (oy << 1) >> 1);
        ofsX += x;
        ofsY += y;
        int clipX = ofsX;
        int clipY = ofsY;
        // The clip is trimmed to the screen; ofsX -3 with width 10 keeps 7 columns starting at 0.
        if (ofsX < 0) {
            width += ofsX;
            clipX = 0;
        }
        if (ofsY < 0) {
            height += ofsY;
            clipY = 0;
        }
        if (clipY + height > GameCanvas.screenHeight) {
            height = GameCanvas.screenHeight - clipY;
        }
        if (clipX + width > GameCanvas.screenWidth) {
            width = GameCanvas.screenWidth - clipX;
        }
        g.setClip(clipX, clipY, width, height);
        int u = data[base] & 255;
        int v = data[base + 1] & 255;
        // Shifting the sheet by -u, -v lands the source rectangle inside the clip.
        g.drawImage(frames[index], ofsX - u, ofsY - v, 0);
    }
    private byte data[];
    private Image frames[];
    private int count;
    private byte imageCount;
    private int recordSize;
}
