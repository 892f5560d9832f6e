/*
 * Adapts an OrientDB Blueprints graph to GraphOperations. save and load route objects through the
 * session's serialize and deserialize, passing this template as the graph to work on; every other
 * method goes to the wrapped graph, either directly or, for stopTransaction, through commit and
 * rollback. No state is kept beyond the graph and the session.
 */
package apex.jorje.ide.db.impl.operation;

import apex.jorje.ide.db.api.operation.GraphOperations;
import apex.jorje.ide.db.impl.session.Session;

import com.google.common.collect.Iterables;
import com.orientechnologies.orient.core.db.document.ODatabaseDocumentTx;
import com.orientechnologies.orient.core.sql.query.OSQLSynchQuery;
import com.tinkerpop.blueprints.Edge;
import com.tinkerpop.blueprints.Element;
import com.tinkerpop.blueprints.Features;
import com.tinkerpop.blueprints.GraphQuery;
import com.tinkerpop.blueprints.Index;
import com.tinkerpop.blueprints.Parameter;
import com.tinkerpop.blueprints.Vertex;
import com.tinkerpop.blueprints.impls.orient.OrientBaseGraph;

import java.util.Optional;
import java.util.Set;

/**
 * The graph operations over one OrientDB graph: the Blueprints calls go to the graph, and objects
 * are saved and loaded through the session's mappers.
 */
public class GraphTemplate implements GraphOperations {
    private final OrientBaseGraph graph;
    private final Session session;

    public GraphTemplate(OrientBaseGraph graph, Session session) {
        this.graph = graph;
        this.session = session;
    }

    @Override
    public Optional<Vertex> findOne(String key, Object realValue) {
        // Only the first vertex matching key and value is returned; with none the Optional is
        // empty, and further matches are ignored.
        return Optional.ofNullable(Iterables.getFirst(graph.getVertices(key, realValue), null));
    }

    @Override
    public <T> Vertex save(T object) {
        // Passes the object's runtime class, not its static type, as the class to save under;
        // callers wanting another class's form use the two-argument save.
        return save(object, object.getClass());
    }

    @Override
    public <T> Vertex save(T object, Class<? extends T> clazz) {
        // The session does the mapping and receives this template as the graph to write into.
        return session.serialize(this, clazz, object);
    }

    @Override
    public <T> T load(Vertex object, Class<? extends T> clazz) {
        // The class given, not anything stored on the vertex, decides what the session reads the
        // vertex as.
        return session.deserialize(this, clazz, object);
    }

    @Override
    public Iterable<Vertex> getVerticesOfClass(String clazz) {
        return graph.getVerticesOfClass(clazz);
    }

    @Override
    public long countVertices(String clazz) {
        return graph.countVertices(clazz);
    }

    @Override
    public Iterable<Vertex> queryVertices(String query) {
        // Runs the text as an OrientDB SQL query synchronously and returns the resulting vertices.
        return graph.command(new OSQLSynchQuery<Vertex>(query)).execute();
    }

    @Override
    public <T extends Element> Index<T> createIndex(String indexName, Class<T> indexClass, Parameter... parameters) {
        return graph.createIndex(indexName, indexClass, parameters);
    }

    @Override
    public <T extends Element> Index<T> getIndex(String indexName, Class<T> indexClass) {
        return graph.getIndex(indexName, indexClass);
    }

    @Override
    public Iterable<Index<? extends Element>> getIndices() {
        return graph.getIndices();
    }

    @Override
    public void dropIndex(String indexName) {
        graph.dropIndex(indexName);
    }

    @Override
    public <T extends Element> void dropKeyIndex(String key, Class<T> elementClass) {
        graph.dropKeyIndex(key, elementClass);
    }

    @Override
    public <T extends Element> void createKeyIndex(String key, Class<T> elementClass, Parameter... indexParameters) {
        graph.createKeyIndex(key, elementClass, indexParameters);
    }

    @Override
    public <T extends Element> Set<String> getIndexedKeys(Class<T> elementClass) {
        return graph.getIndexedKeys(elementClass);
    }

    @Override
    public ODatabaseDocumentTx getRawGraph() {
        // Gives access to the document database beneath the graph, for work outside the Blueprints
        // calls.
        return graph.getRawGraph();
    }

    @Override
    @Deprecated
    public void stopTransaction(Conclusion conclusion) {
        // Maps the older conclusion call onto commit and rollback: SUCCESS commits, and any other
        // conclusion, including null, rolls back.
        if (conclusion == Conclusion.SUCCESS) {
            commit();
        } else {
            rollback();
        }
    }

    @Override
    public void commit() {
        graph.commit();
    }

    @Override
    public void rollback() {
        graph.rollback();
    }

    @Override
    public Features getFeatures() {
        return graph.getFeatures();
    }

    @Override
    public Vertex addVertex(Object id) {
        return graph.addVertex(id);
    }

    @Override
    public Vertex getVertex(Object id) {
        return graph.getVertex(id);
    }

    @Override
    public void removeVertex(Vertex vertex) {
        graph.removeVertex(vertex);
    }

    @Override
    public Iterable<Vertex> getVertices() {
        return graph.getVertices();
    }

    @Override
    public Iterable<Vertex> getVertices(String key, Object value) {
        return graph.getVertices(key, value);
    }

    @Override
    public Edge addEdge(Object id, Vertex outVertex, Vertex inVertex, String label) {
        return graph.addEdge(id, outVertex, inVertex, label);
    }

    @Override
    public Edge getEdge(Object id) {
        return graph.getEdge(id);
    }

    @Override
    public void removeEdge(Edge edge) {
        graph.removeEdge(edge);
    }

    @Override
    public Iterable<Edge> getEdges() {
        return graph.getEdges();
    }

    @Override
    public Iterable<Edge> getEdges(String key, Object value) {
        return graph.getEdges(key, value);
    }

    @Override
    public GraphQuery query() {
        return graph.query();
    }

    @Override
    public void shutdown() {
        graph.shutdown();
    }
}
