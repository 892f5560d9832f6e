/*
 * Exercises TypeNameUtil's builders and checks: type signatures, erased bytecode names, enclosing-
 * and namespace-qualified lowercase keys, the exception name patterns, and bytecode names built
 * from plain strings. Rejected inputs are tested through expected exceptions. AssertionError is
 * expected where the method relies on an assert, so those tests pass only when the JVM runs with
 * assertions enabled. IllegalArgumentException is expected where the method validates explicitly.
 */
package apex.jorje.semantic.symbol.type.naming;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;

import java.util.Arrays;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.hamcrest.collection.IsIterableContainingInOrder;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class TypeNameUtilTest {
    /**
     * Built from two parts; the namespace test below expects it to render as namespace__module in
     * a qualified name.
     */
    private static final Namespace NAMESPACE = Namespaces.create("namespace", "module");
    /**
     * Typed null constants select the Namespace or the String overload of toNamespaceLower; a bare
     * null literal would match both.
     */
    private static final Namespace NULL_NAMESPACE = null;
    private static final String NULL_STRING = null;

    @Test(
            expectedExceptions = AssertionError.class
    )
    public void testNullCreateTypeSignature() {
        // The assert in createTypeSignature rejects null before it is concatenated into a
        // descriptor.
        TypeNameUtil.createTypeSignature(null);
    }

    @Test(
            expectedExceptions = AssertionError.class
    )
    public void testEmptyCreateTypeSignature() {
        TypeNameUtil.createTypeSignature("");
    }

    @DataProvider
    Object[][] createTypeSignatureData() {
        return new Object[][]{
                {
                        "foo",
                        "Lfoo;"
                }
        };
    }

    @Test(
            dataProvider = "createTypeSignatureData"
    )
    public void testCreateTypeSignature(String input, String expected) {
        MatcherAssert.assertThat(TypeNameUtil.createTypeSignature(input), Matchers.is(expected));
    }

    @Test
    public void testNonGenericBytecodeName() {
        MatcherAssert.assertThat(TypeNameUtil.erasedBytecodeName(TypeInfos.STRING), Matchers.is("java/lang/String"));
        // A parameterized list erases to its root class, with no $$ markers left.
        MatcherAssert.assertThat(TypeNameUtil.erasedBytecodeName(ReifiedTypeInfos.STRING_LIST), Matchers.is("com/salesforce/api/fast/List"));
    }

    @Test
    public void testNonGenericBytecodeNames() {
        // The output is sorted, so the list name comes first even though String was passed first.
        MatcherAssert.assertThat(Arrays.asList(TypeNameUtil.erasedBytecodeNames(TypeInfos.STRING, ReifiedTypeInfos.STRING_LIST)), IsIterableContainingInOrder.contains(
                "com/salesforce/api/fast/List",
                "java/lang/String"));
    }

    @Test
    public void testInnerType() {
        // The parts are joined with '$' and lowercased.
        MatcherAssert.assertThat(TypeNameUtil.toInnerTypeLower("outer", "inner"), Matchers.is("outer$inner"));
    }

    @Test(
            expectedExceptions = IllegalArgumentException.class
    )
    public void testInnerTypeNullEnclosingType() {
        TypeNameUtil.toInnerTypeLower(null, "inner");
    }

    @Test(
            expectedExceptions = IllegalArgumentException.class
    )
    public void testInnerTypeEmptyEnclosingType() {
        TypeNameUtil.toInnerTypeLower("", "inner");
    }

    @Test(
            expectedExceptions = IllegalArgumentException.class
    )
    public void testInnerTypeNullInnerType() {
        TypeNameUtil.toInnerTypeLower("outer", null);
    }

    @Test(
            expectedExceptions = IllegalArgumentException.class
    )
    public void testInnerTypeEmptyInnerType() {
        TypeNameUtil.toInnerTypeLower("outer", "");
    }

    @Test
    public void testNamespaceType() {
        MatcherAssert.assertThat(TypeNameUtil.toNamespaceLower(Namespaces.SYSTEM, "type"), Matchers.is("system/type"));
        MatcherAssert.assertThat(TypeNameUtil.toNamespaceLower(Namespaces.SCHEMA, "type"), Matchers.is("schema/type"));
        // An empty namespace and a null one both leave the bare type name.
        MatcherAssert.assertThat(TypeNameUtil.toNamespaceLower(Namespaces.EMPTY, "type"), Matchers.is("type"));
        // A namespace with a module part renders with a double underscore before the '/'.
        MatcherAssert.assertThat(TypeNameUtil.toNamespaceLower(NAMESPACE, "type"), Matchers.is("namespace__module/type"));
        MatcherAssert.assertThat(TypeNameUtil.toNamespaceLower(NULL_NAMESPACE, "type"), Matchers.is("type"));
    }

    @Test
    public void testNamespaceString() {
        // The String overload uses the namespace text as given.
        MatcherAssert.assertThat(TypeNameUtil.toNamespaceLower("namespace", "type"), Matchers.is("namespace/type"));
    }

    @Test(
            expectedExceptions = IllegalArgumentException.class
    )
    public void testNamespaceStringNull() {
        // An empty namespace string is rejected, unlike Namespaces.EMPTY with the other overload.
        TypeNameUtil.toNamespaceLower("", "type");
    }

    @Test(
            expectedExceptions = IllegalArgumentException.class
    )
    public void testNamespaceStringEmpty() {
        // A null namespace string is rejected as well, unlike a null Namespace.
        TypeNameUtil.toNamespaceLower(NULL_STRING, "type");
    }

    @Test(
            expectedExceptions = IllegalArgumentException.class
    )
    public void testNamespaceNullType() {
        // Both overloads reject a null or empty type name, even when the namespace is valid.
        TypeNameUtil.toNamespaceLower(NAMESPACE, null);
    }

    @Test(
            expectedExceptions = IllegalArgumentException.class
    )
    public void testNamespaceStringNullType() {
        TypeNameUtil.toNamespaceLower("namespace", null);
    }

    @Test(
            expectedExceptions = IllegalArgumentException.class
    )
    public void testNamespaceEmptyType() {
        TypeNameUtil.toNamespaceLower(NAMESPACE, "");
    }

    @Test
    public void testIsApexBaseException() {
        MatcherAssert.assertThat(TypeNameUtil.isApexBaseException("system.apexbaseexception"), Matchers.is(true));
        MatcherAssert.assertThat(TypeNameUtil.isApexBaseException("System.ApexBaseException"), Matchers.is(true));
        // A missing prefix, or a different one, fails because the pattern must cover the whole
        // string.
        MatcherAssert.assertThat(TypeNameUtil.isApexBaseException("ApexBaseException"), Matchers.is(false));
        MatcherAssert.assertThat(TypeNameUtil.isApexBaseException("foo.ApexBaseException"), Matchers.is(false));
    }

    @Test
    public void testIsException() {
        MatcherAssert.assertThat(TypeNameUtil.isException("fooEXCEPTION"), Matchers.is(true));
        MatcherAssert.assertThat(TypeNameUtil.isException("fooException"), Matchers.is(true));
        // Only the suffix counts, so "exception" alone matches while "exceptionFoo" does not.
        MatcherAssert.assertThat(TypeNameUtil.isException("exception"), Matchers.is(true));
        MatcherAssert.assertThat(TypeNameUtil.isException("exceptionFoo"), Matchers.is(false));
    }

    @Test
    public void testBytecodeNameWithStrings() {
        // With no argument names, the varargs overload returns the type unchanged.
        MatcherAssert.assertThat(TypeNameUtil.createBytecodeName("foo"), Matchers.is("foo"));
        MatcherAssert.assertThat(TypeNameUtil.createBytecodeName("foo", "bar"), Matchers.is("foo$$lbar$$r"));
        // Arguments are separated by $$c and wrapped in $$l and $$r.
        MatcherAssert.assertThat(TypeNameUtil.createBytecodeName("foo", "bar", "car"), Matchers.is("foo$$lbar$$ccar$$r"));
    }
}
