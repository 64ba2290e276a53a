/**
 * Plain record of an id, label, value, kind, duration and flags.
 */
public final class SpecialInfo {

    public short id;
    public String label;
    public short value;
    public byte kind;
    public short duration;
    public byte flags;
}
