package unnamed;

/**
 * A rectangular touch area of the 240x320 game area (GameCanvas.buttons).
 */
public final class Button {

	public int x;
	public int y;
	public int width;
	public int height;

	public Button(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** True when the point lies inside the area (right and bottom edges excluded). */
	public boolean contains(int px, int py) {
		// The left and top edges count as inside. A 10 px wide button at x 0 covers x 0 to 9.
		return GeometryUtil.contains(px, py, x, y, width, height);
	}
}
