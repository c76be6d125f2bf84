/*
 * Holds the stats, map position, sprite, motion timers and overlay of a fighting unit, leaving
 * drawing, depth and x to subclasses. setFacing keeps the sprite's mirror direction in step with
 * facing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for fighting units; overlayIndex -1 means none yet.
 */
public abstract class Actor implements DepthSprite {

	public byte type;
	public int maxHp;
	public int hp;
	public int maxMp;
	public int currentMp;
	public int attack;
	public int defense;
	public int magicAttack;
	public int magicDefense;
	public int agility;
	public int hitRate;
	public int dodgeRate;
	public int level;
	public int expPoints;
	public int expNeeded;
	public int gold;
	public byte status;
	public int x;
	public int y;
	public AnimatedSprite sprite;
	public byte facing;
	public byte moveState;
	public int moveTimer;
	public byte actionType;
	public int actionTimer;
	public boolean inBattle;
	public int boxWidth;
	public int boxHeight;
	public int bodyWidth;
	public int bodyHeight;
	public byte overlayIndex;
	public AnimatedSprite overlaySprite;

	public Actor() {
		overlayIndex = -1;
	}

	/**
	 * Only hp of exactly 0 counts as dead; any other value, negative included, reports alive.
	 */
	public final boolean isAlive() {
		if (hp == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * FACE_LEFT maps to direction 0 and FACE_RIGHT to 1; other values leave the sprite's direction
	 * unchanged.
	 */
	public final void setFacing(byte dir) {
		// facing is stored for every value, so it can differ from the sprite direction when the
		// value is neither left nor right.
		facing = dir;
		if (facing == GameConstants.FACE_LEFT) {
			sprite.setDirection((byte) 0);
		} else if (facing == GameConstants.FACE_RIGHT) {
			sprite.setDirection((byte) 1);
		}
	}

	public abstract void draw(Graphics graphics, int camX, int camY);

	public abstract int getDepth();

	public abstract int getX();
}
