/*
 * Checks the defaults of Parameter.Builder: a type given as a TypeInfo comes back from getType,
 * modifiers default to STATEMENT_EXECUTED, and the name is either a nameless synthetic identifier
 * or the given string at a synthetic location.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.JadtTester;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.tester.TestConstants;
import apex.jorje.semantic.tester.matchers.IsType;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.testng.annotations.Test;

public class ParameterUtilTest {
    @Test
    public void testCreateFromType() {
        Parameter parameter = Parameter.builder()
                .setDefiningType(TestConstants.BAR)
                .setType(TypeInfos.INTEGER)
                .build();

        MatcherAssert.assertThat(parameter.getType(), IsType.isType(TypeInfos.INTEGER));
        // Without setName the shared HIDDEN default applies, giving a null value at a location
        // equal to NO_LOC.
        MatcherAssert.assertThat(parameter.getName().value, Matchers.nullValue());
        MatcherAssert.assertThat(parameter.getName().loc, Matchers.is(JadtTester.NO_LOC));
        MatcherAssert.assertThat(parameter.getModifierInfo(), Matchers.is(ModifierGroups.STATEMENT_EXECUTED));
    }

    @Test
    public void testCreateFromNameType() {
        Parameter parameter = Parameter.builder()
                .setDefiningType(TestConstants.BAR)
                .setName("foo")
                .setType(TypeInfos.INTEGER)
                .build();

        MatcherAssert.assertThat(parameter.getType(), IsType.isType(TypeInfos.INTEGER));
        MatcherAssert.assertThat(parameter.getName().value, Matchers.is("foo"));
        // setName with a string still uses a synthetic location, so the location matches the
        // nameless case.
        MatcherAssert.assertThat(parameter.getName().loc, Matchers.is(JadtTester.NO_LOC));
        MatcherAssert.assertThat(parameter.getModifierInfo(), Matchers.is(ModifierGroups.STATEMENT_EXECUTED));
    }
}
