/*
 * Checks a built-in method call by taking the last variable of its receiver reference and marking
 * the call invalid unless that variable is a regular, column-backed SObject field not reached
 * through a SOQL expression. A visitor dispatches on the variable's kind. Any kind without its own
 * overload fails. A field is tested against three conditions. A list-peel wrapper is unwrapped and
 * its inner variable is visited again with the same visitor.
 */
package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.ExpressionUtil;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.SObjectListPeelInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Iterables;

public class AddErrorValidator implements BuiltInMethodValidator {
    /**
     * The validator keeps no state, so this one shared instance serves every call, and the private
     * constructor keeps it the only one.
     */
    private static final BuiltInMethodValidator INSTANCE = new AddErrorValidator();

    public static BuiltInMethodValidator get() {
        return INSTANCE;
    }

    private AddErrorValidator() {}

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope, MethodCallExpression expression) {
        // Only the final variable in the chain is judged, so for a.b.c the check applies to c
        // alone; an empty variable list makes Guava's getLast throw NoSuchElementException instead
        // of recording an error.
        Iterables.getLast(expression.getReferenceExpression().getVariables())
                .accept(new VariableVisitor.Default<Void>() {
                    @Override
                    public Void _default(Variable var, VariableVisitor.Context context) {
                        // Fallback for every variable kind that has no overload below, such as a
                        // local or a non-field member.
                        scope.getErrors().markInvalid(expression,
                                I18nSupport.getLabel("method.invalid.add.error.not.sobject.field"));
                        return null;
                    }

                    @Override
                    public Void visit(SObjectFieldInfo var, VariableVisitor.Context context) {
                        // Any one condition fails the call: the receiver is a SOQL expression, the
                        // field's category is not REGULAR, or it is not column info.
                        if (ExpressionUtil.isSoqlExpression(
                                expression.getReferenceExpression().getDottedExpression().getExpression())
                                || var.getCategory() != SObjectFieldInfo.Category.REGULAR
                                || !var.isColumnInfo()) {
                            scope.getErrors().markInvalid(expression,
                                    I18nSupport.getLabel("method.invalid.add.error.not.sobject.scalar.field"));
                        }
                        return null;
                    }

                    @Override
                    public Void visit(SObjectListPeelInfo var, VariableVisitor.Context context) {
                        // The wrapped variable is judged as if it were used directly, with the
                        // same context passed through.
                        var.getVariable().accept(this, context);
                        return null;
                    }
                }, new VariableVisitor.Context());
    }
}
