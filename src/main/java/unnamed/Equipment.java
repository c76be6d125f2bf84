package unnamed;

// Equipment definition with base stats, rolled stats, and gem slots.
public final class Equipment {
   // Base attack per item index.
   public static int[] baseAtk;
   // Base defense per item index.
   public static int[] baseDef;
   // Base hit per item index.
   public static int[] baseHit;
   // Base dodge per item index.
   public static int[] baseDodge;
   // Base critical per item index.
   public static int[] baseCrit;
   // Base speed per item index.
   public static int[] baseSpeed;
   // Base luck per item index.
   public static int[] baseLuck;
   // Base magic per item index.
   public static int[] baseMagic;
   // Base wisdom per item index.
   public static int[] baseWisdom;
   // Item kind per item index.
   public static byte[] kindTable;
   // Per-item int table.
   public static int[][] statTable;
   // Per-item int table.
   public static int[][] attrTable;
   // Per-item byte table.
   public static byte[] typeBytes;
   // Kind ranges of socketable equipment and the gem kinds used by applyInlays.
   public static byte rangeStart = 20;
   /**
    * Kinds rangeStart..rangeEnd (20..35) get gem slots, and applyInlays picks the gem kinds per
    * sub-range. Kind 40 and kind 42 are not in this set.
    */
   public static byte rangeAEnd = 27;
   public static byte typeSingle = 28;
   public static byte rangeBStart = 29;
   public static byte rangeBEnd = 30;
   public static byte rangeCStart = 31;
   public static byte rangeCEnd = 32;
   public static byte rangeDStart = 33;
   public static byte rangeDEnd = 34;
   public static byte rangeEnd = 35;
   public static byte typeOne = 36;
   public static byte typeTwo = 37;
   public static byte typeThree = 38;
   public static byte typeFour = 39;
   public static byte typeFive = 41;
   public static byte typeSix = 43;
   public static byte typeSeven = 44;
   // Per-item short table.
   public static short[] shortTable;
   // Per-item flag table.
   public static boolean[] flagTable;
   // Index of this item in the template tables.
   public int itemIndex;
   // Item kind from kindTable.
   public byte kind;
   // Durability value.
   public int durability = 0;
   // Item level.
   public byte level;
   // Percentage offset applied to the base stats.
   public byte enchant;
   // Attack stat.
   public short bonusAtk;
   // Defense stat.
   public short bonusDef;
   // Hit stat.
   public short bonusHit;
   // Dodge stat.
   public short bonusDodge;
   // Critical stat.
   public short bonusCrit;
   // Speed stat.
   public short bonusSpeed;
   // Luck stat.
   public short bonusLuck;
   // Magic stat.
   public short bonusMagic;
   // Wisdom stat.
   public short bonusWisdom;
   // Gem counts for the two sockets.
   public byte[] gemSlots;

   /**
    * Each stat is base * (enchantLevel + 100) / 100, truncated. For example, base 50 with enchant
    * 20 gives 50 * 120 / 100 = 60, and with enchant -30 it gives 35. Only socketable kinds get a
    * two-slot gem array; other kinds keep a null gemSlots.
    */
   public Equipment(int index, int initialDurability, int initialLevel, byte enchantLevel) {
      itemIndex = index;
      kind = kindTable[index];
      durability = initialDurability;
      level = (byte)initialLevel;
      if (kind >= rangeStart && kind <= rangeEnd) {
         bonusAtk = (short)(baseAtk[index] * (enchantLevel + 100) / 100);
         bonusDef = (short)(baseDef[index] * (enchantLevel + 100) / 100);
         bonusHit = (short)(baseHit[index] * (enchantLevel + 100) / 100);
         bonusDodge = (short)(baseDodge[index] * (enchantLevel + 100) / 100);
         bonusCrit = (short)(baseCrit[index] * (enchantLevel + 100) / 100);
         bonusSpeed = (short)(baseSpeed[index] * (enchantLevel + 100) / 100);
         bonusLuck = (short)(baseLuck[index] * (enchantLevel + 100) / 100);
         bonusMagic = (short)(baseMagic[index] * (enchantLevel + 100) / 100);
         bonusWisdom = (short)(baseWisdom[index] * (enchantLevel + 100) / 100);
         gemSlots = new byte[2];
         enchant = enchantLevel;
         System.out.println("读档生成的装备属性为:" + enchant + "//" + index);
         System.out.print(
            bonusAtk + " " + bonusDef + " " + bonusHit + " " + bonusDodge + " " + bonusCrit + " " + bonusSpeed + " " + bonusLuck + " " + bonusMagic + " " + bonusWisdom
         );
      } else {
         bonusAtk = (short)(baseAtk[index] * (enchantLevel + 100) / 100);
         bonusDef = (short)(baseDef[index] * (enchantLevel + 100) / 100);
         bonusHit = (short)(baseHit[index] * (enchantLevel + 100) / 100);
         bonusDodge = (short)(baseDodge[index] * (enchantLevel + 100) / 100);
         bonusCrit = (short)(baseCrit[index] * (enchantLevel + 100) / 100);
         bonusSpeed = (short)(baseSpeed[index] * (enchantLevel + 100) / 100);
         bonusLuck = (short)(baseLuck[index] * (enchantLevel + 100) / 100);
         bonusMagic = (short)(baseMagic[index] * (enchantLevel + 100) / 100);
         bonusWisdom = (short)(baseWisdom[index] * (enchantLevel + 100) / 100);
         enchant = enchantLevel;
      }
   }

   /**
    * Returns the first index with that kind. When no index matches, it returns 0, so a missing
    * kind silently yields item 0.
    */
   public static int indexOfType(byte type) {
      for (int i = 0; i < kindTable.length; i++) if (kindTable[i] == type) return i;
      return 0;
   }

   // Creates an item whose stat roll depends on the source (0 shop, 1 monster, 2 boss, 3 crafted).
   public Equipment(int index, byte source) {
      itemIndex = index;
      kind = kindTable[index];
      durability = 1;
      level = 1;
      // For non-socketable kinds roll stays 0, so the stats equal the base values and enchant is
      // 0.
      int roll = 0;
      int penalty = 0;
      if (kind >= rangeStart && kind <= rangeEnd) {
         switch (source) {
            case 0:
               bonusAtk = (short)(baseAtk[index] * 100 / 100);
               bonusDef = (short)(baseDef[index] * 100 / 100);
               bonusHit = (short)(baseHit[index] * 100 / 100);
               bonusDodge = (short)(baseDodge[index] * 100 / 100);
               bonusCrit = (short)(baseCrit[index] * 100 / 100);
               bonusSpeed = (short)(baseSpeed[index] * 100 / 100);
               bonusLuck = (short)(baseLuck[index] * 100 / 100);
               bonusMagic = (short)(baseMagic[index] * 100 / 100);
               bonusWisdom = (short)(baseWisdom[index] * 100 / 100);
               System.out.println("商店货的装备属性为:" + 0 + "//" + index);
               System.out.print(
                  bonusAtk
                     + " "
                     + bonusDef
                     + " "
                     + bonusHit
                     + " "
                     + bonusDodge
                     + " "
                     + bonusCrit
                     + " "
                     + bonusSpeed
                     + " "
                     + bonusLuck
                     + " "
                     + bonusMagic
                     + " "
                     + bonusWisdom
               );
               break;

            case 1:
               // The roll is kept as an offset from 100, so a roll of 70 gives -30, which is 70%
               // of the base stats.
               roll = CombatMath.rollRange(40, 90) - 100;
               bonusAtk = (short)(baseAtk[index] * (roll + 100) / 100);
               bonusDef = (short)(baseDef[index] * (roll + 100) / 100);
               bonusHit = (short)(baseHit[index] * (roll + 100) / 100);
               bonusDodge = (short)(baseDodge[index] * (roll + 100) / 100);
               bonusCrit = (short)(baseCrit[index] * (roll + 100) / 100);
               bonusSpeed = (short)(baseSpeed[index] * (roll + 100) / 100);
               bonusLuck = (short)(baseLuck[index] * (roll + 100) / 100);
               bonusMagic = (short)(baseMagic[index] * (roll + 100) / 100);
               bonusWisdom = (short)(baseWisdom[index] * (roll + 100) / 100);
               System.out.println("击杀普通怪物的装备属性为:" + roll + "//" + index);
               System.out.print(
                  bonusAtk
                     + " "
                     + bonusDef
                     + " "
                     + bonusHit
                     + " "
                     + bonusDodge
                     + " "
                     + bonusCrit
                     + " "
                     + bonusSpeed
                     + " "
                     + bonusLuck
                     + " "
                     + bonusMagic
                     + " "
                     + bonusWisdom
               );
               break;

            case 2:
               roll = CombatMath.rollRange(50, 100);
               penalty = CombatMath.rollUpTo(10) - 1;
               // The penalty applies only when the roll lands in 121..150, and it is subtracted
               // once more in each higher band. Rolls at 120 or below pass through unchanged.
               if (roll > 120 && roll <= 130) {
                  roll -= penalty;
               } else if (roll > 130 && roll <= 140) {
                  roll -= penalty + CombatMath.rollUpTo(10) - 1;
               } else if (roll > 140 && roll <= 150) {
                  roll -= penalty + CombatMath.rollUpTo(10) - 1 + CombatMath.rollUpTo(10) - 1;
               }

               roll -= 100;
               bonusAtk = (short)(baseAtk[index] * (roll + 100) / 100);
               bonusDef = (short)(baseDef[index] * (roll + 100) / 100);
               bonusHit = (short)(baseHit[index] * (roll + 100) / 100);
               bonusDodge = (short)(baseDodge[index] * (roll + 100) / 100);
               bonusCrit = (short)(baseCrit[index] * (roll + 100) / 100);
               bonusSpeed = (short)(baseSpeed[index] * (roll + 100) / 100);
               bonusLuck = (short)(baseLuck[index] * (roll + 100) / 100);
               bonusMagic = (short)(baseMagic[index] * (roll + 100) / 100);
               bonusWisdom = (short)(baseWisdom[index] * (roll + 100) / 100);
               System.out.println("击杀BOSS的装备属性为:" + roll + "//" + index);
               System.out.print(
                  bonusAtk
                     + " "
                     + bonusDef
                     + " "
                     + bonusHit
                     + " "
                     + bonusDodge
                     + " "
                     + bonusCrit
                     + " "
                     + bonusSpeed
                     + " "
                     + bonusLuck
                     + " "
                     + bonusMagic
                     + " "
                     + bonusWisdom
               );
               break;

            case 3:
               roll = CombatMath.rollRange(50, 100);
               penalty = CombatMath.rollUpTo(10) - 1;
               if (roll > 120 && roll <= 130) {
                  roll -= penalty;
               } else if (roll > 130 && roll <= 140) {
                  // Here the penalty scales by band, times 1, 2 or 3, so a penalty of 4 in the
                  // 131..140 band removes 8.
                  roll -= penalty << 1;
               } else if (roll > 140 && roll <= 150) {
                  roll -= penalty * 3;
               }

               roll -= 100;
               bonusAtk = (short)(baseAtk[index] * (roll + 100) / 100);
               bonusDef = (short)(baseDef[index] * (roll + 100) / 100);
               bonusHit = (short)(baseHit[index] * (roll + 100) / 100);
               bonusDodge = (short)(baseDodge[index] * (roll + 100) / 100);
               bonusCrit = (short)(baseCrit[index] * (roll + 100) / 100);
               bonusSpeed = (short)(baseSpeed[index] * (roll + 100) / 100);
               bonusLuck = (short)(baseLuck[index] * (roll + 100) / 100);
               bonusMagic = (short)(baseMagic[index] * (roll + 100) / 100);
               bonusWisdom = (short)(baseWisdom[index] * (roll + 100) / 100);
               System.out.println("打造的装备属性为:" + roll + "//" + index);
               System.out.print(
                  bonusAtk
                     + " "
                     + bonusDef
                     + " "
                     + bonusHit
                     + " "
                     + bonusDodge
                     + " "
                     + bonusCrit
                     + " "
                     + bonusSpeed
                     + " "
                     + bonusLuck
                     + " "
                     + bonusMagic
                     + " "
                     + bonusWisdom
               );
               break;

            // Any other source leaves every stat at 0, the default value of the field, and roll
            // stays 0.
            default:
               break;
         }

         // The offset is stored as a byte, so it must stay within -128..127.
         enchant = (byte)roll;
         gemSlots = new byte[2];
      } else {
         bonusAtk = (short)(baseAtk[index] * (roll + 100) / 100);
         bonusDef = (short)(baseDef[index] * (roll + 100) / 100);
         bonusHit = (short)(baseHit[index] * (roll + 100) / 100);
         bonusDodge = (short)(baseDodge[index] * (roll + 100) / 100);
         bonusCrit = (short)(baseCrit[index] * (roll + 100) / 100);
         bonusSpeed = (short)(baseSpeed[index] * (roll + 100) / 100);
         bonusLuck = (short)(baseLuck[index] * (roll + 100) / 100);
         bonusMagic = (short)(baseMagic[index] * (roll + 100) / 100);
         bonusWisdom = (short)(baseWisdom[index] * (roll + 100) / 100);
         enchant = 0;
      }
   }

   // Adds durability, capped at 999.
   public final void addDurability(int amount) {
      // Adding happens only below the cap, and the result is then clamped. For example, 990 + 20
      // gives 999.
      if (durability < 999) durability += amount;
      if (durability > 999) durability = 999;
   }

   // Reduces durability by the given amount; returns false once it reaches zero.
   public final boolean consumeDurability(int amount) {
      // A charge equal to or greater than the remaining durability empties it. For example, 5 - 5
      // sets it to 0 and returns false.
      if (durability > amount) {
         durability -= amount;
         return true;
      } else {
         durability = 0;
         return false;
      }
   }

   // Adds another item's stats to this one.
   public final void mergeInlay(Equipment equipment) {
      System.out.println("镶嵌石头的攻击" + equipment.bonusAtk);
      // Compound assignment on short truncates the sum, so a total above 32767 wraps.
      bonusMagic += equipment.bonusMagic;
      bonusWisdom += equipment.bonusWisdom;
      bonusAtk += equipment.bonusAtk;
      bonusDef += equipment.bonusDef;
      bonusHit += equipment.bonusHit;
      bonusDodge += equipment.bonusDodge;
      bonusCrit += equipment.bonusCrit;
      bonusSpeed += equipment.bonusSpeed;
      bonusLuck += equipment.bonusLuck;
      System.out.println("镶嵌后装备属性为:" + equipment.itemIndex);
      System.out.print(
         bonusAtk
            + " "
            + bonusDef
            + " "
            + bonusHit
            + " "
            + bonusDodge
            + " "
            + bonusCrit
            + " "
            + bonusSpeed
            + " "
            + bonusLuck
            + " "
            + bonusMagic
            + " "
            + bonusWisdom
      );
   }

   // Applies the stats of socketed gems, once per gem counted in each slot.
   public final void applyInlays() {
      // Non-socketable items have no slots and are skipped.
      if (gemSlots == null) return;
      if (kind >= rangeStart && kind <= rangeAEnd) {
         if (gemSlots[0] > 0) {
            // The gem is built with enchant 0, so it carries its base stats, and they are added
            // once per gem count. Gem stats accumulate into the bonus fields, so calling this
            // twice doubles the gem contribution.
            Equipment gem = new Equipment(indexOfType(typeOne), 1, 1, (byte)0);
            for (int i = 0; i < gemSlots[0]; i++) mergeInlay(gem);
         }

         if (gemSlots[1] > 0) {
            Equipment gem = new Equipment(indexOfType(typeThree), 1, 1, (byte)0);
            for (int i = 0; i < gemSlots[1]; i++) mergeInlay(gem);
         }
      } else if (kind == typeSingle) {
         if (gemSlots[0] > 0) {
            Equipment gem = new Equipment(indexOfType(typeFive), 1, 1, (byte)0);
            for (int i = 0; i < gemSlots[0]; i++) mergeInlay(gem);
         }

         if (gemSlots[1] > 0) {
            Equipment gem = new Equipment(indexOfType(typeSix), 1, 1, (byte)0);
            for (int i = 0; i < gemSlots[1]; i++) mergeInlay(gem);
         }
      } else if (kind >= rangeBStart && kind <= rangeBEnd) {
         if (gemSlots[0] > 0) {
            Equipment gem = new Equipment(indexOfType(typeTwo), 1, 1, (byte)0);
            for (int i = 0; i < gemSlots[0]; i++) mergeInlay(gem);
         }

         if (gemSlots[1] > 0) {
            Equipment gem = new Equipment(indexOfType(typeSeven), 1, 1, (byte)0);
            for (int i = 0; i < gemSlots[1]; i++) mergeInlay(gem);
         }
      } else if (kind >= rangeCStart && kind <= rangeCEnd) {
         if (gemSlots[0] > 0) {
            Equipment gem = new Equipment(indexOfType(typeTwo), 1, 1, (byte)0);
            for (int i = 0; i < gemSlots[0]; i++) mergeInlay(gem);
         }

         if (gemSlots[1] > 0) {
            Equipment gem = new Equipment(indexOfType(typeFour), 1, 1, (byte)0);
            for (int i = 0; i < gemSlots[1]; i++) mergeInlay(gem);
         }
      } else if (kind >= rangeDStart && kind <= rangeDEnd) {
         if (gemSlots[0] > 0) {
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
