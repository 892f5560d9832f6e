package apex.jorje.semantic.compiler;

import java.util.Objects;

/**
 * A version range that represents a deprecated reference.
 *
 * Min and max versions are required and will not default to min and max values.
 */
public class StructuredVersionRange {

    private final StructuredVersion minVersion;
    private final StructuredVersion maxVersion;

    /**
     * Both ends are mandatory; a null argument throws NullPointerException. The second argument,
     * the deprecation version, becomes the upper bound.
     */
    public StructuredVersionRange(StructuredVersion minVersion, StructuredVersion deprecatedVersion) {
        this.minVersion = Objects.requireNonNull(minVersion);
        this.maxVersion = Objects.requireNonNull(deprecatedVersion);
    }

    public StructuredVersion getMinVersion() {
        return minVersion;
    }

    public StructuredVersion getMaxVersion() {
        return maxVersion;
    }

    @Override
    public int hashCode() {
        return Objects.hash(minVersion, maxVersion);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        StructuredVersionRange other = (StructuredVersionRange) obj;
        // Neither field can be null after construction, so no null check is needed here.
        return other.minVersion.equals(minVersion)
                && other.maxVersion.equals(maxVersion);
    }
}
