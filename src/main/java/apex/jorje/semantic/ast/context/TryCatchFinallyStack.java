package apex.jorje.semantic.ast.context;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.common.iterable.MoreIterables;

import com.google.common.collect.Lists;
import com.google.common.collect.Queues;

import java.util.Deque;
import java.util.List;

import shaded.org.objectweb.asm.Label;
import shaded.org.objectweb.asm.Opcodes;

/**
 * A stack for keeping track of the current set of try-catch-finallys in the
 * current method's scope.
 *
 */
public class TryCatchFinallyStack {

	private final Emitter emitter;
	/**
	 * The head of the deque is the innermost try, so every walk below goes from innermost to
	 * outermost.
	 */
	private final Deque<TryCatchFinallyContext> quack;

	public TryCatchFinallyStack(Emitter emitter) {
		this.emitter = emitter;
		this.quack = Queues.newArrayDeque();
	}

	/**
	 * This method emits JSR jumps to the start of every finally block in the
	 * stack.
	 * <p>
	 * 
	 * <pre>
	 * try {
	 *     return 0;
	 * } finally {
	 *     foo();
	 * }
	 * </pre>
	 * 
	 * this method prints this for every return statement:
	 * 
	 * <pre>
	 * JSR label0 # foo() call
	 * </pre>
	 * 
	 * where label0 is the start of the finally subroutine emitted by
	 * {@link #pop(Emit)}.
	 */
	public void emitFinallyJumps() {
		// Every enclosing finally runs, innermost first, because the stream starts at the head of
		// the deque.
		quack
			.stream()
			.filter(tryCatchFinally -> tryCatchFinally.hasFinally)
			.forEach(tryCatchFinally -> emitter.emitJump(Loc._SyntheticLoc(), Opcodes.JSR, tryCatchFinally.finallyBlock.start));
	}

	public TryCatchFinallyContext push(Emit finallyEmit) {
		TryCatchFinallyContext tryCatchFinally = new TryCatchFinallyContext(finallyEmit);
		quack.push(tryCatchFinally);
		return tryCatchFinally;
	}

	/**
	 * Runs only the finallies of tries opened after the stack held tryStackSize entries, innermost
	 * first. With 3 entries and tryStackSize 1, the two innermost contexts are visited. A context
	 * without a finally still counts toward that limit.
	 */
	public void emitFinallyJumps(int tryStackSize) {
		int i = quack.size();
		for (TryCatchFinallyContext tryCatchFinally : quack) {
			if (i <= tryStackSize) {
				return;
			}
			if (tryCatchFinally.hasFinally) {
				emitter.emitJump(Loc._SyntheticLoc(), Opcodes.JSR, tryCatchFinally.finallyBlock.start);
			}
			i--;
		}
	}

	/**
	 * A context must have been pushed first. This opens the try block of the innermost context.
	 */
	public void startTryBlock() {
		TryCatchFinallyContext context = this.quack.peek();
		startBlock(context.tryBlock);
	}

	public void startCatchBlock() {
		startBlock(new Block());
	}

	/**
	 * A context has at most one open block at a time, so a catch block may only start after
	 * endBlock has closed the previous block.
	 */
	private void startBlock(Block block) {
		TryCatchFinallyContext tryCatchFinally = this.quack.peek();
		assert tryCatchFinally.currentBlocks.isEmpty();
		tryCatchFinally.currentBlocks.push(block);
		emitter.emit(block.start);
	}

	public Block endBlock() {
		TryCatchFinallyContext context = this.quack.peek();
		Block block = context.currentBlocks.pop();
		assert context.currentBlocks.isEmpty();
		emitter.emit(block.end);

		// This is an exit point from the block. Jump to the finally block if
		// one exists.
		if (context.hasFinally) {
			// Recorded so that pop can cover this block with the rethrowing handler.
			context.finallyBlocks.add(block);
			emitter.emitJump(Loc._SyntheticLoc(), Opcodes.JSR, context.finallyBlock.start);
		}

		return block;
	}

	/**
	 * Pops the current try-catch-finally. If it has a finally block, this
	 * emits the finally subroutine (entered with JSR, left with RET) and an
	 * exception handler covering every recorded block, which runs the finally
	 * subroutine and then rethrows the exception:
	 * 
	 * <pre>
	 *     GOTO end_label
	 * label0:
	 *     astore return_address
	 *     {finally-block}
	 *     ret return_address
	 * handler_label0:
	 *     {exception}
	 *     astore exception
	 *     JSR label0
	 *     aload exception
	 *     athrow
	 * end_label:
	 *     nop
	 * </pre>
	 */
	public void pop(Emit exceptionEmit) {
		// The context is popped even when it has no finally, so every push needs a matching pop.
		TryCatchFinallyContext context = this.quack.pop();
		MethodStack.MethodContext method = emitter.getMethodStack().peek();

		if (!context.hasFinally) {
			return;
		}

		// Normal flow must jump over the subroutine and handler code, which is entered only by JSR
		// or by an exception.
		emitter.emitJump(Loc._SyntheticLoc(), Opcodes.GOTO, context.finallyBlock.end);
		emitter.emit(context.finallyBlock.start);

		method.getLocalVariables().clean();

		// Two slots hold the return address and the caught exception. Both are released once the
		// handler has been emitted.
		int returnIndex = method.getLocalVariables().add();
		int exceptionIndex = method.getLocalVariables().add();

		// (return address pushed by JSR is on the stack now):
		emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ASTORE, returnIndex);

		// finally block body
		context.finallyEmit.emit(emitter);

		// return to the jump site
		emitter.emitVar(Loc._SyntheticLoc(), Opcodes.RET, returnIndex);

		// exception handler: run the finally subroutine, then rethrow
		Label handlerStart = new Label();
		emitter.emit(handlerStart);
		exceptionEmit.emit(emitter);
		emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ASTORE, exceptionIndex);
		emitter.emitJump(Loc._SyntheticLoc(), Opcodes.JSR, context.finallyBlock.start);
		emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, exceptionIndex);
		emitter.emit(Loc._SyntheticLoc(), Opcodes.ATHROW);

		// Only blocks closed with endBlock get this handler. The subroutine and handler code lie
		// outside these ranges, so an exception thrown in the finally body is not caught again
		// here.
		for (Block block : context.finallyBlocks) {
			emitter.emitFinallyBlock(block.start, block.end, handlerStart);
		}

		// end of the finally code; normal flow continues here
		emitter.emit(context.finallyBlock.end);
		emitter.emit(Loc._SyntheticLoc(), Opcodes.NOP);

		method.getLocalVariables().clear(returnIndex);
		method.getLocalVariables().clear(exceptionIndex);
	}

	public int size() {
		return quack.size();
	}
	
	public boolean isEmpty() {
		return quack.isEmpty();
	}

	public TryCatchFinallyContext peek() {
		return quack.peek();
	}

	public boolean hasFinally() {
		return MoreIterables.ensureAny(quack, t -> t.hasFinally);
	}

	public static class Block {
		public final Label start = new Label();
		public final Label end = new Label();
	}

	public static class TryCatchFinallyContext {

		public final Label exit;
		public final Label tryStartForCatch;
		public final Block tryBlock;

		private final boolean hasFinally;
		private final List<Block> finallyBlocks;
		private final Deque<Block> currentBlocks;
		private final Block finallyBlock;
		private final Emit finallyEmit;

		public TryCatchFinallyContext(Emit finallyEmit) {
			this.finallyEmit = finallyEmit;
			// Any Emit other than the NOOP instance counts as a finally, even one that emits
			// nothing. The comparison is by identity.
			this.hasFinally = finallyEmit != Emit.NOOP;
			this.finallyBlocks = Lists.newArrayList();
			this.currentBlocks = Queues.newArrayDeque();
			this.exit = new Label();
			this.tryStartForCatch = new Label();
			this.tryBlock = new Block();
			this.finallyBlock = new Block();
		}
	}
}
