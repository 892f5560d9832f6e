package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;

/**
 * Holds one value that visitors set while walking a tree; the last value set wins.
 */
public class ValueScope<T> extends Scope {
    /**
     * Not final: visitors overwrite it through setValue.
     */
    private T value;

    public ValueScope(T value) {
        this.value = value;
    }

    /**
     * Walks the node with a scope that starts at the default value, and returns the value left in
     * it.
     */
    public static <T> T evaluate(AstNode node, AstVisitor<ValueScope<T>> visitor, T defaultValue) {
        final ValueScope<T> scope = new ValueScope<>(defaultValue);
        node.traverse(visitor, scope);
        // If no visitor set a value, this is the default, which may itself be null.
        return scope.getValue();
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
