/*
 * Keeps a thread-safe map from a vertex id to the entity first built for it. Registering an id
 * that already has an entry keeps the first entity, and a lookup of an unknown id returns an empty
 * Optional.
 */
package apex.jorje.ide.db.impl.session;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

class MappingContext {

    private final ConcurrentMap<Object, Object> vertexEntityRegistry;

    public MappingContext() {
        vertexEntityRegistry = new ConcurrentHashMap<>();
    }

    public Optional<Object> getVertexEntity(final Object id) {
        return Optional.ofNullable(vertexEntityRegistry.get(id));
    }

    public void registerVertexEntity(final Object id, final Object entity) {
        vertexEntityRegistry.putIfAbsent(id, entity);
    }

}
