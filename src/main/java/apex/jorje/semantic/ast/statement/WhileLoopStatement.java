/*
 * Node for a while loop, made of a standard condition and a loop body. Validation pushes this node
 * onto the validation scope and pops it in finally even if a child throws. The loop is marked
 * invalid if its condition or body is. Emission registers a loop context on the emitter's loop
 * stack, then lays out the start label, the condition (which jumps to its false label when false),
 * the body, and a GOTO back to start.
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

public class WhileLoopStatement extends Statement {
    private final Loc loc;
    private final Condition condition;
    private final Statement bodyStatement;

    public WhileLoopStatement(AstNode definingNode, Stmnt.WhileLoop stmnt) {
        super(definingNode);
        loc = stmnt.loc;
        condition = new StandardCondition(this, stmnt.condition);
        bodyStatement = AstNodeFactory.createLoopStatement(this, stmnt.stmnt);
    }

    @Override
    public <T extends Scope>void traverse(AstVisitor<T> visitor, T values) {
        if(visitor.visit(this, values)) {
            condition.traverse(visitor, values);
            bodyStatement.traverse(visitor, values);
        }

        visitor.visitEnd(this, values);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            condition.validate(symbols, scope);
            bodyStatement.validate(symbols, scope);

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

        loopStack.push(loop);

        loop.emitIterationCounter();

        // Emit the condition check
        Label start = new Label();
        emitter.emit(start);

        // The continue label goes here, between start and the condition check.
        loop.emitContinueLabel();
        Label falseLabel = condition.getFalseLabel(emitter);

        // While we are inside the loop, increment the count.
        loop.emitIterationCounterIncrement();

        bodyStatement.emit(emitter);

        // After the body, control returns to start and the condition is tested again.
        emitter.emitJump(loc, GOTO, start);

        emitter.emit(falseLabel);

        // The popped context must be the one pushed above. Nested loops push and pop in balanced
        // order, and the assertion checks this.
        LoopStack.LoopContext sanity = loopStack.pop();
        assert loop == sanity;

        // Once the loop exits through falseLabel, the iteration counter is reset to zero.
        loop.emitZeroIterationCounter();
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
