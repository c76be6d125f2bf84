package unnamed;

/**
 * Adds a screen offset and direction to the shared sprite data.
 */
public final class AnimatedSprite2 extends RectUtil {

	private int offsetX;

	private int offsetY;

	private byte direction;

	/**
	 * frameW and frameH are ignored.
	 */
	public AnimatedSprite2(SpriteData img, int frameW, int frameH) {
		super(img);
		offsetX = 0;
		offsetY = 0;
	}

	/**
	 * Shares the source's data but starts at action 0 with a zero offset and direction.
	 */
	public AnimatedSprite2(AnimatedSprite2 src) {
		super(src.data);
		setAction(0);
	}

	public final void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	public final void setDirection(byte dir) {
		direction = dir;
	}

	public final byte getDirection() {
		return direction;
	}

	public final int getOffsetX() {
		return offsetX;
	}

	public final int getOffsetY() {
		return offsetY;
	}

	public final void shiftOffset(int dx, int dy) {
		offsetX += dx;
		offsetY += dy;
	}
}
