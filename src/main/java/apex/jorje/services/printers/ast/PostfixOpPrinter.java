/*
 * Maps the two postfix operators to "++" and "--". ExprPrinter appends this text directly after
 * the operand, which has already been bracketed against the postfix expression's score.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.PostfixOp;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class PostfixOpPrinter implements Printer<PostfixOp> {
    @Override
    public String print(PostfixOp x, PrintContext ctx) {
        return x.match(new PostfixOp.MatchBlock<String>() {
            @Override
            public String _case(PostfixOp.PostfixInc x) {
                return "++";
            }

            @Override
            public String _case(PostfixOp.PostfixDec x) {
                return "--";
            }
        });
    }
}
