/*
 * Checks that `SObjectTypeInfo` builds emit descriptors without error, derives bytecode name and
 * type signature from the Apex name, and rejects an Apex name without its namespace prefix.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.testng.annotations.Test;

public class SObjectTypeInfoTest {
  private static final Namespace NAMESPACE =
      Namespaces.create("global", "module");

  @Test
  public void testMethodsForEmit() {
    SObjectTypeInfo type =
        SObjectTypeInfo.builder().setApexName("foo").buildResolved();

    // Each call builds its descriptor lazily; the test passes if none of them throws.
    type.getMethodsForEmit().getRegularValueMethod();
    type.getMethodsForEmit().getValueMethod();
    type.getMethodsForEmit().getAggregateMethod();
    type.getMethodsForEmit().getAggregateForSelectMethod();
    type.getMethodsForEmit().setValueMethod();
  }

  @Test
  public void testTypeName() {
    SObjectTypeInfo type =
        SObjectTypeInfo.builder().setApexName("foo").buildResolved();

    MatcherAssert.assertThat(type.getApexName(), Matchers.is("foo"));
    MatcherAssert.assertThat(type.getBytecodeName(), Matchers.is("com/salesforce/api/entity/foo"));
    // The type signature is the bytecode name wrapped as "L" + name + ";".
    MatcherAssert.assertThat(type.getTypeSignature(), Matchers.is("Lcom/salesforce/api/entity/foo;"));
  }

  /**
   * This relies on assertions being enabled; the build assertion must reject "foo" because it does
   * not start with this namespace's name.
   */
  @Test(expectedExceptions = AssertionError.class)
  public void testApexNameMustContainNamespace() {
    SObjectTypeInfo.builder()
        .setApexName("foo")
        .setNamespace(NAMESPACE)
        .buildResolved();
  }
}
