/*
 * Checks each listed no-argument BasicType predicate by reflection against an expected set of
 * constants. Every constant is tested, so both wrongly included and wrongly excluded constants
 * fail. The expected sets are composed from smaller sets, and changing a predicate or adding a
 * constant means updating the matching set.
 */
package apex.jorje.semantic.symbol.type;

import com.google.common.collect.ImmutableSet;

import java.lang.reflect.Method;
import java.util.Set;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class BasicTypeTest {
    private static final Set<BasicType> INTEGER_OR_LONG = ImmutableSet.of(BasicType.INTEGER, BasicType.LONG);
    private static final Set<BasicType> NUMBER = ImmutableSet.of(BasicType.INTEGER, BasicType.LONG, BasicType.DOUBLE,
            BasicType.DECIMAL);
    private static final Set<BasicType> COLLECTION = ImmutableSet.of(BasicType.SET, BasicType.LIST, BasicType.MAP);
    private static final Set<BasicType> DATE_OR_TIME = ImmutableSet.of(BasicType.DATE, BasicType.DATE_TIME,
            BasicType.TIME);
    /**
     * Numbers, date/time kinds, STRING and ID, matching allowsInequality.
     */
    private static final Set<BasicType> ALLOWS_INEQUALITY = ImmutableSet.<BasicType>builder().addAll(NUMBER)
            .addAll(DATE_OR_TIME).add(BasicType.STRING, BasicType.ID).build();
    private static final Set<BasicType> IS_APEX_OBJECT = ImmutableSet.of(BasicType.APEX_OBJECT,
            BasicType.AURA_COMPONENT, BasicType.VF_COMPONENT, BasicType.FLOW_INTERVIEW);

    /**
     * The three collection kinds plus six other constants. VF_COMPONENT and FLOW_INTERVIEW are
     * left out, matching isReference.
     */
    private static final Set<BasicType> REFERENCE = ImmutableSet.<BasicType>builder().addAll(COLLECTION)
            .add(BasicType.SOBJECT, BasicType.APEX_OBJECT, BasicType.JAVA, BasicType.AURA_COMPONENT,
                    BasicType.EXCEPTION, BasicType.OBJECT)
            .build();

    @DataProvider
    Object[][] methodData() {
        // Each name must match a public no-argument BasicType method exactly, because getMethod
        // looks it up by that name.
        return new Object[][] { { "isIntegerOrLong", INTEGER_OR_LONG }, { "isNumber", NUMBER }, {
            "isDateOrTime", DATE_OR_TIME }, { "allowsInequality", ALLOWS_INEQUALITY }, { "isApexObject", IS_APEX_OBJECT }, { "isReference", REFERENCE }
        };
    }

    @Test(dataProvider = "methodData")
    public void testMethod(String name, Set<BasicType> positive) throws Exception {

        final Method method = BasicType.class.getMethod(name);

        for (BasicType type : BasicType.values()) {
            // invoke returns a boxed Boolean, which is compared with whether the constant belongs
            // to the expected set.
            MatcherAssert.assertThat(method.invoke(type), Matchers.is(positive.contains(type)));
        }
    }

}
