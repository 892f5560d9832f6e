/*
 * Tests the three-part component rule VfComponentTypeThree using mocks inherited from
 * ResolveRuleTest, with the referencing type's namespace set to NAMESPACE before each test. The
 * tests expect a first part of "component" and a second part of either NAMESPACE or "c". The
 * provider is then asked for the third part in NAMESPACE. At Version.MIN the result is expected to
 * be null unless the org permission is granted or NAMESPACE is reserved.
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

public class VfComponentThreeTest extends ResolveRuleTest {

  @BeforeMethod
  public void setUp() {
    // Each case resolves against this namespace, so the provider stubs below are keyed on
    // NAMESPACE.
    Mockito.when(referencingType.getNamespace()).thenReturn(NAMESPACE);
  }

  @Test
  public void testLookup() {
    Mockito.when(codeUnit.getVersion()).thenReturn(Version.CURRENT);
    Mockito.when(provider.getVfComponentType(symbols, referencingType, NAMESPACE, "foo"))
        .thenReturn(lookupType);

    MatcherAssert.assertThat(
        TypeNameResolveRules.VfComponentTypeThree.INSTANCE.lookup(
            symbols, referencingType, Lists.newArrayList("component", NAMESPACE.toString(), "foo")),
        IsType.isType(lookupType));
  }

  @Test
  public void testLookupConvertCNamespace() {
    Mockito.when(codeUnit.getVersion()).thenReturn(Version.CURRENT);
    Mockito.when(provider.getVfComponentType(symbols, referencingType, NAMESPACE, "foo"))
        .thenReturn(lookupType);

    MatcherAssert.assertThat(
        TypeNameResolveRules.VfComponentTypeThree.INSTANCE.lookup(
            symbols, referencingType, Lists.newArrayList("component", "c", "foo")),
        IsType.isType(lookupType));
  }

  @Test
  public void testNotComponentNamespace() {
    Mockito.when(codeUnit.getVersion()).thenReturn(Version.CURRENT);
    Mockito.when(provider.getVfComponentType(symbols, referencingType, NAMESPACE, "foo"))
        .thenReturn(lookupType);

    // The provider would return a type, so the null here shows the rule rejects the name on its
    // first part alone.
    MatcherAssert.assertThat(
        TypeNameResolveRules.VfComponentTypeThree.INSTANCE.lookup(
            symbols,
            referencingType,
            Lists.newArrayList("notComponent", NAMESPACE.toString(), "foo")),
        IsNull.nullValue());
  }

  @Test
  public void testWrongDestinationNamespace() {
    Mockito.when(codeUnit.getVersion()).thenReturn(Version.CURRENT);
    // Only a DATABASE lookup is stubbed, so the NAMESPACE call gets Mockito's default null, which
    // must come back as the rule's result.
    Mockito.when(provider.getVfComponentType(symbols, referencingType, Namespaces.DATABASE, "foo"))
        .thenReturn(lookupType);

    MatcherAssert.assertThat(
        TypeNameResolveRules.VfComponentTypeThree.INSTANCE.lookup(
            symbols, referencingType, Lists.newArrayList("component", NAMESPACE.toString(), "foo")),
        IsNull.nullValue());
  }

  @Test
  public void testOldVersion() {
    // Version.MIN with neither the permission nor a reserved namespace is expected to block the
    // rule, even though the provider is stubbed.
    Mockito.when(codeUnit.getVersion()).thenReturn(Version.MIN);
    Mockito.when(provider.getVfComponentType(symbols, referencingType, NAMESPACE, "foo"))
        .thenReturn(lookupType);

    MatcherAssert.assertThat(
        TypeNameResolveRules.VfComponentTypeThree.INSTANCE.lookup(
            symbols, referencingType, Lists.newArrayList("component", NAMESPACE.toString(), "foo")),
        IsNull.nullValue());
  }

  @Test
  public void testOldVersionWithPermission() {
    Mockito.when(codeUnit.getVersion()).thenReturn(Version.MIN);
    // The VISUAL_FORCE_APEX_TESTING permission alone is expected to lift the version restriction.
    Mockito.when(access.hasPermission(PlaceholderOrgPerm.VISUAL_FORCE_APEX_TESTING))
        .thenReturn(true);
    Mockito.when(provider.getVfComponentType(symbols, referencingType, NAMESPACE, "foo"))
        .thenReturn(lookupType);

    MatcherAssert.assertThat(
        TypeNameResolveRules.VfComponentTypeThree.INSTANCE.lookup(
            symbols, referencingType, Lists.newArrayList("component", NAMESPACE.toString(), "foo")),
        IsType.isType(lookupType));
  }

  @Test
  public void testOldVersionButTrusted() {
    Mockito.when(codeUnit.getVersion()).thenReturn(Version.MIN);
    // A reserved NAMESPACE, without the permission and with isTrusted left unstubbed, is expected
    // to be enough at Version.MIN.
    Mockito.when(access.isReservedNamespace(NAMESPACE)).thenReturn(true);
    Mockito.when(provider.getVfComponentType(symbols, referencingType, NAMESPACE, "foo"))
        .thenReturn(lookupType);

    MatcherAssert.assertThat(
        TypeNameResolveRules.VfComponentTypeThree.INSTANCE.lookup(
            symbols, referencingType, Lists.newArrayList("component", NAMESPACE.toString(), "foo")),
        IsType.isType(lookupType));
  }
}
