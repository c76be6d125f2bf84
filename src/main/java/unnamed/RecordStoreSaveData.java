/*
 * Saves and restores game progress in a MIDP record store named by GameConstants.storeName, using
 * two records: record 1 holds the game state as a DataOutputStream byte sequence and record 2
 * holds a single boolean. saveGame walks the static Scene state, the player reached through
 * Scene.app.battleScene.gameMap, SkillTable.states, the inventory and both mission lists, and
 * writes them in a fixed order. loadGame reads the same fields back in the same order, so the two
 * methods must change together. hasSavedData only checks whether the store holds any record. After
 * reading, loadGame reloads the current dialog and each mission's task and dialog files, which are
 * not part of the record.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Holds only static methods; the state it reads and writes lives in static fields of Scene and
 * SkillTable and in the battle scene objects, not in this class.
 */
public final class RecordStoreSaveData {
	/**
	 * 检测有无保存的进度，返回值有无
	 */
	public static boolean hasSavedData() {
		RecordStore store = null;
		try {
			// Opening with create set to true means this call creates an empty store when none
			// exists, so a first check leaves an empty store behind and returns false.
			store = RecordStore.openRecordStore(GameConstants.storeName, true);
			// Any record at all counts as a saved game; the record contents are not read or
			// checked here.
			if (store.getNumRecords() != 0) {
				store.closeRecordStore();
				return true;
			} else {
				store.closeRecordStore();
			}
		} catch (RecordStoreFullException ex) {
			ex.printStackTrace();
		} catch (RecordStoreNotFoundException ex) {
			ex.printStackTrace();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
		// Reached when the store is empty or when opening or counting the store threw one of the
		// caught exceptions.
		return false;
	}

	/**
	 * 保存游戏进度：记录1为存档数据，记录2为激活标志
	 */
	public static void saveGame() {
		RecordStore store = null;
		try {
			// The store is created if missing, so a first save finds zero records and goes down
			// the addRecord branch further below.
			store = RecordStore.openRecordStore(GameConstants.storeName, true);
		} catch (RecordStoreFullException ex) {
			ex.printStackTrace();
		} catch (RecordStoreNotFoundException ex) {
			ex.printStackTrace();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
		// The error is printed above; with no store there is nothing to write to.
		if (store == null) {
			return;
		}
		// Two separate buffers: baos collects the state that becomes record 1, and baos2 collects
		// the single flag byte that becomes record 2.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
		DataOutputStream dos2 = new DataOutputStream(baos2);
		try {
			//dos2中保存激活标志
			dos2.writeBoolean(false);
			
			// Field order from here on is the record format: loadGame reads each value back with
			// the matching read call in exactly this sequence, so adding, removing or reordering a
			// write needs the same change there. The first five ints are scene id, script index,
			// map, and player x and y; on load, x and y go to Scene.spawnX and Scene.spawnY rather
			// than onto the player.
			dos.writeInt(Scene.sceneId);
			dos.writeInt(Scene.script.index);
			dos.writeInt(Scene.currentMap);
			dos.writeInt(Scene.app.battleScene.gameMap.player.x);
			dos.writeInt(Scene.app.battleScene.gameMap.player.y);
			// Facing is stored as one byte, 1 for FACE_LEFT and 2 for FACE_RIGHT, and loadGame
			// puts that raw byte into Scene.spawnFacing.
			if (Scene.app.battleScene.gameMap.player.facing == GameConstants.FACE_LEFT) {
				dos.writeByte(1);
			} else if (Scene.app.battleScene.gameMap.player.facing == GameConstants.FACE_RIGHT) {
				dos.writeByte(2);
			}
            // These three values and each openedChests entry go through writeByte, which keeps
            // only the low 8 bits, and come back through readByte.
            dos.writeByte(Scene.spawnMusic);
            dos.writeByte(Scene.vibrate);
            dos.writeByte(Scene.tutorial);
            // No count is written for openedChests; the loader loops over the array's current
            // length, so the array must be as long at load time as it was at save time, one byte
            // per entry.
            for(int i = 0; i < Scene.openedChests.length; i++){
                dos.writeByte(Scene.openedChests[i]);
            }
            //障碍物数据
          
            dos.writeInt(Scene.obstacleEvents.size());
            // Each event list is an int count followed by a fixed number of ints per entry: 3 for
            // obstacles and traps, 4 for bosses, 7 for NPCs, 5 for merchants and 1 for switches.
            // For example, two obstacle events take 4 + 2 × 12 = 28 bytes. Each element must be an
            // int[] at least that long, because the cast and the indexing are not guarded.
            for(int i = 0; i < Scene.obstacleEvents.size(); i++){
                int[] event = (int[])Scene.obstacleEvents.elementAt(i);
                dos.writeInt(event[0]);
                dos.writeInt(event[1]);
                dos.writeInt(event[2]);
            }
            //陷阱数据
            
            dos.writeInt(Scene.trapEvents.size());
            // Trap entries use the same three-int layout as obstacles, 12 bytes each after the
            // count.
            for(int i = 0; i < Scene.trapEvents.size(); i++){
                int[] event = (int[])Scene.trapEvents.elementAt(i);
                dos.writeInt(event[0]);
                dos.writeInt(event[1]);
                dos.writeInt(event[2]);
            }
           
            // Boss entries carry four ints, so the loader allocates an int[4] for each one.
            dos.writeInt(Scene.bossEvents.size());
            for(int i = 0; i < Scene.bossEvents.size(); i++){
                int[] event = (int[])Scene.bossEvents.elementAt(i);
                dos.writeInt(event[0]);
                dos.writeInt(event[1]);
                dos.writeInt(event[2]);
                dos.writeInt(event[3]);
            }
           
            // NPC entries are the widest, seven ints or 28 bytes each after the count.
            dos.writeInt(Scene.npcEvents.size());
            for(int i = 0; i < Scene.npcEvents.size(); i++){
                int[] event = (int[])Scene.npcEvents.elementAt(i);
                dos.writeInt(event[0]);
                dos.writeInt(event[1]);
                dos.writeInt(event[2]);
                dos.writeInt(event[3]);
                dos.writeInt(event[4]);
                dos.writeInt(event[5]);
                dos.writeInt(event[6]);
            }
          
            // Merchant entries are five ints each, 20 bytes after the count.
            dos.writeInt(Scene.merchantEvents.size());
            for(int i = 0; i < Scene.merchantEvents.size(); i++){
                int[] event = (int[])Scene.merchantEvents.elementAt(i);
                dos.writeInt(event[0]);
                dos.writeInt(event[1]);
                dos.writeInt(event[2]);
                dos.writeInt(event[3]);
                dos.writeInt(event[4]);
            }
            
            // Only element 0 of each switch event is stored, and a loaded switch event is rebuilt
            // as a one-element array holding that int.
            dos.writeInt(Scene.switchEvents.size());
            for(int i = 0; i < Scene.switchEvents.size(); i++){
                int[] event = (int[])Scene.switchEvents.elementAt(i);
                dos.writeInt(event[0]);
            }
            // Four player bytes follow the event lists; writeByte cuts each value to its low 8
            // bits.
            dos.writeByte(Scene.app.battleScene.gameMap.player.rank);
            dos.writeByte(Scene.app.battleScene.gameMap.player.team);
            dos.writeByte(Scene.app.battleScene.gameMap.player.mode);
            dos.writeByte(Scene.app.battleScene.gameMap.player.level2);
			// Exactly six SkillTable.states bytes are written, and loadGame reads six back into the same
			// indices.
			for (int i = 0; i < 6; i++) {
				dos.writeByte(SkillTable.states[i]);
			}
			// Fourteen player stats are written as full ints in this order; expNeeded is not among
			// them.
			dos.writeInt(Scene.app.battleScene.gameMap.player.attack);
			dos.writeInt(Scene.app.battleScene.gameMap.player.defense);
			dos.writeInt(Scene.app.battleScene.gameMap.player.magicAttack);
			dos.writeInt(Scene.app.battleScene.gameMap.player.magicDefense);
			dos.writeInt(Scene.app.battleScene.gameMap.player.agility);
			dos.writeInt(Scene.app.battleScene.gameMap.player.hitRate);
			dos.writeInt(Scene.app.battleScene.gameMap.player.hp);
			dos.writeInt(Scene.app.battleScene.gameMap.player.maxHp);
			dos.writeInt(Scene.app.battleScene.gameMap.player.maxMp);
			dos.writeInt(Scene.app.battleScene.gameMap.player.currentMp);
			dos.writeInt(Scene.app.battleScene.gameMap.player.expPoints);
			dos.writeInt(Scene.app.battleScene.gameMap.player.level);
			dos.writeInt(Scene.app.battleScene.gameMap.player.gold);
			dos.writeInt(Scene.app.battleScene.gameMap.player.dodgeRate);
			//存储装备id,同时储存附魔与宝石镶嵌
			dos.writeInt(Scene.app.battleScene.gameMap.player.weaponId);
			if (Scene.app.battleScene.gameMap.player.weaponId != -1) {
				dos.writeByte(Scene.app.battleScene.gameMap.player.weapon.enchant);
				dos.writeByte(Scene.app.battleScene.gameMap.player.weapon.gemSlots[0]);
				dos.writeByte(Scene.app.battleScene.gameMap.player.weapon.gemSlots[1]);
			}
			dos.writeInt(Scene.app.battleScene.gameMap.player.accessoryId);
			if (Scene.app.battleScene.gameMap.player.accessoryId != -1) {
				dos.writeByte(Scene.app.battleScene.gameMap.player.accessory.enchant);
				dos.writeByte(Scene.app.battleScene.gameMap.player.accessory.gemSlots[0]);
				dos.writeByte(Scene.app.battleScene.gameMap.player.accessory.gemSlots[1]);
			}
			dos.writeInt(Scene.app.battleScene.gameMap.player.charmId);
			if (Scene.app.battleScene.gameMap.player.charmId != -1) {
				dos.writeByte(Scene.app.battleScene.gameMap.player.charm.enchant);
				dos.writeByte(Scene.app.battleScene.gameMap.player.charm.gemSlots[0]);
				dos.writeByte(Scene.app.battleScene.gameMap.player.charm.gemSlots[1]);
			}
			dos.writeInt(Scene.app.battleScene.gameMap.player.ringId);
			if (Scene.app.battleScene.gameMap.player.ringId != -1) {
				dos.writeByte(Scene.app.battleScene.gameMap.player.ring.enchant);
				dos.writeByte(Scene.app.battleScene.gameMap.player.ring.gemSlots[0]);
				dos.writeByte(Scene.app.battleScene.gameMap.player.ring.gemSlots[1]);
			}
			dos.writeInt(Scene.app.battleScene.gameMap.player.badgeId);
			if (Scene.app.battleScene.gameMap.player.badgeId != -1) {
				dos.writeByte(Scene.app.battleScene.gameMap.player.badge.enchant);
				dos.writeByte(Scene.app.battleScene.gameMap.player.badge.gemSlots[0]);
				dos.writeByte(Scene.app.battleScene.gameMap.player.badge.gemSlots[1]);
			}
			// Inventory entries are an itemIndex int followed by fields chosen by the item's kind
			// relative to Equipment.rangeStart and rangeEnd. Kinds below rangeStart, or equal to
			// rangeEnd, write a count int (8 bytes per entry). Kinds above rangeEnd write a count
			// int and a level byte (9 bytes). Kinds strictly between write an enchant byte and two
			// gem bytes (7 bytes).
			dos.writeInt(Scene.app.battleScene.inventory.size());
			for (int i = 0; i < Scene.app.battleScene.inventory.size(); i++) {
				Equipment equipment = (Equipment)Scene.app.battleScene.inventory.elementAt(i);
				dos.writeInt(equipment.itemIndex);
                //判断是哪种类型的装备
				if (equipment.kind < Equipment.rangeStart) {
					dos.writeInt(equipment.count);
				} else if (equipment.kind > Equipment.rangeEnd) {
					dos.writeInt(equipment.count);
					dos.writeByte(equipment.level);
				} else if (equipment.kind == Equipment.rangeEnd) {
					dos.writeInt(equipment.count);
				} else {
					dos.writeByte(equipment.enchant);
					dos.writeByte(equipment.gemSlots[0]);
					dos.writeByte(equipment.gemSlots[1]);
				}
			}
			// Mission entries are an id byte followed by an index int, 5 bytes each after the
			// count. Side missions use the same layout.
			dos.writeInt(Scene.app.battleScene.missions.size());
			if (Scene.app.battleScene.missions.size() > 0) {
				for (int i = 0; i < Scene.app.battleScene.missions.size(); i++) {
					TaskLoader task = (TaskLoader)Scene.app.battleScene.missions.elementAt(i);
					// missionId goes through writeByte, so only its low 8 bits survive and it
					// reads back as a signed byte.
					dos.writeByte(task.missionId);
					dos.writeInt(task.index);
				}
			}
			dos.writeInt(Scene.app.battleScene.sideMissions.size());
			if (Scene.app.battleScene.sideMissions.size() > 0) {
				for (int i = 0; i < Scene.app.battleScene.sideMissions.size(); i++) {
					TaskLoader task = (TaskLoader)Scene.app.battleScene.sideMissions.elementAt(i);
					dos.writeByte(task.missionId);
					dos.writeInt(task.index);
				}
			}
			// The store is not touched until every field has been written to memory, so an
			// IOException thrown by any earlier write skips the store updates and leaves the
			// existing records as they were.
			byte[] data = baos.toByteArray();
			byte[] data2 = baos2.toByteArray();
			try {
				// An existing store is overwritten in place through record ids 1 and 2. A fresh
				// store gets those ids from the two addRecord calls, since a newly created store
				// numbers its records from 1 in order. This branch needs both records to exist
				// whenever any record does.
				if (store.getNumRecords() > 0) {
					store.setRecord(1, data, 0, data.length);
					store.setRecord(2, data2, 0, data2.length);
				} else {
					store.addRecord(data, 0, data.length);
					store.addRecord(data2, 0, data2.length);
				}
				// The streams and the store are closed only after both records were written; the
				// catches below print the error and end the method.
				dos.close();
				baos.close();
				dos2.close();
				baos2.close();
				store.closeRecordStore();
			} catch (RecordStoreNotOpenException ex) {
				ex.printStackTrace();
			} catch (InvalidRecordIDException ex) {
				ex.printStackTrace();
			} catch (RecordStoreFullException ex) {
				ex.printStackTrace();
			} catch (RecordStoreException ex) {
				ex.printStackTrace();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * 重置游戏状态并读取存档
	 */
	public static void loadGame() {
        // Scene state is reset before reading, so with no save the game starts from scene 1 with
        // script index 0 and dialogIndex 0. The 0 in dialogIndex is also what the current task's
        // id is compared against at the end.
        Scene.sceneId = 1;
		Scene.dialogIndex = 0;
		Scene.script.index = 0;
		// resetGame runs before any record is read. The loops below append loaded entries to the
		// event, inventory and mission vectors with addElement rather than replacing their
		// contents.
		Scene.app.battleScene.resetGame();
		RecordStore store = null;
		try {
			// create is true here as in the other methods, so loading with no store creates an
			// empty one and takes the else branch that only closes it.
			store = RecordStore.openRecordStore(GameConstants.storeName, true);
			if (store.getNumRecords() > 0) {
				// getRecord(1) returns the whole state record, whose bytes must be consumed in the
				// exact order saveGame wrote them.
				ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(1));
				DataInputStream dis = new DataInputStream(bais);
                //dos2中保存激活标志
                ByteArrayInputStream bais2 = new ByteArrayInputStream(store.getRecord(2));
				DataInputStream dis2 = new DataInputStream(bais2);
                try{
                    dis2.readBoolean();
                    System.out.println("非激活版本!~");
                    // Scene id and script index come first, matching the first two writeInt calls
                    // in saveGame.
                    Scene.sceneId = dis.readInt();
                    Scene.script.index = dis.readInt();
                    // Makes the loaded player visible at once; a new player shows only after the intro
                    // timer (introTimer).
                    Scene.app.battleScene.gameMap.player.visible = true;
                    Scene.currentMap = dis.readInt();//当前地图
                    
                    // The saved player x and y are placed in Scene.spawnX and Scene.spawnY, not on
                    // the player object.
                    Scene.spawnX = dis.readInt();//玩家X坐标
                    
                    Scene.spawnY = dis.readInt();//玩家Y坐标

                    // The facing byte is 1 or 2 as encoded by saveGame and is kept raw in
                    // spawnFacing, with no conversion back to a FACE_ constant here.
                    Scene.spawnFacing = dis.readByte();//玩家朝向
                    Scene.spawnMusic = dis.readByte();//当前音乐
                    Scene.vibrate = dis.readByte();//震动时间
                    //新手指引读取数据
                    Scene.tutorial = dis.readByte();//新手指引
                    // Reads one byte per chest, bounded by the current openedChests length because
                    // the record stores no count for it.
                    for(int i = 0; i < Scene.openedChests.length; i++){
                        Scene.openedChests[i] = dis.readByte();
                    }
                    // Each list count is read first, then exactly that many fixed-width entries; a
                    // count or width that differs from saveGame shifts every later field.
                    int obstacleCount = dis.readInt();
                    for(int i = 0; i < obstacleCount; i++){
                        int field = 0;
                        // A new array is made for each entry, so every element added to the vector
                        // is a separate object; field++ fills indices 0, 1 and 2 in read order.
                        int event[] = new int[3];
                        event[field++] = dis.readInt();
                        event[field++] = dis.readInt();
                        event[field++] = dis.readInt();

                        Scene.obstacleEvents.addElement(event);
                    }
                    
                    int trapCount = dis.readInt();
                    for(int i = 0; i < trapCount; i++){
                        int field = 0;
                        int event[] = new int[3];
                        event[field++] = dis.readInt();
                        event[field++] = dis.readInt();
                        event[field++] = dis.readInt();

                        Scene.trapEvents.addElement(event);
                    }
                    
                    int bossCount = dis.readInt();
                    for(int i = 0; i < bossCount; i++){
                        int field = 0;
                        // Boss entries are four ints, NPC entries seven and merchant entries five,
                        // mirroring the widths written by saveGame.
                        int event[] = new int[4];
                        event[field++] = dis.readInt();
                        event[field++] = dis.readInt();
                        event[field++] = dis.readInt();
                        event[field++] = dis.readInt();
                        Scene.bossEvents.addElement(event);

                    }
                    int npcCount = dis.readInt();
                    for(int i = 0; i < npcCount; i++){
                        int field = 0;
                        int event[] = new int[7];
                        event[field++] = dis.readInt();
                        event[field++] = dis.readInt();
                        event[field++] = dis.readInt();
                        
                        event[field++] = dis.readInt();
                        event[field++] = dis.readInt();
                        event[field++] = dis.readInt();
                        event[field++] = dis.readInt();
                        Scene.npcEvents.addElement(event);

                    }
                    
                    int merchantCount = dis.readInt();
                    for(int i = 0; i < merchantCount; i++){
                        int field = 0;
                        int event[] = new int[5];
                        event[field++] = dis.readInt();
                        event[field++] = dis.readInt();
                        event[field++] = dis.readInt();
                        event[field++] = dis.readInt();
                        event[field++] = dis.readInt();
                        Scene.merchantEvents.addElement(event);

                    }
                    int switchCount = dis.readInt();
                    for(int i = 0; i < switchCount; i++){
                        // Switch events are rebuilt as one-element arrays holding the single saved
                        // int.
                        int event[] = new int[1];
                        event[0] = dis.readInt();
                        Scene.switchEvents.addElement(event);

                    }

                    // readByte sign-extends, so a stored value above 127, such as 200, reads back
                    // as -56.
                    Scene.app.battleScene.gameMap.player.rank = dis.readByte();
                    Scene.app.battleScene.gameMap.player.team = dis.readByte();
                    Scene.app.battleScene.gameMap.player.mode = dis.readByte();
                    Scene.app.battleScene.gameMap.player.level2 = dis.readByte();
                    //解析皮肤
                    for(int i = 0; i < 6; i++) {
                        SkillTable.states[i] = dis.readByte();
                    }
                    // Fourteen stat ints in the same order saveGame wrote them.
                    Scene.app.battleScene.gameMap.player.attack = dis.readInt();
                    Scene.app.battleScene.gameMap.player.defense = dis.readInt();
                    Scene.app.battleScene.gameMap.player.magicAttack = dis.readInt();
                    Scene.app.battleScene.gameMap.player.magicDefense = dis.readInt();
                    Scene.app.battleScene.gameMap.player.agility = dis.readInt();
                    Scene.app.battleScene.gameMap.player.hitRate = dis.readInt();
                    Scene.app.battleScene.gameMap.player.hp = dis.readInt();
                    Scene.app.battleScene.gameMap.player.maxHp = dis.readInt();
                    Scene.app.battleScene.gameMap.player.maxMp = dis.readInt();
                    Scene.app.battleScene.gameMap.player.currentMp = dis.readInt();
                    Scene.app.battleScene.gameMap.player.expPoints = dis.readInt();
                    Scene.app.battleScene.gameMap.player.level = dis.readInt();
                    Scene.app.battleScene.gameMap.player.gold = dis.readInt();
                    Scene.app.battleScene.gameMap.player.dodgeRate = dis.readInt();
                    // expNeeded is not stored in the record. It is recomputed from the loaded level.
                    Scene.app.battleScene.gameMap.player.expNeeded = CombatMath.expForLevel(Scene.app.battleScene.gameMap.player.level);
                    Equipment equipment = null;
                    byte equippedEnchant;
                    // An equipped item is rebuilt from its id with count 1, level 1 and the saved
                    // enchant. Its two gem slots are set before applyInlays is called, so that
                    // call sees the restored gems. The same steps repeat for each of the five
                    // slots.
                    Scene.app.battleScene.gameMap.player.weaponId = dis.readInt();
                    // When this test fails, no enchant or gem bytes are read and the slot's
                    // Equipment field is not assigned here.
                    if (Scene.app.battleScene.gameMap.player.weaponId >= 0) {
                        equippedEnchant = dis.readByte();
                        equipment = new Equipment(Scene.app.battleScene.gameMap.player.weaponId, 1, 1, equippedEnchant);
                        //存储装备id,同时储存附魔与宝石镶嵌
                        equipment.gemSlots[0] = dis.readByte();
                        equipment.gemSlots[1] = dis.readByte();
                        equipment.applyInlays();
                        Scene.app.battleScene.gameMap.player.weapon = equipment;
                    }
                    
                    Scene.app.battleScene.gameMap.player.accessoryId = dis.readInt();
                    if (Scene.app.battleScene.gameMap.player.accessoryId >= 0) {
                        equippedEnchant = dis.readByte();
                        equipment = new Equipment(Scene.app.battleScene.gameMap.player.accessoryId, 1, 1, equippedEnchant);
                        //存储装备id,同时储存附魔与宝石镶嵌
                        equipment.gemSlots[0] = dis.readByte();
                        equipment.gemSlots[1] = dis.readByte();
                        equipment.applyInlays();
                        Scene.app.battleScene.gameMap.player.accessory = equipment;
                    }
                    Scene.app.battleScene.gameMap.player.charmId = dis.readInt();
                    if (Scene.app.battleScene.gameMap.player.charmId >= 0) {
                        equippedEnchant = dis.readByte();
                        equipment = new Equipment(Scene.app.battleScene.gameMap.player.charmId, 1, 1, equippedEnchant);
                        //存储装备id,同时储存附魔与宝石镶嵌
                        equipment.gemSlots[0] = dis.readByte();
                        equipment.gemSlots[1] = dis.readByte();
                        equipment.applyInlays();
                        Scene.app.battleScene.gameMap.player.charm = equipment;
                    }
                    Scene.app.battleScene.gameMap.player.ringId = dis.readInt();
                    if (Scene.app.battleScene.gameMap.player.ringId >= 0) {
                        equippedEnchant = dis.readByte();
                        equipment = new Equipment(Scene.app.battleScene.gameMap.player.ringId, 1, 1, equippedEnchant);
                        //存储装备id,同时储存附魔与宝石镶嵌
                        equipment.gemSlots[0] = dis.readByte();
                        equipment.gemSlots[1] = dis.readByte();
                        equipment.applyInlays();
                        Scene.app.battleScene.gameMap.player.ring = equipment;
                    }
                    Scene.app.battleScene.gameMap.player.badgeId = dis.readInt();
                    if (Scene.app.battleScene.gameMap.player.badgeId >= 0) {
                        equippedEnchant = dis.readByte();
                        equipment = new Equipment(Scene.app.battleScene.gameMap.player.badgeId, 1, 1, equippedEnchant);
                        //存储装备id,同时储存附魔与宝石镶嵌
                        equipment.gemSlots[0] = dis.readByte();
                        equipment.gemSlots[1] = dis.readByte();
                        equipment.applyInlays();
                        Scene.app.battleScene.gameMap.player.badge = equipment;
                    }
                    int inventoryCount = dis.readInt();
                    for (int i = 0; i < inventoryCount; i++) {
                        // The id indexes Equipment.kindTable directly, so an id outside that table
                        // throws ArrayIndexOutOfBoundsException, which none of the IOException or
                        // RecordStore catches handle.
                        int id = dis.readInt();
                        // The three-way split below mirrors saveGame. For example, an id whose
                        // kindTable entry is below rangeStart consumes a count int, and one above
                        // rangeEnd consumes a count int and a level byte.
                        equipment = null;
                        //判断是哪种类型的装备
                        if (Equipment.kindTable[id] < Equipment.rangeStart) {
                            int count = dis.readInt();
                            equipment = new Equipment(id, count, 1, (byte) 0);
                        } else if (Equipment.kindTable[id] > Equipment.rangeEnd) {
                            int count = dis.readInt();
                            int level = dis.readByte();
                            equipment = new Equipment(id, count, level, (byte) 0);
                        } else if (Equipment.kindTable[id] == Equipment.rangeEnd) {
                            int count = dis.readInt();
                            equipment = new Equipment(id, count, 1, (byte) 0);
                        } else {
                            // Enchantable items are rebuilt with count 1 and level 1, because
                            // only enchant and gems are stored for them.
                            byte enchant = dis.readByte();
                            equipment = new Equipment(id, 1, 1, enchant);
                            equipment.gemSlots[0] = dis.readByte();
                            equipment.gemSlots[1] = dis.readByte();
                            equipment.applyInlays();
                        }
                        Scene.app.battleScene.inventory.addElement(equipment);
                    }
                    
                    //主线
                    int missionCount = dis.readInt();
                    // Each main mission entry is a byte id then an int index, rebuilt into a new
                    // TaskLoader; its task and dialog data are loaded further down, after the
                    // store is closed.
                    for (int i = 0; i < missionCount; i++) {
                        byte missionId = dis.readByte();
                        int index = dis.readInt();
                        TaskLoader taskLoader = new TaskLoader();
                        taskLoader.index = index;
                        taskLoader.missionId = missionId;
                        Scene.app.battleScene.missions.addElement(taskLoader);
                    }

                    
                    int sideMissionCount = dis.readInt();
                    for (int i = 0; i < sideMissionCount; i++) {
                        byte missionId = dis.readByte();
                        int index = dis.readInt();
                        TaskLoader taskLoader = new TaskLoader();
                        taskLoader.index = index;
                        taskLoader.missionId = missionId;
                        Scene.app.battleScene.sideMissions.addElement(taskLoader);
                    }
                    // These closes run only when every read above succeeded.
                    dis.close();
                    bais.close();
                    dis2.close();
                    bais2.close();
                    store.closeRecordStore();
                }
                catch(IOException ex){
                    ex.printStackTrace();
                }
                // This message prints after the inner try, including when an IOException cut the
                // read short.
                System.out.println("读档数据完成！~");
            } else {
                store.closeRecordStore();
            }
		}
                catch(RecordStoreFullException ex){
                    ex.printStackTrace();
                }
                catch(RecordStoreNotFoundException ex){
                    ex.printStackTrace();
                }
		catch(RecordStoreException ex){
                    ex.printStackTrace();
                }
            // Runs whether or not a save was found. With no save, script.index is still 0, so
            // tasks[0] is the one checked.
            System.out.println("当前任务主线!~" + Scene.script.tasks[Scene.script.index].id + "//" + Scene.dialogIndex);
            // dialogIndex was set to 0 at the start, so the dialog is reloaded whenever the
            // current task's id differs from 0. For example, a loaded task with id 7 sets
            // dialogIndex to 7 and calls loadDialog, while id 0 skips the reload.
            if (Scene.script.tasks[Scene.script.index].id != Scene.dialogIndex) {
                Scene.dialogIndex = Scene.script.tasks[Scene.script.index].id;
                Scene.loadDialog(); //读取对话
            }
            // Only missionId and index were saved, so each loaded mission's task list and dialog
            // rows are read again here from resource files chosen by its id.
            for (int i = 0; i < Scene.app.battleScene.missions.size(); i++) {
                TaskLoader taskLoader = (TaskLoader) Scene.app.battleScene.missions.elementAt(i);
                // Each mission's data files are chosen by its missionId. For example, id 3
                // loads "/bin/otherMission3.bin" and the matrix "bin/otherdialo3".
                taskLoader.loadTasks("/bin/otherMission" + taskLoader.missionId + ".bin");
                taskLoader.dialogRows = MatrixFont.getInstance().loadMatrix("bin/otherdialo" + taskLoader.missionId);
            }
            
            // Side missions use the same per-missionId files as main missions, so a main and a
            // side mission with equal ids load identical data.
            for (int i = 0; i < Scene.app.battleScene.sideMissions.size(); i++) {
                TaskLoader taskLoader = (TaskLoader) Scene.app.battleScene.sideMissions.elementAt(i);
                taskLoader.loadTasks("/bin/otherMission" + taskLoader.missionId + ".bin");
                taskLoader.dialogRows = MatrixFont.getInstance().loadMatrix("bin/otherdialo" + taskLoader.missionId);
            }
	}
        
}
