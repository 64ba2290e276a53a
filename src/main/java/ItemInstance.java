/**
 * Holds one item's mutable fields, with a copy method and three tests on the byte type code. copy
 * duplicates every field and gives the copy its own stats and payload arrays, so later writes to
 * one do not reach the other.
 */
public final class ItemInstance {
    public ItemInstance() {
    }

    public final ItemInstance copy() {
        // payload must be non-null, or reading its length throws NullPointerException.
        ItemInstance copy;
        (copy = new ItemInstance()).name = name;
        copy.description = description;
        copy.type = type;
        copy.grade = grade;
        copy.category = category;
        copy.subtype = subtype;
        copy.power = power;
        copy.value = value;
        copy.durability = durability;
        copy.weight = weight;
        copy.minLevel = minLevel;
        copy.maxLevel = maxLevel;
        copy.cooldown = cooldown;
        for (int i = 0; i < stats.length; i++) {
            copy.stats[i] = stats[i];
        }
        copy.count = count;
        copy.bound = bound;
        copy.flags = flags;
        copy.payload = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            copy.payload[i] = payload[i];
        }
        return copy;
    }

    /**
     * True only for type 0 with a positive value; a value of 0 or below gives false.
     */
    public final boolean hasEffect() {
        if (type == 0 && value > 0) {
            return true;
        }
        return false;
    }

    /**
     * Type codes 0, 4, 5 and 6 count; every other code gives false.
     */
    public final boolean isSlotItem() {
        if (type != 5 && type != 6 && type != 4 && type != 0) {
            return false;
        }
        return true;
    }

    /**
     * Type codes 1, 3, 15, 17 and 18 count; every other code gives false.
     */
    public final boolean isArmorLike() {
        if (type != 1 && type != 3 && type != 17 && type != 18 && type != 15) {
            return false;
        }
        return true;
    }

    public String name;
    public String description;
    public byte type;
    public byte grade;
    public byte category;
    public byte subtype;
    public int count;
    public short power;
    public short value;
    public short durability;
    public short weight;
    public short minLevel;
    public short maxLevel;
    public short cooldown;
    public byte[] payload;
    public short[] stats = new short[9];
    public boolean bound;
    public byte flags = 0;
}
