/*
 * Builds a fixed sequence of sprite groups and shows the one picked by frameIndex at posX/posY,
 * shifted by the camera offset in GameCanvas. Both place and draw reposition the current group,
 * and both silently skip any frameIndex outside 0 to frameCount - 1.
 */
import javax.microedition.lcdui.Graphics;

public final class Animation {

    public SpriteGroup[]   frames;
    public int             frameCount;
    public int             frameIndex;
    public int             posX;
    public int             posY;

    public Animation(int firstFrame, int frameCount, int groupCount, int skipIndex) {

        this.frameCount = frameCount;
        this.frames = new SpriteGroup[this.frameCount];
        for (int i = 0; i < this.frameCount; i++) {
            int[] group = new int[groupCount];
            for (int j = 0; j < groupCount; j++)
                group[j] = firstFrame + i * groupCount + j;
            this.frames[i] = new SpriteGroup(group);
            this.frames[i].skipIndex = skipIndex;
            this.frames[i].computeBounds();
        }
    }

    public final void place(int xPos, int yPos) {
        this.posX = xPos;
        this.posY = yPos;
        if (this.frameIndex < this.frameCount && this.frameIndex >= 0)
            this.frames[this.frameIndex].moveTo(this.posX - GameCanvas.cameraX, this.posY
                    - GameCanvas.cameraY);
    }

    public final void draw(LevelData level, Graphics g)
    {
        if (this.frameIndex < this.frameCount && this.frameIndex >= 0) {
            if (this.frames[this.frameIndex] == null)
                System.out.println("null aniframe=");
            this.frames[this.frameIndex].moveTo(this.posX - GameCanvas.cameraX, this.posY
                    - GameCanvas.cameraY);
            this.frames[this.frameIndex].draw(level, g);

        }

    }
}
