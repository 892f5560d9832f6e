/*
 * Tests LiteralExpression on one fixture per literal kind, each built with no source location.
 * testType validates each node and checks the assigned type. testNullable checks nullability
 * straight after construction, and testLiteral checks the values from the static getLiteral.
 * Validation passes null for both the resolver and the scope. That works because
 * LiteralExpression.validate reads neither of them when a literal is present.
 */
package apex.jorje.semantic.ast.expression;

import static apex.jorje.data.JadtTester.NO_LOC;
import static apex.jorje.data.ast.Literal._DecimalLiteral;
import static apex.jorje.data.ast.Literal._DoubleLiteral;
import static apex.jorje.data.ast.Literal._FalseLiteral;
import static apex.jorje.data.ast.Literal._IntegerLiteral;
import static apex.jorje.data.ast.Literal._LongLiteral;
import static apex.jorje.data.ast.Literal._NullLiteral;
import static apex.jorje.data.ast.Literal._StringLiteral;
import static apex.jorje.data.ast.Literal._TrueLiteral;
import static apex.jorje.semantic.tester.matchers.IsType.isType;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.nullValue;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Expr.LiteralExpr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.tester.TestNode;

import java.math.BigDecimal;

import org.testng.annotations.Test;

public class LiteralExpressionTest {
    /**
     * Null resolver; literal validation never consults symbols.
     */
    private static final SymbolResolver SYMBOLS = null;
    private static final AstNode NODE = TestNode.create(null);
    /**
     * Built from the text "17.29" so the value has scale 2. BigDecimal.equals compares scale as
     * well as value, so testLiteral must expect an equal-scale BigDecimal.
     */
    private static final Expr.LiteralExpr DECIMAL = new LiteralExpr(_DecimalLiteral(NO_LOC, new BigDecimal("17.29")));
    private static final Expr.LiteralExpr DOUBLE = new LiteralExpr(_DoubleLiteral(NO_LOC, 1.729d));
    private static final Expr.LiteralExpr INTEGER = new LiteralExpr(_IntegerLiteral(NO_LOC, 1729));
    private static final Expr.LiteralExpr LONG = new LiteralExpr(_LongLiteral(NO_LOC, 1729L));
    private static final Expr.LiteralExpr TRUE = new LiteralExpr(_TrueLiteral(NO_LOC));
    private static final Expr.LiteralExpr FALSE = new LiteralExpr(_FalseLiteral(NO_LOC));
    private static final Expr.LiteralExpr STRING = new LiteralExpr(_StringLiteral(NO_LOC, "1729"));
    private static final Expr.LiteralExpr NULL = new LiteralExpr(_NullLiteral(NO_LOC));

    /**
     * Passes a null scope, which is reached only when the literal itself is missing, and none of
     * these fixtures has a missing literal.
     */
    private static Expression createAndValidate(Expr expr) {
        Expression node = AstNodeFactory.create(NODE, expr);
        node.validate(SYMBOLS, null);
        return node;
    }

    private static Object getLiteral(LiteralExpr expr) {
        return LiteralExpression.getLiteral(expr.literal);
    }

    @Test
    public void testType() {
        assertThat(createAndValidate(DECIMAL).getType(), isType(TypeInfos.DECIMAL));
        assertThat(createAndValidate(DOUBLE).getType(), isType(TypeInfos.DOUBLE));
        assertThat(createAndValidate(INTEGER).getType(), isType(TypeInfos.INTEGER));
        assertThat(createAndValidate(LONG).getType(), isType(TypeInfos.LONG));
        assertThat(createAndValidate(TRUE).getType(), isType(TypeInfos.BOOLEAN));
        assertThat(createAndValidate(FALSE).getType(), isType(TypeInfos.BOOLEAN));
        assertThat(createAndValidate(STRING).getType(), isType(TypeInfos.STRING));
        assertThat(createAndValidate(NULL).getType(), isType(InternalTypeInfos.NULL));
    }

    @Test
    public void testNullable() {
        assertThat(AstNodeFactory.create(NODE, DECIMAL).isNullable(), is(false));
        assertThat(AstNodeFactory.create(NODE, DOUBLE).isNullable(), is(false));
        assertThat(AstNodeFactory.create(NODE, INTEGER).isNullable(), is(false));
        assertThat(AstNodeFactory.create(NODE, LONG).isNullable(), is(false));
        assertThat(AstNodeFactory.create(NODE, TRUE).isNullable(), is(false));
        assertThat(AstNodeFactory.create(NODE, FALSE).isNullable(), is(false));
        assertThat(AstNodeFactory.create(NODE, STRING).isNullable(), is(false));
        assertThat(AstNodeFactory.create(NODE, NULL).isNullable(), is(true));
    }

    @Test
    public void testLiteral() {
        assertThat(getLiteral(DECIMAL), is((Object)new BigDecimal("17.29")));
        assertThat(getLiteral(DOUBLE),  is((Object) 1.729d));
        assertThat(getLiteral(INTEGER), is((Object) 1729));
        assertThat(getLiteral(LONG),    is((Object) 1729L));
        assertThat(getLiteral(TRUE),    is((Object) true));
        assertThat(getLiteral(FALSE),   is((Object) false));
        assertThat(getLiteral(STRING),  is((Object) "1729"));
        // The null literal yields a null value rather than a marker object.
        assertThat(getLiteral(NULL),    is(nullValue()));
    }
}
