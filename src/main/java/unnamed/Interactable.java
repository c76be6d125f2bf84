package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A teleport or sign of the map (object type 9). LoadingScene copies its record of
 * /bin/portal.bin (indexed by id) into spriteId (the /other sprite), x1, dialogRow, x2, y2, the target fields, y5, x6 and texts
 * (texts[0] is row dialogRow of bin/dialo). The sprite is anchored at the bottom centre of the box.
 */
public final class Interactable implements DepthSprite {
	public AnimatedSprite sprite;
	public short id;
	public byte spriteId;
	public int x1, dialogRow, x2, y2, targetMap, targetX, targetY;
	public byte targetFacing, targetMusic, y5, x6;
	public int[][] texts;
	public short x, y, width, height;
	private short centerX, anchorY;

	public Interactable(short id, byte kind, short x, short y, short width, short height, byte spriteId) {
		setBox(id, x, y, width, height);
		try {
			sprite = new AnimatedSprite(ResourceLoader.load("/other", false, spriteId), 0, 0);
			sprite.setAction(kind);
		} catch (Exception ex) {
			// On a failed load only a message is printed and sprite stays null, so draw would then
			// throw.
			System.out.println("传送点加载资源出错...");
		}
	}

	public Interactable(AnimatedSprite spr, short id, byte kind, short x, short y, short width, short height) {
		setBox(id, x, y, width, height);
		// Builds from an already loaded sprite instead of reading /other.
		sprite = new AnimatedSprite(spr);
		sprite.setAction(kind);
	}

	private void setBox(short id, short x, short y, short width, short height) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		// The anchor is the box's bottom centre; x 40, width 30, y 10, height 50 give (55, 60). It
		// is fixed here, so later changes to x, y, width or height move neither the drawing nor
		// the depth.
		centerX = (short) (x + width / 2);
		anchorY = (short) (y + height);
	}

	/**
	 * Sorted by the box's bottom edge, like the other DepthSprites.
	 */
	public final int getDepth() {
		return anchorY;
	}

	public final void draw(Graphics g, int camX, int camY) {
		sprite.setOffset(centerX - camX, anchorY - camY);
		sprite.paint(g);
		// The animation advances one frame per draw.
		sprite.nextFrame();
	}
}
