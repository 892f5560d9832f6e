/*
 * Maps each arithmetic, shift and bitwise binary operator to its fixed source token. The print
 * context is not consulted, and no parentheses or spacing are added, so callers must supply both.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.BinaryOp;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class BinaryOpPrinter implements Printer<BinaryOp> {
    @Override
    public String print(BinaryOp op, PrintContext ctx) {
        return op.match(new BinaryOp.MatchBlock<String>() {
            @Override
            public String _case(BinaryOp.Addition x) {
                return "+";
            }

            @Override
            public String _case(BinaryOp.Subtraction x) {
                return "-";
            }

            @Override
            public String _case(BinaryOp.Multiplication x) {
                return "*";
            }

            @Override
            public String _case(BinaryOp.Division x) {
                return "/";
            }

            @Override
            public String _case(BinaryOp.LeftShift x) {
                return "<<";
            }

            @Override
            public String _case(BinaryOp.SignedRightShift x) {
                // ">>" keeps the sign bit when shifting, while ">>>" below fills with zeros, so
                // the two must stay distinct tokens.
                return ">>";
            }

            @Override
            public String _case(BinaryOp.UnsignedRightShift x) {
                return ">>>";
            }

            @Override
            public String _case(BinaryOp.BitwiseXor x) {
                // "^" is exclusive or, not exponentiation.
                return "^";
            }

            @Override
            public String _case(BinaryOp.BitwiseAnd x) {
                // "&" and "|" are the single-character bitwise forms; the logical "&&" and "||"
                // belong to BooleanOp.
                return "&";
            }

            @Override
            public String _case(BinaryOp.BitwiseOr x) {
                return "|";
            }
        });
    }
}
