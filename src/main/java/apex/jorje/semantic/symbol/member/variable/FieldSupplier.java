package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Creates the field of a given name on demand, or answers null when there is none.
 */
@FunctionalInterface
public interface FieldSupplier {
    /**
     * referencingType is the type whose code names the field. The result is null when no such
     * field exists.
     */
    FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name);
}
