package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Collections;
import java.util.Set;

/**
 * Builds resolved parent tables for types whose parents are known when they are built.
 */
public final class ParentTableFactory {
    private ParentTableFactory() {
    }

    public static ParentTable create(TypeInfo superType) {
        // A type built this way has no interfaces.
        return create(superType, Collections.emptySet());
    }

    /**
     * The super type may be null. Super visibility is not checked for such tables.
     */
    public static ParentTable create(TypeInfo superType, Set<TypeInfo> interfaces) {
        final ParentTable table = new StandardParentTable();
        // The table is resolved before it is returned, so isResolved is already true. The given
        // parents must already have resolved tables.
        table.resolve(superType, interfaces, false);
        return table;
    }
}
