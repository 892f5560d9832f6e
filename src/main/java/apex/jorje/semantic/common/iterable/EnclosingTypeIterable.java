package apex.jorje.semantic.common.iterable;

import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Iterator;
import java.util.Objects;
import java.util.stream.Stream;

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
        // Stops once getEnclosingType returns null; each new iterator starts again from start.
        return Stream.iterate(start, Objects::nonNull, TypeInfo::getEnclosingType).iterator();
    }
}
