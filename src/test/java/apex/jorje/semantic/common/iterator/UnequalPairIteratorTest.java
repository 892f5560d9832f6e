/*
 * TestNG checks that NotEqualPairIterator pads the shorter list with nulls on either side, yields
 * nothing for empty inputs, and throws on next past the end.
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

public class UnequalPairIteratorTest {
    private static final List<String> STRINGS = ImmutableList.of("foo", "bar");

    private static final List<Integer> INTEGERS = ImmutableList.of(1, 2, 3);

    private static final List<String> EMPTY_LIST = Collections.emptyList();

    @Test
    public void testEmptyList() {
        Iterator<Pair<String, String>> it = NotEqualPairIterator.iterable(EMPTY_LIST, EMPTY_LIST).iterator();

        assertThat(it.hasNext(), is(false));
    }

    @Test
    public void testShorterLeft() {
        Iterator<Pair<String, Integer>> it = NotEqualPairIterator.iterable(STRINGS, INTEGERS).iterator();

        assertThat(it.hasNext(), is(true));
        checkPair("foo", 1, it);

        assertThat(it.hasNext(), is(true));
        checkPair("bar", 2, it);

        assertThat(it.hasNext(), is(true));
        // The two-element left list is exhausted on the third step, so left is null while the
        // right side still supplies 3.
        checkPair(null, 3, it);

        // Iteration ends only once the longer, three-element list is consumed.
        assertThat(it.hasNext(), is(false));
    }

    @Test
    public void testShorterRight() {
        Iterator<Pair<Integer, String>> it = NotEqualPairIterator.iterable(INTEGERS, STRINGS).iterator();

        assertThat(it.hasNext(), is(true));
        checkPair(1, "foo", it);

        assertThat(it.hasNext(), is(true));
        checkPair(2, "bar", it);

        assertThat(it.hasNext(), is(true));
        // Mirror of the shorter-left case: the right list runs out first, so right is null beside
        // 3.
        checkPair(3, null, it);

        assertThat(it.hasNext(), is(false));
    }

    @Test(expectedExceptions = NoSuchElementException.class)
    public void testNoSuchElement() {
        Iterator<Pair<String, String>> it = NotEqualPairIterator.iterable(EMPTY_LIST, EMPTY_LIST).iterator();
        // Both sides are empty, so hasNext is false and next must throw NoSuchElementException.
        it.next();
    }

    private <T, U> void checkPair(T left, U right, Iterator<Pair<T, U>> it) {
        Pair<T, U> pair = it.next();

        assertThat("Unexpected left: " + pair.toString(), left, is(pair.left));
        assertThat("Unexpected right: " + pair.toString(), right, is(pair.right));
    }
}
