package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;

/**
 * Builds resolved method tables for built-in types. Two methods with the same signature are an
 * error.
 */
public final class MethodTableFactory {
    private MethodTableFactory() {
    }

    public static MethodTable create(MethodInfo... methods) {
        return create(new StandardMethodTable(), ImmutableList.copyOf(methods));
    }

    public static MethodTable create(MethodTable table, Iterable<MethodInfo> methods) {
        for (MethodInfo method : methods) {
            // throwIfError turns a duplicate into an exception, so a bad built-in table fails here
            // instead of at lookup.
            table.addNoDuplicatesAllowed(method).throwIfError();
        }
        return table.resolve();
    }

    /**
     * The super type's methods, constructors left out, followed by the given ones; a given method
     * replaces an inherited one of the same signature.
     */
    public static MethodTable create(TypeInfo superType, MethodInfo... methods) {
        MethodTable table = new StandardMethodTable();
        // Constructors are not inherited, so the super type's constructors never reach the
        // subtype's table.
        for (MethodInfo method : Collections2.filter(superType.methods().all(),
                Predicates.not(MethodTable.CONSTRUCTORS_ONLY))) {
            table.addNoDuplicatesAllowed(method).throwIfError();
        }
        for (MethodInfo method : methods) {
            // This loop must run after the inherited one. addDuplicatesAllowed replaces an
            // inherited entry, whereas the no-duplicates add would reject the override.
            table.addDuplicatesAllowed(method).throwIfError();
        }
        return table.resolve();
    }

    /**
     * An empty, unresolved table of the kind the type needs: SObject types keep statics apart.
     */
    public static MethodTable createForType(TypeInfo type) {
        return type.getBasicType() == BasicType.SOBJECT ? new MultipleMethodTable() : new StandardMethodTable();
    }
}
