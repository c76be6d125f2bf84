/*
 * Provides the shared base for the game's screens. Subclasses supply phase set-up, input and
 * drawing through the abstract methods, and init runs a phase change by calling buildButtons,
 * setUpPhase, loadPhase and releaseUnusedImages in that order. Static fields hold state that every
 * scene shares: the GameCanvas, the Graphics target, the text tables, the quest script loader and
 * Vectors of per-map event records. checkTrigger and checkCondition test a TaskLoader's current
 * task and move its index on when the task is met. The set* event methods replace a map object's
 * stored record and also update the live object when that map is loaded; the other methods draw
 * panels, digit-strip numbers, item grids and paged text, or keep equipment stats in step.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most methods here read the static app and graphics fields, so both must be set before a scene
 * draws or handles events.
 */
public abstract class Scene {
   /**
    * keyDown and keyUp hold codes already mapped by setKeyDown and setKeyUp; init resets keyDown
    * to -99 at every phase change.
    */
   public int originX, originY, tickCounter, keyDown, keyUp;
   public static GameCanvas app;
   public byte previousPhase, phase, menuIndex, savedMenuIndex, clipType;
   /**
    * Wrapped text indexed by row, then line, then glyph code; each row is an array returned by
    * MatrixFont.wrapLines, and allocateTextLines sets how many rows there are.
    */
   public int[][][] textLines;
   public static Graphics graphics;
   public int frameCount, cursor, phaseCounter, scrollY, messageTimer, touchX, touchY;
   public int[] imageIds, previousImageIds;
   /**
    * texts[0] must map each digit value 0 to 9 to its glyph code, because mapDigits, drawNumber
    * and drawItemGrid index it with single digits; drawItemGrid also draws texts[19], texts[20]
    * and texts[37] as whole labels.
    */
   public static int[][] texts;
   public int[] rowWidths;
   public int[] rowCounts;
   public static int[][] dialogLines;
   /**
    * The shared quest loader: checkTrigger and checkCondition compare the loader they are given
    * with this one by reference, and only for this one does a change of task id reload the
    * dialogue.
    */
   public static TaskLoader script = new TaskLoader();
   /**
    * Id of the dialogue file currently held in script.dialogRows; loadDialog builds the file path
    * from it.
    */
   public static byte dialogIndex = 0;
   public static int turn, currentMap = 0;
   /**
    * Set when setSwitch adds a switch record for the current map and cleared when it removes one.
    */
   public static boolean noRespawn;
   public static int spawnX;
   public static int spawnY;
   public static byte spawnFacing, spawnMusic, vibrate, tutorial;
   public static byte[] openedChests;
   public static AnimatedSprite overlayTemplate, subMenu;
   public static AnimatedSprite popupMenu;
   /**
    * Obstacle records of three ints: map, target id and action, written by setObstacleAction.
    */
   public static Vector obstacleEvents = new Vector();
   /**
    * Trap records with the same three-int layout, written by setTrapAction.
    */
   public static Vector trapEvents = new Vector();
   /**
    * Boss records of four ints: map, target id, enabled flag and dead flag. setBossState stores
    * only states other than enabled-and-alive, and case 4 of checkTrigger reads the dead flag.
    */
   public static Vector bossEvents = new Vector();
   /**
    * NPC records of seven ints, at most one for each map and target: every set call removes the
    * old record and appends a new one built from the old values.
    */
   public static Vector npcEvents = new Vector();
   /**
    * Switch records hold just a map id; a map counts as switched on while its record is present.
    */
   public static Vector switchEvents = new Vector();
   /**
    * Merchant records of five ints: map, target id, enabled flag, then the two talk-row values.
    */
   public static Vector merchantEvents = new Vector();
   public int stepCount;
   public static int sceneId = 1;
   /**
    * scrollX and minX drive drawScrollNumber: each unit of scrollX moves the text 5 pixels left,
    * and scrollX returns to 0 once the text's left edge passes minX.
    */
   public int speedX, minX, scrollX;

   /**
    * Called third by init, after buildButtons and setUpPhase have run for the same phase.
    */
   public abstract void loadPhase(byte newPhase);

   /**
    * Called last by init, once loadPhase has loaded the new phase's images.
    */
   public abstract void releaseUnusedImages();

   public abstract void buildButtons(byte newPhase);

   public abstract void setUpPhase(byte newPhase);

   public abstract void release();

   public abstract void tick();

   public abstract void draw();

   public abstract void onKeyDown();

   public abstract void onKeyUp();

   public abstract void onPointerPressed();

   public abstract void onPointerReleased();

   // maps the negative soft/navigation key codes onto keypad digit codes
   public final void setKeyDown(int key) {
      // Codes -1 to -5 become 50, 56, 52, 54 and 53, the character codes of '2', '8', '4', '6' and
      // '5', so a handler only needs to test digit codes; any other code, digits included, is
      // stored unchanged.
      if (key == -1) {
         key = 50;
      }

      if (key == -2) {
         key = 56;
      }

      if (key == -3) {
         key = 52;
      }

      if (key == -4) {
         key = 54;
      }

      if (key == -5) {
         key = 53;
      }

      this.keyDown = key;
   }

   /**
    * Uses the same five mappings as setKeyDown, so the press and the release of one key give equal
    * codes.
    */
   public final void setKeyUp(int key) {
      if (key == -1) {
         key = 50;
      }

      if (key == -2) {
         key = 56;
      }

      if (key == -3) {
         key = 52;
      }

      if (key == -4) {
         key = 54;
      }

      if (key == -5) {
         key = 53;
      }

      this.keyUp = key;
   }

   /**
    * Only stores the point; no handler is called from here.
    */
   public final void setTouchPoint(int x, int y) {
      this.touchX = x;
      this.touchY = y;
   }

   /**
    * Stores the phase being left, clears keyDown to -99, and then calls the four phase steps.
    * Buttons and phase set-up come before loadPhase, and releaseUnusedImages comes after it, so
    * images are released only once the new phase has loaded what it needs.
    */
   public final void init(byte previousPhase, byte newPhase) {
      this.previousPhase = previousPhase;
      this.keyDown = -99;
      this.buildButtons(newPhase);
      this.setUpPhase(newPhase);
      this.loadPhase(newPhase);
      this.releaseUnusedImages();
   }

   /**
    * Builds the resource path "/" + folder + "/" + id + ".png"; for example id 7 in folder "ui"
    * gives "/ui/7.png". An IOException gives null instead of an exception.
    */
   private static Image loadImage(int id, String folder) {
      try {
         return Image.createImage(new StringBuffer().append("/").append(folder).append("/").append(id).append(".png").toString());
      } catch (IOException e) {
         return null;
      }
   }

   /**
    * Loads only the slots that are still null, so an image already held in targetArray is reused
    * and not read again. Each id is used directly as an index and must fit within targetArray; a
    * failed load leaves that slot null.
    */
   public final void loadImages(Image[] targetArray, int[] ids, String folder) {
      int len = ids.length;

      for(int i = 0; i < len; ++i) {
         if (targetArray[ids[i]] == null) {
            targetArray[ids[i]] = loadImage(ids[i], folder);
         }
      }

   }

   /**
    * Entries of -1 in ids are skipped. Any other id clears its slot, so that image can be garbage
    * collected once nothing else refers to it, and loadImages will load it again later.
    */
   public static void releaseImages(Image[] targetArray, int[] ids) {
      int len = ids.length;

      for(int i = 0; i < len; ++i) {
         if (ids[i] != -1) {
            targetArray[ids[i]] = null;
         }
      }

   }

   /**
    * Centres a w by h box on the 240 by 320 area; for example w 200 and h 100 give originX 20 and
    * originY 110.
    */
   public final void centerAt(int w, int h) {
      this.originX = (240 - w) / 2;
      this.originY = (320 - h) / 2;
   }

   public final void placeAt(int x, int y) {
      this.originX = 0;
      this.originY = y;
   }

   /**
    * Centres the box, then draws a one-pixel border covering exactly w by h pixels (drawRect with
    * w-1, h-1) and fills the inside with fillColor.
    */
   private void drawFrame(int w, int h, int borderColor, int fillColor) {
      this.centerAt(w, h);
      graphics.setColor(borderColor);
      graphics.drawRect(this.originX, this.originY, w - 1, h - 1);
      graphics.setColor(fillColor);
      graphics.fillRect(this.originX + 1, this.originY + 1, w - 2, h - 2);
   }

   /**
    * The inner frame is 4 pixels smaller and centred, so it sits 2 pixels inside the outer one:
    * for w 200, the outer originX is 20 and the inner one 22. The corner images are drawn at
    * origin minus 2, which is the outer panel's corner. Transforms 2, 3 and 1 are the mirror,
    * 180-degree rotation and mirrored 180-degree rotation, and anchor 20 is top-left.
    */
   public final void drawPanel(int w, int h, int outerBorderColor, int outerFill, int innerBorderColor, int innerFill, Image cornerImage) {
      graphics.setClip(0, 0, 240, 320);
      this.drawFrame(w, h, outerBorderColor, outerFill);
      this.drawFrame(w - 4, h - 4, innerBorderColor, innerFill);
      if (cornerImage != null) {
         // the corner image is mirrored into all four corners
         graphics.drawImage(cornerImage, this.originX - 2, this.originY - 2, 20);
         graphics.drawRegion(cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 2, this.originX - 2 + w - cornerImage.getWidth(), this.originY - 2, 20);
         graphics.drawRegion(cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 3, this.originX - 2 + w - cornerImage.getWidth(), this.originY - 2 + h - cornerImage.getHeight(), 20);
         graphics.drawRegion(cornerImage, 0, 0, cornerImage.getWidth(), cornerImage.getHeight(), 1, this.originX - 2, this.originY - 2 + h - cornerImage.getHeight(), 20);
      }

      // Puts originX and originY back on the outer panel, because the inner drawFrame left them 2
      // pixels in; callers place content from this origin.
      this.centerAt(w, h);
   }

   public static void drawImageRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int dx, int dy, int anchor) {
      g.drawRegion(img, sx, sy, w, h, transform, dx, dy, anchor);
   }

   /**
    * Counts digits from the decimal string, then fills the array from the right by repeated % 10
    * and / 10. For example 305 gives length 3, then 5, 0 and 3 from the end, so the result is {3,
    * 0, 5}.
    */
   public static int[] splitDigits(int v) {
      int digitCount = (new StringBuffer(String.valueOf(v))).toString().length();
      int[] result = new int[digitCount];
      int rest = v;

      for(int i = result.length - 1; i >= 0; --i) {
         result[i] = rest % 10;
         rest /= 10;
      }

      return result;
   }

   /**
    * Turns each digit into its glyph code through texts[0], so the result can go straight to
    * MatrixFont.drawText.
    */
   public final int[] mapDigits(int v) {
      int[] d = splitDigits(v);

      for(int i = 0; i < d.length; ++i) {
         d[i] = texts[0][d[i]];
      }

      return d;
   }

   /**
    * Resets the clip to the whole 240 by 320 area, then draws the number as a single line of glyph
    * codes mapped through texts[0].
    */
   public final void drawNumber(Graphics g, int v, int x, int y, int color, int alignment) {
      g.setClip(0, 0, 240, 320);
      int[][] lines = new int[1][];
      lines[0] = splitDigits(v);

      for(int i = 0; i < lines[0].length; ++i) {
         lines[0][i] = texts[0][lines[0][i]];
      }

      MatrixFont.getInstance().drawLines(g, lines, x, y, color, 0, alignment, 0);
   }

   /**
    * img is a strip of ten equal digit tiles, so tile width is img.getWidth() / 10 and digit d is
    * cut from x = d * wTile. Digits are placed wTile apart starting at x, with anchor 17 (top,
    * horizontal centre).
    */
   public final void drawNumberBounce(Graphics g, Image img, int v, int x, int y, int anchor, int ticksLeft) {
      if (img == null) {
         return;
      }

      int[] d = splitDigits(v);
      int wTile = img.getWidth() / 10;

      for(int i = 0; i < d.length; ++i) {
         // Digit i is raised 6 pixels for the first two of the three ticks given to it counting down
         // from ticksLeft, so the bounce moves left to right.
         if ((GameConstants.DAMAGE_TEXT_TICKS - ticksLeft) / 3 == i) {
            // With e = DAMAGE_TEXT_TICKS - ticksLeft: at e = 4, digit 1 is chosen and 4 % 3 = 1
            // raises it 6 pixels; at e = 5 the remainder is 2, so it is drawn level.
            if ((GameConstants.DAMAGE_TEXT_TICKS - ticksLeft) % 3 < 2) {
               g.drawRegion(img, d[i] * wTile, 0, wTile, img.getHeight(), 0, x + i * wTile, y - 6, 17);
            } else {
               g.drawRegion(img, d[i] * wTile, 0, wTile, img.getHeight(), 0, x + i * wTile, y, 17);
            }
         } else {
            g.drawRegion(img, d[i] * wTile, 0, wTile, img.getHeight(), 0, x + i * wTile, y, 17);
         }
      }

   }

   /**
    * Draws the same tiles from x rightward with the caller's anchor and returns the digit count,
    * from which a caller can work out the drawn width as count * tile width. A null image returns
    * 0.
    */
   public final int drawNumberCount(Graphics g, Image img, int v, int x, int y, int anchor) {
      if (img == null) {
         return 0;
      } else {
         int[] d = splitDigits(v);
         int wTile = img.getWidth() / 10;

         for(int i = 0; i < d.length; ++i) {
            g.drawRegion(img, d[i] * wTile, 0, wTile, img.getHeight(), 0, x + i * wTile, y, anchor);
         }

         return d.length;
      }
   }

   /**
    * Lays out the digits so that the last one ends at x: with 3 digits and 8-pixel tiles they
    * start at x-24, x-16 and x-8. Returns the digit count, or 0 for a null image.
    */
   public final int drawNumberRight(Graphics g, Image img, int v, int x, int y, int extra) {
      if (img == null) {
         return 0;
      } else {
         int[] d = splitDigits(v);
         int wTile = img.getWidth() / 10;

         for(int i = 0; i < d.length; ++i) {
            g.drawRegion(img, d[i] * wTile, 0, wTile, img.getHeight(), 0, x - (d.length - i) * wTile, y, 20);
         }

         return d.length;
      }
   }

   /**
    * A count larger than data.length leaves textLines[0] unchanged.
    */
   public final void setTextRow(int[] data, int count, int wrapWidth) {
      // Only the first count entries of data are wrapped into row 0 of textLines, at wrapWidth.
      if (count <= data.length) {
         int[] d = new int[count];

         for(int i = 0; i < d.length; ++i) {
            d[i] = data[i];
         }

         textLines[0] = MatrixFont.getInstance().wrapLines(d, wrapWidth);
      }
   }

   /**
    * Tests the current task of loader for flags -1, 0 to 4 and 9 and returns true when it is met.
    * For the shared script, a task id that differs from dialogIndex first loads that task's
    * dialogue. A met task moves loader.index on by one and sets the player's pendingAction to -1;
    * tasks that are not met return false and leave the index alone.
    */
   public final boolean checkTrigger(TaskLoader loader) {
      if (loader == script && loader.tasks[loader.index].id != dialogIndex) {
         dialogIndex = loader.tasks[loader.index].id;
         loadDialog();
      }

      switch(loader.tasks[loader.index].flag) {
         // Flag -1 reports success without moving the index, so the same task stays current.
         case -1:
            app.battleScene.gameMap.player.pendingAction = -1;
            return true;
         case 0:
            // Flag 0 is met as soon as the current map equals the task's byteB.
            if (currentMap == loader.tasks[loader.index].byteB) {
               ++loader.index;
               app.battleScene.gameMap.player.pendingAction = -1;
               return true;
            }
            break;
         case 1:
            // Flag 1 passes the task's intA to intD and a 24 by 16 box around the player to
            // GameMap.rectsOverlap; a player at (100, 200) gives the box 88, 184, 24, 16.
            if (currentMap == loader.tasks[loader.index].byteB && GameMap.rectsOverlap(loader.tasks[loader.index].intA, loader.tasks[loader.index].intB, loader.tasks[loader.index].intC, loader.tasks[loader.index].intD, app.battleScene.gameMap.player.x - 12, app.battleScene.gameMap.player.y - 16, 24, 16)) {
               ++loader.index;
               app.battleScene.gameMap.player.pendingAction = -1;
               return true;
            }
            break;
         case 2:
            // Flag 2 is met when any inventory item of index intA has a count of at least intB.
            if (app.battleScene.inventory.size() > 0) {
               for(int i = 0; i < app.battleScene.inventory.size(); ++i) {
                  Equipment item = (Equipment)app.battleScene.inventory.elementAt(i);
                  if (item.itemIndex == loader.tasks[loader.index].intA && item.count >= loader.tasks[loader.index].intB) {
                     ++loader.index;
                     app.battleScene.gameMap.player.pendingAction = -1;
                     return true;
                  }
               }
            }
            break;
         case 3:
            // Flag 3 compares the player's gold with intA; the gold is only tested, not taken.
            if (app.battleScene.gameMap.player.gold >= loader.tasks[loader.index].intA) {
               ++loader.index;
               app.battleScene.gameMap.player.pendingAction = -1;
               return true;
            }
         // Case 3 has no break, so when the gold check fails control falls into case 4 and the
         // boss records are tested with the same task fields.
         case 4:
            if (bossEvents.size() > 0) {
               for(int i = 0; i < bossEvents.size(); ++i) {
                  int[] record = (int[])bossEvents.elementAt(i);
                  // Flag 4 looks for a boss record with map byteB, target intA and dead flag 1,
                  // which exists only after setBossState has stored a dead boss.
                  if (record[0] == loader.tasks[loader.index].byteB && record[1] == loader.tasks[loader.index].intA && record[3] == 1) {
                     ++loader.index;
                     app.battleScene.gameMap.player.pendingAction = -1;
                     return true;
                  }
               }
            }
            break;
         case 9:
            // A byteB of zero or less means the count is accepted on any map; otherwise the player
            // must also be on that map.
            if (loader.tasks[loader.index].byteB <= 0) {
               if (loader.killCount >= loader.tasks[loader.index].intB) {
                  loader.killCount = -99;
                  loader.killMap = -1;
                  loader.killMonsterType = -1;
                  ++loader.index;
                  app.battleScene.gameMap.player.pendingAction = -1;
                  return true;
               }
            } else if (currentMap == loader.tasks[loader.index].byteB && loader.killCount >= loader.tasks[loader.index].intB) {
               loader.killCount = -99;
               loader.killMap = -1;
               loader.killMonsterType = -1;
               ++loader.index;
               app.battleScene.gameMap.player.pendingAction = -1;
               return true;
            }

            // killCount -99 marks a counting task that has not started; the first pass sets killCount to
            // 0 and copies byteB and intA into killMap and killMonsterType, and a completed task puts the
            // -99 back.
            if (loader.killCount == -99) {
               loader.killCount = 0;
               loader.killMap = loader.tasks[loader.index].byteB;
               loader.killMonsterType = loader.tasks[loader.index].intA;
            }
      }

      return false;
   }

   /**
    * Tests flags 5 to 8 in the same way as checkTrigger, with the same dialogue reload, index step
    * and pendingAction reset; it reads gameMap.talkingNpc, so it assumes a conversation is open.
    */
   public final boolean checkCondition(TaskLoader loader) {
      if (loader == script && loader.tasks[loader.index].id != dialogIndex) {
         dialogIndex = loader.tasks[loader.index].id;
         loadDialog();
      }

      // Every condition here also requires the player to be talking to the NPC of type intA
      // on the task's map.
      switch(loader.tasks[loader.index].flag) {
         case 5:
            if (currentMap == loader.tasks[loader.index].byteB && app.battleScene.gameMap.talkingNpc.typeIndex == loader.tasks[loader.index].intA) {
               ++loader.index;
               app.battleScene.gameMap.player.pendingAction = -1;
               return true;
            }
            break;
         case 6:
            // Flag 6 needs an inventory item of index intB with a count of at least intC.
            if (currentMap == loader.tasks[loader.index].byteB && app.battleScene.gameMap.talkingNpc.typeIndex == loader.tasks[loader.index].intA && app.battleScene.inventory.size() > 0) {
               for(int i = 0; i < app.battleScene.inventory.size(); ++i) {
                  Equipment item = (Equipment)app.battleScene.inventory.elementAt(i);
                  if (item.itemIndex == loader.tasks[loader.index].intB && item.count >= loader.tasks[loader.index].intC) {
                     ++loader.index;
                     app.battleScene.gameMap.player.pendingAction = -1;
                     return true;
                  }
               }
            }
            break;
         case 7:
            // Flag 7 needs gold of at least intB, and flag 8 below needs a player level of at
            // least intB.
            if (currentMap == loader.tasks[loader.index].byteB && app.battleScene.gameMap.talkingNpc.typeIndex == loader.tasks[loader.index].intA && app.battleScene.gameMap.player.gold >= loader.tasks[loader.index].intB) {
               ++loader.index;
               app.battleScene.gameMap.player.pendingAction = -1;
               return true;
            }
            break;
         case 8:
            if (currentMap == loader.tasks[loader.index].byteB && app.battleScene.gameMap.talkingNpc.typeIndex == loader.tasks[loader.index].intA) {
               if (app.battleScene.gameMap.player.level >= loader.tasks[loader.index].intB) {
                  ++loader.index;
                  app.battleScene.gameMap.player.pendingAction = -1;
                  return true;
               }
            }
      }

      return false;
   }

   /**
    * Replaces the whole row array, so every previously wrapped row is dropped; rows must be filled
    * before they are drawn.
    */
   public final void allocateTextLines(int count) {
      textLines = new int[count][][];
   }

   /**
    * Draws the items of one page of ten, two rows of five. Slot s = i % 10 sits at baseX + 29 * s
    * in the top row for s < 5, and at baseX + 29 * (s - 5), baseY + 23 for the rest. The selected
    * item is page * 10 + offset, and its price or count, label and name are drawn 51 pixels below
    * baseY. mode 1 also draws each item's count on its icon.
    */
   public final void drawItemGrid(Graphics gfx, Vector items, int baseX, int baseY, int offset, int page, int boxSize, int startX, int startY, int rowSpacing, int colSpacing, int mode, int cellWidth, int cellHeight, Image cursorImage, int borderColor, Image frameImage) {
      if (items.size() > 0) {
         for(int i = 0; i < items.size(); ++i) {
            // ten slots per page, two rows of five
            if (i >= page * 10 && i < (page + 1) * 10) {
               // Each icon is clipped to a 136 by 44 box at startX - 1, startY - 1, and the clip
               // is reset to the full area after it. Icons are 19 by 19 cells of
               // app.menuImages[14], chosen by Equipment.iconIndexes.
               gfx.setClip(startX - 1, startY - 1, 136, 44);
               Equipment item = (Equipment)items.elementAt(i);
               if (i % 10 < 5) {
                  graphics.drawRegion(app.menuImages[14], 19 * Equipment.iconIndexes[item.itemIndex], 0, 19, 19, 0, baseX + 29 * (i % 10), baseY, 20);
                  if (mode == 1) {
                     MatrixFont.getInstance().drawText(graphics, mapDigits(item.count), baseX + 29 * (i % 10), baseY, 16645881, 48128, 20, 1);
                  }
               } else if (i % 10 < 10) {
                  // Example: item 17 on page 1 has slot 7, so it is drawn at baseX + 58 in the
                  // second row.
                  graphics.drawRegion(app.menuImages[14], 19 * Equipment.iconIndexes[item.itemIndex], 0, 19, 19, 0, baseX + 29 * (i % 10 - 5), baseY + 23, 20);
                  if (mode == 1) {
                     MatrixFont.getInstance().drawText(graphics, mapDigits(item.count), baseX + 29 * (i % 10 - 5), baseY + 23, 16645881, 48128, 20, 1);
                  }
               }

               gfx.setClip(0, 0, 240, 320);
               // Details for the selected slot are drawn below the grid; mode 1 (selling) shows half the
               // price.
               if (page * 10 + offset == i) {
                  int textColor = 16645881;
                  int bgColor = 48128;
                  if (mode == 1) {
                     MatrixFont.getInstance().drawText(graphics, mapDigits(Equipment.prices[item.itemIndex] / 2), baseX + 85, baseY + 46 + 5, textColor, bgColor, 20, 1);
                     MatrixFont.getInstance().drawText(graphics, texts[20], baseX + 70, baseY + 46 + 5, textColor, 10119237, 17, 1);
                  } else if (mode == 0) {
                     MatrixFont.getInstance().drawText(graphics, mapDigits(Equipment.prices[item.itemIndex]), baseX + 85, baseY + 46 + 5, textColor, bgColor, 20, 1);
                     MatrixFont.getInstance().drawText(graphics, texts[19], baseX + 70, baseY + 46 + 5, textColor, 10119237, 17, 1);
                  } else if (mode == 3) {
                     MatrixFont.getInstance().drawText(graphics, mapDigits(item.count), baseX + 85, baseY + 46 + 5, textColor, bgColor, 20, 1);
                     MatrixFont.getInstance().drawText(graphics, texts[37], baseX + 70, baseY + 46 + 5, textColor, 10119237, 17, 1);
                  }

                  drawItemName(item, baseX, baseY + 46 + 5, 20);
               }
            }
         }
      }

      // The cursor is left out while battleScene is in phase 98. Otherwise it goes 10 pixels right
      // and down from the selected slot, even when that slot holds no item.
      if (app.battleScene.phase != 98) {
         if ((page * 10 + offset) % 10 < 5) {
            gfx.drawImage(cursorImage, baseX + 29 * ((page * 10 + offset) % 10) + 10, baseY + 10, 20);
         } else if ((page * 10 + offset) % 10 < 10) {
            gfx.drawImage(cursorImage, baseX + 29 * ((page * 10 + offset) % 10 - 5) + 10, baseY + 23 + 10, 20);
         }
      }

      gfx.setClip(0, 0, 240, 320);
   }

   // the item name colour depends on the item's level
   public static void drawItemName(Equipment item, int x, int y, int anchor) {
      // Levels up to 0, 1 to 25, 26 to 40 and 41 to 50 each pick their own text colour; the
      // outline colour is the same for all.
      if (item.level <= 0) {
         MatrixFont.getInstance().drawText(graphics, Equipment.nameTexts[item.itemIndex], x, y, 16645881, 12790000, anchor, 1);
      } else if (item.level <= 25) {
         MatrixFont.getInstance().drawText(graphics, Equipment.nameTexts[item.itemIndex], x, y, 65280, 12790000, anchor, 1);
      } else if (item.level <= 40) {
         MatrixFont.getInstance().drawText(graphics, Equipment.nameTexts[item.itemIndex], x, y, 255, 12790000, anchor, 1);
      } else if (item.level <= 50) {
         MatrixFont.getInstance().drawText(graphics, Equipment.nameTexts[item.itemIndex], x, y, 10027263, 12790000, anchor, 1);
      }

   }

   /**
    * Clips to a w by h box that ends at x and is shifted by GameConstants.screenX, then draws the
    * digits scrollX * 5 pixels left of x, so only the part inside the box is seen. For example,
    * with scrollX 4 the text starts at x - 20.
    */
   public final void drawScrollNumber(Graphics g, int[] digits, int x, int y, int baseW, int w, int h) {
      g.setClip(x - w + GameConstants.screenX - 1, y - 1, w, h);
      MatrixFont.getInstance().drawText(graphics, digits, x - this.scrollX * 5, y, 16645881, 10119237, 20, 1);
      if (x - this.scrollX * 5 < this.minX) {
         this.scrollX = 0;
      }

      g.setClip(0, 0, 240, 320);
   }

   public static void drawTextRows(Graphics g, int[][] lines, int x, int y, int page, int anchor, int clipX, int clipY, int clipW, int clipH, int linesPerPage) {
      int startY = y - page * linesPerPage * GameConstants.lineHeight;
      g.setClip(clipX - 1, clipY - 1, clipW, clipH);

      for(int i = 0; i < lines.length; ++i) {
         if (i >= page * linesPerPage && i < (page + 1) * linesPerPage) {
            MatrixFont.getInstance().drawText(graphics, lines[i], x, startY + i * GameConstants.lineHeight, 16645881, 3160390, anchor, 1);
         }
      }

   }

   /**
    * Takes a Vector of TaskLoader objects and compares each one's missionId in order.
    */
   public static TaskLoader findScript(Vector loaders, int missionId) {
      if (loaders.size() > 0) {
         for(int i = 0; i < loaders.size(); ++i) {
            TaskLoader loader = (TaskLoader)loaders.elementAt(i);
            // Returns the first loader whose missionId matches, or null when none does or the list is
            // empty.
            if (loader.missionId == missionId) {
               return loader;
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Searches only the NPCs of the loaded map and returns the first one with a matching typeIndex,
    * or null.
    */
   public static Npc findNpc(byte id) {
      Npc result = null;
      if (app.battleScene.gameMap.npcs.size() > 0) {
         for(int i = 0; i < app.battleScene.gameMap.npcs.size(); ++i) {
            Npc npc = (Npc)app.battleScene.gameMap.npcs.elementAt(i);
            if (npc.typeIndex == id) {
               result = npc;
               return npc;
            }
         }
      }

      return result;
   }

   /**
    * Searches the loaded map's bosses by monsterId and returns the first match, or null.
    */
   public static Boss findBoss(byte id) {
      Boss result = null;
      if (app.battleScene.gameMap.bosses.size() > 0) {
         for(int i = 0; i < app.battleScene.gameMap.bosses.size(); ++i) {
            Boss boss = (Boss)app.battleScene.gameMap.bosses.elementAt(i);
            if (boss.monsterId == id) {
               result = boss;
               return boss;
            }
         }
      }

      return result;
   }

   /**
    * Searches the loaded map's monsters by typeId and returns the first match, or null.
    */
   public static Monster findMonster(byte id) {
      Monster result = null;
      if (app.battleScene.gameMap.monsters.size() > 0) {
         for(int i = 0; i < app.battleScene.gameMap.monsters.size(); ++i) {
            Monster monster = (Monster)app.battleScene.gameMap.monsters.elementAt(i);
            if (monster.typeId == id) {
               result = monster;
               return monster;
            }
         }
      }

      return result;
   }

   /**
    * hp and currentMp are not raised here, only their maximums.
    */
   public static void addItemStats(Equipment it) {
      // Each bonus goes to the player stat of its name; removeItemStats takes them off again.
      app.battleScene.gameMap.player.maxHp += it.bonusMaxHp;
      app.battleScene.gameMap.player.maxMp += it.bonusMaxMp;
      app.battleScene.gameMap.player.attack += it.bonusAtk;
      app.battleScene.gameMap.player.defense += it.bonusDef;
      app.battleScene.gameMap.player.magicAttack += it.bonusMagicAttack;
      app.battleScene.gameMap.player.magicDefense += it.bonusMagicDefense;
      app.battleScene.gameMap.player.agility += it.bonusAgility;
      app.battleScene.gameMap.player.hitRate += it.bonusHitRate;
      app.battleScene.gameMap.player.dodgeRate += it.bonusDodgeRate;
   }

   public static void removeItemStats(Equipment it) {
      app.battleScene.gameMap.player.maxHp -= it.bonusMaxHp;
      // Removing the bonus held in maxHp clamps hp to the new maxHp, so hp never stays above it.
      if (app.battleScene.gameMap.player.hp > app.battleScene.gameMap.player.maxHp) {
         app.battleScene.gameMap.player.hp = app.battleScene.gameMap.player.maxHp;
      }

      app.battleScene.gameMap.player.maxMp -= it.bonusMaxMp;
      // currentMp is clamped to the reduced maxMp in the same way.
      if (app.battleScene.gameMap.player.currentMp > app.battleScene.gameMap.player.maxMp) {
         app.battleScene.gameMap.player.currentMp = app.battleScene.gameMap.player.maxMp;
      }

      app.battleScene.gameMap.player.attack -= it.bonusAtk;
      app.battleScene.gameMap.player.defense -= it.bonusDef;
      app.battleScene.gameMap.player.magicAttack -= it.bonusMagicAttack;
      app.battleScene.gameMap.player.magicDefense -= it.bonusMagicDefense;
      app.battleScene.gameMap.player.agility -= it.bonusAgility;
      app.battleScene.gameMap.player.hitRate -= it.bonusHitRate;
      app.battleScene.gameMap.player.dodgeRate -= it.bonusDodgeRate;
   }

   /**
    * Handles equipping for five slots: weapon (kinds rangeStart to weaponKindEnd), accessory,
    * ring, badge and charm. If the slot is in use, the old item's stats come off, the slot is
    * cleared, the old item goes to battleScene.unequip and message 2 is shown for it. opt 0 then
    * puts the new item in and adds its stats; any other opt only takes the old item off. Kinds
    * that match none of these slots change nothing.
    */
   public final void useItem(byte opt, Equipment item) {
      if (Equipment.kindTable[item.itemIndex] >= Equipment.rangeStart && Equipment.kindTable[item.itemIndex] <= Equipment.weaponKindEnd) {
         if (app.battleScene.gameMap.player.weaponId != -1) {
            Equipment lastItem = app.battleScene.gameMap.player.weapon;
            removeItemStats(lastItem);
            app.battleScene.gameMap.player.weapon = null;
            app.battleScene.gameMap.player.weaponId = -1;
            if (opt == 0) {
               app.battleScene.gameMap.player.weapon = item;
               app.battleScene.gameMap.player.weaponId = item.itemIndex;
               addItemStats(item);
            }

            app.battleScene.unequip(lastItem);
            app.battleScene.showMessage(2, lastItem.itemIndex);
         } else if (opt == 0) {
            app.battleScene.gameMap.player.weapon = item;
            app.battleScene.gameMap.player.weaponId = item.itemIndex;
            addItemStats(item);
         }
      } else if (Equipment.kindTable[item.itemIndex] == Equipment.accessoryKind) {
         if (app.battleScene.gameMap.player.accessoryId != -1) {
            Equipment lastItem = app.battleScene.gameMap.player.accessory;
            removeItemStats(lastItem);
            app.battleScene.gameMap.player.accessory = null;
            app.battleScene.gameMap.player.accessoryId = -1;
            if (opt == 0) {
               app.battleScene.gameMap.player.accessory = item;
               app.battleScene.gameMap.player.accessoryId = item.itemIndex;
               addItemStats(item);
            }

            app.battleScene.unequip(lastItem);
            app.battleScene.showMessage(2, lastItem.itemIndex);
         } else if (opt == 0) {
            app.battleScene.gameMap.player.accessory = item;
            app.battleScene.gameMap.player.accessoryId = item.itemIndex;
            addItemStats(item);
         }
      } else if (Equipment.kindTable[item.itemIndex] != Equipment.charmKindStart && Equipment.kindTable[item.itemIndex] != Equipment.charmKindEnd) {
         if (Equipment.kindTable[item.itemIndex] == Equipment.ringKindStart || Equipment.kindTable[item.itemIndex] == Equipment.ringKindEnd) {
            if (app.battleScene.gameMap.player.ringId != -1) {
               Equipment lastItem = app.battleScene.gameMap.player.ring;
               removeItemStats(lastItem);
               app.battleScene.gameMap.player.ring = null;
               app.battleScene.gameMap.player.ringId = -1;
               if (opt == 0) {
                  app.battleScene.gameMap.player.ring = item;
                  app.battleScene.gameMap.player.ringId = item.itemIndex;
                  addItemStats(item);
               }

               app.battleScene.unequip(lastItem);
               app.battleScene.showMessage(2, lastItem.itemIndex);
            } else if (opt == 0) {
               app.battleScene.gameMap.player.ring = item;
               app.battleScene.gameMap.player.ringId = item.itemIndex;
               addItemStats(item);
            }
         } else if (Equipment.kindTable[item.itemIndex] == Equipment.badgeKindStart || Equipment.kindTable[item.itemIndex] == Equipment.badgeKindEnd) {
            if (app.battleScene.gameMap.player.badgeId == -1) {
               if (opt == 0) {
                  app.battleScene.gameMap.player.badge = item;
                  app.battleScene.gameMap.player.badgeId = item.itemIndex;
                  addItemStats(item);
               }
            } else {
               Equipment lastItem = app.battleScene.gameMap.player.badge;
               removeItemStats(lastItem);
               app.battleScene.gameMap.player.badge = null;
               app.battleScene.gameMap.player.badgeId = -1;
               if (opt == 0) {
                  app.battleScene.gameMap.player.badge = item;
                  app.battleScene.gameMap.player.badgeId = item.itemIndex;
                  addItemStats(item);
               }

               app.battleScene.unequip(lastItem);
               app.battleScene.showMessage(2, lastItem.itemIndex);
            }
         }
      } else if (app.battleScene.gameMap.player.charmId != -1) {
         Equipment lastItem = app.battleScene.gameMap.player.charm;
         removeItemStats(lastItem);
         app.battleScene.gameMap.player.charm = null;
         app.battleScene.gameMap.player.charmId = -1;
         if (opt == 0) {
            app.battleScene.gameMap.player.charm = item;
            app.battleScene.gameMap.player.charmId = item.itemIndex;
            addItemStats(item);
         }

         app.battleScene.unequip(lastItem);
         app.battleScene.showMessage(2, lastItem.itemIndex);
      } else if (opt == 0) {
         app.battleScene.gameMap.player.charm = item;
         app.battleScene.gameMap.player.charmId = item.itemIndex;
         addItemStats(item);
      }

   }

   /**
    * Removing the stack works by identity in the inventory Vector, so the stack must be the same
    * object that inventory holds.
    */
   public static void discardItem(Equipment it) {
      // A stack of more than one loses one; the last one removes the item from the bag.
      if (it.count > 1) {
         it.removeCount(1);
      } else {
         // Logs the item index and enchant value before the last one is removed.
         System.out.println(new StringBuffer("删除一个物品!~").append(it.itemIndex).append("//").append(it.enchant).toString());
         app.battleScene.inventory.removeElement(it);
      }

   }

   /**
    * row must be within the size set by allocateTextLines.
    */
   public final void loadTextRow(int[] data, int row, int wrapWidth) {
      textLines[row] = MatrixFont.getInstance().wrapLines(data, wrapWidth);
   }

   /**
    * Sets the talk rows of one NPC while keeping its stored active flag, action and overlay;
    * without an earlier record these come from the defaults. On the current map the live NPC gets
    * the new rows and the overlay, but its active flag and sprite action are left alone.
    */
   public static void setNpcTalkRows(int mapId, int targetId, int firstRow, int lastRow) {
      int[] kept = null;
      int[] record;
      if (npcEvents.size() > 0) {
         for(int i = 0; i < npcEvents.size(); ++i) {
            record = (int[])npcEvents.elementAt(i);
            // Matching records are removed as they are found, and i is stepped back so the element
            // that moves into slot i is still checked.
            if (record[0] == mapId && record[1] == targetId) {
               kept = new int[3];
               kept[0] = record[2];
               kept[1] = record[5];
               kept[2] = record[6];
               npcEvents.removeElementAt(i);
               --i;
            }
         }

         // With no earlier record the defaults are active 1, action 0 and no overlay (-1).
         if (kept == null) {
            kept = new int[3];
            kept[0] = 1;
            kept[1] = 0;
            kept[2] = -1;
         }
      } else {
         kept = new int[3];
         kept[0] = 1;
         kept[1] = 0;
         kept[2] = -1;
      }

      // NPC record layout: map, target, active (1 or 0), firstRow, lastRow, action, overlay index.
      record = new int[7];
      record[0] = mapId;
      record[1] = targetId;
      record[2] = kept[0];
      record[3] = firstRow;
      record[4] = lastRow;
      record[5] = kept[1];
      record[6] = kept[2];
      if (currentMap == mapId && app.battleScene.gameMap.npcs.size() > 0) {
         for(int i = 0; i < app.battleScene.gameMap.npcs.size(); ++i) {
            Npc npc = (Npc)app.battleScene.gameMap.npcs.elementAt(i);
            if (npc.typeIndex == targetId) {
               npc.firstTalkRow = firstRow;
               npc.lastTalkRow = lastRow;
               npc.overlayIndex = (byte)record[6];
            }
         }
      }

      npcEvents.addElement(record);
   }

   /**
    * Sets one NPC's active flag, keeping its talk rows and overlay. An action of -1 keeps the
    * stored action; a new record takes its rows from Npc.firstTalkRows and Npc.lastTalkRows and
    * has no overlay. On the current map the live NPC gets the flag and overlay, and its sprite is
    * always set to the stored action.
    */
   public static void setNpcShown(int mapId, int targetId, boolean enabled, int action) {
      int[] kept = null;
      int[] record;
      if (npcEvents.size() > 0) {
         for(int i = 0; i < npcEvents.size(); ++i) {
            record = (int[])npcEvents.elementAt(i);
            if (record[0] == mapId && record[1] == targetId) {
               kept = new int[4];
               kept[0] = record[3];
               kept[1] = record[4];
               // An action of -1 keeps the stored action, or 0 when there is no record.
               if (action == -1) {
                  kept[2] = record[5];
               } else {
                  kept[2] = action;
               }

               kept[3] = record[6];
               npcEvents.removeElementAt(i);
               --i;
            }
         }

         if (kept == null) {
            kept = new int[4];
            // Defaults for a new record come from Npc.firstTalkRows and Npc.lastTalkRows, so targetId must be
            // a valid index into them.
            kept[0] = Npc.firstTalkRows[targetId];
            kept[1] = Npc.lastTalkRows[targetId];
            if (action == -1) {
               kept[2] = 0;
            } else {
               kept[2] = action;
            }

            kept[3] = -1;
         }
      } else {
         kept = new int[4];
         kept[0] = Npc.firstTalkRows[targetId];
         kept[1] = Npc.lastTalkRows[targetId];
         if (action == -1) {
            kept[2] = 0;
         } else {
            kept[2] = action;
         }

         kept[3] = -1;
      }

      record = new int[7];
      record[0] = mapId;
      record[1] = targetId;
      if (enabled) {
         record[2] = 1;
      } else {
         record[2] = 0;
      }

      record[3] = kept[0];
      record[4] = kept[1];
      record[5] = kept[2];
      record[6] = kept[3];
      if (currentMap == mapId && app.battleScene.gameMap.npcs.size() > 0) {
         for(int i = 0; i < app.battleScene.gameMap.npcs.size(); ++i) {
            Npc npc = (Npc)app.battleScene.gameMap.npcs.elementAt(i);
            if (npc.typeIndex == targetId) {
               npc.active = enabled;
               npc.overlayIndex = (byte)record[6];
               npc.sprite.setAction(record[5]);
            }
         }
      }

      npcEvents.addElement(record);
   }

   /**
    * Sets one NPC's overlay and, when action is not -1, its action, keeping its rows and active
    * flag. For example overlay -2 with action -1 stores the record again without changing a value.
    */
   public static void setNpcOverlay(int mapId, int targetId, byte overlay, int action) {
      int[] kept = null;
      int[] record;
      if (npcEvents.size() > 0) {
         for(int i = 0; i < npcEvents.size(); ++i) {
            record = (int[])npcEvents.elementAt(i);
            if (record[0] == mapId && record[1] == targetId) {
               kept = new int[5];
               kept[0] = record[3];
               kept[1] = record[4];
               if (action == -1) {
                  kept[2] = record[5];
               } else {
                  kept[2] = action;
               }

               kept[3] = record[2];
               // Any overlay below -1 keeps the stored overlay index; -1 itself is stored as "no
               // overlay".
               if (overlay < -1) {
                  kept[4] = record[6];
               } else {
                  kept[4] = overlay;
               }

               npcEvents.removeElementAt(i);
               --i;
            }
         }

         if (kept == null) {
            kept = new int[5];
            kept[0] = Npc.firstTalkRows[targetId];
            kept[1] = Npc.lastTalkRows[targetId];
            if (action == -1) {
               kept[2] = 0;
            } else {
               kept[2] = action;
            }

            // A new record made here is active.
            kept[3] = 1;
            if (overlay < -1) {
               kept[4] = -1;
            } else {
               kept[4] = overlay;
            }
         }
      } else {
         kept = new int[5];
         kept[0] = Npc.firstTalkRows[targetId];
         kept[1] = Npc.lastTalkRows[targetId];
         if (action == -1) {
            kept[2] = 0;
         } else {
            kept[2] = action;
         }

         kept[3] = 1;
         if (overlay < -1) {
            kept[4] = -1;
         } else {
            kept[4] = overlay;
         }
      }

      record = new int[7];
      record[0] = mapId;
      record[1] = targetId;
      record[2] = kept[3];
      record[3] = kept[0];
      record[4] = kept[1];
      record[5] = kept[2];
      record[6] = kept[4];
      // On the current map the live NPC takes the stored active flag and overlay.
      if (currentMap == mapId && app.battleScene.gameMap.npcs.size() > 0) {
         for(int i = 0; i < app.battleScene.gameMap.npcs.size(); ++i) {
            Npc npc = (Npc)app.battleScene.gameMap.npcs.elementAt(i);
            if (npc.typeIndex == targetId) {
               if (record[2] == 1) {
                  npc.active = true;
               } else {
                  npc.active = false;
               }

               npc.overlayIndex = (byte)record[6];
               // The action is pushed to the live sprite only when one is given; it is still stored
               // either way.
               if (action > -1) {
                  npc.sprite.setAction(record[5]);
               }
            }
         }
      }

      npcEvents.addElement(record);
   }

   /**
    * Shows or hides a merchant, keeping the two values from any earlier record or taking them from
    * the Merchant tables. On the current map only the live merchant's visible flag changes.
    */
   public static void setMerchantShown(int mapId, int targetId, boolean enabled) {
      int[] kept = null;
      int[] record;
      if (merchantEvents.size() > 0) {
         for(int i = 0; i < merchantEvents.size(); ++i) {
            record = (int[])merchantEvents.elementAt(i);
            if (record[0] == mapId && record[1] == targetId) {
               kept = new int[2];
               kept[0] = record[3];
               kept[1] = record[4];
               merchantEvents.removeElementAt(i);
               --i;
            }
         }

         if (kept == null) {
            kept = new int[2];
            // Merchant records store map, target, enabled flag and two values taken from the Merchant
            // tables, which targetId must index.
            kept[0] = Merchant.firstTalkRows[targetId];
            kept[1] = Merchant.lastTalkRows[targetId];
         }
      } else {
         kept = new int[2];
         kept[0] = Merchant.firstTalkRows[targetId];
         kept[1] = Merchant.lastTalkRows[targetId];
      }

      record = new int[5];
      record[0] = mapId;
      record[1] = targetId;
      if (enabled) {
         record[2] = 1;
      } else {
         record[2] = 0;
      }

      record[3] = kept[0];
      record[4] = kept[1];
      if (currentMap == mapId && app.battleScene.gameMap.merchants.size() > 0) {
         for(int i = 0; i < app.battleScene.gameMap.merchants.size(); ++i) {
            Merchant merchant = (Merchant)app.battleScene.gameMap.merchants.elementAt(i);
            if (merchant.typeId == targetId) {
               merchant.visible = enabled;
            }
         }
      }

      merchantEvents.addElement(record);
   }

   /**
    * Replaces the record for this boss, updates the live boss on the current map, and stores a
    * record only when the boss is disabled or dead, so enabling a living boss just removes its
    * record.
    */
   public static void setBossState(int mapId, int targetId, boolean enabled, boolean dead) {
      int[] record;
      if (bossEvents.size() > 0) {
         for(int i = 0; i < bossEvents.size(); ++i) {
            record = (int[])bossEvents.elementAt(i);
            if (record[0] == mapId && record[1] == targetId) {
               bossEvents.removeElementAt(i);
               --i;
            }
         }
      }

      record = new int[4];
      record[0] = mapId;
      record[1] = targetId;
      if (enabled) {
         record[2] = 1;
      } else {
         record[2] = 0;
      }

      if (dead) {
         record[3] = 1;
      } else {
         record[3] = 0;
      }

      if (currentMap == mapId && app.battleScene.gameMap.bosses.size() > 0) {
         for(int i = 0; i < app.battleScene.gameMap.bosses.size(); ++i) {
            Boss boss = (Boss)app.battleScene.gameMap.bosses.elementAt(i);
            if (boss.monsterId == targetId) {
               boss.visible = enabled;
               boss.dead = dead;
            }
         }
      }

      // the default state (enabled, not dead) is not stored
      if (!enabled || dead) {
         bossEvents.addElement(record);
      }

   }

   /**
    * Changes the action of the obstacle with this id and remembers it for that map.
    */
   public static void setObstacleAction(int mapId, int targetId, int action) {
      int[] record;
      // Stored records are matched on map and target only, so the newest action replaces any
      // earlier one.
      if (obstacleEvents.size() > 0) {
         for(int i = 0; i < obstacleEvents.size(); ++i) {
            record = (int[])obstacleEvents.elementAt(i);
            if (record[0] == mapId && record[1] == targetId) {
               obstacleEvents.removeElementAt(i);
               --i;
            }
         }
      }

      record = new int[3];
      record[0] = mapId;
      record[1] = targetId;
      record[2] = action;
      // On the current map both the obstacles and the overlays lists are searched, and every
      // object with this id is changed.
      if (currentMap == mapId) {
         if (app.battleScene.gameMap.obstacles.size() > 0) {
            for(int i = 0; i < app.battleScene.gameMap.obstacles.size(); ++i) {
               Obstacle obstacle = (Obstacle)app.battleScene.gameMap.obstacles.elementAt(i);
               if (obstacle.id == targetId) {
                  System.out.println(new StringBuffer("改变一个本地图装饰物帧组并存储:").append(targetId).toString());
                  obstacle.sprite.setAction(action);
               }
            }
         }

         if (app.battleScene.gameMap.overlays.size() > 0) {
            for(int i = 0; i < app.battleScene.gameMap.overlays.size(); ++i) {
               Obstacle obstacle = (Obstacle)app.battleScene.gameMap.overlays.elementAt(i);
               if (obstacle.id == targetId) {
                  obstacle.sprite.setAction(action);
               }
            }
         }
      }

      obstacleEvents.addElement(record);
   }

   /**
    * Stores the newest action for one trap, removing any earlier record for the same map and
    * target, and sets it on matching live traps when the map is loaded.
    */
   public static void setTrapAction(int mapId, int targetId, int action) {
      int[] record;
      if (trapEvents.size() > 0) {
         for(int i = 0; i < trapEvents.size(); ++i) {
            record = (int[])trapEvents.elementAt(i);
            if (record[0] == mapId && record[1] == targetId) {
               trapEvents.removeElementAt(i);
               --i;
            }
         }
      }

      record = new int[3];
      record[0] = mapId;
      record[1] = targetId;
      record[2] = action;
      if (currentMap == mapId && app.battleScene.gameMap.traps.size() > 0) {
         for(int i = 0; i < app.battleScene.gameMap.traps.size(); ++i) {
            DamageEffect trap = (DamageEffect)app.battleScene.gameMap.traps.elementAt(i);
            if (trap.trapId == targetId) {
               trap.sprite.setAction(action);
            }
         }
      }

      trapEvents.addElement(record);
   }

   /**
    * Each map has at most one switch record. mode 1 adds one, and any other mode only removes it;
    * noRespawn changes only when mapId is the current map.
    */
   public static void setSwitch(int mapId, int mode) {
      int[] record;
      if (switchEvents.size() > 0) {
         for(int i = 0; i < switchEvents.size(); ++i) {
            record = (int[])switchEvents.elementAt(i);
            if (record[0] == mapId) {
               switchEvents.removeElementAt(i);
               --i;
            }
         }
      }

      if (mode == 1) {
         record = new int[1];
         record[0] = mapId;
         switchEvents.addElement(record);
         if (currentMap == mapId) {
            noRespawn = true;
         }
      } else if (currentMap == mapId) {
         noRespawn = false;
      }

   }

   /**
    * style is passed through to ResourceLoader.load. The new sprite starts at position 0, 0 with
    * direction 0 and step 0; if loading or construction throws, null is returned and the caller
    * must check for it.
    */
   public static AnimatedSprite loadSprite(String path, int style) {
      AnimatedSprite result = null;
      try {
         FrameData data = ResourceLoader.load(path, false, style);
         result = new AnimatedSprite(data, 0, 0);
         result.setDirection((byte) 0);
         result.setStep(0);
      } catch (Exception e) {
         // a failed load leaves the sprite as far as it got
      }

      return result;
   }

   /**
    * For example, dialogIndex 3 loads "bin/dialo3" into the shared script's dialogRows, replacing
    * the rows loaded before.
    */
   public static void loadDialog() {
      script.dialogRows = MatrixFont.getInstance().loadMatrix(new StringBuffer("bin/dialo").append(dialogIndex).toString());
   }

}
