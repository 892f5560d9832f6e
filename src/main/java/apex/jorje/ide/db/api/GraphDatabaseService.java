package apex.jorje.ide.db.api;

import apex.jorje.ide.db.api.operation.GraphOperations;

/**
 * Opens, creates and drops the graph databases named by a handle.
 */
public interface GraphDatabaseService {
    /**
     * Opens the graph the handle names, creating it if it is not there yet.
     */
    GraphOperations getOrCreate(GraphHandleProvider handle);

    GraphOperations getOrCreateNoTx(GraphHandleProvider handle);

    boolean exists(GraphHandleProvider handle);

    void drop(GraphHandleProvider handle);
}
