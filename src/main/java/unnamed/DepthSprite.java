/*
 * Lets an object report a depth and draw itself offset by a camera.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface DepthSprite {

	int getDepth();

	void draw(Graphics graphics, int cameraX, int cameraY);
}
