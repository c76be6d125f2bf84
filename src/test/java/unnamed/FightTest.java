package unnamed;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/**
 * Fighting and growing on map 2, and the rules they rest on: hit and damage through real
 * blows, the skill's cost and reach, traps and shots, a boss's death, level-up and drops, the
 * player's death.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {
    /**
     * Compared against frame pixels with alpha masked off by GameHarness.count.
     */
    static final int HP_BAR = 0xFF0000, DIGITS = 0xC83C28, HEAVY_DIGITS = 0xC8B428, TEXT = 0xFDFEF9;
    static GameScreen s;
    static Player p;

    /** A new game once for the class, its greeting read, then map 2 with the Ogre shown. */
    static synchronized void field() throws Exception {
        // A set Scene.app means the game already runs in this JVM. All tests share one map, player
        // and monsters, which is why they run in name order.
        if (Scene.app != null) {
            return;
        }
        GameCanvas app = GameHarness.start();
        GameHarness.toTitle(-7);
        s = GameHarness.newGame();
        p = s.gameMap.player;
        GameHarness.waitFor("the greeting", new GameHarness.Check() { public boolean ok() { return s.talkRows != null; } });
        // Each 5 moves the greeting on until talkRows goes null.
        while (s.talkRows != null) {
            GameHarness.press(53);
        }
        // The boss state is set before the switch, so the reloaded map 2 is built with the Ogre
        // shown.
        Scene.setBossState(2, 2, true, false);
        Scene.currentMap = 2;
        app.loadingScene.switchScreen(s, (byte) 3, (byte) 104);
        GameHarness.waitPhase(s, 104);
    }

    static Monster monster(int type) {
        // Returns the first monster of that type, or null when map 2 has none.
        for (int i = 0; i < s.gameMap.monsters.size(); i++) {
            Monster m = (Monster) s.gameMap.monsters.elementAt(i);
            if (m.typeId == type) {
                return m;
            }
        }
        return null;
    }

    /** Stands the player dx px beside a, after a has stopped roaming, and lets a frame place them. */
    static void meet(Actor a, int dx) throws InterruptedException {
        if (a instanceof Monster) {
            ((Monster) a).pauseTicks = 1000;
            ((Monster) a).setState((byte) 0);
        }
        p.setPosition(a.x + dx, a.y);
        Thread.sleep(150);
    }

    /** Waits until the camera has caught up with the player (moveCamera's target). */
    static void view() throws InterruptedException {
        GameHarness.waitFor("the camera", new GameHarness.Check() {
            public boolean ok() {
                // Target is p.x less 160 facing left, else less 80, clamped to 0..mapWidth - 240.
                // Example: p.x 300 facing right gives 220.
                return s.gameMap.cameraX == Math.max(0, Math.min(s.gameMap.mapWidth - 240, p.x - (p.facing == GameConstants.FACE_LEFT ? 160 : 80)));
            }
        });
    }

    /** Presses 5 beside a until its HP is at most hp (each blow after the last one has ended). */
    static void hitUntil(Actor a, int hp) throws InterruptedException {
        for (int i = 0; i < 40 && a.hp > hp; i++) {
            // HP is refilled each round so the target's blows cannot kill the player mid-loop; 40
            // tries bound the loop before the assert.
            p.hp = p.maxHp;
            meet(a, 0);
            GameHarness.press(53);
            Thread.sleep(400);
        }
        assertTrue(a.hp <= hp);
    }

    @Test
    public void a_theAttackHitsAMonsterThatHitsBackAndDies() throws Exception {
        field();
        // 5 beside the slime (hp 40): one blow of computeDamage (attack 15 - defense 3, 81-120 %,
        // doubled when heavy); the number and the HP bar show, the slime is hurt (state 4).
        final Monster slime = monster(0);
        meet(slime, 0);
        view();
        GameHarness.press(53);
        assertTrue(p.moveState == 2);
        GameHarness.waitFor("a blow", new GameHarness.Check() { public boolean ok() { return slime.hp < 40; } });
        int[] rgb = GameHarness.frame();
        // 15 - 3 = 12, and 81..120 % of 12 is 9..14, so a single blow takes 9..28 with a heavy
        // blow doubled.
        assertTrue(40 - slime.hp >= 9 && 40 - slime.hp <= 28 && slime.state == 4);
        assertTrue(GameHarness.count(rgb, HP_BAR) > 0 && GameHarness.count(rgb, DIGITS) + GameHarness.count(rgb, HEAVY_DIGITS) > 0);

        // Hurt, it hits back (Monster.attack): the player loses HP and is knocked into state 4.
        GameHarness.waitFor("the slime's blow", new GameHarness.Check() {
            // The player is moved back onto the slime at every poll, so its blow can land even
            // after a knockback.
            public boolean ok() { p.setPosition(slime.x, slime.y); return p.hp < 120 && p.moveState == 4; }
        });

        // At 0 HP it dies (state 6 until its death ends) and pays 10 exp and 5 gold; with its
        // drop chance at 100 the bag gets its herb (a monster's drop, source 1).
        Monster.dropChanceTable[0] = 100;
        int exp = p.expPoints, gold = p.gold, bag = s.inventory.size();
        hitUntil(slime, 0);
        assertTrue(slime.state == 6);
        GameHarness.waitFor("the slime's death", new GameHarness.Check() { public boolean ok() { return slime.dead; } });
        // level stays 1 because 10 exp is short of the 20 level 1 needs.
        assertTrue(p.expPoints == exp + 10 && p.gold == gold + 5 && p.level == 1);
        Equipment herb = (Equipment) s.inventory.lastElement();
        assertTrue(s.inventory.size() == bag + 1 && herb.itemIndex == 6 && herb.count == 1);
    }

    @Test
    public void b_skillsPayMpAndReachFartherTrapsAndShotsHurt() throws Exception {
        field();
        // 5 during a walk right attacks in state 14, and 5 again chains into 22 (the last move was right).
        Scene.app.keyPressed(54);
        Thread.sleep(100);
        GameHarness.press(53);
        assertEquals(14, p.moveState);
        GameHarness.press(53);
        assertEquals(22, p.moveState);
        Scene.app.keyReleased(54);
        Thread.sleep(400);

        // 45 px from the wolf (defense 5) the attack falls short; the skill on 1 (Slash: formula 0,
        // power 10, 4 MP) is refused with 3 MP, and with 40 it costs 4, shows its ring and reaches.
        final Monster wolf = monster(1);
        meet(wolf, 45);
        GameHarness.press(53);
        Thread.sleep(400);
        // The short attack left the wolf at its full 70 HP.
        assertEquals(70, wolf.hp);
        p.currentMp = 3;
        GameHarness.press(49);
        assertTrue(p.moveState == 0 && p.currentMp == 3 && wolf.hp == 70);
        p.currentMp = 40;
        meet(wolf, 45);
        view();
        GameHarness.press(49);
        assertTrue(p.moveState == 10 && p.currentMp == 36 && s.skillEffect.kind == 1);
        assertTrue(GameHarness.count(GameHarness.frame(), 0xFFFFFF) > 0);
        assertTrue(70 - wolf.hp >= 18 && 70 - wolf.hp <= 22);

        // The touch trap (200,380) takes trapDamage (max HP 5 % - defense / 2: 4, 8 heavy).
        Thread.sleep(400);
        // HP is refilled so the trap's damage is measured from max HP.
        p.hp = p.maxHp;
        p.setPosition(216, 400);
        GameHarness.waitFor("the trap", new GameHarness.Check() { public boolean ok() { return p.hp < p.maxHp && p.moveState == 4; } });
        assertTrue(p.maxHp - p.hp == 4 || p.maxHp - p.hp == 8);

        // The shooting trap (560,440) fires shots that fly and knock the player into state 18.
        p.hp = p.maxHp;
        p.setPosition(400, 440);
        GameHarness.waitFor("a shot", new GameHarness.Check() { public boolean ok() { return p.moveState == 18 && p.hp < p.maxHp; } });
    }

    @Test
    public void c_theBossFightsBackDiesDropsAndTheLevelRises() throws Exception {
        field();
        final Boss ogre = (Boss) s.gameMap.bosses.elementAt(0);
        assertTrue(ogre.visible && ogre.hp == 300);
        p.hp = p.maxHp;
        meet(ogre, 0);
        GameHarness.waitFor("the Ogre's blow", new GameHarness.Check() {
            public boolean ok() { p.setPosition(ogre.x, ogre.y); return p.hp < p.maxHp; }
        });

        // Its death (the death effect plays out) pays 80 exp (the player is below its level) and
        // 60 gold, drops its Iron Sword as a boss's (source 2: a roll above the base), and levels
        // the player (level 1 needs 20) by role.bin's growths, with the level-up sprite.
        p.level = 1;
        p.expPoints = 0;
        p.expNeeded = 20;
        int gold = p.gold;
        // Stats before the kill, each compared below with its growth added.
        int[] st = { p.maxHp, p.maxMp, p.attack, p.defense, p.magicAttack, p.magicDefense, p.agility, p.hitRate, p.dodgeRate };
        // At 1 HP, one blow is enough to end hitUntil.
        ogre.hp = 1;
        hitUntil(ogre, 0);
        GameHarness.waitFor("level 2", new GameHarness.Check() { public boolean ok() { return p.level == 2; } });
        assertTrue(p.effectMode == 1 && p.expPoints == 60 && p.expNeeded == 70 && p.gold == gold + 60);
        assertArrayEquals(new int[] { st[0] + 20, st[1] + 5, st[2] + 3, st[3] + 2, st[4] + 3, st[5] + 1, st[6] + 1, st[7] + 5, st[8] + 1 },
                new int[] { p.maxHp, p.maxMp, p.attack, p.defense, p.magicAttack, p.magicDefense, p.agility, p.hitRate, p.dodgeRate });
        // The level-up refills HP and MP to the new maxima.
        assertTrue(p.hp == p.maxHp && p.currentMp == p.maxMp);
        Equipment sword = (Equipment) s.inventory.lastElement();
        assertTrue(sword.itemIndex == 1 && sword.enchant >= 1 && sword.gemSlots != null);
        // A boss's roll (101..150) only loses the penalties of its band, so never passes +50.
        for (int i = 0; i < 500; i++) {
            assertTrue(new Equipment(1, (byte) 2).enchant <= 50);
        }
        GameHarness.waitFor("the Ogre's death", new GameHarness.Check() { public boolean ok() { return ogre.dead; } });
    }

    @Test
    public void d_thePlayerDiesAndGoesBackToTheTitle() throws Exception {
        field();
        p.hp = 1;
        // State 0 clears whatever move the last test left running.
        p.setState((byte) 0);
        // Text pixels before the death, so the death messages show as a rise of more than 100.
        int text = GameHarness.count(GameHarness.frame(), TEXT);
        // At 1 HP, the touch trap at this spot is enough to kill.
        p.setPosition(216, 400);
        GameHarness.waitFor("the death", new GameHarness.Check() { public boolean ok() { return p.moveState == 7 && p.sprite.isFinished(); } });
        assertEquals(0, p.hp);
        // "You have fallen." and "Press any key" show; a key goes back to the title (LoadingScene mode 2).
        assertTrue(GameHarness.count(GameHarness.frame(), TEXT) > text + 100);
        GameHarness.press(53);
        GameHarness.waitPhase(Scene.app.startScene, 0);
    }
}
