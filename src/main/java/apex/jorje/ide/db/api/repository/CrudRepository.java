/*
 * Storage contract for one entity type: save it, look it up by id, test whether an id exists, list
 * all entities and count them.
 */
package apex.jorje.ide.db.api.repository;

import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Optional;

public interface CrudRepository<T> {

    void save(T thing);

    Optional<T> load(Object id);

    boolean exists(Object id);

    Iterable<TypeInfo> loadAll();

    long count();
}
