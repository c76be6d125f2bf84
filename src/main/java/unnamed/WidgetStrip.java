package unnamed;

import java.util.Vector;

/**
 * Strip of BoxWidgets with one selected; SelectionThread moves the selection from previous to
 * current.
 */
public class WidgetStrip {
    /**
     * Must hold BoxWidgets only: deselectAll casts every element, so any other type throws
     * ClassCastException.
     */
    public Vector items = new Vector();
    public BoxWidget current;
    public BoxWidget previous;

    /** Tells the widget that loses the selection that it lost focus. */
    public static void prepare(WidgetStrip strip) {
        if (strip.previous != null) {
            strip.previous.onFocusLost();
        }
    }

    /** Clears the selected flag of every widget in the strip. */
    public void deselectAll() {
        for (int i = 0; i < this.items.size(); i++) {
            ((BoxWidget) this.items.elementAt(i)).selected = false;
        }
    }

    public void add(BoxWidget widget) {
        // No duplicate check; SelectionThread removes a widget before adding it again.
        this.items.addElement(widget);
    }
}
