import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The bag of /itsbin items behind c: owned ActiveSkill entries, each with a count. Equipment
 * (typeIndex 0-2) never stacks, because every piece has its own level and socket.
 */
public final class Inventory {

    // Entries 0..size-1 and their counts.
    public ActiveSkill[] items;
    public int[] counts;
    public int size;

    public Inventory() {
        setCapacity(60);
    }

    /**
     * Empties the bag and sets the most entries it holds.
     */
    public final void setCapacity(int capacity) {
        items = new ActiveSkill[capacity];
        counts = new int[capacity];
        size = 0;
    }

    /**
     * Adds amount of item itemId (despite the name). Returns false when the bag runs out of
     * room; the pieces added until then stay.
     */
    public final boolean addItem(int itemId, int amount) {
        for (int i = 0; i < amount; i++) {
            ActiveSkill item = getItem(itemId);
            if (item != null && item.template.typeIndex > 2) {
                counts[indexOf(item)] += amount - i;
                return true;
            }
            if (size == items.length) {
                return false;
            }
            items[size] = new ActiveSkill(itemId);
            counts[size++] = 1;
        }
        return true;
    }

    /**
     * Removes amount of this entry; the entry goes when none is left.
     */
    public final void removeItem(ActiveSkill item, int amount) {
        int i = indexOf(item);
        if (i < 0 || (counts[i] -= amount) > 0) {
            return;
        }
        System.arraycopy(items, i + 1, items, i, size - i - 1);
        System.arraycopy(counts, i + 1, counts, i, size - i - 1);
        items[--size] = null;
    }

    /**
     * The first owned entry of item id itemId, or null.
     */
    public final ActiveSkill getItem(int itemId) {
        for (int i = 0; i < size; i++) {
            if (items[i].itemId == itemId) {
                return items[i];
            }
        }
        return null;
    }

    private int indexOf(ActiveSkill item) {
        for (int i = 0; i < size; i++) {
            if (items[i] == item) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Three slots indexed by typeIndex, holding the entries whose equipped flag is set.
     */
    public final ActiveSkill[] getEquipped() {
        ActiveSkill[] slots = new ActiveSkill[3];
        for (int i = 0; i < size; i++) {
            if (items[i].equipped) {
                slots[items[i].template.typeIndex] = items[i];
            }
        }
        return slots;
    }

    /**
     * Per entry: itemId, count, level, gemId and equipped, after the entry count.
     */
    public final void save(DataOutputStream stream) throws Exception {
        stream.writeShort(size);
        for (int i = 0; i < size; i++) {
            stream.writeShort(items[i].itemId);
            stream.writeInt(counts[i]);
            stream.writeByte(items[i].level);
            stream.writeShort(items[i].gemId);
            stream.writeBoolean(items[i].equipped);
        }
    }

    public final void load(DataInputStream stream) throws Exception {
        setCapacity(items.length);
        for (int n = stream.readShort(); size < n; size++) {
            ActiveSkill item = items[size] = new ActiveSkill(stream.readShort());
            counts[size] = stream.readInt();
            item.level = stream.readByte();
            item.gemId = stream.readShort();
            item.equipped = stream.readBoolean();
        }
    }
}
