/*
 * Checks the context of the global modifier through a shared singleton. A global method that is
 * not itself deprecated may not return or take a deprecated type. Every method's parameter and
 * return types must also be global, as checked by a visitor through AnnotationRuleUtil. A global
 * field may not have a deprecated type, and type contexts add no checks.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

public class GlobalContextRule implements AnnotationContextRule {

    private GlobalContextRule() {
    }

    public static AnnotationContextRule get() {
        return INSTANCE;
    }

    @Override
    public void validate(MethodContext context) {
        final MethodInfo method = context.getMethodInfo();
        // A deprecated method may use deprecated types, so the deprecation checks are skipped for
        // it.
        if (method.getModifiers().not(AnnotationTypeInfos.DEPRECATED)) {
            if (method.getReturnType().getModifiers().has(AnnotationTypeInfos.DEPRECATED)) {
                context.addNodeError(
                        I18nSupport.getLabel("global.deprecate.if.return.deprecated", method.getReturnType()));
            }

            // One error per deprecated parameter, so the same deprecated type used twice is
            // reported twice.
            for (TypeInfo parameterType : method.getParameterTypes()) {
                if (parameterType.getModifiers().has(AnnotationTypeInfos.DEPRECATED)) {
                    context.addNodeError(
                            I18nSupport.getLabel("global.deprecate.if.parameter.deprecated", parameterType));
                }
            }
        }
        // Runs even for deprecated methods: parameter and return types must still be global.
        AnnotationRuleUtil.validate(context, ModifierTypeInfos.GLOBAL, VISITOR, VISITOR);
    }

    @Override
    public void validate(FieldContext context) {
        final FieldInfo field = context.getFieldInfo();
        // Unlike methods, the field's own deprecation is not consulted.
        if (field.getType().getModifiers().has(AnnotationTypeInfos.DEPRECATED)) {
            context.addNodeError(
                    I18nSupport.getLabel("global.deprecate.if.type.deprecated", field.getType()));
        }

    }

    @Override
    public void validate(TypeContext context) {

    }

    private static final AnnotationContextRule INSTANCE = new GlobalContextRule();

    private static final TypeInfoVisitor<Boolean> VISITOR =
            new TypeInfoVisitor.Default<Boolean>() {
                @Override
                protected Boolean _default(TypeInfo type) {
                    // A type passes only if it carries the global modifier itself.
                    return type.getModifiers().has(ModifierTypeInfos.GLOBAL);
                }
            };
}
