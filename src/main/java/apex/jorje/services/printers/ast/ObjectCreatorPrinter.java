/*
 * Prints the part of a creation expression that follows "new"; ExprPrinter writes "new " and then
 * calls this printer. List, Set and Map creators print their type arguments in angle brackets,
 * followed by either one optional constructor argument in parentheses or a literal in braces.
 * Name-value creators print a type followed by a parenthesised parameter list, and normal creators
 * print a type followed by constructor arguments. Every printer except the expression-list printer
 * is built once in the constructor.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.NameValueParameter;
import apex.jorje.data.ast.ObjectCreator;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.Optional;
import java.util.stream.Collectors;

public class ObjectCreatorPrinter implements Printer<ObjectCreator> {
    private final PrinterFactory factory;
    private final Printer<Expr> exprPrinter;
    private final Printer<TypeRef> typeRefPrinter;
    /**
     * Prints the optional single constructor argument with no extra text around it, so the
     * parentheses come from the case that uses it.
     */
    private final Printer<Optional<Expr>> optionalExpr;
    private final Printer<Iterable<TypeRef>> typeListPrinter;
    private final Printer<Iterable<NameValueParameter>> sObjectParameterListPrinter;
    
    public ObjectCreatorPrinter(PrinterFactory factory) {
        this.factory = factory;
        this.exprPrinter = factory.exprPrinter();
        this.typeRefPrinter = factory.typeRefPrinter();
        this.optionalExpr = OptionalPrinter.create(exprPrinter, "", "", "");
        // Type arguments are separated by ", " and wrapped in angle brackets, for example
        // "<String, Integer>" for a map.
        this.typeListPrinter = ListPrinter.create(typeRefPrinter, ", ", "<", ">");
        // Name-value parameters are separated by ", " and wrapped in parentheses.
        this.sObjectParameterListPrinter = ListPrinter.create(factory.nameValueParameter(), ", ", "(", ")");
    }

    @Override
    public String print(ObjectCreator x, final PrintContext ctx) {
        return x.match(new ObjectCreator.MatchBlock<String>() {
            @Override
            public String _case(ObjectCreator.ListInitCreator x) {
                // The init forms for List, Set and Map always print parentheses, and these are
                // empty when no argument is given.
                return "List" + typeListPrinter.print(x.types, ctx) + "(" + optionalExpr.print(x.expr, ctx) + ")";
            }

            @Override
            public String _case(ObjectCreator.ListLiteralCreator x) {
                return "List" + typeListPrinter.print(x.types, ctx) + "{" + factory.exprListPrinter().print(x.values.values, ctx) + "}";
            }

            @Override
            public String _case(ObjectCreator.SetInitCreator x) {
                return "Set" + typeListPrinter.print(x.types, ctx) + "(" + optionalExpr.print(x.expr, ctx) + ")";
            }

            @Override
            public String _case(ObjectCreator.SetLiteralCreator x) {
                return "Set" + typeListPrinter.print(x.types, ctx) + "{" + factory.exprListPrinter().print(x.values.values, ctx) + "}";
            }

            @Override
            public String _case(ObjectCreator.MapInitCreator x) {
                return "Map" + typeListPrinter.print(x.types, ctx) + "(" + optionalExpr.print(x.expr, ctx) + ")";
            }

            @Override
            public String _case(ObjectCreator.MapLiteralCreator x) {
                // Each pair prints as key => value, and the pairs are joined by ", " inside
                // braces. Collectors.joining still adds the braces when there are no pairs, so an
                // empty map literal prints "{}"; one pair prints, for example, Map<String,
                // Integer>{'a' => 1}.
                return "Map" + typeListPrinter.print(x.types, ctx) +
                        x.pairs.values.stream()
                                .map(keyValue -> exprPrinter.print(keyValue.key, ctx) + " => " + exprPrinter.print(keyValue.value, ctx))
                                .collect(Collectors.joining(", ", "{", "}"));
            }

            @Override
            public String _case(ObjectCreator.NameValueCreator x) {
                // No parentheses are added here; the list printer adds them around the name-value
                // pairs.
                return typeRefPrinter.print(x.type, ctx) + sObjectParameterListPrinter.print(x.keyValues.values, ctx);
            }

            @Override
            public String _case(ObjectCreator.NormalObjectCreator x) {
                return typeRefPrinter.print(x.type, ctx) + "(" + factory.exprListPrinter().print(x.inputParameters.values, ctx) + ")";
            }
        });
    }
}
