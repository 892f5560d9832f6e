/*
 * Tests that BitSetIterator yields the indices of set bits in ascending order, reports no elements
 * for an empty set, and rejects remove with UnsupportedOperationException.
 */
package apex.jorje.semantic.ast.context;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;

import apex.jorje.semantic.common.iterator.BitSetIterator;

import java.util.BitSet;
import java.util.Iterator;

import org.testng.annotations.Test;

public class BitSetIteratorTest {
    @Test
    public void testIterator() {
        BitSet bitSet = new BitSet();

        assertThat(new BitSetIterator(bitSet).hasNext(), is(false));

        // With bits 10 and 16 set, iteration should yield exactly 10 and then 16, skipping the
        // unset bits between them.
        bitSet.set(10);
        bitSet.set(16);

        BitSetIterator iterator = new BitSetIterator(bitSet);

        assertThat(iterator.hasNext(), is(true));
        assertThat(iterator.next(), is(10));

        assertThat(iterator.hasNext(), is(true));
        assertThat(iterator.next(), is(16));

        // Here, we run out of elements
        assertThat(iterator.hasNext(), is(false));
    }

    @Test(expectedExceptions = java.lang.UnsupportedOperationException.class)
    public void testRemove() {
        BitSet bitSet = new BitSet();
        Iterator iterator = new BitSetIterator(bitSet);
        // remove is called on an empty set before any next; the test only expects the exception.
        iterator.remove();
    }
}
