package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.*;

/** The online platform flows (startup prompt, menu entries 3 and 4, the score upload). */
public class PlatformTest {
    /** Starts the game once for the class; the menu waits at its sound prompt until a key. */
    static synchronized GameCanvas game() throws Exception {
        // Scene.app is static, so the first test to run starts the game and the others reuse it.
        // The lock stops two starts.
        return Scene.app != null ? Scene.app : GameHarness.start();
    }

    /** Takes the stand-in offline again (it has no call for that), once its workers are done. */
    static void offline() throws InterruptedException {
        // The short pause lets pending workers finish before the flags drop back to offline.
        Thread.sleep(20);
        Platform.connected = false;
        Platform.initialized = false;
        Game.release();
    }

    static void waitOnline() throws InterruptedException {
        GameHarness.waitFor("online", new GameHarness.Check() { public boolean ok() { return Platform.isConnected(); } });
    }

    static UploadScreen screen() {
        UploadScreen s = new UploadScreen();
        // Thresholds and codes pair up by position. For example, 450 reaches 400 but not 600, so
        // the code sent is "2783".
        s.setData(new int[] { 0, 200, 400, 600, 800 }, new String[] { "2781", "2782", "2783", "2784", "2785" });
        // render needs a font, line height and screen size, which are set here by hand.
        s.font = Font.getDefaultFont();
        s.lineHeight = s.font.getHeight();
        s.screenWidth = 240;
        s.screenHeight = 320;
        return s;
    }

    /** Lit pixels of the first text line, where the result screen says success or failure. */
    static int resultLine(UploadScreen s) {
        Image img = Image.createImage(240, 320);
        s.render(img.getGraphics());
        // Only the first text line is read: 240 pixels wide by one line height.
        int[] rgb = new int[240 * s.lineHeight];
        img.getRGB(rgb, 0, 240, 0, s.lineHeight, 240, s.lineHeight);
        // Every pixel that is not counted as 0 counts as lit.
        return rgb.length - GameHarness.count(rgb, 0);
    }

    @Test
    public void promptsConnectAndOpenThePlatformPages() throws Exception {
        final GameCanvas app = game();
        MenuScreen menu = app.startScene;
        // The counters are read first so the checks hold whatever an earlier test left behind.
        int community = Game.communityOpens, pages = Game.defaultOpens, sent = Game.scores.size();
        GameHarness.waitPhase(menu, 51);
        GameHarness.press(-7);

        // Startup, offline: "go online?"; a tap on the right soft-key area declines.
        GameHarness.waitPhase(menu, 98);
        assertFalse(Platform.isConnected());
        assertTrue(GameHarness.count(GameHarness.frame(), 0xFFFFFF) > 0);
        app.pointerPressed(220, 310);
        app.pointerReleased(220, 310);
        GameHarness.waitPhase(menu, 0);
        assertFalse(Platform.isConnected());

        // Entry 3 offline: "go online?", a tap on the left soft-key area connects, the community
        // opens, back to the menu.
        GameHarness.press(53);
        GameHarness.waitPhase(menu, 1);
        // Three presses of 8 move from entry 0 to entry 3.
        for (int i = 0; i < 3; i++) {
            GameHarness.press(56);
        }
        GameHarness.press(53);
        // Offline, 5 on entry 3 only switches to the prompt (phase 9); nothing opens yet.
        assertEquals(9, menu.phase);
        assertEquals(community, Game.communityOpens);
        app.pointerPressed(5, 310);
        app.pointerReleased(5, 310);
        GameHarness.waitPhase(menu, 1);
        assertTrue(Platform.isConnected());
        assertEquals(community + 1, Game.communityOpens);

        // Entry 4 online: the default page opens at once.
        GameHarness.press(56);
        GameHarness.press(53);
        GameHarness.waitPhase(menu, 1);
        assertEquals(pages + 1, Game.defaultOpens);

        // 450 points uploaded; 400 is the highest threshold reached, so its code goes too.
        UploadScreen up = UploadScreen.getInstance();
        up.setPoints(450);
        final int before = Game.codes.size();
        up.handleKey(-6);
        // Waits until a result is set and a code has been recorded.
        GameHarness.waitFor("the upload", new GameHarness.Check() { public boolean ok() { return UploadScreen.getInstance().result != -1 && Game.codes.size() > before; } });
        assertEquals(1, up.result);
        // The new score sits at index `sent`, which is the number of scores before this test.
        assertEquals(new Integer(450), Game.scores.elementAt(sent));
        assertEquals("2783", Game.codes.lastElement());
        assertTrue("the result screen says so", resultLine(up) > 0);
        up.handleKey(-7);
        assertTrue(up.isFinished());
    }

    @Test
    public void cancelEndsEveryPromptAndConnectingState() throws Exception {
        game();
        // Entries: 0 checkConnection (5, 6), 1 openPlatform (7, 8), 2 openDefaultPage (9, 10),
        // 3 setPoints (1, then select offline: 11, 12).
        for (int entry = 0; entry < 4; entry++) {
            // Entry 3 can take two selects (ask, then connect); the others take one. selects runs
            // from none up to that number.
            for (int selects = 0; selects < (entry == 3 ? 3 : 2); selects++) {
                offline();
                UploadScreen s = screen();
                int opens = Game.communityOpens, pages = Game.defaultOpens;
                if (entry == 0) s.checkConnection();
                if (entry == 1) s.openPlatform();
                if (entry == 2) s.openDefaultPage();
                if (entry == 3) s.setPoints(100);
                // Offline, none of the entries opens a page before a select.
                assertEquals(opens, Game.communityOpens);
                assertEquals(pages, Game.defaultOpens);
                for (int i = 0; i < selects; i++) {
                    s.handleKey(-6);
                }
                // Selecting alone never finishes the screen; only -7 does.
                assertFalse(s.isFinished());
                s.handleKey(-7);
                assertTrue(entry + "/" + selects, s.isFinished());
                // A select connects on entries 0-2, but entry 3 connects only on its second
                // select. Waiting here keeps the next offline() from racing the connection.
                if (selects > 0 && (entry < 3 || selects == 2)) {
                    waitOnline();
                }
                // The community opens on select even while offline.
                assertEquals(entry == 1 && selects > 0 ? opens + 1 : opens, Game.communityOpens);
            }
        }
        offline();
    }

    @Test
    public void entriesBranchOnTheConnectionAndUploadsCanFail() throws Exception {
        game();
        offline();
        // Online again: the default page opens at once, and openPlatform finishes the screen.
        Game.initialize();
        int opens = Game.communityOpens, pages = Game.defaultOpens;
        UploadScreen s = screen();
        s.checkConnection();
        s.openDefaultPage();
        assertEquals(pages + 1, Game.defaultOpens);
        assertFalse(s.isFinished());
        s.openPlatform();
        assertEquals(opens + 1, Game.communityOpens);
        assertTrue(s.isFinished());

        // Offline upload: select asks to go online, select again connects, and the connecting
        // screen goes on with the upload once online (the session is gone: requestWith).
        offline();
        s = screen();
        s.setPoints(900);
        s.handleKey(-6);
        s.handleKey(-6);
        waitOnline();
        // Releasing drops the session, so the upload has to go out through requestWith.
        Game.release();
        final UploadScreen t = s;
        final int before = Game.codes.size();
        // The screen is rendered on each poll, as the canvas would do, while the connecting screen
        // goes on with the upload.
        GameHarness.waitFor("the upload", new GameHarness.Check() { public boolean ok() { resultLine(t); return t.result != -1 && Game.codes.size() > before; } });
        assertEquals(1, s.result);
        assertEquals(new Integer(900), Game.scores.lastElement());
        assertEquals("2785", Game.codes.lastElement());

        // Offline the service answers "-1": the upload fails and the result screen says so.
        offline();
        // This runs on the test thread. Result 2 means the upload failed.
        new QueryTask(s, 300).run();
        assertEquals(2, s.result);
        assertTrue(resultLine(s) > 0);
        // With no result, the first line draws nothing.
        s.result = -1;
        assertEquals(0, resultLine(s));

        // The code sent is the one of the highest threshold reached.
        int[] points = { 0, 199, 200, 799, 800 };
        String[] codes = { "2781", "2781", "2782", "2784", "2785" };
        for (int i = 0; i < points.length; i++) {
            new ScanTask(s, points[i]).run();
            assertEquals(codes[i], Game.codes.lastElement());
        }
        // Below the first threshold no code is sent.
        int sent = Game.codes.size();
        // -1 is below the first threshold, which is 0.
        new ScanTask(s, -1).run();
        assertEquals(sent, Game.codes.size());
        offline();
    }
}
