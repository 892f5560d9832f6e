/*
 * Checks the Apex semantic checker's visibility rules by passing small Apex sources to the
 * `tester` inherited from ValidationTest. Each check asserts either that the sources compile or
 * that they fail with localized not-visible errors. Three TestNG data providers drive three
 * parameterized tests: failures within one namespace, failures across two namespaces, and sources
 * that must compile. The remaining methods are single scenarios for generic type arguments, inner
 * types used as base types, and @TestVisible. Expected messages come from I18nSupport labels built
 * with the member's qualified name, so they follow the label wording rather than fixed text.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.tester.TestConstants;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableListMultimap;

import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

/**
 * Each case passes whole Apex compilation units as strings. Classes declared in one string are
 * referenced from another string of the same array, such as Bar extending Foo, which is how access
 * between separate classes is exercised.
 */
public class VisibilityTest extends ValidationTest {
    /**
     * Template with a #modifier# placeholder in front of the field. Foo is virtual, so the same
     * substituted source serves both the unrelated-class cases and the subclass cases that use
     * "extends Foo".
     */
    private static final String PUBLIC_FOO_WITH_FIELD = "" +
            "public virtual class Foo { " +
            "#modifier# Integer i; }";

    /**
     * The placeholder sits before both accessors, so one substitution gives get and set the same
     * modifier. For example, "private" yields "public Integer i { private get; private set; }"
     * while the property itself stays public.
     */
    private static final String PUBLIC_FOO_WITH_PROPERTY = "" +
            "public virtual class Foo { " +
            "public Integer i { " +
            "#modifier# get; " +
            "#modifier# set; } }";

    /**
     * An empty replacement leaves "public virtual class Foo {  Integer i; }" with no modifier. The
     * invalid cases expect this field to be invisible both to an unrelated class and to a
     * subclass, for reads as well as writes.
     */
    private static final String PUBLIC_FOO_WITH_DEFAULT_FIELD = PUBLIC_FOO_WITH_FIELD.replace("#modifier#", "");

    /**
     * Private field: every shown access from Bar fails, whether Bar is unrelated or extends Foo.
     */
    private static final String PUBLIC_FOO_WITH_PRIVATE_FIELD = PUBLIC_FOO_WITH_FIELD.replace("#modifier#", "private");

    /**
     * Protected field: the unrelated Bar fails, but a Bar that extends Foo may assign it, as one
     * of the validData rows shows.
     */
    private static final String PUBLIC_FOO_WITH_PROTECTED_FIELD = PUBLIC_FOO_WITH_FIELD.replace("#modifier#", "protected");

    /**
     * Public field, used only in validData, where an unrelated class assigns it through an
     * instance.
     */
    private static final String PUBLIC_FOO_WITH_PUBLIC_FIELD = PUBLIC_FOO_WITH_FIELD.replace("#modifier#", "public");

    /**
     * Written as a literal rather than from the template because the class modifier is global
     * instead of public virtual.
     */
    private static final String GLOBAL_FOO_WITH_GLOBAL_FIELD =
            "global class Foo { global Integer i; }";

    /**
     * An empty replacement gives "public Integer i { get; set; }". Accessors without their own
     * modifier take the property's public visibility, which validData confirms for reading and
     * writing from an unrelated class and from a subclass. This contrasts with the default field
     * above, which is rejected.
     */
    private static final String PUBLIC_FOO_WITH_DEFAULT_PROPERTY = PUBLIC_FOO_WITH_PROPERTY.replace("#modifier#", "");

    /**
     * Private accessors: reads and writes fail from an unrelated class and from a subclass.
     */
    private static final String PUBLIC_FOO_WITH_PRIVATE_PROPERTY = PUBLIC_FOO_WITH_PROPERTY.replace("#modifier#", "private");

    /**
     * Protected accessors: the shown cases only check that an unrelated class fails to read or
     * write.
     */
    private static final String PUBLIC_FOO_WITH_PROTECTED_PROPERTY = PUBLIC_FOO_WITH_PROPERTY.replace("#modifier#", "protected");

    /**
     * Rows for testInvalidData. Each row holds a source array and an expected-error array, and
     * TestNG passes those two elements as the test's two arguments. The first sixteen rows pair
     * each field or property template with a write and then a read, from an unrelated class and
     * from a subclass. Method rows follow, whose messages give the return type and parameter
     * types. For example, "void Foo.bar(Integer, List<String>)" shows that generic parameter types
     * are written with their arguments and separated by ", ".
     */
    @DataProvider
    Object[][] invalidData() {
        // Several rows need care. When Bar re-declares p without a modifier, Splat reaching b.p
        // fails with "Bar.p", even though Foo.p is public, because the subclass declaration is the
        // one resolved. A property with only set cannot be read, and one with only get cannot be
        // assigned, even inside its own class and even for a static property. A private accessor
        // on a static property blocks reads from another class. A private inner type used as a
        // generic argument is reported as the whole "List<Foo.InnerFoo>", for both a field and a
        // local.
        return new Object[][]{
                {
                        new String[]{
                                PUBLIC_FOO_WITH_DEFAULT_FIELD,
                                "public class Bar { { Foo f = new Foo(); f.i = 1; } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("variable.not.visible", "Foo.i"),
                        },
                },
                {
                        new String[]{
                                PUBLIC_FOO_WITH_DEFAULT_FIELD,
                                "public class Bar extends Foo { { i = 5; } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("variable.not.visible", "Foo.i"),
                        },

                },
                {
                        new String[]{
                                PUBLIC_FOO_WITH_PRIVATE_FIELD,
                                "public class Bar { { Foo f = new Foo(); f.i = 1; } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("variable.not.visible", "Foo.i"),
                        },
                },
                {
                        new String[]{
                                PUBLIC_FOO_WITH_PRIVATE_FIELD,
                                "public class Bar extends Foo { { i = 5; } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("variable.not.visible", "Foo.i"),
                        },
                },
                {
                        new String[]{
                                PUBLIC_FOO_WITH_PROTECTED_FIELD,
                                "public class Bar { { Foo f = new Foo(); f.i = 1; } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("variable.not.visible", "Foo.i"),
                        },
                },
                {
                        new String[]{
                                PUBLIC_FOO_WITH_PRIVATE_PROPERTY,
                                "public class Bar { { Foo f = new Foo(); f.i = 1; } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("variable.not.visible", "Foo.i"),
                        },
                },
                {
                        new String[]{
                                PUBLIC_FOO_WITH_PRIVATE_PROPERTY,
                                "public class Bar extends Foo { { i = 5; } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("variable.not.visible", "Foo.i"),
                        },
                },
                {
                        new String[]{
                                PUBLIC_FOO_WITH_PROTECTED_PROPERTY,
                                "public class Bar { { Foo f = new Foo(); f.i = 1; } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("variable.not.visible", "Foo.i"),
                        },
                },
                {
                        new String[]{
                                PUBLIC_FOO_WITH_DEFAULT_FIELD,
                                "public class Bar { { Foo f = new Foo(); Integer j = f.i; } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("variable.not.visible", "Foo.i"),
                        },
                },
                {
                        new String[]{
                                PUBLIC_FOO_WITH_DEFAULT_FIELD,
                                "public class Bar extends Foo { { Integer j = i ; } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("variable.not.visible", "Foo.i"),
                        },

                },
                {
                        new String[]{
                                PUBLIC_FOO_WITH_PRIVATE_FIELD,
                                "public class Bar { { Foo f = new Foo(); Integer j = f.i; } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("variable.not.visible", "Foo.i"),
                        },
                },
                {
                        new String[]{
                                PUBLIC_FOO_WITH_PRIVATE_FIELD,
                                "public class Bar extends Foo { { Integer j = i ; } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("variable.not.visible", "Foo.i"),
                        },
                },
                {
                        new String[]{
                                PUBLIC_FOO_WITH_PROTECTED_FIELD,
                                "public class Bar { { Foo f = new Foo(); Integer j = f.i; } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("variable.not.visible", "Foo.i"),
                        },
                },
                {
                        new String[]{
                                PUBLIC_FOO_WITH_PRIVATE_PROPERTY,
                                "public class Bar { { Foo f = new Foo(); Integer j = f.i; } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("variable.not.visible", "Foo.i"),
                        },
                },
                {
                        new String[]{
                                PUBLIC_FOO_WITH_PRIVATE_PROPERTY,
                                "public class Bar extends Foo { { Integer j = i ; } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("variable.not.visible", "Foo.i"),
                        },
                },
                {
                        new String[]{
                                PUBLIC_FOO_WITH_PROTECTED_PROPERTY,
                                "public class Bar { { Foo f = new Foo(); Integer j = f.i; } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("variable.not.visible", "Foo.i"),
                        },
                },
                {
                        new String[]{
                                "public class Foo { void bar() {} }",
                                "public class Bar { { Foo f = new Foo(); f.bar(); } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("method.not.visible", "void Foo.bar()"),
                        },
                },
                {
                        new String[]{
                                "public class Foo { private void bar() {} }",
                                "public class Bar { { Foo f = new Foo(); f.bar(); } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("method.not.visible", "void Foo.bar()"),
                        },
                },
                {
                        new String[]{
                                "public class Foo { private void bar(Integer x) {} }",
                                "public class Bar { { Foo f = new Foo(); f.bar(42); } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("method.not.visible", "void Foo.bar(Integer)"),
                        },
                },
                {
                        new String[]{
                                "public class Foo { private void bar(Integer x, List<String> someList) {} }",
                                "public class Bar { { Foo f = new Foo(); f.bar(42, new List<String>()); } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("method.not.visible", "void Foo.bar(Integer, List<String>)"),
                        },
                },
                {
                        new String[]{
                                "public virtual class Foo { protected void bar() {} }",
                                "public class Bar { { Foo f = new Foo(); f.bar(); } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("method.not.visible", "void Foo.bar()"),
                        },
                },
                {
                        new String[]{
                                "public virtual class Foo { private void bar() {} }",
                                "public class Bar extends Foo { { this.bar(); } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("method.not.visible", "void Foo.bar()"),
                        },
                },
                {
                        new String[]{
                                "public class Foo { private class Foo1 {} }",
                                "public class Bar { public Foo.Foo1 b1() { return null; } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("type.not.visible", "Foo.Foo1"),
                        },
                },
                {
                        new String[]{
                                "public class Foo { private class Foo1 {} public Foo1 bar() { return null; } }",
                                "public class Bar { public void b1(Foo.Foo1 f) {} }",
                        },
                        new String[]{
                                I18nSupport.getLabel("type.not.visible", "Foo.Foo1"),
                        },
                },
                {
                        new String[]{
                                "public class Foo { private class InnerFoo { } }",
                                "public class Bar { Foo.InnerFoo f; }",
                        },
                        new String[]{
                                I18nSupport.getLabel("type.not.visible", "Foo.InnerFoo"),
                        }
                },
                {
                        new String[]{
                                "public virtual class Foo { public Integer p { set; } }",
                                "public class Bar extends Foo { Integer p { set; } }",
                                "public class Splat { { Bar b = new Bar(); b.p = 1;} }",
                        },
                        new String[]{
                                I18nSupport.getLabel("variable.not.visible", "Bar.p"),
                        }
                },
                {
                        new String[]{
                                "public virtual class Foo { public Integer p { get; } }",
                                "public class Bar extends Foo { Integer p { get; } }",
                                "public class Splat { { Bar b = new Bar(); integer i = b.p;} }",
                        },
                        new String[]{
                                I18nSupport.getLabel("variable.not.visible", "Bar.p"),
                        }
                },
                {
                        new String[]{
                                "public class Foo {  Integer p { set; } { Integer i = p; } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("variable.not.visible", "Foo.p"),
                        }
                },
                {
                        new String[]{
                                "public class Foo {  Integer p { get; } { p = 1; } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("variable.not.visible", "Foo.p"),
                        }
                },
                {
                        new String[]{
                                "public class Foo {  static Integer p { get; } { Foo.p = 1; } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("variable.not.visible", "Foo.p"),
                        }
                },
                {
                        new String[]{
                                "public class Foo {  static Integer p { get; } }",
                                "public class Bar { { Foo.p = 1; } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("variable.not.visible", "Foo.p"),
                        }
                },
                {
                        new String[]{
                                "public class Foo {  static Integer p { private get; } }",
                                "public class Bar { { Integer i = Foo.p; } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("variable.not.visible", "Foo.p"),
                        }
                },
                {
                        new String[]{
                                "public class Foo { private class InnerFoo { } }",
                                "public class Bar { List<Foo.InnerFoo> f; }",
                        },
                        new String[]{
                                I18nSupport.getLabel("type.not.visible", "List<Foo.InnerFoo>"),
                        },
                },
                {
                        new String[]{
                                "public class Foo { private class InnerFoo { } }",
                                "public class Bar { { List<Foo.InnerFoo> f; } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("type.not.visible", "List<Foo.InnerFoo>"),
                        },
                },
        };
    }

    /**
     * Runs once per invalidData row, receiving the row's two arrays as sources and expectedErrors
     * in that order.
     */
    @Test(dataProvider = "invalidData")
    public void testInvalidData(String[] sources, String[] expectedErrors) {
        // All sources of the row are handed over together, so Bar can resolve Foo, along with the
        // not-visible messages the compile is expected to report.
        tester.assertFailure(sources, expectedErrors);
    }

    /**
     * Rows have three columns: sources placed in namespace A, sources placed in namespace B that
     * name A's types with the NamespaceA prefix, and the expected errors. Messages carry that
     * prefix, for example "void NamespaceA.Foo.bar()" or "NamespaceA.Foo.i", so the expected text
     * must use the same qualified form as the code in the second column.
     */
    @DataProvider
    Object[][] invalidNamespaceData() {
        // Across namespaces, a public method or public field of a global class is not visible from
        // the other namespace. A protected method fails both through an instance and through
        // this.bar() in a subclass. A class declared public rather than global is itself not
        // visible as a field type. The first and fourth rows mirror same-namespace cases that
        // validData expects to succeed.
        return new Object[][]{
                {
                        new String[]{
                                "global class Foo { public void bar() {} }",
                        },
                        new String[]{
                                "public class Bar { { NamespaceA.Foo f = new NamespaceA.Foo(); f.bar(); } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("method.not.visible", "void NamespaceA.Foo.bar()"),
                        },
                },
                {
                        new String[]{
                                "global virtual class Foo { protected void bar() {} }",
                        },
                        new String[]{
                                "public class Bar { { NamespaceA.Foo f = new NamespaceA.Foo(); f.bar(); } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("method.not.visible", "void NamespaceA.Foo.bar()"),
                        },
                },
                {
                        new String[]{
                                "global virtual class Foo { protected void bar() {} }",
                        },
                        new String[]{
                                "public class Bar extends NamespaceA.Foo { { this.bar(); } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("method.not.visible", "void NamespaceA.Foo.bar()"),
                        },
                },
                {
                        new String[]{
                                "global class Foo { public Integer i; }",
                        },
                        new String[]{
                                "public class Bar { { NamespaceA.Foo f = new NamespaceA.Foo(); f.i=1; } }",
                        },
                        new String[]{
                                I18nSupport.getLabel("variable.not.visible", "NamespaceA.Foo.i"),
                        }
                },
                {
                        new String[]{
                                "public class Foo { }",
                        },
                        new String[]{
                                "public class Bar { NamespaceA.Foo f; }",
                        },
                        new String[]{
                                I18nSupport.getLabel("type.not.visible", "NamespaceA.Foo"),
                        },
                },
        };
    }

    /**
     * Runs once per invalidNamespaceData row. The three parameters match the row's three columns
     * in order.
     */
    @Test(dataProvider = "invalidNamespaceData")
    public void testInvalidNamespaceData(String[] sourcesInNamespaceA, String[] sourcesInNamespaceB, String[] expectedErrors) {
        // Builds an ImmutableListMultimap that keeps insertion order, mapping each namespace
        // constant to its source strings. A's sources go in first, then B's. Both namespaces are
        // compiled in one failure assertion that expects the listed errors.
        tester.assertFailures(
                ImmutableListMultimap.<String, String>builder()
                        .putAll(TestConstants.NAMESPACE_A, sourcesInNamespaceA)
                        .putAll(TestConstants.NAMESPACE_B, sourcesInNamespaceB)
                        .build(),
                expectedErrors);
    }

    /**
     * Rows with a single column: sources that must compile without error. Many rows are the
     * invalid cases with one change, so a pair of rows pins down a boundary. For example, a
     * protected field assigned from "Bar extends Foo" succeeds here, while the same assignment
     * from an unrelated Bar fails in invalidData.
     */
    @DataProvider
    Object[][] validData() {
        // Inner classes may assign the outer class's static field whatever its modifier, private
        // included. Default accessors follow the property's public visibility. A subclass that
        // re-declares a property as public, or with public accessors, makes it reachable through
        // Bar, even though Foo's own declaration has no modifier. An inherited public property is
        // reachable through the subclass. A private inner type is usable by its outer class and by
        // a public sibling inner class. The "property init" group reaches a public property
        // through a static field, a new instance, or an inner class instance.
        return new Object[][]{
                {
                        new String[]{
                                "public class Foo { static Integer i; class Bar { { i = 1; } } }",
                        },
                },
                {
                        new String[]{
                                "global class Foo { static global Integer i; class Bar { { i = 1; } } }",
                        },
                },
                {
                        new String[]{
                                "public class Foo { static public Integer i; class Bar { { i = 1; } } }",
                        },
                },
                {
                        new String[]{
                                "public class Foo { static private Integer i; class Bar { { i = 1; } } }",
                        },
                },
                {
                        new String[]{
                                PUBLIC_FOO_WITH_PUBLIC_FIELD,
                                "public class Bar { { Foo f = new Foo(); f.i = 1; } }",
                        },
                },
                {
                        new String[]{
                                "global class Foo { global Integer i; }",
                                "public class Bar { { Foo f = new Foo(); f.i = 1; } }",
                        },
                },
                {
                        new String[]{
                                PUBLIC_FOO_WITH_PROTECTED_FIELD,
                                "public class Bar extends Foo { { i = 5; } }",
                        },
                },
                {
                        new String[]{
                                "public class Foo { void bar() {} private class Bar { { Foo f = new Foo(); f.bar(); } } }",
                        },
                },
                {
                        new String[]{
                                "public class Foo { private void bar() {} private class Bar { { Foo f = new Foo(); f.bar(); } } }",
                        },
                },
                {
                        new String[]{
                                "public virtual class Foo { protected void bar() {} private class Bar { { Foo f = new Foo(); f.bar(); } } }",
                        },
                },
                {
                        new String[]{
                                "public virtual class Foo { protected void bar() {} private class Bar extends Foo { { this.bar(); } } }",
                        },
                },
                {
                        new String[]{
                                "public virtual class Foo { protected void bar() {} }",
                                "public class Bar extends Foo { { this.bar(); } }",
                        },
                },
                {
                        new String[]{
                                PUBLIC_FOO_WITH_DEFAULT_PROPERTY,
                                "public class Bar { { Foo f = new Foo(); f.i = 1; } }",
                        },

                },
                {
                        new String[]{
                                PUBLIC_FOO_WITH_DEFAULT_PROPERTY,
                                "public class Bar extends Foo { { i = 5; } }",
                        },

                },
                {
                        new String[]{
                                PUBLIC_FOO_WITH_DEFAULT_PROPERTY,
                                "public class Bar { { Foo f = new Foo(); Integer j = f.i; } }",
                        },
                },
                {
                        new String[]{
                                PUBLIC_FOO_WITH_DEFAULT_PROPERTY,
                                "public class Bar extends Foo { { Integer j = i ; } }",
                        },

                },
                // property init
                {
                        new String[]{
                                "public class Foo { public static Foo f = new Foo(200); public Foo(Integer c) { prop = c; } public integer prop { get; set; } }",
                                "public class Bar { { Foo.f.prop = 1; } }",
                        },
                },
                {
                        new String[]{
                                "public class Foo { public static Foo f = new Foo(200); public Foo(Integer c) { prop = c; } public integer prop { get; set; } }",
                                "public class Bar { { integer i = Foo.f.prop; } }",
                        },
                },
                {
                        new String[]{
                                "public class Foo { public static Foo f = new Foo(200); public Foo(Integer c) { prop = c; } public integer prop { get; set; } }",
                                "public class Bar { { Foo f = new Foo(10); f.prop = 1; } }",
                        },
                },
                {
                        new String[]{
                                "public class Foo { public Foo(Integer c) { prop = c; } public integer prop { get; set; } }",
                                "public class Bar { { Foo f = new Foo(10); integer i = f.prop; } }",
                        },
                },
                {
                        new String[]{
                                "public class Foo { public class InnerFoo { public InnerFoo(Integer c) { prop = c; } public integer prop { get; set; } } }",
                                "public class Bar { { Foo.InnerFoo f = new Foo.InnerFoo(10); integer i = f.prop; } }",
                        },
                },
                {
                        new String[]{
                                "public class Foo { public static integer prop { get; set; } }",
                                "public class Bar {{ integer i = Foo.prop; }}",
                        },
                },
                {
                        new String[]{
                                "public virtual class Foo { Integer prop { get; } }",
                                "public class Bar extends Foo { public Integer prop { set; } }",
                                "public class Splat { { Bar b = new Bar(); b.prop = 1;} }",
                        },
                },
                {
                        new String[]{
                                "public virtual class Foo { Integer prop { set; } }",
                                "public class Bar extends Foo { public Integer prop { get; } }",
                                "public class Splat { { Bar b = new Bar(); integer i = b.prop;} }",
                        },
                },
                {
                        new String[]{
                                "public virtual class Foo { public Integer prop { set; } }",
                                "public class Bar extends Foo { }",
                                "public class Splat { { Bar b = new Bar(); b.prop = 1;} }",
                        },
                },
                {
                        new String[]{
                                "public virtual class Foo { public Integer prop { get; } }",
                                "public class Bar extends Foo { }",
                                "public class Splat { { Bar b = new Bar(); integer i = b.prop;} }",
                        },
                },
                {
                        new String[]{
                                "public virtual class Foo { Integer prop { set; } }",
                                "public class Bar extends Foo { public Integer prop { public set; } }",
                                "public class Splat { { Bar b = new Bar(); b.prop = 1;} }",
                        },
                },
                {
                        new String[]{
                                "public virtual class Foo { Integer prop { get; } }",
                                "public class Bar extends Foo { public Integer prop { public get; } }",
                                "public class Splat { { Bar b = new Bar(); integer i = b.prop;} }",
                        },
                },
                {
                        new String[]{
                                "public class Foo { }",
                                "public class Bar { Foo f; }",
                        },
                },
                {
                        new String[]{"public class Foo { private class InnerFoo { } InnerFoo f; }"}
                },
                {
                        new String[]{"public class Foo { private class InnerFoo { } public class InnerBar { InnerFoo f; } }"}
                },
        };
    }

    /**
     * Runs once per validData row.
     */
    @Test(dataProvider = "validData")
    public void testValidData(final String[] sources) {
        // Passes the row's sources to the tester, which asserts that they compile.
        tester.assertSuccess(sources);
    }

    /**
     * Same sources and message as the last two invalidData rows. The message names the full
     * generic type, not just the hidden argument, so the expected label argument must include the
     * List<...> wrapper.
     */
    @Test
    public void testInaccessibleGenericTypeList() {
        // The field's declared type is checked. One private argument type is enough to make the
        // whole List type invisible.
        tester.assertFailure(new String[]{
                        "public class Foo { private class InnerFoo { } }",
                        "public class Bar { List<Foo.InnerFoo> f; }",
                },
                I18nSupport.getLabel("type.not.visible", "List<Foo.InnerFoo>"));
    }

    /**
     * Set variant: the hidden argument makes the whole "Set<Foo.InnerFoo>" invisible.
     */
    @Test
    public void testInaccessibleGenericTypeSet() {
        tester.assertFailure(new String[]{
                        "public class Foo { private class InnerFoo { } }",
                        "public class Bar { Set<Foo.InnerFoo> f; }",
                },
                I18nSupport.getLabel("type.not.visible", "Set<Foo.InnerFoo>"));
    }

    /**
     * Map with the private type in the value position. Hiding only the value type is enough to
     * fail the whole Map type.
     */
    @Test
    public void testInaccessibleGenericTypeMapValue() {
        tester.assertFailure(new String[]{
                        "public class Foo { private class InnerFoo { } }",
                        "public class Bar { Map<Integer, Foo.InnerFoo> f; }",
                },
                I18nSupport.getLabel("type.not.visible", "Map<Integer, Foo.InnerFoo>"));
    }

    /**
     * Map with the private type in the key position. The expected label argument keeps the ", "
     * separator between the two type arguments.
     */
    @Test
    public void testInaccessibleGenericTypeMapKey() {
        tester.assertFailure(new String[]{
                        "public class Foo { private class InnerFoo { } }",
                        "public class Bar { Map<Foo.InnerFoo, Integer> f; }",
                },
                I18nSupport.getLabel("type.not.visible", "Map<Foo.InnerFoo, Integer>"));
    }

    /**
     * A user-defined generic interface instantiated with another class's private inner type fails
     * in an implements clause, and the message names the instantiated interface
     * "IFace<Foo.InnerFoo>".
     */
    @Test
    public void testInaccessibleGenericUserDefinedType() {
        // Sets Version.V176 on the tester before the assertion, so the compile below runs under
        // that version. The neighbouring generic tests that do not call setVersion run under
        // whatever version the tester already holds.
        tester.setVersion(Version.V176);

        tester.assertFailure(new String[]{
                        "public class Foo { private class InnerFoo { } }",
                        "public interface IFace<T> { }",
                        "public class ConcreteType implements IFace<Foo.InnerFoo> { }",
                },
                I18nSupport.getLabel("type.not.visible", "IFace<Foo.InnerFoo>"));
    }

    /**
     * Counterpart to the test above: Foo may pass its own private inner type as the type argument
     * of an interface it implements, even though InnerFoo is declared later in Foo's body.
     */
    @Test
    public void testAccessibleGenericArgumentInnerClass() {
        // Uses the same version as the failing generic case, so the two tests differ only in who
        // names InnerFoo.
        tester.setVersion(Version.V176);

        tester.assertSuccess("public interface IFace<T> { }",
                "public class Foo implements IFace<Foo.InnerFoo> { private class InnerFoo { } }");
    }

    /**
     * Foo extends its own inner class, and Bar in a separate unit extends Foo. No not-visible
     * error is raised for InnerFoo, which Bar reaches only through Foo's hierarchy.
     */
    @Test
    public void testAccessibleInnerClassAsBaseType() {
        tester.assertSuccess("public virtual class Foo extends InnerFoo { virtual class InnerFoo { } }",
                "public class Bar extends Foo { }");
    }

    /**
     * A private inner interface is implemented by a public sibling inner class inside the same
     * outer class, which succeeds because both are inside OuterClass.
     */
    @Test
    public void testAccessibleInnerInterfaceAsBaseTypeForAnotherInnerClass() {
        tester.assertSuccess("public class OuterClass { private interface foo { } public class bar implements foo { } }");
    }

    /**
     * Interface form of the accessible-base-type case: Foo implements its own inner interface, and
     * a subclass in another unit is still accepted.
     */
    @Test
    public void testAccessibleInnerInterfaceAsBaseType() {
        tester.assertSuccess("public virtual class Foo implements IInnerFoo { interface IInnerFoo { } }",
                "public class Bar extends Foo { }");
    }

    /**
     * Naming Foo.InnerFoo directly in another class's extends clause fails. This contrasts with
     * testAccessibleInnerClassAsBaseType, where InnerFoo is only reached through Foo.
     */
    @Test
    public void testInaccessibleInnerClassAsBaseType() {
        tester.assertFailure(new String[]{
                        "public virtual class Foo { virtual class InnerFoo { } }",
                        "public class Bar extends Foo.InnerFoo { }",
                },
                I18nSupport.getLabel("type.not.visible", "Foo.InnerFoo"));
    }

    /**
     * Naming the inner interface directly in another class's implements clause fails with the
     * qualified name "Foo.IInnerFoo".
     */
    @Test
    public void testInaccessibleInnerInterfaceAsBaseType() {
        tester.assertFailure(new String[]{
                        "public virtual class Foo { interface IInnerFoo { } }",
                        "public class Bar implements Foo.IInnerFoo { }",
                },
                I18nSupport.getLabel("type.not.visible", "Foo.IInnerFoo"));
    }

    @Test
    public void testTestVisibilityPrivateFieldFromTestClassNotMethod() {
        tester.assertSuccess(
                "public class Code { @TestVisible private Integer i; }",
                "@isTest public class Test { { Code c; Integer f = c.i; } }");
    }

    @Test
    public void testTestVisibilityPrivateFieldFromTestClassMethod() {
        tester.assertSuccess(
                "public class Code { @TestVisible private Integer i; }",
                "@isTest public class Test { void m() { Code c; Integer f = c.i; } }");
    }

    @Test
    public void testTestVisibilityPrivateFieldFromTestMethod() {
        // Pinned to Version.V174, as are the other cases below where the test class is not marked
        // @isTest and access relies on the method alone.
        tester.setVersion(Version.V174);
        tester.assertSuccess(
                "public class Code { @TestVisible private Integer i; }",
                "public class Test { TestMethod static void m() { Code c; Integer f = c.i; } }");
    }

    @Test
    public void testTestVisibilityPrivateFieldFromIsTestMethod() {
        tester.setVersion(Version.V174);
        tester.assertSuccess(
                "public class Code { @TestVisible private Integer i; }",
                "public class Test { @IsTest static void m() { Code c; Integer f = c.i; } }");
    }

    @Test
    public void testTestVisibilityPrivateClassFromTestClassNotMethod() {
        tester.assertSuccess(
                "public class Code { @TestVisible private class InnerCode { } }",
                "@isTest public class Test { { Code c; } }");
    }

    @Test
    public void testTestVisibilityPrivateClassFromTestClassIsTestMethod() {
        tester.assertSuccess(
                "public class Code { @TestVisible private class InnerCode { } }",
                "@isTest public class Test { @isTest public static void m() { Code c; } }");
    }

    @Test
    public void testTestVisibilityPrivateClassFromTestClassTestMethodMethod() {
        tester.assertSuccess(
                "public class Code { @TestVisible private class InnerCode { } }",
                // note the upper case M in TestMethod
                "@isTest public class Test { TestMethod public static void m() { Code c; } }");
    }

    @Test
    public void testTestVisibilityPrivateClassFromNonTestClassTestMethodMethod() {
        // Version is set before the success assertion, matching the other non-@isTest-class cases.
        tester.setVersion(Version.V174);
        tester.assertSuccess(
                "public class Code { @TestVisible private class InnerCode { } }",
                // note the upper case M in TestMethod
                "public class Test { TestMethod public static void m() { Code c; } }");
    }

    @Test
    public void testTestVisibilityPrivateClassFromNonTestClassIsTestMethod() {
        tester.setVersion(Version.V174);
        tester.assertSuccess(
                "public class Code { @TestVisible private class InnerCode { } }",
                "public class Test { @isTest public static void m() { Code c; } }");
    }


    @Test
    public void testTestVisibilityBlockedOnDifferentNamespaces() {
        // The outer class is global so that Bar itself resolves from namespace B. The failure then
        // comes only from the private inner Foo.
        tester.assertFailures(
                ImmutableListMultimap.<String, String>builder()
                        .putAll(TestConstants.NAMESPACE_A, new String[]{"global class Bar { @TestVisible private class Foo { } }"})
                        .putAll(TestConstants.NAMESPACE_B, new String[]{"@isTest public class Bar { NamespaceA.Bar.Foo f; }"})
                        .build(),
                I18nSupport.getLabel("type.not.visible", "NamespaceA.Bar.Foo"));
    }

    @Test
    public void testTestVisibilityOnPrivateMethod() {
        tester.assertSuccess(
                "public class MainClass { @TestVisible private static void Method1() { } }",
                "@isTest public class TestClass { public static void TestMethod1() { MainClass.Method1(); } }");
    }

    @Test
    public void testTestVisibilityOuterTypeMarkedIsTest() {
        tester.assertSuccess(
                "public class SomeClass { @TestVisible private class HiddenClass { } }",
                "@isTest public class TestClass { private class InnerTestClass { SomeClass.HiddenClass c; } }");
    }

    @Test
    public void testTestVisibilityBlockedOnSiblingInnerTypeMarkedIsTest() {
        // Expects exactly the one not-visible label for SomeClass.HiddenClass2, so the annotation
        // on HiddenClass1 must not widen access to the rest of SomeClass.
        tester.assertFailure(
                new String[]{"public class SomeClass { @TestVisible private class HiddenClass1 { } private class HiddenClass2 { } }",
                        "@isTest public class TestClass { private class InnerTestClass { SomeClass.HiddenClass2 c; } }"},
                I18nSupport.getLabel("type.not.visible", "SomeClass.HiddenClass2"));
    }
}
