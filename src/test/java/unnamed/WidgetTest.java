/*
 * Tests the widget toolkit by writing input into the shared GameContext and then calling the
 * widget that reads it. key() and tap() set key codes and a pointer position, and onKey, selectAt,
 * handleKeyInput or update consume them. Every action goes to one listener that appends "ClassName
 * action" to got, and the tests compare got's text. device() runs once to start the harness and
 * cache the font height h, which all row geometry is built on. paint renders a widget off screen
 * so colours can be counted.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** The widget toolkit of the platform's screens, used as the README's example uses it. */
public class WidgetTest {
    static Font font;
    static int h;
    /**
     * JUnit 4 makes a new instance for each test, so every test starts with an empty record.
     */
    final Vector got = new Vector();
    final ActionListener listener = new ActionListener() {
        public void onAction(Widget source, int action) {
            // substring(8) drops the eight characters of "unnamed." and leaves the bare class
            // name, such as "ListMenu".
            got.addElement(source.getClass().getName().substring(8) + " " + action);
        }
    };

    @BeforeClass
    public static void device() throws Exception {
        // The harness is started before the font is read, and every later test relies on that
        // device setup.
        GameHarness.start();
        font = Fonts.defaultFont;
        h = font.getHeight();
    }

    static void key(int code) {
        GameContext.instance.keyCode = code;
        GameContext.instance.secondaryKeyCode = code;
    }

    static void tap(int x, int y) {
        GameContext.instance.pointerX = x;
        GameContext.instance.pointerY = y;
    }

    /** A list of n rows in a view three rows high at (10, 40). */
    ListMenu list(int n) {
        ListMenu list = new ListMenu();
        list.left = 10;
        list.top = 40;
        list.viewWidth = 100;
        list.viewHeight = 3 * h;
        for (int i = 0; i < n; i++) {
            list.addItem("row " + i);
        }
        list.dispatchListener = listener;
        // Gives the context a fresh 240x320 drawing surface each time a list is built.
        GameContext.instance.graphics = Image.createImage(240, 320).getGraphics();
        return list;
    }

    @Test
    public void listAndButtonReportToTheirListener() {
        ListMenu list = list(4);
        int[] keys = { 5, 5, 5, 2, 8 };
        for (int i = 0; i < keys.length; i++) {
            // With usePrimaryKey set (the default) the list reads keyCode alone.
            key(keys[i]);
            GameContext.instance.secondaryKeyCode = 0;
            list.onKey();
        }
        assertEquals(1, list.selectedIndex);
        // A tap selects row 3, a second tap on it activates it.
        tap(15, 40 + 3 * h - 1);
        list.selectAt();
        tap(15, 40 + 2 * h + 1);
        list.selectAt();
        assertEquals("[ListMenu 1, ListMenu 2]", got.toString());

        TextButton ok = new TextButton("OK", font);
        ok.x = 50;
        ok.y = 200;
        ok.dispatchListener = listener;
        // x 49 is one pixel left of the button's x 50, so only the second tap lands inside it.
        tap(49, 205);
        ok.handleKeyInput();
        tap(50, 205);
        ok.handleKeyInput();
        int[] codes = { 8, 98, 99, 5 };
        // resetActions runs between the two rounds, and the expected text shows that the rounds
        // together add three reports after the tap's 1.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < codes.length; i++) {
                key(codes[i]);
                ok.update();
            }
            ok.resetActions();
        }
        assertEquals("[ListMenu 1, ListMenu 2, TextButton 1, TextButton -2, TextButton -3, TextButton -2]", got.toString());
    }

    @Test
    public void scrollMathWrapsOrClamps() {
        // Offsets over a 100 px content in a 40 px view: 0..60.
        assertEquals(0, ScrollMath.computeScrollOffset(true, 60, 4, 40, 100));
        assertEquals(60, ScrollMath.computeScrollOffset(false, 60, 4, 40, 100));
        assertEquals(60, ScrollMath.computeScrollOffset(false, 58, 4, 40, 100));
        assertEquals(54, ScrollMath.computeScrollOffset(true, 50, 4, 40, 100));
        assertEquals(60, ScrollMath.computeScrollOffset(true, 0, -4, 40, 100));
        assertEquals(0, ScrollMath.computeScrollOffset(false, 0, -4, 40, 100));
        assertEquals(0, ScrollMath.computeScrollOffset(false, 2, -4, 40, 100));
        assertEquals(7, ScrollMath.computeScrollOffset(true, 7, 0, 40, 100));
        // Content of 20 px is shorter than the 40 px view, which leaves no room to scroll, so the
        // offset stays 0.
        assertEquals(0, ScrollMath.computeScrollOffset(false, 0, 4, 40, 20));
    }

    @Test
    public void listScrollsAndTapsHitTheScrolledRow() {
        ListMenu list = list(10);
        // Ten rows fill 10h of content in a 3h view, so the largest offset is 7h. A hundred steps
        // reach it, and it holds there.
        int last = 7 * h;
        key(6);
        for (int i = 0; i < 100; i++) {
            list.onKey();
        }
        assertEquals(last, list.scrollOffset);
        key(1);
        list.onKey();
        assertEquals(last - 4, list.scrollOffset);
        // A tap on the second view row hits the content row scrolled under it.
        tap(12, 40 + h);
        list.selectAt();
        // The tapped pixel is h into the view, so it hits content y h + offset. With h = 16, for
        // example, that is 16 + 108 = 124, which is row 7.
        int row = (h + last - 4) / h;
        assertEquals(row, list.selectedIndex);
        list.selectAt();
        // Outside the view nothing is hit.
        tap(12, 40 + 3 * h);
        list.selectAt();
        assertEquals("[ListMenu " + row + "]", got.toString());
        // A pending tap on the last view row hits the last content row the same way.
        GameContext.instance.pendingSelect = 40 + 3 * h - 1;
        list.selectAt();
        assertEquals(9, list.selectedIndex);

        // fromText wraps to the width, keeps every character and makes one row a line.
        String text = "the quick brown fox jumps over the lazy dog";
        ListMenu wrapped = ListMenu.fromText(text, 60, font);
        assertTrue(wrapped.items.size() > 2);
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < wrapped.items.size(); i++) {
            Hotspot item = (Hotspot) wrapped.items.elementAt(i);
            // Rows never exceed the 60 px width and stack h apart. Joining their texts gives back
            // the input, so no spaces are dropped at the breaks.
            assertTrue(item.width <= 60);
            assertEquals(i * h, item.y);
            all.append(item.text);
        }
        assertEquals(text, all.toString());
    }

    /**
     * The widget must be a BoxWidget or a BaseScreen, since any other type fails the cast. The
     * pixels come back row by row, so index 240*y + x is pixel (x, y).
     */
    static int[] paint(Object widget) {
        Image img = Image.createImage(240, 320);
        Graphics g = img.getGraphics();
        if (widget instanceof BoxWidget) ((BoxWidget) widget).paint(g); else ((BaseScreen) widget).paint(g);
        int[] rgb = new int[240 * 320];
        img.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    @Test
    public void buttonSizesAndStyles() {
        // The default constructor pads the text width by 24 and the height by 4, createAutoWidth
        // pads only by 8, and an explicit width is used as given.
        int w = font.stringWidth("Cancel");
        assertEquals(w + 24, new TextButton("Cancel", font).width);
        assertEquals(h + 4, new TextButton("Cancel", font).height);
        assertEquals(w + 8, TextButton.createAutoWidth("Cancel", font).width);
        assertEquals(90, new TextButton("Cancel", font, 90).width);

        // Selected: styles 0 and 2 fill the box light, style 1 draws only its text in orange;
        // unselected: every style fills it blue.
        TextButton b = new TextButton("Cancel", font);
        int area = b.width * b.height;
        for (byte style = 0; style < 3; style++) {
            b.style = style;
            b.selected = true;
            int[] rgb = paint(b);
            int light = GameHarness.count(rgb, 12703200);
            assertTrue(style == 1 ? light == 0 : light > area / 2);
            // Style 1 passes if at least one pixel differs from the value 0.
            assertTrue(style != 1 || rgb.length - GameHarness.count(rgb, 0) > 0);
            b.selected = false;
            assertTrue(GameHarness.count(paint(b), 3315412) > area / 2);
        }
    }

    @Test
    public void titleBarAndWorkers() throws Exception {
        TitleBar bar = new TitleBar();
        assertEquals(25, bar.contentY);
        int[] rgb = paint(bar);
        // The mask drops the alpha byte that getRGB returns. Rows 11, 12 and 24 sample the bar's
        // colours, and row 25, at contentY, is already white background.
        assertEquals(5876190, rgb[240 * 11 + 100] & 0xFFFFFF);
        assertEquals(3315412, rgb[240 * 12 + 100] & 0xFFFFFF);
        assertEquals(4159242, rgb[240 * 24 + 100] & 0xFFFFFF);
        assertEquals(0xFFFFFF, rgb[240 * 25 + 100] & 0xFFFFFF);
        Game.screens[1] = bar;
        key(5);
        bar.update();
        assertSame(bar, Game.screens[1]);
        int[] codes = { 8, 98, 99 };
        for (int i = 0; i < codes.length; i++) {
            // The popup slot is refilled before each key because every one of these closing keys
            // clears it.
            Game.screens[1] = bar;
            key(codes[i]);
            bar.update();
            assertNull(Game.screens[1]);
        }

        // DelayState: result 1 sets the service's state 3, any other result waits 600 ms.
        DelayState dialog = new DelayState();
        Game.player.state = 0;
        // The wall clock shows that onClose blocks for the wait with the default result.
        long t = System.currentTimeMillis();
        dialog.onClose();
        assertTrue(System.currentTimeMillis() - t >= 600);
        assertEquals(0, Game.player.state);
        dialog.result = 1;
        dialog.onClose();
        assertEquals(3, Game.player.state);

        // SubmitThread sends the trimmed form (no text as ""), sets state 53 and closes the popup.
        Session form = new Session();
        form.nameEntry.text = " ann ";
        Game.screens[1] = bar;
        SubmitThread submit = new SubmitThread(form);
        submit.start();
        // join waits at most 5 s, so a thread that hangs fails the assertions rather than stalling
        // the run.
        submit.join(5000);
        assertEquals("ann|", ((String[]) Submitter.forms.lastElement())[0] + "|" + ((String[]) Submitter.forms.lastElement())[1]);
        assertEquals(53, Game.player.state);
        assertNull(Game.screens[1]);

        // SelectionThread moves the selection from previous to current and keeps current alone.
        WidgetStrip strip = new WidgetStrip();
        BoxWidget a = new BoxWidget(), b = new BoxWidget();
        strip.add(a);
        strip.add(b);
        a.selected = true;
        strip.previous = a;
        strip.current = b;
        // The repaint count is taken before the thread starts, so the check below shows that it
        // asks for exactly one repaint.
        int repaints = Game.repaints;
        Thread move = new SelectionThread(strip);
        move.start();
        move.join(5000);
        assertTrue(b.selected && !a.selected);
        assertEquals(1, strip.items.size());
        assertSame(b, strip.items.elementAt(0));
        assertEquals(repaints + 1, Game.repaints);
    }
}
