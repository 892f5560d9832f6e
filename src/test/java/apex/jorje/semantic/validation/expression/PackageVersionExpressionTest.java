/*
 * Checks the Package.Version.x.y expression, which depends on two pieces of tester state: a
 * namespace set with setNamespace, and the version being registered with the access evaluator. The
 * tests remove those conditions one at a time and expect a distinct message for each. The valid
 * rows supply both before validating.
 */
package apex.jorje.semantic.validation.expression;

import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.tester.ValidationTester;
import apex.jorje.services.I18nSupport;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class PackageVersionExpressionTest {

    private ValidationTester tester;

    @BeforeMethod
    public void setUp() throws Exception {
        tester = new ValidationTester();
    }

    @Test
    public void testInvalidEmptyNamespace() {
        // With no namespace set, even a well-formed version reports
        // package.version.requires.namespace.
        tester.assertFailure("Package.Version v = Package.Version.1.0;", I18nSupport.getLabel("package.version.requires.namespace"));
    }

    @Test
    public void testInvalidPackageVersion() {
        tester.setNamespace(Namespaces.APEX);
        // The namespace is set, but 1.0 was never registered with the access evaluator, so the
        // version is reported as invalid.
        tester.assertFailure("Package.Version v = Package.Version.1.0;", I18nSupport.getLabel("package.version.invalid", "1.0"));
    }

    @Test
    public void testInvalidPackageVersionRequest() {
        tester.setNamespace(Namespaces.APEX);
        // foo is neither a number nor Request, so the source fails to parse and reports
        // unexpected.token.
        tester.assertFailure("Package.Version v = Package.Version.foo;", I18nSupport.getLabel("unexpected.token", "foo"));
    }

    @DataProvider
    Object[][] validData() {
        return new Object[][]{
                {"Package.Version v = Package.Version.1.0;"},
                {"Package.Version v = Package.Version.Request;"},
        };
    }

    @Test(dataProvider = "validData")
    public void testValidData(final String source) {
        tester.setNamespace(Namespaces.APEX);
        // Registering StructuredVersion(1, 0) for the APEX namespace is what makes
        // Package.Version.1.0 valid. It has to happen before assertSuccess. The Request row passes
        // under the same setup.
        tester.getAccessEvaluator().addValidPackageVersion(Namespaces.APEX, new StructuredVersion(1, 0));

        tester.assertSuccess(source);
    }
}
