/*
 * Sends serialization and deserialization to a mapper chosen by the exact Class the caller passes,
 * not by the instance's runtime class. The default registry covers TypeNameProvider, TypeInfo and
 * SourceFile, and the package-private constructor accepts a different registry.
 */
package apex.jorje.ide.db.impl.serialization;

import apex.jorje.ide.db.api.exception.MissingSerializerException;
import apex.jorje.ide.db.api.operation.GraphOperations;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.naming.TypeNameProvider;

import com.google.common.collect.ImmutableMap;
import com.tinkerpop.blueprints.Vertex;

import java.util.Optional;

public class StandardObjectMapper implements ObjectMapper {
    private static final ImmutableMap<Class<?>, Mapper<?>> DEFAULT_MAPPERS =
            ImmutableMap.<Class<?>, Mapper<?>>builder()
                    .put(TypeNameProvider.class, new GenericInterfaceMapper<TypeNameProvider>())
                    .put(TypeInfo.class, new TypeInfoMapper())
                    .put(SourceFile.class, new SourceFileMapper())
                    .build();

    public static final ObjectMapper INSTANCE = new StandardObjectMapper(DEFAULT_MAPPERS);

    private final ImmutableMap<Class<?>, Mapper<?>> mappers;

    StandardObjectMapper(ImmutableMap<Class<?>, Mapper<?>> mappers) {
        this.mappers = mappers;
    }

    @Override
    public <T> T deserialize(GraphOperations graph, Class<T> clazz, Vertex instance) {
        // The cast is unchecked; the mapper registered for clazz is taken to produce a T.
        return (T) mappers.get(clazz).deserialize(graph, instance);
    }

    @Override
    public <T> Vertex serialize(GraphOperations graph, Class<? extends T> clazz, T instance) {
        // A class with no registered mapper fails with MissingSerializerException, which names
        // that class, before any vertex is written.
        return Optional.ofNullable(mappers.get(clazz))
                .map(m -> ((Serializer<T>) m).serialize(graph, instance))
                .orElseThrow(() -> new MissingSerializerException(clazz));
    }
}
