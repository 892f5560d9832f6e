/*
 * Holds a fixed set of seven yes-or-no allowances that gate who may call a built-in method. The
 * only way to make one is builder(), whose setters each turn one flag on and return the builder
 * for chaining. build() copies the flags into final fields, so the result cannot change afterward.
 * Every flag starts false and no setter turns one off, so an annotation built with no setter call
 * carries no allowance at all.
 */
package apex.jorje.semantic.bcl.validators;

/**
 * Restricts who may call a built-in method. A method carrying one is visible only to the callers
 * that one of its allowances admits; see Visibility.isMemberSfdcOnlyVisible.
 */
public final class JavaSfdcOnlyAnnotation {
    /**
     * Admits callers while tests are running.
     */
    public static final JavaSfdcOnlyAnnotation DEFAULT_ALLOW_TESTING = builder().setAllowTesting().build();

    /**
     * Each flag is copied once from the builder and is read only through its getter.
     */
    private final boolean allowTesting;
    private final boolean allowOnlyInTesting;
    private final boolean allowOnlyInRealTesting;
    private final boolean allowInternalSfdc;
    private final boolean allowTrustedApplications;
    private final boolean allowInApexFiles;
    private final boolean allowPrivate;

    /**
     * Private, so instances come only from Builder.build. It copies the builder's values, so later
     * setter calls on the same builder do not reach an annotation already built.
     */
    private JavaSfdcOnlyAnnotation(Builder builder) {
        this.allowTesting = builder.allowTesting;
        this.allowOnlyInTesting = builder.allowOnlyInTesting;
        this.allowOnlyInRealTesting = builder.allowOnlyInRealTesting;
        this.allowInternalSfdc = builder.allowInternalSfdc;
        this.allowTrustedApplications = builder.allowTrustedApplications;
        this.allowInApexFiles = builder.allowInApexFiles;
        this.allowPrivate = builder.allowPrivate;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isAllowTesting() {
        return allowTesting;
    }

    public boolean isAllowOnlyInTesting() {
        return allowOnlyInTesting;
    }

    public boolean isAllowOnlyInRealTesting() {
        return allowOnlyInRealTesting;
    }

    public boolean isAllowInternalSfdc() {
        return allowInternalSfdc;
    }

    public boolean isAllowTrustedApplications() {
        return allowTrustedApplications;
    }

    /**
     * Admits callers whose namespace is an accessible system namespace.
     */
    public boolean isAllowInApexFiles() {
        return allowInApexFiles;
    }

    /**
     * Admits orgs with the private API and localized translation.
     */
    public boolean isAllowPrivate() {
        return allowPrivate;
    }

    /**
     * The fields are primitive booleans and so start false. Each setter only assigns true, so
     * calling one twice has the same effect as calling it once.
     */
    public static class Builder {
        private boolean allowTesting;
        private boolean allowOnlyInTesting;
        private boolean allowOnlyInRealTesting;
        private boolean allowInternalSfdc;
        private boolean allowTrustedApplications;
        private boolean allowInApexFiles;
        private boolean allowPrivate;

        /**
         * Private, so builder() is the only way to get a builder.
         */
        private Builder() {
        }

        public Builder setAllowTesting() {
            this.allowTesting = true;
            return this;
        }

        public Builder setAllowOnlyInTesting() {
            this.allowOnlyInTesting = true;
            return this;
        }

        public Builder setAllowOnlyInRealTesting() {
            this.allowOnlyInRealTesting = true;
            return this;
        }

        public Builder setAllowInternalSfdc() {
            this.allowInternalSfdc = true;
            return this;
        }

        public Builder setAllowTrustedApplications() {
            this.allowTrustedApplications = true;
            return this;
        }

        public Builder setAllowInApexFiles() {
            this.allowInApexFiles = true;
            return this;
        }

        public Builder setAllowPrivate() {
            this.allowPrivate = true;
            return this;
        }

        /**
         * Can be called more than once; each call returns a new annotation with the flags set so
         * far.
         */
        public JavaSfdcOnlyAnnotation build() {
            return new JavaSfdcOnlyAnnotation(this);
        }
    }
}
