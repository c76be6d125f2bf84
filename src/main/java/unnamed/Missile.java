/*
 * Moves a projectile in world coordinates on each update by multiples of GameConstants.step along
 * a path fixed by kind, and draws it at the world position minus the camera while advancing its
 * animation. The constructor picks the sprite direction and, for diagonal kinds, an action offset;
 * y doubles as depth.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Missile implements DepthSprite {

	public AnimatedSprite sprite;
	private byte kind;
	public int x;
	public int y;
	public boolean heavy;
	public int damage;
	public boolean reversed;
	private byte tick;
	private boolean toggle = false;

	public Missile(AnimatedSprite anim, byte type, int px, int py, byte action, boolean dmgOrEffect) {
		reversed = dmgOrEffect;
		sprite = new AnimatedSprite(anim);
		sprite.setAction(action);
		sprite.setStep(0);
		kind = type;
		x = px;
		y = py;
		// FACE_LEFT and FACE_RIGHT set sprite direction 0 and 1; types 5 and 6 face 0, types 7 and 8 face 1.
		if (kind == GameConstants.FACE_LEFT)
			sprite.setDirection((byte) 0);
		else if (kind == GameConstants.FACE_RIGHT)
			sprite.setDirection((byte) 1);
		else if (type == 5) {
			// The steeper diagonals 5 and 7 rise two steps per update and use action + 2; the
			// shallower 6 and 8 rise one step and use action + 1.
			sprite.setAction(action + 2);
			sprite.setDirection((byte) 0);
		} else if (type == 6) {
			sprite.setAction(action + 1);
			sprite.setDirection((byte) 0);
		} else if (type == 7) {
			sprite.setAction(action + 2);
			sprite.setDirection((byte) 1);
		} else if (type == 8) {
			sprite.setAction(action + 1);
			sprite.setDirection((byte) 1);
		}
		sprite.setOffset(x - Scene.app.battleScene.gameMap.cameraX, y - Scene.app.battleScene.gameMap.cameraY);
	}

	public final void update() {
		if (kind == GameConstants.FACE_LEFT)
			x -= GameConstants.step << 2;
		else if (kind == GameConstants.FACE_RIGHT)
			x += GameConstants.step << 2;
		else if (kind == 5) {
			x -= GameConstants.step << 2;
			// E.g. step 2 moves kind 5 by -8 in x and -4 in y.
			y -= GameConstants.step << 1;
		} else if (kind == 6) {
			x -= GameConstants.step << 2;
			y -= GameConstants.step;
		} else if (kind == 7) {
			x += GameConstants.step << 2;
			y -= GameConstants.step << 1;
		} else if (kind == 8) {
			x += GameConstants.step << 2;
			y -= GameConstants.step;
		} else if (kind == 9) {
			// Kinds 9 and 10 move only while the player's lastDirection is 1, or once the animation is past step 9.
			if (Scene.app.battleScene.gameMap.player.lastDirection == 1)
				x -= GameConstants.step << 2;
			else if (sprite.getStep() > 9)
				x -= GameConstants.step << 2;
		} else if (kind == 10) {
			if (Scene.app.battleScene.gameMap.player.lastDirection == 1)
				x += GameConstants.step << 2;
			else if (sprite.getStep() > 9)
				x += GameConstants.step << 2;
		} else if (kind == 11) {
			// flips the toggle every third tick
			if (tick % 3 == 0) {
				if (!toggle)
					toggle = true;
				else
					toggle = false;
			}
			// tick counts only for kind 11, so the toggle flips on ticks 0, 3, 6 and so on.
			tick++;
		}
	}

	public final int getDepth() {
		return y;
	}

	public final void draw(Graphics g, int camX, int camY) {
		sprite.setOffset(x - camX, y - camY);
		sprite.paint(g);
		sprite.nextFrame();
	}
}
