/*
 * A roaming enemy on the battle map. It loads or copies its sprites, takes its stats by typeId
 * from shared static tables, wanders inside a spawn rectangle, deals and takes damage, and paints
 * itself with a health bar and floating damage numbers. Both constructors set position and sprites
 * and then call resetStats, which needs Scene.app.battleScene.gameMap and its player to exist.
 * update steps the state machine each tick, and draw paints and advances the animation frames.
 * attack and applyDamage link combat with the player and with the damageTexts queue.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Monster extends Actor implements DepthSprite {
	/**
	 * attack reads skillIds[0] when the state is 7, so the array must be non-empty before that
	 * state is used.
	 */
	public int[] skillIds;

	/**
	 * All of these static tables are indexed by typeId and must be filled before any Monster is
	 * built.
	 */
	public static int[][] skillTable;
	public static byte[] npcIndexes;
	public static int[] levelTable;
	public static int[] attackTable;
	public static int[] defenseTable;
	public static int[] magicAttackTable;
	public static int[] magicDefenseTable;
	public static int[] agilityTable;
	public static int[] hitRateTable;
	public static int[] dodgeRateTable;
	public static int[] hpTable;
	public static int[] mpTable;
	public static int[] expTable;
	public static int[] goldTable;
	public static int[] dropTable;
	public static byte[] flagTable;
	public static int[] dropItemTable;
	public static byte[] dropChanceTable;
	public static int[] costTable;
	public static byte[] typeTable;
	public short typeId;
	public byte kind;
	private byte auxSpriteId;
	public byte auxAction;
	/**
	 * spawnX and spawnY are the top-left corner of the spawn rectangle, and width and height are
	 * its size. Roam targets and reset positions are taken relative to it.
	 */
	public short spawnX;
	public short spawnY;
	public short width;
	public short height;
	private int[] frameInfo;
	private int frameWidth;
	private int frameHeight;
	public AnimatedSprite auxSprite;
	public AnimatedSprite hitSprite;
	public AnimatedSprite effectSprite;

	/**
	 * The state also serves as the sprite action index. update handles 0 (idle), 1 (walk to the
	 * roam target), 3, 4 (hurt slide) and 6 (death slide). attack deals damage only in 2 and 7.
	 */
	public byte state;
	public boolean dead = false;

	/**
	 * Set from System.currentTimeMillis when the death animation finishes.
	 */
	public long deathTime;

	public boolean attacking = false;
	public boolean boss = false;

	/**
	 * The number of extra idle animation loops to play before a new roam target is picked.
	 */
	public int pauseTicks;
	public int roamX;
	public int roamY;

	/**
	 * Each entry is an int[4] built by applyDamage.
	 */
	private Vector damageTexts = new Vector();

	public Monster(short id, byte objectKind, short posX, short posY, short areaW, short areaH, byte auxSpriteId, byte auxAction) {

		typeId = id;
		kind = objectKind;
		// kinds above 10 mark a boss
		if (kind > 10) {
			boss = true;
			kind -= 10;
		}
		this.auxSpriteId = auxSpriteId;
		this.auxAction = auxAction;

		spawnX = posX;
		spawnY = posY;
		width = areaW;
		height = areaH;

		// The starting point is the bottom centre of the area. For example, spawnX 100, width 40
		// and height 30 give x 120 and y spawnY+30. resetStats replaces this point later.
		x = (short) (spawnX + width / 2);
		y = (short) (spawnY + height);

		FrameData fd;
		// Only these kinds get an aux sprite. Later code calls auxSprite for kind 1, so a failed
		// load here leaves it null.
		if (kind == 1 || kind == 3 || kind == 5 || kind == 6 || kind == 7) {
			try {
				fd = ResourceLoader.load("/other", false, auxSpriteId);
				auxSprite = new AnimatedSprite(fd, 0, 0);
				auxSprite.setAction(this.auxAction);
				auxSprite.setStep(0);
			} catch (Exception e) {
			}
		}

		// npcIndex selects the NPC resource. Kinds 6, 7 and 4/5 load variants 2, 3 and 1; every
		// other kind loads the plain resource.
		byte npcIndex = npcIndexes[typeId];
		try {
			fd = null;
			if (kind == 6) {
				fd = ResourceLoader.loadVariant("/npc", false, npcIndex, 2);
			} else if (kind == 7) {
				fd = ResourceLoader.loadVariant("/npc", false, npcIndex, 3);
			} else if (kind == 4 || kind == 5) {
				fd = ResourceLoader.loadVariant("/npc", false, npcIndex, 1);
			} else {
				fd = ResourceLoader.load("/npc", false, npcIndex);
			}

			sprite = new AnimatedSprite(fd, 0, 0);
			sprite.setOffset(x, y);
			setFacing(GameConstants.FACE_LEFT);

			// Elements [2] and [3] of the frame rect are used as the width and height of box 0.
			int[] frameBbox = sprite.getFrameRect(0);
			boxWidth = frameBbox[2];
			boxHeight = frameBbox[3];

			if (kind == 1) {
				auxSprite.setDirection((byte) 0);
			}

			setState((byte) 0);
			sprite.setStep(0);
		} catch (Exception e) {
			System.out.println("怪物加载资源出错...");
		}
		// resetStats runs even if loading failed, and then fails on a null sprite.
		this.resetStats();
	}

	/**
	 * Restores all stats from the tables, clears pending damage numbers, moves to a rolled point
	 * in the spawn rectangle and turns to face the player.
	 */
	public final void resetStats() {
		// Box 1 (body) sets the health bar size and bodyWidth and bodyHeight; box 0 only sets
		// boxWidth and boxHeight.
		this.frameInfo = sprite.getFrameRect(1);
		this.frameWidth = this.frameInfo[2];
		this.frameHeight = this.frameInfo[3];
		this.bodyWidth = this.frameWidth;
		this.bodyHeight = this.frameHeight;

		x = (short) (spawnX + CombatMath.rollUpTo(width));
		y = (short) (spawnY + CombatMath.rollUpTo(height));
		// The sprite offset is in screen space, so the camera position is subtracted from the
		// world position.
		sprite.setOffset(x - Scene.app.battleScene.gameMap.cameraX, y - Scene.app.battleScene.gameMap.cameraY);

		damageTexts.removeAllElements();
		// maxHp is the divisor of the health bar width in draw, so an hpTable
		// value of 0 divides by zero.
		maxHp = hpTable[typeId];
		hp = hpTable[typeId];
		maxMp = mpTable[typeId];
		currentMp = mpTable[typeId];
		attack = attackTable[typeId];
		defense = defenseTable[typeId];
		magicAttack = magicAttackTable[typeId];
		magicDefense = magicDefenseTable[typeId];
		agility = agilityTable[typeId];
		hitRate = hitRateTable[typeId];
		dodgeRate = dodgeRateTable[typeId];
		level = levelTable[typeId];
		expPoints = expTable[typeId];
		gold = goldTable[typeId];

		// Facing is only switched when the player is strictly on the other side; see updateFacing.
		updateFacing(Scene.app.battleScene.gameMap.player.sprite);
	}

	/**
	 * Builds from sprites that are already loaded, so no resource is read. aux must be non-null
	 * for kinds 1, 3, 5, 6 and 7.
	 */
	public Monster(AnimatedSprite spr, AnimatedSprite aux, short id, byte objectKind, short posX, short posY, short areaW, short areaH, byte auxSpriteId, byte auxAction) {

		typeId = id;
		kind = objectKind;
		if (kind > 10) {
			boss = true;
			kind -= 10;
		}
		this.auxSpriteId = auxSpriteId;
		this.auxAction = auxAction;

		spawnX = posX;
		spawnY = posY;
		width = areaW;
		height = areaH;

		x = (short) (spawnX + width / 2);
		y = (short) (spawnY + height);

		if (kind == 1 || kind == 3 || kind == 5 || kind == 6 || kind == 7) {
			auxSprite = new AnimatedSprite(aux);
			auxSprite.setAction(this.auxAction);
			auxSprite.setStep(0);
		}

		sprite = new AnimatedSprite(spr);
		spr.setOffset(x, y);
		setFacing(GameConstants.FACE_LEFT);

		int[] frameBbox = spr.getFrameRect(0);
		boxWidth = frameBbox[2];
		boxHeight = frameBbox[3];

		if (kind == 1) {
			auxSprite.setDirection((byte) 0);
		}

		setState((byte) 0);
		sprite.setStep(0);

		this.resetStats();
	}

	public final void setState(byte state) {
		if (state != 4) {
			this.state = state;
			this.sprite.setAction(state);
		} else {
			// continue the hurt animation from the mirrored frame position
			int stepCount = this.sprite.getStepCount();
			int currentStep = this.sprite.getStep();
			this.sprite.setAction(state);
			// Past the midpoint the step is mirrored. With 10 steps, step 7 becomes 3, while step
			// 4 stays 4.
			if (currentStep > stepCount / 2) {
				this.sprite.jumpToStep(stepCount - currentStep);
			} else {
				this.sprite.jumpToStep(currentStep);
			}
			this.state = state;
		}
	}

	/**
	 * Screen offsets are compared. Equal x leaves the facing as it is, and kind 1 turns its aux
	 * sprite to match.
	 */
	public final void updateFacing(AnimatedSprite playerSprite) {
		if (facing == GameConstants.FACE_LEFT) {
			if (playerSprite.getOffsetX() > sprite.getOffsetX()) {
				setFacing(GameConstants.FACE_RIGHT);
				if (kind == 1) {
					auxSprite.setDirection((byte) 1);
				}
			}
		} else if (facing == GameConstants.FACE_RIGHT && playerSprite.getOffsetX() < sprite.getOffsetX()) {
			setFacing(GameConstants.FACE_LEFT);
			if (kind == 1) {
				auxSprite.setDirection((byte) 0);
			}
		}
	}

	public final void update(GameMap gameMap) {
		switch (state) {
			case 0 :
				// While idle, each finished animation loop uses up one pauseTicks. At zero, a new
				// roam target is rolled and walking starts.
				if (sprite.isFinished()) {
					if (pauseTicks > 0) {
						pauseTicks--;
						setState((byte) 0);
					} else {
						roamX = spawnX + CombatMath.rollUpTo(width);
						roamY = spawnY + CombatMath.rollUpTo(height);
						setState((byte) 1);
					}

				}
				break;
			case 1 :
				// Each axis moves by WALK_SPEED and is clamped to the target. For example, x 100,
				// roamX 103 and speed 4 give 104, which is clamped to 103.
				if (x < roamX) {
					x += GameConstants.WALK_SPEED;
					if (x > roamX) {
						x = (short) roamX;
					}
					// A true result from isBlocked undoes the step and pauses for one idle cycle
					// before a new roam target.
					if (gameMap.isBlocked(this)) {
						x -= GameConstants.WALK_SPEED;
						pauseTicks = 1;
						setState((byte) 0);
					}
				} else if (x > roamX) {
					x -= GameConstants.WALK_SPEED;
					if (x < roamX) {
						x = (short) roamX;
					}
					if (gameMap.isBlocked(this)) {
						x += GameConstants.WALK_SPEED;
						pauseTicks = 1;
						setState((byte) 0);
					}
				}
				if (y < roamY) {
					y += GameConstants.WALK_SPEED;
					if (y > roamY) {
						y = (short) roamY;
					}
					if (gameMap.isBlocked(this)) {
						y -= GameConstants.WALK_SPEED;
						pauseTicks = 1;
						setState((byte) 0);
					}
				} else if (y > roamY) {
					y -= GameConstants.WALK_SPEED;
					if (y < roamY) {
						y = (short) roamY;
					}
					if (gameMap.isBlocked(this)) {
						y += GameConstants.WALK_SPEED;
						pauseTicks = 1;
						setState((byte) 0);
					}
				}
				// Walking ends only when both axes have reached the target; a blocked step ends it
				// earlier.
				if (x == roamX && y == roamY) {
					pauseTicks = 1;
					setState((byte) 0);
				}
				break;
			case 3 :
				// When the state-3 animation ends, the monster goes back to walking with attacking
				// set.
				if (sprite.isFinished()) {
					attacking = true;
					pauseTicks = 1;
					setState((byte) 1);
				}
				break;
			case 4 :
				// Hurt and death states slide the monster away from the player's x, undoing a step
				// that isBlocked rejects.
				if (x < gameMap.player.getX()) {
					x -= GameConstants.HURT_SLIDE_SPEED;
					if (gameMap.isBlocked(this)) {
						x += GameConstants.HURT_SLIDE_SPEED;
					}
				} else {
					x += GameConstants.HURT_SLIDE_SPEED;
					if (gameMap.isBlocked(this)) {
						x -= GameConstants.HURT_SLIDE_SPEED;
					}
				}
				if (sprite.isFinished()) {
					attacking = true;
					pauseTicks = 1;
					setState((byte) 1);
				}
				break;
			case 6 :
				if (x < gameMap.player.getX()) {
					x -= GameConstants.DEATH_SLIDE_SPEED;
					if (gameMap.isBlocked(this)) {
						x += GameConstants.DEATH_SLIDE_SPEED;
					}
				} else {
					x += GameConstants.DEATH_SLIDE_SPEED;
					if (gameMap.isBlocked(this)) {
						x -= GameConstants.DEATH_SLIDE_SPEED;
					}
				}
				// dead stops both the offset updates below and all drawing in draw.
				if (sprite.isFinished()) {
					dead = true;
					deathTime = System.currentTimeMillis();
				}
				break;
			default :
				break;
		}
		if (!this.dead) {
			this.sprite.setOffset(x - gameMap.cameraX, y - gameMap.cameraY);
		}
	}

	/**
	 * Returns true only when the sprites collide, the player has hp above 0 and the player's
	 * moveState is not 6 or 27. In that case damage is applied to the player.
	 */
	public final boolean attack() {
		if (sprite.collidesWith(Scene.app.battleScene.gameMap.player.sprite, 0, 1)) {
			if (Scene.app.battleScene.gameMap.player.hp <= 0 || Scene.app.battleScene.gameMap.player.moveState == 6 || Scene.app.battleScene.gameMap.player.moveState == 27) {
				return false;
			}
			// A player in moveState 18 has 18 applied again. Any other state except 4 is forced to
			// 4.
			if (Scene.app.battleScene.gameMap.player.moveState == 18) {
				Scene.app.battleScene.gameMap.applyPlayerState((byte) 18, Scene.app.battleScene.gameMap.player);
			} else if (Scene.app.battleScene.gameMap.player.moveState != 4) {
				Scene.app.battleScene.gameMap.applyPlayerState((byte) 4, Scene.app.battleScene.gameMap.player);
			}
			// The same crit result feeds the damage formula and the player's applyDamage.
			boolean crit = CombatMath.rollHit(this, Scene.app.battleScene.gameMap.player);
			int damage = 0;
			// Only state 2 (normal attack) and state 7 (skill from skillIds[0]) do damage;
			// other states hit for 0.
			if (state == 2) {
				damage = CombatMath.computeDamage(crit, this, Scene.app.battleScene.gameMap.player);
			} else if (state == 7) {
				if (SkillTable.damageTypes[skillIds[0]] == 0) {
					damage = CombatMath.physicalSkillDamage(SkillTable.skillPowers[skillIds[0]], this, Scene.app.battleScene.gameMap.player);
				} else if (SkillTable.damageTypes[skillIds[0]] == 1) {
					damage = CombatMath.magicSkillDamage(SkillTable.skillPowers[skillIds[0]], this, Scene.app.battleScene.gameMap.player);
				} else if (SkillTable.damageTypes[skillIds[0]] == 2) {
					damage = CombatMath.mixedSkillDamage(SkillTable.skillPowers[skillIds[0]], this, Scene.app.battleScene.gameMap.player);
				}
			}
			// The player's comboStep and timestamp are reset on every hit, including a hit for 0
			// damage.
			Scene.app.battleScene.gameMap.player.comboStep = 0;
			Scene.app.battleScene.gameMap.player.timestamp = System.currentTimeMillis();
			Scene.app.battleScene.gameMap.player.applyDamage(damage, crit);
			return true;
		}
		return false;
	}

	/**
	 * Lowers hp with a floor of 0 and queues a floating number, even when the damage is 0.
	 */
	public final void applyDamage(int damage, boolean isCrit) {
		hp -= damage;
		if (hp < 0) {
			hp = 0;
		}

		// {damage, remaining ticks, crit flag, horizontal slot}
		int[] damageInfo = new int[4];
		damageInfo[0] = damage;
		damageInfo[1] = GameConstants.DAMAGE_TEXT_TICKS;
		if (isCrit) {
			damageInfo[2] = 1;
		} else {
			damageInfo[2] = 0;
		}
		// Slots cycle 0, 1, 2, 0 after the last queued entry; for example, a last slot of 2 gives
		// 0. Numbers that appear in quick succession therefore do not overlap.
		if (damageTexts.size() > 0) {
			int lastSlot = ((int[]) damageTexts.elementAt(damageTexts.size() - 1))[3];
			damageInfo[3] = (lastSlot + 1) % 3;
		} else {
			damageInfo[3] = 0;
		}
		damageTexts.addElement(damageInfo);
	}

	public final int getX() {
		return this.x;
	}

	/**
	 * Returns the foot y as the depth value.
	 */
	public final int getDepth() {
		return y;
	}

	public final void draw(Graphics g, int offsetX, int offsetY) {
		if (!this.dead) {
			this.sprite.setOffset(x - offsetX, y - offsetY);
			this.sprite.paint(g);
			// Frames advance in draw, so update's isFinished checks depend on draw being called.
			this.sprite.nextFrame();
			if (hitSprite != null) {
				// The hit effect is placed half the body height above the foot. It is dropped once
				// its animation finishes.
				this.hitSprite.setOffset(x - offsetX, y - bodyHeight / 2 - offsetY);
				this.hitSprite.paint(g);
				this.hitSprite.nextFrame();
				if (this.hitSprite.isFinished()) {
					hitSprite = null;
				}
			}
			if (effectSprite != null) {
				this.effectSprite.setOffset(x - offsetX, y - offsetY);
				this.effectSprite.paint(g);
				this.effectSprite.nextFrame();
				if (this.effectSprite.isFinished()) {
					effectSprite = null;
				}
			}
			// The health bar is only shown while damage numbers are pending.
			if (damageTexts.size() > 0) {
				int i;
				g.setColor(0xFF0000);
				// Multiplying before dividing keeps precision. For example, frameWidth 40, hp 30
				// and maxHp 120 give a 10-pixel fill.
				g.fillRect(x - offsetX - frameWidth / 2, y - offsetY - frameHeight - 5, frameWidth * hp / maxHp, 4);
				g.setColor(0x000000);
				g.drawRect(x - offsetX - frameWidth / 2, y - offsetY - frameHeight - 5, frameWidth, 4);
				for (i = 0; i < damageTexts.size(); i++) {
					int[] currentText = (int[]) damageTexts.elementAt(i);
					if (currentText[1] > 0) {
						// The crit flag picks image 0 or 1. Slot 0, 1 or 2 shifts x by 0, -15 or
						// +15.
						if (currentText[2] == 0) {
							if (Scene.app.menuImages[0] != null) {
								if (currentText[3] == 0) {
									// The y term includes ticks*7, so the number rises 7 pixels
									// each frame as the ticks count down.
									Scene.app.battleScene.drawNumberBounce(g, Scene.app.menuImages[0], currentText[0], x - offsetX, y - offsetY - frameHeight - 65 + currentText[1] * 7, 17, currentText[1]);
								} else if (currentText[3] == 1) {
									Scene.app.battleScene.drawNumberBounce(g, Scene.app.menuImages[0], currentText[0], x - offsetX - 15, y - offsetY - frameHeight - 65 + currentText[1] * 7, 17, currentText[1]);
								} else {
									Scene.app.battleScene.drawNumberBounce(g, Scene.app.menuImages[0], currentText[0], x - offsetX + 15, y - offsetY - frameHeight - 65 + currentText[1] * 7, 17, currentText[1]);
								}
							}
						} else if (Scene.app.menuImages[1] != null) {
							if (currentText[3] == 0) {
								Scene.app.battleScene.drawNumberBounce(g, Scene.app.menuImages[1], currentText[0], x - offsetX, y - offsetY - frameHeight - 65 + currentText[1] * 7, 17, currentText[1]);
							} else if (currentText[3] == 1) {
								Scene.app.battleScene.drawNumberBounce(g, Scene.app.menuImages[1], currentText[0], x - offsetX - 15, y - offsetY - frameHeight - 65 + currentText[1] * 7, 17, currentText[1]);
							} else {
								Scene.app.battleScene.drawNumberBounce(g, Scene.app.menuImages[1], currentText[0], x - offsetX + 15, y - offsetY - frameHeight - 65 + currentText[1] * 7, 17, currentText[1]);
							}
						}
						currentText[1]--;
					} else {
						// Stepping i back keeps the next entry from being skipped after the
						// removal.
						damageTexts.removeElementAt(i);
						i--;
					}
				}
			}
		}
	}
}
