/*
 * Models a skill tree. Each instance is one node, holding its id, its links to other nodes, its
 * level, its unlock condition and its screen position. Static fields hold the tree-wide totals
 * that learning builds up. tryLevelUp checks learnable and maxLevel, then levelUp applies the
 * skill's effect to shared statics, to the player's stats or to entries of
 * GameCanvas.playerSkills, and bumps one section counter. After that, every node in
 * GameCanvas.skillNodes reruns updateAvailability, so conditions that read those counters or
 * parent levels see the new totals. resetAll, save and load clear, write and read the static state
 * in one fixed order that save and load must keep identical.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 技能树的附加状态类
 */ 
public final class SkillState {

    /**
     * Selects the case in levelUp and the row in updateLayout. updateAvailability also matches it
     * against other nodes' parentId for condition type 1.
     */
    public byte skillId;
    public String title;
    public String description;
    public byte section;
    public boolean enabled;
    /**
     * Used two ways. updateLayout uses it as an index into GameCanvas.skillTree. Condition type 1
     * in updateAvailability uses it as a skillId to look up in GameCanvas.skillNodes.
     */
    public byte parentId;
    /**
     * updateLayout compares a linked node's childIds[0] and childIds[1] with this node's skillId.
     */
    public byte[] childIds = new byte[3];
    // 升级条件类型
    // 0.无条件 1.前置技能等级 2.玩家等级 3.所在系已学条数
    public byte conditionType;
    // 条件数值
    public byte threshold;
    // 已达等级
    public byte level = 0;
    // 最大可达等级
    public byte maxLevel;
    /**
     * For grouped skills it picks the column in updateLayout: 0 gives columnPositions[0], any
     * other value columnPositions[1]. Under condition type 3 it picks which section counter is
     * compared with threshold.
     */
    public byte subtype;
    /**
     * Starts false and changes only in updateAvailability; tryLevelUp returns 0 without leveling
     * while it is false.
     */
    public boolean learnable = false;

    // 整个技能树的状态---------------------------------------
    // 各系已学条数
    public static int sectionOneLevel;
    /**
     * Each levelUp increments exactly one counter. Ids 0 to 9 raise sectionTwoLevel, 10 to 20
     * sectionThreeLevel, 21 to 28 sectionFourLevel and 29 to 32 sectionFiveLevel. sectionOneLevel
     * is only reset, saved and loaded here.
     */
    public static int sectionTwoLevel;
    public static int sectionThreeLevel;
    public static int sectionFourLevel;
    public static int sectionFiveLevel;

    /**
     * levelUp sets the Learned flags and counterActive. It reads steadfastOn and coldBloodOn only
     * to decide whether the player's stats currently carry the matching bonus that must be
     * swapped.
     */
    public static boolean shieldActive;
    public static boolean guardActive;
    public static boolean steadfastLearned;
    public static boolean steadfastOn;
    public static boolean coldBloodLearned;
    public static boolean coldBloodOn;
    public static boolean counterLearned;
        public static boolean powerStrikePending;
    public static boolean lifeStealLearned;
    public static boolean counterActive;

    /**
     * Index n is set on every level of the skill that serves effect type n: skills 0, 3, 6, 8, 16,
     * 17 and 25 map to indexes 0 to 6 in that order.
     */
    public static boolean[] unlockedFlags = new boolean[7];
    /**
     * Indexes 0 to 6 hold the flat cooldown cut for the effect type of the same number. Index 7
     * holds the percentage from skill 18. The length of 8 is what lets case 18 index this array by
     * effect type for types 0 to 7.
     */
    public static short[] cooldownCuts = new short[8];
    /**
     * Index 0 is added to chance by skill 1 and index 1 to power by skill 4, both at 10 per level;
     * the other entries are not written by levelUp.
     */
    public static short[] bonusDefense = new short[8];
    /**
     * Indexes 0 and 1 feed rate and range of type 0 and type 1 effects. Indexes 2, 3 and 6 are
     * only stored by skills 7, 9 and 28 and not applied to any effect here.
     */
    public static short[] bonusSpeed = new short[8];

    public static short lifeStealPercent;
    public static short mpRegenSpeedup;
    /**
     * Entry 0 grows by 20 on each level of skill 21; entry 1 is recomputed as level times 20 by
     * skill 23.
     */
    public static short[] hpThresholdPercents = new short[2];
    public static short[] critRate = new short[2];
    /**
     * These three must equal what is currently added to stats[25] to stats[27] while steadfastOn,
     * because case 22 subtracts exactly these values before recomputing them.
     */
    public static short steadfastDefense;
    public static short steadfastFireResist;
    public static short steadfastIceResist;
    /**
     * Must equal what is currently added to stats[19] while coldBloodOn, for the same swap in case
     * 24.
     */
    public static short coldBloodCritBonus;
    public static short[] counterPercents = new short[2];
    /**
     * Skills 10 to 15 write these. Skill 10 and the two resist pairs add fixed steps each level,
     * while the fire and ice boosts are assigned from level.
     */
    public static short defenseBoost;
    public static short fireResistBoost;
    public static short iceResistBoost;
    public static short stunChanceResist;
    public static short stunTimeResist;
    
    public static short effect8ChanceResist;
    public static short effect8TimeResist;
    /**
     * Skills 29 to 32 each add 1 per level to one of these four rates.
     */
    public static short stunRate;
    public static short poisonRate;
    public static short burnRate;
    public static short freezeRate;

    /**
     * rowPositions step by 31. updateLayout shifts columnPositions[1] by the same 31.
     */
    public short[] rowPositions = new short[] {39, 70, 101, 132};
    /**
     * Index 0 is the left column for grouped skills with subtype 0. Index 1 is the right column,
     * and the centre that linked nodes are placed 31 to either side of.
     */
    public short[] columnPositions = new short[] {36, 107};
    /**
     * Written only by updateLayout; call it again after skillId, parentId, subtype or the parent's
     * childIds change.
     */
    public short rowPosition;
    public short columnPosition;

    /**
     * Sets rowPosition and columnPosition. Grouped skills use their own id and subtype; the others
     * use the node at GameCanvas.skillTree[parentId].
     */
    public final void updateLayout() {
        // Example: skillId 13 is grouped, falls in the second block of cases and takes
        // rowPositions[1] = 70.
        if (isSkillGroup()) {
            // The cases here are the same sixteen ids isSkillGroup accepts, so the default branch
            // is not reached on this path.
            switch (this.skillId) {
                case 0:
                case 10:
                case 21:
                case 29:
                    this.rowPosition = this.rowPositions[0];
                    break;
                case 3:
                case 13:
                case 23:
                case 30:
                    this.rowPosition = this.rowPositions[1];
                    break;
                case 6:
                case 16:
                case 25:
                case 31:
                    this.rowPosition = this.rowPositions[2];
                    break;
                case 8:
                case 18:
                case 26:
                case 32:
                    this.rowPosition = this.rowPositions[3];
                    break;
                default:
                    break;
            }

            // Example: subtype 0 gives x 36, and subtype 1 or any other value gives 107.
            if (this.subtype == 0) {
                this.columnPosition = this.columnPositions[0];
                return;
            }

            this.columnPosition = this.columnPositions[1];
            return;
        }
        // parentId must be a valid skillTree index. If that node's id is not grouped,
        // rowPosition keeps its old value.
        switch (GameCanvas.skillTree[this.parentId].skillId) {
            case 0:
            case 10:
            case 21:
            case 29:
                // A linked node shares its parent's row. Example: a parent with skillId 10 gives
                // this node 39.
                this.rowPosition = this.rowPositions[0];
                break;
            case 3:
            case 13:
            case 23:
            case 30:
                this.rowPosition = this.rowPositions[1];
                break;
            case 6:
            case 16:
            case 25:
            case 31:
                this.rowPosition = this.rowPositions[2];
                break;
            case 8:
            case 18:
            case 26:
            case 32:
                this.rowPosition = this.rowPositions[3];
                break;
            default:
                break;
        }

        // childIds[0] is checked first and gives 107 - 31 = 76. childIds[1] gives 138. Matching neither
        // leaves columnPosition unchanged.
        if (this.skillId == GameCanvas.skillTree[this.parentId].childIds[0]) {
            this.columnPosition = (short) (this.columnPositions[1] - 31);
            return;
        }

        if (this.skillId == GameCanvas.skillTree[this.parentId].childIds[1]) {
            this.columnPosition = (short) (this.columnPositions[1] + 31);
            return;
        }

    }

    // 更新可学技能
    public final void updateAvailability() {
        // The rule depends on conditionType. An unknown type keeps the previous learnable value. Known
        // types recompute it both ways, so a drop below threshold clears learnable again.
        ObjectList nodes = GameCanvas.skillNodes;

        // Type 0 makes the node learnable whatever the rest of the tree holds.
        if (this.conditionType == 0) {
            this.learnable = true;
        } else if (this.conditionType == 1) {
            int i = 0;
            // Each node whose skillId equals parentId sets learnable from its level. With
            // several matches the last one wins; with none, learnable is not touched.
            for (; i < nodes.size; i++) {
                // Example: threshold 3 with the parent at level 2 gives false. Once the parent is
                // leveled to 3, the refresh loop in tryLevelUp turns this to true.
                if ((nodes.getSkillStateAt(i)).skillId == this.parentId)
                    if ((nodes.getSkillStateAt(i)).level >= this.threshold)
                        this.learnable = true;
                    else
                        this.learnable = false;
            }
        } else if (this.conditionType == 2) {
            // The test is >=, so threshold 10 with stats[18] at 10 already passes.
            if (Actor.player.stats[18] >= this.threshold) {
                this.learnable = true;
            } else {
                this.learnable = false;
            }
        } else if (this.conditionType == 3) {
            // subtype picks the counter: 0 uses sectionFiveLevel, 1 sectionTwoLevel, 2
            // sectionThreeLevel, 3 sectionFourLevel. Other subtypes leave learnable unchanged.
            if (this.subtype == 0) {
                // Example: subtype 0 with threshold 4 needs four levels spent in total across
                // skills 29 to 32, since only those raise sectionFiveLevel.
                if (sectionFiveLevel >= this.threshold)
                    this.learnable = true;
                else
                    this.learnable = false;
            } else if (this.subtype == 1) {
                if (sectionTwoLevel >= this.threshold)
                    this.learnable = true;
                else
                    this.learnable = false;
            } else if (this.subtype == 2) {
                if (sectionThreeLevel >= this.threshold)
                    this.learnable = true;
                else
                    this.learnable = false;
            } else if (this.subtype == 3) {
                if (sectionFourLevel >= this.threshold)
                    this.learnable = true;
                else
                    this.learnable = false;
            }
        }
    }

    /**
     * Must list exactly the ids in the first switch of updateLayout. An id left out here takes the
     * linked-node path instead.
     */
    private boolean isSkillGroup() {
        // The ids form four rows of four. Each row takes one id from each range that feeds a
        // section counter: 0, 10, 21 and 29, then 3, 13, 23 and 30, and so on.
        return this.skillId == 0
                || this.skillId == 10
                || this.skillId == 21
                || this.skillId == 29
                || this.skillId == 3
                || this.skillId == 13
                || this.skillId == 23
                || this.skillId == 30
                || this.skillId == 6
                || this.skillId == 16
                || this.skillId == 25
                || this.skillId == 31
                || this.skillId == 8
                || this.skillId == 18
                || this.skillId == 26
                || this.skillId == 32;
    }

    /**
     * Maps 1, 2 and 3 to their own names. Any other value, including 0 and negatives, returns the
     * name assigned first.
     */
    public static String getCategoryName(int section) {
        String categoryName = "专精系";
        switch (section) {
            case 1:
                categoryName = "技能系";
                break;
            case 2:
                categoryName = "防御系";
                break;
            case 3:
                categoryName = "狂暴系";
                break;
        }
        return categoryName;
    }

    // 尝试升级
    // 0条件不足，1已满级，2升级成功
    public final int tryLevelUp() {

        // Learnable is tested before maxLevel, so a skill that is both unlearnable and at max
        // level reports 0, not 1.
        if (this.learnable) {
            if (this.level < this.maxLevel) {
                // levelUp never checks maxLevel itself, so this guard alone caps level.
                levelUp();
                // Every node is refreshed, not only this node's dependents, because levelUp
                // changed a section counter and this node's level, which condition types 3 and 1
                // read.
                for (int i = 0; i < GameCanvas.skillNodes.size; i++) {
                    GameCanvas.skillNodes.getSkillStateAt(i).updateAvailability();
                }
                return 2;
            } else {
                return 1;
            }
        } else {
            return 0;
        }

    }
    // 升级
    private void levelUp() {
        // 技能特效列表
        ObjectList effects = GameCanvas.playerSkills;
        // Each case raises level by one and bumps one section counter. Skills 0, 3, 6, 8, 16, 17
        // and 25 share a pattern. Their first level adds one to count on every effect of their
        // type. Each later level instead rebuilds that type's cooldown from baseCooldown minus a
        // per-level cut.
        switch (this.skillId) {
            case 0:
                // Example: the first level of skill 0 takes count from 0 to 1 on each type 0
                // effect, which Unit.getAmount turns into 30.
                if (this.level == 0) {
                    this.level++;
                    unlockedFlags[0] = true;
                    for (int i = 0; i < effects.size; i++) {
                        if (effects.getUnitAt(i).type == 0) {
                            effects.getUnitAt(i).count++;
                        }
                    }
                } else {
                    this.level++;
                    unlockedFlags[0] = true;
                    // Example: the second level gives cooldownCuts[0] = 30, so an effect with cost
                    // 100 gets cooldown and cooldownElapsed of 70.
                    cooldownCuts[0] = (short) (this.level * 15);
                    for (int i = 0; i < effects.size; i++) {
                        if (effects.getUnitAt(i).type == 0) {
                            // cooldown is rebuilt from baseCooldown each time, so reductions do not
                            // compound.
                            effects.getUnitAt(i).cooldown = (short) (effects.getUnitAt(i).baseCooldown - cooldownCuts[0]);
                            // cooldownElapsed is copied before the clamp, so cooldownElapsed can stay at zero or below while
                            // cooldown is at least 1.
                            effects.getUnitAt(i).cooldownElapsed = effects.getUnitAt(i).cooldown;
                            if (effects.getUnitAt(i).cooldown <= 0) {
                                effects.getUnitAt(i).cooldown = 1;
                            }
                        }
                    }
                }
                sectionTwoLevel++;
                break;
            case 1:
                this.level++;
                bonusDefense[0] = (short) (this.level * 10);
                for (int i = 0; i < effects.size; i++) {
                    if (effects.getUnitAt(i).type == 0) {
                        // chance is rebuilt from baseChance each level. At level 3 it adds 30, capped
                        // at 100.
                        effects.getUnitAt(i).chance = (byte) (effects.getUnitAt(i).baseChance + bonusDefense[0]);
                        if (effects.getUnitAt(i).chance > 100) {
                            effects.getUnitAt(i).chance = 100;
                        }
                    }
                }
                sectionTwoLevel++;
                break;
            case 2:
                this.level++;
                bonusSpeed[0] = (short) (this.level * 20);
                for (int i = 0; i < effects.size; i++) {
                    if (effects.getUnitAt(i).type == 0) {
                        // rate is rebuilt from baseRate, adding 20 per level, with no cap.
                        effects.getUnitAt(i).rate = (byte) (effects.getUnitAt(i).baseRate + bonusSpeed[0]);
                    }
                }
                sectionTwoLevel++;
                break;
            case 3:
                // Same pattern for type 1 effects, cutting 15 per level.
                if (this.level == 0) {
                    this.level++;
                    unlockedFlags[1] = true;
                    for (int i = 0; i < effects.size; i++) {
                        if (effects.getUnitAt(i).type == 1) {
                            effects.getUnitAt(i).count++;
                        }
                    }
                } else {
                    this.level++;
                    unlockedFlags[1] = true;
                    cooldownCuts[1] = (short) (this.level * 15);
                    for (int i = 0; i < effects.size; i++) {
                        if (effects.getUnitAt(i).type == 1) {
                            effects.getUnitAt(i).cooldown = (short) (effects.getUnitAt(i).baseCooldown - cooldownCuts[1]);
                            effects.getUnitAt(i).cooldownElapsed = effects.getUnitAt(i).cooldown;
                            if (effects.getUnitAt(i).cooldown <= 0) {
                                effects.getUnitAt(i).cooldown = 1;
                            }
                        }
                    }
                }
                sectionTwoLevel++;
                break;
            case 4:
                this.level++;
                // Example: level 2 sets bonusDefense[1] to 20, so basePower 85 becomes 105 and is
                // capped to 100.
                bonusDefense[1] = (short) (this.level * 10);
                for (int i = 0; i < effects.size; i++) {
                    if (effects.getUnitAt(i).type == 1) {
                        effects.getUnitAt(i).power = (byte) (effects.getUnitAt(i).basePower + bonusDefense[1]);
                        if (effects.getUnitAt(i).power > 100) {
                            effects.getUnitAt(i).power = 100;
                        }
                    }
                }
                sectionTwoLevel++;
                break;
            case 5:
                this.level++;
                // range is rebuilt from baseRange plus 5 per level, with no cap, and only on type
                // 1 effects.
                bonusSpeed[1] = (short) (this.level * 5);
                for (int i = 0; i < effects.size; i++) {
                    if (effects.getUnitAt(i).type == 1) {
                        effects.getUnitAt(i).range = (byte) (effects.getUnitAt(i).baseRange + bonusSpeed[1]);
                    }
                }
                sectionTwoLevel++;
                break;
            case 6:
                if (this.level == 0) {
                    this.level++;
                    unlockedFlags[2] = true;
                    for (int i = 0; i < effects.size; i++) {
                        if (effects.getUnitAt(i).type == 2) {
                            effects.getUnitAt(i).count++;
                        }
                    }
                } else {
                    this.level++;
                    unlockedFlags[2] = true;
                    // Example: level 2 cuts 90, so a base of 60 gives -30. cooldownElapsed keeps
                    // -30 and cooldown is clamped to 1.
                    cooldownCuts[2] = (short) (this.level * 45);
                    for (int i = 0; i < effects.size; i++) {
                        if (effects.getUnitAt(i).type == 2) {
                            effects.getUnitAt(i).cooldown = (short) (effects.getUnitAt(i).baseCooldown - cooldownCuts[2]);
                            effects.getUnitAt(i).cooldownElapsed = effects.getUnitAt(i).cooldown;
                            if (effects.getUnitAt(i).cooldown <= 0) {
                                effects.getUnitAt(i).cooldown = 1;
                            }
                        }
                    }
                }
                sectionTwoLevel++;
                break;
            case 7:
                this.level++;
                // This adds to the stored value instead of recomputing from level: three levels
                // from 0 leave it at 60.
                bonusSpeed[2] = (short) (bonusSpeed[2] + 20);
                sectionTwoLevel++;
                break;
            case 8:
                if (this.level == 0) {
                    this.level++;
                    unlockedFlags[3] = true;
                    for (int i = 0; i < effects.size; i++) {
                        if (effects.getUnitAt(i).type == 3) {
                            effects.getUnitAt(i).count++;
                        }
                    }
                } else {
                    this.level++;
                    unlockedFlags[3] = true;
                    cooldownCuts[3] = (short) (this.level * 45);
                    for (int i = 0; i < effects.size; i++) {
                        if (effects.getUnitAt(i).type == 3) {
                            effects.getUnitAt(i).cooldown = (short) (effects.getUnitAt(i).baseCooldown - cooldownCuts[3]);
                            effects.getUnitAt(i).cooldownElapsed = effects.getUnitAt(i).cooldown;
                            if (effects.getUnitAt(i).cooldown <= 0) {
                                effects.getUnitAt(i).cooldown = 1;
                            }
                        }
                    }
                }
                sectionTwoLevel++;
                break;
            case 9:
                this.level++;
                // Only stored; no effect field is rebuilt from it in this method.
                bonusSpeed[3] = (short) (this.level * 20);
                sectionTwoLevel++;
                break;
            case 10:
                this.level++;
                defenseBoost += 30;
                sectionThreeLevel++;
                break;
            case 11:
                this.level++;
                // Both grow by fixed steps; after three levels from 0 they hold 33 and 15.
                stunChanceResist += 11;
                stunTimeResist += 5;
                sectionThreeLevel++;
                break;
            case 12:
                this.level++;
                effect8ChanceResist += 12;
                effect8TimeResist += 12;
                sectionThreeLevel++;
                break;
            case 13:
                this.level++;
                // Skills 13, 14 and 15 assign these boosts rather than add to them, so the last of
                // them leveled sets the value. Example: skill 14 at level 3 sets fireResistBoost
                // to 12, then skill 13 reaching level 1 sets it to 2.
                fireResistBoost = (short) (this.level * 2);
                iceResistBoost = (short) (this.level * 2);
                sectionThreeLevel++;
                break;
            case 14:
                this.level++;
                fireResistBoost = (short) (this.level * 4);
                sectionThreeLevel++;
                break;
            case 15:
                this.level++;
                iceResistBoost = (short) (this.level * 4);
                sectionThreeLevel++;
                break;
            case 16:

                if (this.level == 0) {
                    this.level++;
                    unlockedFlags[4] = true;
                    for (int i = 0; i < effects.size; i++) {
                        if (effects.getUnitAt(i).type == 4) {
                            effects.getUnitAt(i).count++;
                        }
                    }
                } else {
                    this.level++;
                    unlockedFlags[4] = true;
                    cooldownCuts[4] = (short) (this.level * 60);
                    for (int i = 0; i < effects.size; i++) {
                        if (effects.getUnitAt(i).type == 4) {
                            effects.getUnitAt(i).cooldown = (short) (effects.getUnitAt(i).baseCooldown - cooldownCuts[4]);
                            effects.getUnitAt(i).cooldownElapsed = effects.getUnitAt(i).cooldown;
                            if (effects.getUnitAt(i).cooldown <= 0) {
                                effects.getUnitAt(i).cooldown = 1;
                            }
                        }
                    }
                }
                sectionThreeLevel++;
                break;
            case 17:
                if (this.level == 0) {
                    this.level++;
                    unlockedFlags[5] = true;
                    for (int i = 0; i < effects.size; i++) {
                        if (effects.getUnitAt(i).type == 5) {
                            effects.getUnitAt(i).count++;
                        }
                    }
                } else {
                    this.level++;
                    unlockedFlags[5] = true;
                    cooldownCuts[5] = (short) (this.level * 60);
                    for (int i = 0; i < effects.size; i++) {
                        if (effects.getUnitAt(i).type == 5) {
                            effects.getUnitAt(i).cooldown = (short) (effects.getUnitAt(i).baseCooldown - cooldownCuts[5]);
                            effects.getUnitAt(i).cooldownElapsed = effects.getUnitAt(i).cooldown;
                            if (effects.getUnitAt(i).cooldown <= 0) {
                                effects.getUnitAt(i).cooldown = 1;
                            }
                        }
                    }
                }
                sectionThreeLevel++;
                break;
            case 18:
                this.level++;
                // A percentage, 4 per level, taken from every effect's baseCooldown below.
                cooldownCuts[7] = (short) (this.level * 4);
                for (int i = 0; i < effects.size; i++) {

                    // Applies to every effect, with its own type's bonus entry. Example: cost 200,
                    // bonus entry 30, first level at 4 percent gives 200 - 30 - 8 = 162.
                    int typeReduced = effects.getUnitAt(i).baseCooldown - cooldownCuts[effects.getUnitAt(i).type];
                    // Integer division drops the remainder: a base of 20 at 4 percent gives 80 /
                    // 100 = 0.
                    int percentCut = effects.getUnitAt(i).baseCooldown * cooldownCuts[7] / 100;

                    effects.getUnitAt(i).cooldown = (short) (typeReduced - percentCut);
                    effects.getUnitAt(i).cooldownElapsed = effects.getUnitAt(i).cooldown;
                    if (effects.getUnitAt(i).cooldown <= 0) {
                        effects.getUnitAt(i).cooldown = 1;
                    }
                }
                sectionThreeLevel++;
                break;
            case 19:
                this.level++;
                lifeStealLearned = true;
                // Grows by 2 per level rather than being derived from level.
                lifeStealPercent = (short) (lifeStealPercent + 2);
                sectionThreeLevel++;
                break;
            case 20:
                this.level++;
                counterActive = true;
                // This skill sets counterActive; counterLearned is set by skill 26 instead.
                mpRegenSpeedup = (short) (this.level * 15);
                sectionThreeLevel++;
                break;
            case 21:
                this.level++;
                steadfastLearned = true;
                // Accumulates 20 per level, so three levels from 0 give 60.
                hpThresholdPercents[0] = (short) (hpThresholdPercents[0] + 20);
                sectionFourLevel++;
                break;
            case 22:
                // While steadfastOn, stats[25] to stats[27] already hold the old bonus. It is
                // taken out before progress rises, and the new one is added back. From level 1 to
                // 2 this removes 5 and adds 10, a net +5 per stat.
                if (steadfastOn) {
                    Actor.player.stats[25] = (short) (Actor.player.stats[25] - steadfastDefense);
                    Actor.player.stats[26] = (short) (Actor.player.stats[26] - steadfastFireResist);
                    Actor.player.stats[27] = (short) (Actor.player.stats[27] - steadfastIceResist);
                }
                this.level++;
                steadfastDefense = (short) (this.level * 5);
                steadfastFireResist = (short) (this.level * 5);
                steadfastIceResist = (short) (this.level * 5);
                if (steadfastOn) {
                    Actor.player.stats[25] = (short) (Actor.player.stats[25] + steadfastDefense);
                    Actor.player.stats[26] = (short) (Actor.player.stats[26] + steadfastFireResist);
                    Actor.player.stats[27] = (short) (Actor.player.stats[27] + steadfastIceResist);
                }
                sectionFourLevel++;
                break;
            case 23:
                this.level++;
                coldBloodLearned = true;
                // Recomputed from level each time, unlike entry 0 above.
                hpThresholdPercents[1] = (short) (this.level * 20);
                sectionFourLevel++;
                break;
            case 24:
                // Same swap for stats[19] while coldBloodOn: from level 1 to 2 it removes 10 and
                // adds 20.
                if (coldBloodOn) {
                    Actor.player.stats[19] = (short) (Actor.player.stats[19] - coldBloodCritBonus);
                }
                this.level++;
                coldBloodCritBonus = (short) (this.level * 10);
                sectionFourLevel++;
                if (coldBloodOn) {
                    Actor.player.stats[19] = (short) (Actor.player.stats[19] + coldBloodCritBonus);
                }
                break;
            case 25:

                // Same pattern as skill 0 for type 6 effects, cutting 60 per level.
                if (this.level == 0) {
                    this.level++;
                    unlockedFlags[6] = true;
                    for (int i = 0; i < effects.size; i++) {
                        if (effects.getUnitAt(i).type == 6) {
                            effects.getUnitAt(i).count++;
                        }
                    }
                } else {
                    this.level++;
                    unlockedFlags[6] = true;
                    cooldownCuts[6] = (short) (this.level * 60);
                    for (int i = 0; i < effects.size; i++) {
                        if (effects.getUnitAt(i).type == 6) {
                            effects.getUnitAt(i).cooldown = (short) (effects.getUnitAt(i).baseCooldown - cooldownCuts[6]);
                            effects.getUnitAt(i).cooldownElapsed = effects.getUnitAt(i).cooldown;
                            if (effects.getUnitAt(i).cooldown <= 0) {
                                effects.getUnitAt(i).cooldown = 1;
                            }
                        }
                    }
                }
                sectionFourLevel++;
                break;
            case 26:
                this.level++;
                counterLearned = true;
                counterPercents[0] = (short) (counterPercents[0] + 20);
                sectionFourLevel++;
                break;
            case 27:
                this.level++;
                counterPercents[1] = (short) (counterPercents[1] + 20);
                sectionFourLevel++;
                break;
            case 28:
                this.level++;
                bonusSpeed[6] = (short) (bonusSpeed[6] + 30);
                sectionFourLevel++;
                break;
            case 29:
                this.level++;
                // Each of skills 29 to 32 feeds sectionFiveLevel, which condition type 3 with
                // subtype 0 compares.
                burnRate = (short) (burnRate + 1);
                sectionFiveLevel++;
                break;
            case 30:
                this.level++;
                stunRate = (short) (stunRate + 1);
                sectionFiveLevel++;
                break;
            case 31:
                this.level++;
                poisonRate = (short) (poisonRate + 1);
                sectionFiveLevel++;
                break;
            case 32:
                this.level++;
                freezeRate = (short) (freezeRate + 1);
                sectionFiveLevel++;
                break;
            default:
                // An id outside 0 to 32 only prints. level and the counters do not change, yet
                // tryLevelUp still refreshes availability and returns 2.
                System.out.println("升级失败，没有找到对应技能");
        }
    }

    // 重置技能
    public static void resetAll() {
        // Clears only the static tree state; each node's level and learnable remain. Arrays are
        // replaced with new ones, so references taken before this call still see the old values.
        sectionOneLevel = 0;
        sectionTwoLevel = 0;
        sectionThreeLevel = 0;
        sectionFourLevel = 0;
        sectionFiveLevel = 0;

        shieldActive = false;
        guardActive = false;
        steadfastLearned = false;
        steadfastOn = false;
        coldBloodLearned = false;
        coldBloodOn = false;
        counterLearned = false;
        powerStrikePending = false;
        lifeStealLearned = false;
        counterActive = false;

        // New arrays keep the declared lengths of 7, 8 and 2, which the fixed loop counts in save
        // and load rely on.
        unlockedFlags = new boolean[7];
        cooldownCuts = new short[8];
        bonusDefense = new short[8];
        bonusSpeed = new short[8];

        lifeStealPercent = 0;
        mpRegenSpeedup = 0;
        hpThresholdPercents = new short[2];
        critRate = new short[2];
        steadfastDefense = 0;
        steadfastFireResist = 0;
        steadfastIceResist = 0;
        coldBloodCritBonus = 0;
        counterPercents = new short[2];
        defenseBoost = 0;
        fireResistBoost = 0;
        iceResistBoost = 0;
        stunChanceResist = 0;
        stunTimeResist = 0;
                effect8ChanceResist = 0;
        effect8TimeResist = 0;
        stunRate = 0;
        poisonRate = 0;
        burnRate = 0;
        freezeRate = 0;
    }

    // 保存技能
    public static void save(DataOutputStream stream) throws Exception {

        // The write order is the record format, and load reads the same sequence. A field added
        // here must be added at the same place there. A full record is 131 bytes: 5 ints, 17
        // booleans and 47 shorts.
        stream.writeInt(sectionOneLevel);
        stream.writeInt(sectionTwoLevel);
        stream.writeInt(sectionThreeLevel);
        stream.writeInt(sectionFourLevel);
        stream.writeInt(sectionFiveLevel);

        stream.writeBoolean(shieldActive);
        stream.writeBoolean(guardActive);
        stream.writeBoolean(steadfastLearned);
        stream.writeBoolean(steadfastOn);
        stream.writeBoolean(coldBloodLearned);
        stream.writeBoolean(coldBloodOn);
        stream.writeBoolean(counterLearned);
        stream.writeBoolean(powerStrikePending);
        stream.writeBoolean(lifeStealLearned);
        stream.writeBoolean(counterActive);

        // Fixed counts of 7, 8 and 2 match the array lengths from the declarations and resetAll.
        for (int i = 0; i < 7; i++) {
            stream.writeBoolean(unlockedFlags[i]);
        }

        for (int i = 0; i < 8; i++) {
            stream.writeShort(cooldownCuts[i]);
        }
        for (int i = 0; i < 8; i++) {
            stream.writeShort(bonusDefense[i]);
        }

        for (int i = 0; i < 8; i++) {
            stream.writeShort(bonusSpeed[i]);
        }

        stream.writeShort(lifeStealPercent);
        stream.writeShort(mpRegenSpeedup);

        for (int i = 0; i < 2; i++) {
            stream.writeShort(hpThresholdPercents[i]);
        }
        for (int i = 0; i < 2; i++) {
            stream.writeShort(critRate[i]);
        }

        stream.writeShort(steadfastDefense);
        stream.writeShort(steadfastFireResist);
        stream.writeShort(steadfastIceResist);
        stream.writeShort(coldBloodCritBonus);

        for (int i = 0; i < 2; i++) {
            stream.writeShort(counterPercents[i]);
        }

        stream.writeShort(defenseBoost);
        stream.writeShort(fireResistBoost);
        stream.writeShort(iceResistBoost);
        stream.writeShort(stunChanceResist);
        stream.writeShort(stunTimeResist);
        
        stream.writeShort(effect8ChanceResist);
        stream.writeShort(effect8TimeResist);
        stream.writeShort(stunRate);
        stream.writeShort(poisonRate);
        stream.writeShort(burnRate);
        stream.writeShort(freezeRate);

    }
    // 读取技能
    public static void load(DataInputStream stream) throws Exception {

        // Fills the existing static arrays in place instead of replacing them, so their lengths
        // must still match the loop counts. Node levels, learnable flags and the player's stats
        // are not part of this record.
        sectionOneLevel = stream.readInt();
        sectionTwoLevel = stream.readInt();
        sectionThreeLevel = stream.readInt();
        sectionFourLevel = stream.readInt();
        sectionFiveLevel = stream.readInt();

        shieldActive = stream.readBoolean();
        guardActive = stream.readBoolean();
        steadfastLearned = stream.readBoolean();
        steadfastOn = stream.readBoolean();
        coldBloodLearned = stream.readBoolean();
        coldBloodOn = stream.readBoolean();
        counterLearned = stream.readBoolean();
        powerStrikePending = stream.readBoolean();
        lifeStealLearned = stream.readBoolean();
        counterActive = stream.readBoolean();

        // If the stream ends early, DataInputStream throws EOFException, and fields read before
        // that point keep their new values.
        for (int i = 0; i < 7; i++) {
            unlockedFlags[i] = stream.readBoolean();
        }

        for (int i = 0; i < 8; i++) {
            cooldownCuts[i] = stream.readShort();
        }
        for (int i = 0; i < 8; i++) {
            bonusDefense[i] = stream.readShort();
        }

        for (int i = 0; i < 8; i++) {
            bonusSpeed[i] = stream.readShort();
        }

        lifeStealPercent = stream.readShort();
        mpRegenSpeedup = stream.readShort();
        for (int i = 0; i < 2; i++) {
            hpThresholdPercents[i] = stream.readShort();
        }
        for (int i = 0; i < 2; i++) {
            critRate[i] = stream.readShort();
        }
        steadfastDefense = stream.readShort();
        steadfastFireResist = stream.readShort();
        steadfastIceResist = stream.readShort();
        coldBloodCritBonus = stream.readShort();
        for (int i = 0; i < 2; i++) {
            counterPercents[i] = stream.readShort();
        }
        defenseBoost = stream.readShort();
        fireResistBoost = stream.readShort();
        iceResistBoost = stream.readShort();
        stunChanceResist = stream.readShort();
        stunTimeResist = stream.readShort();
        
        effect8ChanceResist = stream.readShort();
        effect8TimeResist = stream.readShort();
        stunRate = stream.readShort();
        poisonRate = stream.readShort();
        burnRate = stream.readShort();
        freezeRate = stream.readShort();

    }
}
