/*
 * Static helpers shared by annotation rules. The two validate overloads test a method's parameter
 * and return types, or a field's type, with visitors that return true for an allowed type, and
 * report each rejected type as a node error. The other helpers check that a top-level compiled
 * type carries global, public or the test annotation, and answer questions about ConnectApi types
 * and their serializer or deserializer annotations.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.VoidResult;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

public class AnnotationRuleUtil {

    static void validate(MethodContext context, ModifierOrAnnotationTypeInfo modifier,
                         TypeInfoVisitor<Boolean> parameterTypeVisitor,
                         TypeInfoVisitor<Boolean> returnTypeVisitor) {
        MethodInfo method = context.getMethodInfo();
        for (TypeInfo parameter : method.getParameterTypes()) {
            // Every parameter is checked, so a method with two unsupported parameter types gets
            // two errors, each naming the modifier and the rejected type.
            if (!parameter.accept(parameterTypeVisitor)) {
                context.addNodeError(I18nSupport.getLabel("method.does.not.support.parameter.type",
                    modifier, parameter));
            }
        }

        // The return type is checked even when parameter checks already failed.
        if (!method.getReturnType().accept(returnTypeVisitor)) {
            context.addNodeError(I18nSupport.getLabel("method.does.not.support.return.type",
                modifier, method.getReturnType()));
        }
    }

    static void validate(FieldContext context, ModifierOrAnnotationTypeInfo modifier,
                         TypeInfoVisitor<Boolean> visitor) {
        FieldInfo field = context.getFieldInfo();

        if (!field.getType().accept(visitor)) {
            context.addNodeError(I18nSupport.getLabel("field.does.not.support.type",
                modifier, field.getType()));
        }
    }

    public static Result<Void> validateHasTopLevelModifiers(Compilation compilation) {
        // Types that are not top level pass without any modifier check.
        if (TypeInfoUtil.isTopLevel(compilation.getDefiningType())) {
            ModifierGroup modifiers = compilation.getDefiningType().getModifiers();
            // Example: a top-level class with only the test annotation and no access modifier
            // passes; one with none of the three gets the error.
            if (!modifiers.has(ModifierTypeInfos.GLOBAL)
                && !modifiers.has(ModifierTypeInfos.PUBLIC)
                && !modifiers.has(AnnotationTypeInfos.IS_TEST)) {
                return VoidResult.error(I18nSupport.getLabel(
                    "toplevel.must.be.public.or.global"));
            }
        }

        return VoidResult.of();
    }

    public static boolean isConnectApiAndNotBatchResult(TypeInfo type) {
        // The name comparison is case-sensitive, so only the exact name BatchResult is excluded
        // from the ConnectApi namespace.
        return Namespaces.CONNECT_API.equals(type.getNamespace())
            && !type.getApexName().equals("BatchResult");
    }

    public static boolean hasConnectDeserializer(AccessEvaluator evaluator, TypeInfo type) {
        // Both the annotation and the evaluator's answer are required; because of short-circuit
        // evaluation, the evaluator is asked only when the annotation is present.
        return type.getModifiers().has(AnnotationTypeInfos.USE_CONNECT_DESERIALIZER)
                && evaluator.hasConnectDeserializer(type);
    }

    public static boolean hasConnectSerializer(TypeInfo type) {
        // Unlike the deserializer check, this looks only at the annotation and consults no access
        // evaluator.
        return type.getModifiers().has(AnnotationTypeInfos.USE_CONNECT_SERIALIZER);
    }

}
