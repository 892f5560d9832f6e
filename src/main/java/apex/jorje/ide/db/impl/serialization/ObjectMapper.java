/*
 * Converts objects to and from graph vertices by class; Mapper pairs a per-type serializer and
 * deserializer, and each receives the graph so it can find or add vertices.
 */
package apex.jorje.ide.db.impl.serialization;

import apex.jorje.ide.db.api.operation.GraphOperations;

import com.tinkerpop.blueprints.Vertex;

public interface ObjectMapper {
    <T> T deserialize(GraphOperations graph, Class<T> clazz, Vertex object);

    <T> Vertex serialize(GraphOperations graph, Class<? extends T> clazz, T instance);

    interface Mapper<T> extends Deserializer<T>, Serializer<T> { }

    interface Serializer<T> {
        Vertex serialize(GraphOperations graph, T instance);
    }

    interface Deserializer<T> {
        T deserialize(GraphOperations graph, Vertex instance);
    }
}
