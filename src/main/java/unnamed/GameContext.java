package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Input of the current frame for the widget toolkit: the two key codes (8 = fire, 98 = back,
 * 99 = select), the pointer, a pending tap row (-1 = none) and the Graphics being drawn on.
 */
public final class GameContext {
    /**
     * One shared instance. Fonts reads keyCode from it.
     */
    public static GameContext instance = new GameContext();
    public int keyCode;
    public int secondaryKeyCode;
    public int pointerX;
    public int pointerY;
    public int pendingSelect = -1;
    public Graphics graphics;
}
