/*
 * Table-driven check of GenericTypeInfoDepthCalculator.calculate on a plain built-in type and on
 * factory-made sets, lists and maps, covering depths 0 to 2.
 */
package apex.jorje.semantic.symbol.type;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class GenericTypeInfoDepthCalculatorTest {
    @DataProvider
    Object[][] calcDepthData() {
        // Expected depths for one level of type arguments and for two nested levels.
        final int singleArgument = 1;
        final int doubleArgument = 2;
        // a depth of 0 has no type arguments
        return new Object[][] { { TypeInfos.INTEGER, 0 }, { GenericTypeInfoFactory.createSet(TypeInfos.INTEGER),
                singleArgument }, { GenericTypeInfoFactory.createSet(GenericTypeInfoFactory.createSet(TypeInfos.INTEGER)),
                        doubleArgument }, { GenericTypeInfoFactory.createSet(GenericTypeInfoFactory.createList(TypeInfos.INTEGER)),
                                doubleArgument }, { GenericTypeInfoFactory.createMap(TypeInfos.STRING, TypeInfos.STRING),
                                        singleArgument }, { GenericTypeInfoFactory.createMap(TypeInfos.INTEGER, GenericTypeInfoFactory.createSet(TypeInfos.INTEGER)),
                                                doubleArgument }, { GenericTypeInfoFactory.createMap(GenericTypeInfoFactory.createSet(TypeInfos.INTEGER),
                                                        TypeInfos.STRING), doubleArgument } };
    }

    @Test(dataProvider = "calcDepthData")
    public void testCalcDepth(TypeInfo type, int depth) {
        // Uses the single-type overload, which starts from the type's own arguments, so INTEGER
        // with no arguments gives 0.
        MatcherAssert.assertThat(GenericTypeInfoDepthCalculator.calculate(type), Matchers.is(depth));
    }
}
