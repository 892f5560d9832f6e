/*
 * Checks that calling a private constructor from another class's instance initializer fails with
 * method.not.visible, where the constructor is named as void Foo.<init>().
 */
package apex.jorje.semantic.visibility;

import apex.jorje.semantic.symbol.visibility.ValidationTest;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import org.testng.annotations.Test;

public class NewObjectExpressionVisibilityTest extends ValidationTest {
    @Test
    public void testInaccessibleConstructor() {
        tester.assertFailure(
            ImmutableList.of(
                "public class Foo { private Foo() {} }",
                "public class Bar { { new Foo(); } }"),
            I18nSupport.getLabel("method.not.visible", "void Foo.<init>()"));
    }
}
