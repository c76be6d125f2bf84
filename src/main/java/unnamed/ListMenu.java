package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

// Menu list with cursor selection and scrolling.
public final class ListMenu extends Panel {
   // When true, key handling reads keyCode instead of secondaryKeyCode.
   private boolean usePrimaryKey = true;

   // Clears the selected row and the focused element.
   private void deselectAll() {
      // Clearing the row index first and then the focus leaves no selected row and no focused
      // element.
      selectIndex(-1);
      focused = null;
   }

   // Builds an empty list with the default font.
   public ListMenu() {
      // The base setup runs first, so the fields assigned below replace whatever it set.
      init();
      fullRowHit = false;
      wrapAround = false;
      items = new Vector<>();
      font = Fonts.defaultFont;
   }

   // Keyboard handling for scrolling and movement.
   public final void onKey() {
      // With usePrimaryKey set, the switch and its branches read keyCode.
      int key = GameContext.instance.secondaryKeyCode;
      if (usePrimaryKey) {
         key = GameContext.instance.keyCode;
      }

      switch (key) {
         case 2:
         case 5: {
            if (key == 2) {
               selectedIndex--;
            } else if (key == 5) {
               selectedIndex++;
            }
            // Runs after every index step so scrolling follows the new selection.
            refreshScroll();
            return;
         }

         case 1: {
            if (scrolling) {
               // Scrolls up in steps of 4, bounded by the view and content heights; nothing
               // happens when the list does not scroll.
               scrollOffset = ScrollMath.computeScrollOffset(
                  wrapAtTop,
                  scrollOffset,
                  -4,
                  viewHeight,
                  contentHeight
               );
            }
            return;
         }

         case 6: {
            if (scrolling) {
               scrollOffset = ScrollMath.computeScrollOffset(
                  wrapAtBottom,
                  scrollOffset,
                  4,
                  viewHeight,
                  contentHeight
               );
            }
            return;
         }

         case 8: {
            if (dispatchListener != null) {
               // Reports the current index, which is -1 after a deselect.
               dispatchListener.onAction(this, selectedIndex);
            }

            return;
         }
      }
   }

   // Selects entry by pointer hit; a tap on the already selected entry activates it.
   public final void selectAt() {
      // Any previously focused element is detached before the hit test, even when the tap misses
      // every entry.
      if (focused != null) {
         GeometryUtil.log("  " + focused);
         focused.onFocusLost();
      }

      short hitIndex = -1;
      int localX;
      int localY;
      // A pending selection supplies the y coordinate. As for a live pointer the bounds check runs
      // in view coordinates, and the value is reset so it is used only once.
      if (GameContext.instance.pendingSelect != -1) {
         localX = GameContext.instance.pointerX - left;
         localY = GameContext.instance.pendingSelect - top;
         GameContext.instance.pendingSelect = -1;
         if (!GeometryUtil.contains(localX, localY, 0, 0, viewWidth, viewHeight)) {
            return;
         }

         localY += scrollOffset;
      } else {
         // A live pointer is first mapped out of the graphics translation. The bounds check runs
         // in view coordinates, and the scroll offset is added only afterwards.
         localX = GameContext.instance.pointerX - GameContext.instance.graphics.getTranslateX() - left;
         localY = GameContext.instance.pointerY - GameContext.instance.graphics.getTranslateY() - top;
         if (!GeometryUtil.contains(localX, localY, 0, 0, viewWidth, viewHeight)) {
            return;
         }

         localY += scrollOffset;
      }

      for (short i = 0; i < items.size(); i++) {
         Hotspot item = (Hotspot)items.elementAt(i);
         // In row mode an entry is hit anywhere in its full-width band starting at hotspotX,
         // whatever its own width is.
         if (fullRowHit) {
            if (GeometryUtil.contains(localX, localY, hotspotX, item.y, viewWidth, item.height)) {
               hitIndex = i;
               break;
            }
         } else if (item.contains(localX, localY)) {
            hitIndex = i;
            break;
         }
      }

      if (hitIndex == -1) {
         return;
      } else {
         // This is computed before selectIndex changes the index, so a second tap on the same
         // entry activates it instead of reselecting it.
         boolean changed = selectedIndex != hitIndex;
         selectIndex(hitIndex);
         if (changed) {
            onItemChanged();
         } else {
            activate(true);
         }
      }
   }

   // Builds a list of wrapped text lines using the provided font.
   public static final ListMenu fromText(String text, int width, Font font) {
      ListMenu list = new ListMenu();
      list.font = font;
      // Each wrapped line becomes one entry, with the same font as the list.
      String[] lines = GeometryUtil.splitText(text, font, width);

      for (int i = 0; i < lines.length; i++) {
         Hotspot item = list.addItem(lines[i]);
         item.font = font;
      }

      return list;
   }

   // Detaches focus and clears selection.
   public final void onFocusLost() {
      // Selection and focus are cleared before the parent detach runs.
      deselectAll();
      super.onFocusLost();
   }

   // Clears selection and resets internal state.
   public final void onReset() {
      // Selection is cleared before the parent reset runs.
      deselectAll();
      super.onReset();
   }
}
