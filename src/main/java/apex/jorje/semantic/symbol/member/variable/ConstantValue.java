/*
 * Extracts a constant from a field initializer by matching the expression against the literal
 * case. String literals are kept, and every other literal or expression kind falls through to
 * null.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.expression.LiteralExpression;

import java.util.Optional;

public class ConstantValue {
  /*
   * Returns the value of a string literal assignment, or null for anything else.
   */
  public static Object get(Optional<Expr> assignment) {
    return assignment
        .map(
            value ->
                value.match(
                    new Expr.MatchBlockWithDefault<Object>() {
                      @Override
                      public Object _case(Expr.LiteralExpr x) {
                        Object literal = LiteralExpression.getLiteral(x.literal);
                        // A non-string literal, such as a number, also yields null.
                        return literal instanceof String ? literal : null;
                      }

                      @Override
                      protected Object _default(Expr x) {
                        return null;
                      }
                    }))
        .orElse(null);
  }
}
