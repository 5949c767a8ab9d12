import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 元素精灵帧资源管理，从二进制序列化的精灵数据和相关图集加载，给定编号访问绘制内存中的元素精灵
 * 每个精灵的记录包含源矩形坐标、宽高、渲染偏移和图片编号
 */
public final class SpriteSheet {

	/**
	 * Sprite records, stride bytes each: source x, source y, width, height, then the x and y
	 * offset bytes, plus an image-number byte when stride is 7.
	 */
	private byte[] data;
	private Image[] images;
	private int spriteCount;
	private byte imageCount;
	private int stride;

	/*
	 * 读取精灵个数、图片数量，载入精灵数据表 data
	 */
	private void loadLevel(String name) {
		InputStream is;
		try {
			if ((is = getClass().getResourceAsStream("/" + name + ".bin")) == null) {
				System.err.println("Leveldata in: '" + name + ".bin" + "' could not be opened");
				return;
			}
			// The sprite count is 16-bit little-endian: bytes 0x10, 0x02 give 0x0210 = 528.
			this.spriteCount = is.read() & 0xff;
			this.spriteCount |= is.read() << 8;
			this.imageCount = (byte) is.read();
			/* 图片数量不超过 4 时每个精灵记录 6 字节，否则多 1 字节存储图片编号高位 */
			if (this.imageCount <= 4)
				this.stride = 6;
			else {
				// A 7-byte record has room for image numbers above 3, which the two offset bytes
				// alone cannot hold.
				this.stride = 7;
			}

			/* 读取二进制数据为 sprite info init */
			this.data = new byte[this.spriteCount * this.stride];
			// The whole table is read, however many calls the stream needs. If the file cannot be
			// opened, imageCount stays 0 and the constructor loads no images.
			new DataInputStream(is).readFully(this.data);

			is.close();
			return;
		} catch (Exception e) {
			System.err.println("Leveldata in: '" + name + ".bin" + "' could not be opened");
			return;
		}
	}

	public SpriteSheet(String name) {
		// This must run first, because imageCount sizes the images array below.
		this.loadLevel(name);
		this.images = new Image[this.imageCount];
		int i;
		for (i = 0; i < this.imageCount; i++) {
			// Images are numbered from 0, so name "spr" loads "/spr0.png", "/spr1.png" and so on.
			String loc = "/" + name + Long.toString(i) + ".png";
			/* 图片加载失败时停止加载其余图片 */
			try {
				images[i] = Image.createImage(loc);
			} catch (Exception e) {
				// After a failure, the remaining image slots stay null.
				if (this.images[i] == null) {
					System.err.println("LoadPic failed");
					return;
				}
			}
		}
	}

	/* 获取某个精灵帧渲染偏移 */
	public final int getOffsetX(int spriteNumber) {
		// The low 7 bits form a signed offset and bit 7 belongs to the image number. Byte 0x7E:
		// shifted left as a byte it is -4, shifted right it is -2, negated it is 2. The result
		// equals px - x in draw.
		return -((byte) (this.data[spriteNumber * this.stride + 4] << 1) >> 1);
	}

	public final int getOffsetY(int spriteNumber) {
		return -((byte) (this.data[spriteNumber * this.stride + 5] << 1) >> 1);
	}

	/* 获取某个精灵的宽高 */
	public final int getWidth(int spriteNumber) {
		// Bit 7 is masked off, so the width is 0..127.
		return this.data[spriteNumber * this.stride + 2] & 0x7f;
	}
	public final int getHeight(int spriteNumber) {
		return this.data[spriteNumber * this.stride + 3] & 0x7f;
	}


	/* 在 x y 坐标处绘制一个精灵 
	 * @param g 渲染处里对象
	 * @param spriteNumber 要绘制的精灵在表中索引
	 * @param x,y 精灵绘制坐标
	 */
	public final void draw(Graphics g, int spriteNumber, int x, int y) {
		if (spriteNumber > this.spriteCount) {
			System.err.println("Spritenumber too large.");
			return;
		}
		/* 宽高只取低 7 位 */
		byte imgW = this.data[spriteNumber * this.stride + 2],
			 imgH = this.data[spriteNumber * this.stride + 3];
		int ww = imgW & 0x7f;
		int wh = imgH & 0x7f;

		// A zero-width sprite draws nothing and leaves the clip untouched.
		if (ww <= 0) {			
			return;			
		}

		byte col = this.data[spriteNumber * this.stride + 4], 
				 row = this.data[spriteNumber * this.stride + 5];
		/* 图片编号由两个偏移字节的最高位组成，7 字节记录时再加上第 7 字节作为高位 */
		int imgNr = (row >>> 6 & 2) | (col >>> 7 & 1);
		if (this.stride == 7) {
			// The seventh byte supplies bits 2 and up. A 1 there with both offset bytes' top bits
			// set gives image 4|3 = 7.
			imgNr = imgNr | (this.data[spriteNumber * this.stride + 6] << 2);
		}
		/* 取低 7 位作为有符号偏移 */
		int px = x - ((byte) (col << 1) >> 1);

		int py = y - ((byte) (row << 1) >> 1);

		int clipX = px, clipY = py;

		/* 如果可绘制内容超过屏幕范围，则裁减区域 */
		if (clipX < 0) {
			// The part of the sprite left of the screen edge is dropped. At px = -5 the clip width
			// shrinks by 5 and starts at 0.
			ww += clipX; 			/* 此部分不可见，所以设置 clip 时把这部分截掉 */
			clipX = 0;
		}
		if (clipY < 0) {
			wh += clipY;
			clipY = 0;
		}
		if (clipY + wh > GameCanvas.screenHeight)
			wh = GameCanvas.screenHeight - clipY;
		if (clipX + ww > GameCanvas.screenWidth)
			ww = GameCanvas.screenWidth - clipX;

		/* 在超出屏幕边缘时裁剪剩下可绘制区域 */
		g.setClip(clipX, clipY, ww, wh);
		
		/* 绘制源矩形坐标 */
		int xs = this.data[spriteNumber * this.stride] & 0xff,
		    ys = this.data[spriteNumber * this.stride + 1] & 0xff;
		/* 从图集中指定位置 xs ys 绘制出来，从目标 px py - xs ys 开始绘制 */		
		g.drawImage(this.images[imgNr], px - xs, py - ys, 0);
	}
}
