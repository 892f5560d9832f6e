/*
 * Turns a bracketed SOQL query into a typed expression node. The constructor prints the parsed
 * query into a canonical string through a PrintContext. That printing also collects the bind
 * expressions and records the queried entity and the aggregate, count and FOR UPDATE flags.
 * Validation checks the binds, then uses those flags to choose the result type and passes the
 * query text returned by the resolver's query validator back to the binds. Emission pushes the
 * bind values, a SOQL profiling marker and then a database query call.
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
import apex.jorje.semantic.bcl.DatabaseMethods;
import apex.jorje.semantic.common.Constants;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterFactory;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class SoqlExpression extends Expression implements QueryNode {

    private final Loc loc;
    private final String query;
    private final BindExpressions bindExpression;
    /**
     * Kept after construction because validate and emit read the entity and the count, aggregate
     * and FOR UPDATE flags that printing stored here.
     */
    private final PrintContext ctx;
    private final String canonicalQuery;

    public SoqlExpression(AstNode definingNode, Expr.SoqlExpr x) {
        super(definingNode);
        this.loc = x.loc;
        this.query = x.rawQuery;
        this.ctx = new PrintContext();

        PrinterFactory factory = PrinterUtil.get().getFactory();
        // Print out the query into a canonical form.
        canonicalQuery = factory.queryPrinter().print(x.query, ctx);
        // Must run after printing, since the bind list is read from the context the printer has
        // just filled.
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
        // One invalid bind makes the whole query invalid, and validation stops before any type
        // lookup.
        if (scope.getErrors().isInvalid(bindExpression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // The entity name recorded by the printer is resolved as a Schema-qualified identifier
        // relative to the defining type.
        TypeInfo type =
                symbols.lookupTypeInfoIdentifiers(getDefiningType(), ImmutableList.of(Constants.SCHEMA, ctx.getEntity().field));
        if (!type.isResolved()) {
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
            return;
        }
        assert (type instanceof SObjectTypeInfo) : "query result should be of type sobject type info";
        assert (!ctx.isAggregate() || !ctx.isCountQuery()) : "can't be both aggregate and count";

        // Count queries yield INTEGER, aggregate queries a List of the aggregate result type, and
        // other queries a List of the entity's type.
        TypeInfo queryType = ctx.isCountQuery()
                ? TypeInfos.INTEGER
                : ctx.isAggregate()
                        ? GenericTypeInfoFactory.createList(
                                symbols.lookupTypeInfo(getDefiningType(), InternalTypeInfos.SOBJECT_AGGREGATE_RESULT))
                        : GenericTypeInfoFactory.createList(type);
        setType(queryType);

        // The validator needs the type set above, and the query text it returns is handed to the
        // bind expressions.
        String realQuery = symbols.getQueryValidator().validateSoql(symbols, scope, this);
        bindExpression.setQuery(realQuery);

        // The row-lock check is made against the aggregate result type for aggregate queries, and
        // against the entity type otherwise.
        TypeInfo validationType = ctx.isAggregate()
                ? symbols.lookupTypeInfo(getDefiningType(), InternalTypeInfos.SOBJECT_AGGREGATE_RESULT)
                : type;

        // A FOR UPDATE query on a type whose metadata is not editable is marked invalid, though
        // its result type has already been set.
        if (ctx.isForUpdate() && !((SObjectTypeInfo) validationType).getMetadata().isEditable()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.row.lock", validationType));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Order on the stack: bind values first, then the profiling marker, then the call; count
        // queries use the count variant.
        bindExpression.emit(emitter);
        ProfilingType.SOQL.emit(emitter, loc, query);
        emitter.emit(loc, ctx.isCountQuery() ? DatabaseMethods.countQueryMap() : DatabaseMethods.queryMap());
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public BindExpressions getBindExpression() {
        return bindExpression;
    }

    public String getQuery() {
        return query;
    }

    @Override
    public String getRawQuery() {
        // Strips the enclosing brackets, so "[SELECT Id FROM A]" gives "SELECT Id FROM A"; the
        // assert only runs when assertions are enabled.
        assert (query.endsWith("]") && query.startsWith("["));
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

    public boolean isAggregateQuery() {
        return ctx.isAggregate();
    }
}
