package apex.jorje.semantic.common.iterable;

import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks from a type up its chain of super types, starting with the type itself. Interfaces a type
 * implements or extends are not part of the walk. A null start gives an empty walk.
 */
public class SuperTypeIterable implements Iterable<TypeInfo> {
    private final TypeInfo start;

    public SuperTypeIterable(TypeInfo start) {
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
                next = current.parents().superType();
                return current;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Cannot remove via iterator");
            }
        };
    }
}
