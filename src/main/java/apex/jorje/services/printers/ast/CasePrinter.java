/*
 * Prints one switch case, either "case <expr>: " or "default: ", followed by its statements.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.Case;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

public class CasePrinter implements Printer<Case> {
    private final PrinterFactory factory;

    public CasePrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    @Override
    public String print(Case x, PrintContext ctx) {
        // Rebuilt on each call from the nested factory's statement printer rather than this
        // factory's own, with newline strings passed as the ListPrinter arguments.
        final Printer<Iterable<Stmnt>> listStmntPrinter = ListPrinter.create(factory.nestedPrinterFactory().stmntPrinter(), "\n", "\n", "");

        return x.match(new Case.MatchBlock<String>() {
            @Override
            public String _case(Case.NormalCase x) {
                // An expression that prints as 1 gives "case 1: " followed by the printed
                // statement list.
                return "case " + factory.exprPrinter().print(x.expr, ctx) + ": " + listStmntPrinter.print(x.statements, ctx);
            }

            @Override
            public String _case(Case.DefaultCase x) {
                return "default: " + listStmntPrinter.print(x.statements, ctx);
            }
        });
    }
}
