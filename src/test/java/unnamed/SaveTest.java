package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Save from the bag page, back to the title, continue (menu entry 1); then the rules of the record format. */
public class SaveTest {
    @BeforeClass
    public static void title() throws Exception {
        // Both tests share this one game, reached at the title.
        GameHarness.start();
        GameHarness.toTitle(-7);
    }

    /**
     * Fields are listed in a fixed order; assertArrayEquals compares them pairwise, before and
     * after the load.
     */
    static int[] stats(Player p) {
        return new int[] { p.x, p.y, p.facing, p.hp, p.maxHp, p.maxMp, p.currentMp, p.attack, p.defense, p.magicAttack, p.magicDefense, p.agility, p.hitRate, p.dodgeRate, p.level, p.expPoints, p.gold, p.rank };
    }

    @Test
    public void saveInTheGameThenContinueFromTheTitle() throws Exception {
        final GameCanvas app = Scene.app;
        MenuScreen menu = app.startScene;
        GameHarness.newGame();

        // A game in progress: moved, hurt, grown, a sword with enchant and a gem, a potion in the
        // bag, a chest opened, an NPC record, a side mission, the music of the map.
        Player p = app.battleScene.gameMap.player;
        p.setPosition(420, 300);
        p.setFacing(GameConstants.FACE_LEFT);
        p.hp = 70;
        p.currentMp = 12;
        p.attack = 21;
        p.dodgeRate = 13;
        p.level = 2;
        p.expPoints = 45;
        p.gold = 150;
        // The arguments are item, count, level and enchant. applyInlays works out bonusAtk, and
        // the loaded weapon must come back with the same value.
        Equipment sword = new Equipment(1, 1, 1, (byte) 10);
        sword.gemSlots[0] = 1;
        sword.applyInlays();
        p.weaponId = 1;
        p.weapon = sword;
        app.battleScene.inventory.addElement(new Equipment(6, 2, 1, (byte) 0));
        Scene.openedChests[2] = 1;
        // Once the game continues, this has to come back as musicId 3.
        Scene.spawnMusic = 3;
        Scene.npcEvents.addElement(new int[] { 1, 2, 3, 4, 5, 6, 7 });
        TaskLoader side = new TaskLoader();
        // The saved mission must return with its tasks and dialog rows loaded, and with index 1.
        side.loadTasks("/bin/otherMission0.bin");
        side.dialogRows = MatrixFont.getInstance().loadMatrix("bin/otherdialo0");
        side.index = 1;
        app.battleScene.missions.addElement(side);
        int[] before = stats(p);
        int script = Scene.script.index, npcRecords = Scene.npcEvents.size(), bag = app.battleScene.inventory.size();

        // -6 opens the bag, -6 there saves and shows "Game saved." (tip row 25).
        GameHarness.press(-6);
        // Phase 105 is the bag page.
        GameHarness.waitPhase(app.battleScene, 105);
        GameHarness.press(-6);
        assertTrue(RecordStoreSaveData.hasSavedData());
        // The "Game saved." notice is found by its colour.
        assertTrue(GameHarness.count(GameHarness.frame(), 0xFF8080) > 0);
        GameHarness.press(-7);

        // The game goes on, then back to the title: a new player, an empty bag.
        Scene.openedChests[2] = 0;
        Scene.npcEvents.removeAllElements();
        // Scene 2 at phase 0 goes back to the title.
        app.loadingScene.switchScreen(app.battleScene, (byte) 2, (byte) 0);
        GameHarness.waitPhase(menu, 0);
        assertTrue(app.battleScene.gameMap.player != p && app.battleScene.inventory.size() == 0);

        // Entry 1 continues: the world loads on the saved map and place, everything as saved.
        GameHarness.press(53);
        GameHarness.waitPhase(menu, 1);
        GameHarness.press(56);
        GameHarness.press(53);
        GameHarness.waitPhase(app.battleScene, 104);
        p = app.battleScene.gameMap.player;
        assertArrayEquals(before, stats(p));
        assertTrue(Scene.currentMap == 1 && Scene.script.index == script && app.musicId == 3);
        // cameraX comes out at the player's x less 160, which is 260 here.
        assertTrue(app.battleScene.gameMap.cameraX == 420 - 160 && p.visible);
        assertTrue(p.weaponId == 1 && p.weapon.enchant == 10 && p.weapon.gemSlots[0] == 1 && p.weapon.bonusAtk == sword.bonusAtk);
        // Slots never filled load as empty (-1).
        assertTrue(p.accessoryId == -1 && p.charmId == -1 && p.ringId == -1 && p.badgeId == -1);
        assertEquals(bag, app.battleScene.inventory.size());
        assertEquals(2, ((Equipment) app.battleScene.inventory.lastElement()).count);
        assertTrue(Scene.openedChests[2] == 1 && Scene.npcEvents.size() == npcRecords);
        assertEquals(7, ((int[]) Scene.npcEvents.lastElement())[6]);
        TaskLoader m = (TaskLoader) app.battleScene.missions.lastElement();
        assertTrue(m.missionId == 0 && m.index == 1 && m.tasks != null && m.dialogRows != null);
    }

    /**
     * An empty equipment slot is its id alone; each kind of bag item keeps its own fields
     * (count; count and level; enchant and gems); a second, shorter save replaces the
     * first whole.
     */
    @Test
    public void recordFormatRules() throws Exception {
        GameScreen w = Scene.app.battleScene;
        Player p = w.gameMap.player;
        // The facing byte is written only for left or right, as every loaded world sets it.
        p.facing = GameConstants.FACE_RIGHT;
        // An id of -1 is an empty slot, which is stored as the id alone.
        p.weaponId = -1;
        p.accessoryId = 2;
        p.accessory = new Equipment(2, 1, 1, (byte) 20);
        p.accessory.gemSlots[1] = 1;
        p.charmId = -1;
        p.ringId = -1;
        p.badgeId = 5;
        // A negative enchant has to survive the round trip.
        p.badge = new Equipment(5, 1, 1, (byte) -10);
        w.inventory.removeAllElements();
        w.inventory.addElement(new Equipment(6, 3, 1, (byte) 0));
        // Count 2 and level 4 must both come back.
        w.inventory.addElement(new Equipment(9, 2, 4, (byte) 0));
        Equipment sword = new Equipment(0, 1, 1, (byte) 30);
        sword.gemSlots[0] = 2;
        sword.gemSlots[1] = 1;
        w.inventory.addElement(sword);
        int gold = p.gold = 321;
        RecordStoreSaveData.saveGame();
        w.inventory.removeAllElements();
        p.gold = 0;
        RecordStoreSaveData.loadGame();
        assertTrue(p.weaponId == -1 && p.charmId == -1 && p.ringId == -1 && p.gold == gold);
        assertTrue(p.accessoryId == 2 && p.accessory.enchant == 20 && p.accessory.gemSlots[1] == 1);
        assertTrue(p.badgeId == 5 && p.badge.enchant == -10);
        assertEquals(3, w.inventory.size());
        Equipment potion = (Equipment) w.inventory.elementAt(0), gem = (Equipment) w.inventory.elementAt(1), arm = (Equipment) w.inventory.elementAt(2);
        assertTrue(potion.itemIndex == 6 && potion.count == 3);
        assertTrue(gem.itemIndex == 9 && gem.count == 2 && gem.level == 4);
        assertTrue(arm.itemIndex == 0 && arm.enchant == 30 && arm.gemSlots[0] == 2 && arm.gemSlots[1] == 1);

        // The second save: one item, the cloth armor taken off.
        w.inventory.removeElementAt(2);
        // Element 2 is removed before element 1, so the index of the one left does not shift.
        w.inventory.removeElementAt(1);
        p.accessoryId = -1;
        // If this shorter record only overlaid the first, the old items would load again.
        RecordStoreSaveData.saveGame();
        RecordStoreSaveData.loadGame();
        assertTrue(w.inventory.size() == 1 && p.accessoryId == -1 && p.badgeId == 5 && p.gold == gold);
    }
}
