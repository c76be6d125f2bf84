package unnamed;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** The main mission played to its end, and the conditions and state commands it rests on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {
    /**
     * The dialog box colour; a frame shows the box when more than 200 * 50 = 10000 pixels have it.
     */
    static final int BOX = 0x202840;

    /** Starts the game and a new game once for the class. */
    static synchronized GameCanvas world() throws Exception {
        // The methods run in name order and share this one world; d_ sends it back to the title.
        if (Scene.app == null) {
            GameHarness.start();
            GameHarness.toTitle(-7);
            GameHarness.newGame();
        }
        return Scene.app;
    }

    /** Waits for the dialog box to show row `row` of `rows`, then closes that row with 5. */
    static void read(final GameScreen s, final int[][] rows, final int row) throws InterruptedException {
        GameHarness.waitFor("dialog row " + row, new GameHarness.Check() {
            // The rows are compared by identity, so `rows` must be the very array the script or
            // NPC holds.
            public boolean ok() { return s.talkRows == rows && s.talkRow == row; }
        });
        GameHarness.press(53);
    }

    /** Holds a direction key until the player's coordinate passes `to`. */
    static void walk(int key, final boolean isX, final int to) throws InterruptedException {
        final Player p = Scene.app.battleScene.gameMap.player;
        // Whether the coordinate has to grow or shrink is fixed by where the player starts.
        final boolean up = (isX ? p.x : p.y) < to;
        Scene.app.keyPressed(key);
        GameHarness.waitFor("a walk to " + to, new GameHarness.Check() {
            public boolean ok() { int v = isX ? p.x : p.y; return up ? v >= to : v <= to; }
        });
        Scene.app.keyReleased(key);
        // The pause lets the release take effect before the next key.
        Thread.sleep(60);
    }

    /** Waits for a frame with (or without) the dialog box (the canvas's own loop paints too, so a frame may miss it). */
    static void boxShown(final boolean shown) throws InterruptedException {
        GameHarness.waitFor("the dialog box " + shown, new GameHarness.Check() {
            public boolean ok() { return GameHarness.count(GameHarness.frame(), BOX) > 200 * 50 == shown; }
        });
    }

    static void waitIndex(final TaskLoader t, final int index) throws InterruptedException {
        GameHarness.waitFor("task " + index, new GameHarness.Check() { public boolean ok() { return t.index == index; } });
    }

    /**
     * Returns the first NPC of that type on the loaded map, or null.
     */
    static Npc npc(int type) {
        for (int i = 0; i < Scene.app.battleScene.gameMap.npcs.size(); i++) {
            Npc n = (Npc) Scene.app.battleScene.gameMap.npcs.elementAt(i);
            if (n.typeIndex == type) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void a_mainMissionPlaysToItsEnd() throws Exception {
        final GameCanvas app = world();
        final GameScreen s = app.battleScene;
        final TaskLoader main = Scene.script;
        final Player p = s.gameMap.player;
        // The Ogre is hidden at the start; the Elder's two greeting lines (bin/dialo0) show in a box.
        GameHarness.waitFor("the greeting", new GameHarness.Check() { public boolean ok() { return s.talkRows != null; } });
        boxShown(true);
        // Boss records are [map, target, shown, dead]: the Ogre of map 2, hidden and alive.
        assertArrayEquals(new int[] { 2, 2, 0, 0 }, (int[]) Scene.bossEvents.lastElement());
        read(s, main.dialogRows, 0);
        read(s, main.dialogRows, 1);
        boxShown(false);

        // Reaching the Elder's yard (condition 1) and talking to him (5: his lines, then condition
        // 5) move the script on.
        GameHarness.waitFor("the player to show", new GameHarness.Check() { public boolean ok() { return p.visible; } });
        // 6 walks along x to 200 and 2 along y to 232, into the Elder's yard.
        walk(54, true, 200);
        walk(50, false, 232);
        waitIndex(main, 5);
        GameHarness.press(53);
        Npc elder = npc(1);
        // talkLast 1 means his two lines, 0 and 1.
        assertTrue(s.gameMap.talkingNpc == elder && s.talkRows == elder.talkLines && s.talkLast == 1);
        assertEquals(6, main.index);
        read(s, elder.talkLines, 0);
        read(s, elder.talkLines, 1);
        read(s, main.dialogRows, 2);
        read(s, main.dialogRows, 3);
        // Commands 8-11: the Elder's lines, the Ogre shown, the Hunter's mark, side mission 0 (the
        // Hunter's own dialog, bin/otherdialo0).
        GameHarness.waitFor("side mission 0", new GameHarness.Check() { public boolean ok() { return s.missions.size() == 1; } });
        TaskLoader side = (TaskLoader) s.missions.elementAt(0);
        read(s, side.dialogRows, 0);
        assertTrue(elder.firstTalkRow == 1 && elder.lastTalkRow == 1 && npc(2).overlayIndex == 0 && Scene.bossEvents.isEmpty());

        // The portal of map 1 takes the player to map 2 at (60,240); condition 0 passes there.
        walk(54, true, 680);
        GameHarness.press(53);
        GameHarness.waitFor("map 2", new GameHarness.Check() { public boolean ok() { return Scene.currentMap == 2 && app.scene == s; } });
        assertTrue(p.x == 60 && p.y == 240);
        read(s, main.dialogRows, 4);

        // The Ogre dies the way Boss draws a death (its death effect plays out); the tick
        // records it through setBossState and condition 4 passes.
        final Boss ogre = (Boss) s.gameMap.bosses.elementAt(0);
        assertTrue(ogre.visible && !ogre.dead);
        // The pause lets the script reach command 14 before the Ogre dies.
        Thread.sleep(200);
        assertEquals(14, main.index);
        // hp 0 with a death effect is how Boss draws a death; dead is set once the effect has
        // played out.
        ogre.hp = 0;
        ogre.deathEffect = new AnimatedSprite(ogre.sprite);
        GameHarness.waitFor("the Ogre's death", new GameHarness.Check() { public boolean ok() { return ogre.dead; } });
        read(s, main.dialogRows, 5);
        assertArrayEquals(new int[] { 2, 2, 0, 1 }, (int[]) Scene.bossEvents.lastElement());

        // Commands 16-18: the trap stops, map 2's monsters wait, back to the village.
        GameHarness.waitFor("map 1", new GameHarness.Check() { public boolean ok() { return Scene.currentMap == 1 && app.scene == s; } });
        // The trap record and the switch that holds map 2's monsters.
        assertArrayEquals(new int[] { 2, 1, 1 }, (int[]) Scene.trapEvents.lastElement());
        assertArrayEquals(new int[] { 2 }, (int[]) Scene.switchEvents.lastElement());
        read(s, main.dialogRows, 6);
        walk(54, true, 200);
        walk(50, false, 232);
        GameHarness.press(53);
        // The Elder now says his line 1 only; condition 8 (talk to him at level 1) passes.
        read(s, npc(1).talkLines, 1);
        read(s, main.dialogRows, 7);
        assertArrayEquals(new int[] { 1, 2, 1 }, (int[]) Scene.obstacleEvents.lastElement());
        assertArrayEquals(new int[] { 1, 0, 1, 0, 1 }, (int[]) Scene.merchantEvents.lastElement());
        Thread.sleep(200);
        // Entry 24 has type 99, the end of the script, and no dialog is left.
        assertTrue(main.index == 24 && main.tasks[24].type == 99 && s.talkRows == null);
    }

    /**
     * A two-entry script: entry 0 is the condition (type 11, kind in flag and byteA, map in
     * byteB); entry 1 is the step a pass moves to.
     */
    static TaskLoader cond(int sub, int map, int a, int b, int c, int d) {
        TaskLoader t = new TaskLoader();
        t.tasks = new TaskEntry[] { new TaskEntry(), new TaskEntry() };
        TaskEntry e = t.tasks[0];
        e.type = 11;
        e.flag = e.byteA = (byte) sub;
        e.byteB = (byte) map;
        e.intA = a;
        e.intB = b;
        e.intC = c;
        e.intD = d;
        return t;
    }

    /** Whether condition record `t` passes now, as the tick (checkTrigger) or a talk (checkCondition) tests it. */
    static boolean passes(TaskLoader t) {
        // The index is reset so each call tests from entry 0; a pass moves it to 1.
        t.index = 0;
        GameScreen s = Scene.app.battleScene;
        // Kinds 0-4 and 9 are tested by the tick, kinds 5-8 by a talk.
        boolean r = sub(t) < 5 || sub(t) == 9 ? s.checkTrigger(t) : s.checkCondition(t);
        assertEquals(r ? 1 : 0, t.index);
        return r;
    }

    static int sub(TaskLoader t) {
        return t.tasks[0].flag;
    }

    @Test
    public void b_eachConditionKind() throws Exception {
        final GameScreen s = world().battleScene;
        Player p = s.gameMap.player;
        Scene.currentMap = 1;
        p.setPosition(300, 300);
        p.gold = 50;
        p.level = 1;
        s.inventory.removeAllElements();
        s.inventory.addElement(new Equipment(6, 2, 0, (byte) 0));
        Scene.bossEvents.removeAllElements();
        // The Ogre of map 2 is recorded dead, which condition 4 looks for.
        Scene.setBossState(2, 2, false, true);
        s.gameMap.talkingNpc = npc(1);
        assertTrue(passes(cond(0, 1, 0, 0, 0, 0)) && !passes(cond(0, 2, 0, 0, 0, 0)));
        // 1: the player box (288,284,24,16) against a rect on the map
        assertTrue(passes(cond(1, 1, 300, 290, 10, 10)) && !passes(cond(1, 1, 312, 290, 10, 10)) && !passes(cond(1, 2, 300, 290, 10, 10)));
        // 2: the bag holds item intA with a count of at least intB; item 6 has 2.
        assertTrue(passes(cond(2, 0, 6, 2, 0, 0)) && !passes(cond(2, 0, 6, 3, 0, 0)) && !passes(cond(2, 0, 7, 1, 0, 0)));
        // 3: gold >= intA, else it falls into 4 with the same intA as the boss type
        assertTrue(passes(cond(3, 2, 50, 0, 0, 0)) && !passes(cond(3, 2, 51, 0, 0, 0)));
        p.gold = 0;
        assertTrue(passes(cond(3, 2, 2, 0, 0, 0)) && !passes(cond(3, 1, 2, 0, 0, 0)));
        assertTrue(passes(cond(4, 2, 2, 0, 0, 0)) && !passes(cond(4, 2, 3, 0, 0, 0)));
        Scene.setBossState(2, 2, false, false);
        // With the boss recorded alive, condition 4 fails.
        assertTrue(!passes(cond(4, 2, 2, 0, 0, 0)));
        p.gold = 50;
        // 5-8: the NPC talked to (the Elder, type 1) on the map, with an item / gold / level
        assertTrue(passes(cond(5, 1, 1, 0, 0, 0)) && !passes(cond(5, 1, 2, 0, 0, 0)) && !passes(cond(5, 2, 1, 0, 0, 0)));
        assertTrue(passes(cond(6, 1, 1, 6, 2, 0)) && !passes(cond(6, 1, 1, 6, 3, 0)));
        assertTrue(passes(cond(7, 1, 1, 50, 0, 0)) && !passes(cond(7, 1, 1, 51, 0, 0)));
        assertTrue(passes(cond(8, 1, 1, 1, 0, 0)) && !passes(cond(8, 1, 1, 2, 0, 0)));

        // 9: the first pass starts the count (killMap = map, killMonsterType = monster type); kills of that
        // type, dying the way Monster dies (state 6 until its sprite ends), count on that map.
        final TaskLoader kill = cond(9, 2, 0, 1, 0, 0);
        // A second entry of type 99 lets the index stop at 1 once the kills are done.
        kill.tasks[1].type = 99;
        assertTrue(!passes(kill) && kill.killCount == 0 && kill.killMap == 2 && kill.killMonsterType == 0);
        kill.killCount = -99;
        // a_ left switch 2 set, which holds map 2's monsters; clearing it lets them act.
        Scene.setSwitch(2, 0);
        Scene.currentMap = 2;
        // Scene 3, phase 104 loads map 2 with its monsters.
        Scene.app.loadingScene.switchScreen(s, (byte) 3, (byte) 104);
        GameHarness.waitPhase(s, 104);
        s.missions.addElement(kill);
        Thread.sleep(200);
        assertEquals(0, kill.index);
        for (int i = 0; i < s.gameMap.monsters.size(); i++) {
            Monster m = (Monster) s.gameMap.monsters.elementAt(i);
            if (m.typeId == 1) {
                // Type 1 is not the counted type, so these deaths must leave the count alone.
                m.setState((byte) 6);
            }
        }
        // Gives the death sprites time to end.
        Thread.sleep(500);
        assertTrue(kill.index == 0 && kill.killCount == 0);
        for (int i = 0; i < s.gameMap.monsters.size(); i++) {
            Monster m = (Monster) s.gameMap.monsters.elementAt(i);
            if (m.typeId == 0) {
                m.setState((byte) 6);
            }
        }
        waitIndex(kill, 1);
        // Completion puts killMap and killMonsterType back to -1.
        assertTrue(kill.killCount == -99 && kill.killMap == -1 && kill.killMonsterType == -1);
        s.missions.removeElement(kill);
    }

    @Test
    public void c_eachStateCommandsRecord() throws Exception {
        world();
        // Records on map 3 (not loaded): [map, target, ...] as LoadingScene reads them back.
        Scene.setNpcTalkRows(3, 1, 0, 1);
        assertArrayEquals(new int[] { 3, 1, 1, 0, 1, 0, -1 }, (int[]) Scene.npcEvents.lastElement());
        Scene.setNpcShown(3, 1, false, 4);
        // A second call on the same map and target updates the one record: shown goes to 0 and the
        // last argument goes to index 5.
        assertArrayEquals(new int[] { 3, 1, 0, 0, 1, 4, -1 }, (int[]) Scene.npcEvents.lastElement());
        // An argument of -1 keeps index 5 as it was.
        Scene.setNpcOverlay(3, 1, (byte) 2, -1);
        assertArrayEquals(new int[] { 3, 1, 0, 0, 1, 4, 2 }, (int[]) Scene.npcEvents.lastElement());
        Scene.setNpcOverlay(3, 2, (byte) -2, 5);
        // A new record for NPC 2: shown, rows 0 and 1. An overlay of -2 leaves -1 at index 6.
        assertArrayEquals(new int[] { 3, 2, 1, 0, 1, 5, -1 }, (int[]) Scene.npcEvents.lastElement());
        Scene.setMerchantShown(3, 1, false);
        assertArrayEquals(new int[] { 3, 1, 0, 0, 1 }, (int[]) Scene.merchantEvents.lastElement());
        int bossRecords = Scene.bossEvents.size();
        Scene.setBossState(3, 3, false, false);
        // A boss shown and alive leaves no record, so the next call must add nothing.
        assertArrayEquals(new int[] { 3, 3, 0, 0 }, (int[]) Scene.bossEvents.lastElement());
        Scene.setBossState(3, 3, true, false);
        assertEquals(bossRecords, Scene.bossEvents.size());
        Scene.setObstacleAction(3, 4, 2);
        assertArrayEquals(new int[] { 3, 4, 2 }, (int[]) Scene.obstacleEvents.lastElement());
        Scene.setTrapAction(3, 5, 1);
        Scene.setTrapAction(3, 5, 2);
        assertArrayEquals(new int[] { 3, 5, 2 }, (int[]) Scene.trapEvents.lastElement());
        // A second action on the same trap replaces the record instead of adding one.
        assertEquals(1, count(Scene.trapEvents, 3));
        Scene.setSwitch(3, 1);
        assertArrayEquals(new int[] { 3 }, (int[]) Scene.switchEvents.lastElement());
        Scene.setSwitch(3, 0);
        // Switch 0 removes the map's record.
        assertEquals(0, count(Scene.switchEvents, 3));
    }

    @Test
    public void d_aNewGameAfterTheTitleStartsClean() throws Exception {
        final GameCanvas app = world();
        final GameScreen s = app.battleScene;
        // The first game left records of each kind and chest 0 open; a fallen player's key goes to the title.
        Scene.openedChests[0] = 1;
        app.loadingScene.switchScreen(s, (byte) 2, (byte) 0);
        GameHarness.waitPhase(app.startScene, 0);
        GameHarness.newGame();
        assertTrue(Scene.npcEvents.isEmpty() && Scene.merchantEvents.isEmpty() && Scene.obstacleEvents.isEmpty());
        assertTrue(Scene.trapEvents.isEmpty() && Scene.switchEvents.isEmpty());
        assertTrue(!((Chest) s.gameMap.chests.elementAt(0)).done && npc(1).firstTalkRow == 0);
        read(s, Scene.script.dialogRows, 0);
        read(s, Scene.script.dialogRows, 1);
    }

    static int count(java.util.Vector v, int map) {
        int n = 0;
        for (int i = 0; i < v.size(); i++) {
            if (((int[]) v.elementAt(i))[0] == map) {
                n++;
            }
        }
        return n;
    }
}
