package unnamed;

/**
 * Receiver of the action codes a Widget sends (TextButton sends 1 when tapped).
 */
public interface ActionListener {
    /**
     * source is the sending widget, so one listener can tell several senders apart.
     */
    void onAction(Widget source, int action);
}
