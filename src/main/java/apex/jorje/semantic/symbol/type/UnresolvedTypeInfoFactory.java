package apex.jorje.semantic.symbol.type;

import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleGroup;
import apex.jorje.semantic.common.util.StringUtil;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Builds the types given to names and references that do not resolve. They keep the name as
 * written, so error messages show it, and are never equivalent to a resolved type.
 */
public final class UnresolvedTypeInfoFactory {
    /**
     * Built by create(String), so this shared instance is flagged unresolved like any other name
     * made here. It is also returned for every unresolved reference.
     */
    private static final TypeInfo UNRESOLVED = create("!Unresolved!");

    /**
     * Not in the annotation table, so a resolved annotation never matches it.
     */
    private static final ModifierOrAnnotationTypeInfo UNRESOLVED_ANNOTATION = StandardAnnotationTypeInfo.builder()
            .setApexName("!UnresolvedAnnotation!")
            .setResolved(false)
            .setRuleGroup(AnnotationRuleGroup.EMPTY)
            .build();

    private UnresolvedTypeInfoFactory() {
    }

    /**
     * The type of an expression or reference that has not been resolved yet, or could not be.
     */
    public static TypeInfo get() {
        return UNRESOLVED;
    }

    /**
     * This is the one shared annotation type used for every annotation that does not resolve.
     */
    public static ModifierOrAnnotationTypeInfo getAnnotation() {
        return UNRESOLVED_ANNOTATION;
    }

    /**
     * The name is kept as the bytecode name, so messages show it as written. setResolved(false)
     * flags the result unresolved.
     */
    public static TypeInfo create(String name) {
        return StandardTypeInfoImpl.builder()
                .setApexBytecodeName(name)
                .setResolved(false)
                .buildResolved();
    }

    /**
     * The parts are joined with dots, e.g. [System, Foo] gives System.Foo.
     */
    public static TypeInfo create(List<String> names) {
        return create(Joiner.on('.').join(names));
    }

    public static TypeInfo createFromIdentifiers(List<Identifier> names) {
        // Each identifier is mapped to its name, then the names are dot-joined, e.g. [ns, Foo]
        // gives ns.Foo.
        return create(names.stream().map(StringUtil.IDENTIFIER_TO_NAME).collect(Collectors.toList()));
    }

    /**
     * A generic declaration used without type arguments.
     */
    public static GenericTypeInfo create(TypeInfo type) {
        return create(type, ImmutableList.of());
    }

    public static GenericTypeInfo create(TypeInfo type, TypeInfo... typeArguments) {
        // The varargs are copied into an immutable list, so later changes to the array do not
        // reach the type.
        return create(type, ImmutableList.copyOf(typeArguments));
    }

    /**
     * A generic type whose declaration or arguments do not resolve, or that binds the wrong number
     * of arguments.
     */
    public static GenericTypeInfo create(TypeInfo type, List<TypeInfo> typeArguments) {
        // The arguments are taken as given, with no check of their count against the declaration.
        return GenericTypeInfo.builder()
                .setUnreifiedType(type)
                .setTypeArguments(typeArguments)
                .buildUnresolved();
    }
}
