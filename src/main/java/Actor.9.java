import javax.microedition.lcdui.Graphics;

public final class Actor {
   /**
    * Places this actor on var1 with an independent offset from Game.randomRange(0, 10) per axis;
    * type 20 gets no offset. curX follows posX, prevY follows posY and curY follows posY2.
    */
   private void spawnNear(Actor var1, boolean var2) {
      int var3 = Game.randomRange(0, 10);
      int var4 = Game.randomRange(0, 10);
      int var5 = Game.randomRange(0, 10);
      if (this.type == 20) {
         this.posX = var1.posX;
         this.posY2 = var1.posY2;
         this.posY = var1.posY;
      } else {
         this.posX = var1.posX + var3;
         this.posY2 = var1.posY2 + var5;
         this.posY = var1.posY + var4;
      }

      // When var2 is false, the cur fields come from var1's own cur fields plus the same offsets,
      // not from the new positions.
      if (var2) {
         this.curX = (short)this.posX;
         this.prevY = (short)this.posY;
         this.curY = (short)this.posY2;
      } else {
         this.curX = (short)(var1.curX + var3);
         this.prevY = (short)(var1.prevY + var4);
         this.curY = (short)(var1.curY + var5);
      }

   }

   public final void spawnAt(Actor var1) {
      this.spawnNear(var1, false);
   }

   public final void setAnimation(int var1, boolean var2, boolean var3) {
      // Both operands of the non-short-circuit | are evaluated. A forced restart (var2) replays
      // the same animation from frame 0.
      if (var2 | var1 != this.animState[1]) {
         this.animState[1] = var1;
         this.animState[3] = this.animState[2] = 0;
         this.animState[0] = this.animation.getTile(this.animState[1], this.animState[2]);
         this.actionDone = false;
         this.lastAction = -1;
         this.loop = var3;
         // alive makes the next advanceAnimation call skip advancing, so frame 0 is shown for at
         // least one tick.
         this.alive = true;
      }

   }

   public final void advanceAnimation() {
      if (this.alive) {
         this.alive = false;
      } else {
         this.actionDone = this.animation.advanceFrame(this.animState, this.loop);
      }
   }

   public final void drawFrame(Graphics var1, int var2, int var3, boolean var4, boolean var5) {
      // A lastAction other than -1 overrides the animation's current tile. setAnimation resets it
      // to -1.
      this.drawFrameIndex(var1, var2, var3, this.lastAction != -1 ? (int)this.lastAction : this.animState[0], var4, var5);
   }

   private void drawFrameIndex(Graphics var1, int var2, int var3, int var4, boolean var5, boolean var6) {
      this.animation.drawFrame(var1, this, var2, var3, var4, var5, var6);
   }

   public final int getAnimation() {
      return this.animState[1];
   }

   private int getFrameIndex() {
      return this.animState[2];
   }

   private int getFrameLength() {
      return this.animation.frameCounts[this.animState[1]];
   }

   private int getHitOffset(int var1, boolean var2) {
      return this.animation.getHurtOffset(this.animState[0], var1, var2);
   }

   /**
    * Writes into the shared hitBoxA array, so the result is overwritten by the next call on this
    * actor.
    */
   private short[] getFrameBoundsA(boolean var1) {
      int var4 = this.animState[0];
      this.hitBoxA[0] = (short)(this.animation.getHitOffset(var4, 0, var1) + this.posX);
      this.hitBoxA[1] = (short)(this.animation.getHitOffset(var4, 1, var1) + this.posY);
      this.hitBoxA[2] = (short)(this.animation.getHitOffset(var4, 2, var1) + this.posX);
      this.hitBoxA[3] = (short)(this.animation.getHitOffset(var4, 3, var1) + this.posY);
      return this.hitBoxA;
   }

   /**
    * Writes into the shared hitBoxB array, so the result is overwritten by the next call on this
    * actor.
    */
   private short[] getFrameBoundsB(boolean var1) {
      int var4 = this.animState[0];
      this.hitBoxB[0] = (short)(this.animation.getHurtOffset(var4, 0, var1) + this.posX);
      this.hitBoxB[1] = (short)(this.animation.getHurtOffset(var4, 1, var1) + this.posY);
      this.hitBoxB[2] = (short)(this.animation.getHurtOffset(var4, 2, var1) + this.posX);
      this.hitBoxB[3] = (short)(this.animation.getHurtOffset(var4, 3, var1) + this.posY);
      return this.hitBoxB;
   }

   /**
    * Boxes are (left, top, right, bottom). A box whose corners are equal on both axes never
    * collides. The comparisons are strict, so touching edges do not count.
    */
   private boolean collides(int var1, int var2, int var3, int var4, int var5, int var6, int var7, int var8) {
      if (this.collisionDisabled) {
         return false;
      } else if (var1 != var3 || var2 != var4) {
         if (var5 != var7 || var6 != var8) {
            return var5 < var3 && var6 < var4 && var7 > var1 && var8 > var2;
         }

         return false;
      } else {
         return false;
      }
   }

   private boolean overlaps(short[] var1, short[] var2) {
      return this.collides(var1[0], var1[1], var1[2], var1[3], var2[0], var2[1], var2[2], var2[3]);
   }

   private boolean isInRange(Actor var1, int var2, int var3) {
      // Compares this actor's posY with the other actor's posY2.
      return inRectRange(this.posX, this.posY, var1.posX, var1.posY2, var2, var3);
   }

   /**
    * Per-axis distance check, inclusive. For example, (0,0) and (5,-3) with ranges 5 and 3 is
    * true.
    */
   private static boolean inRectRange(int var0, int var1, int var2, int var3, int var4, int var5) {
      int var6 = var2 - var0;
      int var7 = var3 - var1;
      var6 = var6 < 0 ? -var6 : var6;
      var7 = var7 < 0 ? -var7 : var7;
      return var7 <= var5 && var6 <= var4;
   }

   private boolean containsPoint(int var1, int var2, short[] var3) {
      // Edges are inclusive. A disabled actor contains no point.
      if (!this.collisionDisabled && var1 <= var3[2] && var2 <= var3[3] && var1 >= var3[0] && var2 >= var3[1]) {
         return true;
      } else {
         return false;
      }
   }

   private static int probeTile(int var0, int var1) {
      if (Game.probeFlag) {
         return Game.probe(var0, var1, 2, true, false);
      }
      return Game.probe(var0, var1, 2, false, false);
   }

   /**
    * Boxes are (x, y, width, height). Comparisons are inclusive, so touching edges overlap, unlike
    * collides.
    */
   public static boolean rectsOverlapU(int var0, int var1, int var2, int var3, int var4, int var5, int var6, int var7) {
      return var5 + var7 >= var1 && var5 <= var1 + var3 && var4 + var6 >= var0 && var4 <= var0 + var2;
   }

   private void resetState() {
      this.animState[1] = this.animState[2] = this.animState[3] = this.animState[0] = 0;
      this.alive = false;
   }

   private void allocEffects() {
      this.effectSlots = new Effect[9];
   }

   /**
    * Creates one effect for each stat index 0..8 that is nonzero on any equipped item. Existing
    * effects are kept. effectSlots must already be allocated.
    */
   private void applyTemplateEffects() {
      for(int var1 = 0; var1 < this.equipSlots.length; ++var1) {
         if (this.equipSlots[var1] != null) {
            for(short var4 = 0; var4 < 9; ++var4) {
               if (this.equipSlots[var1].stats[var4] != 0 && this.effectSlots[var4] == null) {
                  this.effectSlots[var4] = new Effect(var4);
                  this.effectSlots[var4].attach(this, false, 0, 0);
               }
            }
         }
      }

   }

   private void updateEffects() {
      if (this.effectSlots != null) {
         for(int var1 = 0; var1 < this.effectSlots.length; ++var1) {
            if (this.effectSlots[var1] != null) {
               this.effectSlots[var1].update();
            }
         }
      }

      // Inactive sprites are dropped. effectSlots entries are never removed here.
      if (this.sprites != null) {
         for(int var2 = 0; var2 < this.sprites.length; ++var2) {
            if (this.sprites[var2] != null) {
               this.sprites[var2].update();
               if (!this.sprites[var2].active) {
                  this.sprites[var2] = null;
               }
            }
         }
      }

   }

   private void refreshTempEffects(Actor var1) {
      // Skipped entirely when flag 4 is set. Each effect var1 carries is attached to this actor in
      // the same slot index.
      if (!this.hasFlag(4)) {
         if (this.sprites == null) {
            this.sprites = new Effect[9];
         }

         if (var1 != null && var1.effectSlots != null) {
            for(int var2 = 0; var2 < 9; ++var2) {
               if (var1.effectSlots[var2] != null) {
                  if (this.sprites[var2] == null) {
                     this.sprites[var2] = new Effect(var2);
                  }

                  if (var2 == 2) {
                     // The chance is valueA minus this actor's stats[32]. The strength is valueB
                     // minus stats[33]. Both must be positive.
                     int var3 = var1.effectSlots[var2].valueA - this.stats[32];
                     int var4 = var1.effectSlots[var2].valueB - this.stats[33];
                     if (var3 > 0 && var4 > 0) {
                        // The chance is capped at 100, the size of the 0..99 roll. For example,
                        // valueA 130 against stats[32] 10 gives 120, capped to 100.
                        if (var3 > 100) {
                           var3 = 100;
                        }

                        if (Game.randomRange(0, 99) < var3) {
                           this.sprites[var2].attach(this, true, var4, var4);
                        }
                     }
                  } else if (var2 == 8) {
                     int var5 = var1.effectSlots[var2].valueC - this.stats[36];
                     int var6 = var1.effectSlots[var2].valueD - this.stats[37];
                     // Slot 8 needs a strength of at least 2, not 1.
                     if (var5 > 0 && var6 > 1) {
                        if (var5 > 100) {
                           var5 = 100;
                        }

                        if (Game.randomRange(0, 99) < var5) {
                           this.sprites[var2].attach(this, true, var6, var6);
                        }
                     }
                  } else {
                     this.sprites[var2].attach(this, true, 20, 20);
                  }
               }
            }

         }
      }
   }

   // Debuffs are looked up in sprites, buffs in effectSlots.
   private boolean hasEffect(int var1, boolean var2) {
      if (var2) {
         if (this.sprites != null && this.sprites[var1] != null && !Effect.isBuff(var1)) {
            return true;
         }
         return false;
      }
      if (this.effectSlots != null && this.effectSlots[var1] != null && Effect.isBuff(var1)) {
         return true;
      }
      return false;
   }

   private Item addItem(Item var1) {
      if (this.itemBag == null) {
         this.itemBag = new ObjectList();
      }

      // A duplicate typeIndex is rejected with null. The argument itself is stored, not a copy.
      if (this.indexOfItem(var1.typeIndex) == -1) {
         Item var2 = var1;
         this.itemBag.add(var2);
         return var2;
      } else {
         return null;
      }
   }

   /**
    * itemBag must be non-null. addItem creates it first.
    */
   private int indexOfItem(int var1) {
      for(int var2 = 0; var2 < this.itemBag.size; ++var2) {
         if (var1 == this.itemBag.getTriggerAt(var2).typeIndex) {
            return var2;
         }
      }

      return -1;
   }

   private Skill addSkill(Skill var1) {
      if (this.enemyList == null) {
         this.enemyList = new ObjectList();
      }

      // Only a newly added skill is marked equipped.
      if (this.indexOfSkill(var1.type) == -1) {
         Skill var2 = var1;
         var1.equipped = true;
         this.enemyList.add(var2);
         return var2;
      } else {
         return null;
      }
   }

   private int indexOfSkill(int var1) {
      for(int var2 = 0; var2 < this.enemyList.size; ++var2) {
         if (var1 == this.enemyList.getEffectAt(var2).type) {
            return var2;
         }
      }

      return -1;
   }

   private void useSkill(int var1, boolean var2) {
      int var3 = this.indexOfSkill(var1);
      if (var3 == -1) {
         return;
      }

      Skill var4 = this.enemyList.getEffectAt(var3);
      int var5;
      // var2 makes the cast check mana, cooldown and level, then pay the cost. Without it the
      // skill fires for free.
      if (var2) {
         if ((var5 = this.canCastSkill(var4, this == player)) > 1) {
            return;
         }

         this.spendMp(var4.getScaledValue());
      }

      // Restarts the cooldown. hp counts up to damage in tickSkillCooldowns.
      var4.hp = 0;
      this.loadLayout((byte)3);
      switch(var4.type) {
      case 0:
         this.spawnWave(var4);
         break;
      case 1:
         this.spawnBurst(var4);
         break;
      case 2:
         this.startCooldown(var4);
         this.spawnSplash(var4);
         break;
      case 3:
         this.spawnCrack(var4);
         break;
      case 4:
         // The stat bonus is added only while the light is inactive (-1), so recasting refreshes
         // the 450 timer without stacking.
         if (tranquilLightTimer == -1) {
            player.stats[26] += var4.getAmount();
         }

         tranquilLightTimer = 450;
         Game.addItem(var4);
         Game.addMessage("开启宁静圣光", 16776960);
         break;
      case 5:
         if (freedomLightTimer == -1) {
            player.stats[27] += var4.getAmount();
         }

         freedomLightTimer = 450;
         Game.addItem(var4);
         Game.addMessage("开启自由圣光", 16776960);
         break;
      case 6:
         flowSlashTimer = (short)(225 + Item.bonusSpeed[6]);
         Game.addItem(var4);
         Game.addMessage("开启流光斩", 16776960);
      }

   }

   // Returns 1 if the skill can be cast, otherwise the reason code (2 mana, 3 cooldown, 4 level).
   private int canCastSkill(Skill var1, boolean var2) {
      // Checks run in order mana, cooldown, then level, and only the first failure is reported.
      // The level check reads the player's stats[18] whatever the caster.
      if (this.stats[3] < var1.getScaledValue()) {
         if (var2) {
            Game.addMessage("法力不足", 16711680);
         }

         return 2;
      } else if (var1.hp < var1.damage) {
         if (var2) {
            Game.addMessage("魔法未冷却", 16711680);
         }

         return 3;
      } else if (player.stats[18] < var1.maxHp) {
         if (var2) {
            Game.addMessage("释放等级不足", 16711680);
         }

         return 4;
      } else {
         return 1;
      }
   }

   private void tickSkillCooldowns() {
      if (this.enemyList != null) {
         for(int var1 = 0; var1 < this.enemyList.size; ++var1) {
            Skill var2 = this.enemyList.getEffectAt(var1);
            if (var2.hp < var2.damage) {
               // On tile 47 every cooldown finishes at once. Otherwise it advances by one per
               // call.
               if (Game.currentTile == 47) {
                  var2.hp = var2.damage;
               } else {
                  ++var2.hp;
               }
            }
         }
      }

   }

   private void resetSkillCooldowns() {
      // enemyList must be non-null. The message prints once per skill.
      for(int var1 = 0; var1 < this.enemyList.size; ++var1) {
         System.out.println("技能全部重新冷却");
         this.enemyList.getEffectAt(var1).hp = 0;
      }

   }

   public static Actor player;
   public static Actor secondActor;
   public int counter3 = 0;
   public boolean enabled;
   public byte cooldown3;
   public static boolean paused;
   public static byte alignment;
   public static byte tier;
   public static int cap = 200;
   public static byte DIR_LEFT = 2;
   public static byte DIR_RIGHT = 3;
   private boolean loop = true;
   private byte lastAction = -1;
   public boolean attacking;
   public boolean actionDone;
   private boolean collisionDisabled;
   public boolean alive;
   private short[] hitBoxA = new short[4];
   private short[] hitBoxB = new short[4];
   public SpriteAnimation animation;
   public Actor parent;

   public int type;

   /**
    * 68 is the same flag set resetToIdle applies.
    */
   public int flags = 68;
   public short[] bonusStats = new short[4];
   public short[] attackSlots = new short[4];
   public byte direction;

   public byte group;

   /**
    * -1 marks the timer inactive.
    */
   public static short tranquilLightTimer = -1;

   public static short freedomLightTimer = -1;

   public static short flowSlashTimer = -1;
   public int[] animState = new int[4];

   public int posX;

   public int posY2;

   public int posY;

   public short curX;

   public short prevY;

   public short curY;
   public short velX;
   public short velY;
   public short attackTimer;

   public byte facing2 = 1;
   public short attackPower;
   public short health;
   public short age;
   public int cooldown2;
   public short accelX;
   public short accelY;
   public boolean blocked = false;
   public boolean blockedByTalk = false;
   public boolean blocked2;
   public short[] stats = new short[38];

   public short[] damageList;
   public Effect[] effectSlots;
   public Effect[] sprites;
   public ObjectList itemBag;
   public ObjectList enemyList;
   public ItemInstance[] equipSlots = new ItemInstance[6];

   public short[] imageIndex;

   public final void paint(Graphics var1) {
      if (!this.attacking) {
         int var2 = this.posX - Game.getCameraX() + Game.scrollX;
         int var3 = this.posY - Game.getCameraY() + Game.lightLevel;
         switch(this.type) {
         case 129:
            Game.loadFrame(129);
            if (this.stats[2] == 0) {
               this.drawFrameIndex(var1, var2 - 80, var3, 7, false, false);
            } else {
               if (this.blocked2) {
                  this.drawFrameIndex(var1, var2 - 80, var3, 4, false, false);
               }

               // The image holds the ten digits side by side, so each glyph is one tenth of its
               // width.
               Game.drawNumber(var1, Game.spriteImages[this.imageIndex[this.getAnimation()]], String.valueOf(this.stats[2]), "0123456789", var2, var3, Game.spriteImages[this.imageIndex[this.getAnimation()]].getWidth() / 10, Game.spriteImages[this.imageIndex[this.getAnimation()]].getHeight(), 17, 1, 0);
            }
            break;
         default:
            // The shadow is drawn on the ground line posY2 whenever the actor is off it.
            if (this.posY != this.posY2 && this.type != 19 && this.type != 128) {
               var1.setColor(4736858);
               var1.fillRoundRect(var2 - 12, this.posY2 - Game.getCameraY() - 5, 24, 5, 8, 8);
            }

            if (this.type == 128) {
               this.drawLines(var1);
               this.drawFrame(var1, var2 - 2, var3 + 23, this.hasFlag(1), false);
            } else {
               this.drawFrame(var1, var2, var3, this.hasFlag(1), false);
               if ((this.animation.formatVersion & 4) != 0 && this.stats[2] > 0 && this.cooldown3 > 0) {
                  // The bar is 40 px wide, scaled by current over maximum with current clamped to
                  // maximum. For example, 30 of 120 gives 10 px.
                  short var4 = this.stats[2] > this.stats[4] ? this.stats[4] : this.stats[2];
                  int var5 = (var4 * 40) / this.stats[4];
                  var1.setColor(16711680);
                  var1.fillRect(var2 - 20, var3 + 8, var5, 5);
                  var1.setColor(16777215);
                  var1.drawRect(var2 - 20, var3 + 8, 40, 5);
               }

               if (Game.actorSprites.getTypeKind(this.type) == 2 && !Game.firstFrame) {
                  var1.drawImage(Game.loadImage(65), var2 - 6, var3 - 65, 0);
               } else if (Game.actorSprites.getTypeKind(this.type) == 1 && !Game.firstFrame) {
                  var1.drawImage(Game.loadImage(64), var2 - 4, var3 - 65, 0);
               }
            }
         }

      }
   }

   // Script comparison: 0 <, 1 <=, 2 >, 3 >=, 4 ==, 5 !=
   private static boolean compareValues(int var0, int var1, int var2) {
      switch(var1) {
      case 0:
         if (var0 < var2) {
            return true;
         }

         return false;
      case 1:
         if (var0 <= var2) {
            return true;
         }

         return false;
      case 2:
         if (var0 > var2) {
            return true;
         }

         return false;
      case 3:
         if (var0 >= var2) {
            return true;
         }

         return false;
      case 4:
         if (var0 == var2) {
            return true;
         }

         return false;
      case 5:
         if (var0 != var2) {
            return true;
         }

         return false;
      default:
         return false;
      }
   }

   /**
    * Operation 6 matches 1. Operations 7 and 11 ignore var0. Operations 4 and 5 throw
    * ArithmeticException on a zero var2.
    */
   private static short applyOperation(int var0, int var1, int var2) {
      int var3 = var0;
      switch(var1) {
      case 0:
         var3 = var2;
         break;
      case 1:
         var3 = var0 + var2;
         break;
      case 2:
         var3 = var0 - var2;
         break;
      case 3:
         var3 = var0 * var2;
         break;
      case 4:
         var3 = var0 / var2;
         break;
      case 5:
         var3 = var0 % var2;
         break;
      case 6:
         var3 = var0 + var2;
         break;
      case 7:
         var3 = Math.abs(var2);
         break;
      case 8:
         var3 = var0 & var2;
         break;
      case 9:
         var3 = var0 | var2;
         break;
      case 10:
         var3 = var0 ^ var2;
         break;
      case 11:
         var3 = ~var2;
         break;
      case 12:
         var3 = var0 << var2;
         break;
      case 13:
         var3 = var0 >> var2;
      }

      // Only results above 32767 are rejected. The cast then narrows to short.
      if (var3 > 32767) {
         throw new NumberFormatException("script");
      } else {
         return (short)var3;
      }
   }

   // damageList holds (value, weight) pairs; picks one value by weight out of 100 slots.
   private int pickWeightedSlot() {
      if (this.damageList == null) {
         return -1;
      } else {
         // The last pair is excluded from the weights. spawnChild reads it as the gold range. For
         // example, {0,30, 5,20, 10,50} gives value 0 in 30 slots and value 5 in 20, with 50 slots
         // empty.
         int var1 = this.damageList.length / 2 - 1;
         short[] var3 = new short[var1];
         short[] var4 = new short[var1];

         int var2;
         for(var2 = 0; var2 < var1; ++var2) {
            var3[var2] = this.damageList[var2 * 2];
            var4[var2] = this.damageList[var2 * 2 + 1];
         }

         var2 = 0;
         byte[] var8 = new byte[100];

         for(byte var5 = 0; var5 < var4.length; ++var5) {
            // Weights must total at most 100, or the array index overflows.
            for(byte var6 = 0; var6 < var4[var5]; ++var2) {
               var8[var2] = var5;
               ++var6;
            }
         }

         for(; var2 < 100; ++var2) {
            var8[var2] = -1;
         }

         byte var7;
         var7 = var8[Game.randomRange(0, 99)];
         // An empty slot yields -1, meaning nothing drops.
         return var7 != -1 ? var3[var7] : var7;
      }
   }

   private static void spawnChild(Actor var0) {
      // Nothing drops on tile 47.
      if (Game.currentTile != 47) {
         int var1;
         if ((var1 = var0.pickWeightedSlot()) >= 0) {
            // Value 0 drops gold, whose amount is rolled from the last pair plus the owner's
            // stats[18]. Any other value is an item index.
            boolean var2 = var1 == 0;
            Actor var4;
            (var4 = Game.spawnActor(6, var2 ? 9 : (int)ItemCatalog.itemInfos[var1].activeEffects, true, null, null)).spawnAt(var0);
            var4.stats[2] = (short)var1;
            if (var2) {
               int var5 = var0.damageList.length;
               var4.stats[3] = (short)(Game.randomRange(var0.damageList[var5 - 2], var0.damageList[var5 - 1]) + var0.stats[18]);
            }

            var4.parent = var0;
            // Runs again after parent is set, so the offsets are re-rolled.
            var4.spawnAt(var0);
            var4.group = 0;
            var4.onSpawn();
            // The pickup box spans 20 px on each side of posX and posY2.
            var4.bonusStats = new short[]{-20, -20, 20, 20};
            // Keeps the drop 10 px inside the level bounds.
            if (nearLeftEdge(var4.posX)) {
               var4.posX = Game.boundLeft + 10;
            } else if (nearRightEdge(var4.posX)) {
               var4.posX = Game.boundRight - 10;
            }

         }
      }
   }

   private void updateState() {
      switch(this.group) {
      case 0:
         // Launches upward at -20 with +3 per tick, so the drop rises for about seven ticks before
         // falling.
         this.attackTimer = -20;
         this.accelY = 3;
         this.group = 1;
         break;
      case 1:
         // Landing counts only while descending.
         if (this.posY >= this.posY2 && this.attackTimer > 0) {
            this.stopMoving();
            this.group = 2;
         }
         break;
      case 2:
         // The player's ground point must be inside the drop's box to collect it.
         if (this.containsPoint(player.posX, player.posY2, this.computeHitBox())) {
            boolean var1;
            if (this.getAnimation() == 9) {
               Game.addGold(this.stats[3]);
               if (this.stats[3] != 0) {
                  Game.addMessage("得到" + this.stats[3] + "金", 65280);
               }
            } else if (var1 = ItemCatalog.hasItem(this.stats[2], 1)) {
               Game.addMessage("得到" + ItemCatalog.itemInfos[this.stats[2]].name, 65280);
            } else {
               Game.addMessage(ItemCatalog.itemInfos[this.stats[2]].name + "过多", 16711680);
            }

            this.group = 4;
         } else if (this.age > 500) {
            this.age = 0;
            this.group = 3;
         }
         break;
      case 3:
         this.resetToIdle();
         break;
      case 4:
         this.resetToIdle();
      }

      // Movement runs every tick after the state step, including the launch tick.
      this.velX += this.accelX;
      this.posX += this.velX;
      this.attackTimer += this.accelY;
      this.posY += this.attackTimer + this.velY;
      this.posY2 += this.velY;
      // Snaps onto the ground line so a fast fall does not pass below it.
      if (this.posY >= this.posY2 && this.attackTimer > 0) {
         this.posY = this.posY2;
      }

   }

   private void stopMoving() {
      this.accelY = this.attackTimer = 0;
   }

   private void resetToIdle() {
      this.setFlag(68, true);
      this.blocked = false;
   }

   /**
    * Anchored on the ground line posY2, not posY.
    */
   private short[] computeHitBox() {
      this.attackSlots[0] = (short)(this.bonusStats[0] + this.posX);
      this.attackSlots[1] = (short)(this.bonusStats[1] + this.posY2);
      this.attackSlots[2] = (short)(this.bonusStats[2] + this.posX);
      this.attackSlots[3] = (short)(this.bonusStats[3] + this.posY2);
      return this.attackSlots;
   }

}
