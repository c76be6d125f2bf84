package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.MutableImage;

import static org.junit.Assert.assertTrue;

/**
 * Starts GameMidlet in MicroEmulator's headless device, as the emulator starts it, and drives the
 * running canvas with keys; the canvas's own loop ticks the scenes. Each test class runs in a JVM
 * of its own (see pom.xml), since the game keeps its state in statics.
 */
final class GameHarness {
    static GameCanvas start() throws Exception {
        // The 240x320 device matches the 240 * 320 frame buffer. RMS in memory keeps saves from
        // outliving the JVM. The system class loader makes the tests read the same statics as the
        // running game.
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "unnamed.GameMidlet" });
        waitFor("the canvas", new Check() { public boolean ok() { return Scene.app != null && Scene.app.scene != null; } });
        return Scene.app;
    }

    static void press(int key) throws InterruptedException {
        Scene.app.keyPressed(key);
        // The key stays down for 60 ms so the canvas's loop sees it before the release.
        Thread.sleep(60);
        Scene.app.keyReleased(key);
        Thread.sleep(60);
    }

    static void waitPhase(final Scene scene, final int phase) throws InterruptedException {
        waitFor(scene.getClass().getName() + " phase " + phase, new Check() {
            // Both the shown scene and its phase must match; the right phase on a scene that is
            // not shown does not count.
            public boolean ok() { return Scene.app.scene == scene && scene.phase == phase; }
        });
    }

    /**
     * Draws one frame into an image of its own and returns its pixels. It draws on the canvas's
     * loop thread, right after the loop's own repaint, so no second thread draws at the same time.
     */
    static int[] frame() {
        final int[][] got = new int[1][];
        DisplayRepaintListener listener = new DisplayRepaintListener() {
            public void repaintInvoked(MutableImage image) {
                synchronized (got) {
                    // Only the first repaint after registering draws; later ones find got[0]
                    // already set.
                    if (got[0] == null) {
                        Image img = Image.createImage(240, 320);
                        Scene.app.paint(img.getGraphics());
                        got[0] = new int[240 * 320];
                        img.getRGB(got[0], 0, 240, 0, 0, 240, 320);
                        got.notifyAll();
                    }
                }
            }
        };
        try {
            // emulatorContext is a private field of Common, so it is reached by reflection.
            Field field = Common.class.getDeclaredField("emulatorContext");
            field.setAccessible(true);
            DisplayComponent display = ((EmulatorContext) field.get(MIDletBridge.getMicroEmulator())).getDisplayComponent();
            display.addDisplayRepaintListener(listener);
            try {
                synchronized (got) {
                    // Waits up to 5 s. With no repaint got[0] stays null and the assert below
                    // fails.
                    long end = System.currentTimeMillis() + 5000;
                    while (got[0] == null && System.currentTimeMillis() < end) {
                        got.wait(100);
                    }
                }
            } finally {
                // The listener is removed in finally so a late repaint cannot draw after the call
                // has returned.
                display.removeDisplayRepaintListener(listener);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        assertTrue("a frame was painted", got[0] != null);
        return got[0];
    }

    static int count(int[] rgb, int color) {
        int n = 0;
        for (int i = 0; i < rgb.length; i++) {
            // Alpha is masked off so pixels compare as plain 0xRRGGBB.
            if ((rgb[i] & 0xFFFFFF) == color) {
                n++;
            }
        }
        return n;
    }

    interface Check {
        boolean ok();
    }

    static void waitFor(String what, Check check) throws InterruptedException {
        // Gives up after 20 s, polling every 5 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            // The check runs before the time test, so a condition already true passes even after
            // the deadline.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Plays the logo sequence up to the title, answering the sound prompt with soundKey (-6 on, -7 off). */
    static MenuScreen toTitle(int soundKey) throws InterruptedException {
        MenuScreen menu = Scene.app.startScene;
        waitPhase(menu, 51);
        press(soundKey);
        waitPhase(menu, 98);
        press(-7);
        waitPhase(menu, 0);
        return menu;
    }

    /** From the title: a key opens the menu, 5 on entry 0 starts a new game; returns when the world runs. */
    static GameScreen newGame() throws InterruptedException {
        press(53);
        waitPhase(Scene.app.startScene, 1);
        press(53);
        waitPhase(Scene.app.battleScene, 104);
        return Scene.app.battleScene;
    }

    static void tap(int x, int y) throws InterruptedException {
        Scene.app.pointerPressed(x, y);
        Scene.app.pointerReleased(x, y);
        Thread.sleep(60);
    }
}
