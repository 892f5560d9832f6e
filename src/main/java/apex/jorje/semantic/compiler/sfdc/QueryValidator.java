package apex.jorje.semantic.compiler.sfdc;

import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SoslExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * Callback that lets the host check the text of inline queries. Problems are reported through
 * the scope's errors.
 */
public interface QueryValidator {
    /**
     * Returns the query text that the query's bind expressions carry at run time.
     */
    String validateSoql(SymbolResolver symbols, ValidationScope scope, SoqlExpression soql);

    /**
     * Returns the search text that the search's bind expressions carry at run time.
     */
    String validateSosl(SymbolResolver symbols, ValidationScope scope, SoslExpression sosl);
}
