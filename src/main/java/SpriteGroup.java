/*
 * Draws several sprite ids at one shared origin, keeping a bounding box to skip the group when it
 * lies wholly outside a 176 by 208 area. computeBounds builds the box from GameCanvas.spriteSet
 * offsets and sizes, and moveTo shifts origin and box together so the box need not be rebuilt.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteGroup {

    public SpriteGroup(int ids[]) {
        // -1 matches no index, so every sprite draws until skipIndex hides one.
        skipIndex = -1;
        sprites = ids;
    }

    public final void moveTo(int x1, int y1) {
        // Moving from (10, 20) to (15, 18) shifts each edge by +5 horizontally and -2 vertically.
        left += x1 - x;
        top += y1 - y;
        right += x1 - x;
        bottom += y1 - y;
        x = x1;
        y = y1;
    }

    public final void draw(LevelData levelData, Graphics g) {
        for (int i = 0; i < sprites.length; i++) {
            if (i != skipIndex) {
                if (sprites == null) {
                    System.out.println("null sprite");
                }
                // The test uses the whole group's box, so all its sprites draw or none do.
                if (right < 0 || left > 176 || bottom < 0 || top > 208) {
                    continue;
                }
                levelData.draw(g, sprites[i], x, y);
                // Restores the full area after LevelData.draw narrowed the clip.
                g.setClip(0, 0, 176, 208);
            }
        }
    }

    public final void computeBounds() {
        int minLeft = 0;
        int maxRight = 0;
        int minTop = 0;
        int maxBottom = 0;
        boolean first = false;
        for (int i = 0; i < sprites.length; i++) {
            int x1 = GameCanvas.spriteSet.getOffsetX(sprites[i]);
            int y1 = GameCanvas.spriteSet.getOffsetY(sprites[i]);
            int w = GameCanvas.spriteSet.getWidth(sprites[i]);
            int h = GameCanvas.spriteSet.getHeight(sprites[i]);
            // The fields serve as per-sprite scratch, then hold the union; an empty array leaves
            // all four at 0.
            left = x + x1;
            top = y + y1;
            right = x + x1 + w;
            bottom = y + y1 + h;
            if (!first) {
                first = true;
                minLeft = left;
                maxRight = right;
                minTop = top;
                maxBottom = bottom;
            } else {
                if (minLeft > left) {
                    minLeft = left;
                }
                if (maxRight < right) {
                    maxRight = right;
                }
                if (minTop > top) {
                    minTop = top;
                }
                if (maxBottom < bottom) {
                    maxBottom = bottom;
                }
            }
        }
        left = minLeft;
        right = maxRight;
        top = minTop;
        bottom = maxBottom;
    }

    public int sprites[];
    public int x;
    public int y;
    public int skipIndex;
    public int left;
    public int right;
    public int top;
    public int bottom;
}
