package apex.jorje.semantic.ast.expression;

/**
 * One bind variable of a query: the name it is bound under and the expression giving its value.
 */
public class BindExpression {
    private final String name;
    private final Expression expression;

    /**
     * Neither value is checked; null is stored as given.
     */
    public BindExpression(String name, Expression expression) {
        this.name = name;
        this.expression = expression;
    }

    public String getName() {
        return name;
    }

    public Expression getExpression() {
        return expression;
    }
}
