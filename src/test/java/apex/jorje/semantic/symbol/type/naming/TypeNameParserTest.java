/*
 * Checks TypeNameParser on matching bytecode and Apex inputs, from a plain identifier up to
 * arguments nested two deep. It also checks the namespace, enclosing and class parts split from a
 * qualified name. The tree tests compare whole TypeName values, and since equality ignores Info,
 * the expected trees are built with the varargs constructor and no Info. The Info tests inspect
 * the split of a single top-level identifier in each format.
 */
package apex.jorje.semantic.symbol.type.naming;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.hamcrest.core.Is;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class TypeNameParserTest {
    @DataProvider
    Object[][] bytecodeNameData() {
        // Rows pair bytecode inputs with expected trees and mirror the Apex rows delimiter for
        // delimiter. In the last row, $$r closes bar's list and $$c continues the outer one, so
        // bar holds baz and foo while the outer foo holds bar and foo.
        return new Object[][]{
                {
                        "foo",
                        new TypeNameParser.TypeName("foo")
                },
                {
                        "foo_123.",
                        new TypeNameParser.TypeName("foo_123.")
                },
                {
                        "foo$$lbar$$r",
                        new TypeNameParser.TypeName("foo", new TypeNameParser.TypeName("bar"))
                },
                {
                        "foo$$lbar$$cbaz$$r",
                        new TypeNameParser.TypeName("foo",
                                new TypeNameParser.TypeName("bar"),
                                new TypeNameParser.TypeName("baz"))
                },
                {
                        "foo$$lbar$$lbaz$$r$$r",
                        new TypeNameParser.TypeName("foo",
                                new TypeNameParser.TypeName("bar",
                                        new TypeNameParser.TypeName("baz")))
                },
                {
                        "foo$$lbar$$lbaz$$cfoo$$r$$cfoo$$r",
                        new TypeNameParser.TypeName("foo",
                                new TypeNameParser.TypeName("bar",
                                        new TypeNameParser.TypeName("baz"),
                                        new TypeNameParser.TypeName("foo")),
                                new TypeNameParser.TypeName("foo")),
                }
        };
    }

    @Test(dataProvider = "bytecodeNameData")
    public void testBytecodeName(String input, TypeNameParser.TypeName expected) {
        // Is.is relies on TypeName.equals, which compares names and argument lists recursively.
        MatcherAssert.assertThat(TypeNameParser.parseBytecodeName(input), Is.is(expected));
    }

    @DataProvider
    Object[][] apexNameData() {
        // Same trees as the bytecode rows, written with '<', ',' and '>'. The "foo_123." row shows
        // that digits, underscore and a dot all stay inside one identifier.
        return new Object[][]{
                {
                        "foo",
                        new TypeNameParser.TypeName("foo")
                },
                {
                        "foo_123.",
                        new TypeNameParser.TypeName("foo_123.")
                },
                {
                        "foo<bar>",
                        new TypeNameParser.TypeName("foo", new TypeNameParser.TypeName("bar"))
                },
                {
                        "foo<bar,baz>",
                        new TypeNameParser.TypeName("foo",
                                new TypeNameParser.TypeName("bar"),
                                new TypeNameParser.TypeName("baz"))
                },
                {
                        "foo<bar<baz>>",
                        new TypeNameParser.TypeName("foo",
                                new TypeNameParser.TypeName("bar",
                                        new TypeNameParser.TypeName("baz")))
                },
                {
                        "foo<bar<baz,foo>,foo>",
                        new TypeNameParser.TypeName("foo",
                                new TypeNameParser.TypeName("bar",
                                        new TypeNameParser.TypeName("baz"),
                                        new TypeNameParser.TypeName("foo")),
                                new TypeNameParser.TypeName("foo")),
                }
        };
    }

    @Test(dataProvider = "apexNameData")
    public void testApexName(String input, TypeNameParser.TypeName expected) {
        MatcherAssert.assertThat(TypeNameParser.parseApexName(input), Is.is(expected));
    }

    @Test
    public void testInfoBytecodeName() {
        // With two slash segments, the second becomes the namespace and the first is dropped; '$'
        // separates the enclosing type from the class.
        TypeNameParser.TypeName value = TypeNameParser.parseBytecodeName("prefix/namespace/outer$foo");
        MatcherAssert.assertThat(value.info.namespace, Is.is("namespace"));
        MatcherAssert.assertThat(value.info.enclosingName, Is.is("outer"));
        MatcherAssert.assertThat(value.info.className, Is.is("foo"));
        // The top-level name is the enclosing type because one is present.
        MatcherAssert.assertThat(value.info.getTopLevelName(), Is.is("outer"));
    }

    @Test
    public void testSimpleInfoBytecodeName() {
        TypeNameParser.TypeName value = TypeNameParser.parseBytecodeName("foo");
        // An absent namespace comes back as an empty string, while an absent enclosing name stays
        // null.
        MatcherAssert.assertThat(value.info.namespace, Matchers.emptyString());
        MatcherAssert.assertThat(value.info.enclosingName, Matchers.nullValue());
        MatcherAssert.assertThat(value.info.className, Is.is("foo"));
        // With no enclosing name, the top-level name falls back to the class.
        MatcherAssert.assertThat(value.info.getTopLevelName(), Is.is("foo"));
    }

    @Test
    public void testInfoApexName() {
        // Three dotted parts map in order to namespace, enclosing type and class.
        TypeNameParser.TypeName value = TypeNameParser.parseApexName("namespace.outer.foo");
        MatcherAssert.assertThat(value.info.namespace, Is.is("namespace"));
        MatcherAssert.assertThat(value.info.enclosingName, Is.is("outer"));
        MatcherAssert.assertThat(value.info.className, Is.is("foo"));
    }

    @Test
    public void testInfoApexNameNonDeterministic() {
        // A two-part Apex name is always read as namespace plus class, never as enclosing type
        // plus class, because the splitter fills its namespace group first.
        TypeNameParser.TypeName value = TypeNameParser.parseApexName("namespace.foo");
        MatcherAssert.assertThat(value.info.namespace, Is.is("namespace"));
        MatcherAssert.assertThat(value.info.enclosingName, Matchers.nullValue());
        MatcherAssert.assertThat(value.info.className, Is.is("foo"));
    }
}
