/*
 * Maps prefix operators to their symbols. Casts are the only case that uses the injected type
 * printer, and they print the type in parentheses. ExprPrinter puts this text directly in front of
 * the operand with no space.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.PrefixOp;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class PrefixOpPrinter implements Printer<PrefixOp> {
    private final Printer<TypeRef>    typeRefPrinter;
    
    public PrefixOpPrinter(Printer<TypeRef> typeRefPrinter) {
        this.typeRefPrinter = typeRefPrinter;
    }

    @Override
    public String print(PrefixOp op, final PrintContext ctx) {
        return op.match(new PrefixOp.MatchBlock<String>() {
            @Override
            public String _case(PrefixOp.Positive x) {
                return "+";
            }

            @Override
            public String _case(PrefixOp.Negative x) {
                return "-";
            }

            @Override
            public String _case(PrefixOp.Not x) {
                return "!";
            }

            @Override
            public String _case(PrefixOp.BitwiseComplement x) {
                return "~";
            }

            @Override
            public String _case(PrefixOp.PrefixInc x) {
                // Prefix and postfix increments print the same text; their position relative to
                // the operand is set by ExprPrinter.
                return "++";
            }

            @Override
            public String _case(PrefixOp.PrefixDec x) {
                return "--";
            }

            @Override
            public String _case(PrefixOp.Cast x) {
                // Together with the operand that ExprPrinter appends, a cast to Integer of x
                // prints as "(Integer)x".
                return "(" + typeRefPrinter.print(x.type, ctx) + ")";
            }
        });
    }
}
