/*
 * Rejects an SfdcOnly type that declares a global field, and does no checking for methods or
 * fields. A single stateless instance is shared.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.StandardAnnotationsUtil;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.services.I18nSupport;

/**
 * A type that is SfdcOnly may not expose global fields; members carry no further checks.
 */
public class SfdcOnlyContextRule implements AnnotationContextRule {
    private static final SfdcOnlyContextRule INSTANCE = new SfdcOnlyContextRule();

    private SfdcOnlyContextRule() {
    }

    public static SfdcOnlyContextRule get() {
        return INSTANCE;
    }

    @Override
    public void validate(MethodContext context) {
    }

    @Override
    public void validate(FieldContext context) {
    }

    @Override
    public void validate(TypeContext context) {
        // The check is skipped when SfdcOnly is absent or is set to false.
        if (!StandardAnnotationsUtil.isSfdcOnlyEnabled(context.getModifiers())) {
            return;
        }

        // For a type context the defining type is the type itself, so this scans that type's own
        // fields.
        for (FieldInfo field : context.getDefiningType().fields().all()) {
            if (field.getModifiers().has(ModifierTypeInfos.GLOBAL)) {
                context.addNodeError(I18nSupport.getLabel("sfdc.only.cannot.have.global.fields"));
                // Returning at the first global field means one error is reported, however many
                // global fields there are.
                return;
            }
        }
    }
}
