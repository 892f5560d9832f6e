package apex.jorje.services.printers;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.Search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * State gathered while printing: the bind expressions of a query, in the order they print, and
 * the facts about the outermost query that the semantic nodes read back.
 */
public class PrintContext {
    private final List<BindExpr> bindExprs = new ArrayList<>();
    /**
     * Set by the printers. Nothing here resets the context, so one context serves one print.
     */
    private FieldIdentifier entity;
    private boolean aggregate;
    private boolean countQuery;
    private boolean forUpdate;
    private Search search;

    /**
     * Records a bind expression and returns the name it prints under, tmpVar1 for the first.
     */
    public String addBindExpr(Expr expr) {
        // Numbering continues from the bind expressions already recorded, so the third call
        // returns tmpVar3. Names are unique only within one context.
        String name = "tmpVar" + (bindExprs.size() + 1);
        bindExprs.add(new BindExpr(name, expr));
        return name;
    }

    public List<BindExpr> getBindExprs() {
        // A read-only view, so bind expressions added later show through it.
        return Collections.unmodifiableList(bindExprs);
    }

    /**
     * The first entity of the outermost query's FROM clause, or null before a query is printed.
     */
    public FieldIdentifier getEntity() {
        return entity;
    }

    public void setEntity(FieldIdentifier entity) {
        this.entity = entity;
    }

    public boolean isAggregate() {
        return aggregate;
    }

    public void setAggregate(boolean aggregate) {
        this.aggregate = aggregate;
    }

    public boolean isCountQuery() {
        return countQuery;
    }

    public void setCountQuery(boolean countQuery) {
        this.countQuery = countQuery;
    }

    public boolean isForUpdate() {
        return forUpdate;
    }

    public void setForUpdate(boolean forUpdate) {
        this.forUpdate = forUpdate;
    }

    public void setSearch(Search search) {
        this.search = search;
    }

    /**
     * Whether a search was printed is held only as the search itself being set.
     */
    public boolean isSearch() {
        return search != null;
    }

    /**
     * A bind expression of a query: the name it prints under (without the colon) and the Apex
     * expression that gives its value.
     */
    public static class BindExpr {
        public final String name;
        public final Expr expr;

        public BindExpr(String name, Expr expr) {
            this.name = name;
            this.expr = expr;
        }
    }
}
