package unnamed;

/**
 * Modal dialog of the widget toolkit: result holds the choice, onClose runs when it closes.
 */
public abstract class DialogScreen {
    public int result;

    /**
     * Subclasses act on result here, once the choice has been made.
     */
    public abstract void onClose();
}
