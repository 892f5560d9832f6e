/*
 * Finds a node of one concrete expression class inside an expression tree. It runs a visitor whose
 * only override is visitEnd for that class, and ValueScope carries the result. The get methods
 * start from null and throw UnexpectedCodePathException when no matching node is reached, so
 * callers must already know that kind is present. The is methods start from false and become true
 * once a match is reached. Because the traverse methods run visitEnd after the children, an outer
 * match is reported after any inner one.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.exception.UnexpectedCodePathException;

public class ExpressionUtil {
    private ExpressionUtil() {

    }

    /**
     * Passing a BooleanExpression, or a tree whose traversal reaches one, returns that node;
     * otherwise the method throws rather than returning null.
     */
    static BooleanExpression getBooleanExpression(Expression expression) {
        BooleanExpression concreteExpression = ValueScope.evaluate(expression, new AstVisitor<ValueScope<BooleanExpression>>() {
            @Override
            public void visitEnd(BooleanExpression node, ValueScope<BooleanExpression> scope) {
                scope.setValue(node);
            }
        }, null);

        // A null result means traversal never reached a node of the wanted class.
        if (concreteExpression == null) {
            throw new UnexpectedCodePathException();
        }

        return concreteExpression;
    }

    static BinaryExpression getBinaryExpression(Expression expression) {
        BinaryExpression concreteExpression = ValueScope.evaluate(expression, new AstVisitor<ValueScope<BinaryExpression>>() {
            @Override
            public void visitEnd(BinaryExpression node, ValueScope<BinaryExpression> scope) {
                scope.setValue(node);
            }
        }, null);

        if (concreteExpression == null) {
            throw new UnexpectedCodePathException();
        }

        return concreteExpression;
    }

    static LiteralExpression getLiteralExpression(Expression expression) {
        LiteralExpression concreteExpression = ValueScope.evaluate(expression, new AstVisitor<ValueScope<LiteralExpression>>() {
            @Override
            public void visitEnd(LiteralExpression node, ValueScope<LiteralExpression> scope) {
                scope.setValue(node);
            }
        }, null);

        if (concreteExpression == null) {
            throw new UnexpectedCodePathException();
        }

        return concreteExpression;
    }

    public static MethodCallExpression getMethodCallExpression(Expression expression) {
        MethodCallExpression concreteExpression = ValueScope.evaluate(expression, new AstVisitor<ValueScope<MethodCallExpression>>() {
            @Override
            public void visitEnd(MethodCallExpression node, ValueScope<MethodCallExpression> scope) {
                scope.setValue(node);
            }
        }, null);

        if (concreteExpression == null) {
            throw new UnexpectedCodePathException();
        }

        return concreteExpression;
    }

    /**
     * Public, unlike the three helpers above, so code outside this package can extract the SOQL
     * node.
     */
    public static SoqlExpression getSoqlExpression(Expression expression) {
        SoqlExpression concreteExpression = ValueScope.evaluate(expression, new AstVisitor<ValueScope<SoqlExpression>>() {
            @Override
            public void visitEnd(SoqlExpression node, ValueScope<SoqlExpression> scope) {
                scope.setValue(node);
            }
        }, null);

        if (concreteExpression == null) {
            throw new UnexpectedCodePathException();
        }

        return concreteExpression;
    }

    public static boolean isSuperVariableExpression(Expression expression) {
        return ValueScope.evaluate(expression, new AstVisitor<ValueScope<Boolean>>() {
            @Override
            public void visitEnd(SuperVariableExpression node, ValueScope<Boolean> scope) {
                scope.setValue(true);
            }
        }, false);
    }

    public static boolean isSoqlExpression(Expression expression) {
        return ValueScope.evaluate(expression, new AstVisitor<ValueScope<Boolean>>() {
            @Override
            public void visitEnd(SoqlExpression node, ValueScope<Boolean> scope) {
                scope.setValue(true);
            }
        }, false);
    }

    /**
     * True only for a variable load whose dotted receiver contains a SOQL expression. Store
     * references are ignored, and the inner check runs a separate traversal over the receiver
     * expression alone.
     */
    public static boolean isSoqlDottedExpression(Expression expression) {
        return ValueScope.evaluate(expression, new AstVisitor<ValueScope<Boolean>>() {
            @Override
            public void visitEnd(VariableExpression node, ValueScope<Boolean> scope) {
                if (node.getReferenceType() == ReferenceType.LOAD) {
                    scope.setValue(isSoqlExpression(node.getReferenceExpression().getDottedExpression().getExpression()));
                }
            }
        }, false);
    }

    /**
     * Matches an ArrayStoreExpression anywhere the traversal reaches, not only at the root.
     */
    public static boolean isArrayStoreExpression(Expression expression) {
        return ValueScope.evaluate(expression, new AstVisitor<ValueScope<Boolean>>() {
            @Override
            public void visitEnd(ArrayStoreExpression node, ValueScope<Boolean> scope) {
                scope.setValue(true);
            }
        }, false);
    }

    /**
     * Non-throwing counterpart of getLiteralExpression.
     */
    public static boolean isLiteralExpression(Expression expression) {
        return ValueScope.evaluate(expression, new AstVisitor<ValueScope<Boolean>>() {
            @Override
            public void visitEnd(LiteralExpression node, ValueScope<Boolean> scope) {
                scope.setValue(true);
            }
        }, false);
    }
}
