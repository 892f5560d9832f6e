package apex.jorje.semantic.common.iterable;

import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Iterator;
import java.util.Objects;
import java.util.stream.Stream;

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
        // Unlike ExtendedTypeIterable, this keeps no seen set; the walk ends when superType
        // returns null.
        return Stream.iterate(start, Objects::nonNull, type -> type.parents().superType()).iterator();
    }
}
