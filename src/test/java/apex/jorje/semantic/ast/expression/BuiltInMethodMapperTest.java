/*
 * Exercises the choices BuiltInMethodMapper makes before emitting a built-in call. These are which
 * invocation opcode to use, what signature to emit, how SObject types widen, and when
 * getSObjectType takes the value-type path. The MethodInfo fixtures are built once as static
 * fields and share one mapper instance. Table-driven tests use data providers that list each input
 * with its expected result. The fixtures vary the defining type, the static modifier, the name and
 * the emit signature, the inputs these choices read.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import org.objectweb.asm.Opcodes;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

import static apex.jorje.semantic.tester.matchers.IsType.isType;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.core.Is.is;

public class BuiltInMethodMapperTest {

    // Mock MethodInfos.

    private static final MethodInfo STATIC_FOO = StandardMethodInfo.builder()
            .setDefiningType(InternalTypeInfos.APEX_OBJECT)
            .setName("foo")
            .setNamedParameterTypes(InternalTypeInfos.SOBJECT_USER, TypeInfos.INTEGER)
            .setReturnType(TypeInfos.INTEGER)
            .setModifiers(ModifierGroups.GLOBAL_STATIC)
            .setGenerated(Generated.USER)
            .build();

    /**
     * APEX_OBJECT is not a mapped type, so this non-static method keeps INVOKEVIRTUAL and gets no
     * receiver parameter.
     */
    private static final MethodInfo NON_STATIC_FOO = StandardMethodInfo.builder()
            .setDefiningType(InternalTypeInfos.APEX_OBJECT)
            .setName("foo")
            .setReturnType(TypeInfos.INTEGER)
            .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
            .setGenerated(Generated.USER)
            .build();

    /**
     * STRING is mapped, so the same method becomes static: INVOKESTATIC, with String prepended as
     * its only parameter.
     */
    private static final MethodInfo NON_STATIC_STRING = StandardMethodInfo.builder()
            .setDefiningType(TypeInfos.STRING)
            .setName("foo")
            .setReturnType(TypeInfos.INTEGER)
            .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
            .setGenerated(Generated.USER)
            .build();

    /**
     * INTEGER is a mapped type, but its basic type is not ID, so its getSObjectType must not take
     * the value-type path.
     */
    private static final MethodInfo INTEGER_GET_SOBJECT_TYPE = StandardMethodInfo.builder()
            .setDefiningType(TypeInfos.INTEGER)
            .setName("getSObjectType")
            .setReturnType(TypeInfos.SOBJECT)
            .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
            .setGenerated(Generated.USER)
            .build();

    /**
     * The only fixture that meets both conditions: its defining type has basic type ID and its
     * name is in the case-insensitive ID method set.
     */
    private static final MethodInfo ID_GET_SOBJECT_TYPE = StandardMethodInfo.builder()
            .setDefiningType(TypeInfos.ID)
            .setName("getSObjectType")
            .setReturnType(TypeInfos.SOBJECT)
            .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
            .setGenerated(Generated.USER)
            .build();

    /**
     * Same ID defining type but a name outside that set, so it tests the name check alone.
     */
    private static final MethodInfo ID_FOO = StandardMethodInfo.builder()
            .setDefiningType(TypeInfos.ID)
            .setName("foo")
            .setReturnType(TypeInfos.SOBJECT)
            .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
            .setGenerated(Generated.USER)
            .build();

    /**
     * The mapper keeps no state, so one instance serves all tests.
     */
    private static final BuiltInMethodMapper mapper = new BuiltInMethodMapper();

    /**
     * With no name given, TestNG registers the provider under its method name, which the test
     * below refers to.
     */
    @DataProvider
    Object[][] convertInvocation() {
        // STATIC_FOO gets INVOKESTATIC from its static modifier alone, since APEX_OBJECT is not
        // mapped.
        return new Object[][] {
                { STATIC_FOO, Opcodes.INVOKESTATIC },
                { NON_STATIC_FOO, Opcodes.INVOKEVIRTUAL },
                { NON_STATIC_STRING, Opcodes.INVOKESTATIC }
        };
    }

    @Test(dataProvider = "convertInvocation")
    public void testConvertInvocation(MethodInfo method, int opcode) {
        assertThat(mapper.convertInvocation(method), is(opcode));
    }

    @DataProvider
    Object[][] convertSignatureForEmit() {
        // STATIC_FOO keeps both declared parameters with no receiver added in front. Its
        // SOBJECT_USER parameter widens to SOBJECT because its basic type is SObject. The
        // arguments to create are the name, the return type, then the parameter types.
        return new Object[][] {
                { STATIC_FOO, SignatureFactory.create("foo", TypeInfos.INTEGER, TypeInfos.SOBJECT, TypeInfos.INTEGER) },
                { NON_STATIC_FOO, SignatureFactory.create("foo", TypeInfos.INTEGER) },
                { NON_STATIC_STRING, SignatureFactory.create("foo", TypeInfos.INTEGER, TypeInfos.STRING) }
        };
    }

    @Test(dataProvider = "convertSignatureForEmit")
    public void testConvertSignatureForEmit(MethodInfo method, Signature signature) {
        // Hamcrest is compares with equals, so the name, return type and full parameter list must
        // all match.
        assertThat(mapper.convertSignatureForEmit(method), is(signature));
    }

    @DataProvider
    Object[][] mapToGenericSObject() {
        // An SObject subtype such as SOBJECT_USER collapses to the generic SOBJECT, while SOBJECT
        // itself and non-SObject types pass through unchanged.
        return new Object[][] {
                { TypeInfos.SOBJECT, TypeInfos.SOBJECT },
                { InternalTypeInfos.SOBJECT_USER, TypeInfos.SOBJECT },
                { TypeInfos.INTEGER, TypeInfos.INTEGER }
        };
    }

    @Test(dataProvider = "mapToGenericSObject")
    public void testMapToGenericSObject(TypeInfo type, TypeInfo expected) {
        assertThat(mapper.mapToGenericSObject(type), isType(expected));
    }

    @DataProvider
    Object[][] idGetSObjectTypeReturnsJavaObject() {
        // The true row needs both a defining type whose basic type is ID and a listed method name;
        // each false row fails exactly one of these.
        return new Object[][] {
                { ID_GET_SOBJECT_TYPE, true },
                { ID_FOO, false },
                { INTEGER_GET_SOBJECT_TYPE, false }
        };
    }

    @Test(dataProvider = "idGetSObjectTypeReturnsJavaObject")
    public void testIdGetSObjectTypeReturnsJavaObject(MethodInfo method, boolean expected) {
        assertThat(mapper.isUseValueTypeMethod(method), is(expected));
    }

    @Test
    public void testMethodWithDifferentEmitSignature() {
        // The emit signature, not the declared name, parameters and return type, drives the
        // result: bar(Integer) returning Long stands in for foo(String) returning Boolean.
        Signature emitSignature = SignatureFactory.create("bar", TypeInfos.LONG, TypeInfos.INTEGER);

        MethodInfo method = StandardMethodInfo.builder()
                .setDefiningType(InternalTypeInfos.APEX_OBJECT)
                .setName("foo")
                .setNamedParameterTypes(TypeInfos.STRING)
                .setReturnType(TypeInfos.BOOLEAN)
                .setEmitSignature(emitSignature)
                .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
                .setGenerated(Generated.USER)
                .build();

        // APEX_OBJECT is unmapped and the method is not static, so nothing is added in front, and
        // Long and Integer are not SObjects; the emit signature is expected back unchanged.
        assertThat(mapper.convertSignatureForEmit(method), is(emitSignature));
    }
}
