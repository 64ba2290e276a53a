import javax.microedition.lcdui.Graphics;

public final class Actor {
    public static Actor player;
    public static Actor sharedActor;
    public boolean dirty;
    /** 移动方向 */
    public static byte
    DIR_UP = 0,
    DIR_DOWN = 1,
    DIR_LEFT = 2,
    DIR_RIGHT = 3;
    public byte[] animFrames;
    public static boolean paused;
    public static byte alignment;
    public static byte tier;
    public static int cap = 200;
    public boolean attacking;
    public boolean alive;
    public int posX, posY, posY2, scale = 1;
    public SpriteAnimation animation;
    public byte group, counter3, animIndex = DIR_UP;
    public short velX, velY, age, cooldown, health;
    public short[] stats = new short[38];
    public short[] bonusStats = new short[4];
    /** 装备槽 */
    public ItemInstance[] equipSlots = new ItemInstance[6];
    public Effect[] effectSlots;//状态效果
    public ObjectList itemBag;
    public int statusFlags = 0;
    public int faction;
    public boolean inactive = false;
    public boolean isWaiting = false;
    public short[] attackSlots = new short[4];
    private int lineCount;//拖尾
    private short[][] lines;
    private int lifeFrames;
    /**
     * 创建波
     * @param ref
     */
    private void spawnWave(SkillUnit ref) {
        Actor src = this;
        Actor wave = null;
        if (player.animIndex == DIR_UP) {
            wave = GameCanvas.spawnActor(70, 0, true, src, ref);
        } else if (player.animIndex == DIR_DOWN) {
            wave = GameCanvas.spawnActor(70, 1, true, src, ref);
        } else if (player.animIndex == DIR_LEFT) {
            wave = GameCanvas.spawnActor(70, 2, true, src, ref);
        } else if (player.animIndex == DIR_RIGHT) {
            wave = GameCanvas.spawnActor(70, 2, true, src, ref);
        }
        // Faction comes from the source's flag 1: DIR_RIGHT (3) when set, DIR_LEFT (2) otherwise.
        // The direction constants double as faction codes here.
        wave.faction = src.hasFlag(1) ? DIR_RIGHT : DIR_LEFT;
        wave.group = 0;
        wave.isWaiting = false;
        // stats is assigned by reference, so the wave reads the same array as its source and later
        // changes to the source's stats show up in it.
        wave.stats = src.stats;
        attachEffects(src, wave, ref);
        switch (animIndex) {
            case 0:
                wave.posX = posX;
                wave.posY2 = posY2;
                wave.posY = wave.posY2;
                wave.velX = 0;
                wave.velY = -20;
                return;
            case 1:
                wave.posX = posX;
                wave.posY2 = posY2;
                wave.posY = wave.posY2;
                wave.velX = 0;
                wave.velY = 20;
                return;
            case 2:
                wave.posX = posX;
                wave.posY2 = posY2;
                wave.posY = wave.posY2;
                wave.velX = 20;
                wave.velY = 0;
                return;
            case 3:
                wave.posX = posX;
                wave.posY2 = posY2;
                wave.posY = wave.posY2;
                wave.velX = -20;
                wave.velY = 0;
            
        }
    }
    /**
     * 创建爆破
     * @param ref
     */
    private void spawnBurst(SkillUnit ref) {
        Actor src = this;
        switch (animIndex) {
            case 0:
                {
                    Actor burst = GameCanvas.spawnActor(101, 0, true, src, ref);
                    burst.faction = src.hasFlag(1) ? DIR_RIGHT : DIR_LEFT;
                    // Flag 1 is copied from the source and then overwritten on 105, so for
                    // directions 0 to 2 it always ends cleared.
                    burst.setFlag(1, src.hasFlag(1));
                    burst.group = 0;
                    burst.isWaiting = false;
                    burst.setFlag(1, false);
                    burst.stats = src.stats;
                    attachEffects(src, burst, ref);
                    burst.posX = posX;
                    burst.posY2 = posY2;
                    burst.posY = burst.posY2;
                    burst.velX = 0;
                    burst.velY = -5;
                    return;
                }
            case 1:
                {
                    Actor burst = GameCanvas.spawnActor(101, 1, true, src, ref);
                    burst.faction = src.hasFlag(1) ? DIR_RIGHT : DIR_LEFT;
                    burst.setFlag(1, src.hasFlag(1));
                    burst.group = 0;
                    burst.isWaiting = false;
                    burst.setFlag(1, false);
                    burst.stats = src.stats;
                    attachEffects(src, burst, ref);
                    burst.posX = posX;
                    burst.posY2 = posY2;
                    burst.posY = burst.posY2;
                    burst.velX = 0;
                    burst.velY = 5;
                    return;
                }
            case 2:
                {
                    Actor burst = GameCanvas.spawnActor(101, 2, true, src, ref);
                    burst.faction = src.hasFlag(1) ? DIR_RIGHT : DIR_LEFT;
                    burst.setFlag(1, src.hasFlag(1));
                    burst.group = 0;
                    burst.isWaiting = false;
                    burst.setFlag(1, false);
                    burst.stats = src.stats;
                    attachEffects(src, burst, ref);
                    burst.posX = posX;
                    burst.posY2 = posY2;
                    burst.posY = burst.posY2;
                    burst.velX = 5;
                    burst.velY = 0;
                    return;
                }
            case 3:
                {
                    Actor burst = GameCanvas.spawnActor(101, 2, true, src, ref);
                    burst.faction = src.hasFlag(1) ? DIR_RIGHT : DIR_LEFT;
                    burst.setFlag(1, src.hasFlag(1));
                    burst.group = 0;
                    burst.isWaiting = false;
                    // Direction 3 reuses spawn subtype 2 like case 2. It differs only by leaving
                    // flag 1 set and by the sign of velX.
                    burst.setFlag(1, true);
                    burst.stats = src.stats;
                    attachEffects(src, burst, ref);
                    burst.posX = posX;
                    burst.posY2 = posY2;
                    burst.posY = burst.posY2;
                    burst.velX = -5;
                    burst.velY = 0;
                }
            
        }
    }
    /**
     * 创建水花
     */
    private void spawnSplash(SkillUnit ref) {
        Actor src = this;
        Actor splash = GameCanvas.spawnActor(69, 0, true, src, ref);
        splash.faction = src.hasFlag(1) ? DIR_RIGHT : DIR_LEFT;
        splash.setFlag(1, src.hasFlag(1));
        splash.group = 0;
        splash.isWaiting = false;
        splash.setFlag(1, false);
        splash.stats = src.stats;
        attachEffects(src, splash, ref);
        splash.posX = posX;
        splash.posY2 = posY2 - 1;
        splash.posY = splash.posY2;
    }
    /**
     * 首次调用时生成附属角色，之后只刷新冷却
     */
    private void startCooldown(SkillUnit ref) {
        // inactive marks that the support actor has been spawned. It is set only here, so each
        // actor spawns one support and later calls just refresh the cooldown.
        if (!inactive) {
            Actor support = GameCanvas.spawnActor(50, 0, true, this, ref);
            // Clears only bit value 4 of formatVersion and leaves every other bit as it was.
            support.animation.formatVersion &= 0xFFFFFFFB;
            // Cooldown is 30 plus the speed bonus, e.g. bonusSpeed[2] = 5 gives 35.
            cooldown = (short) (30 + SkillState.bonusSpeed[2]);
            support.posY = support.posY2;
            inactive = true;
        } else {
            cooldown = (short) (30 + SkillState.bonusSpeed[2]);
        }
    }
    /**
     * 以指定角色为来源生成子角色
     */
    private Actor createChild(SkillUnit ref, Actor face) {
        // The source is face, not this, so faction, flag 1, stats and effects all come from face.
        Actor child = GameCanvas.spawnActor(50, 1, true, face, ref);
        child.faction = face.hasFlag(1) ? DIR_RIGHT : DIR_LEFT;
        child.setFlag(1, face.hasFlag(1));
        child.group = 0;
        child.isWaiting = false;
        child.setFlag(1, false);
        child.stats = face.stats;
        attachEffects(face, child, ref);
        return child;
    }
    /**
     * 创建地裂生成
     */
    private void spawnCrack(SkillUnit ref) {
        System.out.println("创建地裂生成了");
        Actor src = this;
        Actor crack = GameCanvas.spawnActor(102, 0, true, this, ref);
        crack.faction = src.hasFlag(1) ? DIR_RIGHT : DIR_LEFT;
        crack.setFlag(1, src.hasFlag(1));
        crack.group = 0;
        crack.isWaiting = false;
        crack.setFlag(1, false);
        crack.stats = src.stats;
        attachEffects(src, crack, ref);
        crack.posX = posX;
        crack.posY2 = posY2 - 101;
        crack.posY = crack.posY2;
    }
    private static void spawnDebris() {
        Actor src = player;
        // The ref passed is null and attachEffects is not called, since it reads ref fields.
        Actor dust = GameCanvas.spawnActor(15, 1, true, src, null);
        dust.faction = src.hasFlag(1) ? DIR_RIGHT : DIR_LEFT;
        dust.setFlag(1, src.hasFlag(1));
        dust.group = 0;
        dust.isWaiting = false;
        dust.setFlag(1, false);
        dust.stats = src.stats;
        dust.posX = src.posX;
        dust.posY2 = src.posY2 + 40;
        dust.posY = dust.posY2;
    }
    /**
     * 附加效果到子弹
     */
    private static void attachEffects(Actor src, Actor dst, SkillUnit ref) {
        // ref must be non-null. Skill type 0 fills slot 2 from chance and rate, and type 1 fills
        // slot 8 from power and range. Slots are allocated lazily as 9 entries, so indices 0 to 8
        // are valid.
        if (ref.type == 0) {
            if (dst.effectSlots == null) {
                dst.effectSlots = new Effect[9];
            }
            dst.effectSlots[2] = new Effect(2);
            // A new Effect replaces whatever the slot held, so repeated calls overwrite rather
            // than stack.
            dst.effectSlots[2].apply(src, false, ref.getChance(), ref.getRate());
        }
        if (ref.type == 1) {
            if (dst.effectSlots == null) {
                dst.effectSlots = new Effect[9];
            }
            dst.effectSlots[8] = new Effect(8);
            dst.effectSlots[8].apply(src, false, ref.getPower(), ref.getRange());
        }
        // armor is compared with a roll from 0 to 99, so it acts as a percent chance. The same
        // value is then passed as the effect strength.
        if (GameCanvas.randomRange(0, 99) < ref.armor) {
            if (dst.effectSlots == null) {
                dst.effectSlots = new Effect[9];
            }
            dst.effectSlots[3] = new Effect(3);
            dst.effectSlots[3].apply(src, false, ref.armor, 0);
        }
        if (GameCanvas.randomRange(0, 99) < ref.speed) {
            if (dst.effectSlots == null) {
                dst.effectSlots = new Effect[9];
            }
            dst.effectSlots[4] = new Effect(4);
            dst.effectSlots[4].apply(src, false, ref.speed, 0);
        }
    }
    private void attachStatEffects() {
        // stats[30]/[31] feed slot 2 and stats[34]/[35] feed slot 8, the same slots attachEffects
        // uses for skill types 0 and 1.
        if (stats[30] > 0) {
            if (effectSlots == null) {
                effectSlots = new Effect[9];
            }
            effectSlots[2] = new Effect(2);
            effectSlots[2].apply(this, false, stats[30], stats[31]);
        }
        if (stats[34] > 0) {
            if (effectSlots == null) {
                effectSlots = new Effect[9];
            }
            effectSlots[8] = new Effect(8);
            effectSlots[8].apply(this, false, stats[34], stats[35]);
        }
    }
    /**
     * 添加物品
     * @param itemId
     * @param count
     * @return 是否成功
     */
    public final boolean addItem(int itemId, int count) {
        if (itemBag == null) {
            itemBag = new ObjectList();
        }
        if (itemBag == null) {
            return false;
        }
        // itemId indexes GameCanvas.enemyList as the prefab table. Only copies enter the bag,
        // never the prefab itself.
        ItemInstance prefab = GameCanvas.enemyList[itemId];
        if (prefab.isArmorLike()) {
            int existingIndex = this.indexOfItem(prefab);
            if (existingIndex == -1) {
                ItemInstance clone = prefab.copy();
                ItemInstance item = clone;
                // A new stack starts at the prefab's flags plus count.
                item.flags += count;
                itemBag.add(item);
            } else {
                ItemInstance existing = itemBag.getItemAt(existingIndex);
                ItemInstance existing0 = existing;
                existing.flags += count;
                // Existing stacks cap at 99, e.g. 95 + 10 leaves 99 and the other 6 are dropped.
                if (existing0.flags > 99) {
                    existing0.flags = 99;
                }
            }
        } else {
            // Non-stackable items treat a count of 0 as one copy, and each copy gets flags = 1.
            if (count == 0) {
                count = 1;
            }
            for (int k = 0; k < count; k++) {
                ItemInstance clone = prefab.copy();
                clone.flags = 1;
                itemBag.add(clone);
            }
        }
        // The bag is allocated above, so this path always reports success.
        return true;
    }
    /**
     * 卸下物品
     * @param item
     */
    private void removeItem(ItemInstance item) {
        // Only the player clears equip slots, armorSlots and the scene. Other actors just get
        // unbound and recalculated.
        if (this == player) {
            int j;
            // Slots are compared by identity and only the first slot holding this instance is
            // cleared.
            for (j = 0; j < equipSlots.length; j++) {
                if (equipSlots[j] == item) {
                    equipSlots[j] = null;
                    break;
                }
            }
            // Type 1 items clear armorSlots[0] when durability is nonzero, otherwise
            // armorSlots[1].
            if (item.type == 1) {
                boolean c = item.durability != 0;
                if (c) {
                    GameCanvas.armorSlots[0] = null;
                } else {
                    GameCanvas.armorSlots[1] = null;
                }
            }
            if (item.isSlotItem() || !item.hasEffect()) {
                resetScene();
            }
        }
        item.bound = false;
        setActive(stats[18], false);
        allocEffects();
        applyTemplateEffects();
    }
    /**
     * 减少物品数量，用完则移除
     * @param item
     * @param count
     */
    private void reduceItem(ItemInstance item, int count) {
        if (item.isArmorLike()) {
            if (item.flags > 0) {
                item.flags -= count;
            }
            // Stacks are removed once flags reaches 0 or below, and flags is then reset to 0. For
            // example, 3 minus 5 gives -2, the item is removed, and flags ends at 0.
            if (item.flags <= 0) {
                this.removeItem(item);
                item.flags = 0;
                itemBag.remove(item);
                item.bound = false;
            }
        } else {
            removeItem(item);
            item.bound = false;
            itemBag.remove(item);
        }
    }
    /**
     * 消耗物品
     * @param itemId
     * @param count
     */
    public final void consumeItem(int itemId, int count) {
        // A count of 0 consumes nothing, unlike addItem, where 0 still adds one non-stackable
        // copy.
        if (count == 0) {
            return;
        }
        // Matching is by subtype, so the first bag entry of that subtype is consumed.
        int slot = this.indexOfItem(GameCanvas.enemyList[itemId]);
        if (slot > -1) {
            ItemInstance item = itemBag.getItemAt(slot);
            this.reduceItem(item, count);
        }
    }
    /**
     * 查找同类物品在背包中的索引，没有则返回-1
     * @param item
     */
    private int indexOfItem(ItemInstance item) {
        // itemBag must already exist. addItem allocates it.
        for (int i = 0; i < itemBag.size; i++) {
            if (item.subtype == itemBag.getItemAt(i).subtype) {
                return i;
            }
        }
        return -1;
    }
    /**
     * count is matched against subtype. With no match this returns the shared prefab from
     * enemyList, not a bag copy.
     */
    public static ItemInstance findItem(ObjectList item, int count) {
        for (int i = 0, end = item.size; i < end; i++) {
            ItemInstance result = item.getItemAt(i);
            if (count == result.subtype) {
                return result;
            }
        }
        return GameCanvas.enemyList[count];
    }
    /**
     * 恢复玩家默认动画
     */
    private void resetScene() {
        // When expAmount is already 7, nothing is reloaded. Otherwise the current frames are
        // released before frame 7 loads, so both sets are not held at once.
        if (GameCanvas.expAmount != 7) {
            GameCanvas.releaseImage(GameCanvas.frames[GameCanvas.expAmount].images[1]);
            GameCanvas.releaseFrame(GameCanvas.expAmount);
            System.gc();
            GameCanvas.expAmount = 7;
            SpriteAnimation frame = GameCanvas.loadFrame(7);
            player.loadLayout(7);
            player.type = 7;
            player.animation = frame;
            resetSkillCooldowns();
        }
    }
    /**
     * 合集所有装备状态数值
     */
    public final short[] sumEquipStats() {
        // Slots 0 to 8 are summed and 9, 12, 13 and 14 take the largest value across equipped
        // items. Sums are narrowed back to short, so totals past 32767 wrap.
        short[] result = new short[15];
        for (int i = 0; i < equipSlots.length; i++) {
            if (equipSlots[i] != null) {
                result[0] += equipSlots[i].power;
                result[1] += equipSlots[i].value;
                result[2] += equipSlots[i].durability;
                result[3] += equipSlots[i].weight;
                result[4] += equipSlots[i].minLevel;
                result[5] += equipSlots[i].maxLevel;
                result[6] += equipSlots[i].cooldown;
                result[7] += equipSlots[i].stats[0];
                result[8] += equipSlots[i].stats[1];
                result[9] = (short) Math.max(result[9], equipSlots[i].stats[2]);
                result[10] += equipSlots[i].stats[3];
                result[11] += equipSlots[i].stats[4];
                result[12] = (short) Math.max(result[12], equipSlots[i].stats[5]);
                result[13] = (short) Math.max(result[13], equipSlots[i].stats[6]);
                result[14] = (short) Math.max(result[14], equipSlots[i].stats[7]);
            }
        }
        return result;
    }
    /**
     * Each row holds 12 shorts: angle, length, width, start x/y, end x/y, r/g/b, growth per frame,
     * and spread axis.
     */
    private void initLines() {
        lifeFrames = 15;
        lineCount = GameCanvas.randomRange(4, 6);
        lines = new short[lineCount][12];
        for (int i = 0; i < lines.length; i++) {
            lines[i][0] = (short) GameCanvas.randomRange(0, 359);//角度 0-359
            lines[i][1] = (short) GameCanvas.randomRange(2, 8);//长度
            lines[i][2] = (short) GameCanvas.randomRange(1, 4);//宽度
            //lines[i][3] lines[i][4] x,y起始坐标
            int[] sPoint = {0, 0};
            // With both bounds 10, every line starts on a radius-10 circle around (posX, posY -
            // 15).
            int r = GameCanvas.randomRange(10, 10);
            int[] s1 = GameCanvas.offsetPoint(sPoint, posX, posY - 15, r, lines[i][0]);
            lines[i][3] = (short) s1[0];
            lines[i][4] = (short) s1[1];
            //lines[i][5] lines[i][6] x,y终点坐标
            s1[0] = lines[i][3];
            s1[1] = lines[i][4];
            int[] s2 = GameCanvas.offsetPoint(s1, lines[i][3], lines[i][4], lines[i][1], lines[i][0]);//s1是起点 lines[i][0]角度 lines[i][1]长度
            lines[i][5] = (short) s2[0];
            lines[i][6] = (short) s2[1];
            //lines[i][7] lines[i][8] lines[i][9] 颜色r.g.b
            lines[i][7] = 0xFF;
            lines[i][8] = 0xFF;
            lines[i][9] = 0xFF;
            //lines[i][10] 速度
            lines[i][10] = (short) GameCanvas.randomRange(6, 10);
            //0左右扩散, 1上下扩散
            if ((lines[i][0] > 45 && lines[i][0] < 135) || (lines[i][0] > 225 || lines[i][0] < 45)) {
                lines[i][11] = 0;
            } else {
                lines[i][11] = 1;
            }
        }
    }
    private void updateLines() {
        for (int i = 0; i < lines.length; i++) {
            // 长度增长
            lines[i][1] += lines[i][10];
            //lines[i][5] lines[i][6] x,y终点坐标
            int[] sPoint = {0, 0};
            sPoint[0] = lines[i][3];
            sPoint[1] = lines[i][4];
            int[] s2 = GameCanvas.offsetPoint(sPoint, lines[i][3], lines[i][4], lines[i][1], lines[i][0]);
            lines[i][5] = (short) s2[0];
            lines[i][6] = (short) s2[1];
            //颜色渐暗
            lines[i][7] -= 15;
            lines[i][8] -= 15;
            lines[i][9] -= 15;
        }
        lifeFrames--;
    }
    private void drawLines(Graphics g1) {
        // Resets the clip to the full 240x320 area so an earlier clip does not cut the trails.
        g1.setClip(0, 0, 240, 320);//重置裁剪区
        for (int i = 0; i < lines.length; i++) {
            g1.setColor(lines[i][7], lines[i][8], lines[i][9]);
            int sze = 0;//偏移距离
            int sze2 = 0;
            // A width of w draws w lines whose end point shifts by 0 to w-1 pixels, along x when
            // row[11] is 0 and along y otherwise.
            for (int i1 = 0; i1 < lines[i][2]; i1++) {
                // World to screen: subtract the camera position, then add the scrollX and
                // lightLevel offsets.
                int x1 = lines[i][3] - GameCanvas.getCameraX() + GameCanvas.scrollX;
                int y1 = lines[i][4] - GameCanvas.getCameraY() + GameCanvas.lightLevel;
                int x2 = lines[i][5] - GameCanvas.getCameraX() + GameCanvas.scrollX;
                int y2 = lines[i][6] - GameCanvas.getCameraY() + GameCanvas.lightLevel;
                g1.setColor(0xFFEF66);
                g1.drawLine(x1, y1, x2 + sze, y2 + sze2);
                if (lines[i][11] == 0) {
                    sze++;
                } else {
                    sze2++;
                }
            }
        }
    }
}
