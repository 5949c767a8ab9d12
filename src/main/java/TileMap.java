/*
 * Keeps an off-screen image of the tiles around the camera and copies it to the screen. When
 * layout is below 2, the image works as a ring of visibleColumns by visibleRows slots: map tile
 * (i, j) goes to slot (i % visibleColumns, j % visibleRows). tileCache lets a slot that already
 * holds the same cell be skipped. createBuffer runs first. fillBuffer then draws every visible
 * tile, update redraws only what camera movement exposed, and paintWin shows the result.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TileMap extends GameCanvas {

	/* 屏幕外的缓冲区 */
	public static Image buffer = null;
	public static Graphics bufferGraphics;

	/* 当前与上次绘制时相机所在的瓷砖坐标 */
	static private int viewTileX;
	static private int viewTileY;
	static private int lastTileX;
	static private int lastTileY;
	/**
	 * tileCache 为缓冲区中瓷砖数组，一维数组索引，存储逻辑地图中的瓷砖值。
	 * 最高两位为对称类型：0 - 不变，1 - 水平镜像，2 - 垂直镜像，3 - 旋转 180 度，其余位为图集编号。
	 */
	static public short[] tileCache;
	/**
	 * 地图布局：小于 2 时按相机位置环形滚动，否则居中绘制
	 */
	static public int layout;

	/* 创建屏幕外缓冲区并清空瓷砖缓存 */
	public static void createBuffer() {

		/* columns，rows，作为函数局部变量，减少对静态成员的访问提高性能 */
		int x = TileMap.visibleColumns, y = TileMap.visibleRows;

		tileCache = null;
		try {
			buffer = Image.createImage(viewWidth + tileWidth, viewHeight + tileHeight);
		} catch (java.lang.NullPointerException e) {
		}
		bufferGraphics = buffer.getGraphics();

		// Every slot starts at -1. drawCell compares each slot with a cell masked to 0..0xffff, so
		// -1 never matches, and the first draw into each slot always happens.
		tileCache = new short[x * y];
		for (int i = 0; i < x * y; i++)
			tileCache[i] = -1; /* 空瓷砖 */
	}

	/*
	 * 绘制逻辑图中的瓷砖数据到缓冲区位图指定坐标中
	 * 
	 * @param fieldTileX, fieldTileY 游戏逻辑图中的瓷砖坐标
	 * 
	 * @param mapX,mapY 缓冲区中的瓷砖坐标
	 */
	static private void drawCell(int fieldTileX, int fieldTileY, int mapX, int mapY) {
		int tileID, flip, i, cell;

		/* 逻辑地图中瓷砖坐标 fieldTileX + fieldTileY * fieldTilesX */
		i = fieldTileX + fieldTileY * GameCanvas.fieldTilesX;

		/* 从逻辑瓷砖数组中获得瓷砖 id 和对称信息 */
		if (GameCanvas.tilesAreBytes) {
			// In byte maps the top 2 bits are the flip and the low 6 bits are the tile id. For
			// example, 0xC5 (197) gives flip 3 and tile id 5.
			cell = GameCanvas.tileIdsBytes[i] & 0xff;
			flip = cell >>> 6;
			tileID = cell & 0x3f; /* 去掉高位的 2 位对称指示信息 */
		} else {
			cell = GameCanvas.tileIdsShorts[i] & 0xffff;
			flip = cell >>> 14;
			tileID = cell & 0x3fff; /* 去掉高位的 2 位对称指示信息 */
		}
		/* 缓冲区该位置已是同一瓷砖时跳过 */
		if (tileCache[mapX + mapY * visibleColumns] == cell)
			return;
		// The slot stores the whole cell, flip bits included, so the same id with a different flip
		// is still redrawn.
		tileCache[mapX + mapY * visibleColumns] = (short) cell;

		TileMap.drawTile(mapX * tileWidth, mapY * tileHeight, tileID, flip);
	}

	/*
	 * 将缓冲区按 2x2 平铺绘制到屏幕上，实现环形滚动
	 */
	public static void paintWin(Graphics g) {
		int offsetX, offsetY;

		if (layout < 2) { 			/* 按相机位置取环形缓冲偏移 */
			// Java's % keeps the sign of -cameraX, so for a camera at 0 or more the offset lies
			// between -(drawWidth-1) and 0. For example, cameraX 130 with drawWidth 128 gives -2.
			offsetX = -cameraX % drawWidth;
			offsetY = -cameraY % drawHeight;
		} else { 					/* 屏幕中心 */
			offsetX = (screenWidth - viewWidth) >> 1;
			offsetY = (screenHeight - viewHeight) >> 1;
		}
		offsetY -= 16; 		/* 向上偏移 16 像素 */

		// Resets the clip to the whole screen so that a clip left on g by earlier drawing cannot
		// cut off the copies below.
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		// Four copies in a 2x2 grid, drawWidth and drawHeight apart, keep the screen covered after
		// the negative offset moves the first copy up and left. Every copy is also moved down by
		// one tileHeight.
		g.drawImage(buffer, offsetX, offsetY + tileHeight, Graphics.LEFT | Graphics.TOP);
		g.drawImage(buffer, offsetX + drawWidth, offsetY + tileHeight, Graphics.LEFT | Graphics.TOP);

		g.drawImage(buffer, offsetX, offsetY + drawHeight + tileHeight, Graphics.LEFT | Graphics.TOP);
		g.drawImage(buffer, offsetX + drawWidth, offsetY + drawHeight + tileHeight, Graphics.LEFT | Graphics.TOP);
	}

	/*
	 * 将给定的瓷砖编号图片从图集中转到缓冲区
	 * 
	 * @param screenTileX,screenTileY 缓冲区中的像素坐标
	 * 
	 * @param tileID 图集中瓷砖编号 ID
	 * 
	 * @param flip 瓷砖翻转状态对称类型
	 */
	private static void drawTile(int screenTileX, int screenTileY, int tileID, int flip) {
		int x, y;
		/* 基础图集为空时使用第二个图集 */
		Image tileset = baseTilesetImage;

		if (baseTilesetImage == null)
			tileset = GameCanvas.bigTilesetImage;

		/* 处理第二个图集 ID */
		if (tileID >= GameCanvas.baseTilesetRows) {
			// Ids from baseTilesetRows upward index the second tileset. For example, with
			// baseTilesetRows 10, id 13 becomes tile 3 of bigTilesetImage.
			tileID -= GameCanvas.baseTilesetRows; 			/* 转换成第二个图集的索引 */
			tileset = GameCanvas.bigTilesetImage;

			x = tileID % GameCanvas.bigTilesetColumns * GameCanvas.tileWidth;
			y = tileID / GameCanvas.bigTilesetColumns * GameCanvas.tileHeight;
		} else { 	/* 计算基础图集中的位置 */
			// Tiles are numbered row by row. With 4 columns and 16-pixel tiles, id 7 sits at x 48,
			// y 16.
			x = tileID % GameCanvas.baseTilesetColumns * GameCanvas.tileWidth;
			y = tileID / GameCanvas.baseTilesetColumns * GameCanvas.tileHeight;
		}
		/*在裁剪图形中绘制瓷砖*/
		bufferGraphics.setClip(screenTileX, screenTileY, GameCanvas.tileWidth, GameCanvas.tileHeight);

		/*绘制瓷砖本身，无对称*/
		if (flip == 0)				
			bufferGraphics.drawImage(tileset, screenTileX - x, screenTileY - y, Graphics.LEFT | Graphics.TOP);

		/*绘制瓷砖本身，水平镜像*/
		if (flip == 1)
			bufferGraphics.drawRegion(tileset, x, y, GameCanvas.tileWidth, GameCanvas.tileHeight, Sprite.TRANS_MIRROR, screenTileX, screenTileY, Graphics.LEFT | Graphics.TOP);
	
		/*绘制瓷砖本身，垂直镜像*/
		if (flip == 2)
			bufferGraphics.drawRegion(tileset, x, y, GameCanvas.tileWidth, GameCanvas.tileHeight, Sprite.TRANS_MIRROR_ROT180, screenTileX, screenTileY, Graphics.LEFT | Graphics.TOP);
		
		/* 绘制瓷砖本身，180度 */
		if (flip == 3) {
			System.out.println(screenTileY - (tileset.getHeight() - y - tileHeight));
			bufferGraphics.drawRegion(tileset, x, y, GameCanvas.tileWidth, GameCanvas.tileHeight, Sprite.TRANS_ROT180, screenTileX, screenTileY, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * 按相机位置重绘缓冲区中所有可见瓷砖
	 */
	public static void fillBuffer() {
		int stopTileX, stopTileY, x, y, i, j;

		int columns = TileMap.visibleColumns,
		    rows = TileMap.visibleRows;

		TileMap.viewTileX = GameCanvas.cameraX / GameCanvas.tileWidth;
		TileMap.viewTileY = GameCanvas.cameraY / GameCanvas.tileHeight;

		/* 循环从左上角开始到右下角，判断是否超过最大瓷砖数 */
		if ((stopTileX = TileMap.viewTileX + columns) > fieldTilesX)
			stopTileX = fieldTilesX;
		if ((stopTileY = TileMap.viewTileY + rows) > fieldTilesY)
			stopTileY = fieldTilesY;

		/* 缓冲区中的起始瓷砖位置 */
		if (layout < 2) {
			// When layout is below 2, map tile i lands in slot i % columns. For example, viewTileX
			// 23 with 10 columns starts in slot 3, and tile 30 wraps to slot 0.
			x = TileMap.viewTileX % columns;
			y = TileMap.viewTileY % rows;
		} else {
			x = 0;
			y = 0;
		}
		/* 逐列逐行绘制可见瓷砖 */
		for (i = TileMap.viewTileX; i < stopTileX; i++) {
			int row = y;
			for (j = TileMap.viewTileY; j < stopTileY; j++) {
			  drawCell(i, j, x, row);
				if (++row == rows) 	 										/* 环形回绕 */
					row = 0;
			}
			if (++x == columns) 											/* 环形回绕 */
				x = 0;
		}
		// update measures camera movement against these values, so a full pass must set
		// them.
		lastTileX = TileMap.viewTileX;
		lastTileY = TileMap.viewTileY;
	}

	/*
	 * 相机移动后只重绘缓冲区中新露出的瓷砖列和行
	 */
	public static void update() {
		int i, j, k, x, y;
		int startX = -1, startY, endX = 0, endY, fromX,
		    newColumns = 0, newRows,
		    leftBorder = 0, rightBorder = 0, upperBorder = 0, lowerBorder = 0;

		/* 确定是否需要从左边、右边、上面或下面更新屏幕，如有必要，则进行更新 */
		viewTileX = GameCanvas.cameraX / GameCanvas.tileWidth;
		viewTileY = GameCanvas.cameraY / GameCanvas.tileHeight;
		// A negative camera tile returns before lastTileX and lastTileY change, so the next call
		// still measures from the older position.
		if (viewTileX < 0 || viewTileY < 0) return;

		x = viewTileX % visibleColumns; y = viewTileY % visibleRows;

		if (lastTileX != viewTileX) { 					/* X 轴更新？ */
			if (lastTileX < viewTileX) { 					/* 向右移动 */
				// Moving right from tile 5 to tile 7 with 10 columns gives startX 15 and
				// newColumns 2, so only map columns 15 and 16 are drawn.
				startX = lastTileX + visibleColumns; 		/* 新露出的第一列 */
				newColumns = viewTileX - lastTileX; 				/* 新露出的列数 */
				leftBorder = 1;
			} else { 																/* 向左移动 */
				newColumns = lastTileX - viewTileX; 				/* 新露出的列数 */
				startX = viewTileX;
				rightBorder = 1;
			}
			endX = startX + newColumns;
			endY = viewTileY + visibleRows;
			if (endX > fieldTilesX)
				endX = fieldTilesX;
			if (endY > fieldTilesY)
				endY = fieldTilesY;

			/* 重绘屏幕的最右边和最底部 */
			x = viewTileX % visibleColumns; y = viewTileY % visibleRows;

			for (i = viewTileX; i < endX; i++) {
				/* 只绘制新露出的列 */
				if ((leftBorder == 1 && (i >= startX)) || rightBorder == 1) {
					for (j = viewTileY, k = y; j < endY; j++) {
						drawCell(i, j, x, k);
						if (++k == visibleRows)
							k = 0;
					}
				}
				if (++x == visibleColumns)
					x = 0;
			}
		}

		if (lastTileY != viewTileY) { 		/* Y 轴更新 */
			if (lastTileY < viewTileY) { 		/* 向下移动 */
				startY = lastTileY + visibleRows;
				newRows = viewTileY - lastTileY;
				upperBorder = 1;
			} else { 							/* 向上移动 */
				newRows = lastTileY - viewTileY;
				startY = viewTileY;
				lowerBorder = 1;
			}

			// fromX and endX leave out the columns the X pass just drew. Moving left, the loop
			// starts after them; moving right, it stops at startX.
			fromX = viewTileX;
			if (lastTileX > viewTileX)
				fromX = endX;

			endX = viewTileX + visibleColumns;
			if (lastTileX < viewTileX)
				endX = startX; /* 不再绘制上面已绘制过的新列 */
			endY = startY + newRows;
			if (endX > fieldTilesX)
				endX = fieldTilesX;
			if (endY > fieldTilesY)
				endY = fieldTilesY;

			/* 重绘屏幕顶部和底部 */
			for (i = fromX; i < endX; i++) {
				// j starts at viewTileY rather than startY so that k follows each map row's slot.
				// x is not reset here, because after the X pass it already points at fromX's slot.
				for (j = viewTileY, k = y; j < endY; j++) {
					// Moving down, only rows from startY are drawn. Moving up, endY = viewTileY +
					// newRows, so every row in the loop is new.
					if ((upperBorder == 1 && (j >= startY)) || lowerBorder == 1)
						drawCell(i, j, x, k);
					if (++k == visibleRows)
						k = 0;
				}
				if (++x == visibleColumns)
					x = 0;
			}
		}
		lastTileX = viewTileX;
		lastTileY = viewTileY;
	}

	public TileMap() {
		super(null);
	}
}
