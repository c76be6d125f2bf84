package unnamed;

import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.*;

/** The options page turns the music on and off at once; hiding the canvas pauses it. */
public class OptionsTest {
    /**
     * A null player counts as silent.
     */
    static boolean playing() {
        Player p = Scene.app.musicPlayer.player;
        return p != null && p.getState() == Player.STARTED;
    }

    @Test
    public void optionsSwitchMusicAndHidingPauses() throws Exception {
        final GameCanvas app = GameHarness.start();
        MenuScreen menu = app.startScene;
        // Phase 51 is the sound prompt; -6 there turns the music on.
        GameHarness.waitPhase(menu, 51);
        GameHarness.press(-6);
        assertTrue("the logo jingle plays", app.musicId == 0 && playing());
        // Phase 98 is the "go online?" prompt; -7 declines it.
        GameHarness.waitPhase(menu, 98);
        GameHarness.press(-7);
        GameHarness.waitPhase(menu, 0);
        assertTrue("the title music plays", app.musicId == 1 && playing());
        GameHarness.press(53);
        GameHarness.waitPhase(menu, 1);

        // Entry 5 opens the options page (GameScreen phase 35) on "music on".
        for (int i = 0; i < 4; i++) {
            GameHarness.press(50);
        }
        GameHarness.press(53);
        GameHarness.waitPhase(menu, 3);
        assertEquals(35, app.battleScene.phase);
        assertEquals(0, app.battleScene.scrollY);
        // On this page scrollY is the chosen row: 0 is music on, 1 is music off.
        GameHarness.press(56);
        assertTrue("8 turns the music off at once", !app.musicOn && !playing() && app.battleScene.scrollY == 1);
        GameHarness.press(53);
        assertTrue("5 turns it on again", app.musicOn && playing() && app.battleScene.scrollY == 0);
        GameHarness.tap(120, 160);
        assertFalse("a tap on the page flips it", app.musicOn || playing());
        GameHarness.tap(220, 305);
        GameHarness.waitPhase(menu, 1);

        // Hidden with the music off: paused with the prompt drawn; a key resumes and is not passed on.
        app.hideNotify();
        assertTrue(GameHarness.count(GameHarness.frame(), 16645881) > 0);
        GameHarness.press(56);
        // The key that resumes is swallowed, so the menu stays on entry 5.
        assertEquals(5, menu.menuIndex);
        assertEquals(0, GameHarness.count(GameHarness.frame(), 16645881));
        assertFalse(playing());

        // The options page opens on "music off"; 2 turns it on; hiding stops it, a tap restarts it.
        GameHarness.press(53);
        GameHarness.waitPhase(menu, 3);
        // The page opens on the current setting: row 1, music off.
        assertEquals(1, app.battleScene.scrollY);
        GameHarness.press(50);
        GameHarness.press(-7);
        GameHarness.waitPhase(menu, 1);
        assertTrue(app.musicOn && playing());
        app.hideNotify();
        assertFalse(playing());
        GameHarness.tap(120, 160);
        // The tap resumes like a key and leaves the menu in phase 1.
        assertTrue("the music starts again on resume", playing());
        assertEquals(1, menu.phase);

        // Entering the world starts its track.
        for (int i = 0; i < 4; i++) {
            // From entry 5, four presses of 8 wrap round to entry 0, which enters the world.
            GameHarness.press(56);
        }
        GameHarness.press(53);
        GameHarness.waitPhase(app.battleScene, 104);
        assertTrue("the world's music plays", app.musicId == 2 && playing());
    }
}
