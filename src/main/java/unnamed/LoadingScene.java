package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * 加载界面负责触发各场景资源的分阶段加载，并在进度条推进的过程中展示过渡提示。 界面借助 {@link AnimatedSprite} 与 {@link MatrixFont} 绘制加载动画与文本。
 */
public final class LoadingScene extends Scene {
	private int tipIndex;
	private AnimatedSprite loadingSprite;

	private byte mode2;

	public final void update() {
	}

	public final void onKeyReleased(byte key) {
	}

	public final void onLoad() {
	}

	public final void onSave() {
	}

	/**
	 * 切换到加载流程并初始化当前场景。
	 *
	 * @param previousScreen 切换前的界面，非空时调用其 update()
	 * @param mode           加载模式，2 为开始菜单，3 为战斗地图
	 * @param mapId          传给当前场景初始化的参数
	 */
	public final void switchScreen(Scene previousScreen, byte mode, byte mapId) {
        // Dropping the tip lines stops the previous tip from being drawn until onKeyHold builds a
        // new one.
        this.tileData = null;
		System.out.println("切换屏幕!~");
		app.musicPlayer.stop();
		this.mode2 = mode;

		// The map scene is made current and initialised before loading begins, and scrollY is
		// reset to 0 so paint restarts at step 1.
		app.scene = app.mapScene;
		this.scrollY = 0;

		app.scene.init((byte) -1, mapId);

		if (previousScreen != null) {
			previousScreen.update();
		}
	}

	public final void onReset() {
	}

	/**
	 * 记录加载完成后传给目标场景初始化的参数。
	 */
	public final void onKeyPressed(byte keyCode) {
		this.phase = keyCode;
	}

	public final void onEnter() {
	}

	public final void onScene() {
	}

	/**
	 * 生成加载界面所需的提示文本并重置进度，为渲染准备数据。
	 */
	public final void onKeyHold(byte keyCode) {
		// The tip is chosen at random, then wrapped to the screen width minus the text margin.
		this.tipIndex = CombatMath.rollUpTo(6);
        this.allocateTiles(1);
		int[][] tipLines = MatrixFont.getInstance().wrapLines(Scene.digitMap[44 + this.tipIndex], 240 - GameConstants.textMargin);
		this.tileData[0] = tipLines;
		this.scrollY = 0;
		if (this.loadingSprite == null) {
			// The loading animation is loaded only once and then kept for later loads.
			this.loadingSprite = Scene.loadMenu("/load", 0);
		}
	}

	/**
	 * 绘制加载进度与提示文本，同时根据加载进度切换动画帧。
	 */
	public final void onExit() {
		graphics.setColor(0x00000000);
		graphics.fillRect(0, 0, 240, 320);
		this.loadingSprite.setOffset(120, 160);
		// Five progress steps share one animation frame. Frame 9 is the last one used: scrollY 47
		// gives 9, and 50 would give 10, so it is clamped to 9.
		int frameIndex = this.scrollY / 5;
		if (frameIndex > 9) {
			frameIndex = 9;
		}
		this.loadingSprite.setFrame(frameIndex);
		this.loadingSprite.paint(graphics);

		graphics.setClip(0, 0, 240, 320);
		if (tileData != null) {
			// Each wrapped line is drawn one lineHeight lower, starting at y 220.
			for (int i = 0; i < tileData[0].length; i++) {
				MatrixFont.getInstance().drawText(graphics, tileData[0][i],
						120, 20 + i * GameConstants.lineHeight + 200,
						0xFDFEF9,
						0x9A6845,
						17, 1);
			}
		}
		// Doubling the 0–50 step count gives the 0–100 value drawn beside the glyph, e.g. step 23
		// shows 46.
		drawNumber(graphics, this.scrollY << 1, 120, 280, 0xFFFFFF, 3);
		MatrixFont.getInstance().drawText(graphics, new int[]{70}, 135, 280, 0xFFFFFF, 0, 3, 0);
	}

	/**
	 * 承担核心加载逻辑：根据进度值分阶段初始化地图对象、怪物、机关、音频等资源。 每次调用都会推进游戏内计数器并在最后一帧完成时触发主界面的初始化。
	 */
	public final void paint() {
		// The loader runs one step per call: scrollY climbs from 0 to 50, and each mode does at
		// most one loading task per value. Loading is spread over 50 frames so the progress screen
		// keeps redrawing between tasks. Only once scrollY reaches 50 does the else branch pick
		// the target scene.
		if (this.scrollY < 50) {
			this.scrollY++;
			if (this.mode2 == 2) {
				switch (this.scrollY) {
					case 1:
						app.startScene.update();
						break;

                    case 30:
                        app.battleScene.loadItems();
                        break;

                    case 40:
						sceneId = 1;
						break;

					case 45:
						app.musicId = 1;
						if (app.musicOn) {
							app.playMusic(-1);
						}
						app.startScene.cursorY = 0;
						break;
				}
			} else if (this.mode2 == 3) {
				switch (this.scrollY) {
					case 1:
						app.battleScene.gameMap.rangedShots.removeAllElements();
						app.battleScene.gameMap.artilleryShots.removeAllElements();
						app.battleScene.gameMap.skillBursts.removeAllElements();
						app.battleScene.gameMap.skillShots.removeAllElements();
						app.battleScene.pendingDrops.removeAllElements();
						app.battleScene.stepCount = 0;
						app.battleScene.gameMap.currentInteractable = null;

						app.battleScene.gameMap.player.effects.removeAllElements();
						break;
					case 3:
						app.battleScene.gameMap.player.reserved = 0;
						// The map must load here, at step 3, because every later step reads
						// gameMap.objects, the sprite layers or the map size it fills in.
						app.battleScene.gameMap.loadMap(currentMap);
						break;
					case 4:
						app.battleScene.gameMap.lastRegenTime = 0;
						break;
					case 29: {
						Player player = app.battleScene.gameMap.player;

						if (soundOn == 1) {
							player.setFacing(GameConstants.FACE_LEFT);
						} else if (soundOn == 2) {
							player.setFacing(GameConstants.FACE_RIGHT);
						}

						if (currentMap == 0) {
							player.sprite.setAction(19);
						} else {
							app.battleScene.gameMap.applyPlayerState((byte) 0, player);
						}

						app.battleScene.gameMap.player.setPosition(counter, timer);

						// 以下代码用于平移镜头，并把镜头坐标限制在地图范围内
						int cameraX = 0;
						int cameraY = 0;

						// The camera is placed so the player sits 160 px from the left edge when
						// facing left, or 80 px when facing right, and 106 px from the top. For
						// example, counter 400 facing left gives cameraX 240.
						if (player.facing == GameConstants.FACE_LEFT) {
							cameraX = counter - 160;
						} else if (player.facing == GameConstants.FACE_RIGHT) {
							cameraX = counter - 80;
						}
						cameraY = timer - 106;

						// The camera is clamped to the map so the 240×320 view never shows area
						// outside it. For example, counter 100 facing left gives -60, which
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

						// The sprite offset is in screen coordinates, so it must be computed after
						// the camera has been clamped.
						player.sprite.setOffset(counter - app.battleScene.gameMap.cameraX, timer - app.battleScene.gameMap.cameraY);
					}
						break;


					case 30: {

						System.out.println("加载怪物");

						int currentMapId = currentMap;
						boolean hasMonsterData = false;
						// If any spawn event is stored for this map, every monster created below
						// starts dead (dead, deathTime), timed from now.
						if (switchEvents.size() > 0) {
							for (int i = 0; i < switchEvents.size(); i++) {

								int[] dataTemp = (int[]) switchEvents.elementAt(i);
								if (dataTemp[0] == currentMapId) {
									hasMonsterData = true;
									break;
								}
							}

						}
						waiting = hasMonsterData;
						app.battleScene.gameMap.monsters.removeAllElements();
						// The monster list is cleared first, so findMonster can only reuse the
						// sprite of a monster already created earlier in this same pass.
						for (int i = 0; i < app.battleScene.gameMap.objects.length; i++) {
							if (app.battleScene.gameMap.objects[i].type == 2) {
								Monster newMonster;
								Monster temp = findMonster(app.battleScene.gameMap.objects[i].id, app.battleScene.gameMap.objects[i].kind);
								if (temp != null) {
									newMonster = new Monster(temp.sprite, temp.auxSprite, app.battleScene.gameMap.objects[i].id,
											app.battleScene.gameMap.objects[i].kind, app.battleScene.gameMap.objects[i].x, app.battleScene.gameMap.objects[i].y,
											app.battleScene.gameMap.objects[i].width, app.battleScene.gameMap.objects[i].height, app.battleScene.gameMap.objects[i].param1,
											app.battleScene.gameMap.objects[i].param2);
								} else {
									newMonster = new Monster(app.battleScene.gameMap.objects[i].id,
											app.battleScene.gameMap.objects[i].kind, app.battleScene.gameMap.objects[i].x, app.battleScene.gameMap.objects[i].y,
											app.battleScene.gameMap.objects[i].width, app.battleScene.gameMap.objects[i].height, app.battleScene.gameMap.objects[i].param1,
											app.battleScene.gameMap.objects[i].param2);
								}
								// Skill ids are looked up only for kinds 2 through 7. Other kinds
								// keep whatever skillIds the constructor leaves.
								if (newMonster.kind == 2 || newMonster.kind == 3 || newMonster.kind == 4 || newMonster.kind == 5
										|| newMonster.kind == 6 || newMonster.kind == 7) {
									loadMonsterSkillData(newMonster);
								}
								app.battleScene.gameMap.monsters.addElement(newMonster);
							}
						}
						if (hasMonsterData && app.battleScene.gameMap.monsters.size() > 0) {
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
						app.battleScene.gameMap.bosses.removeAllElements();
						for (int i = 0; i < app.battleScene.gameMap.objects.length; i++) {
							if (app.battleScene.gameMap.objects[i].type == 3) {
								Boss newItem1 = null;

								Boss temp = findBoss(app.battleScene.gameMap.objects[i].id, app.battleScene.gameMap.objects[i].kind);
								if (temp != null) {
									newItem1 = new Boss(temp.sprite, temp.effectAnim, app.battleScene.gameMap.objects[i].id,
											app.battleScene.gameMap.objects[i].kind, app.battleScene.gameMap.objects[i].x, app.battleScene.gameMap.objects[i].y,
											app.battleScene.gameMap.objects[i].width, app.battleScene.gameMap.objects[i].height, app.battleScene.gameMap.objects[i].param1,
											app.battleScene.gameMap.objects[i].param2);
								} else {
									newItem1 = new Boss(app.battleScene.gameMap.objects[i].id,
											app.battleScene.gameMap.objects[i].kind, app.battleScene.gameMap.objects[i].x, app.battleScene.gameMap.objects[i].y,
											app.battleScene.gameMap.objects[i].width, app.battleScene.gameMap.objects[i].height, app.battleScene.gameMap.objects[i].param1,
											app.battleScene.gameMap.objects[i].param2);
								}

								// doorEvents records are read as [map, type, hidden/visible flag,
								// alive/dead flag]. The type is cut to a byte before comparing. If
								// several records match, the last one wins.
								for (int j = 0; j < doorEvents.size(); j++) {
									int[] dataTemp = (int[]) doorEvents.elementAt(j);
									if (dataTemp[0] == currentMap && (byte) dataTemp[1] == newItem1.monsterId) {
										if (dataTemp[2] == 0) {
											newItem1.visible = false;
										} else {
											newItem1.visible = true;
										}
										if (dataTemp[3] == 0) {
											newItem1.dead = false;
										} else {
											newItem1.dead = true;
										}
									}
								}

								loadBossSkillData(newItem1);

								app.battleScene.gameMap.bosses.addElement(newItem1);
							}
						}
					}
						break;
					case 32: {
						System.out.println("加载传");
						InputStream allPacks = null;
						DataInputStream dis = null;
						int length = 0;
						byte[] data = null;
						int[] data1 = null;
						int[] data2 = null;
						int[] data3 = null;
						int[] data4 = null;
						int[] data5 = null;
						int[] data6 = null;
						int[] data7 = null;
						byte[] data8 = null;
						byte[] data9 = null;
						byte[] data10 = null;
						byte[] data11 = null;
						// portal.bin holds an int count, then per record 1 byte, 7 ints and 4
						// bytes, which is 33 bytes per record. After an IOException the arrays may
						// stay null or be partly filled.
						try {
							allPacks = getClass().getResourceAsStream("/bin/portal.bin");

							dis = new DataInputStream(allPacks);
							length = dis.readInt();

							data = new byte[length];
							data1 = new int[length];
							data2 = new int[length];
							data3 = new int[length];
							data4 = new int[length];
							data5 = new int[length];
							data6 = new int[length];
							data7 = new int[length];
							data8 = new byte[length];
							data9 = new byte[length];
							data10 = new byte[length];
							data11 = new byte[length];
							for (int i = 0; i < length; i++) {
								data[i] = dis.readByte();
								data1[i] = dis.readInt();
								data2[i] = dis.readInt();
								data3[i] = dis.readInt();
								data4[i] = dis.readInt();
								data5[i] = dis.readInt();
								data6[i] = dis.readInt();
								data7[i] = dis.readInt();
								data8[i] = dis.readByte();
								data9[i] = dis.readByte();
								data10[i] = dis.readByte();
								data11[i] = dis.readByte();
							}
							dis.close();
							allPacks.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
						Interactable newItem2 = null;
						app.battleScene.gameMap.interactables.removeAllElements();
						int[][] temp2 = MatrixFont.getInstance().loadMatrix("bin/dialo");
						for (int i = 0; i < app.battleScene.gameMap.objects.length; i++) {
							if (app.battleScene.gameMap.objects[i].type == 9) {
								Interactable temp1 = null;

								// Records are indexed by the object's id, so every portal object
								// id must be less than the record count.
								temp1 = findItemDrop(data[app.battleScene.gameMap.objects[i].id]);
								if (temp1 != null) {
									newItem2 = new Interactable(temp1.sprite, app.battleScene.gameMap.objects[i].id,
											app.battleScene.gameMap.objects[i].kind,
											app.battleScene.gameMap.objects[i].x, app.battleScene.gameMap.objects[i].y,
											app.battleScene.gameMap.objects[i].width, app.battleScene.gameMap.objects[i].height);
								} else {
									newItem2 = new Interactable(app.battleScene.gameMap.objects[i].id,
											app.battleScene.gameMap.objects[i].kind,
											app.battleScene.gameMap.objects[i].x, app.battleScene.gameMap.objects[i].y,
											app.battleScene.gameMap.objects[i].width,
											app.battleScene.gameMap.objects[i].height, data[app.battleScene.gameMap.objects[i].id]);
								}
								newItem2.type = data[newItem2.id];
								newItem2.x1 = data1[newItem2.id];
								newItem2.y1 = data2[newItem2.id];
								newItem2.x2 = data3[newItem2.id];
								newItem2.y2 = data4[newItem2.id];
								newItem2.x3 = data5[newItem2.id];
								newItem2.y3 = data6[newItem2.id];
								newItem2.x4 = data7[newItem2.id];
								newItem2.y4 = data8[newItem2.id];
								newItem2.x5 = data9[newItem2.id];
								newItem2.y5 = data10[newItem2.id];
								newItem2.x6 = data11[newItem2.id];
								newItem2.texts = new int[1][];
								// y1 (the second int of the record) is used as a row index into
								// the dialog matrix. The row is copied, so later changes to texts
								// do not touch temp2.
								newItem2.texts[0] = new int[temp2[newItem2.y1].length];
								System.arraycopy(temp2[newItem2.y1], 0, newItem2.texts[0], 0, temp2[newItem2.y1].length);

								app.battleScene.gameMap.interactables.addElement(newItem2);
							}
						}
					}
						break;
					case 33:
						loadChests();
						break;
					case 34:
						loadItems();
						break;
					case 36:
						loadSpawns();
						break;
					case 37:
						loadDoors();
						break;
					case 38:
						loadMapTraps();
						break;
					case 39:
						// Old tile images are released one step before step 40 replaces the array,
						// so the garbage collection at step 46 can reclaim them.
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
						app.battleScene.gameMap.rebuildAnimations();
						break;
					case 45:
						if (musicOn != 0) {
						app.musicId = musicOn;
						}
						if (app.musicOn) {
							app.playMusic(-1);
						}
						break;
					case 46:
						System.gc();
						break;
					case 47:
						// Index 0 stays 0. From index 13 on, each id is index+1, so id 13 is never
						// requested.
						int[] tileId = new int[33];
						tileId[1] = 1;
						tileId[2] = 2;
						tileId[3] = 3;
						tileId[4] = 4;
						tileId[5] = 5;
						tileId[6] = 6;
						tileId[7] = 7;
						tileId[8] = 8;
						tileId[9] = 9;
						tileId[10] = 10;
						tileId[11] = 11;
						tileId[12] = 12;
						tileId[13] = 14;
						tileId[14] = 15;
						tileId[15] = 16;
						tileId[16] = 17;
						tileId[17] = 18;
						tileId[18] = 19;
						tileId[19] = 20;
						tileId[20] = 21;
						tileId[21] = 22;
						tileId[22] = 23;
						tileId[23] = 24;
						tileId[24] = 25;
						tileId[25] = 26;
						tileId[26] = 27;
						tileId[27] = 28;
						tileId[28] = 29;
						tileId[29] = 30;
						tileId[30] = 31;
						tileId[31] = 32;
						tileId[32] = 33;
						widths = tileId;
						loadImages(app.tileImages, widths, "menu");
						break;
					case 49:
						System.gc();
						// The player's update clock is restarted so time spent loading is not
						// counted as elapsed game time.
						app.battleScene.gameMap.player.timestamp = System.currentTimeMillis();

						break;
				}
			}
		} else {
			System.out.println("所有载入完成！~");
			if (this.mode2 == 2) {
				// phase holds the value stored by onKeyPressed and is passed on to the target
				// scene's init.
				app.startScene.init((byte) -1, this.phase);
				app.scene = app.startScene;
			} else if (this.mode2 == 3) {
				app.battleScene.init((byte) -1, this.phase);
				app.scene = app.battleScene;
			}
			// With no matching mode, app.scene stays the map scene set in switchScreen.
			update();
		}
		System.gc();
	}

	private void loadMapTraps() {
		app.battleScene.gameMap.traps.removeAllElements();
		for (int i = 0; i < app.battleScene.gameMap.objects.length; i++) {
			if (app.battleScene.gameMap.objects[i].type == 4) {
				short typeId = app.battleScene.gameMap.objects[i].id;
				DamageEffect temp = null;
				for (int j = 0; j < app.battleScene.gameMap.traps.size(); j++) {
					DamageEffect candidate = (DamageEffect) app.battleScene.gameMap.traps.elementAt(j);
					if (candidate.typeId == typeId) {
						temp = candidate;
						break;
					}
				}
				DamageEffect newItem;
				if (temp != null) {
					newItem = new DamageEffect(temp.sprite, temp.auxSprite, app.battleScene.gameMap.objects[i].id,
							app.battleScene.gameMap.objects[i].kind, app.battleScene.gameMap.objects[i].x,
							app.battleScene.gameMap.objects[i].y, app.battleScene.gameMap.objects[i].width,
							app.battleScene.gameMap.objects[i].height, app.battleScene.gameMap.objects[i].param1,
							app.battleScene.gameMap.objects[i].param2);
				} else {
					newItem = new DamageEffect(app.battleScene.gameMap.objects[i].id,
							app.battleScene.gameMap.objects[i].kind, app.battleScene.gameMap.objects[i].x,
							app.battleScene.gameMap.objects[i].y, app.battleScene.gameMap.objects[i].width,
							app.battleScene.gameMap.objects[i].height, app.battleScene.gameMap.objects[i].param1,
							app.battleScene.gameMap.objects[i].param2);
				}
				// 恢复机关保存的动画状态
				for (int j = 0; j < itemEvents.size(); j++) {
					int[] dataTemp = (int[]) itemEvents.elementAt(j);
					if (dataTemp[0] == currentMap && (byte) dataTemp[1] == newItem.level) {
						newItem.sprite.setAction(dataTemp[2]);
					}
				}
				app.battleScene.gameMap.traps.addElement(newItem);
			}
		}
	}

	private void loadDoors() {
		Merchant newItem;
		app.battleScene.gameMap.plates.removeAllElements();
		for (int i = 0; i < app.battleScene.gameMap.objects.length; i++) {
			if (app.battleScene.gameMap.objects[i].type == 1) {
				Anchored tempState = null;
				Merchant temp;
				short id = app.battleScene.gameMap.objects[i].id;
				for (int j = 0; j < app.battleScene.gameMap.plates.size(); j++) {
					Merchant candidate = (Merchant) app.battleScene.gameMap.plates.elementAt(j);
					// A new entry reuses the sprite of a plate with the same type or the same
					// group. The plates list is cleared above, so only entries built earlier in
					// this pass can match.
					if (candidate.typeId == id || Merchant.npcTypes[candidate.typeId] == Merchant.npcTypes[id]) {
						tempState = candidate;
						break;
					}
				}
				if (tempState != null) {
					temp = new Merchant(tempState.sprite, app.battleScene.gameMap.objects[i].id, app.battleScene.gameMap.objects[i].kind,
							app.battleScene.gameMap.objects[i].x, app.battleScene.gameMap.objects[i].y,
							app.battleScene.gameMap.objects[i].width,
							app.battleScene.gameMap.objects[i].height);
				} else {
					temp = new Merchant(app.battleScene.gameMap.objects[i].id, app.battleScene.gameMap.objects[i].kind,
							app.battleScene.gameMap.objects[i].x, app.battleScene.gameMap.objects[i].y,
							app.battleScene.gameMap.objects[i].width,
							app.battleScene.gameMap.objects[i].height);
				}
				newItem = temp;

				if (chestEvents.size() > 0) {
					for (int j = 0; j < chestEvents.size(); j++) {
						int[] dataTemp = (int[]) chestEvents.elementAt(j);
						// chestEvents records are [map, type, visible flag]. A flag of 1 shows the
						// entry, and any other value hides it. The last matching record wins.
						if (dataTemp[0] == currentMap && (byte) dataTemp[1] == newItem.typeId) {
							if (dataTemp[2] == 1) {
								newItem.facingRight = true;
							} else {
								newItem.facingRight = false;
							}
						}
					}
				}

				// 帧数据由两段区间拼接而成，区间起点为 -1 表示该段不存在
				int[][] ds = charMap;
				int minCount = 0;
				Merchant merchant = newItem;
				int index = 0;

				// Both ranges are inclusive. For example, frames 10..12 plus alt 20..21 give 3 + 2
				// = 5 rows, and the alt rows start at index 3. A start of -1 means that range is
				// skipped.
				if ((Merchant.frameBytesC[newItem.typeId] >= 0) && (Merchant.frameBytesG[newItem.typeId] >= 0)) {
					minCount = Merchant.frameBytesD[newItem.typeId] - Merchant.frameBytesC[newItem.typeId] + 1 + Merchant.frameBytesH[newItem.typeId] - Merchant.frameBytesG[newItem.typeId] + 1;
				} else if ((Merchant.frameBytesC[newItem.typeId] >= 0) && (Merchant.frameBytesG[newItem.typeId] == -1)) {
					minCount = Merchant.frameBytesD[newItem.typeId] - Merchant.frameBytesC[newItem.typeId] + 1;
				} else if ((Merchant.frameBytesC[newItem.typeId] == -1) && (Merchant.frameBytesG[newItem.typeId] >= 0)) {
					minCount = Merchant.frameBytesH[newItem.typeId] - Merchant.frameBytesG[newItem.typeId] + 1;
				}
				merchant.frameGrid = new int[minCount][];
				if (Merchant.frameBytesC[newItem.typeId] >= 0) {
					index = Merchant.frameBytesD[newItem.typeId] - Merchant.frameBytesC[newItem.typeId] + 1;
					for (int j = Merchant.frameBytesC[newItem.typeId]; j <= Merchant.frameBytesD[newItem.typeId]; j++) {
						newItem.frameGrid[(j - Merchant.frameBytesC[newItem.typeId])] = new int[ds[j].length];
						System.arraycopy(ds[j], 0, newItem.frameGrid[(j - Merchant.frameBytesC[newItem.typeId])], 0, ds[j].length);
					}
				}
				if (Merchant.frameBytesG[newItem.typeId] >= 0) {
					for (int j = Merchant.frameBytesG[newItem.typeId]; j <= Merchant.frameBytesH[newItem.typeId]; j++) {
						newItem.frameGrid[(j - Merchant.frameBytesG[newItem.typeId] + index)] = new int[ds[j].length];
						System.arraycopy(ds[j], 0, newItem.frameGrid[(j - Merchant.frameBytesG[newItem.typeId] + index)], 0, ds[j].length);
					}
				}
				app.battleScene.gameMap.plates.addElement(newItem);
			}
		}
	}

	private void loadSpawns() {
		app.battleScene.gameMap.npcs.removeAllElements();
		for (int i = 0; i < app.battleScene.gameMap.objects.length; i++) {
			if (app.battleScene.gameMap.objects[i].type == 0) {
				Npc newItem;
				// On map 3, objects with id 0 are created too. On every other map, id 0 is
				// skipped.
				if (currentMap == 3) {
					Npc temp = null;
					temp = findNpcBySlot(app.battleScene.gameMap.objects[i].id);
					if (temp != null) {
						newItem = new Npc(temp.sprite, app.battleScene.gameMap.objects[i].id, app.battleScene.gameMap.objects[i].kind,
								app.battleScene.gameMap.objects[i].x, app.battleScene.gameMap.objects[i].y,
								app.battleScene.gameMap.objects[i].width,
								app.battleScene.gameMap.objects[i].height);
					} else {
						newItem = new Npc(app.battleScene.gameMap.objects[i].id, app.battleScene.gameMap.objects[i].kind,
								app.battleScene.gameMap.objects[i].x, app.battleScene.gameMap.objects[i].y,
								app.battleScene.gameMap.objects[i].width,
								app.battleScene.gameMap.objects[i].height);
					}
					applySavedState(newItem);
					copySpriteFrames(newItem, Scene.charMap);
					app.battleScene.gameMap.npcs.addElement(newItem);
					continue;
				} else {
					if (app.battleScene.gameMap.objects[i].id != 0) {
						Npc temp = null;
						temp = findNpcBySlot(app.battleScene.gameMap.objects[i].id);
						if (temp != null) {
							newItem = new Npc(temp.sprite,
								app.battleScene.gameMap.objects[i].id,
								app.battleScene.gameMap.objects[i].kind,
								app.battleScene.gameMap.objects[i].x,
								app.battleScene.gameMap.objects[i].y,
								app.battleScene.gameMap.objects[i].width,
								app.battleScene.gameMap.objects[i].height);
						} else {
							newItem = new Npc(app.battleScene.gameMap.objects[i].id, app.battleScene.gameMap.objects[i].kind,
								app.battleScene.gameMap.objects[i].x, app.battleScene.gameMap.objects[i].y,
								app.battleScene.gameMap.objects[i].width,
								app.battleScene.gameMap.objects[i].height);
						}
						applySavedState(newItem);
						copySpriteFrames(newItem, Scene.charMap);
						app.battleScene.gameMap.npcs.addElement(newItem);
					}
				}
			}
		}
	}

	// 从帧数据表 charMap 中复制该 NPC 的动画帧
	public static void copySpriteFrames(Npc npc, int[][] charMap) {
		// The frame range is inclusive. For example, offsetsX 4 and offsetsY 6 copy three rows
		// of charMap.
		int frameCount = Npc.offsetsY[npc.typeIndex] - Npc.offsetsX[npc.typeIndex] + 1;
		npc.frameGrid = new int[frameCount][];

		for (int i = Npc.offsetsX[npc.typeIndex]; i <= Npc.offsetsY[npc.typeIndex]; i++) {
			npc.frameGrid[i - Npc.offsetsX[npc.typeIndex]] = new int[charMap[i].length];
			System.arraycopy(
					charMap[i],
					0,
					npc.frameGrid[i - Npc.offsetsX[npc.typeIndex]],
					0,
					charMap[i].length
			);
		}
	}

	public static void applySavedState(Npc npc) {
		for (int i = 0; i < flagEvents.size(); i++) {
			int[] dataTemp = (int[]) flagEvents.elementAt(i);
			// flagEvents records are [map, typeIndex, active flag, width, height, animation,
			// overlay]. Every matching record is applied in order, so the last one decides.
			if (dataTemp[0] == currentMap && (byte) dataTemp[1] == npc.typeIndex) {
				if (dataTemp[2] == 1) {
					npc.active = true;

				} else {
					npc.active = false;

				}
				npc.width = dataTemp[3];
				npc.height = dataTemp[4];
				npc.overlayIndex = (byte) dataTemp[6];

				npc.sprite.setAction(dataTemp[5]);

			}
		}
	}

	/**
	 * Returns the first NPC already placed with the same typeIndex or the same npcTypes group, or
	 * null if there is none.
	 */
	public static Npc findNpcBySlot(short type) {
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

	public final void loadBossSkillData(Boss boss) {
		InputStream allPacks = null;
		DataInputStream dis = null;
		int length = 0;
		byte[] data1 = null;
		int[] data2 = null;
		int[] data3 = null;
		int[][] data4 = null;
		try {
			// skilllep.bin holds an int count, then per record a byte flag, an int id, an int n
			// and n ints of skill ids.
			allPacks = getClass().getResourceAsStream("/bin/skilllep.bin");
			dis = new DataInputStream(allPacks);
			length = dis.readInt();

			data1 = new byte[length];
			data2 = new int[length];
			data3 = new int[length];
			data4 = new int[length][];

			for (int i = 0; i < length; i++) {
				data1[i] = dis.readByte();
				data2[i] = dis.readInt();
				data3[i] = dis.readInt();
				data4[i] = new int[data3[i]];
				for (int j = 0; j < data3[i]; j++) {
					data4[i][j] = dis.readInt();
				}

			}
			dis.close();
			allPacks.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		short id = boss.monsterId;
		int index = 0;
		// Only records whose flag is 1 are matched, and the last match wins. With no match, index
		// stays 0 and record 0's skills are used. This also happens if length is 0, in which case
		// data4 is empty.
		for (int i = 0; i < length; i++) {
			if (data1[i] == 1) {
				if (data2[i] == id) {
					index = i;
				}
			}
		}
		boss.skillIds = data4[index];//技能ids
	}

	public static Boss findBoss(short type, byte kind) {
		if (app.battleScene.gameMap.bosses.size() > 0) {
			for (int j = 0; j < app.battleScene.gameMap.bosses.size(); j++) {
				Boss npc = (Boss) app.battleScene.gameMap.bosses.elementAt(j);
				// Same rule as findMonster, but it compares type2 of existing bosses with the
				// requested kind. npcIndexes is indexed by monsterId, so type must lie within that
				// table.
				if (npc.monsterId == type
						|| Monster.npcIndexes[npc.monsterId] == Monster.npcIndexes[type] && npc.type2 <= 3 && kind <= 3
						|| Monster.npcIndexes[npc.monsterId] == Monster.npcIndexes[type] && npc.type2 <= 5 && kind <= 5
						|| Monster.npcIndexes[npc.monsterId] == Monster.npcIndexes[type] && npc.type2 == 7 && kind == 7
						|| Monster.npcIndexes[npc.monsterId] == Monster.npcIndexes[type] && npc.type2 == 6 && kind == 6) {
					return npc;
				}
			}
		}
		return null;
	}


	private void loadItems() {
		Obstacle newItem;
		app.battleScene.gameMap.obstacles.removeAllElements();
		app.battleScene.gameMap.overlays.removeAllElements();
		for (int i = 0; i < app.battleScene.gameMap.objects.length; i++) {
			// Types 8, 29 and 30 are handled here. Type 30 goes to overlays and the others go to
			// obstacles, so a sprite is looked up in both lists.
			if (app.battleScene.gameMap.objects[i].type == 8
					|| app.battleScene.gameMap.objects[i].type == 29
					|| app.battleScene.gameMap.objects[i].type == 30) {
				Obstacle temp = null;
				short typeId = app.battleScene.gameMap.objects[i].id;
				for (int j = 0; j < app.battleScene.gameMap.obstacles.size(); j++) {
					Obstacle candidate = (Obstacle) app.battleScene.gameMap.obstacles.elementAt(j);
					if (candidate.typeId == typeId) {
						temp = candidate;
						break;
					}
				}
				if (temp == null) {
					for (int j = 0; j < app.battleScene.gameMap.overlays.size(); j++) {
						Obstacle candidate = (Obstacle) app.battleScene.gameMap.overlays.elementAt(j);
						if (candidate.typeId == typeId) {
							temp = candidate;
							break;
						}
					}
				}
				if (temp != null) {
					newItem = new Obstacle(temp.sprite,
							app.battleScene.gameMap.objects[i].type, app.battleScene.gameMap.objects[i].id,
							app.battleScene.gameMap.objects[i].kind,
							app.battleScene.gameMap.objects[i].x, app.battleScene.gameMap.objects[i].y,
							app.battleScene.gameMap.objects[i].width,
							app.battleScene.gameMap.objects[i].height, app.battleScene.gameMap.objects[i].param1,
							app.battleScene.gameMap.objects[i].param2);
				} else {
					newItem = new Obstacle(app.battleScene.gameMap.objects[i].type,
							app.battleScene.gameMap.objects[i].id, app.battleScene.gameMap.objects[i].kind,
							app.battleScene.gameMap.objects[i].x,
							app.battleScene.gameMap.objects[i].y,
							app.battleScene.gameMap.objects[i].width,
							app.battleScene.gameMap.objects[i].height, app.battleScene.gameMap.objects[i].param1,
							app.battleScene.gameMap.objects[i].param2);
				}
				// 恢复保存的动画状态
				for (int j = 0; j < monsterEvents.size(); j++) {
					int[] dataTemp = (int[]) monsterEvents.elementAt(j);
					if (dataTemp[0] == currentMap && (byte) dataTemp[1] == newItem.id) {
						newItem.sprite.setAction(dataTemp[2]);
					}
				}
				if (app.battleScene.gameMap.objects[i].type == 30) {
					app.battleScene.gameMap.overlays.addElement(newItem);
				} else {
					app.battleScene.gameMap.obstacles.addElement(newItem);
				}
			}
		}
	}

	private void loadChests() {
		System.out.println("加载本地图宝箱");
		Portal newItem;
		app.battleScene.gameMap.pickups.removeAllElements();
		app.battleScene.gameMap.drops.removeAllElements();
		int chestCount = 0;
		for (int i = 0; i < app.battleScene.gameMap.objects.length; i++) {
			if (app.battleScene.gameMap.objects[i].type == 7) {
				chestCount++;
				Portal temp = null;

				temp = findChest(app.battleScene.gameMap.objects[i].id);
				if (temp != null) {
					newItem = new Portal(temp.sprite, app.battleScene.gameMap.objects[i].id,
							app.battleScene.gameMap.objects[i].kind, app.battleScene.gameMap.objects[i].x,
							app.battleScene.gameMap.objects[i].y, app.battleScene.gameMap.objects[i].width,
							app.battleScene.gameMap.objects[i].height);
				} else {
					newItem = new Portal(app.battleScene.gameMap.objects[i].id,
							app.battleScene.gameMap.objects[i].kind, app.battleScene.gameMap.objects[i].x,
							app.battleScene.gameMap.objects[i].y, app.battleScene.gameMap.objects[i].width,
							app.battleScene.gameMap.objects[i].height);
				}

				// saveData is indexed by chest id. A value of 1 marks the chest as drawn and
				// unpowered, and any other value leaves the constructor's state.
				if (saveData[newItem.id] == 1) {
					newItem.done = true;
					newItem.active = false;
				}

				app.battleScene.gameMap.pickups.addElement(newItem);
			}
		}
		System.out.println("本地图的宝箱数量为:" + chestCount);
	}

	/**
	 * Searches pickups first, then drops, matching on id only.
	 */
	public static Portal findChest(short kind) {
		if (app.battleScene.gameMap.pickups.size() > 0) {
			for (int j = 0; j < app.battleScene.gameMap.pickups.size(); j++) {
				Portal npc = (Portal) app.battleScene.gameMap.pickups.elementAt(j);
				if (npc.id == kind) {
					return npc;
				}
			}
		}
		if (app.battleScene.gameMap.drops.size() > 0) {
			for (int j = 0; j < app.battleScene.gameMap.drops.size(); j++) {
				Portal npc = (Portal) app.battleScene.gameMap.drops.elementAt(j);
				if (npc.id == kind) {
					return npc;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Matches on type. Because the list is cleared before loading, only portals created earlier in
	 * the same pass are found.
	 */
	private static Interactable findItemDrop(short type) {
		if (app.battleScene.gameMap.interactables.size() > 0) {
			for (int j = 0; j < app.battleScene.gameMap.interactables.size(); j++) {
				Interactable npc = (Interactable) app.battleScene.gameMap.interactables.elementAt(j);
				if (npc.type == type) {
					return npc;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	public final void loadMonsterSkillData(Monster boss) {
		InputStream allPacks = null;
		DataInputStream dis = null;
		int length = 0;
		byte[] data1 = null;
		int[] data2 = null;
		int[] data3 = null;
		int[][] data4 = null;
		try {
			// The file layout is the same as in loadBossSkillData. The whole file is read again
			// for every monster that needs skills.
			allPacks = getClass().getResourceAsStream("/bin/skilllep.bin");
			dis = new DataInputStream(allPacks);
			length = dis.readInt();

			data1 = new byte[length];
			data2 = new int[length];
			data3 = new int[length];
			data4 = new int[length][];

			for (int i = 0; i < length; i++) {
				data1[i] = dis.readByte();
				data2[i] = dis.readInt();
				data3[i] = dis.readInt();
				data4[i] = new int[data3[i]];
				for (int j = 0; j < data3[i]; j++) {
					data4[i][j] = dis.readInt();
				}
			}
			dis.close();
			allPacks.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		short id = boss.typeId;
		int index = 0;
		// As for bosses: flag 1 only, the last match wins, and the fallback is record 0.
		for (int i = 0; i < length; i++) {
			if (data1[i] == 1) {
				if (data2[i] == id) {
					index = i;
				}
			}
		}
		boss.skillParams = data4[index];//技能ids
	}

	public static Monster findMonster(short type, byte kind) {
		if (app.battleScene.gameMap.monsters.size() > 0) {
			for (int j = 0; j < app.battleScene.gameMap.monsters.size(); j++) {
				Monster npc = (Monster) app.battleScene.gameMap.monsters.elementAt(j);
				// A monster can share another's sprite if it has the same typeId, or if it is in
				// the same type group and both kinds fall in the same tier: both ≤3, both ≤5, both
				// 6, or both 7.
				if (npc.typeId == type
						|| Monster.npcIndexes[npc.typeId] == Monster.npcIndexes[type] && npc.kind <= 3 && kind <= 3
						|| Monster.npcIndexes[npc.typeId] == Monster.npcIndexes[type] && npc.kind <= 5 && kind <= 5
						|| Monster.npcIndexes[npc.typeId] == Monster.npcIndexes[type] && npc.kind == 7 && kind == 7
						|| Monster.npcIndexes[npc.typeId] == Monster.npcIndexes[type] && npc.kind == 6 && kind == 6) {
					return npc;
				}
			}
			return null;
		} else {
			return null;
		}
	}


	private void loadImages() {
		// A fresh array of 200 slots is created, so every image id loaded must be below 200.
		app.battleScene.gameMap.tileImages = new Image[200];

		// Ids are taken from column 2 of each sprite layer and joined in the order front, anim,
		// mid, top, back. For example, with 3 front and 2 anim entries, mid starts at index 5.
		int[] tileId = new int[app.battleScene.gameMap.frontSprites.length
				+ app.battleScene.gameMap.animSprites.length
				+ app.battleScene.gameMap.midSprites.length
				+ app.battleScene.gameMap.topSprites.length
				+ app.battleScene.gameMap.backSprites.length];

		for (int i = 0; i < app.battleScene.gameMap.frontSprites.length; i++) {
			tileId[i] = app.battleScene.gameMap.frontSprites[i][2];
		}
		for (int i = 0; i < app.battleScene.gameMap.animSprites.length; i++) {
			tileId[i + app.battleScene.gameMap.frontSprites.length] = app.battleScene.gameMap.animSprites[i][2];
		}
		for (int i = 0; i < app.battleScene.gameMap.midSprites.length; i++) {
			tileId[i + app.battleScene.gameMap.frontSprites.length
					+ app.battleScene.gameMap.animSprites.length] = app.battleScene.gameMap.midSprites[i][2];
		}
		for (int i = 0; i < app.battleScene.gameMap.topSprites.length; i++) {
			tileId[i + app.battleScene.gameMap.frontSprites.length
					+ app.battleScene.gameMap.animSprites.length
					+ app.battleScene.gameMap.midSprites.length] = app.battleScene.gameMap.topSprites[i][2];
		}
		for (int i = 0; i < app.battleScene.gameMap.backSprites.length; i++) {
			tileId[i + app.battleScene.gameMap.frontSprites.length
					+ app.battleScene.gameMap.animSprites.length
					+ app.battleScene.gameMap.midSprites.length
					+ app.battleScene.gameMap.topSprites.length] = app.battleScene.gameMap.backSprites[i][2];
		}

		loadImages(app.battleScene.gameMap.tileImages, tileId, "jianzhu");
	}
}
