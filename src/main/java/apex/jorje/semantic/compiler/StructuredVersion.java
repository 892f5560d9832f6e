/*
 * Holds an immutable major.minor version pair with value equality, a "major.minor" string form,
 * and an order by major number then minor; the 0.0 and Integer.MAX_VALUE pairs serve as default
 * bounds.
 */
package apex.jorje.semantic.compiler;

import java.util.Objects;

public class StructuredVersion implements Comparable<StructuredVersion> {

    public static final StructuredVersion DEFAULT_MIN_VERSION = new StructuredVersion(0, 0);
    public static final StructuredVersion DEFAULT_MAX_VERSION = new StructuredVersion(
            Integer.MAX_VALUE,
            Integer.MAX_VALUE);

    private final int majorVersion;
    private final int minorVersion;

    public StructuredVersion(int majorVersion, int minorVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    @Override
    public int hashCode() {
        return Objects.hash(majorVersion, minorVersion);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact same class, so a subclass instance never equals a StructuredVersion.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        StructuredVersion other = (StructuredVersion) obj;
        return Objects.equals(majorVersion, other.majorVersion)
                && Objects.equals(minorVersion, other.minorVersion);
    }

    @Override
    public String toString() {
        return majorVersion + "." + minorVersion;
    }

    @Override
    public int compareTo(StructuredVersion other) {
        // Only the sign matters: differing majors decide alone, so 1.2 vs 2.1 gives 1 - 2 = -1,
        // and equal majors fall back to minors, so 1.2 vs 1.3 gives 2 - 3 = -1.
        return majorVersion == other.majorVersion
                ? minorVersion - other.minorVersion
                : majorVersion - other.majorVersion;
    }
}
