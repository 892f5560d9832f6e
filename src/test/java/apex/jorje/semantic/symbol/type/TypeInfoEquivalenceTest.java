/*
 * Checks the isType matcher's equivalence between type descriptors of different kinds. Small
 * helpers build each kind from a name, and two TestNG data providers feed pairs of them to the
 * tests. Each pair is asserted in both directions, so a relation that held only one way would
 * fail. The tables also show that equivalence is not transitive: java(String.class) matches both a
 * standard type named java/lang/String and TypeInfos.STRING, yet those two do not match each
 * other.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.semantic.tester.TestStandardTypeInfos;
import apex.jorje.semantic.tester.matchers.IsType;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class TypeInfoEquivalenceTest {
  /**
   * The name goes through setApexBytecodeName. Type arguments take part in the comparison, so foo
   * with argument U and foo with argument T are expected to differ.
   */
  private static TypeInfo generic(String name, TypeInfo... types) {
    return GenericTypeInfo.builder()
        .setApexBytecodeName(name)
        .setTypeArguments(types)
        .buildResolved();
  }

  private static TypeInfo flow(String name) {
    return FlowInterviewTypeInfo.builder()
        .setParents(InternalTypeInfos.FLOW_INTERVIEW)
        .setFlowName(name)
        .setApexBytecodeName(name)
        .buildResolved();
  }

  private static TypeInfo sobject(String name) {
    return SObjectTypeInfo.builder()
        .setResolvedDefaults()
        .setApexBytecodeName(name)
        .buildResolved();
  }

  /**
   * Unlike the other helpers, this one finishes with build() rather than buildResolved().
   */
  private static TypeInfo java(Class<?> clazz) {
    return JavaTypeInfo.builder().setClass(clazz).build();
  }

  private static TypeInfo argument(String name) {
    return ArgumentTypeInfo.create(name);
  }

  private static TypeInfo standard(String name) {
    return StandardTypeInfoImpl.builder().setApexBytecodeName(name).buildResolved();
  }

  private static TypeInfo internal(String name, TypeInfo... types) {
    return InternalTypeInfo.builder()
        .setApexBytecodeName(name)
        .setTypeArguments(types)
        .buildResolved();
  }

  private static TypeInfo wrapper(String name, Class<?> clazz) {
    return TestWrapperTypeInfo.builder().setApexBytecodeName(name).setJavaType(clazz).buildResolved();
  }

  /**
   * The name is passed only as the component name, together with the APEX namespace and the
   * APEX_PAGES_COMPONENT parent.
   */
  private static TypeInfo vf(String name) {
    return VfComponentTypeInfo.builder()
            .setVfComponentName(name)
            .setNamespace(Namespaces.APEX)
            .setParents(TestStandardTypeInfos.APEX_PAGES_COMPONENT).buildResolved();
  }

  @DataProvider
  Object[][] nonEquivalentTypes() {
    // Every pair here must fail isType both ways. A standard foo against a generic foo with
    // argument T shows that an added type argument alone is enough to separate two types.
    return new Object[][] {
        {standard("foo"), standard("bar")},
        {argument("foo"), argument("bar")},
        {internal("foo"), internal("bar")},
        {java(String.class), java(Integer.class)},
        {generic("foo", standard("U")), generic("foo", standard("T"))},
        {standard("foo"), generic("foo", argument("T"))},

        // different apex types get different bytecode names
        {standard("Flow/Interview/dynamic_Flow.Interview.foo"), flow("foo")},
        {standard("com/salesforce/api/VisualForceComponent/Component/apex/foo"), vf("foo")},
        {standard("com/salesforce/api/entity/foo"), sobject("foo")},

        // a standard type named like a java class is not the apex type
        {standard("java/lang/String"), TypeInfos.STRING},

        // internal name can't be confused with an argument
        { standard("foo"), argument("foo") },
    };
  }

  /**
   * Asserted both ways because isType compares one type against the other and need not be
   * symmetric.
   */
  @Test(dataProvider = "nonEquivalentTypes")
  public void testNonEquivalent(TypeInfo thisType, TypeInfo thatType) {
    MatcherAssert.assertThat(thisType, Matchers.not(IsType.isType(thatType)));
    MatcherAssert.assertThat(thatType, Matchers.not(IsType.isType(thisType)));
  }

  @DataProvider
  Object[][] equivalentTypes() {
    // internal("foo") matching standard("foo") shows that kind alone does not separate types. Yet
    // an internal type with the entity prefix matches sobject("foo"), while a standard type with
    // the same prefix does not.
    return new Object[][] {
        {standard("foo"), standard("foo")},
        {internal("foo"), standard("foo")},
        {java(String.class), standard("java/lang/String")},
        {java(String.class), wrapper("bar", String.class)},
        {sobject("foo"), sobject("foo")},
        {internal("com/salesforce/api/entity/foo"), sobject("foo")},
        {TypeInfos.STRING, TypeInfos.STRING},
        {java(String.class), TypeInfos.STRING},
        {java(String.class), java(String.class)},

        // internal vs internal
        { internal("foo"), internal("foo") },

        // argument vs argument
        { argument("foo"), argument("foo") },

        // test argument equivalence (name vs bytecode name)...
        { generic("foo", argument("T")), generic("foo", argument("T")) },
        //... and internal vs generic
        { internal("foo", argument("T")), generic("foo", argument("T")) },

        // flow to flow
        { flow("foo"), flow("foo") },

        // vf to vf
        { vf("foo"), vf("foo") }
    };
  }

  @Test(dataProvider = "equivalentTypes")
  public void testEquivalent(TypeInfo thisType, TypeInfo thatType) {
    MatcherAssert.assertThat(thisType, IsType.isType(thatType));
    MatcherAssert.assertThat(thatType, IsType.isType(thisType));
  }

  /**
   * Test-only type that is both a wrapper and a standard type, carrying a Java class so it can be
   * compared against java(String.class).
   */
  public static class TestWrapperTypeInfo extends AbstractTypeInfo implements WrapperTypeInfo, StandardTypeInfo {
    private final Class<?> javaType;


    private TestWrapperTypeInfo(TestWrapperTypeInfo.Builder builder) {
      super(builder);
      javaType = builder.javaType;
    }

    public static TestWrapperTypeInfo.Builder builder() {
      return new TestWrapperTypeInfo.Builder();
    }

    @Override
    public Class<?> getJavaType() {
      return javaType;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
      // Overload resolution picks the visit method from this class's compile-time type.
      return visitor.visit(this);
    }

    public static class Builder
        extends
        AbstractTypeInfo.Builder<TestWrapperTypeInfo.Builder, TestWrapperTypeInfo> {

      private Class<?> javaType;

      /**
       * Private, so builder() is the only way to obtain one.
       */
      private Builder() {
      }

      public TestWrapperTypeInfo.Builder setJavaType(Class<?> javaType) {
        this.javaType = javaType;
        return this;
      }

      @Override
      public TestWrapperTypeInfo build() {
        // Replaces any name already set with the class's simple name, so String.class gives
        // String. setJavaType must come first, or getSimpleName throws NullPointerException.
        setApexBytecodeName(javaType.getSimpleName());
        return new TestWrapperTypeInfo(this);
      }
    }
  }

}
