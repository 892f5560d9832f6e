/*
 * Checks that a global method on a trusted global class annotated @PrivateApi or
 * @AllowCertifiedApex cannot be called from a second source that is not marked trusted. Each test
 * compiles both sources together through the inherited tester and expects a method.not.visible
 * failure naming void Foo.m(). The two tests differ only in the annotation on Foo.
 */
package apex.jorje.semantic.visibility;

import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.visibility.ValidationTest;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import org.testng.annotations.Test;

public class MethodCallVisibilityTest extends ValidationTest {
    @Test
    public void testPrivateApiVisibility() {
        // Both sources go in one list, so they are validated together. The expected label is
        // formatted with the method's signature string, so the failure is on the call f.m(). A
        // failure only on the type Foo would give a different message.
        tester.assertFailures(
                ImmutableList.of(
                        SourceFile.builder()                                                                                                                // Source file:
                                .setTrusted(true)                                                                                                           // trusted source
                                .setBody("@PrivateApi global class Foo { global void m() { } }")                                                            // PrivateApi class Foo with method m
                                .build(),
                        SourceFile.builder()                                                                                                                // Source file:
                                .setBody("global class Bar { global void n() { Foo f; f.m(); } }")                                                          // Bar class with n method: invokes Foo.m
                                .build()),
                I18nSupport.getLabel("method.not.visible", "void Foo.m()"));
    }

    @Test
    public void testAllowCertifiedApexVisibility() {
        // Uses the same caller source as the @PrivateApi case, so any difference in outcome
        // between the two tests can come only from the annotation on Foo.
        tester.assertFailures(
                ImmutableList.of(
                        SourceFile.builder()                                                                                                                    // Source file:
                                .setTrusted(true)                                                                                                               // trusted source
                                .setBody("@AllowCertifiedApex global class Foo { global void m() { } }")                                                        // AllowCertifiedApex class Foo with method m
                                .build(),
                        SourceFile.builder()                                                                                                                    // Source file:
                                .setBody("global class Bar { global void n() { Foo f; f.m(); } }")                                                              // Bar class with n method: invokes Foo.m
                                .build()),
                I18nSupport.getLabel("method.not.visible", "void Foo.m()"));
    }
}
