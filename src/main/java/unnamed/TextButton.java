/*
 * A box widget showing one centred line of text, sized from its font, with colours set by style
 * and highlighted. paintBackground and paintOverlay draw nothing, so BoxWidget's final paint
 * reduces to paintSelected or paintNormal. handleKeyInput sends action 1 to dispatchListener when
 * the pointer lies inside the rectangle.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextButton extends BoxWidget {
    public boolean highlighted = true;
    public byte style = 0;

    public TextButton(String text, Font font) {
        this.text = text;
        this.font = font;
        int textWidth = this.font.stringWidth(text);
        // The height is the font height plus 4. The width is the text width plus 24, so text 50
        // pixels wide gives 74.
        this.height = this.font.getHeight() + 4;
        this.width = textWidth + 10 + 10 + 4;
    }

    /**
     * Sizes the button more tightly: the text width plus 8 instead of plus 24.
     */
    public static TextButton createAutoWidth(String text, Font font) {
        int textWidth = font.stringWidth(text);
        TextButton button;
        (button = new TextButton(text, font)).width = textWidth + 2 + 2 + 4;
        return button;
    }

    /**
     * The given width replaces the computed one; the height is kept.
     */
    public TextButton(String text, Font font, int width) {
        this(text, font);
        this.width = width;
    }

    public final void paintOverlay(Graphics graphics) {
    }

    public final void paintSelected(Graphics graphics) {
        if(this.font != null) {
            graphics.setFont(this.font);
        }

        // Style 1 draws only the text. Styles 0 and 2 fill a light background first. Any other
        // style draws nothing beyond setting the font.
        switch(this.style) {
            case 1:
                if(this.highlighted) {
                    graphics.setColor(16748288);
                } else {
                    graphics.setColor(6323083);
                }

                GeometryUtil.drawCenteredString(graphics, this.text, this.x + (this.width >> 1), this.y + (this.height >> 1));
                return;
            case 0:
            case 2:
                graphics.setColor(12703200);
                graphics.fillRect(this.x, this.y, this.width, this.height);
                if(this.highlighted) {
                    graphics.setColor(0);
                } else {
                    graphics.setColor(6323083);
                }

                GeometryUtil.drawCenteredString(graphics, this.text, this.x + (this.width >> 1), this.y + (this.height >> 1));
            default:
        }
    }

    public final void handleKeyInput() {
        // The hit test uses the pointer position stored in GameContext, not key state.
        boolean pressed = GeometryUtil.contains(GameContext.instance.pointerX, GameContext.instance.pointerY, this.x, this.y, this.width, this.height);
        if(pressed) {
            System.out.println("**********button has pressed*********************");
            if(this.dispatchListener != null) {
                this.dispatchListener.onAction(this, 1);
            }
        }

    }

    public final void paintNormal(Graphics graphics) {
        if(this.font != null) {
            graphics.setFont(this.font);
        }

        switch(this.style) {
            case 0:
            case 1:
                if(this.highlighted) {
                    graphics.setColor(3315412);
                } else {
                    graphics.setColor(9868950);
                }

                graphics.fillRect(this.x, this.y, this.width, this.height);
                if(this.highlighted) {
                    graphics.setColor(0);
                } else {
                    graphics.setColor(6323083);
                }

                GeometryUtil.drawCenteredString(graphics, this.text, this.x + (this.width >> 1), this.y + (this.height >> 1));
                return;
            // Style 2 differs from 0 and 1 only in drawing highlighted text in white instead of
            // black.
            case 2:
                if(this.highlighted) {
                    graphics.setColor(3315412);
                } else {
                    graphics.setColor(9868950);
                }

                graphics.fillRect(this.x, this.y, this.width, this.height);
                if(this.highlighted) {
                    graphics.setColor(16777215);
                } else {
                    graphics.setColor(6323083);
                }

                GeometryUtil.drawCenteredString(graphics, this.text, this.x + (this.width >> 1), this.y + (this.height >> 1));
            default:
        }
    }

    public final void paintBackground(Graphics graphics, int mode) {
    }
}
