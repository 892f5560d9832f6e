/*
 * Pairs the elements of two iterables by position until both are exhausted, padding the shorter
 * side with null. The returned Iterable opens fresh iterators on each iterator() call, and removal
 * is rejected.
 */
package apex.jorje.semantic.common.iterator;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iteration of pairs across two iterators that expects not to be the same length, which will fill out small values
 * with nulls
 */
public class NotEqualPairIterator<Left, Right> implements Iterator<Pair<Left, Right>> {
    private final Iterator<Left> left;
    private final Iterator<Right> right;

    private NotEqualPairIterator(Iterator<Left> left, Iterator<Right> right) {
        this.left = left;
        this.right = right;
    }

    public static <Left, Right> Iterable<Pair<Left, Right>> iterable(Iterable<Left> left, Iterable<Right> right) {
        return () -> new NotEqualPairIterator<>(
            left.iterator(),
            right.iterator()
        );
    }

    @Override
    public boolean hasNext() {
        // Continues while either side has elements, so the length equals the longer source.
        return left.hasNext() || right.hasNext();
    }

    @Override
    public Pair<Left, Right> next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        return new Pair<>(
            next(left),
            next(right)
        );
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Cannot remove via iterator");
    }

    private <T> T next(Iterator<T> iterator) {
        // A null in a Pair can be either padding for an exhausted side or a real null element from
        // the source.
        return iterator.hasNext() ? iterator.next() : null;
    }
}
