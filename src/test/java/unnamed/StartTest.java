/*
 * Starts the game through the harness, checks that the static data tables loaded, then follows the
 * start menu through its phases. A background thread samples the menu's phase byte while the
 * harness presses -6 at phase 51 and -7 at phase 98, and the test asserts the exact order of
 * distinct phases seen. Finally, sampled frames must show the prompt colour both present and
 * absent.
 */
package unnamed;

import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.*;

/** The MIDlet starts, every table loads, and the logo sequence reaches the title. */
public class StartTest {
    @Test
    public void logoSequenceReachesTheTitle() throws Exception {
        final GameCanvas app = GameHarness.start();
        assertTrue(Equipment.nameTexts.length > 0 && Npc.npcTypes.length > 0 && Merchant.npcTypes.length > 0);
        assertTrue(BusinessBgData.stockItemIds.length > 0 && Monster.hpTable.length > 0);
        assertTrue(Chest.spriteIds.length > 0 && SkillTable.damageTypes.length > 0);
        // Each chest sprite entry has one opened flag, so the lengths must match.
        assertEquals(Chest.spriteIds.length, Scene.openedChests.length);
        assertTrue(Scene.texts.length > 50 && Scene.dialogLines.length > 0);
        final MenuScreen menu = app.startScene;
        assertSame(menu, app.scene);

        // Record each phase the menu passes through while the loop ticks.
        final Vector seen = new Vector();
        Thread watcher = new Thread() {
            public void run() {
                byte p = -1;
                // Starting at -1 forces at least one read; reaching title phase 0 ends the loop.
                while (p != 0) {
                    p = menu.phase;
                    // Each phase is kept once, in first-seen order, so the string check below
                    // tests order.
                    if (!seen.contains(new Byte(p))) {
                        seen.addElement(new Byte(p));
                    }
                    Thread.yield();
                }
            }
        };
        watcher.start();
        GameHarness.waitPhase(menu, 51);
        GameHarness.press(-6);
        assertTrue("-6 on the sound prompt turns music on", app.musicOn);
        GameHarness.waitPhase(menu, 98);
        GameHarness.press(-7);
        GameHarness.waitPhase(menu, 0);
        // The timeout keeps a watcher that never sees phase 0 from hanging the test.
        watcher.join(1000);
        assertEquals("[50, 51, 52, 53, 54, 98, 0]", seen.toString());

        // The title's "press any key" prompt blinks in the menu's text colour.
        boolean on = false, off = false;
        // Up to 40 samples 50 ms apart (about two seconds), stopping once both a lit and an unlit
        // frame are seen.
        for (int i = 0; i < 40 && !(on && off); i++) {
            if (GameHarness.count(GameHarness.frame(), 16645881) > 0) on = true; else off = true;
            Thread.sleep(50);
        }
        assertTrue("the prompt is drawn and blinks", on && off);
    }
}
