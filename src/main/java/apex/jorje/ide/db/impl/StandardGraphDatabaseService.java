/*
 * Opens, creates, checks and drops OrientDB graph databases addressed by a handle, using the
 * storage prefix, schema script and session taken from a Configuration. Each call builds a fresh
 * OrientGraphFactory for the URL formed by putting the storage string in front of the handle. When
 * a database does not exist yet, the schema script runs on it before any graph is returned. The
 * returned GraphTemplate wraps either a transactional graph or, for bulk loading, a
 * non-transactional one, and in both cases shares the same session.
 */
package apex.jorje.ide.db.impl;

import apex.jorje.ide.db.api.GraphDatabaseService;
import apex.jorje.ide.db.api.GraphHandleProvider;
import apex.jorje.ide.db.api.exception.SchemaInitializationException;
import apex.jorje.ide.db.api.operation.GraphOperations;
import apex.jorje.ide.db.impl.operation.GraphTemplate;
import apex.jorje.ide.db.impl.session.Session;

import com.orientechnologies.orient.core.command.script.OCommandScript;
import com.orientechnologies.orient.core.intent.OIntentMassiveInsert;
import com.tinkerpop.blueprints.impls.orient.OrientGraphFactory;
import com.tinkerpop.blueprints.impls.orient.OrientGraphNoTx;

public final class StandardGraphDatabaseService implements GraphDatabaseService {
    public static final StandardGraphDatabaseService INSTANCE = new StandardGraphDatabaseService(Configuration.DEFAULT);
    private final String graphStorage;
    private final String graphSchema;
    private final Session session;

    StandardGraphDatabaseService(Configuration configuration) {
        this.graphStorage = configuration.graphStorage;
        this.graphSchema = configuration.graphSchema;
        this.session = configuration.session;
    }

    @Override
    public GraphOperations getOrCreate(GraphHandleProvider handle) {
        OrientGraphFactory factory = new OrientGraphFactory(constructGraphUrl(handle));

        // Running the script first means a newly created database has the schema applied before
        // GraphTemplate uses it.
        if (!factory.exists()) {
            // Initialize the DB.
            initializeSchema(factory);
        }

        return new GraphTemplate(factory.getTx(), session);
    }

    /**
     * Used for a series of many bulk insert operations.
     */
    @Override
    public GraphOperations getOrCreateNoTx(GraphHandleProvider handle) {
        OrientGraphFactory factory = new OrientGraphFactory(constructGraphUrl(handle));

        if (!factory.exists()) {
            // Initialize the DB.
            initializeSchema(factory);
        }

        // The massive-insert intent is declared on the factory before the non-transactional graph
        // is taken from it.
        factory.declareIntent(new OIntentMassiveInsert());
        return new GraphTemplate(factory.getNoTx(), session);
    }

    @Override
    public boolean exists(GraphHandleProvider handle) {
        OrientGraphFactory factory = new OrientGraphFactory(constructGraphUrl(handle));
        return factory.exists();
    }

    @Override
    public void drop(GraphHandleProvider handle) {
        OrientGraphFactory factory = new OrientGraphFactory(constructGraphUrl(handle));

        if (factory.exists()) {
            factory.drop();
        }
    }

    private void initializeSchema(OrientGraphFactory factory) {
        OrientGraphNoTx noTx = factory.getNoTx();

        try {
            // The whole schema text runs as one SQL script; any failure becomes
            // SchemaInitializationException, and the finally block shuts the graph down on both
            // paths.
            noTx.command(new OCommandScript("sql", graphSchema)).execute();
        } catch (Exception e){
            throw new SchemaInitializationException(e);
        } finally {
            // Release the graph
            noTx.shutdown();
        }
    }

    private String constructGraphUrl(GraphHandleProvider handle) {
        // For example, storage "plocal:" and handle "/tmp/g-a-b" give "plocal:/tmp/g-a-b".
        return String.format(graphStorage + "%s", handle.getHandle());
    }
}
