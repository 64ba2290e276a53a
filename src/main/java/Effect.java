/**
 * A status effect in one of the nine slots 0-8: carried by an actor to pass on when it hits, or a
 * timed effect on the actor that received it.
 */
public final class Effect {

    public int slot;
    // False once a timed effect has run out; the owner then drops it.
    public boolean active;
    // Chance and strength: slot 2 reads valueA/valueB, slot 8 reads valueC/valueD.
    public int valueA, valueB, valueC, valueD;
    // Ticks left, or -1 for a carried effect that never runs out.
    private int ticks = -1;

    public Effect(int slot) {
        this.slot = slot;
    }

    /**
     * With onOwner false, arms a carried effect with chance a and strength b. With onOwner true,
     * starts the effect on owner for a ticks.
     */
    public final void attach(Actor owner, boolean onOwner, int a, int b) {
        valueA = valueC = a;
        valueB = valueD = b;
        ticks = onOwner ? a : -1;
        active = true;
    }

    public final void update() {
        if (ticks >= 0 && --ticks < 0) {
            active = false;
        }
    }

    /**
     * Slots 2, 3, 4 and 8 are the debuffs passed on by hits; the others are an equipped actor's
     * own effects.
     */
    public static boolean isBuff(int slot) {
        return slot != 2 && slot != 3 && slot != 4 && slot != 8;
    }
}
