package apex.jorje.semantic.ast.context;

import apex.jorje.data.Loc;

import com.google.common.collect.Queues;

import java.util.Deque;

import shaded.org.objectweb.asm.Label;
import shaded.org.objectweb.asm.Opcodes;

/**
 * A stack of the loops being emitted in the current method, so break and continue find the
 * innermost one.
 */
public class LoopStack {

    private final Emitter emitter;
    /**
     * The innermost loop is on top.
     */
    private final Deque<LoopContext> quack;

    public LoopStack(Emitter emitter) {
        this.emitter = emitter;
        this.quack = Queues.newArrayDeque();
    }

    public void push(LoopContext loop) {
        quack.push(loop);
    }

    public LoopContext pop() {
        return quack.pop();
    }

    public boolean isEmpty() {
        return quack.isEmpty();
    }

    /**
     * Runs the finally blocks opened inside the innermost loop, then leaves the loop.
     */
    public void emitBreak(Loc loc) {
        // Must only be called while a loop is on the stack, because peek gives null on an empty
        // one.
        final LoopContext loop = quack.peek();
        // Runs the finally blocks of the try blocks opened since the loop recorded its try stack
        // size.
        emitter.getTryCatchFinallyStack().emitFinallyJumps(loop.tryStackSize);
        emitter.emitJump(loc, Opcodes.GOTO, loop.breakLabel);
    }

    /**
     * Runs the finally blocks opened inside the innermost loop, then starts its next pass.
     */
    public void emitContinue(Loc loc) {
        final LoopContext loop = quack.peek();
        emitter.getTryCatchFinallyStack().emitFinallyJumps(loop.tryStackSize);
        emitter.emitJump(loc, Opcodes.GOTO, loop.continueLabel);
    }

    /**
     * One loop being emitted. It counts its passes in a local slot of its own, taken by
     * emitIterationCounter and given back by emitZeroIterationCounter, which also marks where
     * break jumps to.
     */
    public static class LoopContext {
        private final Emitter emitter;
        private final Loc bodyLoc;
        private final Loc loopLoc;
        private final Label breakLabel;
        private final Label continueLabel;
        /**
         * Stays 0 unless setTryStackSize is called.
         */
        private int tryStackSize;
        private int counter;

        public LoopContext(Emitter emitter, Loc bodyLoc, Loc loopLoc) {
            this.emitter = emitter;
            this.bodyLoc = bodyLoc;
            this.loopLoc = loopLoc;
            this.breakLabel = new Label();
            this.continueLabel = new Label();
            this.tryStackSize = 0;
            // The counter is -1 until emitIterationCounter takes a slot. The increment and zeroing
            // need that slot.
            this.counter = -1;
        }

        /**
         * Records how many try blocks are open outside the loop; break and continue run the
         * finally blocks of the ones opened after.
         */
        public void setTryStackSize() {
            tryStackSize = emitter.getTryCatchFinallyStack().size();
        }

        public void emitIterationCounter() {
            // add() gives a slot past every slot handed out so far, so the counter takes no freed
            // slot.
            counter = emitter.getMethodStack().peek().getLocalVariables().add();
            emitter.push(loopLoc, 0);
            emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ISTORE, counter);
        }

        public void emitIterationCounterIncrement() {
            emitter.emitIinc(bodyLoc, counter, 1);
        }

        public void emitContinueLabel() {
            emitter.emit(continueLabel);
        }

        /**
         * Must come after the loop's code: break lands here.
         */
        public void emitZeroIterationCounter() {
            // The label comes before the zeroing, so paths that break also zero the counter before
            // its slot is freed.
            emitter.emit(breakLabel);
            emitter.push(Loc._SyntheticLoc(), 0);
            emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ISTORE, counter);
            emitter.getMethodStack().peek().getLocalVariables().clear(counter);
        }
    }
}
