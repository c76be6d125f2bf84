package unnamed;

import org.junit.Test;

import static org.junit.Assert.*;

/** New game and walking, and the rules they rest on: the sprite engine's steps and boxes. */
public class WorldTest {
    /**
     * These are exact pixel values counted in captured frames; a sprite or HUD drawn in any other
     * shade breaks the counts.
     */
    static final int PLAYER = 0x3C78C8, HP_BAR = 0xD02020;

    @Test
    public void newGameLoadsTheWorldAndThePlayerWalks() throws Exception {
        final GameCanvas app = GameHarness.start();
        GameHarness.toTitle(-7);
        GameHarness.newGame();

        // role.bin record 0, skilllep.bin and mainMission.bin's first entry (map 1 at 60,240
        // facing right, music 2); the loaded map's objects sit in their lists; the camera is clamped.
        final GameMap map = app.battleScene.gameMap;
        final Player p = map.player;
        assertEquals(1, Scene.currentMap);
        assertTrue("map 1's track, not started with music off", app.musicId == 2 && !OptionsTest.playing());
        assertTrue(p.maxHp == 120 && p.hp == 120 && p.maxMp == 40 && p.attack == 15 && p.skillIds.length == 6);
        assertTrue(p.x == 60 && p.y == 240 && p.facing == GameConstants.FACE_RIGHT && p.moveState == 0);
        assertTrue(map.mapWidth == 720 && map.mapHeight == 480 && map.cameraX == 0 && map.cameraY == 134);
        assertTrue(map.npcs.size() == 2 && map.merchants.size() == 2 && map.chests.size() == 1);
        assertTrue(map.obstacles.size() == 2 && map.interactables.size() == 1 && map.tileImages[4] != null);

        // The new player shows after the intro; holding 6 walks right and the camera follows,
        // releasing stands.
        GameHarness.waitFor("the player to show", new GameHarness.Check() { public boolean ok() { return p.visible; } });
        app.keyPressed(54);
        GameHarness.waitFor("a walk right", new GameHarness.Check() { public boolean ok() { return p.x >= 160 && map.cameraX > 40; } });
        assertEquals(15, p.moveState);
        app.keyReleased(54);
        // The pause lets the release take effect before x is sampled; after that, 200 ms must pass
        // without him moving.
        Thread.sleep(120);
        int x = p.x;
        Thread.sleep(200);
        assertTrue(p.moveState == 0 && p.x == x && p.y == 240);

        // Depth order: the player in front of the Elder (anchored at 200,220) shows whole, behind him
        // he is partly hidden. The HUD's HP bar is 60 px long at full HP.
        p.setPosition(200, 230);
        Thread.sleep(150);
        int[] rgb = GameHarness.frame();
        // 24 * 48 = 1152 pixels, meaning the whole player sprite is visible.
        assertEquals(24 * 48, GameHarness.count(rgb, PLAYER));
        assertEquals(60 * 6, GameHarness.count(rgb, HP_BAR));
        p.hp = 60;
        // Half of maxHp 120 halves the bar to 30 px, still 6 px high.
        assertEquals(30 * 6, GameHarness.count(GameHarness.frame(), HP_BAR));
        p.setPosition(200, 210);
        Thread.sleep(150);
        assertTrue(GameHarness.count(GameHarness.frame(), PLAYER) < 24 * 48 / 2);

        // Blocked moves: the obstacle box (100,90,64,34) stops a walk up, the map's edges stop walks
        // out, and the camera stays inside the map.
        p.setPosition(130, 150);
        // x 130 lies within the box's 100 to 164. The box's bottom edge is y 124 (90 + 34), and
        // the walk up stops at 126.
        walk(app, 50, map, 130, 126, 50);
        p.setPosition(10, 300);
        // The left edge stops the walk at x 2.
        walk(app, 52, map, 2, 300, 0);
        p.setPosition(700, 460);
        // The right edge stops it at x 716, 4 px short of 720. cameraX 480 = 720 - 240 is the
        // right end of the camera's range.
        walk(app, 54, map, 716, 460, 480);
        walk(app, 56, map, 716, 476, 480);
        // 160 = 480 - 320, the bottom end of the camera's range.
        assertEquals(160, map.cameraY);

        // Map 2 holds the other object types: monsters, a boss, two traps (one shoots), an overlay.
        Scene.currentMap = 2;
        app.loadingScene.switchScreen(app.battleScene, (byte) 3, (byte) 104);
        assertTrue("the loading scene shows a tip", app.scene == app.loadingScene && app.loadingScene.textLines[0].length > 0);
        GameHarness.waitPhase(app.battleScene, 104);
        assertTrue(map.monsters.size() == 2 && map.bosses.size() == 1 && map.traps.size() == 2 && map.overlays.size() == 1);
        assertEquals(24 * 48, GameHarness.count(GameHarness.frame(), PLAYER));
    }

    @Test
    public void spriteStepsEndLoopAndMirrorTheirBoxes() {
        FrameData fd = new FrameData();
        // Frame 0: box 0 (collision) and box 1 (body), relative to the anchor; frame 1 has other boxes.
        fd.boxes = new short[][] { { -4, -48, 20, 48, -12, -40, 24, 40 }, { 0, -10, 5, 10, 0, -10, 5, 10 } };
        fd.stepFrames = new short[][] { { 0, 1 }, { 1 } };
        fd.stepTicks = new byte[][] { { 2, 1 }, { 1 } };
        AnimatedSprite s = new AnimatedSprite(fd, 0, 0);
        s.setOffset(100, 200);
        s.nextFrame();
        assertEquals("step 0 lasts two ticks", 0, s.getStep());
        s.nextFrame();
        // Frame 1's box 0 starts at y -10, so 200 - 10 = 190.
        assertTrue(s.getStep() == 1 && !s.isFinished() && s.getFrameRect(0)[1] == 190);
        s.nextFrame();
        assertTrue("the action ended and starts over", s.getStep() == 0 && s.isFinished());
        s.nextFrame();
        assertTrue("it stays finished until setAction", s.isFinished());
        s.setAction(0);
        assertTrue(s.getStep() == 0 && !s.isFinished());
        assertArrayEquals(new int[] { 96, 152, 20, 48 }, s.getFrameRect(0));
        assertArrayEquals(new int[] { 88, 160, 24, 40 }, s.getFrameRect(1));
        s.setDirection((byte) 1);
        // 100 - (-4 + 20) = 84.
        assertArrayEquals("mirrored about the anchor", new int[] { 84, 152, 20, 48 }, s.getFrameRect(0));
        AnimatedSprite o = new AnimatedSprite(s);
        o.setOffset(110, 200);
        // o's box 1 spans x 98 to 122 (110 - 12, width 24) and meets s's mirrored box 0 at 84 to
        // 104. That box is symmetric about the anchor, so its span is the same whichever way o
        // faces.
        assertTrue(s.collidesWith(o, 0, 1));
        o.setOffset(125, 200);
        assertFalse("the mirrored box ends at x 104", s.collidesWith(o, 0, 1));
    }

    /** Holds key until the player stands at (x, y) with the camera at cameraX, and checks he stays. */
    static void walk(GameCanvas app, int key, final GameMap map, final int x, final int y, final int cameraX) throws InterruptedException {
        app.keyPressed(key);
        GameHarness.waitFor("the player at " + x + "," + y, new GameHarness.Check() {
            public boolean ok() { return map.player.x == x && map.player.y == y && map.cameraX == cameraX; }
        });
        // Holding the key 150 ms past the target shows the block holds, not just that the target
        // was reached.
        Thread.sleep(150);
        app.keyReleased(key);
        assertTrue(map.player.x + "," + map.player.y, map.player.x == x && map.player.y == y);
    }
}
