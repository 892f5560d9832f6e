/*
 * Builds a SOSL search string by appending, in a fixed order, the FIND value, the optional IN
 * group, the RETURNING list, the WITH clauses, LIMIT and the update-stats option. The constructor
 * builds every sub-printer once, and one QueryValuePrinter is shared by the field, where and value
 * printers, so every value in the search goes through it. Each bind value is registered in the
 * context as it is printed, so the order of appends is also the order in which binds are named.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.ast.Identifier;
import apex.jorje.data.soql.DataCategory;
import apex.jorje.data.soql.Field;
import apex.jorje.data.soql.OrderByExpr;
import apex.jorje.data.soql.QueryValue;
import apex.jorje.data.soql.ReturningExpr;
import apex.jorje.data.soql.Search;
import apex.jorje.data.soql.SearchGroup;
import apex.jorje.data.soql.SearchWithClause;
import apex.jorje.data.soql.WhereExpr;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Prints a SOSL search in canonical form, like the query printer: upper-case keywords, single
 * spaces, clauses in their fixed order, each WITH clause with its own keyword.
 */
public class SearchPrinter implements Printer<Search> {
    /**
     * Built once in the constructor and reused for every search. The three strings given to
     * ListPrinter.create read as separator, prefix and suffix.
     */
    private final Printer<Identifier> identifierPrinter;
    private final Printer<QueryValue> queryValuePrinter;
    private final Printer<WhereExpr> wherePrinter;
    private final Printer<Iterable<Field>> fieldListPrinter;
    private final Printer<Iterable<OrderByExpr>> orderByPrinter;
    private final Printer<Iterable<QueryValue>> valuesPrinter;
    private final Printer<Iterable<DataCategory>> dataCategoriesPrinter;
    private final Printer<Iterable<ReturningExpr>> returningPrinter;
    private final Printer<Iterable<SearchWithClause>> withPrinter;
    private final UpdateStatsPrinter updateStatsPrinter = new UpdateStatsPrinter();

    /**
     * The where printer gets the factory so that it can print subqueries.
     */
    public SearchPrinter(PrinterFactory factory) {
        this.identifierPrinter = factory.identifierPrinter();
        this.queryValuePrinter = new QueryValuePrinter();
        // The field printer is local because it is only needed to build the where, field list and
        // ORDER BY printers.
        Printer<Field> fieldPrinter = new FieldPrinter(identifierPrinter, queryValuePrinter);
        this.wherePrinter = new WhereExprPrinter(factory, fieldPrinter, queryValuePrinter);
        this.fieldListPrinter = ListPrinter.create(fieldPrinter, ", ", "", "");
        this.orderByPrinter = ListPrinter.create(new OrderByPrinter(fieldPrinter), ", ", "ORDER BY ", "");
        this.valuesPrinter = ListPrinter.create(queryValuePrinter, ", ", "(", ")");
        this.dataCategoriesPrinter = ListPrinter.create(new DataCategoryPrinter(identifierPrinter), " AND ", "DATA CATEGORY ", "");
        // printReturning has the same shape as print, so a method reference can serve as the
        // element printer.
        this.returningPrinter = ListPrinter.create(this::printReturning, ", ", " RETURNING ", "");
        // The separator and the prefix are the same string, so two clauses print as " WITH
        // HIGHLIGHT WITH SECURITY_ENFORCED".
        this.withPrinter = ListPrinter.create(this::printWith, " WITH ", " WITH ", "");
    }

    @Override
    public String print(Search x, PrintContext ctx) {
        // Example: a find value of 'acme', the NAME FIELDS group, one returning object Account
        // with field Name, and a limit of 10 print as "FIND 'acme' IN NAME FIELDS RETURNING
        // Account(Name) LIMIT 10". The RETURNING and WITH printers supply their own leading space,
        // while IN and LIMIT add theirs here.
        StringBuilder builder = new StringBuilder("FIND ");
        builder.append(queryValuePrinter.print(x.find, ctx));
        // printGroup is static and takes no context because a group prints only fixed keywords and
        // no values.
        x.in.ifPresent(in -> builder.append(" IN ").append(printGroup(in)));
        builder.append(returningPrinter.print(x.returning, ctx));
        builder.append(withPrinter.print(x.with, ctx));
        x.limit.ifPresent(limit -> builder.append(" LIMIT ").append(queryValuePrinter.print(limit, ctx)));
        // The update-stats keywords come last, after a single space.
        x.updateStats.ifPresent(updateStats -> builder.append(" ").append(updateStatsPrinter.print(updateStats, ctx)));
        return builder.toString();
    }

    /**
     * Prints an object of the RETURNING clause; its field list and clauses go in parentheses
     * after it, and an object with none of them prints alone.
     */
    private String printReturning(ReturningExpr x, PrintContext ctx) {
        // The parts are collected in the order fields, WHERE, ORDER BY, LIMIT, OFFSET and joined
        // by single spaces. For example, Contact with fields Name and Email and a limit of 5
        // prints as "Contact(Name, Email LIMIT 5)".
        List<String> parts = new ArrayList<>();
        // An empty field list adds no part, so the joined text has no empty slot and no doubled
        // space.
        if (!x.fields.isEmpty()) {
            parts.add(fieldListPrinter.print(x.fields, ctx));
        }
        x.where.ifPresent(where -> parts.add("WHERE " + wherePrinter.print(where, ctx)));
        if (!x.orderBy.isEmpty()) {
            parts.add(orderByPrinter.print(x.orderBy, ctx));
        }
        x.limit.ifPresent(limit -> parts.add("LIMIT " + queryValuePrinter.print(limit, ctx)));
        x.offset.ifPresent(offset -> parts.add("OFFSET " + queryValuePrinter.print(offset, ctx)));
        // The entity is printed after its clauses but is placed in front of them in the result.
        String entity = identifierPrinter.print(x.entity, ctx);
        return parts.isEmpty() ? entity : entity + "(" + String.join(" ", parts) + ")";
    }

    /**
     * Maps each field group to its keyword pair, for the IN clause.
     */
    private static String printGroup(SearchGroup group) {
        return group.match(new SearchGroup.MatchBlock<String>() {
            @Override
            public String _case(SearchGroup.AllFields x) {
                return "ALL FIELDS";
            }

            @Override
            public String _case(SearchGroup.NameFields x) {
                return "NAME FIELDS";
            }

            @Override
            public String _case(SearchGroup.EmailFields x) {
                return "EMAIL FIELDS";
            }

            @Override
            public String _case(SearchGroup.PhoneFields x) {
                return "PHONE FIELDS";
            }

            @Override
            public String _case(SearchGroup.SidebarFields x) {
                return "SIDEBAR FIELDS";
            }
        });
    }

    /**
     * Each case returns its clause without the WITH keyword, which withPrinter adds in front.
     */
    private String printWith(SearchWithClause with, PrintContext ctx) {
        return with.match(new SearchWithClause.MatchBlock<String>() {
            @Override
            public String _case(SearchWithClause.SearchWithDivision x) {
                return "DIVISION = " + queryValuePrinter.print(x.value, ctx);
            }

            @Override
            public String _case(SearchWithClause.SearchWithDataCategory x) {
                // Several categories are joined by " AND " after a single "DATA CATEGORY " prefix.
                return dataCategoriesPrinter.print(x.categories, ctx);
            }

            // A list of size zero takes the IN branch, as does any list longer than one.
            @Override
            public String _case(SearchWithClause.SearchWithNetwork x) {
                // One network prints with "=", several as an IN list.
                return x.networks.size() == 1
                        ? "NETWORK = " + queryValuePrinter.print(x.networks.get(0), ctx)
                        : "NETWORK IN " + valuesPrinter.print(x.networks, ctx);
            }

            @Override
            public String _case(SearchWithClause.SearchWithSnippet x) {
                // The target length is concatenated as it stands, not through the value printer.
                // For example, 100 gives "SNIPPET (TARGET_LENGTH = 100)", and no length gives just
                // "SNIPPET".
                return "SNIPPET" + x.targetLength.map(length -> " (TARGET_LENGTH = " + length + ")").orElse("");
            }

            @Override
            public String _case(SearchWithClause.SearchWithHighlight x) {
                return "HIGHLIGHT";
            }

            @Override
            public String _case(SearchWithClause.SearchWithSpellCorrection x) {
                // The flag is a plain boolean, so it is printed here directly and not as a query
                // value.
                return "SPELL_CORRECTION = " + (x.value ? "TRUE" : "FALSE");
            }

            @Override
            public String _case(SearchWithClause.SearchWithMetadata x) {
                return "METADATA = " + queryValuePrinter.print(x.value, ctx);
            }

            @Override
            public String _case(SearchWithClause.SearchWithPricebookId x) {
                return "PRICEBOOKID = " + queryValuePrinter.print(x.value, ctx);
            }

            @Override
            public String _case(SearchWithClause.SearchWithSecurityEnforced x) {
                return "SECURITY_ENFORCED";
            }
        });
    }
}
