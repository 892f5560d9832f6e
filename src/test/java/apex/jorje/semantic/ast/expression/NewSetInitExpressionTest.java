/*
 * Table-driven TestNG test of `NewSetInitExpression.isValidInit`. Each row pairs an initializer
 * type and an element type with the expected outcome. An initializer passes only when it is a list
 * or set of exactly the given element type.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class NewSetInitExpressionTest {

    /**
     * `Set<String>` serves as a set-typed initializer, accepted for `String` elements and rejected
     * for `SObject` elements.
     */
    private static final TypeInfo STRING_SET = GenericTypeInfoFactory.createSet(TypeInfos.STRING);

    @DataProvider
    Object[][] isValidSetInitData() {
        // The invalid rows cover scalar initializers (`Integer`, `String`) and collections whose
        // element type differs from the requested one. The valid rows pair a list and a set with
        // their own element type.
        return new Object[][] {
            // Invalid
            {TypeInfos.INTEGER, TypeInfos.SOBJECT, false},
            {TypeInfos.STRING, TypeInfos.SOBJECT, false},
            {ReifiedTypeInfos.SOBJECT_LIST, TypeInfos.STRING, false},
            {STRING_SET, TypeInfos.SOBJECT, false},

            // Valid
            {ReifiedTypeInfos.SOBJECT_LIST, TypeInfos.SOBJECT, true},
            {STRING_SET, TypeInfos.STRING, true}
        };
    }

    @Test(dataProvider = "isValidSetInitData")
    public void testIsValidSetInit(TypeInfo initType, TypeInfo elementType, boolean expected) {
        // Calls the package-private static check directly, so no expression node or symbol
        // resolver is needed.
        MatcherAssert.assertThat(NewSetInitExpression.isValidInit(initType, elementType), Matchers.is(expected));
    }

}
