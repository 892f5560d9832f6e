package apex.jorje.semantic.tester;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Types built from a compilation unit of the empty source; their parents are left to resolve.
 */
public final class TestTypeInfos {
    private TestTypeInfos() {
    }

    public static TypeInfo create(CompilationUnit compilationUnit) {
        // build(), not buildResolved(): parents stay unresolved, unlike the classes in
        // TestConstants.
        return StandardTypeInfoImpl.builder()
                .setFileBase(TestConstants.EMPTY_SOURCE, compilationUnit)
                .build();
    }
}
