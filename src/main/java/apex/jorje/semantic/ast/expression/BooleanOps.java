/*
 * Classifies and rewrites the boolean operators of the parsed AST. Each query passes the operator
 * through a match block, which has a case per operator variant and a default for the rest. The
 * blocks are stateless static fields shared through one singleton, so calls hold no per-call data.
 * Callers can ask whether an operator compares values rather than joining them with And/Or, or
 * whether it is an equality test. They can also map a comparison to a fixed numeric code or a
 * shared comparison object, or get its logical inverse at the same source location. The mapping
 * queries throw UnexpectedCodePathException for operators without a case, so And and Or must be
 * filtered out first.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.BooleanOp;
import apex.jorje.semantic.exception.UnexpectedCodePathException;

public class BooleanOps {
    /**
     * Built eagerly when the class loads, so get() needs no locking and always returns this same
     * object.
     */
    private static final BooleanOps INSTANCE = new BooleanOps();

    /**
     * Only And and Or answer false; every other variant, including all equality and ordering
     * forms, falls to the default and counts as a comparison.
     */
    private static final BooleanOp.MatchBlock<Boolean> IS_COMPARISON_BLOCK = new BooleanOp.MatchBlockWithDefault<Boolean>() {
        @Override
        public Boolean _case(BooleanOp.And x) {
            return false;
        }

        @Override
        public Boolean _case(BooleanOp.Or x) {
            return false;
        }

        @Override
        protected Boolean _default(BooleanOp x) {
            return true;
        }
    };

    /**
     * Maps each comparison to a fixed numeric code. Both equal forms share one code and all three
     * not-equal forms share another, so double and triple equality are not told apart here. And
     * and Or reach the default and throw.
     */
    private static final BooleanOp.MatchBlock<Integer> GET_UNARY_OPCODE = new BooleanOp.MatchBlockWithDefault<Integer>() {

        @Override
        public Integer _case(BooleanOp.DoubleEqual x) {
            return 153;
        }

        @Override
        public Integer _case(BooleanOp.TripleEqual x) {
            return 153;
        }

        @Override
        public Integer _case(BooleanOp.NotTripleEqual x) {
            return 154;
        }

        @Override
        public Integer _case(BooleanOp.NotEqual x) {
            return 154;
        }

        @Override
        public Integer _case(BooleanOp.AltNotEqual x) {
            return 154;
        }

        @Override
        public Integer _case(BooleanOp.LessThan x) {
            return 155;
        }

        @Override
        public Integer _case(BooleanOp.GreaterThan x) {
            return 157;
        }

        @Override
        public Integer _case(BooleanOp.LessThanEqual x) {
            return 158;
        }

        @Override
        public Integer _case(BooleanOp.GreaterThanEqual x) {
            return 156;
        }

        @Override
        protected Integer _default(BooleanOp x) {
            throw new UnexpectedCodePathException();
        }
    };

    /**
     * Returns the operator that gives the opposite result and keeps the original location; for
     * example, LessThan becomes GreaterThanEqual because not (a < b) is a >= b. AltNotEqual and
     * NotEqual both go to DoubleEqual, so negating AltNotEqual twice yields NotEqual. And and Or
     * throw.
     */
    private static final BooleanOp.MatchBlock<BooleanOp> GET_NEGATE = new BooleanOp.MatchBlockWithDefault<BooleanOp>() {
        @Override
        public BooleanOp _case(BooleanOp.DoubleEqual x) {
            return BooleanOp._NotEqual(x.loc);
        }

        @Override
        public BooleanOp _case(BooleanOp.TripleEqual x) {
            return BooleanOp._NotTripleEqual(x.loc);
        }

        @Override
        public BooleanOp _case(BooleanOp.NotTripleEqual x) {
            return BooleanOp._TripleEqual(x.loc);
        }

        @Override
        public BooleanOp _case(BooleanOp.NotEqual x) {
            return BooleanOp._DoubleEqual(x.loc);
        }

        @Override
        public BooleanOp _case(BooleanOp.AltNotEqual x) {
            return BooleanOp._DoubleEqual(x.loc);
        }

        @Override
        public BooleanOp _case(BooleanOp.LessThan x) {
            return BooleanOp._GreaterThanEqual(x.loc);
        }

        @Override
        public BooleanOp _case(BooleanOp.GreaterThan x) {
            return BooleanOp._LessThanEqual(x.loc);
        }

        @Override
        public BooleanOp _case(BooleanOp.LessThanEqual x) {
            return BooleanOp._GreaterThan(x.loc);
        }

        @Override
        public BooleanOp _case(BooleanOp.GreaterThanEqual x) {
            return BooleanOp._LessThan(x.loc);
        }

        @Override
        protected BooleanOp _default(BooleanOp x) {
            throw new UnexpectedCodePathException();
        }
    };

    /**
     * DoubleEqual and the not-equal forms have cases here, but TripleEqual and NotTripleEqual do
     * not. Those reach the default and throw, as do And and Or.
     */
    private static final BooleanOp.MatchBlock<Comparison> GET_INTEGER_COMPARISON = new BooleanOp.MatchBlockWithDefault<Comparison>() {
        // One instance per result, created once with the block, so repeated calls return the same
        // object for the same operator kind.
        private final Comparison.UnaryComparison EQUAL = new Comparison.UnaryComparison(159);
        private final Comparison.UnaryComparison NOT_EQUAL = new Comparison.UnaryComparison(160);
        private final Comparison.UnaryComparison LESS_THAN = new Comparison.UnaryComparison(161);
        private final Comparison.UnaryComparison GREATER_THAN = new Comparison.UnaryComparison(163);
        private final Comparison.UnaryComparison LESS_THAN_EQUAL = new Comparison.UnaryComparison(164);
        private final Comparison.UnaryComparison GREATER_THAN_EQUAL = new Comparison.UnaryComparison(162);

        @Override
        public Comparison _case(BooleanOp.DoubleEqual x) {
            return EQUAL;
        }

        @Override
        public Comparison _case(BooleanOp.NotEqual x) {
            return NOT_EQUAL;
        }

        @Override
        public Comparison _case(BooleanOp.AltNotEqual x) {
            return NOT_EQUAL;
        }

        @Override
        public Comparison _case(BooleanOp.LessThan x) {
            return LESS_THAN;
        }

        @Override
        public Comparison _case(BooleanOp.GreaterThan x) {
            return GREATER_THAN;
        }

        @Override
        public Comparison _case(BooleanOp.LessThanEqual x) {
            return LESS_THAN_EQUAL;
        }

        @Override
        public Comparison _case(BooleanOp.GreaterThanEqual x) {
            return GREATER_THAN_EQUAL;
        }

        @Override
        protected Comparison _default(BooleanOp x) {
            throw new UnexpectedCodePathException();
        }
    };


    /**
     * Private so the INSTANCE returned by get() is the only one.
     */
    private BooleanOps() {
    }

    public static BooleanOps get() {
        return INSTANCE;
    }

    public boolean isComparisonOperator(BooleanOp op) {
        // The match yields a boxed Boolean; comparing it with true unboxes it.
        return op.match(IS_COMPARISON_BLOCK) == true;
    }

    /**
     * True only for DoubleEqual, NotEqual and AltNotEqual; the triple-equal forms, the orderings
     * and And/Or all return false. A new match block is built on each call.
     */
    public boolean isEquality(BooleanOp op) {
        return op.match(new BooleanOp.MatchBlockWithDefault<Boolean>() {
            @Override
            public Boolean _case(BooleanOp.DoubleEqual x) {
                return true;
            }

            @Override
            public Boolean _case(BooleanOp.NotEqual x) {
                return true;
            }

            @Override
            public Boolean _case(BooleanOp.AltNotEqual x) {
                return true;
            }

            @Override
            public Boolean _default(BooleanOp x) {
                return false;
            }

        });
    }

    /**
     * Throws for any operator without a case in GET_INTEGER_COMPARISON, including the triple-equal
     * forms.
     */
    public Comparison getIntegerComparison(BooleanOp op) {
        return op.match(GET_INTEGER_COMPARISON);
    }

    public Integer getUnaryOpcode(BooleanOp op) {
        return op.match(GET_UNARY_OPCODE);
    }

    /**
     * The result keeps op's location, so errors reported on the negated operator point at the
     * original source.
     */
    public BooleanOp negate(BooleanOp op) {
        return op.match(GET_NEGATE);
    }
}
