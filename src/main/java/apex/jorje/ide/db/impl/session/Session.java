/*
 * Wraps another ObjectMapper with a per-session identity cache. Deserializing a vertex whose id
 * this session has already seen returns the same entity object; otherwise the wrapped mapper
 * builds it and the result is registered under the vertex id. Serialization goes straight to the
 * wrapped mapper and never touches the cache.
 */
package apex.jorje.ide.db.impl.session;

import apex.jorje.ide.db.api.operation.GraphOperations;
import apex.jorje.ide.db.impl.serialization.ObjectMapper;

import com.tinkerpop.blueprints.Vertex;

import java.util.function.Function;

public class Session implements ObjectMapper {

    private final ObjectMapper mapper;
    private final MappingContext mappingContext;

    public Session(final ObjectMapper mapper) {
        this.mapper = mapper;
        this.mappingContext = new MappingContext();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T deserialize(final GraphOperations graph, final Class<T> klass, final Vertex vertex) {
        return (T) mappingContext.getVertexEntity(vertex.getId()).map(Function.identity()).orElseGet(() -> {
            final T entity = mapper.deserialize(graph, klass, vertex);
            // Registration uses putIfAbsent, so if two threads race on one id the registry keeps
            // the first entity, even though each caller returns the one it built.
            mappingContext.registerVertexEntity(vertex.getId(), entity);
            return entity;
        });
    }

    @Override
    public <T> Vertex serialize(final GraphOperations graph, final Class<? extends T> klass, final T entity) {
        return this.mapper.serialize(graph, klass, entity);
    }

}
