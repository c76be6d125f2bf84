package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The world scene (GameCanvas.battleScene): holds the map, the item bag and the missions, ticks
 * and draws the map's objects (phase 104), and serves the options page (phase 35) and the help
 * page that MenuScreen shows. The player walks while a direction key is held; runStory runs the
 * mission script; fightKey, strike and fightTick run the fight (attack, skills, monsters, bosses,
 * traps, exp).
 */
public final class GameScreen extends Scene {

	/** A skill's screen effect (Player.startSkillEffect): kind from SkillTable.effectKinds, frames left. */
	public static final class ScreenEffect {
		public byte kind;
		public int duration;
	}

	public GameMap gameMap;
	/** The item bag (Equipment), the one RecordStoreSaveData saves. */
	public Vector inventory = new Vector();
	/** Active missions and side missions (TaskLoader). */
	public Vector missions = new Vector();
	public Vector sideMissions = new Vector();
	public Vector eventLog = new Vector();
	public Vector visitedList = new Vector();
	public Vector pendingDrops = new Vector();
	public int missionIndex;
	/** The level-up animation Player.draw plays while its effectMode is 1. */
	public AnimatedSprite levelUpSprite;
	public ScreenEffect skillEffect = new ScreenEffect();
	public int selectorState;
	public int introTimer;
	public byte heldKey;
	private int messageItem;

	public GameScreen() {
		this.levelUpSprite = loadSprite("/menu", 1);
	}

	/** Makes phase newPhase current, as MenuScreen does. */
	public final void loadPhase(byte newPhase) {
		this.phase = newPhase;
	}

	public final void releaseUnusedImages() {
		// Nothing is held per phase: LoadingScene loads and clears the map's resources.
	}

	public final void buildButtons(byte newPhase) {
		// The world has no touch areas; the menu's ones are dropped when it starts.
		if (newPhase == 104) {
			app.buttons = null;
		}
	}

	public final void setUpPhase(byte newPhase) {
		if (newPhase == 104) {
			// Entering the world drops a leftover item message and skill ring from an earlier
			// visit.
			this.messageTimer = 0;
			this.skillEffect.duration = 0;
			if (app.musicOn) app.startMusic();
		}
	}

	public final void release() {
		// Leaving for the loading scene releases nothing: it clears the map's lists itself.
	}

	/**
	 * Tick: in the world a new game's player shows after introTimer ticks, the held direction key
	 * (4/6/2/8) walks the player (states 1/15/25/26; with none held a walk ends in state 0) 4 px a
	 * tick unless the step leaves the map or enters an obstacle, the camera follows, the monsters
	 * roam and the timers run.
	 */
	public final void tick() {
		if (this.phase != 104) {
			return;
		}
		Player p = this.gameMap.player;
		// introTimer counts down only while above 0; the player is shown on the tick it reaches 0,
		// and a timer already at 0 leaves him as he is.
		if (this.introTimer > 0 && --this.introTimer == 0) {
			p.visible = true;
		}
		// Keys are MIDP key codes: 52 is '4' (left), 54 '6' (right), 50 '2' (up), 56 '8' (down),
		// 53 '5'.
		switch (this.heldKey) {
			case 52:
				p.setState((byte) 1);
				break;
			case 54:
				p.setState((byte) 15);
				break;
			case 50:
				p.setState((byte) 25);
				break;
			case 56:
				p.setState((byte) 26);
				break;
			case 53:
				// 5 leaves a walk to fightKey, whose attack from it is state 13 or 14.
				break;
			default:
				// With no direction held only a walk state is ended; an attack, skill or hurt
				// state runs on until fightTick ends it.
				if (p.moveState == 1 || p.moveState == 15 || p.moveState == 25 || p.moveState == 26) {
					p.setState((byte) 0);
				}
		}
		// fightKey runs before the step, so an attack or skill started this tick replaces the walk
		// and dx and dy come out 0.
		fightKey(p);
		// Only the four walk states move: state 15 gives dx 4, state 25 gives dy -4.
		int dx = p.moveState == 1 ? -4 : p.moveState == 15 ? 4 : 0;
		int dy = p.moveState == 25 ? -4 : p.moveState == 26 ? 4 : 0;
		p.x += dx;
		p.y += dy;
		// The step is made first and undone whole when blocked, because isBlocked tests the player
		// at his new place.
		if (this.gameMap.isBlocked(p)) {
			p.x -= dx;
			p.y -= dy;
		}
		this.gameMap.moveCamera();
		// After the move and the camera, so monsters, traps and shots test the player's new
		// position.
		fightTick(p);
		if (this.skillEffect.duration > 0) {
			--this.skillEffect.duration;
		}
		if (this.messageTimer > 0) {
			--this.messageTimer;
		}
		// Last, so a kill made this tick counts for the missions in this tick.
		runStory();
	}

	/** Draws the world: the back layers, the map's objects in depth order, the front layers, the message. */
	public final void draw() {
		// The item pages draw before the phase check and alone; in phases 105 and 106 the world is
		// not painted behind them.
		drawItems();
		if (this.phase != 104) {
			return;
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		this.gameMap.drawLayer(graphics, this.gameMap.backLayer);
		this.gameMap.drawLayer(graphics, this.gameMap.midLayer);
		this.gameMap.drawLayer(graphics, this.gameMap.animLayer);
		// Rebuilt each frame. At equal depth an object goes after those already in, so the player
		// (added first) is painted under them and the lists keep their order.
		Vector all = new Vector();
		all.addElement(this.gameMap.player);
		Vector[] lists = { this.gameMap.monsters, this.gameMap.bosses, this.gameMap.npcs, this.gameMap.merchants, this.gameMap.obstacles, this.gameMap.overlays, this.gameMap.traps, this.gameMap.chests, this.gameMap.drops, this.gameMap.interactables, this.gameMap.rangedShots };
		for (int l = 0; l < lists.length; ++l) {
			for (int i = 0; i < lists[l].size(); ++i) {
				// Insertion by depth, so lower objects paint over higher ones.
				DepthSprite s = (DepthSprite) lists[l].elementAt(i);
				int k = all.size();
				while (k > 0 && ((DepthSprite) all.elementAt(k - 1)).getDepth() > s.getDepth()) {
					--k;
				}
				all.insertElementAt(s, k);
			}
		}
		for (int i = 0; i < all.size(); ++i) {
			((DepthSprite) all.elementAt(i)).draw(graphics, this.gameMap.cameraX, this.gameMap.cameraY);
		}
		this.gameMap.drawLayer(graphics, this.gameMap.frontLayer);
		this.gameMap.drawLayer(graphics, this.gameMap.topLayer);
		if (this.messageTimer > 0) {
			MatrixFont.getInstance().drawText(graphics, Equipment.nameTexts[this.messageItem], 240 / 2, 40, 16645881, 10119237, 17, 1);
		}
		// HUD: the player's HP and MP as bars 60 px long at full and as numbers, top left.
		Player p = this.gameMap.player;
		graphics.setColor(0xD02020);
		// Multiplied before dividing so the bar keeps its precision: hp 30 of maxHp 120 gives 60 *
		// 30 / 120 = 15 px. maxHp and maxMp are divisors here.
		graphics.fillRect(24, 5, 60 * p.hp / p.maxHp, 6);
		graphics.setColor(0x2040D0);
		graphics.fillRect(24, 19, 60 * p.currentMp / p.maxMp, 6);
		MatrixFont.getInstance().drawText(graphics, texts[11], 4, 2, 16645881, 0, 20, 0);
		MatrixFont.getInstance().drawText(graphics, texts[12], 4, 16, 16645881, 0, 20, 0);
		drawNumber(graphics, p.hp, 90, 2, 16645881, 0);
		drawNumber(graphics, p.currentMp, 90, 16, 16645881, 0);
		drawFight();
		drawTalk();
	}

	/** A pressed key is held in heldKey until it is released; the tick acts on it. */
	public final void onKeyDown() {
		// The key of a fallen player goes to the tick only (fightKey).
		if (this.gameMap.player.moveState == 7) {
			// Only pressedKey is set, so the story, item and walk handling are skipped and the key
			// can only end the game in fightKey.
			this.pressedKey = this.keyDown;
			return;
		}
		// Order matters: dialog, NPC and portal first, then chests, bag and shop; only a key none
		// of them uses becomes a walk or fight key.
		if (storyKey()) {
			return;
		}
		if (itemKey()) {
			return;
		}
		// The key is both held (walking while down) and queued once (one attack or skill).
		this.heldKey = (byte) this.keyDown;
		this.pressedKey = this.keyDown;
	}

	public final void onKeyUp() {
		// Releasing any key clears the held one, even while another is still down.
		this.heldKey = 0;
	}

	/** A touch counts as select. */
	public final void onPointerPressed() {
		// Whatever the touch point, it acts as key 5: talk, open, buy or attack.
		this.keyDown = 53;
		onKeyDown();
	}

	public final void onPointerReleased() {
		onKeyUp();
	}

	/** Puts an item taken off the player back into the bag. */
	public final void unequip(Equipment item) {
		this.inventory.addElement(item);
	}

	/** Shows the name of item itemIndex for 20 ticks; type 2 is "item returned to the bag". */
	public final void showMessage(int type, int itemIndex) {
		this.messageItem = itemIndex;
		// The message stays 20 ticks; tick counts it down.
		this.messageTimer = 20;
	}

	/**
	 * Going back to the menu, and before RecordStoreSaveData.loadGame restores a save: the bag, the
	 * missions, the logs and the world's records start empty for the next game.
	 */
	public final void resetGame() {
		// The world records must be empty before loadGame fills them, or the old game's events and
		// opened chests would mix into the restored one.
		obstacleEvents.removeAllElements();
		trapEvents.removeAllElements();
		bossEvents.removeAllElements();
		npcEvents.removeAllElements();
		merchantEvents.removeAllElements();
		switchEvents.removeAllElements();
		for (int i = 0; i < openedChests.length; i++) {
			openedChests[i] = 0;
		}
		this.inventory.removeAllElements();
		this.missions.removeAllElements();
		this.sideMissions.removeAllElements();
		this.eventLog.removeAllElements();
		this.visitedList.removeAllElements();
		this.pendingDrops.removeAllElements();
		this.missionIndex = 0;
		// Null closes any open dialog; runStory steps missions only while it is null.
		this.talkRows = null;
	}

	/**
	 * Options page: scrollY 0 is music on (subMenu action 7), 1 is off (action 6). Each move or
	 * select key flips it, and the music starts or stops at once.
	 */
	public final void handleOptionKey() {
		switch (this.keyDown) {
			case 50:
			case 52:
			case 53:
			case 54:
			case 56:
				// Any of the five keys flips the setting, so two presses bring it back.
				if (this.scrollY == 0) {
					this.scrollY = 1;
					subMenu.setAction(6);
					app.musicOn = false;
					app.musicPlayer.stop();
				} else {
					this.scrollY = 0;
					subMenu.setAction(7);
					app.musicOn = true;
					app.playMusic(-1);
					app.startMusic();
				}
				break;
		}
	}

	public final void drawOptions() {
		if (subMenu != null) {
			subMenu.paint(graphics);
			subMenu.nextFrame();
		}
	}

	/** Help page: 2 scrolls up, 8 and 5 scroll down, within the wrapped text in textLines[0]. */
	public final void handleHelpKey() {
		switch (this.keyDown) {
			case 50:
				if (this.scrollY > 0) {
					--this.scrollY;
				}
				break;
			case 53:
			case 56:
				// The window stops once the last 10 lines show: 25 lines allow scrollY 0 to 15; 10
				// lines or fewer keep it at 0.
				if (this.scrollY < this.textLines[0].length - 10) {
					++this.scrollY;
				}
				break;
		}
	}

	/** Draws the help panel and up to 10 lines of textLines[0] from scrollY, as MenuScreen's phase 5. */
	public final void drawHelp() {
		centerAt(176, 208);
		if (subMenu != null) {
			subMenu.paint(graphics);
			subMenu.nextFrame();
		}
		// Bounded both by the 10-line window and by the text's end, for text shorter than a
		// window.
		for (int i = this.scrollY; i < this.scrollY + 10 && i < this.textLines[0].length; ++i) {
			MatrixFont.getInstance().drawText(graphics, this.textLines[0][i], 240 / 2, this.originY + 47 + (i - this.scrollY) * GameConstants.lineHeight, 0, 10119237, 17, 1);
		}
	}

	// Fighting, skills, monsters, bosses, traps, exp and drops
	/** The key pressed last, taken once by the next tick (fightKey); 0 when none. */
	private int pressedKey;
	/** Keys 1, 3, 7, 9, * and # cast the skills of states 10, 11, 12, 27, 28, 29 (Player.skillIds 0-5). */
	private static final int[] SKILL_KEYS = { 49, 51, 55, 57, 42, 35 };
	/**
	 * SKILL_STATES[i] pairs with SKILL_KEYS[i] and Player.skillIds[i]; the three arrays keep one
	 * order.
	 */
	private static final byte[] SKILL_STATES = { 10, 11, 12, 27, 28, 29 };

	/**
	 * The pressed key in the world: 5 attacks (setState 2, which chains into the combo states
	 * 13/14/20-22), a skill key casts from standing when trySkill pays the cost from current MP.
	 * An action that starts strikes at once. A fallen player's key, once his death has played,
	 * goes back to the title (LoadingScene mode 2).
	 */
	private void fightKey(Player p) {
		int key = this.pressedKey;
		// Cleared at once, so a pressed key acts in one tick only.
		this.pressedKey = 0;
		if (p.moveState == 7) {
			// A key pressed before the death animation ends is dropped.
			if (key != 0 && p.sprite.isFinished()) {
				app.loadingScene.switchScreen(this, (byte) 2, (byte) 0);
			}
			return;
		}
		byte before = p.moveState;
		int skill = -1;
		if (key == 53) {
			p.setState((byte) 2);
		}
		for (int i = 0; i < SKILL_KEYS.length; ++i) {
			// trySkill takes no MP outside state 0 (the key, replacing a held one, has ended a walk).
			if (key == SKILL_KEYS[i] && p.moveState == 0 && p.trySkill(SKILL_STATES[i])) {
				p.setState(SKILL_STATES[i]);
				// The damage comes from the skill in the key's slot, not from the state.
				skill = p.skillIds[i];
			}
		}
		// Strikes only when the key changed moveState; a key that leaves the state as it was hits
		// nothing.
		if (p.moveState != before) {
			strike(p, skill);
		}
	}

	/**
	 * The player's blow (skill: a SkillTable id, -1 for the attack): each monster and boss whose
	 * body (box 1) is in the reach of the player's box 0 is hit. rollHit decides a heavy blow; the
	 * damage is computeDamage's, or a skill's by the formula its SkillTable.damageTypes names. A hit one is
	 * hurt (state 4); at 0 HP it dies (state 6; a boss also plays it as its death effect) and pays.
	 */
	private void strike(Player p, int skill) {
		for (int i = 0; i < this.gameMap.monsters.size(); ++i) {
			Monster m = (Monster) this.gameMap.monsters.elementAt(i);
			// The player's box 0 against the target's box 1. hp > 0 skips one already brought to 0
			// this tick.
			if (!m.dead && m.hp > 0 && p.sprite.collidesWith(m.sprite, 0, 1)) {
				boolean heavy = CombatMath.rollHit(p, m);
				m.applyDamage(damage(p, m, skill, heavy), heavy);
				m.setState((byte) (m.hp > 0 ? 4 : 6));
				// Paid only at exactly 0 HP; later strikes skip it through hp > 0, so a kill pays
				// once.
				if (m.hp == 0) {
					reward(p, m, m.typeId, (byte) 1);
				}
			}
		}
		for (int i = 0; i < this.gameMap.bosses.size(); ++i) {
			Boss b = (Boss) this.gameMap.bosses.elementAt(i);
			if (b.visible && !b.dead && b.hp > 0 && p.sprite.collidesWith(b.sprite, 0, 1)) {
				boolean heavy = CombatMath.rollHit(p, b);
				b.applyDamage(damage(p, b, skill, heavy), heavy);
				b.setState((byte) (b.hp > 0 ? 4 : 6));
				if (b.hp == 0) {
					// The death effect copies the boss sprite and plays action 6 facing the same
					// way.
					b.deathEffect = new AnimatedSprite(b.sprite);
					b.deathEffect.setAction(6);
					b.deathEffect.setDirection(b.sprite.getDirection());
					// Bosses index the drop tables by monsterId, monsters by typeId.
					reward(p, b, b.monsterId, (byte) 2);
				}
			}
		}
	}

	private static int damage(Player p, Actor a, int skill, boolean heavy) {
		// Skill -1 is the plain attack, the only damage that uses the heavy roll; a skill whose
		// damage type is outside 0-2 deals 0.
		if (skill < 0) {
			return CombatMath.computeDamage(heavy, p, a);
		} else if (SkillTable.damageTypes[skill] == 0) {
			return CombatMath.physicalSkillDamage(SkillTable.skillPowers[skill], p, a);
		} else if (SkillTable.damageTypes[skill] == 1) {
			return CombatMath.magicSkillDamage(SkillTable.skillPowers[skill], p, a);
		} else if (SkillTable.damageTypes[skill] == 2) {
			return CombatMath.mixedSkillDamage(SkillTable.skillPowers[skill], p, a);
		}
		return 0;
	}

	/**
	 * A kill pays its exp (expForKill: less when the player outranks it; shown over him by
	 * startEffect) and gold, and with the chance in its dropChanceTable column the item of its dropItemTable
	 * column, made as a monster's (source 1) or a boss's (2) drop; items without sockets stack.
	 */
	private void reward(Player p, Actor a, int type, byte source) {
		// Exp is added here; the level rises when fightTick calls levelUp.
		int exp = CombatMath.expForKill(p, a, a.expPoints);
		p.expPoints += exp;
		p.gold += a.gold;
		p.startEffect(exp, (byte) 0);
		if (CombatMath.chance(Monster.dropChanceTable[type])) {
			Equipment e = new Equipment(Monster.dropItemTable[type], source);
			// A stackable drop merges through addItem; an item with gem slots goes in as the
			// object made, with its own slots.
			if (e.gemSlots == null) {
				addItem(e.itemIndex, 1);
			} else {
				this.inventory.addElement(e);
			}
			showMessage(1, e.itemIndex);
		}
	}

	/**
	 * Tick of the fight. Monsters roam (update); one the player has hurt (attacking) strikes when it
	 * touches him (state 2, or 7 for the first skill of its skilllep.bin list), hits as that action
	 * ends (attack) and recovers (3); a dead one comes back at a new place 10 s after its death
	 * unless the map's monsters wait. A boss strikes on touch after each idle loop, with its attack
	 * or its first skill. Traps hurt on touch (knocking the player into state 4) or shoot; shots fly
	 * and hit (state 18). The player's action or hurt ends in state 0; enough exp raises his level.
	 */
	private void fightTick(Player p) {
		for (int i = 0; i < this.gameMap.monsters.size(); ++i) {
			Monster m = (Monster) this.gameMap.monsters.elementAt(i);
			if (m.dead) {
				// Wall-clock time: 10000 ms after deathTime, so time the game spends paused counts
				// too.
				if (!noRespawn && System.currentTimeMillis() - m.deathTime > 10000) {
					m.resetStats();
					// attacking is cleared, so a monster that returns roams without striking until
					// the player hurts it again.
					m.attacking = false;
					m.dead = false;
					m.setState((byte) 0);
				}
				continue;
			}
			m.update(this.gameMap);
			// The blow lands as the strike animation ends, then the monster recovers in state 3.
			if ((m.state == 2 || m.state == 7) && m.sprite.isFinished()) {
				m.attack();
				m.setState((byte) 3);
			} else if (m.attacking && (m.state == 0 || m.state == 1) && m.sprite.collidesWith(p.sprite, 0, 1)) {
				m.updateFacing(p.sprite);
				m.setState((byte) (m.skillIds != null && CombatMath.chance(30) ? 7 : 2));
			}
		}
		for (int i = 0; i < this.gameMap.bosses.size(); ++i) {
			Boss b = (Boss) this.gameMap.bosses.elementAt(i);
			// A boss that is dead, hidden or at 0 HP does nothing.
			if (b.dead || !b.visible || b.hp == 0) {
				continue;
			}
			if ((b.state == 2 || b.state == 7) && b.sprite.isFinished()) {
				b.attack();
				b.setState((byte) 0);
			} else if (b.state == 4 && b.sprite.isFinished()) {
				b.setState((byte) 0);
			} else if (b.state == 0 && b.sprite.isFinished() && b.sprite.collidesWith(p.sprite, 0, 1)) {
				b.updateFacing(p.sprite);
				b.setState((byte) (CombatMath.chance(50) ? 7 : 2));
			}
		}
		for (int i = 0; i < this.gameMap.traps.size(); ++i) {
			DamageEffect trap = (DamageEffect) this.gameMap.traps.elementAt(i);
			int hpBefore = p.hp;
			// A touch hurts once per knock: not again while the player is still in state 4.
			if (trap.auxSprite != null || p.moveState != 4) {
				trap.update(this.gameMap, p.sprite);
			}
			// The knock to state 4 happens only when the trap lowered HP, and never for a fallen
			// player.
			if (p.hp < hpBefore && p.moveState != 7) {
				p.setState((byte) 4);
			}
		}
		// Backward, so removing a shot does not skip the next one.
		for (int i = this.gameMap.rangedShots.size() - 1; i >= 0; --i) {
			Missile s = (Missile) this.gameMap.rangedShots.elementAt(i);
			// A fallen player is not hit; shots pass through him.
			if (p.moveState != 7 && s.sprite.collidesWith(p.sprite, 0, 1)) {
				p.setState((byte) 18);
				p.applyDamage(s.damage, s.heavy);
				this.gameMap.rangedShots.removeElementAt(i);
			} else {
				s.update();
				// A shot leaves only past the map's left or right edge; y is not tested.
				if (s.x < 0 || s.x > this.gameMap.mapWidth) {
					this.gameMap.rangedShots.removeElementAt(i);
				}
			}
		}
		// These action and hurt states end as their animation finishes; walks end in tick, and
		// state 7 never ends here.
		switch (p.moveState) {
			case 2:
			case 4:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 18:
			case 20:
			case 21:
			case 22:
			case 27:
			case 28:
			case 29:
				if (p.sprite.isFinished()) {
					p.setState((byte) 0);
				}
				break;
		}
		CombatMath.levelUp(p);
	}

	/**
	 * Draws the skill's effect (Player.startSkillEffect: a ring growing from the player, white for kind
	 * 1, cyan for 2, orange for the long kind 3) and, once a fallen player's death has played, the
	 * notice and "Press any key".
	 */
	private void drawFight() {
		Player p = this.gameMap.player;
		if (this.skillEffect.duration > 0) {
			// The ring grows 6 px a frame: kind 1 or 2 at duration 12 is r 8, at duration 1 r 74;
			// kind 3 runs from r 8 at 20 to r 122 at 1.
			int r = ((this.skillEffect.kind <= 2 ? 12 : 20) - this.skillEffect.duration) * 6 + 8;
			graphics.setColor(this.skillEffect.kind == 1 ? 0xFFFFFF : this.skillEffect.kind == 2 ? 0x80FFFF : 0xFF8000);
			// Screen coordinates, centered 24 px above the player's point.
			graphics.drawArc(p.x - this.gameMap.cameraX - r, p.y - this.gameMap.cameraY - 24 - r, 2 * r, 2 * r, 0, 360);
		}
		if (p.moveState == 7 && p.sprite.isFinished()) {
			MatrixFont.getInstance().drawText(graphics, texts[30], 240 / 2, 140, 16645881, 10119237, 17, 1);
			MatrixFont.getInstance().drawText(graphics, texts[41], 240 / 2, 160, 16645881, 10119237, 17, 1);
		}
	}

	// The mission script
	/** The dialog box: the text rows it shows from, the row shown and the last row; null when closed. */
	public int[][] talkRows;
	public int talkRow, talkLast;
	/** The monsters of the map already counted dead (Monster in state 6). */
	private Vector kills = new Vector();

	/**
	 * Tick: counts the deaths (a dead boss is recorded through setBossState as beaten and hidden;
	 * every kill counts for condition 9), then, while the dialog box is closed, the main script and
	 * each side mission take one step.
	 */
	public final void runStory() {
		for (int i = 0; i < this.gameMap.bosses.size(); ++i) {
			Boss b = (Boss) this.gameMap.bosses.elementAt(i);
			// setBossState hides the boss, so the next tick does not count it again.
			if (b.dead && b.visible) {
				setBossState(currentMap, b.monsterId, false, true);
				addKill(b.monsterId);
			}
		}
		Vector dead = new Vector();
		for (int i = 0; i < this.gameMap.monsters.size(); ++i) {
			Monster m = (Monster) this.gameMap.monsters.elementAt(i);
			// kills holds last tick's dead ones, so each death counts once; a monster that comes
			// back leaves the list and its next death counts again.
			if (m.dead && m.state == 6) {
				dead.addElement(m);
				if (!this.kills.contains(m)) {
					addKill(m.typeId);
				}
			}
		}
		this.kills = dead;
		// Index -1 is the main script. The loop stops when a step opens the dialog or leaves the
		// scene, and the missions after it wait.
		for (int i = -1; i < this.missions.size() && this.talkRows == null && app.scene == this; ++i) {
			runTask(i < 0 ? script : (TaskLoader) this.missions.elementAt(i));
		}
	}

	/** A kill of monster type: counts for each mission whose condition 9 counts that type (killMonsterType) on this map (killMap; 0 or less: any). */
	private void addKill(int type) {
		for (int i = -1; i < this.missions.size(); ++i) {
			TaskLoader t = i < 0 ? script : (TaskLoader) this.missions.elementAt(i);
			// A negative killCount means the mission counts no kills.
			if (t.killCount >= 0 && t.killMonsterType == type && (t.killMap <= 0 || t.killMap == currentMap)) {
				++t.killCount;
			}
		}
	}

	/**
	 * One step of a mission: checkTrigger holds a condition (type 11, subtype in flag) until it
	 * passes, and moves the index on itself; a command (flag -1) acts here and the index moves on.
	 * Type 99 ends the mission (it stays on it); types no state command serves are skipped.
	 */
	public final void runTask(TaskLoader t) {
		TaskEntry e = t.tasks[t.index];
		// checkTrigger goes first because it moves the index for a condition itself. Type 99 keeps
		// the index on itself, so tasks[index] stays in range.
		if (!checkTrigger(t) || e.flag != -1 || e.type == 99) {
			return;
		}
		// Moved before the command, so a command that leaves the scene (type 3) does not run again
		// on return.
		++t.index;
		switch (e.type) {
			case 0:
				// A type 0 command shows the single row byteA.
				showTalk(t.dialogRows, e.byteA, e.byteA);
				break;
			case 1:
				setNpcShown(e.byteA, e.byteB, e.byteC == 1, e.intA);
				break;
			case 3:
				currentMap = e.intA;
				spawnX = e.intB;
				spawnY = e.intC;
				spawnFacing = e.byteA;
				spawnMusic = e.byteB;
				vibrate = e.byteC;
				tutorial = e.byteD;
				app.loadingScene.switchScreen(this, (byte) 3, (byte) 104);
				break;
			case 7:
				setMerchantShown(e.byteA, e.byteB, e.byteC == 1);
				break;
			case 8:
				setTrapAction(e.byteA, e.byteB, e.byteC);
				break;
			case 9:
				setNpcTalkRows(e.byteA, e.byteB, e.intA, e.intB);
				break;
			case 10:
				setSwitch(e.byteA, e.byteB);
				break;
			case 14:
				setBossState(e.byteA, e.byteB, e.byteC == 1, e.byteD == 1);
				break;
			case 26:
				setObstacleAction(e.byteA, e.byteB, e.intA);
				break;
			case 28:
				setNpcOverlay(e.byteA, e.byteB, e.byteC, e.intA);
				break;
			case 95:
				// A side mission is added once; its tasks and dialog come from files named by
				// missionId.
				if (findScript(this.missions, e.byteA) == null) {
					TaskLoader mission = new TaskLoader();
					mission.missionId = e.byteA;
					mission.loadTasks("/bin/otherMission" + mission.missionId + ".bin");
					mission.dialogRows = MatrixFont.getInstance().loadMatrix("bin/otherdialo" + mission.missionId);
					this.missions.addElement(mission);
				}
				break;
		}
	}

	/** Opens the dialog box on rows first..last of rows. */
	public final void showTalk(int[][] rows, int first, int last) {
		this.talkRows = rows;
		this.talkRow = first;
		this.talkLast = last;
	}

	/**
	 * Key 5: advances the open dialog box (closing it after its last row); else talks to the NPC
	 * the player stands at (its lines, talkLines rows firstTalkRow..lastTalkRow; conditions 5-8 are tested
	 * then), or takes the portal there to the map and place of its portal.bin record. True when
	 * the key was used.
	 */
	public final boolean storyKey() {
		if (this.keyDown != 53 || this.phase != 104) {
			return false;
		}
		if (this.talkRows != null) {
			// The key is used either way; going past the last row closes the box.
			if (++this.talkRow > this.talkLast) {
				this.talkRows = null;
			}
			return true;
		}
		Player p = this.gameMap.player;
		for (int i = 0; i < this.gameMap.npcs.size(); ++i) {
			Npc n = (Npc) this.gameMap.npcs.elementAt(i);
			// The player's box is 24 by 16 px centered on x and ending at y. The first NPC found
			// wins, and NPCs come before portals.
			if (n.active && GameMap.rectsOverlap(p.x - 12, p.y - 16, 24, 16, n.left, n.top, n.spanWidth, n.spanHeight)) {
				this.gameMap.talkingNpc = n;
				showTalk(n.talkLines, n.firstTalkRow, n.lastTalkRow);
				// Conditions 5-8 are tested only at this moment of talking.
				for (int j = -1; j < this.missions.size(); ++j) {
					checkCondition(j < 0 ? script : (TaskLoader) this.missions.elementAt(j));
				}
				return true;
			}
		}
		for (int i = 0; i < this.gameMap.interactables.size(); ++i) {
			Interactable portal = (Interactable) this.gameMap.interactables.elementAt(i);
			if (GameMap.rectsOverlap(p.x - 12, p.y - 16, 24, 16, portal.x, portal.y, portal.width, portal.height)) {
				currentMap = portal.targetMap;
				spawnX = portal.targetX;
				spawnY = portal.targetY;
				spawnFacing = portal.targetFacing;
				spawnMusic = portal.targetMusic;
				app.loadingScene.switchScreen(this, (byte) 3, (byte) 104);
				return true;
			}
		}
		return false;
	}

	/** Draws the dialog box at the bottom: the row shown, wrapped to the box. */
	public final void drawTalk() {
		if (this.talkRows == null) {
			return;
		}
		graphics.setColor(0x202840);
		graphics.fillRect(4, 252, 232, 64);
		graphics.setColor(0xFDFEF9);
		graphics.drawRect(4, 252, 231, 63);
		int[][] lines = MatrixFont.getInstance().wrapLines(this.talkRows[this.talkRow], 220);
		for (int i = 0; i < lines.length; ++i) {
			MatrixFont.getInstance().drawText(graphics, lines[i], 10, 258 + i * GameConstants.lineHeight, 16645881, 0, 20, 1);
		}
	}

	// Chests, the bag and the shop
	/** Pages over the world: 105 the bag, 106 the shop of merchant shop (its stock, or the bag when selling). */
	private int itemCursor, itemOption = -1;
	private Merchant shop;
	private boolean selling;
	private Vector stock = new Vector();
	/** A text row shown on the page until the next key ("Not enough gold."). */
	private int[] itemNote;

	/**
	 * Keys of the item pages; false leaves the key to the world. In the world -6 opens the bag, 5
	 * opens a chest the player stands at (its opening action, its items into the bag, openedChests
	 * keeps it open) or the shop of a merchant he touches. In the bag 5 opens the options of the
	 * selected item (0 equip and 1 take off through useItem, 2 discard); in the shop 5 buys for the
	 * price or sells for half, -6 turns between buying and selling. 2/4/6/8 move, -7 goes back.
	 */
	private boolean itemKey() {
		Player p = this.gameMap.player;
		if (this.phase == 104) {
			if (this.keyDown == -6) {
				this.itemCursor = 0;
				this.phase = 105;
				return true;
			}
			for (int i = 0; this.keyDown == 53 && i < this.gameMap.chests.size(); ++i) {
				Chest chest = (Chest) this.gameMap.chests.elementAt(i);
				if (!chest.done && chest.collidesWith(this.gameMap, p.sprite)) {
					chest.done = true;
					chest.sprite.setAction(chest.type + 1);
					// Kept by chest id, so the chest stays open after a save.
					openedChests[chest.id] = 1;
					int[] ids = { Chest.item1Ids[chest.id], Chest.item2Ids[chest.id], Chest.item3Ids[chest.id], Chest.item4Ids[chest.id] };
					byte[] counts = { Chest.item1Counts[chest.id], Chest.item2Counts[chest.id], Chest.item3Counts[chest.id], Chest.item4Counts[chest.id] };
					for (int k = 0; k < 4; ++k) {
						// An id below 0 is an empty slot.
						if (ids[k] >= 0) {
							addItem(ids[k], counts[k]);
							showMessage(1, ids[k]);
						}
					}
					// One chest per key press.
					return true;
				}
			}
			for (int i = 0; this.keyDown == 53 && i < this.gameMap.merchants.size(); ++i) {
				Merchant m = (Merchant) this.gameMap.merchants.elementAt(i);
				if (m.visible && GameMap.rectsOverlap(p.x - 12, p.y - 16, 24, 16, m.left, m.top, m.spanWidth, m.spanHeight)) {
					this.shop = m;
					// The stock is rebuilt from the merchant's type on each visit.
					this.stock.removeAllElements();
					for (int k = 0; k < BusinessBgData.stockItemIds[m.typeId].length; ++k) {
						this.stock.addElement(new Equipment(BusinessBgData.stockItemIds[m.typeId][k], (byte) 0));
					}
					this.selling = false;
					this.itemCursor = 0;
					this.phase = 106;
					return true;
				}
			}
			return false;
		}
		if (this.phase != 105 && this.phase != 106) {
			return false;
		}
		Vector list = this.phase == 106 && !this.selling ? this.stock : this.inventory;
		// Any key on the pages clears the note and the item message.
		this.itemNote = null;
		this.messageTimer = 0;
		if (this.itemOption >= 0) {
			if (this.keyDown == 50 || this.keyDown == 56) {
				// Three options cycle: up adds 2, which is one back mod 3 (0, 2, 1, 0); down adds
				// 1.
				this.itemOption = (this.itemOption + (this.keyDown == 50 ? 2 : 1)) % 3;
				return true;
			}
			Equipment it = (Equipment) list.elementAt(this.itemCursor);
			if (this.keyDown == 53 && this.itemOption == 2) {
				discardItem(it);
			} else if (this.keyDown == 53) {
				// Equipment leaves the bag as it goes on; useItem hands the one it replaces back.
				if (this.itemOption == 0 && it.kind >= Equipment.rangeStart && it.kind <= Equipment.badgeKindEnd) {
					this.inventory.removeElement(it);
				}
				useItem((byte) this.itemOption, it);
			}
			this.itemOption = -1;
		} else {
			switch (this.keyDown) {
				case 52:
					--this.itemCursor;
					break;
				case 54:
					++this.itemCursor;
					break;
				case 50:
					this.itemCursor -= 5;
					break;
				case 56:
					this.itemCursor += 5;
					break;
				case 53:
					if (list.size() == 0) {
						break;
					}
					Equipment it = (Equipment) list.elementAt(this.itemCursor);
					int price = Equipment.prices[it.itemIndex];
					if (this.phase == 105) {
						this.itemOption = 0;
					} else if (this.selling) {
						// Selling pays half, rounded down: price 75 gives 37.
						p.gold += price / 2;
						discardItem(it);
					} else if (p.gold < price) {
						// Short of gold, the note is shown and nothing is bought.
						this.itemNote = texts[26];
					} else {
						p.gold -= price;
						addItem(it.itemIndex, 1);
					}
					break;
				case -6:
					// In the shop -6 turns between buying and selling; on the bag page selling
					// stays false.
					this.selling = this.phase == 106 && !this.selling;
					this.itemCursor = 0;
					// On the bag page -6 saves the game and says so.
					if (this.phase == 105) {
						RecordStoreSaveData.saveGame();
						this.itemNote = texts[25];
					}
					break;
				case -7:
					this.phase = 104;
					break;
			}
		}
		// Keeps the cursor inside the list; with an empty list max(0, -1) gives 0.
		this.itemCursor = Math.max(0, Math.min(this.itemCursor, list.size() - 1));
		return true;
	}

	/** Puts count of item id into the bag: an item without gem slots joins its stack, equipment comes one a piece. */
	public final void addItem(int id, int count) {
		for (int i = 0; i < this.inventory.size(); ++i) {
			Equipment e = (Equipment) this.inventory.elementAt(i);
			if (e.itemIndex == id && e.gemSlots == null) {
				e.addCount(count);
				return;
			}
		}
		// For a stackable id the loop stops after one entry holding the whole count; equipment
		// gets count separate entries, so 3 of an item with slots makes three.
		for (int i = 0; i < count; ++i) {
			Equipment e = new Equipment(id, (byte) 0);
			this.inventory.addElement(e);
			if (e.gemSlots == null) {
				e.count = count;
				return;
			}
		}
	}

	/**
	 * Draws the bag (phase 105: count of the selected item, attack and defense, the options) or the
	 * shop (106: the merchant's greeting, prices, half of them when selling), with the gold, the
	 * note or the last item message, and the soft-key labels.
	 */
	private void drawItems() {
		if (this.phase != 105 && this.phase != 106) {
			return;
		}
		Player p = this.gameMap.player;
		MatrixFont f = MatrixFont.getInstance();
		drawPanel(220, 200, 0, 0x404080, 0, 0x202040, null);
		int x = this.originX + 42, y = this.originY + 44;
		f.drawText(graphics, texts[this.phase == 105 ? 2 : this.selling ? 20 : 24], this.originX + 10, this.originY + 8, 16645881, 0, 20, 0);
		f.drawText(graphics, texts[18], this.originX + 120, this.originY + 8, 16645881, 0, 20, 0);
		drawNumber(graphics, p.gold, this.originX + 160, this.originY + 8, 16645881, 0);
		if (this.phase == 106) {
			f.drawText(graphics, this.shop.talkLines[0], 120, this.originY + 24, 16645881, 0, 17, 0);
			f.drawText(graphics, texts[this.selling ? 24 : 20], 4, 316, 16645881, 0, 36, 0);
		} else {
			f.drawText(graphics, texts[13], this.originX + 10, this.originY + 24, 16645881, 0, 20, 0);
			drawNumber(graphics, p.attack, this.originX + 40, this.originY + 24, 16645881, 0);
			f.drawText(graphics, texts[14], this.originX + 80, this.originY + 24, 16645881, 0, 20, 0);
			drawNumber(graphics, p.defense, this.originX + 110, this.originY + 24, 16645881, 0);
			f.drawText(graphics, texts[4], 4, 316, 16645881, 0, 36, 0);
		}
		f.drawText(graphics, texts[9], 236, 316, 16645881, 0, 40, 0);
		drawItemGrid(graphics, this.phase == 106 && !this.selling ? this.stock : this.inventory, x, y, this.itemCursor % 10, this.itemCursor / 10, 0, x, y, 0, 0, this.phase == 105 ? 3 : this.selling ? 1 : 0, 0, 0, app.menuImages[15], 0, null);
		for (int i = 0; this.itemOption >= 0 && i < 3; ++i) {
			f.drawText(graphics, texts[i == 0 ? 21 : i == 1 ? 51 : 23], 120, y + 72 + 14 * i, i == this.itemOption ? 0xFFFF00 : 16645881, 0, 17, 0);
		}
		if (this.itemNote != null) {
			f.drawText(graphics, this.itemNote, 120, this.originY + 184, 0xFF8080, 0, 17, 0);
		} else if (this.messageTimer > 0) {
			f.drawText(graphics, Equipment.nameTexts[this.messageItem], 120, this.originY + 184, 16645881, 0, 17, 0);
		}
	}
}
