import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 技能树的附加状态类
 */ 
public final class SkillState {

    /**
     * One node of the skill tree. The static fields below hold state shared by the whole tree, and
     * only they are saved and loaded.
     */
    public byte skillId;
    public String title;
    public String description;
    public byte tier;
    public boolean enabled;
    public byte targetIndex;
    /**
     * updateStats compares a linked node's costs[0] and costs[1] with this node's skillId.
     */
    public byte[] costs = new byte[3];
    // 升级条件类型
    // 0.无条件 1.前置技能等级 2.玩家等级 3.所在系已学条数
    public byte conditionType;
    // 条件数值
    public byte threshold;
    // 已达等级
    public byte progress = 0;
    // 最大可达等级
    public byte maxProgress;
    public byte subtype;
    public boolean ready = false;

    // 整个技能树的状态---------------------------------------
    // 各系已学条数
    public static int sectionOneLevel;
    public static int sectionTwoLevel;
    public static int sectionThreeLevel;
    public static int sectionFourLevel;
    public static int sectionFiveLevel;

    public static boolean shieldActive;
    public static boolean guardActive;
    public static boolean speedBoost;
    public static boolean luckyActive;
    public static boolean rageActive;
    public static boolean poisonActive;
    public static boolean dodgeActive;
        public static boolean stunActive;
    public static boolean healActive;
    public static boolean counterActive;

    /**
     * Indexed by effect type 0 to 6. Set on every level of skills 0, 3, 6, 8, 16, 17 and 25, in
     * that order.
     */
    public static boolean[] unlockedFlags = new boolean[7];
    /**
     * Entries 0 to 6 are subtracted from an effect's cost by the unlock skills. Entry 7 is the
     * percent used by skill 18.
     */
    public static short[] bonusAttack = new short[8];
    public static short[] bonusDefense = new short[8];
    public static short[] bonusSpeed = new short[8];

    public static short hpBoost;
    public static short dodgeBoost;
    public static short[] critBoost = new short[2];
    public static short[] critRate = new short[2];
    public static short armorBonus;
    public static short evadeBonus;
    public static short rangeBonus;
    public static short hpBonus;
    public static short[] moraleBoost = new short[2];
    public static short cooldownBoost;
    public static short damageBoost;
    public static short healthBoost;
    public static short attackRate;
    public static short defenseRate;
    
    public static short healRate;
    public static short reflectRate;
    public static short stunRate;
    public static short poisonRate;
    public static short burnRate;
    public static short freezeRate;

    /**
     * attackValues step by 31. updateStats shifts defenseValues[1] by the same 31.
     */
    public short[] attackValues = new short[] {39, 70, 101, 132};
    public short[] defenseValues = new short[] {36, 107};
    public short attackBonus;
    public short defenseBonus;

    /**
     * Sets attackBonus and defenseBonus. Grouped skills use their own id and subtype; the others
     * use the node at GameCanvas.actionList[targetIndex].
     */
    public final void updateStats() {
        if (isSkillGroup()) {
            // Ids in one row share a value: 0/10/21/29 give 39, 3/13/23/30 give 70, 6/16/25/31
            // give 101, 8/18/26/32 give 132.
            switch (this.skillId) {
                case 0:
                case 10:
                case 21:
                case 29:
                    this.attackBonus = this.attackValues[0];
                    break;
                case 3:
                case 13:
                case 23:
                case 30:
                    this.attackBonus = this.attackValues[1];
                    break;
                case 6:
                case 16:
                case 25:
                case 31:
                    this.attackBonus = this.attackValues[2];
                    break;
                case 8:
                case 18:
                case 26:
                case 32:
                    this.attackBonus = this.attackValues[3];
                    break;
                // Never taken here, because isSkillGroup admits only the ids above.
                default:
                    break;
            }

            // Subtype 0 gives 36; any other subtype gives 107.
            if (this.subtype == 0) {
                this.defenseBonus = this.defenseValues[0];
                return;
            }

            this.defenseBonus = this.defenseValues[1];
            return;
        }
        // targetIndex must be a valid actionList index. If that node's id is not grouped,
        // attackBonus keeps its old value.
        switch (GameCanvas.actionList[this.targetIndex].skillId) {
            case 0:
            case 10:
            case 21:
            case 29:
                this.attackBonus = this.attackValues[0];
                break;
            case 3:
            case 13:
            case 23:
            case 30:
                this.attackBonus = this.attackValues[1];
                break;
            case 6:
            case 16:
            case 25:
            case 31:
                this.attackBonus = this.attackValues[2];
                break;
            case 8:
            case 18:
            case 26:
            case 32:
                this.attackBonus = this.attackValues[3];
                break;
            default:
                break;
        }

        // costs[0] is checked first and gives 107 - 31 = 76. costs[1] gives 138. Matching neither
        // leaves defenseBonus unchanged.
        if (this.skillId == GameCanvas.actionList[this.targetIndex].costs[0]) {
            this.defenseBonus = (short) (this.defenseValues[1] - 31);
            return;
        }

        if (this.skillId == GameCanvas.actionList[this.targetIndex].costs[1]) {
            this.defenseBonus = (short) (this.defenseValues[1] + 31);
            return;
        }

    }

    // 更新可学技能
    public final void updateAvailability() {
        // The rule depends on conditionType. An unknown type keeps the previous ready value. Known
        // types recompute it both ways, so a drop below threshold clears ready again.
        ObjectList nodes = GameCanvas.npcList;

        if (this.conditionType == 0) {
            this.ready = true;
        } else if (this.conditionType == 1) {
            int i = 0;
            // Each node whose skillId equals targetIndex sets ready from its progress. With
            // several matches the last one wins; with none, ready is not touched.
            for (; i < nodes.size; i++) {
                if ((nodes.getSkillStateAt(i)).skillId == this.targetIndex)
                    if ((nodes.getSkillStateAt(i)).progress >= this.threshold)
                        this.ready = true;
                    else
                        this.ready = false;
            }
        } else if (this.conditionType == 2) {
            if (Actor.player.stats[18] >= this.threshold) {
                this.ready = true;
            } else {
                this.ready = false;
            }
        } else if (this.conditionType == 3) {
            // subtype picks the counter: 0 uses sectionFiveLevel, 1 sectionTwoLevel, 2
            // sectionThreeLevel, 3 sectionFourLevel. Other subtypes leave ready unchanged.
            if (this.subtype == 0) {
                if (sectionFiveLevel >= this.threshold)
                    this.ready = true;
                else
                    this.ready = false;
            } else if (this.subtype == 1) {
                if (sectionTwoLevel >= this.threshold)
                    this.ready = true;
                else
                    this.ready = false;
            } else if (this.subtype == 2) {
                if (sectionThreeLevel >= this.threshold)
                    this.ready = true;
                else
                    this.ready = false;
            } else if (this.subtype == 3) {
                if (sectionFourLevel >= this.threshold)
                    this.ready = true;
                else
                    this.ready = false;
            }
        }
    }

    /**
     * Must list exactly the ids in the first switch of updateStats. An id left out here takes the
     * linked-node path instead.
     */
    private boolean isSkillGroup() {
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
     * Only 1 to 3 have their own names; 0 and every other value get the default.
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

        if (this.ready) {
            if (this.progress < this.maxProgress) {
                // levelUp never checks maxProgress itself, so this guard alone caps progress.
                levelUp();
                // Every node is refreshed because this level changed progress and a section
                // counter, and other nodes' conditions read both.
                for (int i = 0; i < GameCanvas.npcList.size; i++) {
                    GameCanvas.npcList.getSkillStateAt(i).updateAvailability();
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
        ObjectList effects = GameCanvas.dataStore;
        // Values set as progress * n are recomputed from the new level, so repeating a level
        // cannot stack. Cases using + add a fixed step on every level instead.
        switch (this.skillId) {
            case 0:
                // Unlock skills: the first level only raises count on effects of the matching
                // type. Later levels lower their damage.
                if (this.progress == 0) {
                    this.progress++;
                    unlockedFlags[0] = true;
                    for (int i = 0; i < effects.size; i++) {
                        if (effects.getEffectAt(i).type == 0) {
                            effects.getEffectAt(i).count++;
                        }
                    }
                } else {
                    this.progress++;
                    unlockedFlags[0] = true;
                    // Example: the second level gives bonusAttack[0] = 30, so an effect with cost
                    // 100 gets damage and hp of 70.
                    bonusAttack[0] = (short) (this.progress * 15);
                    for (int i = 0; i < effects.size; i++) {
                        if (effects.getEffectAt(i).type == 0) {
                            // damage is rebuilt from cost each time, so reductions do not
                            // compound.
                            effects.getEffectAt(i).damage = (short) (effects.getEffectAt(i).cost - bonusAttack[0]);
                            // hp is copied before the clamp, so hp can stay at zero or below while
                            // damage is at least 1.
                            effects.getEffectAt(i).hp = effects.getEffectAt(i).damage;
                            if (effects.getEffectAt(i).damage <= 0) {
                                effects.getEffectAt(i).damage = 1;
                            }
                        }
                    }
                }
                sectionTwoLevel++;
                break;
            case 1:
                this.progress++;
                bonusDefense[0] = (short) (this.progress * 10);
                for (int i = 0; i < effects.size; i++) {
                    if (effects.getEffectAt(i).type == 0) {
                        // chance is rebuilt from rarity each level. At level 3 it adds 30, capped
                        // at 100.
                        effects.getEffectAt(i).chance = (byte) (effects.getEffectAt(i).rarity + bonusDefense[0]);
                        if (effects.getEffectAt(i).chance > 100) {
                            effects.getEffectAt(i).chance = 100;
                        }
                    }
                }
                sectionTwoLevel++;
                break;
            case 2:
                this.progress++;
                bonusSpeed[0] = (short) (this.progress * 20);
                for (int i = 0; i < effects.size; i++) {
                    if (effects.getEffectAt(i).type == 0) {
                        // rate is rebuilt from bonus, adding 20 per level, with no cap.
                        effects.getEffectAt(i).rate = (byte) (effects.getEffectAt(i).bonus + bonusSpeed[0]);
                    }
                }
                sectionTwoLevel++;
                break;
            case 3:
                if (this.progress == 0) {
                    this.progress++;
                    unlockedFlags[1] = true;
                    for (int i = 0; i < effects.size; i++) {
                        if (effects.getEffectAt(i).type == 1) {
                            effects.getEffectAt(i).count++;
                        }
                    }
                } else {
                    this.progress++;
                    unlockedFlags[1] = true;
                    bonusAttack[1] = (short) (this.progress * 15);
                    for (int i = 0; i < effects.size; i++) {
                        if (effects.getEffectAt(i).type == 1) {
                            effects.getEffectAt(i).damage = (short) (effects.getEffectAt(i).cost - bonusAttack[1]);
                            effects.getEffectAt(i).hp = effects.getEffectAt(i).damage;
                            if (effects.getEffectAt(i).damage <= 0) {
                                effects.getEffectAt(i).damage = 1;
                            }
                        }
                    }
                }
                sectionTwoLevel++;
                break;
            case 4:
                this.progress++;
                bonusDefense[1] = (short) (this.progress * 10);
                for (int i = 0; i < effects.size; i++) {
                    if (effects.getEffectAt(i).type == 1) {
                        effects.getEffectAt(i).power = (byte) (effects.getEffectAt(i).extra + bonusDefense[1]);
                        if (effects.getEffectAt(i).power > 100) {
                            effects.getEffectAt(i).power = 100;
                        }
                    }
                }
                sectionTwoLevel++;
                break;
            case 5:
                this.progress++;
                bonusSpeed[1] = (short) (this.progress * 5);
                for (int i = 0; i < effects.size; i++) {
                    if (effects.getEffectAt(i).type == 1) {
                        effects.getEffectAt(i).range = (byte) (effects.getEffectAt(i).duration + bonusSpeed[1]);
                    }
                }
                sectionTwoLevel++;
                break;
            case 6:
                if (this.progress == 0) {
                    this.progress++;
                    unlockedFlags[2] = true;
                    for (int i = 0; i < effects.size; i++) {
                        if (effects.getEffectAt(i).type == 2) {
                            effects.getEffectAt(i).count++;
                        }
                    }
                } else {
                    this.progress++;
                    unlockedFlags[2] = true;
                    // Same as skill 0 but 45 per level: the second level subtracts 90.
                    bonusAttack[2] = (short) (this.progress * 45);
                    for (int i = 0; i < effects.size; i++) {
                        if (effects.getEffectAt(i).type == 2) {
                            effects.getEffectAt(i).damage = (short) (effects.getEffectAt(i).cost - bonusAttack[2]);
                            effects.getEffectAt(i).hp = effects.getEffectAt(i).damage;
                            if (effects.getEffectAt(i).damage <= 0) {
                                effects.getEffectAt(i).damage = 1;
                            }
                        }
                    }
                }
                sectionTwoLevel++;
                break;
            case 7:
                this.progress++;
                // Adds 20 on every level rather than recomputing from progress.
                bonusSpeed[2] = (short) (bonusSpeed[2] + 20);
                sectionTwoLevel++;
                break;
            case 8:
                if (this.progress == 0) {
                    this.progress++;
                    unlockedFlags[3] = true;
                    for (int i = 0; i < effects.size; i++) {
                        if (effects.getEffectAt(i).type == 3) {
                            effects.getEffectAt(i).count++;
                        }
                    }
                } else {
                    this.progress++;
                    unlockedFlags[3] = true;
                    bonusAttack[3] = (short) (this.progress * 45);
                    for (int i = 0; i < effects.size; i++) {
                        if (effects.getEffectAt(i).type == 3) {
                            effects.getEffectAt(i).damage = (short) (effects.getEffectAt(i).cost - bonusAttack[3]);
                            effects.getEffectAt(i).hp = effects.getEffectAt(i).damage;
                            if (effects.getEffectAt(i).damage <= 0) {
                                effects.getEffectAt(i).damage = 1;
                            }
                        }
                    }
                }
                sectionTwoLevel++;
                break;
            case 9:
                this.progress++;
                bonusSpeed[3] = (short) (this.progress * 20);
                sectionTwoLevel++;
                break;
            case 10:
                this.progress++;
                cooldownBoost += 30;
                sectionThreeLevel++;
                break;
            case 11:
                this.progress++;
                attackRate += 11;
                defenseRate += 5;
                sectionThreeLevel++;
                break;
            case 12:
                this.progress++;
                healRate += 12;
                reflectRate += 12;
                sectionThreeLevel++;
                break;
            case 13:
                this.progress++;
                damageBoost = (short) (this.progress * 2);
                healthBoost = (short) (this.progress * 2);
                sectionThreeLevel++;
                break;
            case 14:
                this.progress++;
                damageBoost = (short) (this.progress * 4);
                sectionThreeLevel++;
                break;
            case 15:
                this.progress++;
                healthBoost = (short) (this.progress * 4);
                sectionThreeLevel++;
                break;
            case 16:

                if (this.progress == 0) {
                    this.progress++;
                    unlockedFlags[4] = true;
                    for (int i = 0; i < effects.size; i++) {
                        if (effects.getEffectAt(i).type == 4) {
                            effects.getEffectAt(i).count++;
                        }
                    }
                } else {
                    this.progress++;
                    unlockedFlags[4] = true;
                    // Types 4 to 6 use 60 per level: the second level subtracts 120.
                    bonusAttack[4] = (short) (this.progress * 60);
                    for (int i = 0; i < effects.size; i++) {
                        if (effects.getEffectAt(i).type == 4) {
                            effects.getEffectAt(i).damage = (short) (effects.getEffectAt(i).cost - bonusAttack[4]);
                            effects.getEffectAt(i).hp = effects.getEffectAt(i).damage;
                            if (effects.getEffectAt(i).damage <= 0) {
                                effects.getEffectAt(i).damage = 1;
                            }
                        }
                    }
                }
                sectionThreeLevel++;
                break;
            case 17:
                if (this.progress == 0) {
                    this.progress++;
                    unlockedFlags[5] = true;
                    for (int i = 0; i < effects.size; i++) {
                        if (effects.getEffectAt(i).type == 5) {
                            effects.getEffectAt(i).count++;
                        }
                    }
                } else {
                    this.progress++;
                    unlockedFlags[5] = true;
                    bonusAttack[5] = (short) (this.progress * 60);
                    for (int i = 0; i < effects.size; i++) {
                        if (effects.getEffectAt(i).type == 5) {
                            effects.getEffectAt(i).damage = (short) (effects.getEffectAt(i).cost - bonusAttack[5]);
                            effects.getEffectAt(i).hp = effects.getEffectAt(i).damage;
                            if (effects.getEffectAt(i).damage <= 0) {
                                effects.getEffectAt(i).damage = 1;
                            }
                        }
                    }
                }
                sectionThreeLevel++;
                break;
            case 18:
                this.progress++;
                bonusAttack[7] = (short) (this.progress * 4);
                for (int i = 0; i < effects.size; i++) {

                    // Applies to every effect, with its own type's bonus entry. Example: cost 200,
                    // bonus entry 30, first level at 4 percent gives 200 - 30 - 8 = 162.
                    int typeReduced = effects.getEffectAt(i).cost - bonusAttack[effects.getEffectAt(i).type];
                    // Integer division truncates: cost 120 at 4 percent gives 4.
                    int percentCut = effects.getEffectAt(i).cost * bonusAttack[7] / 100;

                    effects.getEffectAt(i).damage = (short) (typeReduced - percentCut);
                    effects.getEffectAt(i).hp = effects.getEffectAt(i).damage;
                    if (effects.getEffectAt(i).damage <= 0) {
                        effects.getEffectAt(i).damage = 1;
                    }
                }
                sectionThreeLevel++;
                break;
            case 19:
                this.progress++;
                healActive = true;
                // Grows by 2 per level, regardless of progress.
                hpBoost = (short) (hpBoost + 2);
                sectionThreeLevel++;
                break;
            case 20:
                this.progress++;
                counterActive = true;
                dodgeBoost = (short) (this.progress * 15);
                sectionThreeLevel++;
                break;
            case 21:
                this.progress++;
                speedBoost = true;
                critBoost[0] = (short) (critBoost[0] + 20);
                sectionFourLevel++;
                break;
            case 22:
                // While luckyActive, stats[25] to stats[27] already hold the old bonus. It is
                // taken out before progress rises, and the new one is added back. From level 1 to
                // 2 this removes 5 and adds 10, a net +5 per stat.
                if (luckyActive) {
                    Actor.player.stats[25] = (short) (Actor.player.stats[25] - armorBonus);
                    Actor.player.stats[26] = (short) (Actor.player.stats[26] - evadeBonus);
                    Actor.player.stats[27] = (short) (Actor.player.stats[27] - rangeBonus);
                }
                this.progress++;
                armorBonus = (short) (this.progress * 5);
                evadeBonus = (short) (this.progress * 5);
                rangeBonus = (short) (this.progress * 5);
                if (luckyActive) {
                    Actor.player.stats[25] = (short) (Actor.player.stats[25] + armorBonus);
                    Actor.player.stats[26] = (short) (Actor.player.stats[26] + evadeBonus);
                    Actor.player.stats[27] = (short) (Actor.player.stats[27] + rangeBonus);
                }
                sectionFourLevel++;
                break;
            case 23:
                this.progress++;
                rageActive = true;
                critBoost[1] = (short) (this.progress * 20);
                sectionFourLevel++;
                break;
            case 24:
                // Same swap for stats[19] while poisonActive: from level 1 to 2 it removes 10 and
                // adds 20.
                if (poisonActive) {
                    Actor.player.stats[19] = (short) (Actor.player.stats[19] - hpBonus);
                }
                this.progress++;
                hpBonus = (short) (this.progress * 10);
                sectionFourLevel++;
                if (poisonActive) {
                    Actor.player.stats[19] = (short) (Actor.player.stats[19] + hpBonus);
                }
                break;
            case 25:

                if (this.progress == 0) {
                    this.progress++;
                    unlockedFlags[6] = true;
                    for (int i = 0; i < effects.size; i++) {
                        if (effects.getEffectAt(i).type == 6) {
                            effects.getEffectAt(i).count++;
                        }
                    }
                } else {
                    this.progress++;
                    unlockedFlags[6] = true;
                    bonusAttack[6] = (short) (this.progress * 60);
                    for (int i = 0; i < effects.size; i++) {
                        if (effects.getEffectAt(i).type == 6) {
                            effects.getEffectAt(i).damage = (short) (effects.getEffectAt(i).cost - bonusAttack[6]);
                            effects.getEffectAt(i).hp = effects.getEffectAt(i).damage;
                            if (effects.getEffectAt(i).damage <= 0) {
                                effects.getEffectAt(i).damage = 1;
                            }
                        }
                    }
                }
                sectionFourLevel++;
                break;
            case 26:
                this.progress++;
                dodgeActive = true;
                moraleBoost[0] = (short) (moraleBoost[0] + 20);
                sectionFourLevel++;
                break;
            case 27:
                this.progress++;
                moraleBoost[1] = (short) (moraleBoost[1] + 20);
                sectionFourLevel++;
                break;
            case 28:
                this.progress++;
                bonusSpeed[6] = (short) (bonusSpeed[6] + 30);
                sectionFourLevel++;
                break;
            case 29:
                this.progress++;
                // Each level of skills 29 to 32 adds exactly 1 to its rate.
                burnRate = (short) (burnRate + 1);
                sectionFiveLevel++;
                break;
            case 30:
                this.progress++;
                stunRate = (short) (stunRate + 1);
                sectionFiveLevel++;
                break;
            case 31:
                this.progress++;
                poisonRate = (short) (poisonRate + 1);
                sectionFiveLevel++;
                break;
            case 32:
                this.progress++;
                freezeRate = (short) (freezeRate + 1);
                sectionFiveLevel++;
                break;
            // An unknown id prints a message and changes nothing, yet tryLevelUp still returns 2.
            default:
                System.out.println("升级失败，没有找到对应技能");
        }
    }

    // 重置技能
    public static void resetAll() {
        // Clears only the static tree state; each node's progress and ready remain. Arrays are
        // replaced with new ones, so references taken before this call still see the old values.
        sectionOneLevel = 0;
        sectionTwoLevel = 0;
        sectionThreeLevel = 0;
        sectionFourLevel = 0;
        sectionFiveLevel = 0;

        shieldActive = false;
        guardActive = false;
        speedBoost = false;
        luckyActive = false;
        rageActive = false;
        poisonActive = false;
        dodgeActive = false;
        stunActive = false;
        healActive = false;
        counterActive = false;

        unlockedFlags = new boolean[7];
        bonusAttack = new short[8];
        bonusDefense = new short[8];
        bonusSpeed = new short[8];

        hpBoost = 0;
        dodgeBoost = 0;
        critBoost = new short[2];
        critRate = new short[2];
        armorBonus = 0;
        evadeBonus = 0;
        rangeBonus = 0;
        hpBonus = 0;
        moraleBoost = new short[2];
        cooldownBoost = 0;
        damageBoost = 0;
        healthBoost = 0;
        attackRate = 0;
        defenseRate = 0;
                healRate = 0;
        reflectRate = 0;
        stunRate = 0;
        poisonRate = 0;
        burnRate = 0;
        freezeRate = 0;
    }

    // 保存技能
    public static void save(DataOutputStream stream) throws Exception {

        // Layout is 5 ints, 17 booleans, then 47 shorts: 131 bytes in all. load must read the same
        // fields in the same order and widths, or older streams misalign.
        stream.writeInt(sectionOneLevel);
        stream.writeInt(sectionTwoLevel);
        stream.writeInt(sectionThreeLevel);
        stream.writeInt(sectionFourLevel);
        stream.writeInt(sectionFiveLevel);

        stream.writeBoolean(shieldActive);
        stream.writeBoolean(guardActive);
        stream.writeBoolean(speedBoost);
        stream.writeBoolean(luckyActive);
        stream.writeBoolean(rageActive);
        stream.writeBoolean(poisonActive);
        stream.writeBoolean(dodgeActive);
        stream.writeBoolean(stunActive);
        stream.writeBoolean(healActive);
        stream.writeBoolean(counterActive);

        // Fixed counts match the array lengths allocated above and in resetAll.
        for (int i = 0; i < 7; i++) {
            stream.writeBoolean(unlockedFlags[i]);
        }

        for (int i = 0; i < 8; i++) {
            stream.writeShort(bonusAttack[i]);
        }
        for (int i = 0; i < 8; i++) {
            stream.writeShort(bonusDefense[i]);
        }

        for (int i = 0; i < 8; i++) {
            stream.writeShort(bonusSpeed[i]);
        }

        stream.writeShort(hpBoost);
        stream.writeShort(dodgeBoost);

        for (int i = 0; i < 2; i++) {
            stream.writeShort(critBoost[i]);
        }
        for (int i = 0; i < 2; i++) {
            stream.writeShort(critRate[i]);
        }

        stream.writeShort(armorBonus);
        stream.writeShort(evadeBonus);
        stream.writeShort(rangeBonus);
        stream.writeShort(hpBonus);

        for (int i = 0; i < 2; i++) {
            stream.writeShort(moraleBoost[i]);
        }

        stream.writeShort(cooldownBoost);
        stream.writeShort(damageBoost);
        stream.writeShort(healthBoost);
        stream.writeShort(attackRate);
        stream.writeShort(defenseRate);
        
        stream.writeShort(healRate);
        stream.writeShort(reflectRate);
        stream.writeShort(stunRate);
        stream.writeShort(poisonRate);
        stream.writeShort(burnRate);
        stream.writeShort(freezeRate);

    }
    // 读取技能
    public static void load(DataInputStream stream) throws Exception {

        // Fills the existing arrays in place, so they must already have lengths 7, 8 and 2.
        // Per-node progress is not part of this stream.
        sectionOneLevel = stream.readInt();
        sectionTwoLevel = stream.readInt();
        sectionThreeLevel = stream.readInt();
        sectionFourLevel = stream.readInt();
        sectionFiveLevel = stream.readInt();

        shieldActive = stream.readBoolean();
        guardActive = stream.readBoolean();
        speedBoost = stream.readBoolean();
        luckyActive = stream.readBoolean();
        rageActive = stream.readBoolean();
        poisonActive = stream.readBoolean();
        dodgeActive = stream.readBoolean();
        stunActive = stream.readBoolean();
        healActive = stream.readBoolean();
        counterActive = stream.readBoolean();

        for (int i = 0; i < 7; i++) {
            unlockedFlags[i] = stream.readBoolean();
        }

        for (int i = 0; i < 8; i++) {
            bonusAttack[i] = stream.readShort();
        }
        for (int i = 0; i < 8; i++) {
            bonusDefense[i] = stream.readShort();
        }

        for (int i = 0; i < 8; i++) {
            bonusSpeed[i] = stream.readShort();
        }

        hpBoost = stream.readShort();
        dodgeBoost = stream.readShort();
        for (int i = 0; i < 2; i++) {
            critBoost[i] = stream.readShort();
        }
        for (int i = 0; i < 2; i++) {
            critRate[i] = stream.readShort();
        }
        armorBonus = stream.readShort();
        evadeBonus = stream.readShort();
        rangeBonus = stream.readShort();
        hpBonus = stream.readShort();
        for (int i = 0; i < 2; i++) {
            moraleBoost[i] = stream.readShort();
        }
        cooldownBoost = stream.readShort();
        damageBoost = stream.readShort();
        healthBoost = stream.readShort();
        attackRate = stream.readShort();
        defenseRate = stream.readShort();
        
        healRate = stream.readShort();
        reflectRate = stream.readShort();
        stunRate = stream.readShort();
        poisonRate = stream.readShort();
        burnRate = stream.readShort();
        freezeRate = stream.readShort();

    }
}
