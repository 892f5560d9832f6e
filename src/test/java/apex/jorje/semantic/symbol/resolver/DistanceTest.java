/*
 * Tests the type rules of Distance: the numeric distance from an input type to a target type,
 * whether one type can be assigned to another, and which type two types have in common. Shared
 * TypeInfo constants describe Apex, Java, SObject, enum, nested and generic types. Most tests take
 * their rows from TestNG data providers, so each row is one invocation with its arguments in the
 * order the test method declares them. A Version argument, where given, fixes rules that differ
 * between versions. setUp rebuilds Distance around a Mockito spy of JavaTypeInfoUtil before each
 * test method, and the last two tests stub that spy.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.data.CompilationUnitBuilder;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfos;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.JavaTypeInfo;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.WrapperTypeInfos;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;
import apex.jorje.semantic.tester.TestConstants;
import apex.jorje.semantic.tester.TestSObjectTypeInfos;
import apex.jorje.semantic.tester.TestStandardTypeInfos;
import apex.jorje.semantic.tester.TestVfTypeInfos;
import apex.jorje.semantic.tester.matchers.IsType;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.hamcrest.Matcher;
import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;
import org.mockito.Spy;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

/**
 * Each test calls one public Distance method and compares its result with Hamcrest; only the two
 * tests at the end touch the spy.
 */
public class DistanceTest {

    /**
     * Built with JavaTypeInfo.create, unlike JAVA_FOO, and used only in the spy tests, where the
     * stubbed fromJavaType(Foo.class, AS_PARAMETER) sets which Apex type Foo maps to.
     */
    private static final JavaTypeInfo JAVA_TYPE = JavaTypeInfo.create(Foo.class);

    /**
     * Maps with Id and Object swapped between key and value, so that key and value rules can be
     * tested apart: key type Id against String is rejected, value type Id against String is
     * accepted.
     */
    private static final TypeInfo ID_TO_OBJECT = GenericTypeInfoFactory.createMap(TypeInfos.ID, TypeInfos.OBJECT);
    private static final TypeInfo OBJECT_TO_ID = GenericTypeInfoFactory.createMap(TypeInfos.OBJECT, TypeInfos.ID);

    /**
     * Also paired with TypeInfos.MAP to test assignment between a parameterised map and the raw
     * system map in both directions.
     */
    private static final TypeInfo OBJECT_TO_STRING =
            GenericTypeInfoFactory.createMap(TypeInfos.OBJECT, TypeInfos.STRING);
    /**
     * Id and String sets, which the assignment rows expect to be incompatible in both directions.
     */
    private static final TypeInfo ID_SET = GenericTypeInfoFactory.createSet(TypeInfos.ID);
    private static final TypeInfo STRING_SET = GenericTypeInfoFactory.createSet(TypeInfos.STRING);

    /**
     * Java types taken from the shared JavaTypeInfoUtil instance, not the spy, so no stubbing in
     * this class changes them.
     */
    private static final TypeInfo JAVA_OBJECT = JavaTypeInfoUtil.get().createJava(Object.class);
    private static final TypeInfo JAVA_STRING = JavaTypeInfoUtil.get().createJava(String.class);
    /**
     * The primitive boolean class, which the rows expect to be assignable to and from Apex
     * Boolean.
     */
    private static final TypeInfo JAVA_BOOLEAN = JavaTypeInfoUtil.get().createJava(boolean.class);
    private static final TypeInfo JAVA_NUMBER = JavaTypeInfoUtil.get().createJava(Number.class);
    /**
     * Foo's Java type, which the rows expect to be assignable to Apex Object but not the reverse.
     */
    private static final TypeInfo JAVA_FOO = JavaTypeInfoUtil.get().createJava(Foo.class);

    /**
     * A user enum named Foo whose parent is the internal ENUM type, so it can be assigned to ENUM
     * while ENUM cannot be assigned to it.
     */
    private static final TypeInfo ENUM_FOO = StandardTypeInfoImpl.builder()
            .setFileBase(TestConstants.EMPTY_SOURCE,
                    CompilationUnitBuilder.emptyEnum("Foo"))
            .setParents(InternalTypeInfos.ENUM)
            .buildResolved();

    /**
     * Two unrelated plain classes with only a bytecode name; CLASS_BAR is the non-generic parent
     * of CLASS_FOO_T_EXTENDS_BAR, and CLASS_BAZ is an enclosing type for CLASS_FOO_IN_BAZ.
     */
    private static final TypeInfo CLASS_BAR = StandardTypeInfoImpl.builder()
            .setApexBytecodeName("bar")
            .buildResolved();

    private static final TypeInfo CLASS_BAZ = StandardTypeInfoImpl.builder()
            .setApexBytecodeName("baz")
            .buildResolved();

    /**
     * Generic class foo<T> extending the non-generic CLASS_BAR; once parameterised with Integer it
     * should be assignable to CLASS_BAR but not the reverse.
     */
    private static final TypeInfo CLASS_FOO_T_EXTENDS_BAR = GenericTypeInfo.builder()
            .setApexBytecodeName("foo")
            .setTypeArguments(ArgumentTypeInfos.T)
            .setParents(CLASS_BAR)
            .buildResolved();

    /**
     * Shares the name "bar" with CLASS_BAR but is an interface, so the implements case is tested
     * on its own.
     */
    private static final TypeInfo INTERFACE_BAR = StandardTypeInfoImpl.builder()
            .setApexBytecodeName("bar")
            .setUnitType(UnitType.INTERFACE)
            .buildResolved();

    /**
     * Generic class foo<T> with Apex Object as superclass and INTERFACE_BAR as interface, the
     * implements counterpart of CLASS_FOO_T_EXTENDS_BAR.
     */
    private static final TypeInfo CLASS_FOO_T_IMPLEMENTS_BAR = GenericTypeInfo.builder()
            .setApexBytecodeName("foo")
            .setTypeArguments(ArgumentTypeInfos.T)
            .setParents(TestStandardTypeInfos.APEX_OBJECT, INTERFACE_BAR)
            .buildResolved();

    /**
     * The generic base class whose parameterisations, foo<Integer>, foo<String> and foo<Id>, are
     * used as parents and as targets in the invariance rows.
     */
    private static final TypeInfo CLASS_FOO_T = GenericTypeInfo.builder()
            .setApexBytecodeName("foo")
            .setTypeArguments(ArgumentTypeInfos.T)
            .setParents(TestStandardTypeInfos.APEX_OBJECT)
            .buildResolved();

    /**
     * Two classes named bar that differ only in the type argument of their generic parent, so only
     * the foo<Integer> one may be assigned to foo<Integer>.
     */
    private static final TypeInfo CLASS_BAR_EXTENDS_FOO_INTEGER = StandardTypeInfoImpl.builder()
            .setApexBytecodeName("bar")
            .setParents(GenericTypeInfoFactory.create(CLASS_FOO_T, TypeInfos.INTEGER))
            .buildResolved();

    private static final TypeInfo CLASS_BAR_EXTENDS_FOO_STRING = StandardTypeInfoImpl.builder()
            .setApexBytecodeName("bar")
            .setParents(GenericTypeInfoFactory.create(CLASS_FOO_T, TypeInfos.STRING))
            .buildResolved();

    /**
     * Generic interface foo<T>, the interface counterpart of CLASS_FOO_T for the implements rows.
     */
    private static final TypeInfo INTERFACE_FOO_T = GenericTypeInfo.builder()
            .setApexBytecodeName("foo")
            .setTypeArguments(ArgumentTypeInfos.T)
            .setUnitType(UnitType.INTERFACE)
            .buildResolved();

    /**
     * Like CLASS_BAR_EXTENDS_FOO_INTEGER but with Object as superclass and foo<Integer> as an
     * implemented interface.
     */
    private static final TypeInfo CLASS_BAR_IMPLEMENTS_FOO_INTEGER = StandardTypeInfoImpl.builder()
            .setApexBytecodeName("bar")
            .setParents(TestStandardTypeInfos.APEX_OBJECT, GenericTypeInfoFactory.create(INTERFACE_FOO_T, TypeInfos.INTEGER))
            .buildResolved();

    private static final TypeInfo CLASS_BAR_IMPLEMENTS_FOO_STRING = StandardTypeInfoImpl.builder()
            .setApexBytecodeName("bar")
            .setParents(TestStandardTypeInfos.APEX_OBJECT, GenericTypeInfoFactory.create(INTERFACE_FOO_T, TypeInfos.STRING))
            .buildResolved();

    /**
     * Both classes are named foo but nested in different types; the versioned rows expect them to
     * be assignable both ways at V158 and not at V160.
     */
    private static final TypeInfo CLASS_FOO_IN_BAZ = StandardTypeInfoImpl.builder()
            .setApexName("baz.foo")
            .setBytecodeName("baz/foo")
            .setEnclosingType(CLASS_BAZ)
            .buildResolved();

    private static final TypeInfo CLASS_FOO_IN_BAR = StandardTypeInfoImpl.builder()
            .setApexName("bar.foo")
            .setBytecodeName("bar/foo")
            .setEnclosingType(CLASS_BAR)
            .buildResolved();

    /**
     * Its name only starts with "foo", so it is not assignable to CLASS_FOO_IN_BAZ even at V158.
     */
    private static final TypeInfo CLASS_FOOD_IN_BAR = StandardTypeInfoImpl.builder()
            .setApexName("bar.food")
            .setBytecodeName("bar/food")
            .setEnclosingType(CLASS_BAR)
            .buildResolved();
    /**
     * A separate SObjectTypeInfo named Account, distinct from TestSObjectTypeInfos.ACCOUNT; the
     * last assignment row expects ACCOUNT_LIST to be assignable to it.
     */
    private static final SObjectTypeInfo OTHER_ACCOUNT = SObjectTypeInfo.builder()
            .setApexName("Account")
            .buildResolved();

    /**
     * Filled by MockitoAnnotations.initMocks in setUp; with no initialiser here, Mockito creates
     * the instance. Unstubbed methods run the real code.
     */
    @Spy
    private JavaTypeInfoUtil util;
    /**
     * Rebuilt before each test method and given the spy, so canAssign consults stubs set on util.
     */
    private Distance distance;

    @BeforeMethod
    public void setUp() {
        // Must run before the constructor below, or Distance would receive a null util because the
        // field has not been set yet.
        MockitoAnnotations.initMocks(this);
        distance = new Distance(util);
    }

    /**
     * Each row holds an input list, a target list of the same length and the expected distance per
     * position: Java String and boolean to Java Object are each 1, Apex String to Java Object is
     * 10.
     */
    @DataProvider
    Object[][] getDistancesData() {
        return new Object[][]{
                {ImmutableList.of(JAVA_STRING, JAVA_BOOLEAN), ImmutableList.of(JAVA_OBJECT, JAVA_OBJECT), new int[]{1, 1}},
                {ImmutableList.of(TypeInfos.STRING, TypeInfos.STRING), ImmutableList.of(JAVA_OBJECT, JAVA_OBJECT), new int[]{10, 10}},
        };
    }

    /**
     * Uses Version.CURRENT; Matchers.is compares int arrays element by element.
     */
    @Test(dataProvider = "getDistancesData")
    public void testGetDistances(List<TypeInfo> inputTypes, List<TypeInfo> targetTypes, int[] expected) {
        MatcherAssert.assertThat(distance.getDistance(Version.CURRENT, inputTypes, targetTypes), Matchers.is(expected));
    }

    /**
     * Decimal to Double gives distance 2 at V150 but -1 at V152, so the result of getDistance
     * depends on the version passed.
     */
    @DataProvider
    Object[][] getDistanceData() {
        return new Object[][]{
                {Version.V150, TypeInfos.DECIMAL, TypeInfos.DOUBLE, 2},
                {Version.V152, TypeInfos.DECIMAL, TypeInfos.DOUBLE, -1},
        };
    }

    /**
     * The parameters are single types despite their plural names.
     */
    @Test(dataProvider = "getDistanceData")
    public void testGetDistance(Version version, TypeInfo inputTypes, TypeInfo targetTypes, int expected) {
        MatcherAssert.assertThat(distance.getDistance(version, inputTypes, targetTypes), Matchers.is(expected));
    }


    /**
     * Rows are (left, right, expected). Two nulls give 0, an empty left with a null right gives
     * -1, two empty arrays give 0, and {3,4,5} against {1,2,3} gives 6, equal to the summed
     * pairwise differences 2+2+2.
     */
    @DataProvider
    Object[][] isCloserData() {
        return new Object[][]{
                {null, null, 0},
                {new int[0], null, -1},
                {new int[0], new int[0], 0},
                {new int[]{3, 4, 5}, new int[]{1, 2 , 3}, 6},
        };
    }

    @Test(dataProvider = "isCloserData")
    public void testIsCloser(int[] left, int[] right, int expected) {
        MatcherAssert.assertThat(distance.isCloser(left, right), Matchers.is(expected));
    }

    /**
     * A null left with a non-null right must throw AssertionError, unlike the null-right rows in
     * isCloserData.
     */
    @Test(expectedExceptions = AssertionError.class)
    public void testCantCallIsCloserWithLeftNull() {
        distance.isCloser(null, new int[0]);
    }

    /**
     * Arrays of unequal length (0 and 1) must throw AssertionError.
     */
    @Test(expectedExceptions = AssertionError.class)
    public void testLeftAndRightMustHaveEqualLength() {
        distance.isCloser(new int[0], new int[]{1});
    }

    /**
     * Rows are (left, right, expected common type). Id with String gives Id in either order,
     * Integer with Double gives Double, Double with Decimal gives Decimal, and unrelated String
     * and Integer give null.
     */
    @DataProvider
    Object[][] getCommonTypeData() {
        return new Object[][]{
                {TypeInfos.ID, TypeInfos.STRING, TypeInfos.ID},
                {TypeInfos.STRING, TypeInfos.ID, TypeInfos.ID},
                {TypeInfos.ID, JAVA_STRING, TypeInfos.ID},
                {TypeInfos.STRING, TypeInfos.STRING, TypeInfos.STRING},
                {TypeInfos.ID, TypeInfos.ID, TypeInfos.ID},
                {TypeInfos.STRING, JAVA_STRING, TypeInfos.STRING},

                // If one of the types is "double" the common type should be "double"
                {TypeInfos.INTEGER, TypeInfos.DOUBLE, TypeInfos.DOUBLE},
                {TypeInfos.DOUBLE, TypeInfos.INTEGER, TypeInfos.DOUBLE},

                // If we compare two unrelated types, we should just return null
                {TypeInfos.STRING, TypeInfos.INTEGER, null},

                // If we compare a string with an object, we should "pick" the most common ancestor
                {TypeInfos.STRING, TypeInfos.OBJECT, TypeInfos.OBJECT},
                {TypeInfos.OBJECT, TypeInfos.STRING, TypeInfos.OBJECT},

                // Mixed Apex and Java types
                {TypeInfos.OBJECT, JAVA_OBJECT, JAVA_OBJECT},
                {JAVA_OBJECT, TypeInfos.OBJECT, TypeInfos.OBJECT},
                {TypeInfos.STRING, JAVA_OBJECT, JAVA_OBJECT},
                {JAVA_OBJECT, TypeInfos.STRING, JAVA_OBJECT},

                {TypeInfos.DOUBLE, TypeInfos.DECIMAL, TypeInfos.DECIMAL},
                {TypeInfos.DECIMAL, TypeInfos.DOUBLE, TypeInfos.DECIMAL},
        };
    }

    /**
     * Only the mixed Object rows depend on order: OBJECT then JAVA_OBJECT gives JAVA_OBJECT, and
     * JAVA_OBJECT then OBJECT gives OBJECT, so the right-hand argument wins there.
     */
    @Test(dataProvider = "getCommonTypeData")
    public void testGetCommonType(TypeInfo left, TypeInfo right, TypeInfo expected) {
        // A null expected value needs Matchers.nullValue because IsType.isType needs a type to
        // compare with.
        final Matcher<TypeInfo> matcher = expected == null ? Matchers.nullValue(TypeInfo.class) : IsType.isType(expected);
        MatcherAssert.assertThat(distance.getCommonType(Version.CURRENT, left, right), matcher);
    }

    /**
     * Rows are (input, target, expected) for canAssign at Version.CURRENT.
     */
    @DataProvider
    Object[][] canAssignData() {
        // Many pairs are listed in both directions because the relation is not symmetric: Integer
        // to Double is allowed but not Double to Integer, and String to Object but not Object to
        // String. Some pairs are allowed both ways: Id and String, Decimal and Double, raw and
        // parameterised List, Map and Set, and Account and SObject lists. Generic classes are
        // invariant in their type argument: foo<String> and foo<Id> reject each other even though
        // String and Id are mutually assignable. Date to Datetime is the only allowed pair among
        // Date, Time and Datetime.
        return new Object[][]{
                // If either of the "types" are an InternalTypeInfo, they cannot be assigned (unless they are the null type)
                {ArgumentTypeInfos.T, TypeInfos.STRING, false},
                {TypeInfos.STRING, ArgumentTypeInfos.T, false},

                // Enums can be assigned to an Enum, but an Enum cannot be assigned to a user-defined Enum
                {InternalTypeInfos.ENUM, ENUM_FOO, false},
                {ENUM_FOO, InternalTypeInfos.ENUM, true},

                // Java
                {JAVA_NUMBER, TypeInfos.INTEGER, false},
                {TypeInfos.INTEGER, JAVA_NUMBER, true},
                {JAVA_BOOLEAN, TypeInfos.BOOLEAN, true},
                {TypeInfos.BOOLEAN, JAVA_BOOLEAN, true},
                {TypeInfos.STRING, JAVA_STRING, true},
                {JAVA_STRING, TypeInfos.STRING, true},
                {TypeInfos.ID, JAVA_STRING, true},
                {JAVA_STRING, TypeInfos.ID, true},
                {TypeInfos.ID, TypeInfos.STRING, true},
                {TypeInfos.STRING, TypeInfos.ID, true},
                {TypeInfos.DOUBLE, TypeInfos.DECIMAL, true},
                {TypeInfos.DECIMAL, TypeInfos.DOUBLE, true},

                // Int can be implicitly cast to a Double
                {TypeInfos.INTEGER, TypeInfos.DOUBLE, true},
                {TypeInfos.DOUBLE, TypeInfos.INTEGER, false},

                // Against Object, a String can be assigned, but an Object cannot be assigned to a String
                {TypeInfos.STRING, TypeInfos.INTEGER, false},
                {TypeInfos.STRING, TypeInfos.OBJECT, true},
                {TypeInfos.OBJECT, TypeInfos.STRING, false},

                // if sub is a vf type
                {TestVfTypeInfos.APEX_PAGE, TestStandardTypeInfos.APEX_PAGES_COMPONENT, true},
                {TestStandardTypeInfos.APEX_PAGES_COMPONENT, TestVfTypeInfos.APEX_PAGE, false},

                // if super is a java type
                {TypeInfos.OBJECT, JAVA_OBJECT, true},
                {JAVA_OBJECT, TypeInfos.OBJECT, true}, // apex -> java is valid as well
                {TypeInfos.STRING, JAVA_OBJECT, true},

                // Straight java -> apex is not valid
                {JAVA_OBJECT, TypeInfos.STRING, false},

                // A list can be assigned to Object, but not the other way
                {ReifiedTypeInfos.INTEGER_LIST, TypeInfos.OBJECT, true},
                {TypeInfos.OBJECT, ReifiedTypeInfos.INTEGER_LIST, false},

                // First test double against decimal
                {GenericTypeInfoFactory.create(TypeInfos.LIST, TypeInfos.DECIMAL), GenericTypeInfoFactory.create(TypeInfos.LIST, TypeInfos.DOUBLE), true},
                {GenericTypeInfoFactory.create(TypeInfos.MAP, TypeInfos.STRING, TypeInfos.DECIMAL), GenericTypeInfoFactory.create(TypeInfos.MAP, TypeInfos.STRING, TypeInfos.DOUBLE), true},

                // User List, System List
                {TypeInfos.LIST, ReifiedTypeInfos.STRING_LIST, true},
                {ReifiedTypeInfos.STRING_LIST, TypeInfos.LIST, true},

                // User Map, System Map
                {OBJECT_TO_STRING, TypeInfos.MAP, true},
                {TypeInfos.MAP, OBJECT_TO_STRING, true},

                // Set
                {STRING_SET, TypeInfos.SET, true},
                {TypeInfos.SET, STRING_SET, true},

                // Java -> apex
                {JAVA_FOO, TypeInfos.OBJECT, true},
                // Apex -> java is not permitted
                {TypeInfos.OBJECT, JAVA_FOO, false},

                // A class can be assigned to a generic parent only when the type arguments match,
                // and a parent cannot be assigned to the class
                {CLASS_BAR_IMPLEMENTS_FOO_INTEGER, GenericTypeInfoFactory.create(INTERFACE_FOO_T, TypeInfos.INTEGER), true},
                {CLASS_BAR_IMPLEMENTS_FOO_STRING, GenericTypeInfoFactory.create(INTERFACE_FOO_T, TypeInfos.INTEGER), false},
                {GenericTypeInfoFactory.create(INTERFACE_FOO_T, TypeInfos.INTEGER), CLASS_BAR_IMPLEMENTS_FOO_INTEGER, false},
                {GenericTypeInfoFactory.create(INTERFACE_FOO_T, TypeInfos.INTEGER), CLASS_BAR_IMPLEMENTS_FOO_STRING, false},

                {CLASS_BAR_EXTENDS_FOO_INTEGER, GenericTypeInfoFactory.create(CLASS_FOO_T, TypeInfos.INTEGER), true},
                {CLASS_BAR_EXTENDS_FOO_STRING, GenericTypeInfoFactory.create(CLASS_FOO_T, TypeInfos.INTEGER), false},
                {GenericTypeInfoFactory.create(CLASS_FOO_T, TypeInfos.INTEGER), CLASS_BAR_EXTENDS_FOO_INTEGER, false},
                {GenericTypeInfoFactory.create(CLASS_FOO_T, TypeInfos.INTEGER), CLASS_BAR_EXTENDS_FOO_STRING, false},

                // Generic types can be assigned to their non-generic parents, but not the other way
                {GenericTypeInfoFactory.create(CLASS_FOO_T_EXTENDS_BAR, TypeInfos.INTEGER), CLASS_BAR, true},
                {CLASS_BAR, GenericTypeInfoFactory.create(CLASS_FOO_T_EXTENDS_BAR, TypeInfos.INTEGER), false},
                {GenericTypeInfoFactory.create(CLASS_FOO_T_IMPLEMENTS_BAR, TypeInfos.INTEGER), INTERFACE_BAR, true},
                {INTERFACE_BAR, GenericTypeInfoFactory.create(CLASS_FOO_T_IMPLEMENTS_BAR, TypeInfos.INTEGER), false},

                // Sets of Id and String cannot be assigned to each other
                {ID_SET, STRING_SET, false},
                {STRING_SET, ID_SET, false},

                // Reified lists of Id and String can be assigned to each other
                {ReifiedTypeInfos.ID_LIST, ReifiedTypeInfos.STRING_LIST, true},
                {ReifiedTypeInfos.STRING_LIST, ReifiedTypeInfos.ID_LIST, true},

                // Maps keyed by String and by Id cannot be assigned to each other
                {ReifiedTypeInfos.STRING_TO_OBJECT_MAP, ID_TO_OBJECT, false},
                {ID_TO_OBJECT, ReifiedTypeInfos.STRING_TO_OBJECT_MAP, false},

                // Maps with Id and String values can be assigned to each other
                {OBJECT_TO_ID, OBJECT_TO_STRING, true},
                {OBJECT_TO_STRING, OBJECT_TO_ID, true},

                // These should all be prohibited since they are entirely invariant.
                {GenericTypeInfoFactory.create(CLASS_FOO_T, TypeInfos.STRING), GenericTypeInfoFactory.create(CLASS_FOO_T, TypeInfos.ID), false},
                {GenericTypeInfoFactory.create(CLASS_FOO_T, TypeInfos.ID), GenericTypeInfoFactory.create(CLASS_FOO_T, TypeInfos.STRING), false},

                {TypeInfos.DATE, TypeInfos.DATE_TIME, true},
                {TypeInfos.DATE_TIME, TypeInfos.DATE, false},
                {TypeInfos.TIME, TypeInfos.DATE_TIME, false},
                {TypeInfos.DATE_TIME, TypeInfos.TIME, false},
                {TypeInfos.DATE, TypeInfos.TIME, false},
                {TypeInfos.TIME, TypeInfos.DATE, false},

                // A string cannot be assigned to the null type
                {TypeInfos.STRING, InternalTypeInfos.NULL, false},

                // But the null type can be assigned to a string
                {InternalTypeInfos.NULL, TypeInfos.STRING, true},

                // An SObject can be assigned to SObject
                {TestSObjectTypeInfos.ACCOUNT, TypeInfos.SOBJECT, true},

                // but not the other way
                {TypeInfos.SOBJECT, TestSObjectTypeInfos.ACCOUNT, false},

                {TestSObjectTypeInfos.ACCOUNT_LIST, ReifiedTypeInfos.SOBJECT_LIST, true},
                // These are symmetric
                {ReifiedTypeInfos.SOBJECT_LIST, TestSObjectTypeInfos.ACCOUNT_LIST, true},

                // An Iterable cannot be assigned to a list of SObjects
                {GenericTypeInfoFactory.create(TestStandardTypeInfos.ITERABLE, TestSObjectTypeInfos.ACCOUNT), TestSObjectTypeInfos.ACCOUNT_LIST, false},
                {GenericTypeInfoFactory.create(TestStandardTypeInfos.ITERABLE, TypeInfos.SOBJECT), TestSObjectTypeInfos.ACCOUNT_LIST, false},
                // But a list of SObjects can be assigned to an Iterable of them
                {TestSObjectTypeInfos.ACCOUNT_LIST, GenericTypeInfoFactory.create(TestStandardTypeInfos.ITERABLE, TestSObjectTypeInfos.ACCOUNT), true},
                {TestSObjectTypeInfos.ACCOUNT_LIST, GenericTypeInfoFactory.create(TestStandardTypeInfos.ITERABLE, TypeInfos.SOBJECT), true},

                // An Iterable of String cannot be assigned to a list of SObjects
                {GenericTypeInfoFactory.create(TestStandardTypeInfos.ITERABLE, TypeInfos.STRING), TestSObjectTypeInfos.ACCOUNT_LIST, false},

                // nor to an unrelated class
                {GenericTypeInfoFactory.create(TestStandardTypeInfos.ITERABLE, TypeInfos.STRING), CLASS_BAR_IMPLEMENTS_FOO_STRING, false},

                // Iterator cannot be assigned directly to list iterator
                {TestStandardTypeInfos.ITERATOR, WrapperTypeInfos.SYSTEM_LIST_ITERATOR, false},
                // but listiterator can coerce to iterator
                {WrapperTypeInfos.SYSTEM_LIST_ITERATOR, TestStandardTypeInfos.ITERATOR, true},

                {GenericTypeInfoFactory.create(WrapperTypeInfos.SYSTEM_LIST_ITERATOR, TypeInfos.STRING), GenericTypeInfoFactory.create(TestStandardTypeInfos.ITERATOR, TypeInfos.STRING), true},
                {GenericTypeInfoFactory.create(TestStandardTypeInfos.ITERATOR, TypeInfos.STRING), GenericTypeInfoFactory.create(WrapperTypeInfos.SYSTEM_LIST_ITERATOR, TypeInfos.STRING), false},
                {GenericTypeInfoFactory.create(WrapperTypeInfos.SYSTEM_LIST_ITERATOR, TypeInfos.STRING), GenericTypeInfoFactory.create(TestStandardTypeInfos.ITERATOR, TypeInfos.INTEGER), false},

                // Can assign group of sobjecttypes to base sobject
                {TestSObjectTypeInfos.ACCOUNT_LIST, OTHER_ACCOUNT, true},
        };
    }

    /**
     * One invocation per canAssignData row; the version is fixed at CURRENT, so version-dependent
     * rules are kept in canAssignDataVersioned.
     */
    @Test(dataProvider = "canAssignData")
    public void testCanAssign(TypeInfo inputType, TypeInfo targetType, boolean expected) {
        MatcherAssert.assertThat(distance.canAssign(Version.CURRENT, inputType, targetType), Matchers.is(expected));
    }

    /**
     * Two classes named foo, enclosed in different types, are mutually assignable at V158 and no
     * longer at V160; a class whose name only starts with foo is not. Account to Object becomes
     * assignable at V164 but not at V162.
     */
    @DataProvider
    Object[][] canAssignDataVersioned() {
        // Rows are (version, input, target, expected), each pair checked just before and after the
        // version where its result changes.
        return new Object[][]{
                // Same class name in different enclosing types
                {Version.V158, CLASS_FOO_IN_BAR, CLASS_FOO_IN_BAZ, true},
                {Version.V158, CLASS_FOO_IN_BAZ, CLASS_FOO_IN_BAR, true},
                {Version.V158, CLASS_FOOD_IN_BAR, CLASS_FOO_IN_BAZ, false},
                {Version.V160, CLASS_FOO_IN_BAR, CLASS_FOO_IN_BAZ, false},
                {Version.V160, CLASS_FOO_IN_BAZ, CLASS_FOO_IN_BAR, false},
                {Version.V162, TestSObjectTypeInfos.ACCOUNT, TypeInfos.OBJECT, false},
                {Version.V164, TestSObjectTypeInfos.ACCOUNT, TypeInfos.OBJECT, true},
        };
    }

    /**
     * Unlike testCanAssign, the version comes from each row.
     */
    @Test(dataProvider = "canAssignDataVersioned")
    public void testCanAssignVersioned(Version version, TypeInfo left, TypeInfo right, boolean expected) {
        MatcherAssert.assertThat(distance.canAssign(version, left, right), Matchers.is(expected));
    }

    /**
     * Stubs the spy so that Foo used as a parameter maps to Map<String,String>; with that,
     * JAVA_TYPE and the reified map must be assignable in both directions.
     */
    @Test
    public void testSfdcMapValueToApexMap() {
        // Matched only for Foo.class with AS_PARAMETER; other arguments still run the real
        // JavaTypeInfoUtil method.
        Mockito.when(util.fromJavaType(Foo.class, JavaTypeInfoUtil.TypeUsage.AS_PARAMETER)).thenReturn(ReifiedTypeInfos.STRING_TO_STRING_MAP);
        MatcherAssert.assertThat(distance.canAssign(Version.CURRENT, JAVA_TYPE, ReifiedTypeInfos.STRING_TO_STRING_MAP), Matchers.is(true));
        MatcherAssert.assertThat(distance.canAssign(Version.CURRENT, ReifiedTypeInfos.STRING_TO_STRING_MAP, JAVA_TYPE), Matchers.is(true));
    }

    /**
     * Same setup with Foo mapped to Apex Object; only the Java-to-Apex direction is checked.
     */
    @Test
    public void testSfdcApexObjectToObject() {
        Mockito.when(util.fromJavaType(Foo.class, JavaTypeInfoUtil.TypeUsage.AS_PARAMETER)).thenReturn(TypeInfos.OBJECT);
        MatcherAssert.assertThat(distance.canAssign(Version.CURRENT, JAVA_TYPE, TypeInfos.OBJECT), Matchers.is(true));
    }

    /**
     * Empty nested class, used only as a Class token for JAVA_TYPE, JAVA_FOO and the stubbed
     * fromJavaType calls.
     */
    private static class Foo {
    }
}
