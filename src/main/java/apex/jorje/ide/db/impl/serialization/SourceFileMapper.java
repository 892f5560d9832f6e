/*
 * Maps SourceFile objects to vertices that store only the known name, so reading one back rebuilds
 * a SourceFile with just that name set.
 */
package apex.jorje.ide.db.impl.serialization;

import apex.jorje.ide.db.api.operation.GraphOperations;
import apex.jorje.semantic.compiler.SourceFile;

import com.tinkerpop.blueprints.Vertex;

public class SourceFileMapper implements ObjectMapper.Mapper<SourceFile> {
    @Override
    public SourceFile deserialize(GraphOperations graph, Vertex instance) {
        return SourceFile.builder()
                .setKnownName(instance.getProperty(Keys.SourceFile.KNOWN_NAME))
                .build();
    }

    @Override
    public Vertex serialize(GraphOperations graph, SourceFile instance) {
        // Yields "SourceFile.knownName"; when a vertex with the same known name already exists, it
        // is returned instead of a duplicate being added.
        String key = SourceFile.class.getSimpleName() + "." + Keys.SourceFile.KNOWN_NAME;

        return graph
                .findOne(key, instance.getKnownName())
                .orElseGet(() -> serializeInternal(graph, instance));
    }

    private Vertex serializeInternal(GraphOperations graph, SourceFile instance) {
        // Creates the vertex in class SourceFile through the "class:" prefix.
        Vertex vertex = graph.addVertex(Keys.CLASS_PREFIX + SourceFile.class.getSimpleName());
        vertex.setProperty(Keys.SourceFile.KNOWN_NAME, instance.getKnownName());
        return vertex;
    }
}
