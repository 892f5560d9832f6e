package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.visibility.Visibility;

/**
 * Checks a read of a variable. Each visit reports its errors through the VariableValidator and
 * answers whether the read is valid; the first failing check stops the others.
 */
public class VariableValidateLoadVisitor implements VariableVisitor<Boolean> {
    private final VariableValidator validator;

    private VariableValidateLoadVisitor(VariableValidator validator) {
        this.validator = validator;
    }

    /**
     * Visibility is checked for reading (CALLER_READ). The store visitor uses CALLER_WRITE.
     */
    public static VariableValidateLoadVisitor create(SymbolResolver symbols, ValidationScope scope, AstNode node) {
        return new VariableValidateLoadVisitor(
                new VariableValidator(symbols, scope, node, Visibility.CheckType.CALLER_READ));
    }

    @Override
    public Boolean visit(LocalInfo info, Context context) {
        // Locals have no static context to check, only visibility.
        return validator.validateVisibility(info);
    }

    @Override
    public Boolean visit(StandardFieldInfo info, Context context) {
        // The && short-circuits: when visibility fails, the context check neither runs nor reports
        // a second error.
        return validator.validateVisibility(info)
                && validator.validateContext(info, context);
    }

    @Override
    public Boolean visit(StandardPropertyInfo info, Context context) {
        return validator.validateVisibility(info)
                && validator.validateContext(info, context);
    }

    /**
     * Trigger members live on the trigger instance, so the static context rules don't apply.
     */
    @Override
    public Boolean visit(TriggerFieldInfo info, Context context) {
        return validator.validateVisibility(info);
    }

    @Override
    public Boolean visit(TriggerPropertyInfo info, Context context) {
        return validator.validateVisibility(info);
    }

    @Override
    public Boolean visit(SObjectFieldInfo info, Context context) {
        return validator.validateVisibility(info)
                && validator.validateContext(info, context);
    }

    @Override
    public Boolean visit(SObjectListPeelInfo info, Context context) {
        // A list peel is checked as the variable it wraps, with the same context.
        return info.getVariable().accept(this, context);
    }

    /**
     * A dynamic field without a load emitter can't be read at all.
     */
    @Override
    public Boolean visit(DynamicFieldInfo info, Context context) {
        // Checked before visibility, so an unreadable field reports only the illegal load.
        if (info.getLoadEmitter() == null) {
            validator.illegalLoad(info, context);
            return false;
        }
        return validator.validateVisibility(info)
                && validator.validateContext(info, context);
    }
}
