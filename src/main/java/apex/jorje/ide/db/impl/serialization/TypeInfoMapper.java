/*
 * Writes a TypeInfo into the graph as a vertex holding its getter values, code unit details and
 * location, plus edges to its parents and source file. Vertices are read back as VirtualTypeInfo
 * views. Serialization first looks for a vertex already stored under the same apex name and
 * returns it untouched if one is found, so each apex name is written once. Otherwise a new vertex
 * is filled in a fixed order, and parent types and the source file are saved through graph.save.
 */
package apex.jorje.ide.db.impl.serialization;

import apex.jorje.data.Loc;
import apex.jorje.ide.db.api.entities.VirtualTypeInfo;
import apex.jorje.ide.db.api.operation.GraphOperations;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.parent.ParentTable;

import com.tinkerpop.blueprints.Vertex;

/**
 * Map the TypeInfo objects to and fro the database. Note that this class
 * only checks for Apex Name.
 */
public class TypeInfoMapper implements ObjectMapper.Mapper<TypeInfo> {
    /**
     * Equal to "TypeInfo", the vertex class name that the repository lists and counts.
     */
    public static final String TYPE_INFO_SIMPLE_NAME = TypeInfo.class.getSimpleName();
    /**
     * "TypeInfo.apexName": the class and property joined by a dot, used for lookups by apex name.
     */
    public static final String APEX_NAME_KEY = TYPE_INFO_SIMPLE_NAME + "." + Keys.TypeNameProvider.APEX_NAME;

    @Override
    public TypeInfo deserialize(GraphOperations graph, Vertex instance) {
        // No properties are read here; the returned object holds the graph and the vertex.
        return new VirtualTypeInfo(graph, instance);
    }

    @Override
    public Vertex serialize(GraphOperations graph, TypeInfo instance) {
        String key = TYPE_INFO_SIMPLE_NAME + "." + Keys.TypeNameProvider.APEX_NAME;

        return graph
                .findOne(key, instance.getApexName())
                .orElseGet(() -> serializeInternal(graph, instance));
    }

    private Vertex serializeInternal(GraphOperations graph, TypeInfo instance) {
        Vertex vertex = graph.addVertex(Keys.CLASS_PREFIX + TypeInfo.class.getSimpleName());

        serializeBasicProperties(instance, vertex);
        serializeParentTable(graph, instance, vertex);
        serializeCodeUnitDetails(instance, vertex);
        serializeSourceFileIfPossible(graph, instance, vertex);

        return vertex;
    }

    private void serializeBasicProperties(TypeInfo instance, Vertex vertex) {
        Reflections util = Reflections.INSTANCE;
        util.retrieveRelevantGetters(instance).forEach(m -> vertex.setProperty(util.getKey(m), util.getValue(m, instance)));
    }

    private void serializeParentTable(GraphOperations graph, TypeInfo instance, Vertex vertex) {
        ParentTable parentTable = instance.parents();
        // A null superType adds no edge. Otherwise the parent is saved or found and linked by a
        // SuperType edge from this vertex, which TypeInfoRepository.loadSubclasses follows inward.
        if (parentTable.superType() != null) {
            Vertex parent = graph.save(parentTable.superType(), TypeInfo.class);
            vertex.addEdge(Keys.TypeInfo.SUPER_TYPE, parent);
        }

        // Each interface in allInterfaces gets an AllInterfaces edge and each in
        // immediateInterfaces gets an ImmediateInterfaces edge; the repository loaders follow only
        // the latter label.
        for (TypeInfo implementee : instance.parents().allInterfaces()) {
            Vertex parent = graph.save(implementee, TypeInfo.class);
            vertex.addEdge(Keys.TypeInfo.ALL_INTERFACES, parent);
        }

        for (TypeInfo implementee : instance.parents().immediateInterfaces()) {
            Vertex parent = graph.save(implementee, TypeInfo.class);
            vertex.addEdge(Keys.TypeInfo.IMMEDIATE_INTERFACES, parent);
        }
    }

    private void serializeCodeUnitDetails(TypeInfo instance, Vertex vertex) {
        CodeUnitDetails codeUnitDetails = instance.getCodeUnitDetails();

        vertex.setProperty(Keys.CodeUnitDetails.IS_APEX_SOURCE_BASED, codeUnitDetails.isApexSourceBased());
        vertex.setProperty(Keys.CodeUnitDetails.NAME, codeUnitDetails.getName());
        vertex.setProperty(Keys.CodeUnitDetails.IS_TRUSTED, codeUnitDetails.isTrusted());
        vertex.setProperty(Keys.CodeUnitDetails.IS_FILE_BASED, codeUnitDetails.isFileBased());

        // Only a RealLoc writes startIndex, endIndex, line and column; a SyntheticLoc leaves the
        // vertex without these four properties.
        codeUnitDetails.getLoc()._switch(new Loc.SwitchBlock() {
            @Override
            public void _case(Loc.RealLoc loc) {
                vertex.setProperty(Keys.Loc.START_INDEX, loc.startIndex);
                vertex.setProperty(Keys.Loc.END_INDEX, loc.endIndex);
                vertex.setProperty(Keys.Loc.LINE, loc.line);
                vertex.setProperty(Keys.Loc.COLUMN, loc.column);
            }

            @Override
            public void _case(Loc.SyntheticLoc loc) { }
        });
    }

    private void serializeSourceFileIfPossible(GraphOperations graph, TypeInfo instance, Vertex vertex) {
        // A type not based on apex source gets no Source edge and no source file vertex.
        if (instance.getCodeUnitDetails().isApexSourceBased()) {
            SourceFile sourceFile = instance.getCodeUnitDetails().getSource();
            Vertex sourceFileVertex = graph.save(sourceFile);
            vertex.addEdge(Keys.TypeInfo.SOURCE, sourceFileVertex);
        }
    }
}
