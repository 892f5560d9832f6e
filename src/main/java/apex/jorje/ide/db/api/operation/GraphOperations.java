package apex.jorje.ide.db.api.operation;

import com.orientechnologies.orient.core.db.document.ODatabaseDocumentTx;
import com.tinkerpop.blueprints.IndexableGraph;
import com.tinkerpop.blueprints.KeyIndexableGraph;
import com.tinkerpop.blueprints.MetaGraph;
import com.tinkerpop.blueprints.TransactionalGraph;
import com.tinkerpop.blueprints.Vertex;

import java.util.Optional;

/**
 * A common trait for template "operations"-type classes (e.g. JdbcTemplate).
 * This interface handles access to the essential graph
 * operations, namely CRUD operations and graph functions.
 */
public interface GraphOperations extends IndexableGraph, MetaGraph<ODatabaseDocumentTx>, KeyIndexableGraph,
        TransactionalGraph {

    /**
     * Find at most a single vertex, which corresponds
     * to a single Proxy.
     * A Proxy is an instance of an object that backs its
     * data by graphs.
     */
    Optional<Vertex> findOne(String key, Object realValue);

    /**
     * Saves an object as a vertex. If it already exists in the database, nothing is performed.
     */
    <T> Vertex save(T object);

    /**
     * Saves an object as a vertex. If it already exists in the database, nothing is performed.
     */
    <T> Vertex save(T object, Class<? extends T> clazz);

    /**
     * Loads a vertex as an object.
     */
    <T> T load(Vertex object, Class<? extends T> clazz);

    /**
     * The class name is given without the "class:" prefix; TypeInfoRepository passes the plain
     * simple name of TypeInfo.
     */
    Iterable<Vertex> getVerticesOfClass(String clazz);

    /**
     * Counts vertices of the named class, using the same naming as getVerticesOfClass.
     */
    long countVertices(String clazz);

    Iterable<Vertex> queryVertices(String query);
}
