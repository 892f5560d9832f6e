package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.symbol.resolver.StandardSymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

import java.util.List;

/**
 * One way of turning a type name into a type. It can be limited to a closed range of versions.
 */
public abstract class TypeNameResolveRule {

  // Allows this rule to be turned on/off per version.
  // Null represents no bounds in that direction.
  private final Version minVersion;
  private final Version maxVersion;

  TypeNameResolveRule() {
    this(null, null);
  }

  TypeNameResolveRule(Version minVersion, Version maxVersion) {
    // A null minVersion with a non-null maxVersion is passed to isGreaterThanOrEqual, so this
    // depends on how that method treats null. Equal bounds are allowed and give a one-version
    // window.
    if (maxVersion != null && !maxVersion.isGreaterThanOrEqual(minVersion)) {
      throw new IllegalArgumentException("maxVersion has to be at least minVersion");
    }

    this.minVersion = minVersion;
    this.maxVersion = maxVersion;
  }

  /**
   * A null version matches every rule. Both bounds are inclusive, so min V174 with max V178
   * matches V174 through V178.
   */
  public final boolean isApplicableToVersion(Version version) {
    return (version == null || version.isGreaterThanOrEqual(minVersion))
        && (maxVersion == null || maxVersion.isGreaterThanOrEqual(version));
  }

  /**
   * @param referencingType the type the name is referenced from.
   * @param typeName The type name to resolve.
   * @return The resolved type. Null if the given type was not resolved.
   */
  public abstract TypeInfo lookup(
      StandardSymbolResolver impl, TypeInfo referencingType, List<String> typeName);
}
