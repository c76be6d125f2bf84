package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Default font of the widget toolkit, and the soft-key tests on the current key code: the soft
 * keys are the ones given to Game.setSoftKeys.
 */
public final class Fonts {
    /**
     * Fetched once when the class loads and shared by every widget.
     */
    public static Font defaultFont = Font.getDefaultFont();

    /**
     * Only keyCode is compared. secondaryKeyCode is not checked.
     */
    public static boolean isSelectPressed() {
        return GameContext.instance.keyCode == Game.softKeySelect;
    }

    public static boolean isBackPressed() {
        return GameContext.instance.keyCode == Game.softKeyCancel;
    }
}
