package unnamed;

import org.junit.Test;

import static org.junit.Assert.*;

/** Chest, bag and shop, and the item rules they rest on: equip swap, take off, discard, gems. */
public class ItemsTest {
    static final int GREEN_NAME = 0x00FF00, NOTE = 0xFF8080;
    static GameCanvas app;

    /** One game start for the class: a new game, in the world on map 1 with no dialog open. */
    static GameScreen world() throws Exception {
        // A null app means no game has started in this JVM. All tests share one game and one bag,
        // so each one empties the inventory first.
        if (app == null) {
            app = GameHarness.start();
            GameHarness.toTitle(-7);
            GameHarness.newGame();
            // 5 closes the script's opening lines until none has shown for a second.
            for (int quiet = 0; quiet < 10; ) {
                Thread.sleep(100);
                if (app.battleScene.talkRows != null) {
                    GameHarness.press(53);
                    quiet = 0;
                } else {
                    ++quiet;
                }
            }
        }
        return app.battleScene;
    }

    /** Stands the player at (x, y), lets the camera settle and draws a frame so the objects sit where he sees them. */
    static void standAt(Player p, int x, int y) throws InterruptedException {
        p.setPosition(x, y);
        Thread.sleep(400);
        GameHarness.frame();
    }

    @Test
    public void chestGoesIntoTheBagStaysOpenAndTheBagEquips() throws Exception {
        GameScreen s = world();
        Player p = s.gameMap.player;
        // Emptied so item positions start at 0 whatever earlier tests left.
        s.inventory.removeAllElements();
        // Box 0 (Herb x2) stands at (150,330,32,32) on map 1; 5 at it opens it.
        standAt(p, 166, 370);
        GameHarness.press(53);
        Chest chest = (Chest) s.gameMap.chests.elementAt(0);
        // openedChests[0] is 1 once box 0 is open, and the reload below depends on it.
        assertTrue(chest.done && chest.sprite.getAction() == 1 && Scene.openedChests[0] == 1);
        Equipment herb = (Equipment) s.inventory.elementAt(0);
        assertTrue(s.inventory.size() == 1 && herb.itemIndex == 6 && herb.count == 2);
        // Loaded again, the map keeps it open, and 5 there gives nothing more.
        app.loadingScene.switchScreen(s, (byte) 3, (byte) 104);
        GameHarness.waitPhase(s, 104);
        chest = (Chest) s.gameMap.chests.elementAt(0);
        assertTrue(chest.done && !chest.active);
        // A chest built on another's sprite keeps the kind it shows, so it opens and hides by it.
        Chest copy = new Chest(chest.sprite, chest.id, (byte) 2, chest.x, chest.y, chest.width, chest.height);
        assertEquals(copy.sprite.getAction(), copy.type);
        standAt(p, 166, 370);
        GameHarness.press(53);
        assertTrue(s.inventory.size() == 1 && herb.count == 2);

        // The bag: -6 opens it, the selected item's name is coloured by its level (1: green);
        // 6 selects the sword, 5 5 equips it, -7 goes back to the world.
        s.addItem(0, 1);
        int attack = p.attack;
        GameHarness.press(-6);
        GameHarness.waitPhase(s, 105);
        assertTrue(GameHarness.count(GameHarness.frame(), GREEN_NAME) > 0);
        GameHarness.press(54);
        GameHarness.press(53);
        GameHarness.press(53);
        // The sword leaves the bag when equipped, so only the herb remains.
        assertTrue(p.weaponId == 0 && p.attack == attack + 5 && s.inventory.size() == 1);
        GameHarness.press(-7);
        GameHarness.waitPhase(s, 104);
    }

    @Test
    public void shopSellsForItsPriceAndBuysForHalf() throws Exception {
        GameScreen s = world();
        Player p = s.gameMap.player;
        s.inventory.removeAllElements();
        // The Smith (merchant 0, box 300,160,40,40) sells businessbg row 0: items 0, 1, 5, 6.
        standAt(p, 320, 205);
        p.gold = 40;
        GameHarness.press(53);
        GameHarness.waitPhase(s, 106);
        GameHarness.press(53);
        assertTrue("the Wood Sword costs 50", p.gold == 40 && s.inventory.size() == 0);
        assertTrue(GameHarness.count(GameHarness.frame(), NOTE) > 0);
        p.gold = 300;
        GameHarness.press(53);
        GameHarness.press(54);
        GameHarness.press(54);
        GameHarness.press(54);
        GameHarness.press(53);
        GameHarness.press(53);
        Equipment herb = (Equipment) s.inventory.elementAt(1);
        // 300 - 50 for the sword leaves 250, and the two herbs take the other 40.
        assertTrue(p.gold == 210 && s.inventory.size() == 2 && herb.itemIndex == 6 && herb.count == 2);
        // -6 turns to selling the bag: the sword goes for 25.
        GameHarness.press(-6);
        GameHarness.press(53);
        // Selling pays half the price: 50 / 2 = 25, and 210 + 25 = 235.
        assertTrue(p.gold == 235 && s.inventory.size() == 1);
        GameHarness.press(-7);
        GameHarness.waitPhase(s, 104);
    }

    @Test
    public void equipSwapsTakesOffDiscardsAndAddsGems() throws Exception {
        GameScreen s = world();
        Player p = s.gameMap.player;
        s.inventory.removeAllElements();
        // Copper Ring (kind 33): atk 1, agi 2, luck 2, MP 10; its gems are Pearl (MP 10) and
        // Emerald (HP 10).
        Equipment plain = new Equipment(5, (byte) 0), gemmed = new Equipment(5, (byte) 0);
        gemmed.gemSlots[0] = 1;
        gemmed.gemSlots[1] = 2;
        // applyInlays is what turns the filled gem slots into bonuses.
        gemmed.applyInlays();
        assertTrue(gemmed.bonusMaxMp == 20 && gemmed.bonusMaxHp == 20 && gemmed.bonusAtk == 1);
        int attack = p.attack, maxMp = p.maxMp, maxHp = p.maxHp;
        s.useItem((byte) 0, plain);
        assertTrue(p.badge == plain && p.attack == attack + 1 && p.maxMp == maxMp + 10);
        s.useItem((byte) 0, gemmed);
        // Equipping over a worn ring puts the old one back in the bag and shows a message.
        assertTrue("swapped", p.badge == gemmed && s.inventory.contains(plain) && s.messageTimer > 0);
        // Only the gemmed ring's bonuses count, not those of both rings.
        assertTrue(p.attack == attack + 1 && p.maxMp == maxMp + 20 && p.maxHp == maxHp + 20);
        // HP is filled to the raised maximum, so taking the ring off must bring it back down to
        // maxHp.
        p.hp = p.maxHp;
        s.useItem((byte) 1, gemmed);
        assertTrue("taken off", p.badgeId == -1 && p.attack == attack && p.maxMp == maxMp && p.hp == maxHp);
        s.useItem((byte) 1, gemmed);
        // Both rings are now in the bag, and a second take-off changes nothing.
        assertTrue("nothing more to take off", p.attack == attack && s.inventory.size() == 2);

        s.addItem(6, 2);
        // Index 2 comes after the two rings.
        Equipment herbs = (Equipment) s.inventory.elementAt(2);
        Scene.discardItem(herbs);
        // Discarding takes one from a stack; discarding the last one removes the entry.
        assertTrue(herbs.count == 1 && s.inventory.contains(herbs));
        Scene.discardItem(herbs);
        assertFalse(s.inventory.contains(herbs));
    }
}
