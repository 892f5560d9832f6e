/*
 * Checks the version recorded in a type's code unit details. Built-in types such as Integer,
 * SObject and Set report Version.CURRENT, while a user type built from a source file set to V162
 * reports V162.
 */
package apex.jorje.semantic.common.util;

import apex.jorje.data.CompilationUnitBuilder;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.Version;

import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;

public class VersionUtilTest {
    /**
     * Builds a resolved type for an empty class foo whose source file is set to V162, so its
     * version differs from that of the built-in types.
     */
    private static final TypeInfo USER_TYPE = StandardTypeInfoImpl.builder()
            .setFileBase(
                    SourceFile.builder().setVersion(Version.V162).build(),
                    CompilationUnitBuilder.emptyClass("foo")
            )
            .buildResolved();

    @DataProvider
    Object[][] versionData() {
        return new Object[][] {
            { TypeInfos.INTEGER, Version.CURRENT },
            { TypeInfos.SOBJECT, Version.CURRENT },
            { TypeInfos.SET, Version.CURRENT },
            { USER_TYPE, Version.V162 },
        };
    }

    @Test(dataProvider = "versionData")
    public void testVersion(TypeInfo type, Version version) {
        // The version is read through the type's code unit details.
        assertThat(type.getCodeUnitDetails().getVersion(), is(version));
    }
}
