package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * Extra validation attached to a built-in method, run on each call to it once the call has
 * resolved. Problems are reported through the scope's errors.
 */
public interface BuiltInMethodValidator {
    /**
     * The expression is a call already resolved to this method. Nothing is returned, so a call
     * that passes simply adds no errors.
     */
    void validate(SymbolResolver symbols, ValidationScope scope, MethodCallExpression expression);
}
