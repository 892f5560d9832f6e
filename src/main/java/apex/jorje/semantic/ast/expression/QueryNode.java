/*
 * Contract for AST nodes that carry a query: raw and canonical query text plus its bind
 * expressions.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.common.SfdcCalled;

import java.util.List;

public interface QueryNode extends AstNode {

    @SfdcCalled
    String getRawQuery();

    String getCanonicalQuery();

    @SfdcCalled
    List<BindExpression> getBindExpressions();
}
