/*
 * String constants shared by the mappers and the repository: the vertex class prefix, the property
 * names written onto vertices, and the edge labels that link type vertices.
 */
package apex.jorje.ide.db.impl.serialization;

public final class Keys {
    /**
     * Prefixed to a class name in addVertex, as in "class:TypeInfo", so that the Orient Blueprints
     * graph creates the vertex in that vertex class.
     */
    public static final String CLASS_PREFIX = "class:";

    private Keys() { }

    public static final class TypeNameProvider {
        public static final String APEX_NAME = "apexName";
        public static final String BYTECODE_NAME = "bytecodeName";
        public static final String TYPE_SIGNATURE = "typeSignature";
    }

    /**
     * SUPER_TYPE, IMMEDIATE_INTERFACES, ALL_INTERFACES and SOURCE are edge labels; each edge
     * points from a type vertex to one of its parents or to its source file vertex.
     */
    public static final class TypeInfo {
        public static final String BYTECODE_METHOD_NAME = "bytecodeMethodName";
        public static final String SUPER_TYPE = "SuperType";
        public static final String IMMEDIATE_INTERFACES = "ImmediateInterfaces";
        public static final String ALL_INTERFACES = "AllInterfaces";
        public static final String SOURCE = "Source";
    }

    public static final class CodeUnitDetails {
        public static final String IS_APEX_SOURCE_BASED = "isApexSourceBased";
        public static final String NAME = "name";
        public static final String IS_TRUSTED = "isTrusted";
        public static final String IS_FILE_BASED = "isFileBased";
    }

    public static final class Loc {
        public static final String START_INDEX = "startIndex";
        public static final String END_INDEX = "endIndex";
        public static final String LINE = "line";
        public static final String COLUMN = "column";
    }

    public static final class SourceFile {
        public static final String KNOWN_NAME = "knownName";
    }
}
