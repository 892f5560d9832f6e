/*
 * Yields the indices of a bit set's set bits from lowest to highest, finding each next index ahead
 * of time so hasNext is only a sign check.
 */
package apex.jorje.semantic.common.iterator;

import java.util.BitSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the indices of the set bits of a bit set, in ascending order.
 */
public class BitSetIterator implements Iterator<Integer> {
    private final BitSet bitSet;
    /**
     * Holds -1 once nextSetBit finds no more bits; for bits {2, 5} it goes 2, 5, -1.
     */
    private int next;

    public BitSetIterator(BitSet bitSet) {
        this.bitSet = bitSet;
        this.next = bitSet.nextSetBit(0);
    }

    @Override
    public boolean hasNext() {
        return next >= 0;
    }

    @Override
    public Integer next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        final int current = next;
        next = bitSet.nextSetBit(current + 1);
        return current;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Cannot remove via iterator");
    }
}
