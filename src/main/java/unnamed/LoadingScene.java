/*
 * Runs a staged load that is spread over many frames, for either the start menu (mode 2) or a
 * battle map (mode 3). switchScreen makes this scene current, stores the mode and resets the
 * counter scrollY. Each tick then raises scrollY by one and runs the step tied to that value. For
 * a map, the steps rebuild the map's monsters, bosses, portals, chests, obstacles, NPCs,
 * merchants, traps and images from the map's object list and the saved event records. draw shows a
 * sprite frame and a number from 0 to 100 taken from the same counter, and once scrollY reaches 50
 * the scene passed via loadPhase is initialised and made current.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * 加载界面负责触发各场景资源的分阶段加载，并在进度条推进的过程中展示过渡提示。 界面借助 {@link AnimatedSprite} 与 {@link MatrixFont} 绘制加载动画与文本。
 */
public final class LoadingScene extends Scene {
	/**
	 * Offset added to 44 to pick which entry of Scene.texts is shown as the tip; it is rolled
	 * again by each setUpPhase.
	 */
	private int tipIndex;
	/**
	 * Built lazily by the first setUpPhase and then kept, since release does nothing with it; draw
	 * uses it without a null check, so setUpPhase must run before the first draw.
	 */
	private AnimatedSprite loadingSprite;

	/**
	 * Chooses the step table in tick and the destination at the end. Only 2 and 3 do any work; any
	 * other value lets the counter reach 50 with no steps run.
	 */
	private byte loadMode;

	/**
	 * Empty, so calling it at the end of tick frees nothing; the loading sprite stays cached for
	 * the next load.
	 */
	public final void release() {
	}

	/**
	 * The button and input handlers below are all empty, so keys and pointer events are ignored
	 * while loading runs.
	 */
	public final void buildButtons(byte newPhase) {
	}

	public final void onKeyUp() {
	}

	public final void onPointerPressed() {
	}

	/**
	 * 切换到加载流程并初始化当前场景。
	 *
	 * @param previousScreen 切换前的界面，非空时调用其 release()
	 * @param mode           加载模式，2 为开始菜单，3 为战斗地图
	 * @param targetPhase    传给当前场景初始化的参数
	 */
	public final void switchScreen(Scene previousScreen, byte mode, byte targetPhase) {
        // Dropping the tip lines stops the previous tip from being drawn until setUpPhase builds a
        // new one.
        this.textLines = null;
		System.out.println("切换屏幕!~");
		// Music stops for the whole load; step 45 of each mode starts the destination's track
		// again.
		app.musicPlayer.stop();
		this.loadMode = mode;

		// The loading scene is made current and initialised before loading begins, and scrollY is
		// reset to 0 so tick restarts at step 1.
		app.scene = app.loadingScene;
		this.scrollY = 0;

		// targetPhase goes to this loading scene's own init. The destination scene is later
		// initialised with this.phase, which is the value set by loadPhase.
		app.scene.init((byte) -1, targetPhase);

		// The previous screen is released only after the loading scene is current, so nothing
		// draws it afterwards; null skips the release.
		if (previousScreen != null) {
			previousScreen.release();
		}
	}

	public final void onPointerReleased() {
	}

	/**
	 * 记录加载完成后传给目标场景初始化的参数。
	 */
	public final void loadPhase(byte targetPhase) {
		// Stored in the inherited phase field, which tick reads when loading completes, so call
		// this before the counter reaches 50.
		this.phase = targetPhase;
	}

	public final void releaseUnusedImages() {
	}

	public final void onKeyDown() {
	}

	/**
	 * 生成加载界面所需的提示文本并重置进度，为渲染准备数据。
	 */
	public final void setUpPhase(byte newPhase) {
		// Picks a random tip each time the loading scene is set up, so consecutive loads can show
		// different tips.
		this.tipIndex = CombatMath.rollUpTo(6);
        this.allocateTextLines(1);
		// The tip is wrapped to the 240 px screen width minus the text margin; draw then prints
		// each wrapped line centred at x 120.
		int[][] tipLines = MatrixFont.getInstance().wrapLines(Scene.texts[44 + this.tipIndex], 240 - GameConstants.textMargin);
		this.textLines[0] = tipLines;
		// Resetting the counter here keeps the first draw at frame 0 and a shown value of 0.
		this.scrollY = 0;
		if (this.loadingSprite == null) {
			this.loadingSprite = Scene.loadSprite("/load", 0);
		}
	}

	/**
	 * 绘制加载进度与提示文本，同时根据加载进度切换动画帧。
	 */
	public final void draw() {
		graphics.setColor(0x00000000);
		graphics.fillRect(0, 0, 240, 320);
		this.loadingSprite.setOffset(120, 160);
		// Five counter steps share one sprite frame. For example, scrollY 23 gives frame 4, and
		// scrollY 50 gives 10, which is capped to 9, the last frame used.
		int frameIndex = this.scrollY / 5;
		if (frameIndex > 9) {
			frameIndex = 9;
		}
		this.loadingSprite.setStep(frameIndex);
		this.loadingSprite.paint(graphics);

		// The clip is reset to the full 240×320 screen, so the text below is not cut by whatever
		// clip the sprite paint left behind.
		graphics.setClip(0, 0, 240, 320);
		if (textLines != null) {
			// Each wrapped line is drawn one lineHeight lower, starting at y 220.
			for (int i = 0; i < textLines[0].length; i++) {
				MatrixFont.getInstance().drawText(graphics, textLines[0][i],
						120, 20 + i * GameConstants.lineHeight + 200,
						0xFDFEF9,
						0x9A6845,
						17, 1);
			}
		}
		// Doubling maps the counter range 0..50 onto 0..100; for example, scrollY 37 is shown as
		// 74.
		drawNumber(graphics, this.scrollY << 1, 120, 280, 0xFFFFFF, 3);
		// A single font glyph, code 70, is drawn just right of the number, at x 135 on the same
		// row.
		MatrixFont.getInstance().drawText(graphics, new int[]{70}, 135, 280, 0xFFFFFF, 0, 3, 0);
	}

	/**
	 * 承担核心加载逻辑：根据进度值分阶段初始化地图对象、怪物、机关、音频等资源。 每次调用都会推进游戏内计数器并在最后一帧完成时触发主界面的初始化。
	 */
	public final void tick() {
		// Each call runs at most one step. The increment comes before the switch, so calls 1 to 50
		// after a reset run steps 1 to 50, and the 51st call takes the else branch and switches
		// scenes. Values with no case only move the bar.
		if (this.scrollY < 50) {
			this.scrollY++;
			if (this.loadMode == 2) {
				switch (this.scrollY) {
					case 1:
						// The start scene is released first, and its init runs again only when the
						// load ends.
						app.startScene.release();
						break;

                    case 30:
                        // Game state is reset midway through the menu load, and the remaining menu
                        // steps set the scene id and the music.
                        app.battleScene.resetGame();
                        break;

                    case 40:
						sceneId = 1;
						break;

					case 45:
						// The menu always plays track 1 and reopens with its selection at index 0.
						app.musicId = 1;
						if (app.musicOn) {
							app.playMusic(-1);
						}
						app.startScene.savedMenuIndex = 0;
						break;
				}
			} else if (this.loadMode == 3) {
				switch (this.scrollY) {
					case 1:
						// Step 1 empties the shot, burst, pending-drop and damage-text lists and
						// clears talkingNpc, so nothing from the previous map is carried into the
						// new one.
						app.battleScene.gameMap.rangedShots.removeAllElements();
						app.battleScene.gameMap.artilleryShots.removeAllElements();
						app.battleScene.gameMap.skillBursts.removeAllElements();
						app.battleScene.gameMap.skillShots.removeAllElements();
						app.battleScene.pendingDrops.removeAllElements();
						app.battleScene.stepCount = 0;
						app.battleScene.gameMap.talkingNpc = null;

						app.battleScene.gameMap.player.damageTexts.removeAllElements();
						break;
					case 3:
						app.battleScene.gameMap.player.reserved = 0;
						// Step 3 loads the map data. Every later step reads what it fills in
						// (objects, mapWidth, mapHeight and the tile layers), so this step must
						// come first.
						app.battleScene.gameMap.loadMap(currentMap);
						break;
					case 4:
						// Setting lastRegenTime to 0 makes regeneration timing start again on the
						// new map.
						app.battleScene.gameMap.lastRegenTime = 0;
						break;
					case 29: {
						Player player = app.battleScene.gameMap.player;

						// spawnFacing 1 turns the player left and 2 turns them right; any other
						// value keeps the current facing, which the camera code below then reads.
						if (spawnFacing == 1) {
							player.setFacing(GameConstants.FACE_LEFT);
						} else if (spawnFacing == 2) {
							player.setFacing(GameConstants.FACE_RIGHT);
						}

						// Map 0 forces sprite action 19. Every other map sets the player's state
						// through applyPlayerState with mode 0.
						if (currentMap == 0) {
							player.sprite.setAction(19);
						} else {
							app.battleScene.gameMap.applyPlayerState((byte) 0, player);
						}

						app.battleScene.gameMap.player.setPosition(spawnX, spawnY);

						// 以下代码用于平移镜头，并把镜头坐标限制在地图范围内
						int cameraX = 0;
						int cameraY = 0;

						// The camera is placed so the player sits 160 px from the left edge when
						// facing left, or 80 px when facing right, and 106 px from the top. For
						// example, spawnX 400 facing left gives cameraX 240.
						if (player.facing == GameConstants.FACE_LEFT) {
							cameraX = spawnX - 160;
						} else if (player.facing == GameConstants.FACE_RIGHT) {
							cameraX = spawnX - 80;
						}
						cameraY = spawnY - 106;

						// The camera is clamped to the map so the 240×320 view never shows area
						// outside it. For example, spawnX 100 facing left gives -60, which
						// becomes 0. If a map is narrower than 240, the upper limit is negative,
						// and the lower check wins only when the value is below 0.
						if (cameraX < 0) {
							cameraX = 0;
						} else if (cameraX > app.battleScene.gameMap.mapWidth - 240) {
							cameraX = app.battleScene.gameMap.mapWidth - 240;
						}
						if (cameraY < 0) {
							cameraY = 0;
						} else if (cameraY > app.battleScene.gameMap.mapHeight - 320) {
							cameraY = app.battleScene.gameMap.mapHeight - 320;
						}
						app.battleScene.gameMap.cameraX = cameraX;
						app.battleScene.gameMap.cameraY = cameraY;

						// The player's sprite sits at screen coordinates, which are world minus
						// camera. For example, spawnX 400 and cameraX 240 draw the player at x
						// 160.
						player.sprite.setOffset(spawnX - app.battleScene.gameMap.cameraX, spawnY - app.battleScene.gameMap.cameraY);
					}
						break;


					case 30: {

						System.out.println("加载怪物");

						int currentMapId = currentMap;
						boolean monstersDead = false;
						// If a switchEvents record (setSwitch mode 1) is stored for this map, every monster created below
						// starts dead (dead, deathTime), timed from now.
						if (switchEvents.size() > 0) {
							for (int i = 0; i < switchEvents.size(); i++) {

								int[] record = (int[]) switchEvents.elementAt(i);
								if (record[0] == currentMapId) {
									monstersDead = true;
									break;
								}
							}

						}
						// noRespawn is kept on the shared scene state, so code outside this step
						// can tell that this map's monsters were loaded dead.
						noRespawn = monstersDead;
						// The list is cleared before the loop, so findMonster can only return
						// monsters built earlier in this pass. The first object of a group loads
						// its own sprite, and later ones reuse that sprite.
						app.battleScene.gameMap.monsters.removeAllElements();
						for (int i = 0; i < app.battleScene.gameMap.objects.length; i++) {
							if (app.battleScene.gameMap.objects[i].type == 2) {
								Monster newMonster;
								Monster template = findMonster(app.battleScene.gameMap.objects[i].id, app.battleScene.gameMap.objects[i].kind);
								if (template != null) {
									newMonster = new Monster(template.sprite, template.auxSprite, app.battleScene.gameMap.objects[i].id,
											app.battleScene.gameMap.objects[i].kind, app.battleScene.gameMap.objects[i].x, app.battleScene.gameMap.objects[i].y,
											app.battleScene.gameMap.objects[i].width, app.battleScene.gameMap.objects[i].height, app.battleScene.gameMap.objects[i].auxSpriteId,
											app.battleScene.gameMap.objects[i].auxAction);
								} else {
									newMonster = new Monster(app.battleScene.gameMap.objects[i].id,
											app.battleScene.gameMap.objects[i].kind, app.battleScene.gameMap.objects[i].x, app.battleScene.gameMap.objects[i].y,
											app.battleScene.gameMap.objects[i].width, app.battleScene.gameMap.objects[i].height, app.battleScene.gameMap.objects[i].auxSpriteId,
											app.battleScene.gameMap.objects[i].auxAction);
								}
								// Only monster kinds 2 to 7 get a skill list from the skill file.
								// Other kinds keep whatever their constructor set.
								if (newMonster.kind == 2 || newMonster.kind == 3 || newMonster.kind == 4 || newMonster.kind == 5
										|| newMonster.kind == 6 || newMonster.kind == 7) {
									loadMonsterSkillData(newMonster);
								}
								app.battleScene.gameMap.monsters.addElement(newMonster);
							}
						}
						// The dead marking is applied after every monster exists, so all of them
						// get nearly the same deathTime.
						if (monstersDead && app.battleScene.gameMap.monsters.size() > 0) {
							for (int i = 0; i < app.battleScene.gameMap.monsters.size(); i++) {
								Monster monster = (Monster) app.battleScene.gameMap.monsters.elementAt(i);
								monster.dead = true;
								monster.deathTime = System.currentTimeMillis();
							}
						}
					}
						break;

					case 31: {
						System.out.println("加载boss");
						// Like the monsters, the boss list starts empty, so findBoss only shares
						// sprites and effect animations among bosses built in this same pass.
						app.battleScene.gameMap.bosses.removeAllElements();
						for (int i = 0; i < app.battleScene.gameMap.objects.length; i++) {
							if (app.battleScene.gameMap.objects[i].type == 3) {
								Boss boss = null;

								Boss template = findBoss(app.battleScene.gameMap.objects[i].id, app.battleScene.gameMap.objects[i].kind);
								if (template != null) {
									boss = new Boss(template.sprite, template.effectAnim, app.battleScene.gameMap.objects[i].id,
											app.battleScene.gameMap.objects[i].kind, app.battleScene.gameMap.objects[i].x, app.battleScene.gameMap.objects[i].y,
											app.battleScene.gameMap.objects[i].width, app.battleScene.gameMap.objects[i].height, app.battleScene.gameMap.objects[i].auxSpriteId,
											app.battleScene.gameMap.objects[i].auxAction);
								} else {
									boss = new Boss(app.battleScene.gameMap.objects[i].id,
											app.battleScene.gameMap.objects[i].kind, app.battleScene.gameMap.objects[i].x, app.battleScene.gameMap.objects[i].y,
											app.battleScene.gameMap.objects[i].width, app.battleScene.gameMap.objects[i].height, app.battleScene.gameMap.objects[i].auxSpriteId,
											app.battleScene.gameMap.objects[i].auxAction);
								}

								// bossEvents records are read as [map, type, hidden/visible flag,
								// alive/dead flag]. The type is cut to a byte before comparing. If
								// several records match, the last one wins.
								for (int j = 0; j < bossEvents.size(); j++) {
									int[] record = (int[]) bossEvents.elementAt(j);
									if (record[0] == currentMap && (byte) record[1] == boss.monsterId) {
										if (record[2] == 0) {
											boss.visible = false;
										} else {
											boss.visible = true;
										}
										if (record[3] == 0) {
											boss.dead = false;
										} else {
											boss.dead = true;
										}
									}
								}

								// Every boss gets skill data whatever its kind, unlike monsters,
								// which are filtered by kind.
								loadBossSkillData(boss);

								app.battleScene.gameMap.bosses.addElement(boss);
							}
						}
					}
						break;
					case 32: {
						System.out.println("加载传");
						InputStream stream = null;
						DataInputStream dis = null;
						int length = 0;
						byte[] spriteIds = null;
						int[] x1s = null;
						int[] dialogRows = null;
						int[] x2s = null;
						int[] y2s = null;
						int[] targetMaps = null;
						int[] targetXs = null;
						int[] targetYs = null;
						byte[] targetFacings = null;
						byte[] targetMusicIds = null;
						byte[] y5s = null;
						byte[] x6s = null;
						try {
							// portal.bin is an int count followed by that many 33-byte records:
							// one byte, seven ints, then four bytes. Each field is read into its
							// own parallel array.
							stream = getClass().getResourceAsStream("/bin/portal.bin");

							dis = new DataInputStream(stream);
							length = dis.readInt();

							spriteIds = new byte[length];
							x1s = new int[length];
							dialogRows = new int[length];
							x2s = new int[length];
							y2s = new int[length];
							targetMaps = new int[length];
							targetXs = new int[length];
							targetYs = new int[length];
							targetFacings = new byte[length];
							targetMusicIds = new byte[length];
							y5s = new byte[length];
							x6s = new byte[length];
							for (int i = 0; i < length; i++) {
								spriteIds[i] = dis.readByte();
								x1s[i] = dis.readInt();
								dialogRows[i] = dis.readInt();
								x2s[i] = dis.readInt();
								y2s[i] = dis.readInt();
								targetMaps[i] = dis.readInt();
								targetXs[i] = dis.readInt();
								targetYs[i] = dis.readInt();
								targetFacings[i] = dis.readByte();
								targetMusicIds[i] = dis.readByte();
								y5s[i] = dis.readByte();
								x6s[i] = dis.readByte();
							}
							dis.close();
							stream.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
						Interactable interactable = null;
						app.battleScene.gameMap.interactables.removeAllElements();
						// The dialog matrix is read again each time this step runs. Each portal
						// then copies its row from it.
						int[][] dialogLines = MatrixFont.getInstance().loadMatrix("bin/dialo");
						for (int i = 0; i < app.battleScene.gameMap.objects.length; i++) {
							if (app.battleScene.gameMap.objects[i].type == 9) {
								Interactable template = null;

								// The tables are indexed by the map object's id, so every portal
								// object's id must be below the record count. Portals that share a
								// spriteId with one built earlier share its sprite.
								template = findInteractable(spriteIds[app.battleScene.gameMap.objects[i].id]);
								if (template != null) {
									interactable = new Interactable(template.sprite, app.battleScene.gameMap.objects[i].id,
											app.battleScene.gameMap.objects[i].kind,
											app.battleScene.gameMap.objects[i].x, app.battleScene.gameMap.objects[i].y,
											app.battleScene.gameMap.objects[i].width, app.battleScene.gameMap.objects[i].height);
								} else {
									interactable = new Interactable(app.battleScene.gameMap.objects[i].id,
											app.battleScene.gameMap.objects[i].kind,
											app.battleScene.gameMap.objects[i].x, app.battleScene.gameMap.objects[i].y,
											app.battleScene.gameMap.objects[i].width,
											app.battleScene.gameMap.objects[i].height, spriteIds[app.battleScene.gameMap.objects[i].id]);
								}
								// After construction, every table field is overwritten from the
								// record chosen by the id, so the constructor's own values for
								// these fields do not matter.
								interactable.spriteId = spriteIds[interactable.id];
								interactable.x1 = x1s[interactable.id];
								interactable.dialogRow = dialogRows[interactable.id];
								interactable.x2 = x2s[interactable.id];
								interactable.y2 = y2s[interactable.id];
								interactable.targetMap = targetMaps[interactable.id];
								interactable.targetX = targetXs[interactable.id];
								interactable.targetY = targetYs[interactable.id];
								interactable.targetFacing = targetFacings[interactable.id];
								interactable.targetMusic = targetMusicIds[interactable.id];
								interactable.y5 = y5s[interactable.id];
								interactable.x6 = x6s[interactable.id];
								interactable.texts = new int[1][];
								// dialogRow (the second int of the record) is used as a row index into
								// the dialog matrix. The row is copied, so later changes to texts
								// do not touch dialogLines.
								interactable.texts[0] = new int[dialogLines[interactable.dialogRow].length];
								System.arraycopy(dialogLines[interactable.dialogRow], 0, interactable.texts[0], 0, dialogLines[interactable.dialogRow].length);

								app.battleScene.gameMap.interactables.addElement(interactable);
							}
						}
					}
						break;
					// Steps 33 to 38 rebuild the remaining object lists, each through a helper
					// below. Steps 35, 41, 43, 44 and 48 have no case and only advance the bar.
					case 33:
						loadChests();
						break;
					case 34:
						loadObstacles();
						break;
					case 36:
						loadNpcs();
						break;
					case 37:
						loadMerchants();
						break;
					case 38:
						loadMapTraps();
						break;
					case 39:
						// The old tile images are cleared one by one so they can be collected
						// before step 40 allocates a new array and loads the new map's images.
						if (app.battleScene.gameMap.tileImages != null) {
							for (int i = 0; i < app.battleScene.gameMap.tileImages.length; i++) {
								app.battleScene.gameMap.tileImages[i] = null;
							}
						}
						break;
					case 40:

						loadImages();

						break;
					case 42:
						// Animations are rebuilt after the tile images, at step 42, once the
						// images from step 40 exist.
						app.battleScene.gameMap.rebuildAnimations();
						break;
					case 45:
						// A spawnMusic of 0 keeps the current musicId, so the previous map's track
						// plays again when music is on.
						if (spawnMusic != 0) {
						app.musicId = spawnMusic;
						}
						if (app.musicOn) {
							app.playMusic(-1);
						}
						break;
					case 46:
						// Garbage collection is forced once more here, even though every tick also
						// ends with a collection.
						System.gc();
						break;
					case 47:
						// Builds the menu image id list. Slot 0 stays 0, slots 1 to 12 hold ids 1
						// to 12, and slots 13 to 32 hold ids 14 to 33, so id 13 is never
						// requested.
						int[] imageIds = new int[33];
						imageIds[1] = 1;
						imageIds[2] = 2;
						imageIds[3] = 3;
						imageIds[4] = 4;
						imageIds[5] = 5;
						imageIds[6] = 6;
						imageIds[7] = 7;
						imageIds[8] = 8;
						imageIds[9] = 9;
						imageIds[10] = 10;
						imageIds[11] = 11;
						imageIds[12] = 12;
						imageIds[13] = 14;
						imageIds[14] = 15;
						imageIds[15] = 16;
						imageIds[16] = 17;
						imageIds[17] = 18;
						imageIds[18] = 19;
						imageIds[19] = 20;
						imageIds[20] = 21;
						imageIds[21] = 22;
						imageIds[22] = 23;
						imageIds[23] = 24;
						imageIds[24] = 25;
						imageIds[25] = 26;
						imageIds[26] = 27;
						imageIds[27] = 28;
						imageIds[28] = 29;
						imageIds[29] = 30;
						imageIds[30] = 31;
						imageIds[31] = 32;
						imageIds[32] = 33;
						loadImages(app.menuImages, imageIds, "menu");
						break;
					case 49:
						System.gc();
						// The player's timestamp is set at the last real step, so it holds a time
						// taken just before the map is shown.
						app.battleScene.gameMap.player.timestamp = System.currentTimeMillis();

						break;
				}
			}
		} else {
			// Reached once scrollY is 50, after every step has run.
			System.out.println("所有载入完成！~");
			if (this.loadMode == 2) {
				// phase holds the value stored by loadPhase and is passed on to the target
				// scene's init.
				app.startScene.init((byte) -1, this.phase);
				app.scene = app.startScene;
			} else if (this.loadMode == 3) {
				app.battleScene.init((byte) -1, this.phase);
				app.scene = app.battleScene;
			}
			// With no matching mode, app.scene stays the loading scene set in switchScreen.
			release();
		}
		System.gc();
	}

	/**
	 * Builds a trap from every map object of type 4. The list is cleared first, so a template can
	 * only be a trap built earlier in this loop with the same typeId.
	 */
	private void loadMapTraps() {
		app.battleScene.gameMap.traps.removeAllElements();
		for (int i = 0; i < app.battleScene.gameMap.objects.length; i++) {
			if (app.battleScene.gameMap.objects[i].type == 4) {
				short typeId = app.battleScene.gameMap.objects[i].id;
				DamageEffect template = null;
				for (int j = 0; j < app.battleScene.gameMap.traps.size(); j++) {
					DamageEffect candidate = (DamageEffect) app.battleScene.gameMap.traps.elementAt(j);
					if (candidate.typeId == typeId) {
						template = candidate;
						break;
					}
				}
				DamageEffect trap;
				if (template != null) {
					trap = new DamageEffect(template.sprite, template.auxSprite, app.battleScene.gameMap.objects[i].id,
							app.battleScene.gameMap.objects[i].kind, app.battleScene.gameMap.objects[i].x,
							app.battleScene.gameMap.objects[i].y, app.battleScene.gameMap.objects[i].width,
							app.battleScene.gameMap.objects[i].height, app.battleScene.gameMap.objects[i].auxSpriteId,
							app.battleScene.gameMap.objects[i].auxAction);
				} else {
					trap = new DamageEffect(app.battleScene.gameMap.objects[i].id,
							app.battleScene.gameMap.objects[i].kind, app.battleScene.gameMap.objects[i].x,
							app.battleScene.gameMap.objects[i].y, app.battleScene.gameMap.objects[i].width,
							app.battleScene.gameMap.objects[i].height, app.battleScene.gameMap.objects[i].auxSpriteId,
							app.battleScene.gameMap.objects[i].auxAction);
				}
				// 恢复机关保存的动画状态
				for (int j = 0; j < trapEvents.size(); j++) {
					int[] record = (int[]) trapEvents.elementAt(j);
					// trapEvents records are read as [map, trap id, action], with the id cut to a
					// byte. Every matching record sets the action, so the last one in the list is
					// the one that stays.
					if (record[0] == currentMap && (byte) record[1] == trap.trapId) {
						trap.sprite.setAction(record[2]);
					}
				}
				app.battleScene.gameMap.traps.addElement(trap);
			}
		}
	}

	private void loadMerchants() {
		app.battleScene.gameMap.merchants.removeAllElements();
		for (int i = 0; i < app.battleScene.gameMap.objects.length; i++) {
			// Merchants come from map objects of type 1. The template search below matches on
			// typeId or on the shared npcTypes group.
			if (app.battleScene.gameMap.objects[i].type == 1) {
				Anchored template = null;
				Merchant merchant;
				short id = app.battleScene.gameMap.objects[i].id;
				for (int j = 0; j < app.battleScene.gameMap.merchants.size(); j++) {
					Merchant candidate = (Merchant) app.battleScene.gameMap.merchants.elementAt(j);
					// A new entry reuses the sprite of a merchant with the same type or the same
					// group. The merchants list is cleared above, so only entries built earlier in
					// this pass can match.
					if (candidate.typeId == id || Merchant.npcTypes[candidate.typeId] == Merchant.npcTypes[id]) {
						template = candidate;
						break;
					}
				}
				if (template != null) {
					merchant = new Merchant(template.sprite, app.battleScene.gameMap.objects[i].id, app.battleScene.gameMap.objects[i].kind,
							app.battleScene.gameMap.objects[i].x, app.battleScene.gameMap.objects[i].y,
							app.battleScene.gameMap.objects[i].width,
							app.battleScene.gameMap.objects[i].height);
				} else {
					merchant = new Merchant(app.battleScene.gameMap.objects[i].id, app.battleScene.gameMap.objects[i].kind,
							app.battleScene.gameMap.objects[i].x, app.battleScene.gameMap.objects[i].y,
							app.battleScene.gameMap.objects[i].width,
							app.battleScene.gameMap.objects[i].height);
				}

				// The guard skips the loop when no merchant events are stored, and the
				// constructor's visibility then stays as it was.
				if (merchantEvents.size() > 0) {
					for (int j = 0; j < merchantEvents.size(); j++) {
						int[] record = (int[]) merchantEvents.elementAt(j);
						// merchantEvents records are [map, type, visible flag]. A flag of 1 shows the
						// entry, and any other value hides it. The last matching record wins.
						if (record[0] == currentMap && (byte) record[1] == merchant.typeId) {
							if (record[2] == 1) {
								merchant.visible = true;
							} else {
								merchant.visible = false;
							}
						}
					}
				}

				// 对话行由两段区间拼接而成，区间起点为 -1 表示该段不存在
				int lineCount = 0;
				int firstCount = 0;

				// Both ranges are inclusive. For example, rows 10..12 plus alt rows 20..21 give 3 + 2
				// = 5 rows, and the alt rows start at index 3. A start of -1 means that range is
				// skipped.
				if ((Merchant.lineStarts[merchant.typeId] >= 0) && (Merchant.extraLineStarts[merchant.typeId] >= 0)) {
					lineCount = Merchant.lineEnds[merchant.typeId] - Merchant.lineStarts[merchant.typeId] + 1 + Merchant.extraLineEnds[merchant.typeId] - Merchant.extraLineStarts[merchant.typeId] + 1;
				} else if ((Merchant.lineStarts[merchant.typeId] >= 0) && (Merchant.extraLineStarts[merchant.typeId] == -1)) {
					lineCount = Merchant.lineEnds[merchant.typeId] - Merchant.lineStarts[merchant.typeId] + 1;
				} else if ((Merchant.lineStarts[merchant.typeId] == -1) && (Merchant.extraLineStarts[merchant.typeId] >= 0)) {
					lineCount = Merchant.extraLineEnds[merchant.typeId] - Merchant.extraLineStarts[merchant.typeId] + 1;
				}
				// If both range starts are -1, lineCount stays 0 and the merchant gets an empty
				// talkLines array.
				merchant.talkLines = new int[lineCount][];
				// dialogLines here is the inherited table that loadNpcs passes as
				// Scene.dialogLines, not the local matrix read in the portal step.
				if (Merchant.lineStarts[merchant.typeId] >= 0) {
					firstCount = Merchant.lineEnds[merchant.typeId] - Merchant.lineStarts[merchant.typeId] + 1;
					for (int j = Merchant.lineStarts[merchant.typeId]; j <= Merchant.lineEnds[merchant.typeId]; j++) {
						merchant.talkLines[(j - Merchant.lineStarts[merchant.typeId])] = new int[dialogLines[j].length];
						System.arraycopy(dialogLines[j], 0, merchant.talkLines[(j - Merchant.lineStarts[merchant.typeId])], 0, dialogLines[j].length);
					}
				}
				// Extra rows are placed after the first range by offsetting with firstCount, which
				// is 0 when the first range is absent.
				if (Merchant.extraLineStarts[merchant.typeId] >= 0) {
					for (int j = Merchant.extraLineStarts[merchant.typeId]; j <= Merchant.extraLineEnds[merchant.typeId]; j++) {
						merchant.talkLines[(j - Merchant.extraLineStarts[merchant.typeId] + firstCount)] = new int[dialogLines[j].length];
						System.arraycopy(dialogLines[j], 0, merchant.talkLines[(j - Merchant.extraLineStarts[merchant.typeId] + firstCount)], 0, dialogLines[j].length);
					}
				}
				app.battleScene.gameMap.merchants.addElement(merchant);
			}
		}
	}

	/**
	 * NPCs come from map objects of type 0, rebuilt into an empty list, so findNpc only shares
	 * sprites with NPCs created in this pass.
	 */
	private void loadNpcs() {
		app.battleScene.gameMap.npcs.removeAllElements();
		for (int i = 0; i < app.battleScene.gameMap.objects.length; i++) {
			if (app.battleScene.gameMap.objects[i].type == 0) {
				Npc npc;
				// On map 3, every type-0 object becomes an NPC. On other maps, objects with id 0
				// are skipped.
				if (currentMap == 3) {
					Npc template = null;
					template = findNpc(app.battleScene.gameMap.objects[i].id);
					if (template != null) {
						npc = new Npc(template.sprite, app.battleScene.gameMap.objects[i].id, app.battleScene.gameMap.objects[i].kind,
								app.battleScene.gameMap.objects[i].x, app.battleScene.gameMap.objects[i].y,
								app.battleScene.gameMap.objects[i].width,
								app.battleScene.gameMap.objects[i].height);
					} else {
						npc = new Npc(app.battleScene.gameMap.objects[i].id, app.battleScene.gameMap.objects[i].kind,
								app.battleScene.gameMap.objects[i].x, app.battleScene.gameMap.objects[i].y,
								app.battleScene.gameMap.objects[i].width,
								app.battleScene.gameMap.objects[i].height);
					}
					// Saved state is applied before the dialog copy. The two do not depend on each
					// other, because the copy reads only the type's line range.
					applySavedState(npc);
					copyDialogLines(npc, Scene.dialogLines);
					app.battleScene.gameMap.npcs.addElement(npc);
					continue;
				} else {
					if (app.battleScene.gameMap.objects[i].id != 0) {
						Npc template = null;
						template = findNpc(app.battleScene.gameMap.objects[i].id);
						if (template != null) {
							npc = new Npc(template.sprite,
								app.battleScene.gameMap.objects[i].id,
								app.battleScene.gameMap.objects[i].kind,
								app.battleScene.gameMap.objects[i].x,
								app.battleScene.gameMap.objects[i].y,
								app.battleScene.gameMap.objects[i].width,
								app.battleScene.gameMap.objects[i].height);
						} else {
							npc = new Npc(app.battleScene.gameMap.objects[i].id, app.battleScene.gameMap.objects[i].kind,
								app.battleScene.gameMap.objects[i].x, app.battleScene.gameMap.objects[i].y,
								app.battleScene.gameMap.objects[i].width,
								app.battleScene.gameMap.objects[i].height);
						}
						applySavedState(npc);
						copyDialogLines(npc, Scene.dialogLines);
						app.battleScene.gameMap.npcs.addElement(npc);
					}
				}
			}
		}
	}

	// 从对话表 dialogLines 中复制该 NPC 的对话行
	public static void copyDialogLines(Npc npc, int[][] dialogLines) {
		// The row range is inclusive. For example, lineStarts 4 and lineEnds 6 copy three rows
		// of dialogLines.
		int lineCount = Npc.lineEnds[npc.typeIndex] - Npc.lineStarts[npc.typeIndex] + 1;
		// If lineEnds is below lineStarts, the count is zero or less. Zero gives an empty array,
		// and a negative count makes array creation throw.
		npc.talkLines = new int[lineCount][];

		for (int i = Npc.lineStarts[npc.typeIndex]; i <= Npc.lineEnds[npc.typeIndex]; i++) {
			npc.talkLines[i - Npc.lineStarts[npc.typeIndex]] = new int[dialogLines[i].length];
			System.arraycopy(
					dialogLines[i],
					0,
					npc.talkLines[i - Npc.lineStarts[npc.typeIndex]],
					0,
					dialogLines[i].length
			);
		}
	}

	/**
	 * Matches records by currentMap, so it must run after currentMap names the map being loaded.
	 */
	public static void applySavedState(Npc npc) {
		for (int i = 0; i < npcEvents.size(); i++) {
			int[] record = (int[]) npcEvents.elementAt(i);
			// npcEvents records are [map, typeIndex, active flag, first talk row, last talk row,
			// animation, overlay]. Every matching record is applied in order, so the last one decides.
			if (record[0] == currentMap && (byte) record[1] == npc.typeIndex) {
				if (record[2] == 1) {
					npc.active = true;

				} else {
					npc.active = false;

				}
				// The talk row bounds come straight from the record and replace the constructor's
				// values.
				npc.firstTalkRow = record[3];
				npc.lastTalkRow = record[4];
				npc.overlayIndex = (byte) record[6];

				npc.sprite.setAction(record[5]);

			}
		}
	}

	/**
	 * Returns the first listed NPC with the same typeIndex, or with the same npcTypes group; type
	 * must be a valid index into Npc.npcTypes.
	 */
	public static Npc findNpc(short type) {
		if (app.battleScene.gameMap.npcs.size() > 0) {
			for (int j = 0; j < app.battleScene.gameMap.npcs.size(); j++) {
				Npc npc = (Npc) app.battleScene.gameMap.npcs.elementAt(j);
				if (npc.typeIndex == type) {
					return npc;
				} else if (Npc.npcTypes[npc.typeIndex] == Npc.npcTypes[type]) {
					return npc;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Reads the whole skill file for each boss. The layout is an int count, then for each record a
	 * flag byte, an id int, a skill count int and that many skill id ints.
	 */
	public final void loadBossSkillData(Boss boss) {
		InputStream stream = null;
		DataInputStream dis = null;
		int length = 0;
		byte[] flags = null;
		int[] ids = null;
		int[] counts = null;
		int[][] skillIds = null;
		try {
			stream = getClass().getResourceAsStream("/bin/skilllep.bin");
			dis = new DataInputStream(stream);
			length = dis.readInt();

			flags = new byte[length];
			ids = new int[length];
			counts = new int[length];
			skillIds = new int[length][];

			for (int i = 0; i < length; i++) {
				flags[i] = dis.readByte();
				ids[i] = dis.readInt();
				counts[i] = dis.readInt();
				skillIds[i] = new int[counts[i]];
				for (int j = 0; j < counts[i]; j++) {
					skillIds[i][j] = dis.readInt();
				}

			}
			dis.close();
			stream.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// Bosses are keyed by monsterId; monsters use typeId in the matching method below.
		short id = boss.monsterId;
		int index = 0;
		// Only records whose flag is 1 are matched, and the last match wins. With no match, index
		// stays 0 and record 0's skills are used. This also happens if length is 0, in which case
		// skillIds is empty.
		for (int i = 0; i < length; i++) {
			if (flags[i] == 1) {
				if (ids[i] == id) {
					index = i;
				}
			}
		}
		boss.skillIds = skillIds[index];//技能ids
	}

	/**
	 * Kinds up to 3 pair with each other, kinds up to 5 pair with each other, and 6 and 7 pair
	 * only with their own kind. For example, an existing kind 4 matches a requested kind 1, but a
	 * kind 6 never matches a kind 5.
	 */
	public static Boss findBoss(short type, byte kind) {
		if (app.battleScene.gameMap.bosses.size() > 0) {
			for (int j = 0; j < app.battleScene.gameMap.bosses.size(); j++) {
				Boss boss = (Boss) app.battleScene.gameMap.bosses.elementAt(j);
				// Same rule as findMonster, but it compares kind of existing bosses with the
				// requested kind. npcIndexes is indexed by monsterId, so type must lie within that
				// table.
				if (boss.monsterId == type
						|| Monster.npcIndexes[boss.monsterId] == Monster.npcIndexes[type] && boss.kind <= 3 && kind <= 3
						|| Monster.npcIndexes[boss.monsterId] == Monster.npcIndexes[type] && boss.kind <= 5 && kind <= 5
						|| Monster.npcIndexes[boss.monsterId] == Monster.npcIndexes[type] && boss.kind == 7 && kind == 7
						|| Monster.npcIndexes[boss.monsterId] == Monster.npcIndexes[type] && boss.kind == 6 && kind == 6) {
					return boss;
				}
			}
		}
		return null;
	}


	/**
	 * Objects of types 8, 29 and 30 all become Obstacle instances. Type 30 goes to overlays and
	 * the rest go to obstacles, and both lists are cleared first.
	 */
	private void loadObstacles() {
		Obstacle obstacle;
		app.battleScene.gameMap.obstacles.removeAllElements();
		app.battleScene.gameMap.overlays.removeAllElements();
		for (int i = 0; i < app.battleScene.gameMap.objects.length; i++) {
			if (app.battleScene.gameMap.objects[i].type == 8
					|| app.battleScene.gameMap.objects[i].type == 29
					|| app.battleScene.gameMap.objects[i].type == 30) {
				Obstacle template = null;
				short typeId = app.battleScene.gameMap.objects[i].id;
				// A template is looked for by typeId in obstacles first and then in overlays, so
				// an overlay and an obstacle with the same id can share a sprite.
				for (int j = 0; j < app.battleScene.gameMap.obstacles.size(); j++) {
					Obstacle candidate = (Obstacle) app.battleScene.gameMap.obstacles.elementAt(j);
					if (candidate.typeId == typeId) {
						template = candidate;
						break;
					}
				}
				if (template == null) {
					for (int j = 0; j < app.battleScene.gameMap.overlays.size(); j++) {
						Obstacle candidate = (Obstacle) app.battleScene.gameMap.overlays.elementAt(j);
						if (candidate.typeId == typeId) {
							template = candidate;
							break;
						}
					}
				}
				if (template != null) {
					obstacle = new Obstacle(template.sprite,
							app.battleScene.gameMap.objects[i].type, app.battleScene.gameMap.objects[i].id,
							app.battleScene.gameMap.objects[i].kind,
							app.battleScene.gameMap.objects[i].x, app.battleScene.gameMap.objects[i].y,
							app.battleScene.gameMap.objects[i].width,
							app.battleScene.gameMap.objects[i].height, app.battleScene.gameMap.objects[i].auxSpriteId,
							app.battleScene.gameMap.objects[i].auxAction);
				} else {
					obstacle = new Obstacle(app.battleScene.gameMap.objects[i].type,
							app.battleScene.gameMap.objects[i].id, app.battleScene.gameMap.objects[i].kind,
							app.battleScene.gameMap.objects[i].x,
							app.battleScene.gameMap.objects[i].y,
							app.battleScene.gameMap.objects[i].width,
							app.battleScene.gameMap.objects[i].height, app.battleScene.gameMap.objects[i].auxSpriteId,
							app.battleScene.gameMap.objects[i].auxAction);
				}
				// 恢复保存的动画状态
				for (int j = 0; j < obstacleEvents.size(); j++) {
					int[] record = (int[]) obstacleEvents.elementAt(j);
					// obstacleEvents records are [map, id, action], matched against the obstacle's
					// id with the record id cut to a byte. The last matching record's action is
					// the one that stays.
					if (record[0] == currentMap && (byte) record[1] == obstacle.id) {
						obstacle.sprite.setAction(record[2]);
					}
				}
				if (app.battleScene.gameMap.objects[i].type == 30) {
					app.battleScene.gameMap.overlays.addElement(obstacle);
				} else {
					app.battleScene.gameMap.obstacles.addElement(obstacle);
				}
			}
		}
	}

	/**
	 * Builds a chest from every map object of type 7 and prints how many were found.
	 */
	private void loadChests() {
		System.out.println("加载本地图宝箱");
		Chest chest;
		app.battleScene.gameMap.chests.removeAllElements();
		// Drops are cleared here too, so during this step findChest can only match chests built
		// earlier in the same loop.
		app.battleScene.gameMap.drops.removeAllElements();
		int chestCount = 0;
		for (int i = 0; i < app.battleScene.gameMap.objects.length; i++) {
			if (app.battleScene.gameMap.objects[i].type == 7) {
				chestCount++;
				Chest template = null;

				template = findChest(app.battleScene.gameMap.objects[i].id);
				if (template != null) {
					chest = new Chest(template.sprite, app.battleScene.gameMap.objects[i].id,
							app.battleScene.gameMap.objects[i].kind, app.battleScene.gameMap.objects[i].x,
							app.battleScene.gameMap.objects[i].y, app.battleScene.gameMap.objects[i].width,
							app.battleScene.gameMap.objects[i].height);
				} else {
					chest = new Chest(app.battleScene.gameMap.objects[i].id,
							app.battleScene.gameMap.objects[i].kind, app.battleScene.gameMap.objects[i].x,
							app.battleScene.gameMap.objects[i].y, app.battleScene.gameMap.objects[i].width,
							app.battleScene.gameMap.objects[i].height);
				}

				// openedChests is indexed by chest id. A value of 1 marks the chest as opened (done) and
				// no longer drawn (active false), and any other value leaves the constructor's state.
				if (openedChests[chest.id] == 1) {
					chest.done = true;
					chest.active = false;
				}

				app.battleScene.gameMap.chests.addElement(chest);
			}
		}
		// The printed count covers every type-7 object, including chests already marked as opened.
		System.out.println("本地图的宝箱数量为:" + chestCount);
	}

	/**
	 * Searches chests first, then drops, matching on id only.
	 */
	public static Chest findChest(short id) {
		// Returns the first chest whose id matches. Drops are searched only when no chest matches.
		if (app.battleScene.gameMap.chests.size() > 0) {
			for (int j = 0; j < app.battleScene.gameMap.chests.size(); j++) {
				Chest chest = (Chest) app.battleScene.gameMap.chests.elementAt(j);
				if (chest.id == id) {
					return chest;
				}
			}
		}
		if (app.battleScene.gameMap.drops.size() > 0) {
			for (int j = 0; j < app.battleScene.gameMap.drops.size(); j++) {
				Chest chest = (Chest) app.battleScene.gameMap.drops.elementAt(j);
				if (chest.id == id) {
					return chest;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Matches only on spriteId and returns the first hit in list order, so portals with equal
	 * sprite ids share one sprite.
	 */
	private static Interactable findInteractable(short type) {
		if (app.battleScene.gameMap.interactables.size() > 0) {
			for (int j = 0; j < app.battleScene.gameMap.interactables.size(); j++) {
				Interactable interactable = (Interactable) app.battleScene.gameMap.interactables.elementAt(j);
				if (interactable.spriteId == type) {
					return interactable;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Same file format and selection rule as loadBossSkillData, keyed by the monster's typeId; the
	 * file is read again for every monster that has a skill kind.
	 */
	public final void loadMonsterSkillData(Monster monster) {
		InputStream stream = null;
		DataInputStream dis = null;
		int length = 0;
		byte[] flags = null;
		int[] ids = null;
		int[] counts = null;
		int[][] skillIds = null;
		try {
			stream = getClass().getResourceAsStream("/bin/skilllep.bin");
			dis = new DataInputStream(stream);
			length = dis.readInt();

			flags = new byte[length];
			ids = new int[length];
			counts = new int[length];
			skillIds = new int[length][];

			for (int i = 0; i < length; i++) {
				flags[i] = dis.readByte();
				ids[i] = dis.readInt();
				counts[i] = dis.readInt();
				skillIds[i] = new int[counts[i]];
				for (int j = 0; j < counts[i]; j++) {
					skillIds[i][j] = dis.readInt();
				}
			}
			dis.close();
			stream.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// The last flagged record whose id equals typeId decides. If none matches, record 0 is
		// used.
		short id = monster.typeId;
		int index = 0;
		for (int i = 0; i < length; i++) {
			if (flags[i] == 1) {
				if (ids[i] == id) {
					index = i;
				}
			}
		}
		monster.skillIds = skillIds[index];//技能ids
	}

	/**
	 * Uses the same kind-grouping rule as findBoss, but keyed by typeId over the monsters built so
	 * far in this pass.
	 */
	public static Monster findMonster(short type, byte kind) {
		if (app.battleScene.gameMap.monsters.size() > 0) {
			for (int j = 0; j < app.battleScene.gameMap.monsters.size(); j++) {
				Monster monster = (Monster) app.battleScene.gameMap.monsters.elementAt(j);
				if (monster.typeId == type
						|| Monster.npcIndexes[monster.typeId] == Monster.npcIndexes[type] && monster.kind <= 3 && kind <= 3
						|| Monster.npcIndexes[monster.typeId] == Monster.npcIndexes[type] && monster.kind <= 5 && kind <= 5
						|| Monster.npcIndexes[monster.typeId] == Monster.npcIndexes[type] && monster.kind == 7 && kind == 7
						|| Monster.npcIndexes[monster.typeId] == Monster.npcIndexes[type] && monster.kind == 6 && kind == 6) {
					return monster;
				}
			}
			return null;
		} else {
			return null;
		}
	}


	/**
	 * Called at step 40, after loadMap at step 3 has filled the five layers whose rows it reads.
	 */
	private void loadImages() {
		// A fresh array of 200 slots replaces the one cleared at step 39.
		app.battleScene.gameMap.tileImages = new Image[200];

		// Column 2 of every layer row is collected into one flat list, in the order front, anim,
		// mid, top, back. For example, with 10 front rows, anim row 0 lands at index 10.
		int[] tileId = new int[app.battleScene.gameMap.frontLayer.length
				+ app.battleScene.gameMap.animLayer.length
				+ app.battleScene.gameMap.midLayer.length
				+ app.battleScene.gameMap.topLayer.length
				+ app.battleScene.gameMap.backLayer.length];

		for (int i = 0; i < app.battleScene.gameMap.frontLayer.length; i++) {
			tileId[i] = app.battleScene.gameMap.frontLayer[i][2];
		}
		for (int i = 0; i < app.battleScene.gameMap.animLayer.length; i++) {
			tileId[i + app.battleScene.gameMap.frontLayer.length] = app.battleScene.gameMap.animLayer[i][2];
		}
		for (int i = 0; i < app.battleScene.gameMap.midLayer.length; i++) {
			tileId[i + app.battleScene.gameMap.frontLayer.length
					+ app.battleScene.gameMap.animLayer.length] = app.battleScene.gameMap.midLayer[i][2];
		}
		for (int i = 0; i < app.battleScene.gameMap.topLayer.length; i++) {
			tileId[i + app.battleScene.gameMap.frontLayer.length
					+ app.battleScene.gameMap.animLayer.length
					+ app.battleScene.gameMap.midLayer.length] = app.battleScene.gameMap.topLayer[i][2];
		}
		for (int i = 0; i < app.battleScene.gameMap.backLayer.length; i++) {
			tileId[i + app.battleScene.gameMap.frontLayer.length
					+ app.battleScene.gameMap.animLayer.length
					+ app.battleScene.gameMap.midLayer.length
					+ app.battleScene.gameMap.topLayer.length] = app.battleScene.gameMap.backLayer[i][2];
		}

		// The flat id list and the "jianzhu" prefix are passed to the inherited three-argument
		// loadImages, the same call form step 47 uses for the menu images.
		loadImages(app.battleScene.gameMap.tileImages, tileId, "jianzhu");
	}
}
