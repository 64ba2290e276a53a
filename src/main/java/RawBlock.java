/**
 * Pairs a short array with an int type code and has no behaviour of its own.
 */
public final class RawBlock {
    public short[] data;
    public int type;
}
