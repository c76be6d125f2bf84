package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Sprite data read by ResourceLoader and shared (read-only) by every AnimatedSprite made from it:
 * the images, the frames (drawing parts and boxes) and the actions (steps of frame and ticks).
 */
public final class FrameData {

	/**
	 * Indexed by the first value of each part in parts.
	 */
	public Image[] images;

	/** Per frame, 7 values a part: image, srcX, srcY, w, h, x, y (x, y relative to the anchor). */
	public short[][] parts;

	/** Per frame, 4 values a box: x, y, w, h relative to the anchor; box 0 collision, box 1 body. */
	public short[][] boxes;

	/** Per action, the frame of each step. */
	public short[][] stepFrames;

	/** Per action, how many ticks each step lasts. */
	public byte[][] stepTicks;
}
