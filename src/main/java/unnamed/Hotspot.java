package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Widget with a box and a text label: a row of a Panel and the base of BoxWidget.
 */
public class Hotspot extends Widget {
    public int x;
    public int y;
    public int width;
    public int height;
    public String text;
    public int backgroundMode;

    /** Draws the label at the top left of the box. */
    public void paintOverlay(Graphics graphics) {
        if (this.text != null) {
            if (this.font != null) {
                graphics.setFont(this.font);
            }
            // With no font set on the widget, the graphics' current font is used.
            graphics.drawString(this.text, this.x, this.y, Graphics.LEFT | Graphics.TOP);
        }
    }

    public boolean contains(int px, int py) {
        // Uses the same exclusive right and bottom edges as GeometryUtil.contains.
        return GeometryUtil.contains(px, py, this.x, this.y, this.width, this.height);
    }
}
