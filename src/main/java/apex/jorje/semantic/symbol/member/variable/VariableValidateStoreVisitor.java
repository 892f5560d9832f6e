package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.visibility.Visibility;

/**
 * Checks a write to a variable. Each visit reports its errors through the VariableValidator and
 * answers whether the write is valid; the first failing check stops the others. Properties are
 * checked for final assignment before their setter's visibility.
 */
public class VariableValidateStoreVisitor implements VariableVisitor<Boolean> {
    private final VariableValidator validator;

    private VariableValidateStoreVisitor(VariableValidator validator) {
        this.validator = validator;
    }

    public static VariableValidateStoreVisitor create(SymbolResolver symbols, ValidationScope scope, AstNode node) {
        // Visibility is checked for writing (CALLER_WRITE), so a property is judged by its setter.
        return new VariableValidateStoreVisitor(
                new VariableValidator(symbols, scope, node, Visibility.CheckType.CALLER_WRITE));
    }

    @Override
    public Boolean visit(LocalInfo info, Context context) {
        return validator.validateVisibility(info);
    }

    @Override
    public Boolean visit(StandardFieldInfo info, Context context) {
        // The final check runs last, only once the field is known to be visible and in context.
        return validator.validateVisibility(info)
                && validator.validateContext(info, context)
                && validator.validateFinalField(info, context);
    }

    /**
     * The initial store of a property is the declaration of its backing field, which is written
     * whether or not the property has a setter, so its visibility is not checked.
     */
    @Override
    public Boolean visit(StandardPropertyInfo info, Context context) {
        // context is dereferenced here, so a property store must come with one. The
        // final-assignment error takes precedence over a visibility error.
        return validator.validateFinalProperty(info, context)
                && (context.isInitialStore || validator.validateVisibility(info))
                && validator.validateContext(info, context);
    }

    /**
     * Trigger members live on the trigger instance, so the static context rules don't apply.
     */
    @Override
    public Boolean visit(TriggerFieldInfo info, Context context) {
        return validator.validateVisibility(info)
                && validator.validateFinalField(info, context);
    }

    /**
     * The trigger's invoke initializes its properties' backing fields, whether or not they have a
     * setter, so its writes are not checked for visibility.
     */
    @Override
    public Boolean visit(TriggerPropertyInfo info, Context context) {
        final ValidationScope scope = validator.getScope();
        // Visibility is skipped only inside a method flagged as the trigger invoke. Outside any
        // method, getMethod is not consulted.
        return validator.validateFinalProperty(info, context)
                && ((!scope.isOutsideMethod() && scope.getMethod().isTriggerInvoke())
                        || validator.validateVisibility(info));
    }

    /**
     * Static SObject fields (field tokens) can't be assigned. The name = value pairs of an SObject
     * construction set fields of the new object, so they are not checked against the static
     * context.
     */
    @Override
    public Boolean visit(SObjectFieldInfo info, Context context) {
        // Rejected before any other check, so a store to a field token reports just the illegal
        // store.
        if (info.getModifiers().has(ModifierTypeInfos.STATIC)) {
            validator.illegalStore(info, context);
            return false;
        }
        // context must be non-null here. The field's own validateStore runs last, only after the
        // shared checks pass.
        return validator.validateVisibility(info)
                && (context.isSObjectConstruction || validator.validateContext(info, context))
                && info.validateStore(validator, context);
    }

    @Override
    public Boolean visit(SObjectListPeelInfo info, Context context) {
        return info.getVariable().accept(this, context);
    }

    /**
     * A dynamic field without a store emitter can't be written at all.
     */
    @Override
    public Boolean visit(DynamicFieldInfo info, Context context) {
        // Checked before visibility, so an unwritable field reports only the illegal store.
        if (info.getStoreEmitter() == null) {
            validator.illegalStore(info, context);
            return false;
        }
        return validator.validateVisibility(info)
                && validator.validateContext(info, context);
    }
}
