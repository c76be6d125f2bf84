/*
 * Places an animated map object by a bottom-centre anchor and uses anchorY as its depth. Every
 * constructor measures frame box 1 while the sprite offset is the world anchor, then sets the
 * action to type and moves the offset to screen coordinates with the battle map camera, so that
 * camera must already exist. The box-taking constructors derive the anchor from the box, and the
 * point-taking ones derive the box from the frame and create four slots. draw repositions, paints
 * and advances the sprite on each call until action type + 1 finishes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Chest implements DepthSprite {

	public AnimatedSprite sprite;
	public short x;
	public short y;
	public short width;
	public short height;
	private short centerX;
	private short anchorY;
	public short id;
	public byte type;
	public boolean active;
	public boolean done;
	private int frameW;
	private int frameH;
	public short slotIds[];
	public short slotStates[];

	public static byte[] spriteIds;
	public static int[] item1Ids;
	public static byte[] item1Counts;
	public static int[] item2Ids;
	public static byte[] item2Counts;
	public static int[] item3Ids;
	public static byte[] item3Counts;
	public static int[] item4Ids;
	public static byte[] item4Counts;

	public Chest(short pId, byte pType, short pX, short pY, short pW, short pH) {
		active = true;
		done = false;
		id = pId;
		type = pType;
		x = pX;
		y = pY;
		width = pW;
		height = pH;
		// Anchor is bottom centre of the given box, e.g. x 100, width 40, height 30 gives centerX
		// 120 and anchorY y+30.
		centerX = (short) (x + width / 2);
		anchorY = (short) (y + height);
		// loadSprite overwrites x, y, width and height with the frame box, so the box given here
		// only sets the anchor.
		loadSprite(spriteIds[pId], type);
	}

	public Chest(AnimatedSprite anim, short pId, byte pType, short pX, short pY, short pW, short pH) {
		active = true;
		done = false;
		id = pId;
		type = pType;
		x = pX;
		y = pY;
		width = pW;
		height = pH;
		centerX = (short) (x + width / 2);
		anchorY = (short) (y + height);
		// Unlike the constructor above, this one keeps the given box and only reads the frame
		// size.
		sprite = new AnimatedSprite(anim);
		sprite.setStep(0);
		sprite.setOffset(centerX, anchorY);
		// Measured at step 0 of action 0, which the copy starts in, before the action is switched.
		int frameRect[] = sprite.getFrameRect(1);
		frameW = frameRect[2];
		frameH = frameRect[3];
		sprite.setAction(pType);
		sprite.setOffset(centerX - Scene.app.battleScene.gameMap.cameraX, anchorY - Scene.app.battleScene.gameMap.cameraY);
	}

	public Chest(byte pId, byte pType, short pX, short pY) {
		active = true;
		done = false;
		slotIds = new short[4];
		slotStates = new short[4];
		for (int i = 0; i < 4; i++) {
			slotIds[i] = -1;
			slotStates[i] = -1;
		}

		type = pType;
		centerX = pX;
		anchorY = pY;
		loadSprite((byte) 5, type);
	}

	public Chest(AnimatedSprite anim, byte pId, byte pType, short pX, short pY) {
		active = true;
		done = false;
		slotIds = new short[4];
		slotStates = new short[4];
		for (int i = 0; i < 4; i++) {
			slotIds[i] = -1;
			slotStates[i] = -1;
		}

		done = false;
		type = pType;
		centerX = pX;
		anchorY = pY;
		sprite = new AnimatedSprite(anim);
		sprite.setStep(0);
		sprite.setOffset(pX, pY);
		int frameRect[] = sprite.getFrameRect(1);
		frameW = frameRect[2];
		frameH = frameRect[3];
		sprite.setAction(pType);
		sprite.setOffset(centerX - Scene.app.battleScene.gameMap.cameraX, anchorY - Scene.app.battleScene.gameMap.cameraY);
		// E.g. anchor (100, 80) with a 20 by 16 frame gives x 90, y 64, width 20 and height 16.
		x = (short) (pX - frameW / 2);
		y = (short) (pY - frameH);
		width = (short) frameW;
		height = (short) frameH;
	}

	private void loadSprite(byte spriteId, byte action) {
		try {
			// On failure the error is only printed, so sprite and the box may be left unset.
			FrameData frames = ResourceLoader.load("/other", false, spriteId);
			sprite = new AnimatedSprite(frames, 0, 0);
			sprite.setStep(0);
			sprite.setOffset(centerX, anchorY);
			int frameRect[] = sprite.getFrameRect(1);
			frameW = frameRect[2];
			frameH = frameRect[3];
			sprite.setAction(action);
			x = (short) (centerX - frameW / 2);
			y = (short) (anchorY - frameH);
			width = (short) frameW;
			height = (short) frameH;
			sprite.setOffset(centerX - Scene.app.battleScene.gameMap.cameraX, anchorY - Scene.app.battleScene.gameMap.cameraY);
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("传送门加载资源出错...");
		}
	}

	/**
	 * Moves playerSprite to the player's screen position before reading its frame rectangle,
	 * leaving it at that offset.
	 */
	public final boolean collidesWith(GameMap map, AnimatedSprite playerSprite) {
		// Both boxes end up in screen coordinates: the player's world position minus the camera,
		// and the chest offset set by draw or the constructor.
		playerSprite.setOffset(map.player.x - map.cameraX, map.player.y - map.cameraY);
		int playerBox[] = playerSprite.getFrameRect(0);
		int box[] = new int[4];
		// Chest box is centred on the anchor both ways, unlike the bottom-anchored box in x and
		// y.
		box[0] = sprite.getOffsetX() - frameW / 2;
		box[1] = sprite.getOffsetY() - frameH / 2;
		box[2] = frameW;
		box[3] = frameH;
		return SpritePlayback.intersects(box, playerBox);
	}

	public final int getDepth() {
		return anchorY;
	}

	public final void draw(Graphics g, int camX, int camY) {
		if (active) {
			sprite.setOffset(centerX - camX, anchorY - camY);
			sprite.paint(g);
			sprite.nextFrame();
			// hide once the animation after the initial one has played through
			if (sprite.getAction() == type + 1 && sprite.isFinished())
				active = false;
		}
	}
}
