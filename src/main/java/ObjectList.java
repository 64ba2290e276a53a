/**
 * Growable array of non-null objects with equality-based search and removal, plus getters that
 * cast elements for callers. Elements fill slots 0..size-1 in insertion order. add grows storage
 * by doubling, removal shifts later elements down, and clear drops back to a fresh ten-slot array.
 * size is a public field, so writing it directly bypasses these rules.
 */
public final class ObjectList {

    public ObjectList() {
        this(10);
    }
    private Object[] elements;
    private ObjectList(int capacity) {
        this(capacity, 0);
    }
    private ObjectList(int capacity, int initialSize) {
        elements = new Object[capacity];
        this.size = initialSize;
    }

    public int size;
    /**
     * Null is ignored, so add never stores null.
     */
    public final void add(Object element) {
        if (element == null) {
            return;
        }
        ensureCapacity(size + 1);
        elements[size++] = element;
    }
    /**
     * Doubles the capacity, or jumps straight to minCapacity when doubling is too small: adding
     * the 11th element to 10 slots gives 20.
     */
    private void ensureCapacity(int minCapacity) {
        int oldCapacity = elements.length;
        if (minCapacity > oldCapacity) {
            Object[] oldData = elements;
            int newCapacity = oldCapacity * 2;
            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }
            elements = new Object[newCapacity];
            // Only the first size slots are copied; the rest of the new array starts null.
            System.arraycopy(oldData, 0, elements, 0, size);
        }
    }
    /**
     * Removes only the first element equal to the argument.
     */
    public final void remove(Object element) {
        if (element == null) {
            return;
        }
        for (int i = 0; i < size; i++) {
            if (elements[i].equals(element)) {
                removeAt(i);
                return;
            }
        }
    }
    /**
     * Shifts the tail left by one and nulls the freed last slot so it keeps no stale reference.
     * With size 5 and index 1, elements 2..4 move to 1..3 and slot 4 is cleared.
     */
    public final void removeAt(int index) {
        if (index < 0 || index > size) {
            throw new ArrayIndexOutOfBoundsException(index + " index <> " + size);
        }
        int shiftCount = size - 1 - index;
        System.arraycopy(elements, index + 1, elements, index, shiftCount);
        elements[--size] = null;
    }
    /**
     * Nulls every old slot and then replaces the array, so capacity returns to 10 however large it
     * had grown.
     */
    public final void clear() {
        for (int i = 0; i < elements.length; i++) {
            elements[i] = null;
        }
        elements = new Object[10];
        size = 0;
    }
    public final Object get(int index) {
        if (index < 0 || index > size) {
            throw new ArrayIndexOutOfBoundsException(index + " index <> " + size);
        }
        return elements[index];
    }
    /**
     * Returns the first position matched by equals, or -1.
     */
    public final int indexOf(Object element) {
        for (int i = 0; i < size; i++) {
            if (elements[i].equals(element)) {
                return i;
            }
        }
        return -1;
    }
    /**
     * dest must have room for size elements.
     */
    public final void copyTo(Object[] dest) {
        System.arraycopy(elements, 0, dest, 0, size);
    }

    /**
     * Parses the element's toString, so an Integer 42 returns 42. Text that is not a number makes
     * parseInt throw NumberFormatException to the caller.
     */
    public final int getInt(int index) {
        try {
            return Integer.parseInt(getString(index));
        } catch (ClassCastException e) {
            try {
                return (Integer) get(index);
            } catch (NumberFormatException e2) {
                throw new NumberFormatException("NumberIllegalFormat");
            }
        }
    }
    /**
     * Any exception while fetching or converting the element yields empty text instead.
     */
    private String getString(int index) {
        try {
            return get(index).toString();
        } catch (Exception e) {
            return ("");
        }
    }

    /**
     * These getters cast without checking, so an element of another type throws
     * ClassCastException.
     */
    public final ItemInstance getItemAt(int index) {
        return (ItemInstance) get(index);
    }
    public final Unit getUnitAt(int i) {
        return (Unit) get(i);
    }
    public final SkillState getSkillStateAt(int i) {
        return (SkillState) get(i);
    }
    public final Actor getActor(int i) {
        return (Actor) get(i);
    }
}
