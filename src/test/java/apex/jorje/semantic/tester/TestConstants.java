package apex.jorje.semantic.tester;

import apex.jorje.data.CompilationUnitBuilder;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.parent.ParentTable;

/**
 * Shared values for tests: an empty source and two empty user classes, Foo and Bar.
 */
public final class TestConstants {
    /**
     * Must stay above FOO and BAR. Static fields initialize in textual order, so emptyClass would
     * otherwise read a null source.
     */
    public static final SourceFile EMPTY_SOURCE = SourceFile.builder().build();

    public static final TypeInfo FOO = emptyClass("Foo");
    public static final TypeInfo BAR = emptyClass("Bar");

    /**
     * Namespace names, as written in source (NamespaceA.Foo).
     */
    public static final String NAMESPACE_A = "NamespaceA";
    public static final String NAMESPACE_B = "NamespaceB";

    private TestConstants() {
    }

    private static TypeInfo emptyClass(String name) {
        // With an empty parent table and buildResolved, the class has no parents and needs no
        // further resolution.
        return StandardTypeInfoImpl.builder()
                .setFileBase(EMPTY_SOURCE, CompilationUnitBuilder.emptyClass(name))
                .setParents(ParentTable.EMPTY)
                .buildResolved();
    }
}
