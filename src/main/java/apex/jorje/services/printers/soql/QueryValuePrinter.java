package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.QueryValue;
import apex.jorje.services.datetimes.DateTimeFormats;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints a value of a query. A bind expression is added to the context and prints as a colon and
 * the name the context gives it, so the canonical query carries no Apex code.
 */
public class QueryValuePrinter implements Printer<QueryValue> {
    @Override
    public String print(QueryValue x, PrintContext ctx) {
        return x.match(new QueryValue.MatchBlock<String>() {
            @Override
            public String _case(QueryValue.QueryString x) {
                // Backslashes are escaped before quotes; in the other order the backslash added
                // before each quote would itself be doubled. For example, a\b's prints as
                // 'a\\b\'s'.
                return "'" + x.value.replace("\\", "\\\\").replace("'", "\\'") + "'";
            }

            @Override
            public String _case(QueryValue.QueryNumber x) {
                // toPlainString never uses exponent notation, so a value of 1E+3 prints as 1000.
                return x.value.toPlainString();
            }

            @Override
            public String _case(QueryValue.QueryCurrency x) {
                // The code and amount are joined with no space, so code USD and amount 10.50 print
                // as USD10.50.
                return x.currencyCode + x.amount.toPlainString();
            }

            @Override
            public String _case(QueryValue.QueryDate x) {
                return DateTimeFormats.PRINT_DATE.format(x.value);
            }

            @Override
            public String _case(QueryValue.QueryDateTime x) {
                return DateTimeFormats.PRINT_DATE_TIME.format(x.value);
            }

            @Override
            public String _case(QueryValue.QueryDateFormula x) {
                // The N_ formulas carry their number after a colon, e.g. LAST_N_DAYS:7.
                return x.formula.name() + x.n.map(n -> ":" + n).orElse("");
            }

            @Override
            public String _case(QueryValue.QueryTrue x) {
                return "TRUE";
            }

            @Override
            public String _case(QueryValue.QueryFalse x) {
                return "FALSE";
            }

            @Override
            public String _case(QueryValue.QueryNull x) {
                return "NULL";
            }

            @Override
            public String _case(QueryValue.QueryBind x) {
                // The context records the expression and returns its name, so the same printer
                // used on one query must keep using one context.
                return ":" + ctx.addBindExpr(x.expr);
            }
        });
    }
}
