package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.visibility.LegacyVisibility;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

/**
 * Error reporting utility class for the Load/Store visitors
 */
@SfdcCalled
public class VariableValidator {
    /**
     * Passes errors to the scope's error list against this node. All validate methods return false
     * once they have reported an error.
     */
    private final SymbolResolver symbols;
    private final ValidationScope scope;
    private final AstNode node;
    private final Visibility.CheckType checkType;

    public VariableValidator(SymbolResolver symbols, ValidationScope scope, AstNode node,
                             Visibility.CheckType checkType) {
        this.symbols = symbols;
        this.scope = scope;
        this.node = node;
        this.checkType = checkType;
    }

    @SfdcCalled
    public SymbolResolver getSymbols() {
        return symbols;
    }

    @SfdcCalled
    public ValidationScope getScope() {
        return scope;
    }

    @SfdcCalled
    public AstNode getNode() {
        return node;
    }

    /**
     * Check for visibility.
     *
     * @return true if this is valid, false if it errored.
     */
    public boolean validateVisibility(Variable variable) {
        // check visibility of the type defining this variable from the current context.
        if (!Visibility.isTypeVisibleInImplicitReference(symbols.getAccessEvaluator(), node.getDefiningType(),
                variable.getDefiningType(), scope.isTestMethod())) {
            scope.getErrors()
                    .markInvalid(node, I18nSupport.getLabel("type.not.visible", variable.getDefiningType()));
            return false;
        }

        // A property that fails the normal member check can still pass under the legacy
        // property-write rule. No other member type gets this exception.
        if (!Visibility.isMemberVisible(node.getDefiningType(), variable, scope.isTestMethod(), checkType)) {
            // Properties may still be allowed under legacy visibility rules for property writes.
            if (!(variable.getMemberType() == Member.Type.PROPERTY
                    && LegacyVisibility.isLegacyVisibleForPropertyWrites(node.getDefiningType(), variable))) {
                scope.getErrors().markInvalid(node, I18nSupport
                        .getLabel("variable.not.visible", variable.getDefiningType() + "." + variable.getName()));
                return false;
            }
        }

        // the variable's type must be visible as well.
        if (!Visibility.isTypeVisibleInImplicitReference(symbols.getAccessEvaluator(), node.getDefiningType(),
                variable.getType(), scope.isTestMethod())) {
            scope.getErrors().markInvalid(node, I18nSupport.getLabel("type.not.visible", variable.getType()));
            return false;
        }
        return true;
    }

    /**
     * Validate usage context.
     *
     * @return true if this is valid, false if it errored.
     */
    public boolean validateContext(AbstractFieldInfo field, VariableVisitor.Context context) {
        // The forward-reference check runs first. It applies only to unqualified (NONE)
        // references, so qualified accesses skip it.
        if (symbols.fields().isIllegalForwardReference(field) && context.previous == IdentifierContext.NONE) {
            scope.getErrors()
                    .markInvalid(node, context.loc, I18nSupport.getLabel("illegal.forward.reference", field.getName()));
            return false;
        } else if (symbols.staticContext().get()
                && !field.getModifiers().has(ModifierTypeInfos.STATIC)
                && context.previous == IdentifierContext.NONE) {
            // If we are in a static context, we can't access non static fields
            scope.getErrors().markInvalid(node, context.loc,
                    I18nSupport.getLabel("invalid.non.static.variable.context", field.getName(),
                            field.getDefiningType()));
            return false;
        } else if (!field.getModifiers().has(ModifierTypeInfos.STATIC)
                && context.previous == IdentifierContext.STATIC) {
            // Can't access non static fields from a static context
            scope.getErrors().markInvalid(node, context.loc,
                    I18nSupport.getLabel("invalid.non.static.variable.context", field.getName(),
                            field.getDefiningType()));
            return false;
        } else if (field.getModifiers().has(ModifierTypeInfos.STATIC) &&
                context.previous != IdentifierContext.STATIC &&
                context.previous != IdentifierContext.NONE) {
            // only static context can refer to static fields.
            scope.getErrors().markInvalid(node, context.loc,
                    I18nSupport.getLabel("invalid.static.variable.context", field.getName(),
                            field.getDefiningType()));
            return false;
        }
        return true;
    }

    /**
     * Final field assignment.
     *
     * @return true if this is valid, false if it errored.
     */
    public boolean validateFinalField(AbstractFieldInfo info, VariableVisitor.Context context) {
        // Final fields may be assigned by an initializer store, outside any method, in the static
        // initialization or constructors of their own type, or in trigger invoke.
        if (!context.isInitialStore
                && info.getModifiers().has(ModifierTypeInfos.FINAL)
                && !scope.isOutsideMethod()
                && !(info.getDefiningType() == scope.getMethod().getDefiningType()
                        && (scope.getMethod().isStaticInitialization() || scope.getMethod().isConstructor()))
                && !scope.getMethod().isTriggerInvoke()) {
            scope.getErrors().markInvalid(node, context.loc,
                    I18nSupport.getLabel("invalid.final.field.assignment", info.getName()));
            return false;
        }

        return true;
    }

    /**
     * Final property assignment.
     *
     * @return true if this is valid, false if it errored.
     */
    public boolean validateFinalProperty(AbstractFieldInfo info, VariableVisitor.Context context) {
        // property accessors and trigger invocations may always assign
        if (scope.isOutsideMethod()
                || (!scope.getMethod().isPropertyAccessor()
                && !scope.getMethod().isTriggerInvoke())) {
            return validateFinalField(info, context);
        }

        return true;
    }

    public void illegalStore(Variable info, VariableVisitor.Context context) {
        scope.getErrors().markInvalid(node, context.loc,
                I18nSupport.getLabel("invalid.field.type.store", info.getName(), info.getDefiningType()));

    }

    public void illegalLoad(Variable info, VariableVisitor.Context context) {
        scope.getErrors().markInvalid(node, context.loc,
                I18nSupport.getLabel("invalid.field.type.load", info.getName(), info.getDefiningType()));
    }
}
