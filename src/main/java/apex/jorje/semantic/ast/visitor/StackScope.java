/*
 * Collects values on a last-in first-out stack while a visitor walks an AST.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;

import java.util.ArrayDeque;
import java.util.Deque;

public class StackScope<T> extends Scope {
    private final Deque<T> stack = new ArrayDeque<>();

    public static <T> T evaluate(AstNode node, AstVisitor<StackScope<T>> visitor) {
        StackScope<T> scope = new StackScope<T>();
        node.traverse(visitor, scope);
        // Returns the top value left after traversal; ArrayDeque.pop throws NoSuchElementException
        // when nothing was pushed.
        return scope.pop();
    }

    public Deque<T> get() {
        return this.stack;
    }

    public T pop() {
        return this.stack.pop();
    }

    public boolean isEmpty() {
        return this.stack.isEmpty();
    }

    public void push(T value) {
        this.stack.push(value);
    }
}
