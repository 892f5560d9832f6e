/*
 * Tests the version window of TypeNameResolveRule through a stub whose lookup returns null. Each
 * test builds a rule with some mix of minVersion and maxVersion, then checks isApplicableToVersion
 * against every Version constant, expecting it to match the bound comparisons. A null version is
 * expected to pass under any bounds, and a maximum below the minimum must be rejected when the
 * rule is built.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

import java.util.List;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.testng.annotations.Test;

public class TypeNameResolveRuleTest {
  @Test
  public void testNoMinMax() {
    final TypeNameResolveRule rule = new SimpleRule();
    // Without bounds, every version must be accepted, and null too, as the check below asserts.
    for (Version version : Version.values()) {
      MatcherAssert.assertThat(rule.isApplicableToVersion(version), Matchers.is(true));
    }
    MatcherAssert.assertThat(rule.isApplicableToVersion(null), Matchers.is(true));
  }

  @Test
  public void testMinVersion() {
    final Version minVersion = Version.V174;
    final TypeNameResolveRule rule = new SimpleRule(minVersion, null);
    // With only a V174 minimum, versions from V174 up are expected to apply and anything below it
    // is not; the upper side stays open.
    for (Version version : Version.values()) {
      MatcherAssert.assertThat(
          String.format("Version mismatch. minVersion=%s version=%s", minVersion, version),
          rule.isApplicableToVersion(version),
          Matchers.is(version.isGreaterThanOrEqual(minVersion)));
    }
    // A null version skips the minimum comparison entirely, so it passes even with a lower bound
    // set.
    MatcherAssert.assertThat(rule.isApplicableToVersion(null), Matchers.is(true));
  }

  @Test
  public void testMaxVersion() {
    final Version maxVersion = Version.V174;
    final TypeNameResolveRule rule = new SimpleRule(null, maxVersion);
    for (Version version : Version.values()) {
      MatcherAssert.assertThat(
          String.format("Version mismatch. maxVersion=%s version=%s", maxVersion, version),
          rule.isApplicableToVersion(version),
          Matchers.is(maxVersion.isGreaterThanOrEqual(version)));
    }
    // A null version is not short-circuited on the max side, so this expected true requires
    // maxVersion.isGreaterThanOrEqual(null) to report true.
    MatcherAssert.assertThat(rule.isApplicableToVersion(null), Matchers.is(true));
  }

  @Test
  public void testMinMaxVersion() {
    final Version minVersion = Version.V174;
    final Version maxVersion = Version.V178;
    final TypeNameResolveRule rule = new SimpleRule(minVersion, maxVersion);
    for (Version version : Version.values()) {
      MatcherAssert.assertThat(
          String.format(
              "Version mismatch. minVersion=%s maxVersion=%s version=%s",
              minVersion, maxVersion, version),
          rule.isApplicableToVersion(version),
          Matchers.is(
              version.isGreaterThanOrEqual(minVersion) && maxVersion.isGreaterThanOrEqual(version)));
    }
    MatcherAssert.assertThat(rule.isApplicableToVersion(null), Matchers.is(true));
  }

  /**
   * The base constructor throws because V174 is not greater than or equal to V178.
   */
  @Test(expectedExceptions = IllegalArgumentException.class)
  public void testMaxVersionLessThanMinVersion() {
    // Invalid version condition minVersion=V178 maxVersion=V174
    new SimpleRule(Version.V178, Version.V174);
  }

  @Test
  public void testMaxVersionSameAsMinVersion() {
    // Equal bounds are allowed and give a window of exactly one version.
    final TypeNameResolveRule rule = new SimpleRule(Version.V174, Version.V174);
    for (Version version : Version.values()) {
      MatcherAssert.assertThat(
          String.format("Version mismatch. V174 version=%s", version),
          rule.isApplicableToVersion(version),
          // Only works in V174
          Matchers.is(version == Version.V174));
    }
  }

  /**
   * Stub implementation of {@link TypeNameResolveRule} for testing.
   */
  private static class SimpleRule extends TypeNameResolveRule {
    /**
     * Reaches the base constructor with both bounds null, which leaves the rule unbounded.
     */
    SimpleRule() {}

    SimpleRule(Version minVersion, Version maxVersion) {
      super(minVersion, maxVersion);
    }

    @Override
    public TypeInfo lookup(
        StandardSymbolResolver impl, TypeInfo referencingType, List<String> typeName) {
      // The result is irrelevant here; only the version bounds are exercised.
      return null;
    }
  }
}
