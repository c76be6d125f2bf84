package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A still or animated thing of the map: object type 8 (an obstacle: its box blocks walking, see
 * GameMap.isBlocked), 29 (a decoration drawn among the other objects) or 30 (an overlay, kept in
 * GameMap.overlays). As with DamageEffect, the record id packs the /other sprite and the event key
 * as sprite*100+key: id 402 is sprite 4, key 2. kind is the starting action.
 */
public final class Obstacle implements DepthSprite {
	public AnimatedSprite sprite;
	public byte type;
	public short typeId;
	public int id;
	public short x, y, width, height;
	private short centerX, anchorY;

	public Obstacle(byte type, short id, byte kind, short x, short y, short width, short height, byte auxSpriteId, byte auxAction) {
		setBox(type, id, x, y, width, height);
		try {
			// On a failed load only a message is printed and sprite stays null, so draw would then
			// throw.
			sprite = new AnimatedSprite(ResourceLoader.load("/other", false, id / 100), 0, 0);
			sprite.setAction(kind);
		} catch (Exception ex) {
			System.out.println("障碍物加载资源出错...");
		}
	}

	/**
	 * Builds from an already loaded sprite instead of reading /other; type and id are still split
	 * by setBox.
	 */
	public Obstacle(AnimatedSprite spr, byte type, short id, byte kind, short x, short y, short width, short height, byte auxSpriteId, byte auxAction) {
		setBox(type, id, x, y, width, height);
		sprite = new AnimatedSprite(spr);
		sprite.setAction(kind);
	}

	private void setBox(byte type, short id, short x, short y, short width, short height) {
		this.type = type;
		typeId = id;
		// Scene.setObstacleAction matches on this key part only, while typeId keeps the full
		// record id; record 402 gives typeId 402 and id 2.
		this.id = id % 100;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		// Fixed at construction, so later changes to x, y, width or height move neither the
		// drawing nor the depth.
		centerX = (short) (x + width / 2);
		anchorY = (short) (y + height);
	}

	public final int getDepth() {
		return anchorY;
	}

	public final void draw(Graphics g, int camX, int camY) {
		sprite.setOffset(centerX - camX, anchorY - camY);
		sprite.paint(g);
		sprite.nextFrame();
	}
}
