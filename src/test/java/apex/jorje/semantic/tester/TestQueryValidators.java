/*
 * Provides a query validator that checks nothing. Each validate call ignores the symbols and the
 * scope and returns the expression's canonical query text unchanged.
 */
package apex.jorje.semantic.tester;

import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SoslExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * Query validators for tests.
 */
public final class TestQueryValidators {
    private TestQueryValidators() {
    }

    /**
     * Accepts every query and hands back its text as written.
     */
    public static class Noop implements QueryValidator {
        @Override
        public String validateSoql(SymbolResolver symbols, ValidationScope scope, SoqlExpression soql) {
            // The result depends only on the expression, so the same query always yields the same
            // text, whatever the scope.
            return soql.getCanonicalQuery();
        }

        @Override
        public String validateSosl(SymbolResolver symbols, ValidationScope scope, SoslExpression sosl) {
            return sosl.getCanonicalQuery();
        }
    }
}
