/*
 * Static combat formulas share one Random: rollUpTo returns 1 to max and rollRange adds a base, so
 * the damage factor rollRange(40, 80) runs from 81 to 120. The damage formulas scale a stat
 * difference by that factor and replace a result of zero or less with a small roll; levelUp
 * applies growth stats and uses expForLevel to set the next target.
 */
package unnamed;

import java.util.Random;

public final class CombatMath {

	private static Random random = new Random();

	/**
	 * Rolls 1 to 1000; with no attacker the defender's half hitRate is the chance, e.g. hitRate 300
	 * hits on rolls up to 150.
	 */
	public static boolean rollHit(Actor attacker, Actor defender) {
		// With an attacker, the chance is its hitRate minus half the defender's, e.g. 800 and 300
		// hit on rolls up to 650.
		int hit = rollUpTo(1000);
		if (attacker == null) {
			if (hit <= defender.hitRate / 2)
				return true;
		} else if (hit <= attacker.hitRate - defender.hitRate / 2)
			return true;
		return false;
	}

	/**
	 * Heavy divides by 50 instead of 100, doubling the result: attack 50 against defense 30 with
	 * factor 100 gives 20, or 40 when heavy. A non-positive result becomes 1 to 3.
	 */
	public static int computeDamage(boolean heavy, Actor attacker, Actor defender) {
		int dmg = 0;
		if (heavy)
			dmg = (attacker.attack - defender.defense) * rollRange(40, 80) / 50;
		else
			dmg = (attacker.attack - defender.defense) * rollRange(40, 80) / 100;
		if (dmg <= 0)
			dmg = rollUpTo(3);
		return dmg;
	}

	public static int physicalSkillDamage(int base, Actor attacker, Actor defender) {
		int dmg = base + (attacker.attack - defender.defense) * rollRange(40, 80) / 100;
		if (dmg <= 0)
			dmg = rollUpTo(5);
		return dmg;
	}

	public static int magicSkillDamage(int base, Actor attacker, Actor defender) {
		int dmg = base + (attacker.magicAttack - defender.magicDefense) * rollRange(40, 80) / 100;
		if (dmg <= 0)
			dmg = rollUpTo(5);
		return dmg;
	}

	public static int mixedSkillDamage(int base, Actor attacker, Actor defender) {
		int dmg = base + (attacker.magicAttack - defender.magicDefense / 2 + attacker.attack - defender.defense / 2)
				* rollRange(40, 80) / 200;
		if (dmg <= 0)
			dmg = rollUpTo(5);
		return dmg;
	}

	public static int rollUpTo(int max) {
		if (max == 0)
			return 0;
		int r = random.nextInt();
		r = Math.abs(r);
		return r % max + 1;
	}

	public static int rollRange(int max, int base) {
		return rollUpTo(max) + base;
	}

	public static boolean levelUp(Player p) {
		// At most one level is gained per call and surplus exp carries over, e.g. level 1 needing
		// 20 with 25 exp becomes level 2 with 5 exp, now needing expForLevel(2) = 70.
		if (p.expPoints >= p.expNeeded) {
			System.out.println("升级！~");
			Scene.sceneId += p.level;
			p.level++;
			p.expPoints -= p.expNeeded;
			p.expNeeded = expForLevel(p.level);
			p.maxHp += p.hpGrowth;
			p.hp = p.maxHp;
			p.maxMp += p.mpGrowth;
			p.currentMp = p.maxMp;
			p.attack += p.attackGrowth;
			p.defense += p.defenseGrowth;
			p.magicAttack += p.magicAttackGrowth;
			p.magicDefense += p.magicDefenseGrowth;
			p.agility += p.agilityGrowth;
			p.hitRate += p.hitRateGrowth;
			p.dodgeRate += p.dodgeRateGrowth;
			if (p.level <= 60)
				p.rank++;
			Scene.app.battleScene.levelUpSprite.setAction(0);
			Scene.app.battleScene.gameMap.player.effectMode = 1;
			return true;
		}
		return false;
	}

	public static int trapDamage(boolean heavy, Player player) {
		// E.g. maxHp 400 and defense 10 give 20 - 5 = 15, doubled to 30 when heavy; the doubling
		// also applies to the fallback roll.
		int dmg = player.maxHp * 5 / 100 - player.defense / 2;
		if (dmg <= 0)
			dmg = rollUpTo(5);
		if (heavy)
			dmg <<= 1;
		return dmg;
	}

	public static int expForKill(Actor killer, Actor victim, int baseExp) {
		int diff = killer.level - victim.level;
		int ratio = 0;
		if (diff <= 0)
			ratio = 100;
		else
			switch (diff) {
			case 1:
				ratio = 60;
				break;

			case 2:
				ratio = 20;
				break;

			default:
				ratio = 0;
				break;
			}
		// E.g. with base 30 the result is 30 when the killer is no higher, 18 one level above and
		// 6 two above; any zero becomes 1 or 2.
		int exp = baseExp * ratio / 100;
		if (exp == 0)
			exp = rollUpTo(2);
		return exp;
	}

	public static int levelGapBonus(Actor attacker, Actor defender, int monsterType) {
		// Throws if monsterType is outside dropTable; halved reward never drops below 1.
		int reward = Monster.dropTable[monsterType];
		if (attacker.level > defender.level)
			if ((reward /= 2) <= 0)
				reward = 1;
		return reward;
	}

	public static int expForLevel(int level) {
		return level * 50 - 30;
	}

	public static boolean chance(int percent) {
		int roll = rollUpTo(100);
		if (roll <= percent)
			return true;
		else
			return false;
	}
}
