/**
 * Holds one player skill effect: its type, base and current values, and how many times it has been
 * strengthened. SkillState.levelUp rebuilds chance, rate, power, range and cooldown from their
 * base fields. advance raises count, which getAmount multiplies by a step per type. For types 4
 * and 5, advance keeps stats[26] and stats[27] in step while the matching Actor timer is not -1.
 * getScaledValue grows baseMpCost with the player level in stats[18]. The value getters return 0
 * for types they do not serve.
 */
public final class Unit {

    public byte type;
    // 名称
    public String label;
    public String description;
    public byte quality;
    public short baseCooldown;
    public short cooldown;
    // 基础数值，按玩家等级缩放
    public short baseMpCost;
    public short cooldownElapsed;
    public short requiredLevel;
    // 强化次数，最多6次
    public byte count = 0;
    public boolean equipped;
    public byte slot;
    public byte level;
    public byte stars;
    public byte baseChance;
    public byte chance;
    public byte baseRate;
    public byte rate;
    public byte basePower;
    public byte power;
    public byte baseRange;
    public byte range;
    public byte armor;
    public byte speed;
    public byte morale;

    /**
     * Copies every field one by one; the two String fields end up referring to the same objects.
     */
    public final Unit copy() {
        Unit copy;
        (copy = new Unit()).type = this.type;
        copy.label = this.label;
        copy.description = this.description;
        copy.quality = this.quality;
        copy.baseCooldown = this.baseCooldown;
        copy.cooldown = this.cooldown;
        copy.slot = this.slot;
        copy.baseMpCost = this.baseMpCost;
        copy.cooldownElapsed = this.cooldownElapsed;
        copy.requiredLevel = this.requiredLevel;
        copy.count = this.count;
        copy.equipped = this.equipped;
        copy.level = this.level;
        copy.stars = this.stars;
        copy.baseChance = this.baseChance;
        copy.chance = this.chance;
        copy.baseRate = this.baseRate;
        copy.rate = this.rate;
        copy.basePower = this.basePower;
        copy.power = this.power;
        copy.baseRange = this.baseRange;
        copy.range = this.range;
        copy.armor = this.armor;
        copy.speed = this.speed;
        copy.morale = this.morale;
        return copy;
    }

    /**
     * For types 4 and 5 with the matching id set, the current bonus is taken out of stats[26] or
     * stats[27] before count rises and added back after it. This keeps exactly one bonus in the
     * stat. Returns false, changing nothing, once count has reached 6.
     */
    public final boolean advance() {
        if (this.count < 6) {
            if (this.type == 4 && Actor.tranquilLightTimer != -1) {
                Actor.player.stats[26] -= getAmount();
            }
            if (this.type == 5 && Actor.freedomLightTimer != -1) {
                Actor.player.stats[27] -= getAmount();
            }
            this.count++;

            if (this.type == 4 && Actor.tranquilLightTimer != -1) {
                Actor.player.stats[26] += getAmount();
            }
            if (this.type == 5 && Actor.freedomLightTimer != -1) {
                Actor.player.stats[27] += getAmount();
            }
            return true;
        } else {
            return false;
        }
    }

    // 获取附加++数值
    public final int getAmount() {
        // On map 47 the amount is a flat 100 whatever count is, so the swap in advance removes and
        // adds the same 100 there.
        if (GameCanvas.mapId == 47) {
            return 100;
        } else {
            if (this.type == 0) {
                return this.count * 30;
            } else if (this.type == 1) {
                return this.count * 50;
            } else if (this.type == 2) {
                return this.count * 50;
            } else if (this.type == 3) {
                return this.count * 50;
            } else if (this.type == 4) {
                // Example: type 4 at count 3 gives 24, and type 6 at count 6 gives 600.
                return this.count * 8;
            } else if (this.type == 5) {
                return this.count * 8;
            } else if (this.type == 6) {
                return this.count * 100;
            } else {
                return 0;
            }
        }
    }

    // 获得Tier
    public static short tierFor(int k) {
        // Example: 4 maps to 3, the same as 3. Values 1, 0, negatives and anything above 5 give
        // the default 1.
        byte tier = 1;
        switch (k) {
            case 2:
                tier = 2;
                break;
            case 3:
                tier = 3;
                break;
            case 4:
                tier = 3;
                break;
            case 5:
                tier = 5;
                break;
            default:
                break;
        }
        return tier;
    }

    public final short getScaledValue() {
        short baseValue = this.baseMpCost;

        if (this.type == 0) {
            // Integer math runs left to right. Example: baseValue 140 gives 1400 / 140 = 10, times
            // 20 is 200, divided by 10 is 20 per level above 2, so stats[18] at 5 yields 140 + 60
            // = 200. A base below 14 makes the step 0.
            return (short) (baseValue + baseValue * 10 / 140 * 20 / 10 * (Actor.player.stats[18] - 2));
        } else if (this.type == 1) {
            return (short) (baseValue + baseValue * 10 / 160 * 20 / 10 * (Actor.player.stats[18] - 3));
        } else if (this.type == 2) {
            // Types 2, 4, 5 and 6 share the divisor 180 and the level offset 4.
            return (short) (baseValue + baseValue * 10 / 180 * 20 / 10 * (Actor.player.stats[18] - 4));
        } else if (this.type == 3) {
            return (short) (baseValue + baseValue * 10 / 200 * 20 / 10 * (Actor.player.stats[18] - 5));
        } else if (this.type == 4) {
            return (short) (baseValue + baseValue * 10 / 180 * 20 / 10 * (Actor.player.stats[18] - 4));
        } else if (this.type == 5) {
            return (short) (baseValue + baseValue * 10 / 180 * 20 / 10 * (Actor.player.stats[18] - 4));
        } else if (this.type == 6) {
            return (short) (baseValue + baseValue * 10 / 180 * 20 / 10 * (Actor.player.stats[18] - 4));
        } else
            return baseValue;
    }

    // 获取效果几率，最高100
    public final int getChance() {
        if (this.type == 0) {
            System.out.println("眩晕几率" + this.chance);
            byte chance;
            // Caps the returned value at 100 without changing the stored chance.
            if ((chance = this.chance) > 100) chance = 100;
            return chance;
        }
        return 0;
    }
    // 仅类型0有效
    public final int getRate() {
        if (type == 0) {
            return rate;
        }
        return 0;
    }
    // 仅类型1有效，最高100
    public final int getPower() {
        if (this.type == 1) {
            byte power;
            if ((power = this.power) > 100) power = 100;
            return power;
        }
        return 0;
    }
    // 仅类型1有效
    public final int getRange() {
        if (this.type == 1) {
            return this.range;
        }
        return 0;
    }
    // 重置附加编号并清理
    public static void resetState() {
        // With both timers at -1, advance no longer adds or removes the type 4 and 5 bonuses in
        // stats[26] and stats[27].
        Actor.tranquilLightTimer = -1;
        Actor.freedomLightTimer = -1;
        Actor.flowSlashTimer = -1;
        GameCanvas.clearBuffs();
    }
}
