package apex.jorje.semantic.common.iterable;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.parent.ParentTable;

import com.google.common.collect.Sets;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Walks a type and everything it extends, starting with the type itself: for a class its chain
 * of super types, for an interface the interfaces it extends. The walk is breadth first and
 * yields each type once, so an interface reached along two paths comes after both of them. A
 * null start gives an empty walk.
 */
public class ExtendedTypeIterable implements Iterable<TypeInfo> {
    private final TypeInfo start;

    public ExtendedTypeIterable(TypeInfo start) {
        this.start = start;
    }

    @Override
    public Iterator<TypeInfo> iterator() {
        return new Iterator<TypeInfo>() {
            private final Deque<TypeInfo> queue = new ArrayDeque<>();
            // Seen is decided by identity, not equals, so equal but distinct TypeInfo objects are
            // both walked.
            private final Set<TypeInfo> seen = Sets.newIdentityHashSet();

            {
                // The start goes through enqueue too, so a null start leaves the queue empty, and
                // a parent leading back to the start is not walked again.
                enqueue(start);
            }

            @Override
            public boolean hasNext() {
                return !queue.isEmpty();
            }

            @Override
            public TypeInfo next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // Parents are queued only as a type is handed out, so the walk is lazy.
                final TypeInfo current = queue.remove();
                final ParentTable parents = current.parents();
                // An interface's parents are the interfaces it extends; any other type follows
                // only its super type, not the interfaces it implements.
                if (current.getUnitType() == UnitType.INTERFACE) {
                    for (TypeInfo parent : parents.immediateInterfaces()) {
                        enqueue(parent);
                    }
                } else {
                    enqueue(parents.superType());
                }
                return current;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Cannot remove via iterator");
            }

            private void enqueue(TypeInfo type) {
                if (type != null && seen.add(type)) {
                    queue.add(type);
                }
            }
        };
    }
}
