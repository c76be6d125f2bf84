package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen of the platform's own UI (held in Game.screens): a box and the content area inside it.
 */
public abstract class BaseScreen {
    public int x;
    public int y;
    public int width;
    public int height;
    /**
     * setScreenMode does not set the content area. It must be set before paintAndClip clips to it.
     */
    public int contentX;
    public int contentY;
    public int contentWidth;
    public int contentHeight;

    /** Mode 1 takes the whole screen; other modes leave a line free at the bottom for the soft keys. */
    public void setScreenMode(byte mode) {
        this.x = 0;
        this.y = 0;
        this.width = GameConstants.screenWidth;
        this.height = GameConstants.screenHeight;
        // Only the height shrinks. In mode 0 the screen is 320 - 16 = 304 px tall.
        if (mode != 1) {
            this.height -= GameConstants.lineHeight;
        }
    }

    public abstract void paint(Graphics g);

    public abstract void update();

    public abstract void reset();

    /** Paints the screen, then clips to its content area for what is drawn next. */
    public void paintAndClip(Graphics g) {
        this.paint(g);
        g.setClip(this.contentX, this.contentY, this.contentWidth, this.contentHeight);
    }
}
