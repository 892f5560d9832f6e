/*
 * Table-driven TestNG check of NewListInitExpression.isValidInit, pairing an initializer type and
 * an element type with the expected verdict.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;

public class NewListInitExpressionTest {
    /**
     * A Set<String> initializer, which shows that sets are accepted as well as lists.
     */
    private static final TypeInfo STRING_SET = GenericTypeInfoFactory.createSet(TypeInfos.STRING);

    @DataProvider
    Object[][] isValidListInitData() {
        // The rows cover an Integer accepted for any element type, a String rejected,
        // List<SObject> rejected for String elements but accepted for SObject, and a matching set
        // accepted.
        return new Object[][]
        {    /*init*/              /*element*/        /*valid*/

                {TypeInfos.INTEGER,   TypeInfos.SOBJECT, true},
                {TypeInfos.STRING,    TypeInfos.SOBJECT, false},
                {ReifiedTypeInfos.SOBJECT_LIST, TypeInfos.STRING, false},
                {ReifiedTypeInfos.SOBJECT_LIST, TypeInfos.SOBJECT, true},
                {STRING_SET, TypeInfos.STRING, true},
        };
    }

    @Test(dataProvider = "isValidListInitData")
    public void testIsValidListInit(TypeInfo initType, TypeInfo elementType, boolean expected) {
        assertThat(NewListInitExpression.isValidInit(initType, elementType), is(expected));
    }
}
