/*
 * Checks and compiles a do-while loop in which the body runs before the condition is tested.
 * validate brackets the body and the condition with a push and a pop of this node on the scope.
 * emit places a LoopContext on the emitter's loop stack while the body and condition are emitted,
 * then pops it at the exit label. The emitted shape is: counter setup, start label, counter
 * increment, body, continue label, test, jump back to start, exit label, counter reset.
 */
package apex.jorje.semantic.ast.statement;

import static shaded.org.objectweb.asm.Opcodes.GOTO;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.condition.Condition;
import apex.jorje.semantic.ast.condition.StandardCondition;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.LoopStack;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import shaded.org.objectweb.asm.Label;

/**
 * do { body } while (condition): the body runs once before the condition is first tested.
 */
public class DoLoopStatement extends Statement {
    private final Loc loc;
    private final Condition condition;
    private final Statement bodyStatement;

    public DoLoopStatement(AstNode definingNode, Stmnt.DoLoop stmnt) {
        super(definingNode);
        loc = stmnt.loc;
        // The condition is wrapped as a StandardCondition with this loop as its parent node.
        condition = new StandardCondition(this, stmnt.condition);
        bodyStatement = AstNodeFactory.create(this, stmnt.stmnt);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            // The body is walked before the condition, the same order in which they run and are
            // validated.
            bodyStatement.traverse(visitor, scope);
            condition.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Popping in finally keeps the scope balanced even if validating a child throws.
        scope.push(this);
        try {
            bodyStatement.validate(symbols, scope);
            condition.validate(symbols, scope);

            // Both children are validated before this check, so each reports its own errors;
            // either one being invalid marks the whole loop invalid.
            if (scope.getErrors().isInvalid(condition, bodyStatement)) {
                scope.getErrors().markInvalid(this);
            }
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        LoopStack loopStack = emitter.getLoopStack();
        LoopStack.LoopContext loop = new LoopStack.LoopContext(emitter, bodyStatement.getLoc(), getLoc());

        loop.setTryStackSize();

        // Pushed before anything in the body is emitted, so body code emitted below finds this
        // loop on top of the stack.
        loopStack.push(loop);

        // Set up once before the start label, so jumping back does not run it again.
        loop.emitIterationCounter();

        Label start = new Label();
        emitter.emit(start);

        // Placed after the start label, so every pass, including the first, is counted.
        loop.emitIterationCounterIncrement();

        bodyStatement.emit(emitter);

        // Placed between body and test, so this label leads to the condition, not past it.
        loop.emitContinueLabel();
        // The test is emitted here: when it is false control goes to the returned label, and when
        // it is true control falls through to the jump back to start.
        Label falseLabel = condition.getFalseLabel(emitter);

        emitter.emitJump(loc, GOTO, start);

        // The loop's exit, reached only when the test is false.
        emitter.emit(falseLabel);

        LoopStack.LoopContext sanity = loopStack.pop();
        // Checked only when assertions are enabled; it confirms that nested loops popped exactly
        // what they pushed.
        assert loop == sanity;

        // Runs once, after the exit label, not on each pass.
        loop.emitZeroIterationCounter();
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
