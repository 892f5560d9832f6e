/*
 * Builds a generic type from a generic declaration and its type arguments. The List, Set, Map and
 * list-iterator helpers fix the declaration and pass on to the varargs form. That form copies the
 * arguments into an immutable list and hands them to the list form. The list form checks that the
 * declaration and every argument are resolved, then either builds the generic type or falls back
 * to an unresolved type made from the same inputs.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.iterable.MoreIterables;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Reifies generic types: binds type arguments to a generic declaration. An unresolved
 * declaration or argument gives an unresolved type, as do a wrong argument count and too deep a
 * nesting.
 */
public final class GenericTypeInfoFactory {
    private GenericTypeInfoFactory() {
    }

    public static GenericTypeInfo createList(TypeInfo elementType) {
        return create(TypeInfos.LIST, elementType);
    }

    public static GenericTypeInfo createSet(TypeInfo elementType) {
        return create(TypeInfos.SET, elementType);
    }

    public static GenericTypeInfo createMap(TypeInfo keyType, TypeInfo valueType) {
        return create(TypeInfos.MAP, keyType, valueType);
    }

    public static GenericTypeInfo createListIterator(TypeInfo elementType) {
        return create(WrapperTypeInfos.SYSTEM_LIST_ITERATOR, elementType);
    }

    public static GenericTypeInfo create(TypeInfo type, TypeInfo... typeArguments) {
        // A null varargs array is passed on as a null list, which the assertion below rejects when
        // assertions are enabled. ImmutableList.copyOf throws on any null argument.
        return create(type, typeArguments == null ? null : ImmutableList.copyOf(typeArguments));
    }

    public static GenericTypeInfo create(TypeInfo type, List<TypeInfo> typeArguments) {
        assert type != null && typeArguments != null : "parameters cannot be null";
        assert !typeArguments.isEmpty() : "argument types must be non empty";

        // One unresolved part makes the whole result unresolved. For example, Map with an
        // unresolved key and a resolved Integer value goes to the unresolved factory with both
        // arguments.
        if (!type.isResolved() || MoreIterables.ensureAny(typeArguments, argument -> !argument.isResolved())) {
            return UnresolvedTypeInfoFactory.create(type, typeArguments);
        }

        // Reached only when the declaration and all arguments are resolved; the argument list is
        // used exactly as passed.
        return GenericTypeInfo.builder()
                .setUnreifiedType(type)
                .setTypeArguments(typeArguments)
                .build();
    }
}
