package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * NPC anchored at the bottom centre of its box, with the overlay sprite drawn above while overlayIndex is 0 or
 * more.
 */
public final class Merchant extends Anchored implements DepthSprite {

	public short typeId;
	public short left;
	public short top;
	public short spanWidth;
	public short spanHeight;
	public short anchorX;
	public short anchorY;
	int frameInfo[];
	public boolean visible;
	public byte overlayIndex;

	public static int npcFrames[][];

	public static byte[] npcTypes;

	public static int[] lineStarts;

	public static int[] lineEnds;

	public static int[] firstTalkRows;

	public static int[] lastTalkRows;

	public static int[] extraLineStarts;

	public static int[] extraLineEnds;

	public static byte[] frameFlagsI;

	public static byte[] frameFlagsJ;

	/**
	 * A load failure is only printed; sprite may then be null and draw would fail.
	 */
	public Merchant(short id, byte shown, short px, short py, short pw, short ph) {
		overlayIndex = -1;
		typeId = id;
		if (shown == 1)
			visible = true;
		else
			visible = false;
		left = px;
		top = py;
		spanWidth = pw;
		spanHeight = ph;
		anchorX = (short) (left + spanWidth / 2);
		anchorY = (short) (top + spanHeight);
		byte spriteId = npcTypes[typeId];
		try {
			FrameData frames = ResourceLoader.load("/npc", false, spriteId);
			sprite = new AnimatedSprite(frames, 0, 0);
			sprite.setOffset(anchorX, anchorY);
			frameInfo = sprite.getFrameRect(1);
			frameW = frameInfo[2];
			frameH = frameInfo[3];
			sprite.setOffset(anchorX - Scene.app.battleScene.gameMap.cameraX, anchorY - Scene.app.battleScene.gameMap.cameraY);
			sprite.setAction(0);
			sprite.setStep(0);
		} catch (Exception ex) {
			System.out.println("商人NPC加载资源出错...");
		}
		overlaySprite = new AnimatedSprite(Scene.overlayTemplate);
	}

	public Merchant(AnimatedSprite spr, short id, byte shown, short px, short py, short pw,
			short ph) {
		overlayIndex = -1;
		typeId = id;
		if (shown == 1)
			visible = true;
		else
			visible = false;
		left = px;
		top = py;
		spanWidth = pw;
		spanHeight = ph;
		anchorX = (short) (left + spanWidth / 2);
		anchorY = (short) (top + spanHeight);
		sprite = new AnimatedSprite(spr);
		// Offset and frame size are read from the shared spr, not from the copy, so spr's offset
		// is changed.
		spr.setOffset(anchorX, anchorY);
		frameInfo = spr.getFrameRect(1);
		frameW = frameInfo[2];
		frameH = frameInfo[3];
		spr.setOffset(anchorX - Scene.app.battleScene.gameMap.cameraX, anchorY - Scene.app.battleScene.gameMap.cameraY);
		sprite.setAction(0);
		sprite.setStep(0);
		overlaySprite = new AnimatedSprite(Scene.overlayTemplate);
	}

	public final int getDepth() {
		return anchorY;
	}

	/**
	 * Only drawn when visible is set; otherwise the NPC is not shown at all.
	 */
	public final void draw(Graphics g, int camX, int camY) {
		if (visible) {
			sprite.setOffset(anchorX - camX, anchorY - camY);
			sprite.paint(g);
			if (overlayIndex >= 0) {
				// The overlay sits one frame height above the anchor.
				overlaySprite.setOffset(anchorX - camX, (anchorY - camY) - frameInfo[3]);
				overlaySprite.paint(g);
				overlaySprite.nextFrame();
			}
			sprite.nextFrame();
		}
	}
}
