package unnamed;

import java.util.Vector;

/**
 * Scrollable list of Hotspot rows in a view of viewWidth x viewHeight at (left, top);
 * scrollOffset is the first content pixel row shown.
 */
public class Panel extends Widget {
    public boolean fullRowHit;
    public boolean wrapAround;
    public boolean scrolling;
    public boolean wrapAtTop;
    public boolean wrapAtBottom;
    public Vector items;
    public int selectedIndex;
    public Widget focused;
    public int scrollOffset;
    public int viewWidth;
    public int viewHeight;
    public int contentHeight;
    public int left;
    public int top;
    public int hotspotX;

    /** Empty list, nothing selected, not scrolled. */
    public void init() {
        this.items = new Vector();
        this.selectedIndex = -1;
        this.scrollOffset = 0;
        this.contentHeight = 0;
    }

    public void selectIndex(int index) {
        // No range check here; refreshScroll brings the index back into the list.
        this.selectedIndex = index;
    }

    /**
     * Keeps the selected index inside the list (wrapping round when wrapAround is set) and scrolls
     * so the selected row is in view.
     */
    public void refreshScroll() {
        int count = this.items.size();
        // An empty list leaves the selection and the scroll as they are, even at -1.
        if (count == 0) {
            return;
        }
        if (this.selectedIndex < 0) {
            // Without wrapAround both ends clamp; with it, -1 goes to the last row and one past
            // the end to the first. With 5 rows, index 5 becomes 4, or 0 with wrapping.
            this.selectedIndex = this.wrapAround ? count - 1 : 0;
        } else if (this.selectedIndex >= count) {
            this.selectedIndex = this.wrapAround ? 0 : count - 1;
        }
        Hotspot item = (Hotspot) this.items.elementAt(this.selectedIndex);
        // Scrolls only as far as needed: a row above the view goes to its top, a row below to its
        // bottom. A view of 100 and a row at y 120, 16 high, give offset 36.
        if (item.y < this.scrollOffset) {
            this.scrollOffset = item.y;
        } else if (item.y + item.height > this.scrollOffset + this.viewHeight) {
            this.scrollOffset = item.y + item.height - this.viewHeight;
        }
    }

    /** A tap moved the selection to another row: scroll it into view. */
    public void onItemChanged() {
        this.refreshScroll();
    }

    /** Activating the selected row reports its index to the listener. */
    public void activate(boolean on) {
        if (on && this.dispatchListener != null) {
            // Does nothing when on is false or no listener is set.
            this.dispatchListener.onAction(this, this.selectedIndex);
        }
    }

    /** Adds a text row below the last one, as wide as its text and one font line high. */
    public Hotspot addItem(String text) {
        Hotspot item = new Hotspot();
        item.text = text;
        item.x = this.hotspotX;
        // Rows are stacked in the order they are added, in content coordinates starting at 0 and
        // separate from top.
        item.y = this.contentHeight;
        item.width = this.font.stringWidth(text);
        item.height = this.font.getHeight();
        this.contentHeight += item.height;
        // scrolling turns true once the rows are taller than the view.
        this.scrolling = this.contentHeight > this.viewHeight;
        this.items.addElement(item);
        return item;
    }

    public void onReset() {
        this.scrollOffset = 0;
    }
}
