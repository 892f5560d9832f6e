package apex.jorje.services;

/**
 * The API versions a source file can be compiled at, in release order. Each constant is named by
 * its internal number; each release adds two to the internal number and one to the external
 * (published) number, so V146 is 18.0 and V200 is 45.0.
 */
public enum Version {
    V146(146),
    V148(148),
    V150(150),
    V152(152),
    V154(154),
    V156(156),
    V158(158),
    V160(160),
    V162(162),
    V164(164),
    V166(166),
    V168(168),
    V170(170),
    V172(172),
    V174(174),
    V176(176),
    V178(178),
    V180(180),
    V182(182),
    V184(184),
    V186(186),
    V188(188),
    V190(190),
    V192(192),
    V194(194),
    V196(196),
    V198(198),
    V200(200),
    /**
     * No version given. It orders after every real version, so as an upper bound it bounds
     * nothing.
     */
    NOT_SPECIFIED(0);

    public static final Version MIN = V146;

    public static final Version CURRENT = V200;

    /**
     * toExternal is (internal - 110) / 2, so V200 gives (200 - 110) / 2 = 45.0 and V146 gives
     * 18.0.
     */
    private static final int INTERNAL_OFFSET = 110;

    private final int internal;

    Version(int internal) {
        this.internal = internal;
    }

    /**
     * @throws IllegalArgumentException if no version has this internal number.
     */
    public static Version fromInternal(int internal) {
        for (Version version : values()) {
            // NOT_SPECIFIED is skipped so that an internal number of 0 throws instead of returning
            // it.
            if (version != NOT_SPECIFIED && version.internal == internal) {
                return version;
            }
        }
        throw new IllegalArgumentException("unknown internal version: " + internal);
    }

    /**
     * The published API version number, for example 45.0.
     */
    public double toExternal() {
        if (this == NOT_SPECIFIED) {
            throw new IllegalStateException("no external number for " + this);
        }
        return (internal - INTERNAL_OFFSET) / 2.0;
    }

    public boolean isLessThan(Version other) {
        // Comparisons use declaration order, not the internal number, so NOT_SPECIFIED, with
        // internal 0, still sorts after V200. A null argument throws here and in the other
        // comparisons, except isGreaterThanOrEqual.
        return compareTo(other) < 0;
    }

    public boolean isLessThanOrEqual(Version other) {
        return compareTo(other) <= 0;
    }

    public boolean isGreaterThan(Version other) {
        return compareTo(other) > 0;
    }

    /**
     * A null version is no lower bound, so every version is at least null.
     */
    public boolean isGreaterThanOrEqual(Version other) {
        return other == null || compareTo(other) >= 0;
    }

    /**
     * Both bounds are inclusive.
     */
    public boolean isBetween(Version min, Version max) {
        // A null min leaves no lower bound, a null max throws, and NOT_SPECIFIED as max admits
        // every version.
        return isGreaterThanOrEqual(min) && isLessThanOrEqual(max);
    }
}
