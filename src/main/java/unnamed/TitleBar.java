/*
 * A BaseScreen in screen mode 1 that paints a white box with a black outline and a 25-pixel
 * three-band header, and places its content area just below the header. It removes itself by
 * clearing Game.screens[1], either on certain key codes in update or when reset is called.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TitleBar extends BaseScreen

{
	public TitleBar()
    {
        this.setScreenMode((byte)1);
        // 25 is the total header height, 12 + 11 + 2, so content starts just under the painted
        // bands.
        this.contentX = this.x;
        this.contentY = this.y + 25;
        this.contentWidth = this.width;
        this.contentHeight = this.height - 25;
    }
    
    public final void paint( Graphics g)
   
    {
        g.setFont(Fonts.defaultFont);
        g.setClip(this.x, this.y, this.width, this.height);
        g.setColor(16777215);
        g.fillRect(this.x, this.y, this.width, this.height);
        g.setColor(0);
        // Width and height minus one keep the outline inside the clip.
        g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
        // Three-band title header: 12px, 11px and a 2px line
        int bandY = this.y;
        g.setColor(5876190);
        g.fillRect(this.x, bandY, this.width, 12);
        bandY += 12;
        g.setColor(3315412);
        g.fillRect(this.x, bandY, this.width, 11);
        bandY += 11;
        g.setColor(4159242);
        g.fillRect(this.x, bandY, this.width, 2);
    }
    
    public final void update()
    
    {
        // On key codes 8, 98 and 99 the title bar removes itself by clearing screen slot 1.
        if (GameContext.instance.keyCode == 8 || GameContext.instance.keyCode == 99 || GameContext.instance.keyCode == 98) {
            Game.screens[1] = null;
        }
    }
    
    public final void reset()
    
    {
        Game.screens[1] = null;
    }
    
    public final void paintAndClip(final Graphics graphics) {
        super.paintAndClip(graphics);
    }
}
