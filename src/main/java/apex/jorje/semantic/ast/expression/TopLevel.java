/*
 * Decides whether a parsed expression may stand alone as a statement. It returns true for
 * assignments, prefix or postfix increment and decrement, the four method-call forms and object
 * creation, and false for every other expression kind. The YES and NO constants sit beside this
 * static check.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PostfixOp;
import apex.jorje.data.ast.PrefixOp;

public enum TopLevel {
    YES,
    NO;

    /**
     * Dispatch goes through the expression's match block, and any kind without its own case falls
     * to the default below and yields false. For example, x++ reaches the postfix case and returns
     * true, while x + 1 reaches the default and returns false.
     */
    public static boolean canBeTopLevel(Expr expr) {
        return expr.match(new Expr.MatchBlockWithDefault<Boolean> () {

            @Override
            public Boolean _case(Expr.AssignmentExpr x) {
                return true;
            }

            @Override
            public Boolean _case(Expr.PrefixExpr x) {
                // Prefix operators are filtered a second time, because only ++ and -- change a
                // value. Any other prefix operator is handled by the default and returns false, so
                // -x alone is not accepted.
                return x.op.match(new PrefixOp.MatchBlockWithDefault<Boolean>() {

                    @Override
                    public Boolean _case(PrefixOp.PrefixInc x) {
                        return true;
                    }

                    @Override
                    public Boolean _case(PrefixOp.PrefixDec x) {
                        return true;
                    }

                    @Override
                    protected Boolean _default(PrefixOp x) {
                        return false;
                    }
                });
            }

            @Override
            public Boolean _case(Expr.PostfixExpr x) {
                // Unlike the prefix case, this block has no default and handles exactly the two
                // postfix operators given. Both of them are accepted.
                return x.op.match(new PostfixOp.MatchBlock<Boolean>() {
                    @Override
                    public Boolean _case(PostfixOp.PostfixInc x) {
                        return true;
                    }

                    @Override
                    public Boolean _case(PostfixOp.PostfixDec x) {
                        return true;
                    }
                });
            }

            @Override
            public Boolean _case(Expr.MethodCallExpr x) {
                return true;
            }

            @Override
            public Boolean _case(Expr.JavaMethodCallExpr x) {
                return true;
            }

            @Override
            public Boolean _case(Expr.SuperMethodCallExpr x) {
                return true;
            }

            @Override
            public Boolean _case(Expr.ThisMethodCallExpr x) {
                return true;
            }

            @Override
            public Boolean _case(Expr.NewExpr x) {
                return true;
            }

            @Override
            protected Boolean _default(Expr x) {
                return false;
            }
        });
    }
}
