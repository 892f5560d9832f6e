package apex.jorje.ide.db.api.repository;

import apex.jorje.ide.db.api.operation.GraphOperations;
import apex.jorje.ide.db.impl.serialization.Keys;
import apex.jorje.ide.db.impl.serialization.TypeInfoMapper;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Iterables;
import com.tinkerpop.blueprints.Direction;
import com.tinkerpop.blueprints.Vertex;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * Repository over the graph for TypeInfo; every TypeInfo it returns is built by the registered
 * TypeInfo mapper from a vertex.
 */
public final class TypeInfoRepository implements CrudRepository<TypeInfo> {
    private final GraphOperations graph;

    public TypeInfoRepository(GraphOperations graph) {
        this.graph = graph;
    }

    @Override
    public void save(TypeInfo entity) {
        // Saving goes through the mapper, which returns the existing vertex when one with the same
        // Apex name is already stored.
        graph.save(entity, TypeInfo.class);
    }

    @Override
    public Optional<TypeInfo> load(Object id) {
        // A missing vertex yields an empty Optional instead of a loaded object.
        return Optional.ofNullable(graph.getVertex(id))
                .map(v -> Optional.of(graph.load(v, TypeInfo.class)))
                .orElse(Optional.empty());
    }

    @Override
    public boolean exists(Object id) {
        return graph.getVertex(id) != null;
    }

    @Override
    public Iterable<TypeInfo> loadAll() {
        Iterable<Vertex> verticesOfClass = graph.getVerticesOfClass(TypeInfoMapper.TYPE_INFO_SIMPLE_NAME);
        return createVirtualTypeInfos(verticesOfClass);
    }

    @Override
    public long count() {
        return graph.countVertices(TypeInfoMapper.TYPE_INFO_SIMPLE_NAME);
    }

    /**
     * Loads eagerly into a list, so every vertex is converted before the caller sees any result;
     * an empty iterable gives an empty list.
     */
    private Collection<TypeInfo> createVirtualTypeInfos(Iterable<Vertex> verticesOfClass) {
        return StreamSupport.stream(verticesOfClass.spliterator(), false)
                .map(v -> graph.load(v, TypeInfo.class))
                .collect(Collectors.toList());
    }

    /**
     * Find a {@link TypeInfo} by its Apex Name.
     * This method will usually return a singleton collection, because an
     * Apex Name almost always corresponds to a single {@link TypeInfo}. The
     * only time this isn't the case is when try to load a file that contains
     * the same top-level type as another file (which usually strongly implies
     * that the user will eventually delete one of the two files).
     */
    public Collection<TypeInfo> findByApexName(String apexName) {
        return createVirtualTypeInfos(graph.getVertices(TypeInfoMapper.APEX_NAME_KEY, apexName));
    }

    /**
     * Load all direct subclasses of a given subclass.
     * We make the assumption that only one vertex describes a class, so there can't
     * be "duplicate" classes. This assumption is verified (throws an exception if violated).
     */
    public Collection<TypeInfo> loadSubclasses(String apexName) {
        // getOnlyElement throws if no vertex or more than one vertex carries this Apex name, so
        // duplicate top-level types make this fail.
        Vertex superClass = Iterables.getOnlyElement(graph.getVertices(TypeInfoMapper.APEX_NAME_KEY, apexName));
        // Subclasses point at their parent with an outgoing SuperType edge, so they are found on
        // the incoming side.
        return createVirtualTypeInfos(superClass.getVertices(Direction.IN, Keys.TypeInfo.SUPER_TYPE));
    }

    /**
     * Load all <b>direct</b> implementors. This will <b>not</b> traverse up the
     * interface graph if a given interface has an interface of its own.
     */
    public Collection<TypeInfo> loadImplementors(String apexName) {
        // Same single-vertex rule as loadSubclasses; implementors hold the outgoing
        // ImmediateInterfaces edge.
        Vertex superClass = Iterables.getOnlyElement(graph.getVertices(TypeInfoMapper.APEX_NAME_KEY, apexName));
        return createVirtualTypeInfos(superClass.getVertices(Direction.IN, Keys.TypeInfo.IMMEDIATE_INTERFACES));
    }

    /**
     * Load the direct superclass of this class.
     */
    public Collection<TypeInfo> loadSuperclass(String apexName) {
        Vertex subClass = Iterables.getOnlyElement(graph.getVertices(TypeInfoMapper.APEX_NAME_KEY, apexName));
        // Outgoing SuperType edge from the subclass; the result holds at most one entry unless
        // several such edges were added.
        return createVirtualTypeInfos(subClass.getVertices(Direction.OUT, Keys.TypeInfo.SUPER_TYPE));
    }

    /**
     * Return the set of all <b>direct</b> interfaces this type implements.
     * For instance, if this type implements Database.Batchable, which
     * extends Iterable<SObject>, only Database.Batchable is returned.
     */
    public Collection<TypeInfo> loadSuperInterfaces(String apexName) {
        Vertex implementor = Iterables.getOnlyElement(graph.getVertices(TypeInfoMapper.APEX_NAME_KEY, apexName));
        return createVirtualTypeInfos(implementor.getVertices(Direction.OUT, Keys.TypeInfo.IMMEDIATE_INTERFACES));
    }
}
