/*
 * Turns a bracketed SOSL search into a typed expression node, following the same lifecycle as the
 * SOQL node. The constructor prints the search into canonical text with a local PrintContext that
 * also gathers the bind expressions. Validation checks the binds, always sets a
 * list-of-lists-of-sobject result type and hands the validator's query text back to the binds.
 * Emission pushes the bind values, a SOSL profiling marker and a search call.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SearchMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterFactory;
import apex.jorje.services.printers.PrinterUtil;

import java.util.List;

public class SoslExpression extends Expression implements QueryNode {
    private final Loc loc;
    private final String query;
    private final BindExpressions bindExpression;
    private final String canonicalQuery;

    public SoslExpression(AstNode definingNode, Expr.SoslExpr x) {
        super(definingNode);
        this.loc = x.loc;
        this.query = x.rawQuery;
        PrinterFactory factory = PrinterUtil.get().getFactory();
        PrintContext ctx = new PrintContext();
        // The search is stored in the context before printing so the printer can read it while
        // producing the canonical text.
        ctx.setSearch(x.search);
        canonicalQuery = factory.searchPrinter().print(x.search, ctx);
        // Built after printing, because the bind list is only filled during the print call.
        this.bindExpression = new BindExpressions(this, ctx.getBindExprs());
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            bindExpression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        bindExpression.validate(symbols, scope);
        if (scope.getErrors().isInvalid(bindExpression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // Set before calling the validator, and regardless of which objects the search returns.
        setType(ReifiedTypeInfos.SOBJECT_LIST_LIST);

        String realQuery = symbols.getQueryValidator().validateSosl(symbols, scope, this);
        bindExpression.setQuery(realQuery);
    }

    @Override
    public void emit(Emitter emitter) {
        // Bind values are emitted first so they are on the stack before the search call consumes
        // them.
        bindExpression.emit(emitter);
        ProfilingType.SOSL.emit(emitter, loc, query);
        emitter.emit(loc, SearchMethods.queryMap());
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    @Override
    public String getRawQuery() {
        // Drops the first and last bracket characters, so "[FIND 'x']" yields "FIND 'x'".
        assert (query.startsWith("[") && query.endsWith("]"));
        return query.substring(1, query.length() - 1);
    }

    @Override
    public String getCanonicalQuery() {
        return canonicalQuery;
    }

    @Override
    public List<BindExpression> getBindExpressions() {
        return bindExpression.getBindExpressions();
    }
}
