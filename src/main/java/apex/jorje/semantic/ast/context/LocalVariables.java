package apex.jorje.semantic.ast.context;

import java.util.BitSet;

/**
 * Hands out the local variable slots of one method. {@link #add()} always gives a slot past every
 * slot handed out so far, while {@link #get()} reuses the lowest free slot; {@link #clear(int)}
 * frees a slot.
 */
public class LocalVariables {
    private final BitSet used = new BitSet();
    /**
     * One past the highest slot handed out since the last {@link #clean()}.
     */
    private int next;

    public int add() {
        // used.length() is one past the highest slot in use. With slots 0, 1 and 2 taken and 1
        // cleared, add() gives 3 while get() gives 1.
        final int slot = Math.max(next, used.length());
        return take(slot);
    }

    public int get() {
        return take(used.nextClearBit(0));
    }

    public void clear(int slot) {
        used.clear(slot);
    }

    /**
     * Forgets the free slots above the highest slot in use, so the next {@link #add()} hands them
     * out again.
     */
    public void clean() {
        next = used.length();
    }

    private int take(int slot) {
        used.set(slot);
        // Only clean() lowers next.
        next = Math.max(next, slot + 1);
        return slot;
    }
}
