/*
 * Tests JavaTypeInfoUtil conversions and the reflective method table. A Mockito spy wraps a real
 * util, and only lookupClass is stubbed, in testCreate, so that the runtime class names resolve to
 * nested classes of this test. MyType then exercises each rule of the initializer: ignored
 * annotation, private method, both context-parameter pairs, overloads and the default constructor.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hamcrest.Matchers;
import org.mockito.MockitoAnnotations;
import org.mockito.Spy;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

import static apex.jorje.semantic.tester.matchers.IsType.isType;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.core.IsNull.notNullValue;
import static org.hamcrest.core.IsNull.nullValue;
import static org.mockito.Mockito.when;

public class JavaTypeInfoTest {
    @Spy
    private JavaTypeInfoUtil util;

    @BeforeMethod
    public void setUp() {
        // Creates a fresh spy before each test method, so the stubs made in testCreate do not
        // carry over into the other tests.
        MockitoAnnotations.initMocks(this);
    }

    @Test
    public void testVoid()  {
        // createJava maps both void and Void to VOID. As a parameter, fromJavaType returns null
        // for primitive void but VOID for boxed Void.
        assertThat(util.createJava(void.class), isType(TypeInfos.VOID));
        assertThat(util.createJava(Void.class), isType(TypeInfos.VOID));

        assertThat(util.fromJavaType(void.class, JavaTypeInfoUtil.TypeUsage.AS_PARAMETER), nullValue());
        assertThat(util.fromJavaType(Void.class, JavaTypeInfoUtil.TypeUsage.AS_PARAMETER), isType(TypeInfos.VOID));
    }

    /**
     * These classes are what the stubbed lookupClass returns, so a MyType parameter pair typed
     * with them counts as an implicit context pair.
     */
    private static class Context {
    }
    private static class Position {
    }
    private static class ExecutionContext {
    }
    private static class FrameProvider {
    }

    /**
     * RUNTIME retention is required for getAnnotation to find this annotation by reflection.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    private @interface ApexIgnore {
    }

    public static class MyType {

        @ApexIgnore
        public void ignoredMethod() {
        }

        /**
         * Private, so getMethods never returns it and the table has no entry for it.
         */
        private void ignoredPrivate() {
        }

        /**
         * Context followed by Position is stripped, so the expected signature has no parameters.
         */
        public void ignoredParametersOne(Context ctx, Position p) {
        }

        /**
         * Same as above, but for the second pair, ExecutionContext followed by FrameProvider.
         */
        public void ignoredParametersTwo(ExecutionContext ctx, FrameProvider p) {
        }

        public void foo(String s) {
        }

        /**
         * Overload of foo; each overload must appear as its own entry.
         */
        public void foo(Set<String> set) {
        }
    }

    @Test
    public void testCreate()  {
        // All five lookups are stubbed before the type is built and its methods are read.
        when(util.lookupClass(JavaTypeMethodTableInitializer.CALLING_FRAME_PROVIDER_CLASS_NAME)).thenReturn(FrameProvider.class);
        when(util.lookupClass(JavaTypeMethodTableInitializer.EXECUTION_CONTEXT_CLASS_NAME)).thenReturn(ExecutionContext.class);
        when(util.lookupClass(JavaTypeMethodTableInitializer.POSITION_PROVIDER_CLASS_NAME)).thenReturn(Position.class);
        when(util.lookupClass(JavaTypeMethodTableInitializer.APEX_EXECUTION_CONTEXT_CLASS_NAME)).thenReturn(Context.class);
        when(util.lookupClass(JavaTypeMethodTableInitializer.IGNORE_ANNOTATION_CLASS_NAME)).thenReturn(ApexIgnore.class);
        JavaTypeInfo type = JavaTypeInfo.builder()
                .setClass(MyType.class)
                .setUtil(util)
                .build();
        // Each expected signature uses the VOID return type and the parameter list as it looks
        // after stripping.
        assertThat(type.methods().get(SignatureFactory.create("ignoredPrivate", TypeInfos.VOID)), nullValue());
        assertThat(type.methods().get(SignatureFactory.create("ignoredParametersOne", TypeInfos.VOID)), notNullValue());
        assertThat(type.methods().get(SignatureFactory.create("ignoredParametersTwo", TypeInfos.VOID)), notNullValue());
        assertThat(type.methods().get(SignatureFactory.create("foo", TypeInfos.VOID, ReifiedTypeInfos.STRING_SET)), notNullValue());
        assertThat(type.methods().get(SignatureFactory.create("foo", TypeInfos.VOID, TypeInfos.STRING)), notNullValue());
        assertThat(type.methods().get(SignatureFactory.create("ignoredMethod", TypeInfos.VOID)), nullValue());
        // MyType declares no constructor, so its implicit no-argument constructor gives "<init>"
        // with no parameters.
        assertThat(type.methods().get(SignatureFactory.create("<init>", TypeInfos.VOID)), notNullValue());
    }

    @DataProvider
    Object[][] fromApexTypeData() {
        return new Object[][]{
                {TypeInfos.LIST, List.class},
                {TypeInfos.SET, Set.class},
                {TypeInfos.MAP, Map.class},
                {TypeInfos.STRING, String.class},
        };
    }

    @Test(dataProvider = "fromApexTypeData")
    public void testFromApexType(TypeInfo type,  Class<?> clazz)  {
        // The generic Apex collection types are expected to map back to the raw java.util
        // interfaces.
        assertThat(util.fromApexType(type), Matchers.is(clazz));
    }
}
