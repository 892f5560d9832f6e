/*
 * Emits one `if` or `else if` branch of an IfElseBlockStatement and shares that parent's location
 * and exit label. Its emit evaluates the condition, runs the body, jumps to the parent's exit, and
 * then places the condition's false label. That way a failing test falls through to the next
 * branch or to the else.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.condition.Condition;
import apex.jorje.semantic.ast.condition.StandardCondition;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import shaded.org.objectweb.asm.Label;
import shaded.org.objectweb.asm.Opcodes;

public class IfBlockStatement extends Statement {
    /**
     * The parent chain, read for its location and for the exit label that is current while the
     * chain is being emitted.
     */
    private final IfElseBlockStatement ifElseBlock;
    private final Condition condition;
    private final Statement statement;

    public IfBlockStatement(IfElseBlockStatement ifElseBlock, IfBlock ifBlock) {
        super(ifElseBlock);
        this.ifElseBlock = ifElseBlock;
        condition = new StandardCondition(this, ifBlock.expr);
        statement = AstNodeFactory.create(this, ifBlock.stmnt);

        // The branch is returnable exactly when its body is.
        setReturnable(statement);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Unlike the loop node, this branch pushes no scope of its own.
        if (visitor.visit(this, scope)) {
            condition.traverse(visitor, scope);
            statement.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        condition.validate(symbols, scope);
        statement.validate(symbols, scope);

        if (scope.getErrors().isInvalid(condition, statement)) {
            scope.getErrors().markInvalid(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        final Label falseLabel = condition.getFalseLabel(emitter);

        // emit the statement
        statement.emit(emitter);

        // The jump skips the remaining branches after the body runs. It is left out when the body
        // is returnable, because control cannot fall through past it.
        if (!statement.isReturnable()) {
            emitter.emitJump(ifElseBlock.getLoc(), Opcodes.GOTO, ifElseBlock.getExit());
        }

        // Placed after the jump, so only a failing condition lands here, at the start of the next
        // branch's code.
        emitter.emit(falseLabel);
    }

    @Override
    public Loc getLoc() {
        // A branch reports the whole chain's location, not the location of its own `if`.
        return ifElseBlock.getLoc();
    }
}
