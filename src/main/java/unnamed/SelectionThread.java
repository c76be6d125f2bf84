/*
 * Runs a selection change off the caller's thread: it prepares the owner, takes current and
 * previous out of its items, clears all selection, re-adds current as the only selected item,
 * updates it and requests a repaint.
 */
package unnamed;

final class SelectionThread extends Thread {
    private WidgetStrip owner;

    SelectionThread(WidgetStrip owner) {
        this.owner = owner;
    }

    public final void run() {
        WidgetStrip.prepare(this.owner);
        this.owner.items.removeElement(this.owner.current);
        this.owner.items.removeElement(this.owner.previous);
        this.owner.deselectAll();
        this.owner.add(this.owner.current);
        this.owner.current.selected = true;
        // previous may be null, as when nothing was selected before.
        if (this.owner.previous != null) {
            this.owner.previous.selected = false;
        }

        this.owner.current.update();
        Game.requestRepaint();
    }
}
