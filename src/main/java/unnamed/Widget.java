package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base widget. It turns key state from GameContext into action codes and passes them to
 * dispatchListener. An action code of -1 means the action is disabled.
 */
public class Widget {
    /**
     * While clickable is true, fireAction drops every call made with byClick set.
     */
    private boolean clickable = true;
    public int actionDown = 1;
    public int actionUp = 2;
    public int actionSelect = -2;
    public int actionBack = -3;
    /**
     * Private, and fired only for key code 8; resetActions is the only method here that changes
     * it.
     */
    private int actionDefault = -2;
    public boolean usePrimaryKey = true;

    /**
     * Goes through dispatchKeyAction, not handleKeyInput, so the key codes in GameContext drive
     * the widget, not Fonts.
     */
    public void update() {
        this.dispatchKeyAction();
    }

    public void onFocusLost() { }

    public void handleKeyInput() {
        if(Fonts.isSelectPressed()) {
            // Select is checked first, so if both keys read as pressed, only the select action
            // fires.
            this.fireAction(false, this.actionSelect);
        } else if(Fonts.isBackPressed()) {
            this.fireAction(false, this.actionBack);
        }

    }

    /**
     * Dispatches only when byClick is false or the widget is not clickable, a listener is set, and
     * the action is not -1.
     */
    public void fireAction(boolean byClick, int action) {
        if((!this.clickable || !byClick) && this.dispatchListener != null && action != -1) {
            this.dispatchListener.onAction(this, action);
        }

    }

    public final void dispatchKeyAction() {
        int keyCode;
        // usePrimaryKey chooses which of the two key codes in GameContext drives this widget.
        if(this.usePrimaryKey) {
            keyCode = GameContext.instance.keyCode;
        } else {
            keyCode = GameContext.instance.secondaryKeyCode;
        }

        // The default branch sits between the cases but only catches codes not listed; case 99
        // comes last, so it needs no break.
        switch(keyCode) {
            // Key code 8 fires actionDefault and returns at once. Codes 98 and 99 map to back and
            // select. Any other code does nothing.
            case 8:
                this.fireAction(false, this.actionDefault);
                return;
            default:
                break;
            case 98:
                this.fireAction(false, this.actionBack);
                break;
            case 99:
                this.fireAction(false, this.actionSelect);
        }
    }

    /**
     * Setting every action to -1 makes fireAction ignore them, actionDefault included, so key
     * code 8 fires nothing either.
     */
    public final void resetActions() {
        this.actionDefault = -1;
        this.actionSelect = -1;
        this.actionUp = -1;
        this.actionDown = -1;
        this.actionBack = -1;
    }

    public boolean isActive() {
        return false;
    }

    public void paint(Graphics graphics) {
        // A null font leaves whatever font the Graphics already has.
        if(this.font != null) {
            graphics.setFont(this.font);
        }

    }

    public Font font = null;
    public boolean visible = true;
    public ActionListener dispatchListener;
}
