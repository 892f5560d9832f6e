/*
 * Exercises StandardFieldInfo.builder, which accepts a field's type in one of two ways. The type
 * can be given as a type reference that build(SYMBOLS) resolves through an empty SymbolResolver,
 * or as an already-resolved TypeInfo passed to a plain build(). The tests check the resulting
 * name, type, modifiers and value. They also check how the bytecode name of a static field depends
 * on the defining type's unit type, and that incomplete or conflicting builder input fails with an
 * AssertionError.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.JadtTester;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.tester.TestSymbolResolvers;
import apex.jorje.semantic.tester.matchers.IsType;

import java.util.Optional;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class FieldInfoTest {

    @Mock
    private Property property;

    @BeforeMethod
    public void setUp() {
        MockitoAnnotations.initMocks(this);
    }

    @Test
    public void testNewFieldJAdt() {
        // The type is given only as the Integer type reference, so build(SYMBOLS) must resolve it.
        // The expected result is TypeInfos.INTEGER, which shows that even an empty resolver can
        // resolve this built-in type.
        AbstractFieldInfo field = StandardFieldInfo.builder()
                .setName(JadtTester.FOO_ID.value)
                .setDefiningType(InternalTypeInfos.APEX_OBJECT)
                .setTypeRef(JadtTester.INTEGER_TYPE)
                .setModifiers(ModifierGroups.STATEMENT_EXECUTED)
                .setValue(VALUE)
                .build(SYMBOLS);

        MatcherAssert.assertThat(field.getName(), Matchers.is(JadtTester.FOO_ID.value));
        // With APEX_OBJECT as the defining type and non-static modifiers, the bytecode name is the
        // source name unchanged.
        MatcherAssert.assertThat(field.getBytecodeName(), Matchers.is(JadtTester.FOO_ID.value));
        MatcherAssert.assertThat(field.getType(), IsType.isType(TypeInfos.INTEGER));
        MatcherAssert.assertThat(field.getModifiers(), Matchers.is(ModifierGroups.STATEMENT_EXECUTED));
        // The value was given as a string expression holding the field's name, and getValue
        // returns that same string.
        MatcherAssert.assertThat(field.getValue(), Matchers.is(JadtTester.FOO_ID.value));
    }

    @Test
    public void testNewField() {
        // The type is already a resolved TypeInfo, so the build() overload without a resolver is
        // enough.
        AbstractFieldInfo field = StandardFieldInfo.builder()
                .setName(JadtTester.FOO_ID)
                .setDefiningType(InternalTypeInfos.APEX_OBJECT)
                .setType(TypeInfos.INTEGER)
                .setModifiers(ModifierGroups.STATEMENT_EXECUTED)
                .setValue(Optional.empty())
                .build();

        MatcherAssert.assertThat(field.getName(), Matchers.is(JadtTester.FOO_ID.value));
        MatcherAssert.assertThat(field.getBytecodeName(), Matchers.is(JadtTester.FOO_ID.value));
        MatcherAssert.assertThat(field.getType(), IsType.isType(TypeInfos.INTEGER));
        MatcherAssert.assertThat(field.getModifiers(), Matchers.is(ModifierGroups.STATEMENT_EXECUTED));
        // An empty Optional value comes back from getValue as null, not as an empty Optional.
        MatcherAssert.assertThat(field.getValue(), Matchers.nullValue());
    }

    @Test
    public void testBytecodeNameTrigger() {
        // The three bytecode-name tests differ only in the defining type's unit type, and all use
        // GLOBAL_STATIC modifiers. Trigger and enum types keep the plain name.
        TypeInfo type = StandardTypeInfoImpl.builder()
                .setApexBytecodeName("foo")
                .setUnitType(UnitType.TRIGGER)
                .buildResolved();

        FieldInfo field = StandardFieldInfo.builder()
                .setName(JadtTester.FOO_ID)
                .setDefiningType(type)
                .setType(TypeInfos.INTEGER)
                .setModifiers(ModifierGroups.GLOBAL_STATIC)
                .setValue(Optional.empty())
                .build();

        MatcherAssert.assertThat(field.getBytecodeName(), Matchers.is(JadtTester.FOO_ID.value));
    }

    @Test
    public void testBytecodeNameEnum() {
        TypeInfo type = StandardTypeInfoImpl.builder()
                .setApexBytecodeName("foo")
                .setUnitType(UnitType.ENUM)
                .buildResolved();

        FieldInfo field = StandardFieldInfo.builder()
                .setName(JadtTester.FOO_ID)
                .setDefiningType(type)
                .setType(TypeInfos.INTEGER)
                .setModifiers(ModifierGroups.GLOBAL_STATIC)
                .setValue(Optional.empty())
                .build(SYMBOLS);

        // An enum keeps the plain name for a static field, the same as a trigger.
        MatcherAssert.assertThat(field.getBytecodeName(), Matchers.is(JadtTester.FOO_ID.value));
    }

    @Test
    public void testBytecodeNameClass() {
        TypeInfo type = StandardTypeInfoImpl.builder()
                .setApexBytecodeName("foo")
                .setUnitType(UnitType.CLASS)
                .buildResolved();

        FieldInfo field = StandardFieldInfo.builder()
                .setName(JadtTester.FOO_ID)
                .setDefiningType(type)
                .setType(TypeInfos.INTEGER)
                .setModifiers(ModifierGroups.GLOBAL_STATIC)
                .setValue(Optional.empty())
                .build(SYMBOLS);

        // Only a class-defined static field gets the "_static_" prefix: a field named N is emitted
        // as "_static_" + N.
        MatcherAssert.assertThat(field.getBytecodeName(), Matchers.is("_static_" + JadtTester.FOO_ID.value));
    }

    /////////////////////////////////////////////////////////////////////
    // Error Tests
    /////////////////////////////////////////////////////////////////////
    @Test(expectedExceptions = AssertionError.class)
    public void testNoName() {
        // These failures depend on assertions being enabled in the test JVM, since the builder
        // reports missing input through assert.
        StandardFieldInfo.builder()
                .setType(TypeInfos.INTEGER)
                .setModifiers(ModifierGroups.STATEMENT_EXECUTED)
                .build(SYMBOLS);
    }

    @Test(expectedExceptions = AssertionError.class)
    public void testNoType() {
        StandardFieldInfo.builder()
                .setName(JadtTester.FOO_ID)
                .setModifiers(ModifierGroups.STATEMENT_EXECUTED)
                .build(SYMBOLS);
    }

    @Test(expectedExceptions = AssertionError.class)
    public void testNoModifier() {
        StandardFieldInfo.builder()
                .setName(JadtTester.FOO_ID)
                .setType(TypeInfos.INTEGER)
                .build(SYMBOLS);
    }

    /**
     * Setting both the type and the type reference is rejected, in this order and in the reverse
     * order tested next.
     */
    @Test(expectedExceptions = AssertionError.class)
    public void testTypeAlreadySet() {
        StandardFieldInfo.builder()
                .setName(JadtTester.FOO_ID)
                .setType(TypeInfos.INTEGER)
                .setTypeRef(JadtTester.INTEGER_TYPE)
                .setModifiers(ModifierGroups.STATEMENT_EXECUTED)
                .build(SYMBOLS);
    }

    @Test(expectedExceptions = AssertionError.class)
    public void testTypeRefAlreadySet() {
        StandardFieldInfo.builder()
                .setName(JadtTester.FOO_ID)
                .setTypeRef(JadtTester.INTEGER_TYPE)
                .setType(TypeInfos.INTEGER)
                .setModifiers(ModifierGroups.STATEMENT_EXECUTED)
                .build(SYMBOLS);
    }

    @Test(expectedExceptions = AssertionError.class)
    public void testNoClassType() {
        // Name, type and modifiers are all present here; only the defining type is missing, and
        // that alone must fail the build.
        StandardFieldInfo.builder()
                .setName(JadtTester.FOO_ID)
                .setType(TypeInfos.INTEGER)
                .setModifiers(ModifierGroups.STATEMENT_EXECUTED)
                .build(SYMBOLS);
    }

    /**
     * An empty resolver created once for the whole class; as testNewFieldJAdt shows, it still
     * resolves the Integer type reference.
     */
    private static final SymbolResolver SYMBOLS = TestSymbolResolvers.createEmptySymbols();
    private static final Optional<Expr> VALUE = Optional.of(JadtTester.exprString(JadtTester.FOO_ID.value));
}
