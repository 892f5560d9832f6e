/*
 * TestNG checks that EqualPairIterator yields nothing for empty inputs, pairs three-element lists
 * in order, and rejects lists of different sizes at construction time.
 */
package apex.jorje.semantic.common.iterator;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.testng.annotations.Test;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;

public class EqualPairIteratorTest {
    private static final List<String> STRINGS = ImmutableList.of("foo", "bar", "baz");

    private static final List<Integer> INTEGERS = ImmutableList.of(1, 2, 3);

    private static final List<String> EMPTY_LIST = Collections.emptyList();

    @Test
    public void testEmptyList() {
        Iterator<Pair<String, String>> it = EqualPairIterator.iterable(EMPTY_LIST, EMPTY_LIST).iterator();

        assertThat(it.hasNext(), is(false));
    }

    @Test
    public void testNonemptyList() {
        Iterator<Pair<String, Integer>> it = EqualPairIterator.iterable(STRINGS, INTEGERS).iterator();

        assertThat(it.hasNext(), is(true));
        checkPair("foo", 1, it);

        assertThat(it.hasNext(), is(true));
        checkPair("bar", 2, it);

        assertThat(it.hasNext(), is(true));
        checkPair("baz", 3, it);

        // All three elements of both lists have been consumed, so neither side has more.
        assertThat(it.hasNext(), is(false));
    }

    @Test(expectedExceptions = NoSuchElementException.class)
    public void testNoSuchElement() {
        // This case builds a NotEqualPairIterator over two empty lists; calling next with nothing
        // left must throw.
        Iterator<Pair<String, String>> it = NotEqualPairIterator.iterable(EMPTY_LIST, EMPTY_LIST).iterator();
        it.next();
    }

    @Test(expectedExceptions = AssertionError.class)
    public void testUnequalLists() {
        // The AssertionError comes from the assert in the factory's size check, so this passes
        // only when the JVM runs with assertions enabled.
        EqualPairIterator.iterable(STRINGS, EMPTY_LIST).iterator();
    }

    /**
     * Consumes exactly one pair and compares both sides with the is matcher, putting the pair's
     * text in the failure message.
     */
    private <T, U> void checkPair(T left, U right, Iterator<Pair<T, U>> it) {
        Pair<T, U> pair = it.next();

        assertThat("Unexpected left: " + pair.toString(), left, is(pair.left));
        assertThat("Unexpected right: " + pair.toString(), right, is(pair.right));
    }
}
