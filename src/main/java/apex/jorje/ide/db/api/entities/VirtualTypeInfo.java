/*
 * Presents a graph vertex as a StandardTypeInfo by reading its properties and outgoing edges on
 * every call, with nothing cached. Names and flags come from vertex properties under the Keys
 * constants; parent and source links are followed along labelled OUT edges, and the vertices at
 * their ends are turned back into objects through graph.load. Parent and code-unit views are fresh
 * anonymous objects over the same vertex. Accessors for data the graph does not hold throw
 * UnsupportedOperationException, so callers can rely on this type only for names, parents, source
 * and location.
 */
package apex.jorje.ide.db.api.entities;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.ide.db.api.operation.GraphOperations;
import apex.jorje.ide.db.impl.serialization.Keys;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.reference.TypeReference;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.Version;

import com.google.common.base.Equivalence;
import com.google.common.collect.Iterables;
import com.tinkerpop.blueprints.Direction;
import com.tinkerpop.blueprints.Vertex;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * A type read back from its vertex: its names, parents and code unit come from the graph as the
 * TypeInfo mapper stored them. What the graph does not hold (members, modifiers, namespace, type
 * arguments) cannot be read from it.
 */
public class VirtualTypeInfo implements StandardTypeInfo {
    private final GraphOperations graph;
    private final Vertex vertex;

    public VirtualTypeInfo(GraphOperations graph, Vertex vertex) {
        this.graph = graph;
        this.vertex = vertex;
    }

    @Override
    public String getApexName() {
        return vertex.getProperty(Keys.TypeNameProvider.APEX_NAME);
    }

    @Override
    public String getBytecodeName() {
        return vertex.getProperty(Keys.TypeNameProvider.BYTECODE_NAME);
    }

    @Override
    public String getTypeSignature() {
        return vertex.getProperty(Keys.TypeNameProvider.TYPE_SIGNATURE);
    }

    @Override
    public String getBytecodeMethodName() {
        return vertex.getProperty(Keys.TypeInfo.BYTECODE_METHOD_NAME);
    }

    @Override
    public boolean isResolved() {
        // Read under a literal key rather than a Keys constant; a missing property compares
        // unequal to TRUE and so reads as unresolved.
        return Boolean.TRUE.equals(vertex.getProperty("resolved"));
    }

    @Override
    public ParentTable parents() {
        // A new view per call; the vertex is queried each time a parent is asked for, not when the
        // view is made.
        return new ParentTable() {
            @Override
            public TypeInfo superType() {
                // Only the first super-type edge counts; with none, the super type is null.
                return Iterables.getFirst(related(Keys.TypeInfo.SUPER_TYPE), null);
            }

            @Override
            public Set<TypeInfo> immediateInterfaces() {
                return related(Keys.TypeInfo.IMMEDIATE_INTERFACES);
            }

            @Override
            public Set<TypeInfo> allInterfaces() {
                return related(Keys.TypeInfo.ALL_INTERFACES);
            }

            @Override
            public boolean checkSuperVisibility() {
                return false;
            }

            // Parents are already fixed in the graph, so the table reports itself resolved and,
            // below, refuses to be resolved again.
            @Override
            public boolean isResolved() {
                return true;
            }

            @Override
            public void resolve(TypeInfo superType, Set<TypeInfo> interfaces, boolean checkSuperVisibility) {
                throw notStored();
            }
        };
    }

    @Override
    public CodeUnitDetails getCodeUnitDetails() {
        return new CodeUnitDetails() {
            @Override
            public boolean isApexSourceBased() {
                return vertex.getProperty(Keys.CodeUnitDetails.IS_APEX_SOURCE_BASED);
            }

            @Override
            public SourceFile getSource() {
                // Follows the first outgoing source edge and loads its vertex as a SourceFile; a
                // type with no such edge has a null source.
                Vertex source = Iterables.getFirst(vertex.getVertices(Direction.OUT, Keys.TypeInfo.SOURCE), null);
                return source == null ? null : graph.load(source, SourceFile.class);
            }

            @Override
            public String getName() {
                return vertex.getProperty(Keys.CodeUnitDetails.NAME);
            }

            @Override
            public boolean isTrusted() {
                return vertex.getProperty(Keys.CodeUnitDetails.IS_TRUSTED);
            }

            @Override
            public boolean isFileBased() {
                return vertex.getProperty(Keys.CodeUnitDetails.IS_FILE_BASED);
            }

            @Override
            public Loc getLoc() {
                Integer line = vertex.getProperty(Keys.Loc.LINE);
                // The line property picks the kind: without it the location is synthetic; with it,
                // start index, end index, line and column are all read from the vertex.
                return line == null
                        ? Loc._SyntheticLoc()
                        : Loc._RealLoc(vertex.getProperty(Keys.Loc.START_INDEX), vertex.getProperty(Keys.Loc.END_INDEX),
                                line, vertex.getProperty(Keys.Loc.COLUMN));
            }

            @Override
            public TypeInfo getType() {
                // Points back to this same wrapper rather than a freshly loaded type.
                return VirtualTypeInfo.this;
            }

            @Override
            public Version getVersion() {
                throw notStored();
            }

            @Override
            public TypeReference getTriggerType() {
                throw notStored();
            }

            @Override
            public Optional<TypeRef> getSuperTypeRef() {
                throw notStored();
            }

            @Override
            public List<TypeRef> getInterfaceTypeRefs() {
                throw notStored();
            }
        };
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Equivalence.Wrapper<? extends TypeInfo> getEquivalenceWrapper() {
        // Equality goes through TypeInfoEquivalence over this object, not through vertex identity.
        return new TypeInfoEquivalence().wrap(this);
    }

    @Override
    public BasicType getBasicType() {
        throw notStored();
    }

    @Override
    public Namespace getNamespace() {
        throw notStored();
    }

    @Override
    public UnitType getUnitType() {
        throw notStored();
    }

    @Override
    public MethodTable methods() {
        throw notStored();
    }

    @Override
    public MethodTable virtualMethods() {
        throw notStored();
    }

    @Override
    public FieldTable fields() {
        throw notStored();
    }

    @Override
    public ModifierGroup getModifiers() {
        throw notStored();
    }

    @Override
    public List<TypeInfo> getTypeArguments() {
        throw notStored();
    }

    @Override
    public TypeInfo getEnclosingType() {
        throw notStored();
    }

    @Override
    public String toString() {
        return getApexName();
    }

    private Set<TypeInfo> related(String label) {
        // A LinkedHashSet keeps the edge iteration order while collapsing loaded types that
        // compare equal into one.
        Set<TypeInfo> types = new LinkedHashSet<>();
        for (Vertex parent : vertex.getVertices(Direction.OUT, label)) {
            // Each vertex goes through graph.load, so related types come back as whatever the
            // graph's mapping produces for TypeInfo.
            types.add(graph.load(parent, TypeInfo.class));
        }
        return types;
    }

    private static UnsupportedOperationException notStored() {
        // Returned rather than thrown, so each caller writes throw notStored() and the method
        // visibly ends there.
        return new UnsupportedOperationException("not stored in the graph");
    }
}
