/*
 * Walks a condition tree recursively. AND and OR nodes print their members through this same
 * printer, NOT and nested nodes recurse, and each leaf joins a field, an operator keyword and
 * either a value, a value list or a subquery. The field and value printers come from the caller,
 * so binds are registered in the same context as the rest of the query. Subqueries go back through
 * the factory's query printer.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.Field;
import apex.jorje.data.soql.QueryOp;
import apex.jorje.data.soql.QueryValue;
import apex.jorje.data.soql.WhereExpr;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints the condition of a WHERE or HAVING clause. Parentheses print only where the tree has a
 * nested condition, so the printed text keeps the grouping of the source.
 */
public class WhereExprPrinter implements Printer<WhereExpr> {
    /**
     * Kept so that the query printer can be fetched when an inner query is printed.
     */
    private final PrinterFactory factory;
    private final Printer<Field> fieldPrinter;
    private final Printer<QueryValue> queryValuePrinter;
    private final Printer<Iterable<WhereExpr>> andPrinter;
    private final Printer<Iterable<WhereExpr>> orPrinter;
    private final Printer<Iterable<QueryValue>> valuesPrinter;

    public WhereExprPrinter(PrinterFactory factory, Printer<Field> fieldPrinter, Printer<QueryValue> queryValuePrinter) {
        this.factory = factory;
        this.fieldPrinter = fieldPrinter;
        this.queryValuePrinter = queryValuePrinter;
        // The list printers wrap this printer, so AND and OR members recurse. The members print
        // bare, so the tree WhereAnd[a, WhereNested(WhereOr[b, c])] prints as "a AND (b OR c)",
        // and without the WhereNested node it would print as "a AND b OR c".
        this.andPrinter = ListPrinter.create(this, " AND ", "", "");
        this.orPrinter = ListPrinter.create(this, " OR ", "", "");
        // No prefix or suffix here, because WhereSet adds the parentheses. For example, Id IN with
        // values 'x' and 'y' prints as "Id IN ('x', 'y')".
        this.valuesPrinter = ListPrinter.create(queryValuePrinter, ", ", "", "");
    }

    @Override
    public String print(WhereExpr x, PrintContext ctx) {
        return x.match(new WhereExpr.MatchBlock<String>() {
            @Override
            public String _case(WhereExpr.WhereAnd x) {
                return andPrinter.print(x.exprs, ctx);
            }

            @Override
            public String _case(WhereExpr.WhereOr x) {
                return orPrinter.print(x.exprs, ctx);
            }

            @Override
            public String _case(WhereExpr.WhereNot x) {
                // NOT adds no parentheses of its own; any grouping comes from a WhereNested child.
                return "NOT " + print(x.expr, ctx);
            }

            @Override
            public String _case(WhereExpr.WhereNested x) {
                return "(" + print(x.expr, ctx) + ")";
            }

            @Override
            public String _case(WhereExpr.WhereCompare x) {
                return fieldPrinter.print(x.field, ctx) + " " + printOp(x.op) + " " + queryValuePrinter.print(x.value, ctx);
            }

            @Override
            public String _case(WhereExpr.WhereSet x) {
                return fieldPrinter.print(x.field, ctx) + " " + printOp(x.op) + " (" + valuesPrinter.print(x.values, ctx) + ")";
            }

            @Override
            public String _case(WhereExpr.WhereInnerQuery x) {
                // The inner query is printed with the same context, so its binds are named
                // together with the outer query's binds.
                return fieldPrinter.print(x.field, ctx) + " " + printOp(x.op) + " (" + factory.queryPrinter().print(x.query, ctx) + ")";
            }
        });
    }

    /**
     * Static because operators print as fixed symbols or keywords and need no context; NotIn is
     * the only case with two words.
     */
    private static String printOp(QueryOp op) {
        return op.match(new QueryOp.MatchBlock<String>() {
            @Override
            public String _case(QueryOp.Equal x) {
                return "=";
            }

            @Override
            public String _case(QueryOp.NotEqual x) {
                return "!=";
            }

            @Override
            public String _case(QueryOp.LessThan x) {
                return "<";
            }

            @Override
            public String _case(QueryOp.LessThanEqual x) {
                return "<=";
            }

            @Override
            public String _case(QueryOp.GreaterThan x) {
                return ">";
            }

            @Override
            public String _case(QueryOp.GreaterThanEqual x) {
                return ">=";
            }

            @Override
            public String _case(QueryOp.Like x) {
                return "LIKE";
            }

            @Override
            public String _case(QueryOp.In x) {
                return "IN";
            }

            @Override
            public String _case(QueryOp.NotIn x) {
                return "NOT IN";
            }

            @Override
            public String _case(QueryOp.Includes x) {
                return "INCLUDES";
            }

            @Override
            public String _case(QueryOp.Excludes x) {
                return "EXCLUDES";
            }
        });
    }
}
