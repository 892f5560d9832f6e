/*
 * Builds a graph handle by joining a file path, an org identifier and an API version with hyphens.
 */
package apex.jorje.ide.db.impl;

import apex.jorje.ide.db.api.GraphHandleProvider;

public class StandardGraphHandleProvider implements GraphHandleProvider {
    private final String filePath;
    private final String orgIdentifier;
    private final String orgApiVersion;

    public StandardGraphHandleProvider(String filePath, String orgIdentifier, String orgApiVersion) {
        assert filePath != null;
        assert orgIdentifier != null;
        assert orgApiVersion != null;

        this.filePath = filePath;
        this.orgIdentifier = orgIdentifier;
        this.orgApiVersion = orgApiVersion;
    }

    @Override
    public String getHandle() {
        // For example, ("/tmp/g", "a", "b") yields "/tmp/g-a-b", which
        // StandardGraphDatabaseService appends to its storage prefix.
        return String.format("%s-%s-%s", filePath, orgIdentifier, orgApiVersion);
    }
}
