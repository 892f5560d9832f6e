/*
 * Maps each comparison, equality and logical operator to its source token; it ignores the context
 * and adds no spacing.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.BooleanOp;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class BooleanOpPrinter implements Printer<BooleanOp> {
    @Override
    public String print(BooleanOp op, PrintContext ctx) {
        return op.match(new BooleanOp.MatchBlock<String>() {
            @Override
            public String _case(BooleanOp.DoubleEqual x) {
                return "==";
            }

            @Override
            public String _case(BooleanOp.TripleEqual x) {
                // TripleEqual and NotTripleEqual get their own three-character tokens, separate
                // from "==" and "!=", so the printed text keeps the form the tree holds.
                return "===";
            }

            @Override
            public String _case(BooleanOp.NotTripleEqual x) {
                return "!==";
            }

            @Override
            public String _case(BooleanOp.NotEqual x) {
                return "!=";
            }

            @Override
            public String _case(BooleanOp.AltNotEqual x) {
                // AltNotEqual prints "<>" rather than "!=", so both spellings of not-equal survive
                // printing.
                return "<>";
            }

            @Override
            public String _case(BooleanOp.LessThan x) {
                return "<";
            }

            @Override
            public String _case(BooleanOp.GreaterThan x) {
                return ">";
            }

            @Override
            public String _case(BooleanOp.LessThanEqual x) {
                return "<=";
            }

            @Override
            public String _case(BooleanOp.GreaterThanEqual x) {
                return ">=";
            }

            @Override
            public String _case(BooleanOp.And x) {
                // Only And and Or are logical connectives; every other case here is a comparison
                // or equality test.
                return "&&";
            }

            @Override
            public String _case(BooleanOp.Or x) {
                return "||";
            }
        });
    }
}
