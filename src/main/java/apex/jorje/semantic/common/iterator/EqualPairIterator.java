/*
 * Pairs the elements of two iterables by position and stops as soon as either side runs out. The
 * factory first compares the two sizes; when they differ, it joins each side into a
 * comma-separated listing and raises an assertion that carries both listings. Because the listings
 * are built before the assert, that work is done even when assertions are disabled, and iteration
 * then silently stops at the shorter side. Each iterator() call on the returned Iterable opens
 * fresh iterators over both sources, so it can be walked more than once.
 */
package apex.jorje.semantic.common.iterator;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * An iteration of pairs across two separate iterators. if one of the iterators has more elements than the other, the
 * iteration will simply stop early
 */
public class EqualPairIterator<T, U> implements Iterator<Pair<T, U>> {
    private final Iterator<T> left;
    private final Iterator<U> right;

    private EqualPairIterator(Iterator<T> left, Iterator<U> right) {
        this.left = left;
        this.right = right;
    }

    public static <T, U> Iterable<Pair<T, U>> iterable(Iterable<T> left, Iterable<U> right) {
        return iterable(left, Object::toString, right, Object::toString);
    }

    /**
     * Iterables.size may walk a non-Collection iterable fully, so each source is traversed for the
     * size check and possibly again for the listing, before any pairs are produced.
     */
    private static <T, U> Iterable<Pair<T, U>> iterable(Iterable<T> left, Function<Object, String> leftFormatter, Iterable<U> right, Function<Object, String> rightFormatter) {
        if (Iterables.size(left) != Iterables.size(right)) {
            String leftStr = StreamSupport.stream(left.spliterator(), false)
                    .map(leftFormatter::apply)
                    .collect(Collectors.joining(", "));

            String rightStr = StreamSupport.stream(right.spliterator(), false)
                    .map(rightFormatter::apply)
                    .collect(Collectors.joining(", "));

            // With left [a, b] and right [1], the message reads "collections size do not match",
            // then "left: a, b", then "right: 1".
            assert Iterables.size(left) == Iterables.size(right) : "collections size do not match\n"
                    + "left: " + leftStr + "\n"
                    + "right: " + rightStr;
        }

        return () -> new EqualPairIterator<>(
                left.iterator(),
                right.iterator()
        );
    }

    @Override
    public boolean hasNext() {
        // Both sides must have an element, so the shorter source decides the length.
        return left.hasNext() && right.hasNext();
    }

    @Override
    public Pair<T, U> next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        return new Pair<>(
                left.next(),
                right.next()
        );
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Cannot remove via iterator");
    }
}
