/*
 * Checks GenericTypeInfoFactory.create: each data-provider row gives a base type, its argument
 * list and the expected type, and testCreate compares the factory result with the isType matcher.
 * In every row the expected value is the unresolved type built from the same base and arguments.
 * The other tests pin the assertion messages for a null base, no arguments and a null argument
 * list.
 */
package apex.jorje.semantic.symbol.type;

import static apex.jorje.semantic.tester.matchers.IsType.isType;
import static org.hamcrest.MatcherAssert.assertThat;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class GenericTypeInfoFactoryTest {
    /**
     * List<List<List<List<List<Integer>>>>>: five nested list levels around Integer, passed as a
     * single argument.
     */
    private static final TypeInfo FIVE_DEEP_LIST =
            // @formatter:off
            GenericTypeInfoFactory.createList(
                GenericTypeInfoFactory.createList(
                    GenericTypeInfoFactory.createList(
                        GenericTypeInfoFactory.createList(
                            GenericTypeInfoFactory.createList(
                                TypeInfos.INTEGER)))));
            // @formatter:on

    private static final TypeInfo UNRESOLVED_FOO = UnresolvedTypeInfoFactory.create("foo");

    /**
     * A resolved generic with bytecode name foo that declares exactly one type argument, T.
     */
    private static final TypeInfo FOO_CLASS_TYPE =
            GenericTypeInfo.builder().setApexBytecodeName("foo").setTypeArguments(ArgumentTypeInfos.T).buildResolved();

    @SafeVarargs
    private final <T> List<T> asList(T... args) {
        // One argument yields a singleton list; any other count yields a fixed-size list backed by
        // the array.
        return args.length == 1 ? Collections.singletonList(args[0]) : Arrays.asList(args);
    }

    @DataProvider
    Object[][] createData() {
        // @formatter:off
        return new Object[][] {
                { UnresolvedTypeInfoFactory.get(), asList(TypeInfos.INTEGER), UnresolvedTypeInfoFactory.create(UnresolvedTypeInfoFactory.get(), TypeInfos.INTEGER), },
                { FOO_CLASS_TYPE, asList(UNRESOLVED_FOO), UnresolvedTypeInfoFactory.create(FOO_CLASS_TYPE, UNRESOLVED_FOO), },
                { TypeInfos.INTEGER, asList(TypeInfos.STRING), UnresolvedTypeInfoFactory.create(TypeInfos.INTEGER, TypeInfos.STRING), },
                { FOO_CLASS_TYPE, asList(TypeInfos.INTEGER, TypeInfos.STRING), UnresolvedTypeInfoFactory.create(FOO_CLASS_TYPE, TypeInfos.INTEGER, TypeInfos.STRING), },
                { FOO_CLASS_TYPE, asList(FIVE_DEEP_LIST), UnresolvedTypeInfoFactory.create(FOO_CLASS_TYPE, FIVE_DEEP_LIST), }
        };
        // @formatter:on
    }

    @Test(dataProvider = "createData")
    public void testCreate(TypeInfo type, List<TypeInfo> typeArguments, TypeInfo expected) {
        TypeInfo actual = GenericTypeInfoFactory.create(type, typeArguments);
        assertThat(actual, isType(expected));
    }

    @Test(expectedExceptions = AssertionError.class,
            expectedExceptionsMessageRegExp = "parameters cannot be null")
    public void testNullType() {
        GenericTypeInfoFactory.create(null);
    }

    @Test(expectedExceptions = AssertionError.class,
            expectedExceptionsMessageRegExp = "argument types must be non empty")
    public void testNoTypeArguments() {
        // Only the base type is passed, so the argument list is empty and the factory asserts
        // instead of building a type.
        GenericTypeInfoFactory.create(TypeInfos.STRING);
    }

    @Test(expectedExceptions = AssertionError.class,
            expectedExceptionsMessageRegExp = "parameters cannot be null")
    public void testNullTypeArguments() {
        List<TypeInfo> nullList = null; // typed null selects the List overload
        GenericTypeInfoFactory.create(TypeInfos.STRING, nullList);
    }
}
