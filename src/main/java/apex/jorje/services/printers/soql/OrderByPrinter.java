/*
 * Prints one SOQL ORDER BY item: the field through the shared field printer, then an optional
 * direction and an optional placement for nulls, each mapped to its keyword by a match.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.Field;
import apex.jorje.data.soql.OrderByExpr;
import apex.jorje.data.soql.OrderDirection;
import apex.jorje.data.soql.OrderNulls;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints one ORDER BY item; the direction and the place of nulls print only when given.
 */
public class OrderByPrinter implements Printer<OrderByExpr> {
    private final Printer<Field> fieldPrinter;

    public OrderByPrinter(Printer<Field> fieldPrinter) {
        this.fieldPrinter = fieldPrinter;
    }

    @Override
    public String print(OrderByExpr x, PrintContext ctx) {
        // Each keyword carries its own leading space, so a missing part adds nothing. No default
        // direction is inserted: a node without one prints as just "Name", and a full one as "Name
        // DESC NULLS LAST".
        String direction = x.direction.map(value -> value.match(new OrderDirection.MatchBlock<String>() {
            @Override
            public String _case(OrderDirection.Asc x) {
                return " ASC";
            }

            @Override
            public String _case(OrderDirection.Desc x) {
                return " DESC";
            }
        })).orElse("");
        String nulls = x.nulls.map(value -> value.match(new OrderNulls.MatchBlock<String>() {
            @Override
            public String _case(OrderNulls.NullsFirst x) {
                return " NULLS FIRST";
            }

            @Override
            public String _case(OrderNulls.NullsLast x) {
                return " NULLS LAST";
            }
        })).orElse("");
        // The direction always comes before the nulls placement.
        return fieldPrinter.print(x.field, ctx) + direction + nulls;
    }
}
