/*
 * Replaces type parameters with other types. getResolutionMap pairs the declared parameters of a
 * generic root with the arguments of a reified type. The convertType overloads walk a type with a
 * visitor, replacing each ArgumentTypeInfo either from that map or with Object. A generic type is
 * rebuilt through GenericTypeInfoFactory only when one of its arguments changed; otherwise the
 * same instance comes back, and convertParameters relies on that identity to reuse Parameter
 * objects. Map keys are equivalence wrappers, so lookups go by type equivalence rather than by
 * identity.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Equivalence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Replaces type parameters (T, K, V, ...) by bound types, also inside generic types such as
 * List&lt;T&gt;.
 */
public class ArgumentTypeInfoConverter {
    private ArgumentTypeInfoConverter() {
    }

    /**
     * Maps each type parameter of the root declaration to the type bound at the same position in
     * the reified type.
     */
    public static Map<Equivalence.Wrapper<? extends TypeInfo>, TypeInfo> getResolutionMap(
            GenericTypeInfo targetType, TypeInfo rootUnreifiedType) {
        final List<TypeInfo> parameters = rootUnreifiedType.getTypeArguments();
        final List<TypeInfo> arguments = targetType.getTypeArguments();
        final Map<Equivalence.Wrapper<? extends TypeInfo>, TypeInfo> map = new HashMap<>();
        // Pairs are taken by position up to the shorter list. For example, parameters [K, V] with
        // arguments [String] map only K to String.
        for (int i = 0; i < Math.min(parameters.size(), arguments.size()); i++) {
            // Keying by the equivalence wrapper lets an equivalent but distinct ArgumentTypeInfo
            // instance find this entry.
            map.put(parameters.get(i).getEquivalenceWrapper(), arguments.get(i));
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Parameters missing from the map are left as they are.
     */
    public static TypeInfo convertType(Map<Equivalence.Wrapper<? extends TypeInfo>, TypeInfo> map, TypeInfo type) {
        // For example, the map {T -> Integer} turns List<T> into List<Integer>, and turns Map<T,
        // K> into Map<Integer, K> when K is not in the map.
        return convert(type, argument -> map.getOrDefault(argument.getEquivalenceWrapper(), argument));
    }

    /**
     * Replaces every type parameter by Object.
     */
    public static TypeInfo convertType(TypeInfo type) {
        return convert(type, argument -> TypeInfos.OBJECT);
    }

    /**
     * Lists, sets and maps get Object for their type parameters; any other generic type is reduced
     * to its declaration.
     */
    public static TypeInfo convertListSetMapType(TypeInfo type) {
        // A type without type arguments holds nothing to substitute, so it is returned as it is.
        if (!GenericTypeInfoUtil.isGenericType(type)) {
            return type;
        }
        // For example, List<T> becomes List<Object>, while a generic Foo<String> that is not a
        // list, set or map becomes its declaration Foo.
        return CollectionTypeInfoUtil.isMapOrCollection(type)
                ? convertType(type)
                : GenericTypeInfoUtil.getRootType(type);
    }

    public static List<Parameter> convertParameters(Map<Equivalence.Wrapper<? extends TypeInfo>, TypeInfo> map,
            List<Parameter> parameters) {
        return convertParameters(parameters, type -> convertType(map, type));
    }

    /**
     * Replaces every type parameter in the parameter types by Object.
     */
    public static List<Parameter> convertParameters(List<Parameter> parameters) {
        return convertParameters(parameters, ArgumentTypeInfoConverter::convertType);
    }

    private static List<Parameter> convertParameters(List<Parameter> parameters, Function<TypeInfo, TypeInfo> converter) {
        final List<Parameter> converted = new ArrayList<>(parameters.size());
        for (Parameter parameter : parameters) {
            final TypeInfo type = converter.apply(parameter.getType());
            // Reference equality works here because convert returns the same instance when nothing
            // changed. In that case the original Parameter is kept; otherwise a new one copies the
            // defining type, name and modifiers and takes the new type.
            converted.add(type == parameter.getType()
                    ? parameter
                    : Parameter.builder()
                            .setDefiningType(parameter.getDefiningType())
                            .setName(parameter.getName())
                            .setModifiers(parameter.getModifierInfo())
                            .setType(type)
                            .build());
        }
        // The result keeps the input order and cannot be modified.
        return Collections.unmodifiableList(converted);
    }

    private static TypeInfo convert(TypeInfo type, Function<TypeInfo, TypeInfo> argumentConverter) {
        return type.accept(new TypeInfoVisitor.Default<TypeInfo>() {
            @Override
            protected TypeInfo _default(TypeInfo type) {
                // Types that are neither type parameters nor generic types hold nothing to replace
                // and pass through untouched.
                return type;
            }

            @Override
            public TypeInfo visit(ArgumentTypeInfo type) {
                return argumentConverter.apply(type);
            }

            @Override
            public TypeInfo visit(GenericTypeInfo type) {
                final List<TypeInfo> arguments = new ArrayList<>(type.getTypeArguments().size());
                boolean changed = false;
                for (TypeInfo argument : type.getTypeArguments()) {
                    // Each argument is visited with this same visitor, so nested generics such as
                    // Map<K, List<V>> are substituted at every level.
                    final TypeInfo converted = argument.accept(this);
                    changed |= converted != argument;
                    arguments.add(converted);
                }
                // A changed type is rebuilt from its root declaration with the new arguments.
                return changed
                        ? GenericTypeInfoFactory.create(type.getRootUnreifiedType(), arguments)
                        : type;
            }
        });
    }
}
