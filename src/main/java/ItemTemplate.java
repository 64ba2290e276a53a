/**
 * Plain data holder with public fields and no behaviour.
 */
public final class ItemTemplate {
    public byte kind;
    public String name;
    public SpecialInfo[] effects;
    public byte rank;
    public byte[] requirements;

    public short price;
    public boolean unlocked;
    public byte grade;
    public int experience;
    public short[] statValues;
}
