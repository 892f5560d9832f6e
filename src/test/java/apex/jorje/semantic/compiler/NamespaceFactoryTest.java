/*
 * Checks through TestNG data providers that the Namespaces factory methods build namespaces equal
 * to the expected ones, where equality means the same case-insensitive joined name.
 */
package apex.jorje.semantic.compiler;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class NamespaceFactoryTest {

    @DataProvider
    Object[][] parseData() {
        // A double underscore splits global from module, while a single underscore, as in
        // name_space, stays inside the global part.
        return new Object[][] {
            {"namespace__module", Namespaces.create("namespace", "module")},
            {"namespace", Namespaces.create("namespace")},
            {"name_space", Namespaces.create("name_space")}
        };
    }

    @Test(dataProvider = "parseData")
    public void testParse(String name, Namespace expected) {
        MatcherAssert.assertThat(Namespaces.parse(name), Matchers.is(expected));
    }

    @DataProvider
    Object[][] createNamespaceData() {
        // Creating from the namespace alone is expected to match a Namespace built with a null
        // module.
        return new Object[][]{
            {"namespace", new Namespace("namespace", null)},
        };
    }

    @Test(dataProvider = "createNamespaceData")
    public void testCreateNamespace(String namespace, Namespace expected) {
        MatcherAssert.assertThat(Namespaces.create(namespace), Matchers.is(expected));
    }

    @DataProvider
    Object[][] createNamespaceModuleData() {
        return new Object[][]{
            {"namespace", "module", new Namespace("namespace", "module")},
        };
    }

    @Test(dataProvider = "createNamespaceModuleData")
    public void testCreateNamespaceModule(String namespace, String module, Namespace expected) {
        MatcherAssert.assertThat(Namespaces.create(namespace, module), Matchers.is(expected));
    }

}
