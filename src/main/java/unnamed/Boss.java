/*
 * Keeps one map monster that fights the player. The constructors take the stats by monsterId from
 * Monster's tables. A type above 10 marks a boss and is cut by 10. Ranged kinds 1, 3, 5, 6 and 7
 * also carry an attack effect. GameScreen ties the methods together: attack hits the player on
 * touch and applyDamage queues floating numbers. draw paints the body, the overhead icon, the hit
 * and death effects and the HP bar, in the depth order getDepth gives. Once the death effect has
 * played, dead is set and drawing stops.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 怪物类
 */
public final class Boss extends Actor implements DepthSprite {
    /**
     * Index into every Monster table and into Monster.npcIndexes, which picks the body sprite.
     */
    public short monsterId;
    public byte state;
    /**
     * Holds the type less 10 for bosses. It chooses whether an attack effect loads and which /npc
     * variant is used.
     */
    public byte kind;
    /**
     * 攻击特效资源ID
     */
    private byte resourceId;
    public byte effectAction;
    /**
     * attack reads only the first entry, and only in state 7.
     */
    public int[] skillIds;
    /**
     * Top-left of the spawn area; loadStats puts x and y at its centre.
     */
    private short spawnX;
    private short spawnY;
    public short width;
    public short height;
    /**
     * Box of frame 1. Its width and height size the HP bar and place the damage numbers above the
     * head.
     */
    private int[] frameRect;
    private int frameWidth;
    private int frameHeight;
    /**
     * Stays null for kinds that are not ranged, so every setDirection on it is guarded by kind 1.
     */
    public AnimatedSprite effectAnim;
    public AnimatedSprite hitEffect;
    /**
     * When it finishes, draw sets dead, which hides the monster from then on.
     */
    public AnimatedSprite deathEffect;
    public boolean dead = false;
    public boolean visible = true;
    public int lastAttackTime;
    public boolean attacking = false;
    public boolean boss = false;
    public int rewardExp;
    public int kills;
    /**
     * Each entry is int[4]: damage, ticks left, crit flag (1 or 0) and a horizontal slot from 0 to
     * 2.
     */
    private Vector damageNumbers = new Vector();

    /**
     * Loads the sprites itself. A loading failure is only printed and leaves that sprite null.
     */
    public Boss(short id, byte type, short spawnX, short spawnY, short width, short height, byte effectId, byte effectAction) {
        this.monsterId = id;
        this.kind = type;
        // For example, type 13 gives a boss of kind 3.
        if (this.kind > 10) {
            this.boss = true;
            this.kind = (byte) (this.kind - 10);
        }

        this.resourceId = effectId;
        this.effectAction = effectAction;
        this.spawnX = spawnX;
        this.spawnY = spawnY;
        this.width = width;
        this.height = height;
        if (this.kind == 1 || this.kind == 3 || this.kind == 5 || this.kind == 6 || this.kind == 7) {
            System.out.println("加载远程怪物攻击动画..." + this.resourceId + "//" + this.effectAction);

            try {
                // The effect image set comes from folder /other, indexed by resourceId.
                FrameData effectFrames = ResourceLoader.load("/other", false, this.resourceId);
                this.effectAnim = new AnimatedSprite(effectFrames, 0, 0);
                this.effectAnim.setAction(this.effectAction);
                this.effectAnim.setStep(0);
            } catch (Exception e) {
                System.out.println("远程怪物攻击动画加载资源出错...");
            }
        }

        this.overlaySprite = new AnimatedSprite(Scene.overlayTemplate);
        byte spriteId = Monster.npcIndexes[this.monsterId];

        try {
            FrameData frames;
            // Variant rule: kind 6 uses variant 2, kind 7 variant 3, kinds 4 and 5 variant 1, and
            // every other kind the base set.
            if (this.kind == 6) {
                frames = ResourceLoader.loadVariant("/npc", false, spriteId, 2);
            } else if (this.kind == 7) {
                frames = ResourceLoader.loadVariant("/npc", false, spriteId, 3);
            } else if (this.kind != 4 && this.kind != 5) {
                frames = ResourceLoader.load("/npc", false, spriteId);
            } else {
                frames = ResourceLoader.loadVariant("/npc", false, spriteId, 1);
            }

            this.sprite = new AnimatedSprite(frames, 0, 0);
            // x and y are not placed yet; loadStats sets the real offset afterwards.
            this.sprite.setOffset(this.x, this.y);
            this.setFacing(GameConstants.FACE_LEFT);
            // The box of frame 0 gives the actor's box size.
            int[] bounds = this.sprite.getFrameRect(0);
            this.boxWidth = bounds[2];
            this.boxHeight = bounds[3];
            // Direction 0 matches the FACE_LEFT facing just set; updateFacing switches it to 1
            // when turning right.
            if (this.kind == 1) {
                this.effectAnim.setDirection((byte) 0);
            }

            this.setState((byte) 0);
            this.sprite.setStep(0);
        } catch (Exception e) {
            System.out.println("怪物加载资源出错...");
        }

        this.loadStats();
    }

    public final void setState(byte state) {
        this.state = state;
        this.sprite.setAction(state);
    }

    /**
     * Builds the monster from already loaded templates and does no resource I/O. The sprites are
     * new AnimatedSprite instances made from the templates.
     */
    public Boss(AnimatedSprite spriteTemplate, AnimatedSprite effectTemplate, short id, byte type, short spawnX, short spawnY, short width, short height, byte effectId, byte effectAction) {
        this.monsterId = id;
        this.kind = type;
        if (this.kind > 10) {
            this.boss = true;
            this.kind = (byte) (this.kind - 10);
        }

        this.resourceId = effectId;
        this.effectAction = effectAction;
        this.spawnX = spawnX;
        this.spawnY = spawnY;
        this.width = width;
        this.height = height;
        if (this.kind == 1 || this.kind == 3 || this.kind == 5 || this.kind == 6 || this.kind == 7) {
            System.out.println("加载远程怪物攻击动画...");
            // effectTemplate must not be null for the ranged kinds, since it is copied here.
            this.effectAnim = new AnimatedSprite(effectTemplate);
            this.effectAnim.setAction(this.effectAction);
            this.effectAnim.setStep(0);
        }

        this.overlaySprite = new AnimatedSprite(Scene.overlayTemplate);
        this.sprite = new AnimatedSprite(spriteTemplate);
        spriteTemplate.setOffset(this.x, this.y);
        this.setFacing(GameConstants.FACE_LEFT);
        int[] bounds = spriteTemplate.getFrameRect(0);
        this.boxWidth = bounds[2];
        this.boxHeight = bounds[3];
        if (this.kind == 1) {
            this.effectAnim.setDirection((byte) 0);
        }

        this.setState((byte) 0);
        this.sprite.setStep(0);
        this.loadStats();
    }

    /**
     * Reads Scene.app.battleScene.gameMap, so the map, its camera and its player must exist before
     * a Boss is built.
     */
    private void loadStats() {
        this.frameRect = this.sprite.getFrameRect(1);
        this.frameWidth = this.frameRect[2];
        this.frameHeight = this.frameRect[3];
        this.bodyWidth = this.frameWidth;
        this.bodyHeight = this.frameHeight;
        // For example, spawnX 100 and width 40 give x 120.
        this.x = (short) (this.spawnX + this.width / 2);
        this.y = (short) (this.spawnY + this.height / 2);
        this.sprite.setOffset(this.x - Scene.app.battleScene.gameMap.cameraX, this.y - Scene.app.battleScene.gameMap.cameraY);
        // maxHp takes the base hp and serves as the maximum hp for the HP bar.
        this.maxHp = Monster.hpTable[this.monsterId];
        this.hp = Monster.hpTable[this.monsterId];
        this.maxMp = Monster.mpTable[this.monsterId];
        this.currentMp = Monster.mpTable[this.monsterId];
        this.attack = Monster.attackTable[this.monsterId];
        this.defense = Monster.defenseTable[this.monsterId];
        this.magicAttack = Monster.magicAttackTable[this.monsterId];
        this.magicDefense = Monster.magicDefenseTable[this.monsterId];
        this.agility = Monster.agilityTable[this.monsterId];
        this.hitRate = Monster.hitRateTable[this.monsterId];
        this.dodgeRate = Monster.dodgeRateTable[this.monsterId];
        this.level = Monster.levelTable[this.monsterId];
        this.expPoints = Monster.expTable[this.monsterId];
        this.gold = Monster.goldTable[this.monsterId];
        // Starts out facing the player.
        this.updateFacing(Scene.app.battleScene.gameMap.player.sprite);
    }

    /**
     * Hits only when this sprite's box 0 touches the player's box 1 and the player is not in state
     * 6, 7 or 27. It returns whether the hit landed.
     */
    public final boolean attack() {
        if (this.sprite.collidesWith(Scene.app.battleScene.gameMap.player.sprite, 0, 1) && Scene.app.battleScene.gameMap.player.moveState != 6 && Scene.app.battleScene.gameMap.player.moveState != 7 && Scene.app.battleScene.gameMap.player.moveState != 27) {
            // A player already in 18 gets 18 again. A player already hurt (state 4) keeps it; any
            // other state becomes 4.
            if (Scene.app.battleScene.gameMap.player.moveState == 18) {
                Scene.app.battleScene.gameMap.applyPlayerState((byte) 18, Scene.app.battleScene.gameMap.player);
            } else if (Scene.app.battleScene.gameMap.player.moveState != 4) {
                Scene.app.battleScene.gameMap.applyPlayerState((byte) 4, Scene.app.battleScene.gameMap.player);
            }

            // The roll decides the crit flag, which goes into the damage and the player's display.
            boolean crit = CombatMath.rollHit(this, Scene.app.battleScene.gameMap.player);
            int damage = 0;
            // State 2 is the plain attack and state 7 the skill. In any other state the touch
            // still lands with 0 damage.
            if (this.state == 2) {
                damage = CombatMath.computeDamage(crit, this, Scene.app.battleScene.gameMap.player);
            } else if (this.state == 7) {
                // The skill's SkillTable.damageTypes entry picks the formula: 0 physical, 1 magic,
                // 2 mixed. Any other value leaves the damage at 0.
                if (SkillTable.damageTypes[this.skillIds[0]] == 0) {
                    damage = CombatMath.physicalSkillDamage(SkillTable.skillPowers[this.skillIds[0]], this, Scene.app.battleScene.gameMap.player);
                } else if (SkillTable.damageTypes[this.skillIds[0]] == 1) {
                    damage = CombatMath.magicSkillDamage(SkillTable.skillPowers[this.skillIds[0]], this, Scene.app.battleScene.gameMap.player);
                } else if (SkillTable.damageTypes[this.skillIds[0]] == 2) {
                    damage = CombatMath.mixedSkillDamage(SkillTable.skillPowers[this.skillIds[0]], this, Scene.app.battleScene.gameMap.player);
                }
            }

            // The player's combo restarts and his timestamp is renewed on every landed hit.
            Scene.app.battleScene.gameMap.player.comboStep = 0;
            Scene.app.battleScene.gameMap.player.timestamp = System.currentTimeMillis();
            Scene.app.battleScene.gameMap.player.applyDamage(damage, crit);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns only when the target is on the other side. At equal x the facing stays.
     */
    public final void updateFacing(AnimatedSprite target) {
        if (this.facing == GameConstants.FACE_LEFT) {
            if (target.getOffsetX() > this.sprite.getOffsetX()) {
                this.setFacing(GameConstants.FACE_RIGHT);
                if (this.kind == 1) {
                    this.effectAnim.setDirection((byte) 1);
                }
            }
        } else if (this.facing == GameConstants.FACE_RIGHT && target.getOffsetX() < this.sprite.getOffsetX()) {
            this.setFacing(GameConstants.FACE_LEFT);
            if (this.kind == 1) {
                this.effectAnim.setDirection((byte) 0);
            }
        }

    }

    /**
     * HP never drops below 0. A blow of 30 at 20 HP leaves 0, yet 30 is still shown.
     */
    public final void applyDamage(int damage, boolean crit) {
        this.hp -= damage;
        if (this.hp < 0) {
            this.hp = 0;
        }

        int[] entry;
        (entry = new int[4])[0] = damage;
        entry[1] = GameConstants.DAMAGE_TEXT_TICKS;
        if (crit) {
            entry[2] = 1;
        } else {
            entry[2] = 0;
        }

        if (this.damageNumbers.size() > 0) {
            // The slot follows the last queued entry: after slot 2 comes 0. Slot 0 draws centred,
            // 1 draws 15 px left and 2 draws 15 px right, so hits in a row do not overlap.
            entry[3] = (((int[]) this.damageNumbers.elementAt(this.damageNumbers.size() - 1))[3] + 1) % 3;
        } else {
            entry[3] = 0;
        }

        this.damageNumbers.addElement(entry);
    }

    public final int getX() {
        return this.x;
    }

    /**
     * The anchor y, so GameScreen sorts the monster by its feet and lower figures paint over
     * higher ones.
     */
    public final int getDepth() {
        return this.y;
    }

    /**
     * Each call also advances every animation one frame, so the animation speed follows the draw
     * rate.
     */
    public final void draw(Graphics g, int camX, int camY) {
        if (!this.dead && this.visible) {
            this.sprite.setOffset(this.x - camX, this.y - camY);
            this.sprite.paint(g);
            this.sprite.nextFrame();
            // A negative overlayIndex hides the overhead sprite.
            if (this.overlayIndex >= 0) {
                if (this.overlaySprite.getAction() != this.overlayIndex) {
                    this.overlaySprite.setAction(this.overlayIndex);
                }

                // The icon sits at the top of the body, bodyHeight above the anchor.
                this.overlaySprite.setOffset(this.x - camX, this.y - this.bodyHeight - camY);
                this.overlaySprite.paint(g);
                this.overlaySprite.nextFrame();
            }

            if (this.hitEffect != null) {
                // The hit effect plays once at mid-body, then is dropped.
                this.hitEffect.setOffset(this.x - camX, this.y - this.bodyHeight / 2 - camY);
                this.hitEffect.paint(g);
                this.hitEffect.nextFrame();
                if (this.hitEffect.isFinished()) {
                    this.hitEffect = null;
                }
            }

            if (this.deathEffect != null) {
                this.deathEffect.setOffset(this.x - camX, this.y - camY);
                this.deathEffect.paint(g);
                this.deathEffect.nextFrame();
                if (this.deathEffect.isFinished()) {
                    this.deathEffect = null;
                    this.dead = true;
                }
            }

            // The bar and the numbers are drawn last, over the effects.
            this.drawUIBars(g, camX, camY);
        }
    }

    /**
     * 绘制怪物 HP 条 + 飘字
     * @param g 图形对象
     * @param camX 摄像机 X 偏移
     * @param camY 摄像机 Y 偏移
     */
    private void drawUIBars(Graphics g, int camX, int camY) {
        // The HP bar shows only while at least one damage number is still alive.
        if (damageNumbers.size() <= 0) {
            return;
        }

        // 绘制 HP 条显示
        g.setColor(16711680);  // 红色
        // The bar is scaled by hp over maxHp. With hp 50, maxHp 200 and frameWidth 40, it is 10 px
        // wide.
        g.fillRect(x - camX - frameWidth / 2, y - camY - frameHeight - 5,
                hp * frameWidth / maxHp, 4);
        // The border always spans the full frameWidth, so it frames the red fill as a gauge.
        g.setColor(0);  // 黑色边框
        g.drawRect(x - camX - frameWidth / 2, y - camY - frameHeight - 5,
                frameWidth, 4);

        // 绘制所有飘字
        int i = 0;
        // Entries whose ticks are used up are removed here, a draw after their last showing.
        while (i < damageNumbers.size()) {
            int[] damageNum = (int[]) damageNumbers.elementAt(i);

            // After a removal, i stays where it is, so the next entry is not skipped.
            if (damageNum[1] <= 0) {
                // 移除已结束的飘字
                damageNumbers.removeElementAt(i);
                continue;
            }

            // 根据标志选择数字图片
            if (damageNum[2] == 0) {
                if (Scene.app.menuImages[0] != null) {
                    // Y is the head line minus 55 plus 7 per tick left. At 9 ticks the number is 8
                    // px below frameHeight above the anchor; at 1 tick it is 48 px above it, so it
                    // rises 56 px.
                    if (damageNum[3] == 0) {
                        Scene.app.battleScene.drawNumberBounce(g, Scene.app.menuImages[0], damageNum[0],
                                x - camX,
                                y - camY - frameHeight - 55 + damageNum[1] * 7, 17, damageNum[1]);
                    } else if (damageNum[3] == 1) {
                        Scene.app.battleScene.drawNumberBounce(g, Scene.app.menuImages[0], damageNum[0],
                                x - camX - 15,
                                y - camY - frameHeight - 55 + damageNum[1] * 7, 17, damageNum[1]);
                    } else {
                        Scene.app.battleScene.drawNumberBounce(g, Scene.app.menuImages[0], damageNum[0],
                                x - camX + 15,
                                y - camY - frameHeight - 55 + damageNum[1] * 7, 17, damageNum[1]);
                    }
                }
            } else {
                // Entries with the crit flag use menuImages[1]. Entries without it use menuImages[0]. A
                // null image skips drawing but still counts the frame down.
                if (Scene.app.menuImages[1] != null) {
                    if (damageNum[3] == 0) {
                        Scene.app.battleScene.drawNumberBounce(g, Scene.app.menuImages[1], damageNum[0],
                                x - camX,
                                y - camY - frameHeight - 55 + damageNum[1] * 7, 17, damageNum[1]);
                    } else if (damageNum[3] == 1) {
                        Scene.app.battleScene.drawNumberBounce(g, Scene.app.menuImages[1], damageNum[0],
                                x - camX - 15,
                                y - camY - frameHeight - 55 + damageNum[1] * 7, 17, damageNum[1]);
                    } else {
                        Scene.app.battleScene.drawNumberBounce(g, Scene.app.menuImages[1], damageNum[0],
                                x - camX + 15,
                                y - camY - frameHeight - 55 + damageNum[1] * 7, 17, damageNum[1]);
                    }
                }
            }

            // 更新飘字剩余帧数
            damageNum[1]--;
            // i moves on only when the entry was kept.
            i++;
        }
    }
}
