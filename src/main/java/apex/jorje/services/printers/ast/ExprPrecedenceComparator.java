/*
 * Ranks expressions by how tightly they bind, from 0 for assignment to 13 for primary expressions,
 * and orders two expressions by those ranks. score dispatches on the expression kind and, for
 * binary and boolean expressions, also on the operator. compare only orders the two scores, so
 * operators on the same level compare as 0 and associativity is not encoded.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.data.ast.Expr;

import java.util.Comparator;

public class ExprPrecedenceComparator implements Comparator<Expr> {
    /**
     * Higher numbers bind tighter, and the levels run without gaps from ASSIGNMENT at 0 to PRIMARY
     * at 13.
     */
    private static final Integer PRIMARY = 13;
    private static final Integer POSTFIX = 12;
    private static final Integer PREFIX = 11;
    private static final Integer MULTIPLY_DIVIDE = 10;
    private static final Integer ADD_SUBTRACT = 9;
    /**
     * All three shift operators share this level, between addition and comparison.
     */
    private static final Integer SHIFT = 8;
    /**
     * Relational, equality and instanceof expressions all share this one level.
     */
    private static final Integer COMPARISON = 7;
    private static final Integer BITWISE_AND = 6;
    private static final Integer BITWISE_XOR = 5;
    /**
     * The bitwise-or level; "&" and "^" bind tighter, all three below comparisons and above "&&".
     */
    private static final Integer BITWISE_OR = 4;
    private static final Integer AND = 3;
    private static final Integer OR = 2;
    private static final Integer TERNARY = 1;
    private static final Integer ASSIGNMENT = 0;

    /**
     * A single shared instance; the constructor is private and the comparator holds no state.
     */
    public static final ExprPrecedenceComparator INSTANCE = new ExprPrecedenceComparator();

    private ExprPrecedenceComparator() {
    }

    @Override
    public int compare(Expr l, Expr r) {
        // Negative when l binds more loosely than r: comparing a + b with a * b compares 9 with
        // 10, which gives a negative result.
        return score(l).compareTo(score(r));
    }

    /**
     * Returns the rank itself; compare calls it once for each side.
     */
    public Integer score(Expr expr) {
        return expr.match(new Expr.MatchBlock<Integer>() {
            @Override
            public Integer _case(Expr.AssignmentExpr x) {
                // Assignment ranks lowest, so every other expression kind compares greater than
                // it.
                return ASSIGNMENT;
            }

            @Override
            public Integer _case(Expr.TernaryExpr x) {
                // A ternary ranks just above assignment and below ||, so it compares lower than
                // every binary or boolean expression.
                return TERNARY;
            }

            @Override
            public Integer _case(Expr.BinaryExpr x) {
                // Binary expressions are ranked by their operator, not by the expression kind.
                return x.op.match(new BinaryOp.MatchBlock<Integer>() {
                    @Override
                    public Integer _case(BinaryOp.Addition x) {
                        return ADD_SUBTRACT;
                    }

                    @Override
                    public Integer _case(BinaryOp.Subtraction x) {
                        return ADD_SUBTRACT;
                    }

                    @Override
                    public Integer _case(BinaryOp.Multiplication x) {
                        // Multiplication and division outrank addition and subtraction: in a + b *
                        // c, the product scores 10 against the sum's 9.
                        return MULTIPLY_DIVIDE;
                    }

                    @Override
                    public Integer _case(BinaryOp.Division x) {
                        return MULTIPLY_DIVIDE;
                    }

                    @Override
                    public Integer _case(BinaryOp.LeftShift x) {
                        return SHIFT;
                    }

                    @Override
                    public Integer _case(BinaryOp.SignedRightShift x) {
                        return SHIFT;
                    }

                    @Override
                    public Integer _case(BinaryOp.UnsignedRightShift x) {
                        return SHIFT;
                    }

                    @Override
                    public Integer _case(BinaryOp.BitwiseXor x) {
                        // Each bitwise operator has its own level, unlike addition and
                        // subtraction, which share one.
                        return BITWISE_XOR;
                    }

                    @Override
                    public Integer _case(BinaryOp.BitwiseAnd x) {
                        return BITWISE_AND;
                    }

                    @Override
                    public Integer _case(BinaryOp.BitwiseOr x) {
                        return BITWISE_OR;
                    }
                });
            }

            @Override
            public Integer _case(Expr.InstanceOf x) {
                return COMPARISON;
            }

            @Override
            public Integer _case(Expr.BooleanExpr x) {
                // Every boolean operator except && and || falls to the default and scores
                // COMPARISON, so == and < rank alike, while && at 3 outranks || at 2.
                return x.op.match(new BooleanOp.MatchBlockWithDefault<Integer>() {
                    @Override
                    protected Integer _default(BooleanOp x) {
                        return COMPARISON;
                    }

                    @Override
                    public Integer _case(BooleanOp.And x) {
                        return AND;
                    }

                    @Override
                    public Integer _case(BooleanOp.Or x) {
                        return OR;
                    }
                });
            }

            @Override
            public Integer _case(Expr.TriggerVariableExpr x) {
                // Variables, literals, calls, new, queries and nested expressions all score
                // PRIMARY, the highest rank.
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.PackageVersionExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.PrefixExpr x) {
                // Prefix scores 11, just below postfix at 12, so in -x++ the postfix part ranks
                // tighter.
                return PREFIX;
            }

            @Override
            public Integer _case(Expr.PostfixExpr x) {
                return POSTFIX;
            }

            @Override
            public Integer _case(Expr.VariableExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.ArrayExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.MethodCallExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.JavaMethodCallExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.JavaVariableExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.SuperMethodCallExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.SuperVariableExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.ThisMethodCallExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.ThisVariableExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.ClassRefExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.LiteralExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.NewExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.NestedExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.SoqlExpr x) {
                return PRIMARY;
            }

            @Override
            public Integer _case(Expr.SoslExpr x) {
                return PRIMARY;
            }
        });
    }
}
