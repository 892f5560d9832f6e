/*
 * Data-driven TestNG check of convertReturnTypeForFastCall: Integer and List pass through
 * unchanged, while the raw list iterator wrapper and a list iterator parameterized with Integer
 * both become the internal system iterator.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.WrapperTypeInfos;

import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

import static apex.jorje.semantic.tester.matchers.IsType.isType;
import static org.hamcrest.MatcherAssert.assertThat;

public class MethodCallExpressionTest {

    @DataProvider
    Object[][] convertReturnTypeForFastCallData() {
        // The last row shows the match is on the root type, so a type argument does not prevent
        // the conversion.
        return new Object[][] {{TypeInfos.INTEGER, TypeInfos.INTEGER},
                {TypeInfos.LIST,TypeInfos.LIST },
                {TypeInfos.LIST, TypeInfos.LIST},
                {WrapperTypeInfos.SYSTEM_LIST_ITERATOR, InternalTypeInfos.SYSTEM_ITERATOR},
                {GenericTypeInfoFactory.createListIterator(TypeInfos.INTEGER), InternalTypeInfos.SYSTEM_ITERATOR}
        };
    }

    @Test(dataProvider = "convertReturnTypeForFastCallData")
    public void testGetReturnType(TypeInfo type, TypeInfo expected) {
        assertThat(MethodCallExpression.convertReturnTypeForFastCall(type), isType(expected));
    }

}
