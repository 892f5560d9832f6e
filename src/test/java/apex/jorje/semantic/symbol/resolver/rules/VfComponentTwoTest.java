/*
 * Tests the two-part component rule VfComponentTypeTwo with the same inherited mocks and cases as
 * the three-part test. Here the name holds only the "component" prefix and the component name, so
 * the namespace sent to the provider has to come from the referencing type. A null result is
 * expected for a wrong prefix, for a provider answer stubbed only under another namespace, and at
 * Version.MIN unless the permission is granted or isTrusted and a reserved namespace are both
 * stubbed true.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.sfdc.PlaceholderOrgPerm;
import apex.jorje.semantic.tester.matchers.IsType;
import apex.jorje.services.Version;

import com.google.common.collect.Lists;

import org.hamcrest.MatcherAssert;
import org.hamcrest.core.IsNull;
import org.mockito.Mockito;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class VfComponentTwoTest extends ResolveRuleTest {

  @BeforeMethod
  public void setUp() {
    // The name carries no namespace, so this stub is the only source of the NAMESPACE the provider
    // call is expected to receive.
    Mockito.when(referencingType.getNamespace()).thenReturn(NAMESPACE);
  }

  @Test
  public void testLookup() {
    Mockito.when(codeUnit.getVersion()).thenReturn(Version.CURRENT);
    Mockito.when(provider.getVfComponentType(symbols, referencingType, NAMESPACE, "foo"))
        .thenReturn(lookupType);

    MatcherAssert.assertThat(
        TypeNameResolveRules.VfComponentTypeTwo.INSTANCE.lookup(
            symbols, referencingType, Lists.newArrayList("component", "foo")),
        IsType.isType(lookupType));
  }

  @Test
  public void testNotComponentNamespace() {
    Mockito.when(codeUnit.getVersion()).thenReturn(Version.CURRENT);
    Mockito.when(provider.getVfComponentType(symbols, referencingType, NAMESPACE, "foo"))
        .thenReturn(lookupType);

    // A wrong first part gives null even though a matching provider answer is stubbed.
    MatcherAssert.assertThat(
        TypeNameResolveRules.VfComponentTypeTwo.INSTANCE.lookup(
            symbols, referencingType, Lists.newArrayList("notComponent", "foo")),
        IsNull.nullValue());
  }

  @Test
  public void testWrongDestinationNamespace() {
    Mockito.when(codeUnit.getVersion()).thenReturn(Version.CURRENT);
    // With the answer stubbed only under DATABASE, the NAMESPACE lookup falls to Mockito's default
    // null.
    Mockito.when(provider.getVfComponentType(symbols, referencingType, Namespaces.DATABASE, "foo"))
        .thenReturn(lookupType);

    MatcherAssert.assertThat(
        TypeNameResolveRules.VfComponentTypeTwo.INSTANCE.lookup(
            symbols, referencingType, Lists.newArrayList("component", "foo")),
        IsNull.nullValue());
  }

  @Test
  public void testOldVersion() {
    // At Version.MIN, with no permission or reserved namespace, the rule is expected to return
    // null.
    Mockito.when(codeUnit.getVersion()).thenReturn(Version.MIN);
    Mockito.when(provider.getVfComponentType(symbols, referencingType, NAMESPACE, "foo"))
        .thenReturn(lookupType);

    MatcherAssert.assertThat(
        TypeNameResolveRules.VfComponentTypeTwo.INSTANCE.lookup(
            symbols, referencingType, Lists.newArrayList("component", "foo")),
        IsNull.nullValue());
  }

  @Test
  public void testOldVersionWithPermission() {
    Mockito.when(codeUnit.getVersion()).thenReturn(Version.MIN);
    // Granting VISUAL_FORCE_APEX_TESTING is expected to override the old version.
    Mockito.when(access.hasPermission(PlaceholderOrgPerm.VISUAL_FORCE_APEX_TESTING))
        .thenReturn(true);
    Mockito.when(provider.getVfComponentType(symbols, referencingType, NAMESPACE, "foo"))
        .thenReturn(lookupType);

    MatcherAssert.assertThat(
        TypeNameResolveRules.VfComponentTypeTwo.INSTANCE.lookup(
            symbols, referencingType, Lists.newArrayList("component", "foo")),
        IsType.isType(lookupType));
  }

  @Test
  public void testOldVersionButTrusted() {
    Mockito.when(codeUnit.getVersion()).thenReturn(Version.MIN);
    // Both isTrusted and the reserved-namespace check return true here, so this case does not show
    // which of the two the rule needs.
    Mockito.when(codeUnit.isTrusted()).thenReturn(true);
    Mockito.when(access.isReservedNamespace(NAMESPACE)).thenReturn(true);
    Mockito.when(provider.getVfComponentType(symbols, referencingType, NAMESPACE, "foo"))
        .thenReturn(lookupType);

    MatcherAssert.assertThat(
        TypeNameResolveRules.VfComponentTypeTwo.INSTANCE.lookup(
            symbols, referencingType, Lists.newArrayList("component", "foo")),
        IsType.isType(lookupType));
  }
}
