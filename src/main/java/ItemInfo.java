/**
 * Catalogue record for one kind of item, filled field by field from a resource stream, with a
 * lookup of the type's display label.
 */
public final class ItemInfo {
    public ItemInfo() {
    }

    public final String getTypeName() {
        // typeIndex must be 0..8, one per label in the table; any other value throws
        // ArrayIndexOutOfBoundsException.
        return typeNames[typeIndex];
    }
    /** item name */
    public String name;

    /** item description */
    public String description;
    public short iconIndex;
    public byte typeIndex;
    public byte quality;
    public byte rarity;
    public int price;
    public boolean sellable;
    public short hpBonus;
    public short mpBonus;
    public short attackBonus;
    public short defenseBonus;
    public short critBonus;
    public short halfDamageBonus;
    public byte levelRequirement;
    public short extraA;
    public short extraB;

    private static String[] typeNames = {"武器", "护甲", "靴子", "宝石", "升级石", "其他", "任务物品", "药品", "消耗品"};

}
