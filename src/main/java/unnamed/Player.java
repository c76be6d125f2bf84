/*
 * Represents the player character. It loads two role sprites, holds equipment slots and stat
 * growth values, and runs a movement, attack and skill state machine through setState, keyed on
 * moveState. trySkill spends mana before a skill state is requested. applyDamage and startEffect
 * queue floating numbers, which draw paints and counts down each frame. Every state change resets
 * lastStep to -1 and sets actionType on the main sprite, and draw then reads moveState and
 * inBattle to choose how that sprite advances.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Player extends Actor {
	/**
	 * The constructor sets rank to 1 and team, mode and level2 to 0.
	 */
	public byte rank, team, mode, level2;
	public int reserved;
	public long timestamp;
	
	/**
	 * Each equipment slot starts empty, with a null object and an id of -1.
	 */
	public Equipment weapon = null;
	public int weaponId = -1;
	public Equipment accessory = null;
	public int accessoryId = -1;
	public Equipment charm = null;
	public int charmId = -1;
	public Equipment ring = null;
	public int ringId = -1;
	public Equipment badge = null;
	public int badgeId = -1;
	public byte lastMoveKey; // numpad digit of the last move (4, 6, 2, 8; 5 ranged), -1 standing
	/**
	 * setState writes savedState only when it enters state 16 or 23, and stores the attack state
	 * being left.
	 */
	public byte savedState;
	public byte previousState;
	int[][] frameTable;
	public int attackGrowth, defenseGrowth;
	public int magicAttackGrowth, magicDefenseGrowth;
	public int agilityGrowth, hitRateGrowth;
	public int dodgeRateGrowth, hpGrowth;
	public int mpGrowth;
	/**
	 * trySkill and setState index this with 0 to 5, so it must hold at least six entries before
	 * any skill state is requested.
	 */
	public int[] skillIds;
	/**
	 * Static, so every Player instance shares these two arrays.
	 */
	public static byte[] hotkeys = new byte[]{15, 14, 11, 8, 3},  cooldowns = new byte[]{7, 7, 7, 7, 7};
	public int maxHits;
	/**
	 * Reset to 0 whenever an attack or chained attack starts.
	 */
	public int comboStep;
	/**
	 * Set to -1 on every state change; draw then copies the sprite's current step into it.
	 */
	public int lastStep;
	public boolean attacking = false;
	
	public byte pendingAction;
	/**
	 * draw paints nothing while this is false, and the constructor starts it false, so the player
	 * stays hidden until it is set.
	 */
	public boolean visible;
	/**
	 * While set to 1, draw plays the shared level-up sprite; draw sets it back to 0 when that
	 * sprite finishes.
	 */
	public int effectMode = 0;

	public Player(byte roleType) {
		this.maxHits = 5;
		this.pendingAction = 0;
		this.reserved = 0;
		this.visible = false;
		this.team = 0;
		this.mode = 0;
		this.level2 = 0;
		this.rank = 1;
		try {
			// Box 0 (collision) gives boxWidth/boxHeight and box 1 (body) gives bodyWidth/bodyHeight. The
			// second sprite is loaded from resource index roleType + 1.
			FrameData data = ResourceLoader.load("/role", false, roleType);
			// Boxes 0 and 1 are read from the main sprite only; secondSprite contributes no sizes.
			this.sprite = new AnimatedSprite(data, 0, 0);
			int[] frameRect = this.sprite.getFrameRect(0);
			this.boxWidth = frameRect[2];
			this.boxHeight = frameRect[3];
			frameRect = this.sprite.getFrameRect(1);
			this.bodyWidth = frameRect[2];
			this.bodyHeight = frameRect[3];
			this.sprite.setAction(0);
			this.sprite.setStep(0);
			data = ResourceLoader.load("/role", false, roleType + 1);
			this.secondSprite = new AnimatedSprite(data, 0, 0);
			this.secondSprite.setAction(0);
			this.secondSprite.setStep(0);
		} catch (Exception ex) {
			System.out.println("主角加载资源出错...");
		}
		// Built outside the try block, so the overlay sprite exists even if role loading failed.
		this.overlaySprite = new AnimatedSprite(Scene.overlayTemplate);
	}

	public final void applyDamage(int lost, boolean crit) {
		// HP is clamped at 0 and switches the player to state 7. A hit that arrives while HP is
		// already 0 calls setState(7) again, which restarts the death action.
		this.hp -= lost;
		if (this.hp <= 0) {
			this.hp = 0;
			this.setState((byte) 7);
		}
		int[] eff;
        (eff = new int[4])[0] = lost;
        eff[1] = GameConstants.DAMAGE_TEXT_TICKS;
        if (crit) {
            eff[2] = 1;
        } else {
            eff[2] = 0;
        }
        // cycle the horizontal slot (centre, left, right) of each new damage number
        if (this.damageTexts.size() > 0) {
        	// Only the newest queued entry is checked. If its slot is 2, the new one gets (2 + 1)
        	// % 3 = 0. Once older entries expire, the cycle continues from whichever entry is then
        	// last.
        	eff[3] = (((int[])this.damageTexts.elementAt(this.damageTexts.size() - 1))[3] + 1) % 3;
        } else {
            eff[3] = 0;
        }
        this.damageTexts.addElement(eff);
	}

	/**
	 * Holds int[4] entries. applyDamage appends them, and draw counts each one down and removes it
	 * when its frame count reaches 0.
	 */
	public Vector damageTexts = new Vector();
	/**
	 * A single floating number separate from damageTexts. Type 0 draws with menu images 21 and 20;
	 * any other type uses 23 and 22.
	 */
	private int effectValue;
	private byte effectTimer = 0;
	private byte effectType;
	
	public final void startEffect(int value, byte type) {
        // Overwrites any number already showing and restarts its timer, so only one such effect
        // can show at a time.
        this.effectValue = value;
        this.effectType = type;
        this.effectTimer = (byte)GameConstants.DAMAGE_TEXT_TICKS;
	}
	
	public final void setPosition(int px, int py) {
		this.x = px;
		this.y = py;
	}
	
	/**
	 * When moveState is not 0, this returns true without spending mana. From moveState 0, skill
	 * states 10, 11, 12, 27, 28 and 29 map to skillIds[0..5]; mana is taken only if it covers the
	 * cost, and any other state returns false.
	 */
	public final boolean trySkill(byte skillState) {
		if (this.moveState == 0) {
			switch (skillState) {
			case 10:
				// A cost equal to the current mana is allowed. With a cost of 10 and 10 MP, this
				// returns true and leaves 0 MP. With 9 MP, it returns false and the mana is
				// unchanged.
				if (this.currentMp >= SkillTable.mpCosts[this.skillIds[0]]) {
					this.currentMp -= SkillTable.mpCosts[this.skillIds[0]];
					return true;
				}
				return false;
			case 11:
				if (this.currentMp >= SkillTable.mpCosts[this.skillIds[1]]) {
					this.currentMp -= SkillTable.mpCosts[this.skillIds[1]];
					return true;
				}
				return false;
			case 12:
				if (this.currentMp >= SkillTable.mpCosts[this.skillIds[2]]) {
					this.currentMp -= SkillTable.mpCosts[this.skillIds[2]];
					return true;
				}
				return false;
			case 27:
				if (this.currentMp >= SkillTable.mpCosts[this.skillIds[3]]) {
					this.currentMp -= SkillTable.mpCosts[this.skillIds[3]];
					return true;
				}
				return false;
			case 28:
				if (this.currentMp >= SkillTable.mpCosts[this.skillIds[4]]) {
					this.currentMp -= SkillTable.mpCosts[this.skillIds[4]];
					return true;
				}
				return false;
			case 29:
				if (this.currentMp >= SkillTable.mpCosts[this.skillIds[5]]) {
					this.currentMp -= SkillTable.mpCosts[this.skillIds[5]];
					return true;
				}
				return false;	
			}
		} else return true;
		return false;
	}

	/**
	 * Of these two, only lastDirection is written here; state 27 resets it to DIRECTION_DEFAULT.
	 */
	public byte nextState, lastDirection;

	/*
	 * 设置角色状态
	 */
	public final void setState(byte state) {
		// A request whose source state is not listed is ignored and leaves moveState unchanged.
		// Requests 20, 21 and 22 have no case and do nothing; those states are entered only
		// through requests 2, 13 and 14. actionType is the sprite action index and often differs
		// from the state number, as with state 4, which plays action 6.
		switch (state) {
		case 0: // 站立
			this.lastMoveKey = -1;
			this.moveTimer = 0;
			// On map 0, standing and moving leave the sprite action untouched, so whatever
			// animation is running keeps playing.
			if (Scene.currentMap != 0) {
				this.actionType = 0;
				this.sprite.setAction(this.actionType);
			}
			this.lastStep = -1;           
			this.moveState = 0;
			break;
		case 1: // 移动
			// lastMoveKey is updated even when the move is refused, which still changes how a
			// later attack request chains.
			this.lastMoveKey = 4;
			if (this.moveState == 0 || this.moveState == 4 || this.moveState == 15
					|| this.moveState == 26 || this.moveState == 25) {
				if (Scene.currentMap != 0) {
					this.actionType = 1;
					this.sprite.setAction(this.actionType);
				}
				this.lastStep = -1;
				// State 1 always faces left and state 15 always faces right.
				this.setFacing(GameConstants.FACE_LEFT);
                this.moveState = 1;
			}
			break;
		case 2: // 攻击
            // An attack from standing starts state 2. An attack during an attack chains into 21,
            // 22 or 20 depending on whether the last move was left (key 4), right (key 6) or
            // neither. An attack while moving becomes 13 or 14 and keeps the facing of the move.
            if (this.moveState == 0) {
                this.comboStep = 0;
                this.actionTimer = 0;
                this.actionType = 2;
                this.sprite.setAction(this.actionType);
                this.lastStep = -1;
                this.moveState = 2;
            }
            else if (this.moveState == 2 || 
            		this.moveState == 13 || 
            		this.moveState == 14) {
            	// Worked trace: setState(15) sets key 6 and state 15. The next attack request
            	// gives state 14, and a second one gives 22. After setState(9), the key is 5, so a
            	// chained attack goes to 20.
            	if (this.lastMoveKey == 4) {
                    this.comboStep = 0;
                    this.actionTimer = 0;
                    this.actionType = 2;
                    this.sprite.setAction(this.actionType);
                    this.lastStep = -1;
                    this.moveState = 21;
				}
            	else if (this.lastMoveKey == 6) {
                    this.comboStep = 0;
                    this.actionTimer = 0;
                    this.actionType = 2;
                    this.sprite.setAction(this.actionType);
                    this.lastStep = -1;
                    this.moveState = 22;
				}
                else {
                    this.comboStep = 0;
                    this.actionTimer = 0;
                    this.actionType = 2;
                    this.sprite.setAction(this.actionType);
                    this.lastStep = -1;
                    this.moveState = 20;
                }
            }
            else if (this.moveState == 1 || this.moveState == 15) {
            	if (this.moveState == 1) {
                    this.comboStep = 0;
                    this.actionTimer = 0;
                    this.actionType = 2;
                    this.sprite.setAction(this.actionType);
                    this.setFacing(GameConstants.FACE_LEFT);
                    this.lastStep = -1;
                    this.moveState = 13;
				}
            	else if (this.moveState == 15) {
                    this.comboStep = 0;
                    this.actionTimer = 0;
                    this.actionType = 2;
                    this.sprite.setAction(this.actionType);
                    this.setFacing(GameConstants.FACE_RIGHT);
                    this.lastStep = -1;
                    this.moveState = 14;
				}
            }
            break;
		case 3: // 空闲动作
			this.actionType = 3;
			this.sprite.setAction(this.actionType);
			this.lastStep = -1;
			this.moveState = 3;
			break;
		case 4: // 浮空
			// Only this case writes previousState, and it holds whatever state was active just
			// before floating.
			this.previousState = this.moveState;
			this.actionType = 6;
			this.sprite.setAction(this.actionType);
			this.lastStep = -1;
			this.moveState = 4;
			break;
		case 5: // 连击
			this.actionType = 5;
			this.sprite.setAction(this.actionType);
			this.lastStep = -1;
			this.moveState = 5;
			break;
		case 6: // 坐下
			this.comboStep = 0;
			this.actionTimer = 0;
			this.actionType = 7;
			this.sprite.setAction(this.actionType);
			this.lastStep = -1;
			this.moveState = 6;
			break;
		case 7: // 死亡
			// Clearing inBattle lets draw advance the death animation with nextFrame.
			this.inBattle = false;
			this.actionType = 9;
			this.sprite.setAction(this.actionType);
			this.lastStep = -1;
			this.moveState = 7;
			break;
		case 8: // 准备
			this.actionType = 8;
			this.sprite.setAction(this.actionType);
			this.lastStep = -1;
			this.moveState = 8;
			break;
		case 9: // 远程攻击准备
			this.lastMoveKey = 5;
			// An attack state is redirected to 16 and a chained attack state to 23. Example: from
			// 21, the player enters 23 with savedState 21.
			if (this.moveState == 0 || this.moveState == 25 ||
					this.moveState == 26 || this.moveState == 1 ||
						this.moveState == 15) {
				this.actionType = 10;
				this.sprite.setAction(this.actionType);
				this.lastStep = -1;
				this.moveState = 9;
			}
            else if (this.moveState == 2 || this.moveState == 13 || this.moveState == 14) {
                this.setState((byte) 16);
			}
            else if (this.moveState == 20 || this.moveState == 21 || this.moveState == 22) {
                this.setState((byte) 23);
            }
			// Runs for every request 9, including refused or redirected ones.
			this.moveTimer = GameConstants.IDLE_TIMER;
			break;
		case 10:
			if (this.moveState == 0 || this.moveState == 25 ||
					this.moveState == 26 || this.moveState == 1 ||
						this.moveState == 15) {
				// The effect for skill slot 0 starts before the state changes. States 11, 12, 27,
				// 28 and 29 use slots 1 to 5 in the same way.
				startSkillEffect(SkillTable.effectKinds[skillIds[0]]);
				this.actionType = 13;
				this.sprite.setAction(this.actionType);
				this.lastStep = -1;
				this.moveState = 10;
			}
			break;
		case 11:
			if (this.moveState == 0 || this.moveState == 25 ||
					this.moveState == 26 || this.moveState == 1 ||
						this.moveState == 15) {
				startSkillEffect(SkillTable.effectKinds[skillIds[1]]);
				this.actionType = 14;
				this.sprite.setAction(this.actionType);
				this.lastStep = -1;
				this.moveState = 11;
			}
			break;
		case 12:
			if (this.moveState == 0 || this.moveState == 25 ||
					this.moveState == 26 || this.moveState == 1 ||
						this.moveState == 15) {
				startSkillEffect(SkillTable.effectKinds[skillIds[2]]);
				this.actionType = 15;
				this.sprite.setAction(this.actionType);
				this.lastStep = -1;
				this.moveState = 12;
			}
			break;
		case 13:
			if (this.moveState == 0) {
				this.comboStep = 0;
				this.actionTimer = 0;
				this.actionType = 2;
				this.sprite.setAction(this.actionType);
				this.lastStep = -1;
				this.setFacing(GameConstants.FACE_LEFT);
				this.moveState = 13;
			}
			else if (this.moveState == 2 || this.moveState == 13 ||
					this.moveState == 14) {
				// Unlike request 2, requesting 13 during an attack always chains to 21, whatever
				// lastMoveKey holds; request 14 likewise always gives 22.
				this.comboStep = 0;
				this.actionTimer = 0;
				this.actionType = 2;
				this.sprite.setAction(this.actionType);
				this.lastStep = -1;
				this.setFacing(GameConstants.FACE_LEFT);
				this.moveState = 21;
			}
			break;
		case 14:
			if (this.moveState == 0) {
				this.comboStep = 0;
				this.actionTimer = 0;
				this.actionType = 2;
				this.sprite.setAction(this.actionType);
				this.lastStep = -1;
				this.setFacing(GameConstants.FACE_RIGHT);
				this.moveState = 14;
			}
			else if (this.moveState == 2 || this.moveState == 13 || 
					this.moveState == 14) {
				this.comboStep = 0;
				this.actionTimer = 0;
				this.actionType = 2;
				this.sprite.setAction(this.actionType);
				this.lastStep = -1;
				this.setFacing(GameConstants.FACE_RIGHT);
				this.moveState = 22;
			}
			break;
		case 15:
            this.lastMoveKey = 6;
            if (this.moveState == 0 || this.moveState == 4 ||
            		this.moveState == 1 || this.moveState == 26 ||
            			this.moveState == 25) {
                if (Scene.currentMap != 0) {
                    this.actionType = 1;
                    this.sprite.setAction(this.actionType);
                }
                this.setFacing(GameConstants.FACE_RIGHT);
                this.lastStep = -1;
                this.moveState = 15;
            }
			break;
		case 16:
			if (this.moveState == 2 || this.moveState == 13 ||
					this.moveState == 14) {
				// Both 16 and 23 clear inBattle and start action 10. draw then advances these two
				// states with advanceStep instead of nextFrame.
				this.inBattle = false;
				this.actionType = 10;
				this.sprite.setAction(this.actionType);
				this.lastStep = -1;
				this.savedState = this.moveState;
				this.moveState = 16;
			}
			break;
		case 17:
			this.actionType = 8;
			this.sprite.setAction(this.actionType);
			this.lastStep = -1;
			this.moveState = 17;
			break;
		case 18:
			this.setPosition(this.x, this.y);
			this.actionType = 24;
			this.sprite.setAction(this.actionType);
			this.lastStep = -1;
			this.moveState = 18;
			break;
		case 19:
			this.actionType = 25;
			this.sprite.setAction(this.actionType);
			this.lastStep = -1;
			this.moveState = 19;
			break;
		case 23:
	          if (this.moveState == 20 || 
	        		  this.moveState == 21 || 
	        		  	this.moveState == 22) {
	                this.inBattle = false;
	                this.actionType = 10;
	                this.sprite.setAction(this.actionType);
	                this.lastStep = -1;
	                this.savedState = this.moveState;
	                this.moveState = 23;
	            }
			break;
		case 24:
			// From standing or moving this restarts moveTimer and plays action 3; from floating it
			// falls back to standing instead.
			if (this.moveState == 0 || this.moveState == 1 || this.moveState == 15) {
				this.moveTimer = 0;
				this.actionType = 3;
				this.sprite.setAction(this.actionType);
				this.lastStep = -1;
				this.moveState = 24;
			}
			else if (this.moveState == 4) {
				this.setState((byte) 0);
			}
			break;
		case 25:
            // Requests 25 and 26 never call setFacing, so the player keeps the facing left by the
            // last left or right move.
            this.lastMoveKey = 2;
            if (this.moveState == 0 || this.moveState == 4 ||
            		this.moveState == 1 || this.moveState == 15 ||
            			this.moveState == 26) {
                if (Scene.currentMap != 0) {
                    this.actionType = 1;
                    this.sprite.setAction(this.actionType);
                }
                this.lastStep = -1;
                this.moveState = 25;
            }
			break;
		case 26:
            this.lastMoveKey = 8;
            if (this.moveState == 0 || this.moveState == 4 ||
            		this.moveState == 1 || this.moveState == 15 ||
            			this.moveState == 25) {
                if (Scene.currentMap != 0) {
                    this.actionType = 1;
                    this.sprite.setAction(this.actionType);
                }
                this.lastStep = -1;
                this.moveState = 26;
            }
			break;
		case 27:
			if (this.moveState == 0 || this.moveState == 25 ||
					this.moveState == 26 || this.moveState == 1 ||
					this.moveState == 15) {
				startSkillEffect(SkillTable.effectKinds[skillIds[3]]);
				this.actionType = 16;
				this.sprite.setAction(this.actionType);
				this.lastStep = -1;
				this.moveState = 27;
				// State 27 is the only state that resets lastDirection.
				lastDirection = GameConstants.DIRECTION_DEFAULT;
			}
			break;
		case 28:
			if (this.moveState == 0 || this.moveState == 25 ||
					this.moveState == 26 || this.moveState == 1 ||
					this.moveState == 15) {
				startSkillEffect(SkillTable.effectKinds[skillIds[4]]);
				this.actionType = 17;
				this.sprite.setAction(this.actionType);
				this.lastStep = -1;
				this.moveState = 28;
			}
			break;
		case 29:
			if (this.moveState == 0 || this.moveState == 25 ||
					this.moveState == 26 || this.moveState == 1 ||
					this.moveState == 15) {
				startSkillEffect(SkillTable.effectKinds[skillIds[5]]);
				this.actionType = 18;
				this.sprite.setAction(this.actionType);
				this.lastStep = -1;
				this.moveState = 29;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * An index of 0 or less leaves the battle scene's skill effect untouched. Index 1 or 2 lasts
	 * 12, and 3 or more lasts 20; for example, index 4 gives a duration of 20.
	 */
	private static void startSkillEffect(byte index) {
		if (index > 0)
		{
			Scene.app.battleScene.skillEffect.kind = index;
			if (index <= 2)
				Scene.app.battleScene.skillEffect.duration = 12;
			else
				Scene.app.battleScene.skillEffect.duration = 20;
		}
	}

	/**
	 * Steps actions 10, 11, 12, 13 and back to 10, moving on only when the current animation has
	 * finished. Any other actionType is left alone.
	 */
	public final void advanceCombo() {
		if (this.actionType == 10) {
            if (this.sprite.isFinished()) {
                this.actionType = 11;
                this.sprite.setAction(this.actionType);
            }
		}
		else if (this.actionType == 11) {
            if (this.sprite.isFinished()) {
                this.actionType = 12;
                this.sprite.setAction(this.actionType);
            }
		}
		else if (this.actionType == 12) {
            if (this.sprite.isFinished()) {
                this.actionType = 13;
                this.sprite.setAction(this.actionType);
            }
		}
		else if (this.actionType == 13 && this.sprite.isFinished()) {
            this.actionType = 10;
            this.sprite.setAction(this.actionType);
		}
	}
	
	public AnimatedSprite secondSprite;

	public final int getX() {
		return this.x;
	}

	/**
	 * The depth value is simply the y coordinate.
	 */
	public final int getDepth() {
		return this.y;
	}

	public final void draw(Graphics g, int camX, int camY) {
		if (this.visible) {
			int[] eff;
			// World coordinates are turned into screen coordinates by subtracting the camera
			// position.
			this.sprite.setOffset(this.x - camX, this.y - camY);
			this.sprite.paint(g);
    		// In states 16 and 23 the sprite uses advanceStep. In other states it advances only
    		// when not in battle, so in battle its frame holds still.
    		if (this.moveState == 16 || this.moveState == 23) {
                if (this.lastStep != this.sprite.getStep()) {
                    this.lastStep = this.sprite.getStep();
                }
                this.sprite.advanceStep();
    		}
    		else if (!this.inBattle) {
                if (this.lastStep != this.sprite.getStep()) {
                    this.lastStep = this.sprite.getStep();
                }
                this.sprite.nextFrame();
    		}
    		if (this.overlayIndex >= 0) {
    			// The action is set only when it differs, so the same action is not applied again
    			// on every frame.
    			if (this.overlaySprite.getAction() != this.overlayIndex) {
    				this.overlaySprite.setAction(this.overlayIndex);
    			}
    			// The overlay is raised by bodyHeight, which the constructor reads from box
    			// 1 (the body box).
    			this.overlaySprite.setOffset(this.x - camX, this.y - camY - this.bodyHeight);
    			this.overlaySprite.paint(g);
    			this.overlaySprite.nextFrame();
    		}
    		
    		// Mode 1 plays the shared level-up sprite once at the sprite's offset and switches itself
    		// off when the animation ends.
    		if (this.effectMode == 1)
    		{
    			Scene.app.battleScene.levelUpSprite.setOffset(this.sprite.getOffsetX(), this.sprite.getOffsetY());
    			Scene.app.battleScene.levelUpSprite.paint(g);
    			Scene.app.battleScene.levelUpSprite.nextFrame();
    			if (Scene.app.battleScene.levelUpSprite.isFinished())
    			{
    				this.effectMode = 0;
    			}
    		}
    		
    		if (this.effectTimer > 0) {
    			if (this.effectType == 0) {
	    			if (Scene.app.menuImages[21] != null &&
	   	    				Scene.app.menuImages[20] != null) {
						Scene.splitDigits(this.effectValue);
						// Anchor 17 is TOP | HCENTER. The y offset is -56 + timer * 7: at timer 10
						// the number sits 14 px below the base, and at timer 1 it is 49 px above.
						// It rises 7 px per frame, and image 21 is drawn 10 px left of centre
						// beside it.
						g.drawImage(Scene.app.menuImages[21], this.x - camX - 10,
								this.y - camY - 16 - 40 + this.effectTimer * 7, 17);
						Scene.app.battleScene.drawNumberBounce(g, Scene.app.menuImages[20], this.effectValue, 
								this.x - camX,
								this.y - camY - 16 - 40 + this.effectTimer * 7,
								17,
								this.effectTimer);
	    			}
    			}
    			else {
	    			// If either image is missing, nothing is drawn, but the timer below still runs
	    			// down.
	    			if (Scene.app.menuImages[22] != null &&
	   	    				Scene.app.menuImages[23] != null) {
						Scene.splitDigits(this.effectValue);
						g.drawImage(Scene.app.menuImages[23], this.x - camX - 10,
								this.y - camY - 16 - 40 + this.effectTimer * 7, 17);
						Scene.app.battleScene.drawNumberBounce(g, Scene.app.menuImages[22], this.effectValue, 
								this.x - camX,
								this.y - camY - 16 - 40 + this.effectTimer * 7,
								17,
								this.effectTimer);
	    			}
    			}
				// The value is cleared only when the timer runs out, so the same value is redrawn on
				// every frame until then.
				--this.effectTimer;
				// The timer is a byte and counts down only while it is above 0.
				if (this.effectTimer == 0)
					this.effectValue = 0;
    		}
    		
    		if (this.damageTexts.size() > 0) {
    			// i advances only when an entry is kept. A removal shifts the next entry into
    			// index i, so it is checked in the same pass.
    			for (int i = 0; i < this.damageTexts.size();) {
        			// An entry reaching 0 frames is drawn once more at that frame and then removed
        			// on the next call.
        			if ((eff = (int[])this.damageTexts.elementAt(i))[1] > 0) {
        				// A normal hit uses menu image 0 and a critical hit uses image 1. Slot 0
        				// is centred, slot 1 is 15 px left and slot 2 is 15 px right.
        				if (eff[2] == 0) {
        	    			if (Scene.app.menuImages[0] != null) {
        	    				if (eff[3] == 0) {
                					// The y offset is -81 + frames * 7, so damage numbers start 25
                					// px higher than the effect number and rise at the same rate.
                					Scene.app.battleScene.drawNumberBounce(g, Scene.app.menuImages[0], eff[0], 
                							this.x - camX,
                							this.y - camY - 16 - 65 + eff[1] * 7,
                							17,
                							eff[1]);
        	    				}
        	    				else if (eff[3] == 1) {
                					Scene.app.battleScene.drawNumberBounce(g, Scene.app.menuImages[0], eff[0], 
                							this.x - camX - 15,
                							this.y - camY - 16 - 65 + eff[1] * 7,
                							17,
                							eff[1]);
        	    				} else {
                					Scene.app.battleScene.drawNumberBounce(g, Scene.app.menuImages[0], eff[0], 
                							this.x - camX + 15,
                							this.y - camY - 16 - 65 + eff[1] * 7,
                							17,
                							eff[1]);
        	    				}
        	    			}
        				}
        				else {
        	    			if (Scene.app.menuImages[1] != null) {
        	    				if (eff[3] == 0) {
                					Scene.app.battleScene.drawNumberBounce(g, Scene.app.menuImages[1], eff[0], 
                							this.x - camX,
                							this.y - camY - 16 - 65 + eff[1] * 7,
                							17,
                							eff[1]);
        	    				}
        	    				else if (eff[3] == 1) {
                					Scene.app.battleScene.drawNumberBounce(g, Scene.app.menuImages[1], eff[0], 
                							this.x - camX - 15,
                							this.y - camY - 16 - 65 + eff[1] * 7,
                							17,
                							eff[1]);
        	    				} else {
                					Scene.app.battleScene.drawNumberBounce(g, Scene.app.menuImages[1], eff[0], 
                							this.x - camX + 15,
                							this.y - camY - 16 - 65 + eff[1] * 7,
                							17,
                							eff[1]);
        	    				}
        	    			}
        				}
        				--eff[1];
        				++i;
        			}
        			else {
        				this.damageTexts.removeElementAt(i);
        			}
    			}
    			
    		}
    	}
    }
}
