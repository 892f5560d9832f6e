/*
 * Represents a C-style for loop in the semantic tree and turns it into bytecode. The constructor
 * builds the init statements, the condition, the control (update) expression and the body from the
 * parse data, using NOOP objects for missing parts. traverse and validate walk the children in the
 * order inits, condition, control, body, with this loop pushed on the scope around them. emit lays
 * out the inits, a start label, the condition's exit jump, the iteration-counter check, the body,
 * the continue label, the control and a GOTO back to start, then the exit label.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.condition.Condition;
import apex.jorje.semantic.ast.condition.StandardCondition;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.LoopStack;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.ExpressionUtil;
import apex.jorje.semantic.ast.expression.TopLevel;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;

import shaded.org.objectweb.asm.Label;
import shaded.org.objectweb.asm.Opcodes;

public class ForLoopStatement extends Statement {
    /**
     * Built by ForLoopInitFactory from the parse inits; emitted once, before the start label.
     */
    private final List<Statement> inits;
    private final Loc loc;
    /**
     * Condition.NOOP when the loop has no condition, for example `for (;;)`.
     */
    private final Condition condition;
    /**
     * Expression.NOOP when the loop has no update part; emit never pops NOOP's result.
     */
    private final Expression control;
    private final Statement bodyStatement;
    /**
     * A fresh, empty scope for each loop; this class only exposes it through getLocals.
     */
    private final LocalVariableScope locals;

    public ForLoopStatement(AstNode definingNode, Stmnt.ForLoop stmnt, ForControl.CStyleForControl forControl) {
        super(definingNode);
        loc = stmnt.loc;
        inits = ForLoopInitFactory.create(this, stmnt.loc, forControl.inits);

        condition =
                forControl
                        .condition
                        .map(value -> (Condition) new StandardCondition(this, value))
                        .orElse(Condition.NOOP);

        control =
                forControl
                        .control
                        .map(value -> {
                            final Expression control = AstNodeFactory.create(this, value);
                            // Only a control that can stand as a top-level expression is marked.
                            // This flag later decides whether emit pops the control's result.
                            if (TopLevel.canBeTopLevel(value)) {
                                control.setTopLevel();
                            }

                            return control;
                        })
                        .orElse(Expression.NOOP);

        // Built with createLoopStatement rather than the plain create used for other child
        // statements.
        bodyStatement = AstNodeFactory.createLoopStatement(this, stmnt.stmnt);

        locals = new LocalVariableScope();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Pushed before the visit and popped after visitEnd, so the loop encloses all its children
        // in the scope.
        scope.push(this);
        if (visitor.visit(this, scope)) {
            for (Statement init : inits) {
                init.traverse(visitor, scope);
            }
            condition.traverse(visitor, scope);
            control.traverse(visitor, scope);
            bodyStatement.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
        scope.pop(this);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        // try/finally keeps the scope push and pop balanced even if a child's validation throws.
        try {
            for (Statement init : inits) {
                init.validate(symbols, scope);
            }
            condition.validate(symbols, scope);
            control.validate(symbols, scope);
            bodyStatement.validate(symbols, scope);

            // Checked only after every child has been validated, so each child reports its own
            // errors before the loop is marked invalid.
            if (scope.getErrors().isInvalid(inits, condition, control, bodyStatement)) {
                scope.getErrors().markInvalid(this);
            }

        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        final LoopStack loopStack = emitter.getLoopStack();
        // The context gets the body's location and the loop's location. It must be popped at the
        // end of emit, in stack order with any nested loops.
        final LoopStack.LoopContext loop = new LoopStack.LoopContext(emitter, bodyStatement.getLoc(), getLoc());
        loop.setTryStackSize();
        loopStack.push(loop);

        // Set up the iteration counter check
        loop.emitIterationCounter();

        // init
        for (Statement init : inits) {
            // Inits come before the start label, so they run once and are never re-run by the GOTO
            // back to start.
            init.emit(emitter);
        }

        // condition begin
        final Label start = new Label();
        // Each pass jumps back here and re-evaluates the condition. getFalseLabel emits the test
        // and gives back the label to jump to when it fails.
        emitter.emit(start);

        // condition
        final Label falseLabel = condition.getFalseLabel(emitter);

        // check iteration counter (and add 1)
        loop.emitIterationCounterIncrement();

        // body
        bodyStatement.emit(emitter);

        // increment/control
        loop.emitContinueLabel();
        // A control that is a plain literal emits no code at all, since it has no effect.
        if (!ExpressionUtil.isLiteralExpression(control)) {
            control.emit(emitter);

            // Should we pop the control (expression statement)?
            if (!control.isTopLevel() && control != Expression.NOOP) {
                // A control that is neither top-level nor NOOP leaves a value behind. POP discards
                // it, so the operand stack is the same on every jump back to start.
                emitter.emit(control.getLoc(), Opcodes.POP);
            }
        }

        // jump back to start
        emitter.emitJump(condition.getLoc(), Opcodes.GOTO, start);

        // condition end
        if (falseLabel != null) {
            // The label is placed only when the condition returned one. Code after the loop starts
            // here.
            emitter.emit(falseLabel);
        }

        final LoopStack.LoopContext sanity = loopStack.pop();
        // Checks that the body left the loop stack balanced: the context popped must be the one
        // pushed above.
        assert loop == sanity;

        // Zero out the iteration count (must be last)
        loop.emitZeroIterationCounter();
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    @SfdcCalled
    public Expression getControl() {
        return control;
    }

    public LocalVariableScope getLocals() {
        return locals;
    }
}
