package unnamed;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import static org.junit.Assert.*;

/** The main menu's entries and the pages they open; the exit prompt comes last. */
public class MenuTest {
    @Test
    public void menuEntriesOpenTheirPages() throws Exception {
        final GameCanvas app = GameHarness.start();
        final Vector shown = new Vector();
        // Every message the emulator shows lands here; the device's request to open the URL comes
        // out as one of these texts.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                shown.addElement(text);
            }
        });
        MenuScreen menu = GameHarness.toTitle(-7);
        // toTitle(-7) answers the sound prompt with -7, which leaves the music off.
        assertTrue("music off: no jingle or title music plays", app.musicPlayer.player == null || app.musicPlayer.player.getState() != Player.STARTED);
        GameHarness.tap(120, 160);
        GameHarness.waitPhase(menu, 1);

        // 2 on the first entry wraps to the last, 8 wraps back; the arrows and 4/6 move too.
        GameHarness.press(50);
        assertEquals(8, menu.menuIndex);
        GameHarness.press(56);
        assertEquals(0, menu.menuIndex);
        // These three moves start on entry 0 and end on entry 1.
        GameHarness.press(-2);
        GameHarness.press(54);
        GameHarness.press(52);
        assertEquals(1, menu.menuIndex);

        // Continue with no save: the notice (tip row 39) for 20 ticks, then back on the same entry.
        GameHarness.press(53);
        GameHarness.waitPhase(menu, 2);
        // The notice is found by pixels in the menu text colour; any count above zero means it is
        // drawn.
        assertTrue(GameHarness.count(GameHarness.frame(), 16645881) > 0);
        GameHarness.waitPhase(menu, 1);
        assertEquals(1, menu.menuIndex);

        // More games asks the device to open the URL.
        GameHarness.press(56);
        GameHarness.press(53);
        GameHarness.waitFor("platformRequest", new GameHarness.Check() { public boolean ok() { return shown.size() > 0; } });
        assertTrue(((String) shown.elementAt(0)).indexOf("http://wap.portal.example/") >= 0);

        // Help: tip row 44 wrapped to 140 px, 8 scrolls the text, -7 returns.
        for (int i = 0; i < 4; i++) {
            GameHarness.press(56);
        }
        GameHarness.press(53);
        GameHarness.waitPhase(menu, 4);
        assertTrue(app.battleScene.textLines[0].length > 10);
        int[] before = GameHarness.frame();
        GameHarness.press(56);
        // One press scrolls by exactly one line.
        assertEquals(1, app.battleScene.scrollY);
        assertFalse(Arrays.equals(before, GameHarness.frame()));
        GameHarness.press(-7);
        GameHarness.waitPhase(menu, 1);

        // About (a tap picks the highlighted entry, as 5): tip row 42, ten lines a page, 2/8 scroll only within 0..lines-10.
        GameHarness.press(56);
        GameHarness.tap(20, 20);
        GameHarness.waitPhase(menu, 5);
        int last = menu.textLines[0].length - 10;
        assertTrue(last > 0);
        GameHarness.press(50);
        assertEquals(0, menu.scrollY);
        // This is last + 1 presses, one more than the range allows, so the scroll must stop at
        // last.
        for (int i = 0; i <= last; i++) {
            GameHarness.press(56);
        }
        assertEquals(last, menu.scrollY);
        GameHarness.press(-1);
        assertEquals(last - 1, menu.scrollY);
        // A tap in the lower right corner leaves the page.
        GameHarness.tap(220, 305);
        GameHarness.waitPhase(menu, 1);

        // Exit prompt (tip row 40, soft keys): -7 returns, -6 ends the MIDlet; it comes last.
        GameHarness.press(-2);
        GameHarness.press(-5);
        GameHarness.waitPhase(menu, 6);
        assertTrue(GameHarness.count(GameHarness.frame(), 16645881) > 0);
        GameHarness.press(-7);
        GameHarness.waitPhase(menu, 1);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
        // The menu is still on entry 8, so 5 reopens the prompt.
        GameHarness.press(53);
        GameHarness.waitPhase(menu, 6);
        // This ends the MIDlet, so nothing can follow it in this test.
        GameHarness.press(-6);
        GameHarness.waitFor("the MIDlet to end", new GameHarness.Check() { public boolean ok() { return !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet); } });
    }
}
