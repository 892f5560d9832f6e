/*
 * Wraps one expression as a branch condition. The constructor builds the child expression node
 * from the parsed Expr. Validation requires that child to be valid and of Boolean type. Emission
 * writes bytecode that jumps to a false label when the value is false, and getFalseLabel runs that
 * emission before returning the label. A comparison expression emits its own compare-and-jump and
 * hands over its label; any other expression is evaluated, unboxed and tested with IFEQ.
 */
package apex.jorje.semantic.ast.condition;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.BooleanExpression;
import apex.jorje.semantic.ast.expression.BooleanExpressionType;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.NoopScope;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Location;

import shaded.org.objectweb.asm.Label;
import shaded.org.objectweb.asm.Opcodes;

public class StandardCondition implements Condition {

    private final TypeInfo definingType;
    private final Loc loc;
    private final Expression condition;
    /**
     * Assigned only inside emit, so it stays null until emission has run at least once.
     */
    private Label falseLabel;

    public StandardCondition(AstNode definingNode, Expr expr) {
        this.definingType = definingNode.getDefiningType();
        this.loc = Location.from(expr);
        this.condition = AstNodeFactory.create(this, expr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            condition.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        condition.validate(symbols, scope);

        // An invalid child already carries its own error, so this node is only marked invalid with
        // no new message; the Boolean type check runs only on a valid child.
        if (scope.getErrors().isInvalid(condition)) {
            scope.getErrors().markInvalid(this);
        } else if (!condition.getType().equals(TypeInfos.BOOLEAN)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.condition.type", condition.getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The visitor only dispatches on the kind of the top expression node; both paths return
        // false, so no child nodes are visited.
        condition.traverse(new AstVisitor<NoopScope>() {
            @Override
            protected boolean defaultVisit() {
                Label falseLabel = new Label();

                condition.emit(emitter);
                // The unbox is recorded as pending and flushed before the jump is written, leaving
                // a primitive on the stack that IFEQ can test.
                emitter.unbox(condition.getType());
                // IFEQ branches when the top value is zero, which is when the condition is false.
                emitter.emitJump(loc, Opcodes.IFEQ, falseLabel);

                StandardCondition.this.falseLabel = falseLabel;

                return false;
            }

            @Override
            public boolean visit(BooleanExpression node, NoopScope scope) {
                if (node.getBooleanExpressionType() == BooleanExpressionType.COMPARISON) {
                    node.emitComparison(emitter);
                    // The comparison already wrote its own conditional jump, so its false label is
                    // adopted instead of adding another test.
                    StandardCondition.this.falseLabel = node.getFalseLabel();

                    // The label is copied out before the node's labels are reset.
                    node.resetLabels();

                    return false;
                }
                return defaultVisit();
            }
        }, NoopScope.get());
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Loc getLoc() {
        // Reports the child expression's location; the stored loc is used only for the IFEQ jump.
        return condition.getLoc();
    }

    @Override
    public Label getFalseLabel(Emitter emitter) {
        // Each call emits the test again, so calling this twice writes the bytecode twice and
        // leaves the label from the last emission.
        emit(emitter);
        return falseLabel;
    }
}
