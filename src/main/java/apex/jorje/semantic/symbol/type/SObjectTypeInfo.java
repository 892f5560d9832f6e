/*
 * Describes SObject types. The builder fixes parents, methods, unit type, modifiers, basic type
 * and a bytecode name derived from the Apex name, so only name, namespace and metadata differ
 * between instances. Each instance owns a `MethodsForEmit` that lazily builds and caches
 * `AsmMethod` descriptors for value and aggregate accessors on its own bytecode type. A memoized
 * `MethodsForEmit` for the generic SOBJECT type is shared through a static getter.
 * `getApexNameSansNamespace` strips a leading "namespace_" prefix from the Apex name.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.parent.ParentTableFactory;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

public class SObjectTypeInfo extends AbstractTypeInfo {
  /**
   * One parent table, with SOBJECT as parent, is reused by every SObject type instead of one per
   * instance.
   */
  private static final ParentTable SHARED_PARENT_TABLE = ParentTableFactory.create(TypeInfos.SOBJECT);

  /**
   * Memoizing defers construction to the first `get` and hands back the same instance on every
   * later call.
   */
  private static final Supplier<MethodsForEmit> GENERIC_METHODS_FOR_EMIT =
      Suppliers.memoize(() -> new MethodsForEmit(TypeInfos.SOBJECT));

  private final MethodsForEmit methodsForEmit;
  private final SObjectMetadata metadata;

  private SObjectTypeInfo(Builder builder) {
    super(builder);
    // Passing `this` before the constructor finishes only stores the reference; nothing is read
    // from it until an accessor method is called.
    this.methodsForEmit = new MethodsForEmit(this);
    this.metadata = builder.metadata;
  }

  public static SObjectTypeInfo.MethodsForEmit getGenericMethodsForEmit() {
    return GENERIC_METHODS_FOR_EMIT.get();
  }

  public static Builder builder() {
    return new Builder();
  }

  public MethodsForEmit getMethodsForEmit() {
    return methodsForEmit;
  }

  public SObjectMetadata getMetadata() {
    return metadata;
  }

  /**
   * Get the Apex name for the type <b>without</b> the namespace (e.g. CodeMe instead of
   * force_CodeMe)
   *
   * @return Apex name without the namespace.
   */
  public String getApexNameSansNamespace() {
    // A null or empty namespace returns the name unchanged. With namespace "ns" and name "ns_Foo",
    // the prefix "ns_" has length 3 and "Foo" is returned. The startsWith check is case-sensitive,
    // and a name without the prefix comes back whole.
    if (getNamespace() != null && !Strings.isNullOrEmpty(getNamespace().toString())) {
      String namespacePrefix = getNamespace().toString() + "_";
      if (getApexName().startsWith(namespacePrefix)) {
        return getApexName().substring(namespacePrefix.length());
      }
    }

    return getApexName();
  }

  @Override
  public <T> T accept(TypeInfoVisitor<T> visitor) {
    return visitor.visit(this);
  }

  public static class Builder extends AbstractTypeInfo.Builder<Builder, SObjectTypeInfo> {
    private SObjectMetadata metadata;

    private Builder() {}

    public Builder setMetadata(SObjectMetadata metadata) {
      this.metadata = metadata;
      return this;
    }

    @Override
    public SObjectTypeInfo build() {
      // Enabled only with -ea. It passes when the namespace's lower-case name is null or empty, or
      // the lower-cased Apex name starts with it, alone or after "localmodule". `getNamespace()`
      // is dereferenced here, so it must not be null.
      assert Strings.isNullOrEmpty(getNamespace().getNameLower()) || getApexName().toLowerCase().startsWith(getNamespace().getNameLower()) || getApexName().toLowerCase().startsWith("localmodule" + getNamespace().getNameLower()) : "name doesn't start with namespace. Namespace - " + getNamespace().getNameLower() + ", Apex name - " + getApexName();

      // These setters run inside `build`, so they replace any parents, methods, modifiers or
      // bytecode name the caller set earlier.
      setParents(SHARED_PARENT_TABLE);
      setMethods(SObjectMethods.get());
      setUnitType(UnitType.CLASS);
      setModifiers(ModifierGroups.GLOBAL_FINAL);
      // The bytecode name is the fixed package path plus the Apex name; "foo" gives
      // "com/salesforce/api/entity/foo".
      setBytecodeName("com/salesforce/api/entity/" + getApexName());
      setBasicType(BasicType.SOBJECT);

      return new SObjectTypeInfo(this);
    }
  }

  /**
   * Class to help reduce duplication of code + data-structure.
   *
   * <p>Hardcodes most of the structure and lazily builds each {@link AsmMethod}.
   */
  public static class MethodsForEmit {
    /**
     * This type's bytecode name becomes the defining type of every descriptor built below.
     */
    private final TypeInfo type;

    /**
     * Each cache field stays null until its accessor is first called.
     */
    private AsmMethod getRegularValue;
    private AsmMethod getValue;
    private AsmMethod getAggregate;
    private AsmMethod getAggregateForSelect;
    private AsmMethod setValue;

    private MethodsForEmit(TypeInfo type) {
      this.type = type;
    }

    /**
     * The first call builds the descriptor and stores it; later calls return the stored instance.
     * In `setSignature` the first type is the return type and the rest are parameters, so this one
     * takes a String and returns Object.
     */
    public AsmMethod getRegularValueMethod() {
      AsmMethod method;
      if (getRegularValue == null) {
        method =
            getRegularValue =
                AsmMethod.builder()
                    .invokeVirtual()
                    .setDefiningTypeAsBytecodeName(type)
                    .setFunction("getRegularValue")
                    .setSignature(TypeInfos.OBJECT, TypeInfos.STRING)
                    .build();
      } else {
        method = getRegularValue;
      }
      return method;
    }

    public AsmMethod getValueMethod() {
      AsmMethod method;
      if (getValue == null) {
        method =
            getValue =
                AsmMethod.builder()
                    .invokeVirtual()
                    .setDefiningTypeAsBytecodeName(type)
                    .setFunction("getValue")
                    .setSignature(TypeInfos.OBJECT, TypeInfos.STRING)
                    .build();
      } else {
        method = getValue;
      }
      return method;
    }

    /**
     * Takes two String parameters and returns Object.
     */
    public AsmMethod getAggregateMethod() {
      AsmMethod method;
      if (getAggregate == null) {
        method =
            getAggregate =
                AsmMethod.builder()
                    .invokeVirtual()
                    .setDefiningTypeAsBytecodeName(type)
                    .setFunction("getAggregate")
                    .setSignature(TypeInfos.OBJECT, TypeInfos.STRING, TypeInfos.STRING)
                    .build();
      } else {
        method = getAggregate;
      }
      return method;
    }

    /**
     * Takes two String parameters and returns a database query locator rather than Object.
     */
    public AsmMethod getAggregateForSelectMethod() {
      AsmMethod method;
      if (getAggregateForSelect == null) {
        method =
            getAggregateForSelect =
                AsmMethod.builder()
                    .invokeVirtual()
                    .setDefiningTypeAsBytecodeName(type)
                    .setFunction("getAggregateForSelect")
                    .setSignature(
                        InternalTypeInfos.DATABASE_QUERY_LOCATOR, TypeInfos.STRING, TypeInfos.STRING)
                    .build();
      } else {
        method = getAggregateForSelect;
      }
      return method;
    }

    /**
     * Returns void and takes an Object followed by a String.
     */
    public AsmMethod setValueMethod() {
      AsmMethod method;
      if (setValue == null) {
        method =
            setValue =
                AsmMethod.builder()
                    .invokeVirtual()
                    .setDefiningTypeAsBytecodeName(type)
                    .setFunction("setValue")
                    .setSignature(TypeInfos.VOID, TypeInfos.OBJECT, TypeInfos.STRING)
                    .build();
      } else {
        method = setValue;
      }
      return method;
    }
  }
}
