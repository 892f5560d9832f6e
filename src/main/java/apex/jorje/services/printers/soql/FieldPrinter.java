/*
 * Prints a SOQL field expression by matching on its kind: a plain field path, a named function
 * over several fields, an aggregate over one field, or a DISTANCE from a field to a latitude and
 * longitude. Function and aggregate arguments go back through this same printer, so calls can nest
 * to any depth. The static isAggregate walks the same structure to find an aggregate anywhere
 * inside, and QueryPrinter calls it when it records whether a query is an aggregate.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.ast.Identifier;
import apex.jorje.data.soql.AggregateFunction;
import apex.jorje.data.soql.Field;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.QueryValue;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

import java.util.Locale;

/**
 * Prints a field of a query: a field path, a function or aggregate call, or a DISTANCE. Function
 * names print in upper case.
 */
public class FieldPrinter implements Printer<Field> {
    private final Printer<FieldIdentifier> fieldIdentifierPrinter;
    private final Printer<Identifier> identifierPrinter;
    private final Printer<QueryValue> queryValuePrinter;
    private final Printer<Iterable<Field>> argumentsPrinter;

    public FieldPrinter(Printer<Identifier> identifierPrinter, Printer<QueryValue> queryValuePrinter) {
        this.fieldIdentifierPrinter = new FieldIdentifierPrinter(identifierPrinter);
        this.identifierPrinter = identifierPrinter;
        this.queryValuePrinter = queryValuePrinter;
        // Passing this makes each function argument print through this same printer, whatever kind
        // of field it is, joined with ", ".
        this.argumentsPrinter = ListPrinter.create(this, ", ", "", "");
    }

    @Override
    public String print(Field x, PrintContext ctx) {
        return x.match(new Field.MatchBlock<String>() {
            @Override
            public String _case(Field.FieldRef x) {
                return fieldIdentifierPrinter.print(x.field, ctx);
            }

            @Override
            public String _case(Field.FieldFunction x) {
                // Upper-casing with Locale.ROOT keeps the result independent of the default
                // locale. For example, "format" over MIN(Amount) prints as "FORMAT(MIN(Amount))".
                return identifierPrinter.print(x.function, ctx).toUpperCase(Locale.ROOT) +
                        "(" + argumentsPrinter.print(x.arguments, ctx) + ")";
            }

            @Override
            public String _case(Field.FieldAggregate x) {
                // The name comes from printFunction, not from an identifier, and the single
                // argument recurses. A COUNT_DISTINCT over Name prints as "COUNT_DISTINCT(Name)".
                return printFunction(x.function) + "(" + print(x.argument, ctx) + ")";
            }

            @Override
            public String _case(Field.FieldDistance x) {
                // Prints, for example, "DISTANCE(Location__c, GEOLOCATION(37.7, -122.4), 'mi')",
                // with the unit written as it is stored between single quotes.
                return "DISTANCE(" + fieldIdentifierPrinter.print(x.field, ctx) +
                        ", GEOLOCATION(" + queryValuePrinter.print(x.latitude, ctx) + ", " +
                        queryValuePrinter.print(x.longitude, ctx) + "), '" + x.unit + "')";
            }
        });
    }

    /**
     * Maps each aggregate kind to its SOQL keyword, with one case per kind.
     */
    private static String printFunction(AggregateFunction function) {
        return function.match(new AggregateFunction.MatchBlock<String>() {
            @Override
            public String _case(AggregateFunction.Avg x) {
                return "AVG";
            }

            @Override
            public String _case(AggregateFunction.Count x) {
                return "COUNT";
            }

            @Override
            public String _case(AggregateFunction.CountDistinct x) {
                return "COUNT_DISTINCT";
            }

            @Override
            public String _case(AggregateFunction.Min x) {
                return "MIN";
            }

            @Override
            public String _case(AggregateFunction.Max x) {
                return "MAX";
            }

            @Override
            public String _case(AggregateFunction.Sum x) {
                return "SUM";
            }
        });
    }

    /**
     * Whether the field calls an aggregate function, directly or inside another function such as
     * FORMAT(MIN(Amount)).
     */
    public static boolean isAggregate(Field field) {
        // Field references and DISTANCE fall to the default case and give false. A function counts
        // when any argument counts, checked recursively, so a function with no arguments gives
        // false.
        return field.match(new Field.MatchBlockWithDefault<Boolean>() {
            @Override
            protected Boolean _default(Field x) {
                return false;
            }

            @Override
            public Boolean _case(Field.FieldFunction x) {
                return x.arguments.stream().anyMatch(FieldPrinter::isAggregate);
            }

            @Override
            public Boolean _case(Field.FieldAggregate x) {
                return true;
            }
        });
    }
}
