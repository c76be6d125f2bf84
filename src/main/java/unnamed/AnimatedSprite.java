/*
 * Adds a screen offset and a mirror direction to SpritePlayback's frame data, so painting and hit
 * boxes both follow the current frame. Frame parts are read seven shorts at a time and boxes four
 * at a time, and direction 1 mirrors both around the offset x.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class AnimatedSprite extends SpritePlayback {

	private int offsetX;

	private int offsetY;

	private byte direction;

	public AnimatedSprite(FrameData frames, int frameW, int frameH) {
		super(frames);
		offsetX = 0;
		offsetY = 0;
	}

	/**
	 * The copy shares src's frame data and restarts at action 0; offset and direction are not
	 * copied and start at 0.
	 */
	public AnimatedSprite(AnimatedSprite src) {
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

	/**
	 * Box box of the current frame as a new {x, y, w, h} in screen coords, mirrored when
	 * direction is 1.
	 */
	public final int[] getFrameRect(int box) {
		short[] boxes = data.boxes[currentFrame()];
		int x = boxes[box * 4];
		if (direction == 1) {
			// Mirroring flips the box about the offset, e.g. x 5 and width 10 becomes x -15,
			// spanning -15 to -5.
			x = -x - boxes[box * 4 + 2];
		}
		return new int[] { offsetX + x, offsetY + boxes[box * 4 + 1], boxes[box * 4 + 2], boxes[box * 4 + 3] };
	}

	/**
	 * Draws the parts of the current frame at the offset, mirrored when direction is 1.
	 */
	public final void paint(Graphics g) {
		short[] p = data.parts[currentFrame()];
		for (int i = 0; i < p.length; i += 7) {
			if (direction == 1) {
				// The mirrored part's left edge is the offset minus dx minus the part width;
				// anchor 20 is top-left.
				g.drawRegion(data.images[p[i]], p[i + 1], p[i + 2], p[i + 3], p[i + 4], Sprite.TRANS_MIRROR,
						offsetX - p[i + 5] - p[i + 3], offsetY + p[i + 6], 20);
			} else {
				g.drawRegion(data.images[p[i]], p[i + 1], p[i + 2], p[i + 3], p[i + 4], Sprite.TRANS_NONE,
						offsetX + p[i + 5], offsetY + p[i + 6], 20);
			}
		}
	}

	public final boolean collidesWith(AnimatedSprite other, int myBox, int otherBox) {
		return intersects(getFrameRect(myBox), other.getFrameRect(otherBox));
	}
}
