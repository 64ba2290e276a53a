/**
 * Plain data record with public fields for one item entry: name, price, grade, experience, stat
 * values, requirements and goal list; it has no behavior.
 */
public final class ItemTemplate {
    public byte id;
    public String name;
    public SpecialInfo[] goals;
    public byte npcType;
    public byte[] requirements;

    public short price;
    public boolean unlocked;
    public byte grade;
    public int experience;
    public short[] statValues;
}
