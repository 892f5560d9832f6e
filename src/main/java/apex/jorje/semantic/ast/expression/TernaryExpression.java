/*
 * Handles the ?: expression. A boolean condition chooses between two branch expressions.
 * Validation checks all three parts and types the node as the common type of the two branches, or
 * reports them as incompatible. Emission asks the condition for the label that starts the false
 * branch. It then emits the true branch followed by a jump to the exit, and each branch is
 * converted to the common type so both leave the same type on the stack.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.condition.Condition;
import apex.jorje.semantic.ast.condition.StandardCondition;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

import shaded.org.objectweb.asm.Label;
import shaded.org.objectweb.asm.Opcodes;

public class TernaryExpression extends Expression {

    private final Loc loc;
    private final Condition condition;
    private final Expression trueExpression;
    private final Expression falseExpression;

    public TernaryExpression(AstNode definingNode, Expr.TernaryExpr expr) {
        super(definingNode);
        this.loc = Location.from(expr);

        // The condition is wrapped in a StandardCondition, which supplies the false-branch label
        // used by emit.
        condition = new StandardCondition(this, expr.condition);
        this.trueExpression = AstNodeFactory.create(this, expr.trueExpr);
        this.falseExpression = AstNodeFactory.create(this, expr.falseExpr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            condition.traverse(visitor, scope);
            trueExpression.traverse(visitor, scope);
            falseExpression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        condition.validate(symbols, scope);
        trueExpression.validate(symbols, scope);
        falseExpression.validate(symbols, scope);

        // If any of the three parts is invalid, the whole expression is marked invalid and no
        // common type is computed.
        if (scope.getErrors().isInvalid(condition, trueExpression, falseExpression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // The common type is worked out relative to the defining type; a null result means the
        // branch types cannot be reconciled.
        TypeInfo commonType =
                Distance.get()
                        .getCommonType(
                                getDefiningType(), trueExpression.getType(), falseExpression.getType());
        if (commonType == null) {
            scope.getErrors().markInvalid(this,
                    I18nSupport.getLabel("incompatible.ternary.expression.types", falseExpression.getType(),
                    trueExpression.getType()));
            return;
        }
        setType(commonType);
    }

    @Override
    public void emit(Emitter emitter) {
        Label exit = new Label();
        Label falseLabel = condition.getFalseLabel(emitter);

        trueExpression.emit(emitter);
        // Each branch is converted to the expression's common type, so the value left on the stack
        // has the same type whichever branch runs.
        TypeConversion.emit(loc, emitter, trueExpression.getType(), getType());
        // Jumps past the false branch once the true branch's value is on the stack.
        emitter.emitJump(loc, Opcodes.GOTO, exit);

        // The false branch starts at the label the condition returned, so a false condition lands
        // here.
        emitter.emit(falseLabel);
        falseExpression.emit(emitter);
        TypeConversion.emit(loc, emitter, falseExpression.getType(), getType());
        emitter.emit(exit);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
