/*
 * Prints a SOQL query node as one line, appending the clauses to a StringBuilder in a fixed order.
 * Fields, conditions, values, ordering and data categories go to printers built once in the
 * constructor. Those printers share one identifier printer, one field printer and one query value
 * printer. Inner queries in the select list recurse into print with the same PrintContext. The
 * first call records facts about the query into that context, and a context whose entity is
 * already set records nothing more.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.ast.Identifier;
import apex.jorje.data.soql.DataCategory;
import apex.jorje.data.soql.Field;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.ForClause;
import apex.jorje.data.soql.FromExpr;
import apex.jorje.data.soql.GroupByClause;
import apex.jorje.data.soql.OrderByExpr;
import apex.jorje.data.soql.Query;
import apex.jorje.data.soql.QueryValue;
import apex.jorje.data.soql.SelectClause;
import apex.jorje.data.soql.SelectExpr;
import apex.jorje.data.soql.TypeOfWhen;
import apex.jorje.data.soql.WhereExpr;
import apex.jorje.data.soql.WithClause;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.Locale;

/**
 * Prints a SOQL query in canonical form: upper-case keywords, single spaces, clauses in their
 * fixed order. Printing the outermost query of a context also records in it the FROM entity and
 * whether the query is a count, an aggregate or FOR UPDATE; sub-queries leave those alone.
 */
public class QueryPrinter implements Printer<Query> {
    private final Printer<Identifier> identifierPrinter;
    private final Printer<FieldIdentifier> fieldIdentifierPrinter;
    private final Printer<QueryValue> queryValuePrinter;
    private final Printer<Field> fieldPrinter;
    private final Printer<WhereExpr> wherePrinter;
    private final Printer<Iterable<Field>> fieldListPrinter;
    private final Printer<Iterable<FieldIdentifier>> fieldIdentifierListPrinter;
    /**
     * This printer adds the " ORDER BY " prefix itself, so print appends it without checking for
     * ORDER BY items.
     */
    private final Printer<Iterable<OrderByExpr>> orderByPrinter;
    private final Printer<Iterable<DataCategory>> dataCategoriesPrinter;
    private final UpdateStatsPrinter updateStatsPrinter = new UpdateStatsPrinter();

    public QueryPrinter(PrinterFactory factory) {
        this.identifierPrinter = factory.identifierPrinter();
        this.fieldIdentifierPrinter = new FieldIdentifierPrinter(identifierPrinter);
        this.queryValuePrinter = new QueryValuePrinter();
        this.fieldPrinter = new FieldPrinter(identifierPrinter, queryValuePrinter);
        // WHERE and HAVING both print through this one printer, which uses the same field and
        // value printers as the select list.
        this.wherePrinter = new WhereExprPrinter(factory, fieldPrinter, queryValuePrinter);
        this.fieldListPrinter = ListPrinter.create(fieldPrinter, ", ", "", "");
        this.fieldIdentifierListPrinter = ListPrinter.create(fieldIdentifierPrinter, ", ", "", "");
        this.orderByPrinter = ListPrinter.create(new OrderByPrinter(fieldPrinter), ", ", " ORDER BY ", "");
        // Joins filters with " AND " after a "DATA CATEGORY " prefix, as in "DATA CATEGORY
        // Geography__c AT Europe__c AND Product__c BELOW All__c".
        this.dataCategoriesPrinter = ListPrinter.create(new DataCategoryPrinter(identifierPrinter), " AND ", "DATA CATEGORY ", "");
    }

    @Override
    public String print(Query x, PrintContext ctx) {
        // Records only when no entity is set yet and the context is not a search. Recording
        // happens before anything prints, and the nested queries reached through printSelectExpr
        // find the entity already set, so they skip it.
        if (ctx.getEntity() == null && !ctx.isSearch()) {
            record(x, ctx);
        }

        StringBuilder builder = new StringBuilder("SELECT ");
        builder.append(printSelect(x.select, ctx));
        builder.append(" FROM ");
        // Builds a list printer from printFrom on each call and joins the FROM items with ", ".
        builder.append(ListPrinter.create(this::printFrom, ", ", "", "").print(x.from.exprs, ctx));
        x.from.usingScope.ifPresent(scope -> builder.append(" USING SCOPE ").append(identifierPrinter.print(scope, ctx)));
        x.where.ifPresent(where -> builder.append(" WHERE ").append(wherePrinter.print(where, ctx)));
        x.with.ifPresent(with -> builder.append(" WITH ").append(printWith(with, ctx)));
        x.groupBy.ifPresent(groupBy -> builder.append(" GROUP BY ").append(printGroupBy(groupBy, ctx)));
        x.having.ifPresent(having -> builder.append(" HAVING ").append(wherePrinter.print(having, ctx)));
        // Appended unconditionally, because the list printer supplies the keyword.
        builder.append(orderByPrinter.print(x.orderBy, ctx));
        x.limit.ifPresent(limit -> builder.append(" LIMIT ").append(queryValuePrinter.print(limit, ctx)));
        x.offset.ifPresent(offset -> builder.append(" OFFSET ").append(queryValuePrinter.print(offset, ctx)));
        x.forClause.ifPresent(forClause -> builder.append(" ").append(printFor(forClause)));
        x.updateStats.ifPresent(updateStats -> builder.append(" ").append(updateStatsPrinter.print(updateStats, ctx)));
        // A query selecting Id and Name from Account, ordered by Name with limit 10, prints as
        // "SELECT Id, Name FROM Account ORDER BY Name LIMIT 10".
        if (x.allRows) {
            builder.append(" ALL ROWS");
        }
        return builder.toString();
    }

    private static void record(Query x, PrintContext ctx) {
        // Takes the entity from the first FROM item only, so the query must have at least one FROM
        // item.
        ctx.setEntity(x.from.exprs.get(0).entity);
        // Set to true only for FOR UPDATE. FOR VIEW, FOR REFERENCE or no FOR clause all give
        // false.
        ctx.setForUpdate(x.forClause.map(forClause -> forClause instanceof ForClause.ForUpdate).orElse(false));
        // A column select always sets the aggregate flag to true or false. Only plain column
        // expressions are checked, not TYPEOF or inner queries.
        x.select.match(new SelectClause.MatchBlock<Void>() {
            @Override
            public Void _case(SelectClause.SelectColumnClause select) {
                // A GROUP BY, or an aggregate function among the columns, makes the rows
                // AggregateResults.
                ctx.setAggregate(x.groupBy.isPresent() || select.exprs.stream().anyMatch(expr ->
                        expr instanceof SelectExpr.SelectColumnExpr && FieldPrinter.isAggregate(((SelectExpr.SelectColumnExpr) expr).field)));
                return null;
            }

            @Override
            public Void _case(SelectClause.SelectCountClause select) {
                // A COUNT() select sets only the count flag and leaves the aggregate flag as it
                // was.
                ctx.setCountQuery(true);
                return null;
            }
        });
    }

    /**
     * Prints "COUNT()" for a count select. Otherwise the columns are joined by ", ", each printed
     * by printSelectExpr.
     */
    private String printSelect(SelectClause select, PrintContext ctx) {
        return select.match(new SelectClause.MatchBlock<String>() {
            @Override
            public String _case(SelectClause.SelectColumnClause x) {
                return ListPrinter.create(QueryPrinter.this::printSelectExpr, ", ", "", "").print(x.exprs, ctx);
            }

            @Override
            public String _case(SelectClause.SelectCountClause x) {
                return "COUNT()";
            }
        });
    }

    private String printSelectExpr(SelectExpr expr, PrintContext ctx) {
        return expr.match(new SelectExpr.MatchBlock<String>() {
            @Override
            public String _case(SelectExpr.SelectColumnExpr x) {
                // The alias follows the field after one space, with no AS, as in "COUNT(Id)
                // total".
                return fieldPrinter.print(x.field, ctx) + x.alias.map(alias -> " " + identifierPrinter.print(alias, ctx)).orElse("");
            }

            @Override
            public String _case(SelectExpr.SelectInnerQuery x) {
                // Recurses with the same context, so recording is skipped for the inner query.
                return "(" + print(x.query, ctx) + ")";
            }

            @Override
            public String _case(SelectExpr.SelectTypeOf x) {
                StringBuilder builder = new StringBuilder("TYPEOF ");
                builder.append(fieldIdentifierPrinter.print(x.field, ctx));
                // Each WHEN adds " WHEN entity THEN fields". A TYPEOF with no WHEN items and no
                // ELSE fields prints as "TYPEOF What END".
                for (TypeOfWhen when : x.whens) {
                    builder.append(" WHEN ").append(identifierPrinter.print(when.entity, ctx))
                            .append(" THEN ").append(fieldIdentifierListPrinter.print(when.fields, ctx));
                }
                // ELSE is printed only when there are ELSE fields.
                if (!x.elseFields.isEmpty()) {
                    builder.append(" ELSE ").append(fieldIdentifierListPrinter.print(x.elseFields, ctx));
                }
                return builder.append(" END").toString();
            }
        });
    }

    private String printFrom(FromExpr x, PrintContext ctx) {
        // The entity is printed as a field path, so dotted names keep their dots. An alias follows
        // after one space.
        return fieldIdentifierPrinter.print(x.entity, ctx) + x.alias.map(alias -> " " + identifierPrinter.print(alias, ctx)).orElse("");
    }

    private String printWith(WithClause with, PrintContext ctx) {
        return with.match(new WithClause.MatchBlock<String>() {
            @Override
            public String _case(WithClause.WithValue x) {
                // Prints as "name = value", with the value going through the shared query value
                // printer.
                return identifierPrinter.print(x.name, ctx) + " = " + queryValuePrinter.print(x.value, ctx);
            }

            @Override
            public String _case(WithClause.WithDataCategory x) {
                return dataCategoriesPrinter.print(x.categories, ctx);
            }

            @Override
            public String _case(WithClause.WithIdentifier x) {
                // A keyword such as SECURITY_ENFORCED.
                return identifierPrinter.print(x.name, ctx).toUpperCase(Locale.ROOT);
            }
        });
    }

    private String printGroupBy(GroupByClause groupBy, PrintContext ctx) {
        return groupBy.match(new GroupByClause.MatchBlock<String>() {
            @Override
            public String _case(GroupByClause.GroupByFields x) {
                // Fields are printed by the shared list printer, joined with ", ".
                return fieldListPrinter.print(x.fields, ctx);
            }

            @Override
            public String _case(GroupByClause.GroupByRollup x) {
                // ROLLUP and CUBE wrap the same field list in their keyword's parentheses, as in
                // "ROLLUP(Type, Industry)".
                return "ROLLUP(" + fieldListPrinter.print(x.fields, ctx) + ")";
            }

            @Override
            public String _case(GroupByClause.GroupByCube x) {
                return "CUBE(" + fieldListPrinter.print(x.fields, ctx) + ")";
            }
        });
    }

    /**
     * Static because it uses no printer. Each FOR kind maps to its fixed text, which print appends
     * after one space.
     */
    private static String printFor(ForClause forClause) {
        return forClause.match(new ForClause.MatchBlock<String>() {
            @Override
            public String _case(ForClause.ForView x) {
                return "FOR VIEW";
            }

            @Override
            public String _case(ForClause.ForReference x) {
                return "FOR REFERENCE";
            }

            @Override
            public String _case(ForClause.ForUpdate x) {
                return "FOR UPDATE";
            }
        });
    }
}
