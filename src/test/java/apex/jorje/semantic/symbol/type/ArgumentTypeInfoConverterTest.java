/*
 * Tests ArgumentTypeInfoConverter, which replaces type arguments in types and parameters. With a
 * map from T's equivalence wrapper to Integer, T becomes Integer and List<T> becomes an Integer
 * list; without a map, T becomes Object. Concrete types such as Blob pass through unchanged in
 * every case, and converted parameters keep their names, modifier info and order.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.data.CompilationUnitBuilder;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.symbol.type.common.ArgumentTypeInfoConverter;
import apex.jorje.semantic.tester.TestConstants;
import apex.jorje.semantic.tester.matchers.IsType;

import com.google.common.base.Equivalence;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class ArgumentTypeInfoConverterTest {

    /**
     * A generic Foo<T> built from an empty source class, used to check that Foo applied to T
     * converts back to this definition.
     */
    private static final GenericTypeInfo FOO_OF_T = GenericTypeInfo.builder()
            .setFileBase(TestConstants.EMPTY_SOURCE, CompilationUnitBuilder.emptyClass("Foo"))
            .setTypeArguments(ArgumentTypeInfos.T)
            .buildResolved();

    private static final Parameter GENERIC_PARAMETER = Parameter.builder()
            .setDefiningType(TestConstants.BAR)
            .setName("foo")
            .setType(ArgumentTypeInfos.T)
            .build();

    /**
     * Keyed by T's equivalence wrapper, so lookups match T through TypeInfoEquivalence and not by
     * reference.
     */
    private static final Map<Equivalence.Wrapper<? extends TypeInfo>, TypeInfo> TYPE_TO_TYPE = ImmutableMap.<Equivalence.Wrapper<? extends TypeInfo>, TypeInfo>builder()
            .put(ArgumentTypeInfos.T.getEquivalenceWrapper(), TypeInfos.INTEGER)
            .build();

    private static final Parameter CONCRETE_PARAMETER = Parameter.builder()
            .setDefiningType(TestConstants.BAR)
            .setName("bar")
            .setType(TypeInfos.BLOB)
            .build();

    private static final List<Parameter> PARAMETERS = Lists.newArrayList(
            GENERIC_PARAMETER,
            CONCRETE_PARAMETER
    );

    /**
     * Only the type may change; the name and the modifier info must equal the original's.
     */
    private void assertProperlyConvertedType(final Parameter old, final Parameter modified, final TypeInfo expected) {
        MatcherAssert.assertThat(modified.getName(), Matchers.is(old.getName()));
        MatcherAssert.assertThat(modified.getType(), IsType.isType(expected));
        MatcherAssert.assertThat(modified.getModifierInfo(), Matchers.is(old.getModifierInfo()));
    }

    @DataProvider
    Object[][] getTypeFromMapData() {
        // Blob has no type argument and stays Blob, while T and List<T> are looked up in
        // TYPE_TO_TYPE and become Integer and a list of Integer.
        return new Object[][]{
                {TypeInfos.BLOB, TypeInfos.BLOB},
                {ArgumentTypeInfos.T, TypeInfos.INTEGER},
                {GenericTypeInfoFactory.createList(ArgumentTypeInfos.T), ReifiedTypeInfos.INTEGER_LIST}
        };
    }

    @Test(dataProvider = "getTypeFromMapData")
    public void testGetTypeFromMap(final TypeInfo input, final TypeInfo expected) {
        MatcherAssert.assertThat(ArgumentTypeInfoConverter.convertType(TYPE_TO_TYPE, input), IsType.isType(expected));
    }

    @DataProvider
    Object[][] getTypeData() {
        return new Object[][]{
                {TypeInfos.BLOB, TypeInfos.BLOB},
                {ArgumentTypeInfos.T, TypeInfos.OBJECT},
                {GenericTypeInfoFactory.createList(ArgumentTypeInfos.T), ReifiedTypeInfos.OBJECT_LIST}
        };
    }

    @Test(dataProvider = "getTypeData")
    public void testGetType(final TypeInfo input, final TypeInfo expected) {
        MatcherAssert.assertThat(ArgumentTypeInfoConverter.convertType(input), IsType.isType(expected));
    }

    @DataProvider
    Object[][] getListSetMapTypeData() {
        // The second row applies Foo to T and expects the generic definition FOO_OF_T, while
        // List<T> is expected to become a list of Object.
        return new Object[][]{
                {TypeInfos.BLOB, TypeInfos.BLOB},
                {GenericTypeInfoFactory.create(FOO_OF_T, ArgumentTypeInfos.T), FOO_OF_T},
                {GenericTypeInfoFactory.createList(ArgumentTypeInfos.T), ReifiedTypeInfos.OBJECT_LIST}
        };
    }

    @Test(dataProvider = "getListSetMapTypeData")
    public void testGetListSetMapType(final TypeInfo input, final TypeInfo expected) {
        MatcherAssert.assertThat(ArgumentTypeInfoConverter.convertListSetMapType(input), IsType.isType(expected));
    }

    @Test
    public void testConvertTypeToReified() {
        final List<Parameter> modifiedParameters = ArgumentTypeInfoConverter
                .convertParameters(TYPE_TO_TYPE, PARAMETERS);

        // A size of 2 confirms that no parameter was dropped or added; the checks below rely on
        // the input order being kept.
        MatcherAssert.assertThat(modifiedParameters, Matchers.hasSize(2));

        assertProperlyConvertedType(GENERIC_PARAMETER, modifiedParameters.get(0), TypeInfos.INTEGER);
        assertProperlyConvertedType(CONCRETE_PARAMETER, modifiedParameters.get(1), TypeInfos.BLOB);
    }

    @Test
    public void testConvertTypeToObject() {
        // A new list holding the same parameters, converted without a map, so T falls back to
        // Object.
        final List<Parameter> parameters = Lists.newArrayList(
                GENERIC_PARAMETER,
                CONCRETE_PARAMETER
        );
        final List<Parameter> modifiedParameters = ArgumentTypeInfoConverter
                .convertParameters(parameters);

        MatcherAssert.assertThat(modifiedParameters, Matchers.hasSize(2));

        assertProperlyConvertedType(GENERIC_PARAMETER, modifiedParameters.get(0), TypeInfos.OBJECT);
        assertProperlyConvertedType(CONCRETE_PARAMETER, modifiedParameters.get(1), TypeInfos.BLOB);
    }
}
