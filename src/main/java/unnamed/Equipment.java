/*
 * Equipment instances copy their nine stats from static per-index template tables, scaled by a
 * percentage offset that is kept in enchant. The static tables must be filled before any instance
 * is built, because both constructors index them directly. The four-argument constructor rebuilds
 * an item from a stored offset. The two-argument constructor rolls a fresh offset according to
 * where the item came from. Kinds from rangeStart to rangeEnd get a two-slot gemSlots array, and
 * applyInlays turns those gem counts into stat bonuses by building template gem items and adding
 * their stats through mergeInlay.
 */
package unnamed;

// Equipment definition with base stats, rolled stats, and gem slots.
public final class Equipment {
   // Base attack per item index.
   public static int[] baseAtk;
   // Base defense per item index.
   public static int[] baseDef;
   // Base magic attack per item index.
   public static int[] baseMagicAttack;
   // Base magic defense per item index.
   public static int[] baseMagicDefense;
   // Base agility per item index.
   public static int[] baseAgility;
   // Base hit rate per item index.
   public static int[] baseHitRate;
   // Base dodge rate per item index.
   public static int[] baseDodgeRate;
   // Base max HP per item index.
   public static int[] baseMaxHp;
   // Base max MP per item index.
   public static int[] baseMaxMp;
   // Item kind per item index.
   public static byte[] kindTable;
   // Per-item int table.
   public static int[][] statTable;
   // Name text (glyph indexes) per item index.
   public static int[][] nameTexts;
   // Icon per item index.
   public static byte[] iconIndexes;
   // Kind ranges of socketable equipment and the gem kinds used by applyInlays.
   public static byte rangeStart = 20;
   public static byte weaponKindEnd = 27;
   public static byte accessoryKind = 28;
   public static byte charmKindStart = 29;
   public static byte charmKindEnd = 30;
   public static byte ringKindStart = 31;
   public static byte ringKindEnd = 32;
   public static byte badgeKindStart = 33;
   public static byte badgeKindEnd = 34;
   public static byte rangeEnd = 35;
   /**
    * These gem kind codes are compared against kindTable entries by indexOfType, so each should
    * name a kind present in kindTable.
    */
   public static byte typeOne = 36;
   public static byte typeTwo = 37;
   public static byte typeThree = 38;
   public static byte typeFour = 39;
   public static byte typeFive = 41;
   public static byte typeSix = 43;
   public static byte typeSeven = 44;
   // Price per item index.
   public static short[] prices;
   // Per-item flag table.
   public static boolean[] flagTable;
   // Index of this item in the template tables.
   public int itemIndex;
   // Item kind from kindTable.
   public byte kind;
   // Stack count.
   public int count = 0;
   // Item level.
   public byte level;
   // Percentage offset applied to the base stats.
   public byte enchant;
   // Attack stat.
   public short bonusAtk;
   // Defense stat.
   public short bonusDef;
   // Magic attack stat.
   public short bonusMagicAttack;
   // Magic defense stat.
   public short bonusMagicDefense;
   // Agility stat.
   public short bonusAgility;
   // Hit rate stat.
   public short bonusHitRate;
   // Dodge rate stat.
   public short bonusDodgeRate;
   // Max HP stat.
   public short bonusMaxHp;
   // Max MP stat.
   public short bonusMaxMp;
   // Gem counts for the two sockets.
   public byte[] gemSlots;

   /**
    * Each stat is base * (enchantLevel + 100) / 100, computed in int with truncating division and
    * then narrowed to short, so values outside the short range wrap. For example, base 37 with
    * enchantLevel -20 gives 37 * 80 / 100 = 29. Passing back an enchant value produced by the
    * other constructor gives the same stats it computed.
    */
   public Equipment(int index, int initialCount, int initialLevel, byte enchantLevel) {
      itemIndex = index;
      kind = kindTable[index];
      count = initialCount;
      level = (byte)initialLevel;
      // The scaling is the same in both branches. Only kinds in the socketable range get a
      // gemSlots array, and the stats are printed only for them.
      if (kind >= rangeStart && kind <= rangeEnd) {
         bonusAtk = (short)(baseAtk[index] * (enchantLevel + 100) / 100);
         bonusDef = (short)(baseDef[index] * (enchantLevel + 100) / 100);
         bonusMagicAttack = (short)(baseMagicAttack[index] * (enchantLevel + 100) / 100);
         bonusMagicDefense = (short)(baseMagicDefense[index] * (enchantLevel + 100) / 100);
         bonusAgility = (short)(baseAgility[index] * (enchantLevel + 100) / 100);
         bonusHitRate = (short)(baseHitRate[index] * (enchantLevel + 100) / 100);
         bonusDodgeRate = (short)(baseDodgeRate[index] * (enchantLevel + 100) / 100);
         bonusMaxHp = (short)(baseMaxHp[index] * (enchantLevel + 100) / 100);
         bonusMaxMp = (short)(baseMaxMp[index] * (enchantLevel + 100) / 100);
         // Both slots start at zero gems. Slot 0 and slot 1 map to different gem kinds in
         // applyInlays.
         gemSlots = new byte[2];
         enchant = enchantLevel;
         System.out.println("读档生成的装备属性为:" + enchant + "//" + index);
         System.out.print(
            bonusAtk + " " + bonusDef + " " + bonusMagicAttack + " " + bonusMagicDefense + " " + bonusAgility + " " + bonusHitRate + " " + bonusDodgeRate + " " + bonusMaxHp + " " + bonusMaxMp
         );
      } else {
         // For non-socketable kinds gemSlots stays null, and applyInlays relies on that to skip
         // them.
         bonusAtk = (short)(baseAtk[index] * (enchantLevel + 100) / 100);
         bonusDef = (short)(baseDef[index] * (enchantLevel + 100) / 100);
         bonusMagicAttack = (short)(baseMagicAttack[index] * (enchantLevel + 100) / 100);
         bonusMagicDefense = (short)(baseMagicDefense[index] * (enchantLevel + 100) / 100);
         bonusAgility = (short)(baseAgility[index] * (enchantLevel + 100) / 100);
         bonusHitRate = (short)(baseHitRate[index] * (enchantLevel + 100) / 100);
         bonusDodgeRate = (short)(baseDodgeRate[index] * (enchantLevel + 100) / 100);
         bonusMaxHp = (short)(baseMaxHp[index] * (enchantLevel + 100) / 100);
         bonusMaxMp = (short)(baseMaxMp[index] * (enchantLevel + 100) / 100);
         enchant = enchantLevel;
      }
   }

   /**
    * Scans kindTable linearly and returns the first index with a matching kind. If there is no
    * match it returns 0, which a caller cannot tell apart from a real match at index 0.
    */
   public static int indexOfType(byte type) {
      for (int i = 0; i < kindTable.length; i++) if (kindTable[i] == type) return i;
      return 0;
   }

   // Creates an item whose stat roll depends on the source (0 shop, 1 monster, 2 boss, 3 crafted).
   public Equipment(int index, byte source) {
      // Every item built here starts as a single item at level 1, whatever its source.
      itemIndex = index;
      kind = kindTable[index];
      count = 1;
      level = 1;
      // roll stays 0 for non-socketable kinds. Since roll + 100 is 100, those items get exactly
      // their base stats.
      int roll = 0;
      int penalty = 0;
      if (kind >= rangeStart && kind <= rangeEnd) {
         switch (source) {
            case 0:
               // Shop items use 100 percent of base, so roll stays 0 and enchant ends up 0.
               bonusAtk = (short)(baseAtk[index] * 100 / 100);
               bonusDef = (short)(baseDef[index] * 100 / 100);
               bonusMagicAttack = (short)(baseMagicAttack[index] * 100 / 100);
               bonusMagicDefense = (short)(baseMagicDefense[index] * 100 / 100);
               bonusAgility = (short)(baseAgility[index] * 100 / 100);
               bonusHitRate = (short)(baseHitRate[index] * 100 / 100);
               bonusDodgeRate = (short)(baseDodgeRate[index] * 100 / 100);
               bonusMaxHp = (short)(baseMaxHp[index] * 100 / 100);
               bonusMaxMp = (short)(baseMaxMp[index] * 100 / 100);
               System.out.println("商店货的装备属性为:" + 0 + "//" + index);
               System.out.print(
                  bonusAtk
                     + " "
                     + bonusDef
                     + " "
                     + bonusMagicAttack
                     + " "
                     + bonusMagicDefense
                     + " "
                     + bonusAgility
                     + " "
                     + bonusHitRate
                     + " "
                     + bonusDodgeRate
                     + " "
                     + bonusMaxHp
                     + " "
                     + bonusMaxMp
               );
               break;

            case 1:
               // roll is kept as an offset from 100. If rollRange returns 85, roll is -15 and each
               // stat becomes base * 85 / 100.
               roll = CombatMath.rollRange(40, 90) - 100;
               bonusAtk = (short)(baseAtk[index] * (roll + 100) / 100);
               bonusDef = (short)(baseDef[index] * (roll + 100) / 100);
               bonusMagicAttack = (short)(baseMagicAttack[index] * (roll + 100) / 100);
               bonusMagicDefense = (short)(baseMagicDefense[index] * (roll + 100) / 100);
               bonusAgility = (short)(baseAgility[index] * (roll + 100) / 100);
               bonusHitRate = (short)(baseHitRate[index] * (roll + 100) / 100);
               bonusDodgeRate = (short)(baseDodgeRate[index] * (roll + 100) / 100);
               bonusMaxHp = (short)(baseMaxHp[index] * (roll + 100) / 100);
               bonusMaxMp = (short)(baseMaxMp[index] * (roll + 100) / 100);
               System.out.println("击杀普通怪物的装备属性为:" + roll + "//" + index);
               System.out.print(
                  bonusAtk
                     + " "
                     + bonusDef
                     + " "
                     + bonusMagicAttack
                     + " "
                     + bonusMagicDefense
                     + " "
                     + bonusAgility
                     + " "
                     + bonusHitRate
                     + " "
                     + bonusDodgeRate
                     + " "
                     + bonusMaxHp
                     + " "
                     + bonusMaxMp
               );
               break;

            case 2:
               // Here roll holds a full percentage until the subtraction at the end. Only values
               // in the bands above 120 are reduced, and higher bands subtract more. penalty is
               // rollUpTo(10) - 1.
               roll = CombatMath.rollRange(50, 100);
               penalty = CombatMath.rollUpTo(10) - 1;
               if (roll > 120 && roll <= 130) {
                  roll -= penalty;
               } else if (roll > 130 && roll <= 140) {
                  // The right side is summed before subtracting. For roll 135, penalty 4 and a
                  // second rollUpTo returning 6, roll becomes 135 - (4 + 6 - 1) = 126.
                  roll -= penalty + CombatMath.rollUpTo(10) - 1;
               } else if (roll > 140 && roll <= 150) {
                  // The top band draws two more rolls on top of penalty, each reduced by one.
                  roll -= penalty + CombatMath.rollUpTo(10) - 1 + CombatMath.rollUpTo(10) - 1;
               }

               // Converts the percentage into an offset so that roll + 100 below restores it. For
               // example, 126 becomes 26 and stats come out at 126 percent of base.
               roll -= 100;
               bonusAtk = (short)(baseAtk[index] * (roll + 100) / 100);
               bonusDef = (short)(baseDef[index] * (roll + 100) / 100);
               bonusMagicAttack = (short)(baseMagicAttack[index] * (roll + 100) / 100);
               bonusMagicDefense = (short)(baseMagicDefense[index] * (roll + 100) / 100);
               bonusAgility = (short)(baseAgility[index] * (roll + 100) / 100);
               bonusHitRate = (short)(baseHitRate[index] * (roll + 100) / 100);
               bonusDodgeRate = (short)(baseDodgeRate[index] * (roll + 100) / 100);
               bonusMaxHp = (short)(baseMaxHp[index] * (roll + 100) / 100);
               bonusMaxMp = (short)(baseMaxMp[index] * (roll + 100) / 100);
               System.out.println("击杀BOSS的装备属性为:" + roll + "//" + index);
               System.out.print(
                  bonusAtk
                     + " "
                     + bonusDef
                     + " "
                     + bonusMagicAttack
                     + " "
                     + bonusMagicDefense
                     + " "
                     + bonusAgility
                     + " "
                     + bonusHitRate
                     + " "
                     + bonusDodgeRate
                     + " "
                     + bonusMaxHp
                     + " "
                     + bonusMaxMp
               );
               break;

            case 3:
               // The same bands as the boss case apply, but the single penalty is reused and
               // multiplied by 1, 2 or 3 instead of drawing new rolls. For roll 145 and penalty 5
               // this gives 145 - 15 = 130, and then an offset of 30.
               roll = CombatMath.rollRange(50, 100);
               penalty = CombatMath.rollUpTo(10) - 1;
               if (roll > 120 && roll <= 130) {
                  roll -= penalty;
               } else if (roll > 130 && roll <= 140) {
                  // Shifting left by one doubles penalty.
                  roll -= penalty << 1;
               } else if (roll > 140 && roll <= 150) {
                  roll -= penalty * 3;
               }

               roll -= 100;
               bonusAtk = (short)(baseAtk[index] * (roll + 100) / 100);
               bonusDef = (short)(baseDef[index] * (roll + 100) / 100);
               bonusMagicAttack = (short)(baseMagicAttack[index] * (roll + 100) / 100);
               bonusMagicDefense = (short)(baseMagicDefense[index] * (roll + 100) / 100);
               bonusAgility = (short)(baseAgility[index] * (roll + 100) / 100);
               bonusHitRate = (short)(baseHitRate[index] * (roll + 100) / 100);
               bonusDodgeRate = (short)(baseDodgeRate[index] * (roll + 100) / 100);
               bonusMaxHp = (short)(baseMaxHp[index] * (roll + 100) / 100);
               bonusMaxMp = (short)(baseMaxMp[index] * (roll + 100) / 100);
               System.out.println("打造的装备属性为:" + roll + "//" + index);
               System.out.print(
                  bonusAtk
                     + " "
                     + bonusDef
                     + " "
                     + bonusMagicAttack
                     + " "
                     + bonusMagicDefense
                     + " "
                     + bonusAgility
                     + " "
                     + bonusHitRate
                     + " "
                     + bonusDodgeRate
                     + " "
                     + bonusMaxHp
                     + " "
                     + bonusMaxMp
               );
               break;

            // For an unknown source no stat is assigned, so on a socketable kind every stat keeps
            // its default of 0. roll stays 0, so enchant is 0.
            default:
               break;
         }

         // The offset is narrowed to byte and kept so the four-argument constructor can recreate
         // the same stats from it. For example, a crafted offset of 30 is stored as 30.
         enchant = (byte)roll;
         // Gem slots are allocated after the switch, so every socketable item has them whatever
         // its source, even an unknown one.
         gemSlots = new byte[2];
      } else {
         // This branch always scales by 100 because roll is still 0, and gemSlots is left null.
         bonusAtk = (short)(baseAtk[index] * (roll + 100) / 100);
         bonusDef = (short)(baseDef[index] * (roll + 100) / 100);
         bonusMagicAttack = (short)(baseMagicAttack[index] * (roll + 100) / 100);
         bonusMagicDefense = (short)(baseMagicDefense[index] * (roll + 100) / 100);
         bonusAgility = (short)(baseAgility[index] * (roll + 100) / 100);
         bonusHitRate = (short)(baseHitRate[index] * (roll + 100) / 100);
         bonusDodgeRate = (short)(baseDodgeRate[index] * (roll + 100) / 100);
         bonusMaxHp = (short)(baseMaxHp[index] * (roll + 100) / 100);
         bonusMaxMp = (short)(baseMaxMp[index] * (roll + 100) / 100);
         enchant = 0;
      }
   }

   // Adds to the stack count, capped at 999.
   public final void addCount(int amount) {
      // Adds only while the count is below 999, then clamps it. For example, 990 plus 20 gives
      // 1010, which is cut to 999. A count already at 999 ignores the addition.
      if (count < 999) count += amount;
      if (count > 999) count = 999;
   }

   // Takes the given amount off the stack count; returns false once it reaches zero.
   public final boolean removeCount(int amount) {
      // Taking as many as are left, or more, empties it. For example, 5 - 5
      // sets it to 0 and returns false.
      if (count > amount) {
         count -= amount;
         return true;
      } else {
         count = 0;
         return false;
      }
   }

   // Adds another item's stats to this one.
   public final void mergeInlay(Equipment equipment) {
      // Adds each stat of the given item onto this item's current stats. Compound assignment
      // narrows each sum back to short. gemSlots, enchant and the other item are not changed.
      System.out.println("镶嵌石头的攻击" + equipment.bonusAtk);
      bonusMaxHp += equipment.bonusMaxHp;
      bonusMaxMp += equipment.bonusMaxMp;
      bonusAtk += equipment.bonusAtk;
      bonusDef += equipment.bonusDef;
      bonusMagicAttack += equipment.bonusMagicAttack;
      bonusMagicDefense += equipment.bonusMagicDefense;
      bonusAgility += equipment.bonusAgility;
      bonusHitRate += equipment.bonusHitRate;
      bonusDodgeRate += equipment.bonusDodgeRate;
      System.out.println("镶嵌后装备属性为:" + equipment.itemIndex);
      System.out.print(
         bonusAtk
            + " "
            + bonusDef
            + " "
            + bonusMagicAttack
            + " "
            + bonusMagicDefense
            + " "
            + bonusAgility
            + " "
            + bonusHitRate
            + " "
            + bonusDodgeRate
            + " "
            + bonusMaxHp
            + " "
            + bonusMaxMp
      );
   }

   // Applies the stats of socketed gems, once per gem counted in each slot.
   public final void applyInlays() {
      // Non-socketable kinds have no gemSlots array, so they have no gems to apply.
      if (gemSlots == null) return;
      // Each equipment range pairs slot 0 and slot 1 with its own gem kinds. Weapons 20 to 27 use
      // typeOne and typeThree, kind 28 uses typeFive and typeSix, kinds 29 to 30 use typeTwo and
      // typeSeven, kinds 31 to 32 use typeTwo and typeFour, and kinds 33 to 34 use typeFive and
      // typeFour. Kind 35 matches no branch, so its gem counts add nothing. The bonuses are added
      // on top of the current stats, so each call adds them again.
      if (kind >= rangeStart && kind <= weaponKindEnd) {
         if (gemSlots[0] > 0) {
            // The gem is built once with offset 0, which gives the base stats of the first
            // template index of that kind. It is then merged once per counted gem, so a gem with
            // attack 5 in a slot holding 3 adds 15 attack.
            Equipment gem = new Equipment(indexOfType(typeOne), 1, 1, (byte)0);
            for (int i = 0; i < gemSlots[0]; i++) mergeInlay(gem);
         }

         if (gemSlots[1] > 0) {
            // Weapon slot 1 uses a different gem kind from slot 0, so the two slots can raise
            // different stats.
            Equipment gem = new Equipment(indexOfType(typeThree), 1, 1, (byte)0);
            for (int i = 0; i < gemSlots[1]; i++) mergeInlay(gem);
         }
      } else if (kind == accessoryKind) {
         if (gemSlots[0] > 0) {
            // Kind 28 draws both its gems from kinds not used by weapons. Its slot 0 gem kind is
            // shared with the badge range.
            Equipment gem = new Equipment(indexOfType(typeFive), 1, 1, (byte)0);
            for (int i = 0; i < gemSlots[0]; i++) mergeInlay(gem);
         }

         if (gemSlots[1] > 0) {
            Equipment gem = new Equipment(indexOfType(typeSix), 1, 1, (byte)0);
            for (int i = 0; i < gemSlots[1]; i++) mergeInlay(gem);
         }
      } else if (kind >= charmKindStart && kind <= charmKindEnd) {
         if (gemSlots[0] > 0) {
            // The charm range and the ring range share the same slot 0 gem kind and differ only in
            // slot 1.
            Equipment gem = new Equipment(indexOfType(typeTwo), 1, 1, (byte)0);
            for (int i = 0; i < gemSlots[0]; i++) mergeInlay(gem);
         }

         if (gemSlots[1] > 0) {
            Equipment gem = new Equipment(indexOfType(typeSeven), 1, 1, (byte)0);
            for (int i = 0; i < gemSlots[1]; i++) mergeInlay(gem);
         }
      } else if (kind >= ringKindStart && kind <= ringKindEnd) {
         if (gemSlots[0] > 0) {
            Equipment gem = new Equipment(indexOfType(typeTwo), 1, 1, (byte)0);
            for (int i = 0; i < gemSlots[0]; i++) mergeInlay(gem);
         }

         if (gemSlots[1] > 0) {
            // The ring range and the badge range share the same slot 1 gem kind.
            Equipment gem = new Equipment(indexOfType(typeFour), 1, 1, (byte)0);
            for (int i = 0; i < gemSlots[1]; i++) mergeInlay(gem);
         }
      } else if (kind >= badgeKindStart && kind <= badgeKindEnd) {
         if (gemSlots[0] > 0) {
            // The badge range reuses gem kinds from the accessory and ring branches instead of
            // having its own.
            Equipment gem = new Equipment(indexOfType(typeFive), 1, 1, (byte)0);
            for (int i = 0; i < gemSlots[0]; i++) mergeInlay(gem);
         }

         if (gemSlots[1] > 0) {
            Equipment gem = new Equipment(indexOfType(typeFour), 1, 1, (byte)0);
            for (int i = 0; i < gemSlots[1]; i++) mergeInlay(gem);
         }
      }
   }
}
