/*
 * Serializes an object into a new vertex without looking for an existing one. The vertex class is
 * "class:" plus Reflections' simple name for the object, and each getter Reflections selects
 * becomes a property named by getKey and holding getValue's result.
 */
package apex.jorje.ide.db.impl.serialization;

import apex.jorje.ide.db.api.operation.GraphOperations;

import com.tinkerpop.blueprints.Vertex;

public class GenericInterfaceMapper<T> implements ObjectMapper.Mapper<T> {
    @Override
    public T deserialize(GraphOperations graph, Vertex instance) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Vertex serialize(GraphOperations graph, Object object) {
        Reflections util = Reflections.INSTANCE;
        Vertex vertex = graph.addVertex(Keys.CLASS_PREFIX + util.getSimpleName(object));

        util.retrieveRelevantGetters(object).forEach(m -> vertex.setProperty(util.getKey(m), util.getValue(m, object)));
        return vertex;
    }
}
