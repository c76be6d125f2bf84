/*
 * Paints a filled rectangle at the inherited x, y, width and height, in one of two looks chosen by
 * selected. paint is final and fixes the order of the steps. Subclasses change the look by
 * overriding paintSelected, paintNormal, paintBackground and paintOverlay.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BoxWidget extends Hotspot {
    public boolean selected;

    public void paintSelected(Graphics graphics) {
        graphics.setColor(14013909);
        graphics.fillRect(this.x, this.y, this.width, this.height);
        this.paintOverlay(graphics);
    }

    public void paintNormal(Graphics graphics) {
        graphics.setColor(5876190);
        graphics.fillRect(this.x, this.y, this.width, this.height);
        this.paintOverlay(graphics);
    }

    /**
     * The mode argument is not read here. The rectangle is always filled with the normal colour.
     */
    public void paintBackground(Graphics graphics, int mode) {
        graphics.setColor(5876190);
        graphics.fillRect(this.x, this.y, this.width, this.height);
    }

    public final void paint(Graphics graphics) {
        // A selected widget gets the background first and its selected look on top. An unselected
        // one gets only the normal look, followed by the overlay.
        if(this.selected) {
            this.paintBackground(graphics, this.backgroundMode);
            this.paintSelected(graphics);
            this.paintOverlay(graphics);
        } else {
            this.paintNormal(graphics);
            this.paintOverlay(graphics);
        }
    }
}
