/*
 * Renders an assignment operator as source text: either plain "=" or a compound operator built
 * from its binary operator.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.AssignmentOp;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

public class AssignmentOpPrinter implements Printer<AssignmentOp> {
    private final Printer<BinaryOp> binaryOpPrinter;

    public AssignmentOpPrinter(Printer<BinaryOp> binaryOpPrinter) {
        this.binaryOpPrinter = binaryOpPrinter;
    }

    @Override
    public String print(AssignmentOp op, PrintContext ctx) {
        return op.match(new AssignmentOp.MatchBlock<String>() {
            @Override
            public String _case(AssignmentOp.Equals x) {
                return "=";
            }

            @Override
            public String _case(AssignmentOp.OpEquals x) {
                // Appends "=" to the printed binary operator, so when the given printer prints
                // Addition as "+" and UnsignedRightShift as ">>>", the results are "+=" and
                // ">>>=".
                return binaryOpPrinter.print(x.op, ctx) + "=";
            }
        });
    }
}
