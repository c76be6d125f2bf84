package unnamed;

/**
 * Receiver of the action codes a Widget2 sends (TextButton sends 1 when tapped).
 */
public interface ActionListener {
    void onAction(Widget2 source, int action);
}
