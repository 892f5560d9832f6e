package apex.jorje.semantic.compiler;

import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.services.Version;

import java.util.Collections;
import java.util.Map;

/**
 * Immutable description of one compilation unit, built through builder() or copy(). The package
 * version maps are held by reference as given.
 */
public class SourceFile implements SourceInfo {
    /**
     * The source text to compile.
     */
    private final String body;
    /**
     * The version for compilation.
     */
    private final Version version;
    /**
     * The namespace of the source.
     */
    private final Namespace namespace;
    /**
     * Whether the source is trusted.
     */
    private final boolean isTrusted;

    /**
     * Whether the file is based on saved content or not.
     */
    private final boolean isFileBased;
    /**
     * The ID of the package that owns this file.
     */
    private final String allPackageId;

    /**
     * The max number of allowed characters in the body.
     */
    private final int sizeLimit;

    /**
     * The actual name of this file. Empty if not known.
     * Do not assume this string is always a valid identifier.
     */
    private final String knownName;

    /**
     * The package versions this source references, keyed by package namespace.
     */
    private final Map<Namespace, StructuredVersion> referencedPackageVersions;
    /**
     * Deprecated version ranges exported by this source, keyed by source position.
     */
    private final Map<Position, StructuredVersionRange> exportedPackageVersions;

    /**
     * Only the builder constructs instances, so build() is the single place the trust rule is
     * asserted.
     */
    private SourceFile(Builder builder) {
        this.body = builder.body;
        this.version = builder.version;
        this.namespace = builder.namespace;
        this.isTrusted = builder.isTrusted;
        this.isFileBased = builder.isFileBased;
        this.allPackageId = builder.allPackageId;
        this.sizeLimit = builder.sizeLimit;
        this.knownName = builder.knownName;
        this.referencedPackageVersions = builder.referencedPackageVersions;
        this.exportedPackageVersions = builder.exportedPackageVersions;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getBody() {
        return body;
    }

    public Version getVersion() {
        return version;
    }

    public Map<Namespace, StructuredVersion> getReferencedPackageVersions() {
        return referencedPackageVersions;
    }

    public Map<Position, StructuredVersionRange> getExportedPackageVersions() {
        return exportedPackageVersions;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public boolean isTrusted() {
        return isTrusted;
    }

    @Override
    public boolean isFileBased() {
        return isFileBased;
    }

    public String getAllPackageId() {
        return allPackageId;
    }

    /**
     * Returns the raw body, so logging a SourceFile prints its entire source text.
     */
    @Override
    public String toString() {
        return body;
    }

    public int getSizeLimit() {
        return sizeLimit;
    }

    public String getKnownName() {
        return knownName;
    }

    /**
     * Starts a builder seeded through setSeed; setters called afterwards override individual
     * values before building again.
     */
    public Builder copy() {
        return new Builder().setSeed(this);
    }

    public static class Builder {
        /**
         * Defaults describe an untrusted, unsaved source with no size limit, in the empty
         * namespace at the current version, with no package references.
         */
        private String body = "";
        private Version version = Version.CURRENT;
        private Namespace namespace = Namespaces.EMPTY;
        private boolean isTrusted = false;
        private boolean isFileBased = false;
        private String allPackageId = null;
        private int sizeLimit = Integer.MAX_VALUE;
        private String knownName = "";
        /**
         * Collections.emptyMap() is immutable, so callers that need entries must pass their own
         * map.
         */
        private Map<Namespace, StructuredVersion> referencedPackageVersions = Collections.emptyMap();
        private Map<Position, StructuredVersionRange> exportedPackageVersions = Collections.emptyMap();

        /**
         * Use the static method to create a builder.
         */
        private Builder() {
        }

        public SourceFile build() {
            // A file-based source must also be trusted. The check runs only when assertions are
            // enabled, so without -ea the combination is accepted.
            assert isFileBased == isTrusted || !isFileBased : "source cannot be file based and not trusted";
            return new SourceFile(this);
        }

        public Builder setSeed(SourceFile sourceFile) {
            this.allPackageId = sourceFile.allPackageId;
            this.isTrusted = sourceFile.isTrusted;
            this.isFileBased = sourceFile.isFileBased;
            this.namespace = sourceFile.namespace;
            this.body = sourceFile.body;
            this.version = sourceFile.version;
            this.sizeLimit = sourceFile.sizeLimit;
            this.knownName = sourceFile.knownName;
            this.referencedPackageVersions = sourceFile.referencedPackageVersions;
            this.exportedPackageVersions = sourceFile.exportedPackageVersions;
            return this;
        }

        /**
         * The source text to compile.
         */
        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        /**
         * The version to compile using.
         */
        public Builder setVersion(Version version) {
            this.version = version;
            return this;
        }

        /**
         * The map is kept by reference; later changes the caller makes to it show through the
         * built file.
         */
        public Builder setReferencedPackageVersions(Map<Namespace, StructuredVersion> referencedPackageVersions) {
            this.referencedPackageVersions = referencedPackageVersions;
            return this;
        }

        public Builder setExportedPackageVersions(Map<Position, StructuredVersionRange> exportedPackageVersions) {
            this.exportedPackageVersions = exportedPackageVersions;
            return this;
        }

        /**
         * The namespace of the source text.
         */
        public Builder setNamespace(Namespace namespace) {
            this.namespace = namespace;
            return this;
        }

        /**
         * Whether the source is trusted.
         */
        public Builder setTrusted(boolean isTrusted) {
            this.isTrusted = isTrusted;
            return this;
        }

        /**
         * Whether the file is based on saved content.
         */
        public Builder setFileBased(boolean isFileBased) {
            this.isFileBased = isFileBased;
            return this;
        }

        /**
         * The id of the package that owns this source.
         */
        public Builder setAllPackageId(String allPackageId) {
            this.allPackageId = allPackageId;
            return this;
        }

        public Builder setSizeLimit(int sizeLimit) {
            this.sizeLimit = sizeLimit;
            return this;
        }

        @SfdcCalled
        public Builder setKnownName(String knownName) {
            this.knownName = knownName;
            return this;
        }
    }
}
