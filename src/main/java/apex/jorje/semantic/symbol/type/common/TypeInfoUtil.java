/*
 * Static helpers that answer structural questions about a type info. They cover nesting and the
 * enclosing type, test status, ancestry, placeholder type arguments, whether a type is a fast-call
 * type, and which type to emit. Each helper is stateless and builds on the TypeInfo accessors and
 * the iterables shown in the imports.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.common.iterable.EnclosingTypeIterable;
import apex.jorje.semantic.common.iterable.ExtendedTypeIterable;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.WrapperTypeInfos;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;

import java.util.List;

public class TypeInfoUtil {
    private TypeInfoUtil() {

    }

    public static boolean isTopLevel(TypeInfo type) {
        return type.getEnclosingType() == null;
    }

    public static boolean isInnerType(TypeInfo type) {
        return type.getEnclosingType() != null;
    }

    public static TypeInfo getTopLevel(TypeInfo type) {
        // Goes up exactly one level: it returns the type itself when nothing encloses it,
        // otherwise its direct enclosing type.
        return isTopLevel(type) ? type : type.getEnclosingType();
    }

    public static boolean isInnerTypeOfAnonymous(TypeInfo type) {
        return isInnerType(type) && type.getEnclosingType().getUnitType() == UnitType.ANONYMOUS;
    }

    public static boolean isTestClass(TypeInfo type) {
        // True as soon as any type yielded by the enclosing-type walk from the given type carries
        // the test modifier.
        return MoreIterables.ensureAny(new EnclosingTypeIterable(type),
                input -> input.getModifiers().isTest());
    }

    public static boolean isInTestClass(Member member) {
        return isTestClass(member.getDefiningType());
    }

    public static boolean isFastCallType(TypeInfo type) {
        // Unresolved types are never fast-call. Resolved maps and collections, and the system list
        // iterator, are.
        return type.isResolved()
                && (CollectionTypeInfoUtil.isMapOrCollection(type)
                || TypeInfoEquivalence.isEquivalent(type, WrapperTypeInfos.SYSTEM_LIST_ITERATOR));
    }

    public static boolean isConstructable(TypeInfo type) {
        // Constructable exactly when the type's method table has at least one constructor.
        return !type.methods().constructors().isEmpty();
    }

    public static boolean isAncestor(TypeInfo type, TypeInfo ancestor) {
        // Compares by equivalence rather than identity while walking the types from
        // ExtendedTypeIterable.
        for (TypeInfo current : new ExtendedTypeIterable(type)) {
            if (TypeInfoEquivalence.isEquivalent(current, ancestor)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsPlaceholders(GenericTypeInfo type) {
        return containsPlaceholders(type.getTypeArguments());
    }

    public static boolean containsPlaceholders(List<TypeInfo> argumentTypes) {
        // True when any one argument has a placeholder; an empty list gives false.
        return MoreIterables.ensureAny(argumentTypes, TypeNameUtil.HAS_PLACEHOLDER);
    }

    public static TypeInfo getEmitType(TypeInfo type) {
        // Maps and collections keep their full generic type, while other types are reduced to
        // their root type.
        return CollectionTypeInfoUtil.isMapOrCollection(type) ? type : GenericTypeInfoUtil.getRootType(type);
    }

    public static TypeInfo peelType(TypeInfo type) {
        // Peels just one level, so a list of lists of X gives a list of X, and non-lists come back
        // unchanged.
        return CollectionTypeInfoUtil.isList(type) ? CollectionTypeInfoUtil.getElementType(type) : type;
    }
}
