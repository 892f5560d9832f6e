/*
 * Static helpers that turn lists of types, parsed formal parameters or existing parameters into
 * unmodifiable lists of Parameter nodes for one defining type. Each helper keeps the input order
 * and size.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.ast.FormalParameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class ParameterUtil {
    private ParameterUtil() {
    }

    /**
     * Names come from position: types Integer and String become parameters arg0 and arg1.
     */
    public static List<Parameter> toNamed(TypeInfo definingType, List<TypeInfo> parameterTypes) {
        ImmutableList.Builder<Parameter> builder = ImmutableList.builder();
        for (int i = 0; i < parameterTypes.size(); i++) {
            builder.add(Parameter.builder()
                    .setDefiningType(definingType)
                    .setName("arg" + i)
                    .setType(parameterTypes.get(i))
                    .build());
        }
        return builder.build();
    }

    /**
     * No name or modifiers are set, so each parameter keeps the builder's nameless default and
     * STATEMENT_EXECUTED modifiers.
     */
    public static List<Parameter> toHidden(TypeInfo definingType, List<TypeInfo> parameterTypes) {
        return parameterTypes.stream()
                .map(parameterType ->
                        Parameter.builder()
                                .setType(parameterType)
                                .setDefiningType(definingType).build())
                .collect(MoreIterables.toUnmodifiableList(parameterTypes.size()));
    }

    /**
     * Each modifier group is located at the parameter name and joins the explicit
     * statement-executed marker with the declared modifiers; the type stays a TypeRef until the
     * parameter is resolved.
     */
    public static List<Parameter> toParameter(TypeInfo definingType, List<FormalParameter> parameters) {
        return parameters.stream()
                .map(parameter -> Parameter.builder()
                        .setDefiningType(definingType)
                        .setType(parameter.type)
                        .setName(parameter.name)
                        .setModifiers(ModifierGroup.builder()
                                .setLoc(parameter.name.loc)
                                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                                .addAstModifiers(parameter.modifiers)
                                .build())
                        .build())
                .collect(MoreIterables.toUnmodifiableList(parameters.size()));
    }

    /**
     * Copies point at the new defining type and take each source's current type as an already
     * resolved type, plus its name and modifier group; emitType and any resolved variable are not
     * carried over.
     */
    public static List<Parameter> copy(TypeInfo definingType, List<Parameter> parameters) {
        return parameters.stream()
                .map(
                        parameter -> Parameter.builder()
                                .setDefiningType(definingType)
                                .setType(parameter.getType())
                                .setName(parameter.getName())
                                .setModifiers(parameter.getModifierInfo())
                                .build()
                )
                .collect(MoreIterables.toUnmodifiableList(parameters.size()));
    }
}
