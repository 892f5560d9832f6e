/*
 * Checks the bytecode name and type signatures of built-in types. It also checks that every type
 * registered by Apex name in TypeInfoTables returns non-null methods, fields and parents.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.iterable.MoreLists;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class BuiltInTypeInfoTest {
    @Test
    public void testBytecodeInstanceName() {
        MatcherAssert.assertThat(TypeInfos.INTEGER.getBytecodeName(), Matchers.is("java/lang/Integer"));
    }

    @Test
    public void testTypeSignature() {
        // INTEGER gets the object descriptor form L…;, while VOID maps to the primitive descriptor
        // V.
        MatcherAssert.assertThat(TypeInfos.INTEGER.getTypeSignature(), Matchers.is("Ljava/lang/Integer;"));
        MatcherAssert.assertThat(TypeInfos.VOID.getTypeSignature(), Matchers.is("V"));
    }

    @DataProvider
    Object[][] allApexTypes() {
        // Produces one row per registered type, so each data-driven test below runs once for every
        // type.
        return MoreLists.to2dArray(TypeInfo.class, TypeInfoTables.TYPES_BY_APEX_NAME.values());
    }

    @Test(dataProvider = "allApexTypes")
    public void testValidMethods(TypeInfo type) {
        // The type's string form leads the message so that a failure identifies the type.
        MatcherAssert.assertThat(type + " invalid methods", type.methods(), Matchers.notNullValue());
    }

    @Test(dataProvider = "allApexTypes")
    public void testValidFields(TypeInfo type) {
        MatcherAssert.assertThat(type + " invalid fields", type.fields(), Matchers.notNullValue());
    }

    @Test(dataProvider = "allApexTypes")
    public void testValidParents(TypeInfo type) {
        MatcherAssert.assertThat(type + " invalid parents", type.parents(), Matchers.notNullValue());
    }
}
