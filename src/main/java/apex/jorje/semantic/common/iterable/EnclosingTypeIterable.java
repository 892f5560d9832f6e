package apex.jorje.semantic.common.iterable;

import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks from a type outward through its enclosing types, starting with the type itself. A null
 * start gives an empty walk.
 */
public class EnclosingTypeIterable implements Iterable<TypeInfo> {
    private final TypeInfo start;

    public EnclosingTypeIterable(TypeInfo start) {
        this.start = start;
    }

    @Override
    public Iterator<TypeInfo> iterator() {
        return new Iterator<TypeInfo>() {
            private TypeInfo next = start;

            @Override
            public boolean hasNext() {
                return next != null;
            }

            @Override
            public TypeInfo next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                final TypeInfo current = next;
                next = current.getEnclosingType();
                return current;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Cannot remove via iterator");
            }
        };
    }
}
