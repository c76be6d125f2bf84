package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Drawing and layout helpers of the widget toolkit.
 */
public final class GeometryUtil {
    /** Draws the text with its centre on (cx, cy). */
    public static void drawCenteredString(Graphics g, String text, int cx, int cy) {
        // Raising the text by half the font height puts its vertical middle on cy; a 16 pixel font
        // is drawn from cy - 8.
        g.drawString(text, cx, cy - (g.getFont().getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
    }

    /** True when (px, py) lies inside the w x h box at (x, y). */
    public static boolean contains(int px, int py, int x, int y, int w, int h) {
        // Right and bottom edges are exclusive: a box 10 wide at x 0 holds px 0 to 9.
        return px >= x && py >= y && px < x + w && py < y + h;
    }

    /** Wraps the text into lines no wider than width; '\n' also ends a line. */
    public static String[] splitText(String text, Font font, int width) {
        Vector lines = new Vector();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
            } else if (i > start && font.substringWidth(text, start, i + 1 - start) > width) {
                lines.addElement(text.substring(start, i));
                start = i;
            }
        }
        // A trailing '\n' adds no empty last line, and empty text gives an empty array.
        if (start < text.length()) {
            lines.addElement(text.substring(start));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static void log(String message) {
        System.out.println(message);
    }
}
