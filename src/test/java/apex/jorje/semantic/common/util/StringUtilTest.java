/*
 * Data-driven TestNG tests for StringUtil. They cover case-insensitive checks for the words super
 * and this, lowercase detection, token substitution through Template, and converting classes into
 * slash-separated bytecode names. Each DataProvider row supplies one input together with its
 * expected result. null is expected to give false rather than an exception in every keyword and
 * lowercase check.
 */
package apex.jorje.semantic.common.util;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.core.Is.is;

public class StringUtilTest {
    @DataProvider
    Object[][] isSuperData() {
        // Mixed-case spellings must match; a different word or null must not.
        return new Object[][] {
            { "super", true },
            { "SUPER", true },
            { "sUPEr", true },
            { "foo", false },
            { null, false }
        };
    }

    @Test(dataProvider = "isSuperData")
    public void testIsSuper(String input, boolean expected) {
        assertThat(StringUtil.isSuper(input), is(expected));
    }

    @DataProvider
    Object[][] isThisData() {
        // Same shape as the super rows: any casing of this is accepted, while foo and null are
        // rejected.
        return new Object[][] {
            { "this", true },
            { "THIS", true },
            { "tHIs", true },
            { "foo", false },
            { null, false }
        };
    }

    @Test(dataProvider = "isThisData")
    public void testIsThis(String input, boolean expected) {
        assertThat(StringUtil.isThis(input), is(expected));
    }

    @DataProvider
    Object[][] isLowerCaseData() {
        // Punctuation and symbols do not count against being lowercase, but a single uppercase
        // letter, as in Asdf, gives false.
        return new Object[][] {
            { "asdf", true },
            { "asdf<>$_/\\", true },
            { "Asdf", false },
            { null, false }
        };
    }

    @Test(dataProvider = "isLowerCaseData")
    public void testIsLowerCase(String input, boolean expected) {
        assertThat(StringUtil.isLowerCase(input), is(expected));
    }

    //--------------------------------------------
    // Template Tests
    //--------------------------------------------

    @DataProvider
    Object[][] templateData() {
        // Rows show that a key absent from the text changes nothing, each present key is replaced,
        // and the key foobar does not match across the space in "foo bar".
        return new Object[][]{
            { "foo bar", ImmutableMap.of("nope", "you"), "foo bar" },
            { "foo bar", ImmutableMap.of("foo", "effewe"), "effewe bar" },
            { "foo bar", ImmutableMap.of("foo", "eff", "bar", "ewe"), "eff ewe" },
            { "foo bar", ImmutableMap.of("foo", "eff", "foobar", "ewe"), "eff bar" },
        };
    }

    @Test(dataProvider = "templateData")
    public void testTemplate(String s, Map<String, String> tokens, String expected) {
        assertThat(new StringUtil.Template(tokens).match(s), is(expected));
    }

    @DataProvider
    Object[][] toBytecodeNameData() {
        // Package dots become slashes, and the nested class keeps its $ separator.
        return new Object[][] {
                { InnerClass.class, "apex/jorje/semantic/common/util/StringUtilTest$InnerClass"},
                { Map.class, "java/util/Map"},
                { Object.class, "java/lang/Object"},
                { StringUtil.class, "apex/jorje/semantic/common/util/StringUtil"}
        };
    }

    @Test(dataProvider = "toBytecodeNameData")
    public void testToBytecodeName(Class<?> clazz, String name) {
        assertThat(StringUtil.toBytecodeName(clazz), is(name));
    }

    /**
     * Exists only to supply a nested-class name for the bytecode-name rows.
     */
    private static class InnerClass { }
}
