/*
 * Holds the settings used to open graph databases: a storage URL prefix, the schema script run on
 * new databases, and the session handed to each opened graph. Instances come only from the nested
 * builder. Its defaults are the "plocal:" prefix, the text of the classpath resource schema.sql,
 * and a fresh Session over StandardObjectMapper.INSTANCE. Setters override any of these before
 * build copies them into final fields.
 */
package apex.jorje.ide.db.impl;

import apex.jorje.ide.db.impl.serialization.StandardObjectMapper;
import apex.jorje.ide.db.impl.session.Session;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;

public class Configuration {
    static final Configuration DEFAULT = Configuration.builder().build();

    private static final String SCHEMA_SQL = "schema.sql";

    final String graphStorage;
    final String graphSchema;
    final Session session;

    private Configuration(Builder builder) {
        this.graphStorage = builder.graphStorage;
        this.graphSchema = builder.graphSchema;
        this.session = builder.session;
    }

    /**
     * Reads the whole resource as UTF-8; an IOException while reading is rethrown unchecked as
     * UncheckedIOException.
     */
    private static String generateSchema() {
        InputStream schema = Configuration.class.getClassLoader().getResourceAsStream(SCHEMA_SQL);

        try {
            return CharStreams.toString(new InputStreamReader(schema, Charsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Builder builder() { return new Builder(); }

    static class Builder {
        private static final String defaultGraphStorage = "plocal:";
        /**
         * Computed once when Builder is first initialized, which happens while DEFAULT is built,
         * so the schema text is read a single time.
         */
        private static final String defaultGraphSchema = generateSchema();

        private String graphStorage = defaultGraphStorage;
        private String graphSchema = defaultGraphSchema;
        private Session session = new Session(StandardObjectMapper.INSTANCE);

        private Builder() { }

        Builder setGraphSchema(String graphSchema) {
            this.graphSchema = graphSchema;
            return this;
        }

        Builder setGraphStorage(String graphStorage) {
            this.graphStorage = graphStorage;
            return this;
        }

        Builder setSession(Session session) {
            this.session = session;
            return this;
        }

        Configuration build() {
            return new Configuration(this);
        }
    }
}
