/*
 * Prints the control part of a for loop, either the enhanced form "Type name : expr" or the
 * C-style form "inits;condition;update". The type and identifier printers are fetched once when
 * the printer is built, while expression printing goes through factory.exprPrinter each time it is
 * needed. The optional condition and update are printed through an OptionalPrinter that is built
 * on every call to print.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.Optional;
import java.util.stream.Collectors;

public class ForControlPrinter implements Printer<ForControl> {
    private final PrinterFactory factory;
    private final Printer<TypeRef> typeRefPrinter;
    private final Printer<Identifier> identifierPrinter;

    public ForControlPrinter(PrinterFactory factory) {
        this.factory = factory;
        this.typeRefPrinter = factory.typeRefPrinter();
        this.identifierPrinter = factory.identifierPrinter();
    }

    @Override
    public String print(ForControl x, final PrintContext ctx) {
        // Used only by the C-style case to print the optional condition and update around the
        // expression printer.
        final Printer<Optional<Expr>> optionalExpr = OptionalPrinter.create(factory.exprPrinter(), "", " ", "");
        return x.match(new ForControl.MatchBlock<String>() {
            @Override
            public String _case(ForControl.EnhancedForControl x) {
                StringBuilder builder = new StringBuilder();
                // The loop variable's type is optional; without it the output starts directly with
                // the variable name, with no leading space.
                x.type.ifPresent(value ->
                    builder.append(
                        typeRefPrinter.print(value, ctx)
                    ).append(" ")
                );
                builder
                    .append(
                        identifierPrinter.print(x.init.name, ctx)
                    )
                    .append(" : ")
                    .append(
                        factory.exprPrinter().print(x.init.expr, ctx)
                    );
                return builder.toString();
            }

            @Override
            public String _case(ForControl.CStyleForControl x) {
                StringBuilder builder = new StringBuilder();
                // With no initializer block, nothing is printed before the first semicolon. When
                // there are several declarators they share one optional type and are joined by ",
                // ", for example "Integer i = 0, j = 1".
                x.inits.ifPresent(value -> {
                    value.type.ifPresent(type ->
                        builder.append(typeRefPrinter.print(type, ctx))
                            .append(" ")
                    );
                    builder.append(
                        value.inits.stream()
                            .map(init -> identifierPrinter.print(init.name, ctx) + " = " + factory.exprPrinter().print(init.expr, ctx))
                            .collect(Collectors.joining(", "))
                    );
                });
                // Both semicolons are always printed, whether or not inits, condition or update
                // are present.
                builder.append(";");
                builder.append(optionalExpr.print(x.condition, ctx));
                builder.append(";");
                builder.append(optionalExpr.print(x.control, ctx));
                return builder.toString();
            }
        });
    }
}
