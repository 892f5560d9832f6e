/*
 * Node for a try/catch/finally statement. It builds the try block, one CatchBlockStatement for
 * each non-null parsed catch, and a finally block or NOOP. Validation checks every child, reports
 * a catch whose type can be assigned to an earlier caught type, and requires at least one catch or
 * a finally. Emission pushes a context that carries the finally code, emits the try body and the
 * handlers, then pops the context before placing the shared exit label.
 */
package apex.jorje.semantic.ast.statement;

import static shaded.org.objectweb.asm.Opcodes.ATHROW;
import static shaded.org.objectweb.asm.Opcodes.DUP;
import static shaded.org.objectweb.asm.Opcodes.GOTO;
import static shaded.org.objectweb.asm.Opcodes.IFNE;
import static shaded.org.objectweb.asm.Opcodes.NOP;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TryCatchFinallyStack;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import shaded.org.objectweb.asm.Label;

public class TryCatchFinallyBlockStatement extends Statement {
    /**
     * Runs with an exception on the operand stack. DUP keeps a copy while the system check
     * consumes the other, and its boxed result is unboxed. A nonzero (catchable) result jumps to
     * exit with the exception still on the stack; otherwise ATHROW rethrows it.
     */
    static final Emit UNCATCHABLE_EXCEPTION = emitter -> {
        emitter.emit(Loc._SyntheticLoc(), DUP);
        emitter.emit(Loc._SyntheticLoc(), SystemMethods.isCatchableException());
        emitter.unbox(TypeInfos.BOOLEAN);
        Label exit = new Label();
        emitter.emitJump(Loc._SyntheticLoc(), IFNE, exit);
        emitter.emit(Loc._SyntheticLoc(), ATHROW);
        emitter.emit(exit);
    };

    private final Loc loc;
    private final Statement tryBlock;
    private final List<CatchBlockStatement> catchBlocks;
    private final Statement finallyBlock;
    private final Emit finallyEmit;

    public TryCatchFinallyBlockStatement(AstNode definingNode, Stmnt.TryCatchFinallyBlock stmnt) {
        super(definingNode);
        loc = stmnt.loc;
        tryBlock = AstNodeFactory.create(this, stmnt.tryBlock);
        catchBlocks = MoreIterables.filterNullTransform(stmnt.catchBlocks, catchBlock -> new CatchBlockStatement(this, catchBlock));
        finallyBlock = stmnt.finallyBlock.map(value -> AstNodeFactory.create(this, value.stmnt)).orElse(Statement.NOOP);
        // With a finally block, this re-emits that block wherever the stack asks for it. Without
        // one it is Emit.NOOP, so emit can push a context in every case.
        finallyEmit = stmnt.finallyBlock.<Emit>map(value -> finallyBlock::emit).orElse(Emit.NOOP);
        // The finally block does not count toward returnability. Only the try block and all the
        // catch blocks do.
        setReturnable(Iterables.concat(Collections.singletonList(tryBlock), catchBlocks));
    }

    @Override
    public <T extends Scope>void traverse(AstVisitor<T> visitor, T values) {
        if(visitor.visit(this, values)) {
            tryBlock.traverse(visitor, values);
            for (CatchBlockStatement catchBlock : catchBlocks) {
                catchBlock.traverse(visitor, values);
            }
            finallyBlock.traverse(visitor, values);
        }

        visitor.visitEnd(this, values);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        Set<TypeInfo> uniqueExceptions = Sets.newHashSet();

        tryBlock.validate(symbols, scope);

        for (CatchBlockStatement catchBlock : catchBlocks) {
            catchBlock.validate(symbols, scope);

            TypeInfo type = catchBlock.getVariable().getType();
            if (type.isResolved()) {
                // Each resolved catch type is compared with every earlier resolved type. If it can
                // be assigned to any of them, such as a subtype caught after its supertype, this
                // catch is reported. Unresolved types are neither checked nor recorded.
                for (TypeInfo otherType : uniqueExceptions) {
                    if (Distance.get().canAssign(getDefiningType(), type, otherType)) {
                        scope.getErrors().markInvalid(catchBlock, I18nSupport.getLabel(
                            "invalid.catch.duplicate.exception", type));
                    }
                }
                uniqueExceptions.add(type);
            }
        }

        finallyBlock.validate(symbols, scope);

        if (scope.getErrors().isInvalid(catchBlocks, tryBlock, finallyBlock)) {
            scope.getErrors().markInvalid(this);
        }

        // The identity check works because the constructor uses the NOOP sentinel when there is no
        // finally block.
        if (catchBlocks.isEmpty() && finallyBlock == NOOP) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.try.needs.catch.or.finally"));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        TryCatchFinallyStack.TryCatchFinallyContext context = emitter.getTryCatchFinallyStack().push(finallyEmit);

        emitter.getTryCatchFinallyStack().startTryBlock();
        emitter.emitStatementExecuted(loc, false, true);
        emitter.emit(context.tryStartForCatch);
        tryBlock.emit(emitter);
        emitter.getTryCatchFinallyStack().endBlock();
        // When there are handlers, normal completion of the try jumps over them to exit. With no
        // catches, control falls straight through to the exit label.
        if (!catchBlocks.isEmpty()) {
            emitter.emitJump(Loc._SyntheticLoc(), GOTO, context.exit);
        }
        for (CatchBlockStatement catchBlock : catchBlocks) {
            catchBlock.emit(emitter);
        }

        emitter.getTryCatchFinallyStack().pop(UNCATCHABLE_EXCEPTION);

        emitter.emit(context.exit);

        // Trailing no-op after the exit label
        emitter.emit(Loc._SyntheticLoc(), NOP);
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
