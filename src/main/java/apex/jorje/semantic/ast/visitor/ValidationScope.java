package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.DoLoopStatement;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.statement.WhileLoopStatement;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.common.collect.ImmutableList;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Scope of the validation pass. Besides the local variable frames of {@link SymbolScope}, it
 * tracks the method being validated, the enclosing blocks with the position of the current
 * statement in each, the loop depth, and the instance initializer statements of the enclosing
 * class.
 */
public class ValidationScope extends SymbolScope {
    /**
     * The bottom frame stands for code outside any method, such as field initializers.
     */
    private final Deque<MethodFrame> methods = new ArrayDeque<>();
    /**
     * One entry per enclosing type, pushed and popped with that type, so a nested type sees its
     * own list.
     */
    private final Deque<List<Statement>> classStatements = new ArrayDeque<>();

    public ValidationScope(SymbolResolver symbols, Errors errors) {
        super(symbols, errors);
        // Never popped, so peek on methods never finds the deque empty, and isOutsideMethod holds
        // outside any method.
        methods.push(new MethodFrame(null));
    }

    public MethodInfo getMethod() {
        // Null outside any method.
        return methods.peek().method;
    }

    public boolean isOutsideMethod() {
        return methods.peek().method == null;
    }

    public boolean isTestMethod() {
        // Outside a method getMethod returns null, so that case is checked first.
        return !isOutsideMethod() && getMethod().getModifiers().isTest();
    }

    public boolean isLooping() {
        // Counted per method frame, so a method frame pushed while a loop is open starts from
        // zero.
        return methods.peek().loops > 0;
    }

    /**
     * True while the innermost block is the outermost block of the method body.
     */
    public boolean isTopLevelBlock() {
        // Counts only the open blocks of the current method frame. An anonymous pseudo block
        // counts as one too.
        return methods.peek().blocks.size() == 1;
    }

    /**
     * True while the statement being validated is the first one of the innermost block.
     */
    public boolean isFirstStatementInBlock() {
        final Deque<int[]> blocks = methods.peek().blocks;
        // False when no block is open, for example outside any method with no pseudo block pushed.
        return !blocks.isEmpty() && blocks.peek()[0] == 0;
    }

    /**
     * Moves the innermost block on to its next statement.
     */
    public void incrementBlock() {
        // A block must be open. With none, peek returns null and this throws.
        methods.peek().blocks.peek()[0]++;
    }

    /**
     * The statements of an anonymous block sit in no block of their own, so this stands in for
     * one, without a variable frame.
     */
    public void pushAnonymousPseudoBlock() {
        // A one-element array holds the statement index, starting at 0, so incrementBlock can
        // change it in place.
        methods.peek().blocks.push(new int[1]);
    }

    public void popAnonymousPseudoBlock() {
        methods.peek().blocks.pop();
    }

    /**
     * The instance initializer statements of the innermost enclosing type; empty for types that
     * have none.
     */
    public List<Statement> getClassStatements() {
        // With no enclosing type on the stack, this also gives the empty list.
        return classStatements.isEmpty() ? ImmutableList.of() : classStatements.peek();
    }

    @Override
    public void push(AnonymousClass node) {
        super.push(node);
        // Types with no preamble push an empty list, so each pop stays paired with its push.
        classStatements.push(ImmutableList.of());
    }

    @Override
    public void pop(AnonymousClass node) {
        // Pops undo pushes in reverse order: this scope's own state first, then the superclass's.
        classStatements.pop();
        super.pop(node);
    }

    @Override
    public void push(UserClass node) {
        super.push(node);
        // Only a user class has a constructor preamble, and its statements are the instance
        // initializers.
        classStatements.push(node.getConstructorPreamble().getStatements());
    }

    @Override
    public void pop(UserClass node) {
        classStatements.pop();
        super.pop(node);
    }

    @Override
    public void push(UserEnum node) {
        super.push(node);
        classStatements.push(ImmutableList.of());
    }

    @Override
    public void pop(UserEnum node) {
        classStatements.pop();
        super.pop(node);
    }

    @Override
    public void push(UserInterface node) {
        super.push(node);
        classStatements.push(ImmutableList.of());
    }

    @Override
    public void pop(UserInterface node) {
        classStatements.pop();
        super.pop(node);
    }

    @Override
    public void push(UserTrigger node) {
        super.push(node);
        classStatements.push(ImmutableList.of());
    }

    @Override
    public void pop(UserTrigger node) {
        classStatements.pop();
        super.pop(node);
    }

    @Override
    public void push(Method node) {
        super.push(node);
        // The frame is pushed after the superclass push and popped before the superclass pop. A
        // new frame starts with no blocks and no loops.
        methods.push(new MethodFrame(node.getMethodInfo()));
    }

    @Override
    public void pop(Method node) {
        methods.pop();
        super.pop(node);
    }

    @Override
    public void push(BlockStatement node) {
        super.push(node);
        // Each block starts its statement index at 0.
        methods.peek().blocks.push(new int[1]);
    }

    @Override
    public void pop(BlockStatement node) {
        methods.peek().blocks.pop();
        super.pop(node);
    }

    @Override
    public void push(ForLoopStatement node) {
        super.push(node);
        // All four loop kinds share one counter, so isLooping is true at any nesting depth.
        methods.peek().loops++;
    }

    @Override
    public void pop(ForLoopStatement node) {
        methods.peek().loops--;
        super.pop(node);
    }

    @Override
    public void push(ForEachStatement node) {
        super.push(node);
        methods.peek().loops++;
    }

    @Override
    public void pop(ForEachStatement node) {
        methods.peek().loops--;
        super.pop(node);
    }

    @Override
    public void push(WhileLoopStatement node) {
        super.push(node);
        methods.peek().loops++;
    }

    @Override
    public void pop(WhileLoopStatement node) {
        methods.peek().loops--;
        super.pop(node);
    }

    @Override
    public void push(DoLoopStatement node) {
        super.push(node);
        methods.peek().loops++;
    }

    @Override
    public void pop(DoLoopStatement node) {
        methods.peek().loops--;
        super.pop(node);
    }

    private static class MethodFrame {
        private final MethodInfo method;
        /**
         * One entry per open block, holding the index of the statement being validated in it.
         */
        private final Deque<int[]> blocks = new ArrayDeque<>();
        /**
         * Open loops in this frame. It stays at zero or above as long as each pop follows its
         * push.
         */
        private int loops;

        private MethodFrame(MethodInfo method) {
            this.method = method;
        }
    }
}
