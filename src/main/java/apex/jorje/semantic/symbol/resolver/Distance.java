/*
 * Scores how far an input type is from a target type: zero when they are equivalent, a positive
 * hop count when the input can be assigned to the target, and -1 when it cannot. Assignability
 * checks and common-type checks are built on that score. getDistance handles equivalence, null,
 * unresolved types and Object targets itself, then double-dispatches: the input type accepts
 * CalculateDistanceInputTypeVisitor, which builds an input-specific visitor. That visitor receives
 * this Distance and the version, and the target type then accepts it. The visitors call back into
 * getDistance, ancestry and the Java/Apex bridge methods, so the score grows by one per supertype
 * or interface hop. Several rules change with the language version.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.FlowInterviewTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.JavaTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.Version;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Determines the inheritance distance between two TypeInfos.
 *
 * <ul>
 *   <li>0 means input TypeInfo and target TypeInfo are exactly the same.
 *   <li>A +1 distance is added for each inheritance hop from the input TypeInfo to the target
 *       TypeInfo.
 *   <li>-1 means they are not in the same inheritance hierarchy.
 * </ul>
 */
public class Distance {
  // Singleton instance encapsulating the JavaTypeInfoUtil instance.
  private static final Distance INSTANCE = new Distance();

  /**
   * Maps between Java classes and Apex types and boxes primitives for the Java/Apex bridge methods
   * and the Java-to-Java checks.
   */
  private final JavaTypeInfoUtil util;

  /**
   * Builds the shared instance from the default JavaTypeInfoUtil.
   */
  private Distance() {
    this(JavaTypeInfoUtil.get());
  }

  /**
   * Package-private so that a different JavaTypeInfoUtil can be supplied.
   */
  Distance(JavaTypeInfoUtil util) {
    this.util = util;
  }

  /**
   * Distance keeps no per-call state, because getDistance builds a fresh visitor on each call, so
   * one instance serves all callers.
   */
  public static Distance get() {
    return INSTANCE;
  }

  // Returns an array of distance of each input. Will return null if ANY single input does not
  // inherit from target
  public int[] getDistance(Version applicableVersion, List<TypeInfo> inputTypes, List<TypeInfo> targetTypes) {
    // The size check runs only with assertions enabled. Without it, a shorter target list makes
    // get throw IndexOutOfBoundsException, and extra targets are ignored.
    assert inputTypes.size() == targetTypes.size();
    final int[] distances = new int[inputTypes.size()];
    for (int i = 0; i < inputTypes.size(); i++) {
      distances[i] = getDistance(applicableVersion, inputTypes.get(i), targetTypes.get(i));
      // Stops at the first non-assignable argument, so callers learn only that the whole list
      // fails, not which one. For example, per-argument scores {0, -1} give null.
      if (distances[i] < 0) {
        return null;
      }
    }
    return distances;
  }

  // Compare the cumulative distance to target: negative if arg1[] is closer than arg2[], equal if
  // zero, positive if farther
  // make sure the arg1.length == arg2.length == targetCount
  public int isCloser(int[] arg1, int[] arg2) {
    // Two null arrays mean neither candidate fits, so they rank equal.
    if (arg1 == null && arg2 == null) {
      return 0;
    }

    // Callers must not pass a null arg1 together with a non-null arg2.
    assert arg1 != null;

    // A null array means some argument is not assignable, so any non-null arg1 ranks closer.
    if (arg2 == null) {
      return -1;
    }

    assert arg1.length == arg2.length;

    int dist1 = 0;
    int dist2 = 0;

    // Compares only the totals, not individual positions. {1, 2} against {0, 4} gives 3 - 4 = -1,
    // so arg1 wins. {2, 0} against {0, 2} ties at 0.
    for (int i = 0; i < arg1.length; i++) {
      dist1 += arg1[i];
      dist2 += arg2[i];
    }

    return dist1 - dist2;
  }

  /**
   * Reads the version from the referencing type's code unit before delegating.
   */
  public TypeInfo getCommonType(TypeInfo referencingType, TypeInfo arg1, TypeInfo arg2) {
    Version applicableVersion = referencingType.getCodeUnitDetails().getVersion();
    return getCommonType(applicableVersion, arg1, arg2);
  }

  /**
   * Returns the wider of two types or null. Special pairs are checked before the general distance
   * tests because those pairs do not resolve by hierarchy alone.
   */
  TypeInfo getCommonType(Version applicableVersion, TypeInfo arg1, TypeInfo arg2) {
    if (TypeInfoEquivalence.isEquivalent(arg1, arg2)) {
      return arg1;
    }

    // string and id
    if ((TypeInfoEquivalence.isEquivalent(arg1, TypeInfos.STRING)
            || TypeInfoEquivalence.isEquivalent(arg1, TypeInfos.ID))
        && (TypeInfoEquivalence.isEquivalent(arg2, TypeInfos.STRING)
            || TypeInfoEquivalence.isEquivalent(arg2, TypeInfos.ID))) {
      // Mixing String and ID widens to ID. Two equal types never reach here because the
      // equivalence check above returns first.
      return TypeInfos.ID;
    }

    // double and decimal
    if ((TypeInfoEquivalence.isEquivalent(arg1, TypeInfos.DOUBLE)
            || TypeInfoEquivalence.isEquivalent(arg1, TypeInfos.DECIMAL))
        && (TypeInfoEquivalence.isEquivalent(arg2, TypeInfos.DOUBLE)
            || TypeInfoEquivalence.isEquivalent(arg2, TypeInfos.DECIMAL))) {
      // Any mix of Double and Decimal widens to Decimal, whatever the version.
      return TypeInfos.DECIMAL;
    }

    // Tries arg1 to arg2 first, so arg2 wins when both directions work. For Integer and Long,
    // getDistance(Integer, Long) is 1 through the scalar LONG case, so Long is returned.
    if (getDistance(applicableVersion, arg1, arg2) >= 0) return arg2;
    if (getDistance(applicableVersion, arg2, arg1) >= 0) return arg1;

    // Neither type can be assigned to the other, so they have no common type.
    return null;
  }

  // convenience to get the version off of the referencing type info and pass it along to the typed
  // interface
  public boolean canAssign(final TypeInfo referencingType, final TypeInfo inputType, final TypeInfo targetType) {
    final Version applicableVersion = referencingType.getCodeUnitDetails().getVersion();

    return canAssign(applicableVersion, inputType, targetType);
  }

  // Test Input Type to Target is castable, positive or 0 is assignable, negative number is not.
  public boolean canAssign(
      final Version applicableVersion, final TypeInfo inputType, final TypeInfo targetType) {
    // Before Version.V164, an input whose basic type is SOBJECT cannot become Object. From that
    // version on, it falls through to getDistance, which scores an Object target at 10.
    if (TypeInfoEquivalence.isEquivalent(targetType, TypeInfos.OBJECT)
        && inputType.getBasicType() == BasicType.SOBJECT
        && applicableVersion.isLessThan(Version.V164)) {
      return false;
    }
    // Decimal to Double is always accepted here. From Version.V152 the scalar visitor scores it
    // -1, so canAssign can be true while getDistance is negative.
    return (TypeInfoEquivalence.isEquivalent(targetType, TypeInfos.DOUBLE)
            && TypeInfoEquivalence.isEquivalent(inputType, TypeInfos.DECIMAL))
        || getDistance(applicableVersion, inputType, targetType) >= 0;
  }

  // convenience to get the version off of the referencing type info and pass it along to the typed
  // interface
  public int getDistance(final TypeInfo referencingType, final TypeInfo inputType, final TypeInfo targetType) {
    // Same version lookup as the other referencing-type overloads.
    return getDistance(referencingType.getCodeUnitDetails().getVersion(), inputType, targetType);
  }

  // Distance between Base to Target, 0 is same, positive is sub class, negative means not castable
  public int getDistance(
      final Version applicableVersion, final TypeInfo inputType, final TypeInfo targetType) {
    // Comes before the null check, so a null input against a null target scores 0.
    if (TypeInfoEquivalence.isEquivalent(inputType, targetType)) {
      return 0;
    }

    // Checked before the resolved test, so null reaches even unresolved targets. Scoring Java
    // targets 2 and others 1 makes a null argument prefer a non-Java overload.
    if (TypeInfoEquivalence.isEquivalent(inputType, InternalTypeInfos.NULL)) {
      return targetType.getBasicType() == BasicType.JAVA ? 2 : 1; // null is a very large type
    }

    // Any type that is unresolved on either side cannot be scored.
    if (!inputType.isResolved() || !targetType.isResolved()) {
      return -1;
    }
    // object distance is huge
    if (TypeInfoEquivalence.isEquivalent(targetType, TypeInfos.OBJECT)) {
      // Ten is larger than the typical hop counts here, so an overload taking Object usually loses
      // to a more specific one. No visitor sees an Object target.
      return 10;
    }
    // First dispatch on the input builds a fresh visitor. Both inject calls must come before the
    // target accepts it, because the visitor methods read these fields. Nested getDistance calls
    // get their own visitors, so recursion does not overwrite them.
    final SecondaryDistanceTypeVisitor innerVisitor =
        inputType.accept(CalculateDistanceInputTypeVisitor.INSTANCE);
    innerVisitor.inject(this);
    innerVisitor.inject(applicableVersion);
    // Second dispatch on the target. Any input/target pairing that the chosen visitor does not
    // override returns -1 from SecondaryDistanceTypeVisitor.
    return targetType.accept(innerVisitor);
  }

  // For some base java class (probably reference object getting passed into apex method),
  // is it possible to cast it into some target TypeInfo (generally Apex type)
  // If not -1, otherwise the number of inheritance hops
  private int getDistanceJavaToApex(
      final Version applicableVersion, final JavaTypeInfo baseTypeInfo, final TypeInfo targetTypeInfo) {
    // Boxes the Java type first, so a primitive and its wrapper look up the same Apex equivalent.
    final TypeInfo equivType =
        util.fromJavaType(
            util.getBoxedType(baseTypeInfo.getJavaType()),
            JavaTypeInfoUtil.TypeUsage.AS_PARAMETER);

    // The Java type has no Apex counterpart, so the check moves to the Java side against the Java
    // class of the target.
    if (equivType == null) {
      final Class<?> clazz = util.fromApexType(targetTypeInfo);
      if (clazz == null) {
        return -1;
      } else {
        // Any Java-side assignability scores 1, however many Java superclasses lie between.
        return clazz.isAssignableFrom(baseTypeInfo.getJavaType()) ? 1 : -1;
      }
    } else {
      // Scores the Apex equivalent against the target with the normal rules.
      return getDistance(applicableVersion, equivType, targetTypeInfo);
    }
  }

  // For some base Apex type, is it possible to be cast into the java target type
  // If not -1, otherwise the number of inheritance hops
  private int getDistanceApexToJava(
      final Version applicableVersion, final TypeInfo baseTypeInfo, final JavaTypeInfo targetTypeInfo) {
    // Mirrors getDistanceJavaToApex with the roles swapped: the Java target is boxed and mapped to
    // Apex when possible.
    final TypeInfo equivType =
        util.fromJavaType(
            util.getBoxedType(targetTypeInfo.getJavaType()),
            JavaTypeInfoUtil.TypeUsage.AS_PARAMETER);

    if (equivType == null) {
      // Every Apex enum unit type fits a target with this exact Java class name. It is checked
      // before fromApexType because that lookup comes after this branch.
      if (baseTypeInfo.getUnitType() == UnitType.ENUM
          && targetTypeInfo.getJavaType().getName().equals("common.apex.runtime.ApexValue$EnumValue")) {
        // All enums are compatible with ApexValue.EnumValue
        return 1;
      } else {
        final Class<?> clazz = util.fromApexType(baseTypeInfo);
        if (clazz == null) {
          return -1;
        } else {
          // Scores 1 when the target's Java class is assignable from the Java class of the Apex
          // base type.
          return targetTypeInfo.getJavaType().isAssignableFrom(clazz) ? 1 : -1;
        }
      }
    } else {
      return getDistance(applicableVersion, baseTypeInfo, equivType);
    }
  }

  /**
   * Left is the receiving side. Boxing both sides lets a primitive match its wrapper class.
   */
  private boolean isJavaTypeAssignableToClass(final Class<?> left, final Class<?> right) {
    // We check if left is assignable from right
    return util.getBoxedType(left).isAssignableFrom(util.getBoxedType(right));
  }

  /**
   * For interface targets, tries the immediate interfaces in iteration order and returns the first
   * match plus one, not the smallest. It then climbs the superclass, which also finds interfaces
   * declared on ancestors. For C extends B extends A and target A, getDistance(B, A) recurses to
   * getDistance(A, A) = 0, so B scores 1 and C scores 2.
   */
  private Integer ancestry(
      final Version applicableVersion, final TypeInfo inputType, final TypeInfo targetType) {
    if (targetType.getUnitType() == UnitType.INTERFACE) {
      for (final TypeInfo interfaceTypeInfo : inputType.parents().immediateInterfaces()) {
        final int ret = getDistance(applicableVersion, interfaceTypeInfo, targetType);
        if (ret >= 0) {
          return 1 + ret;
        }
      }
    }
    final TypeInfo superTypeInfo = inputType.parents().superType();
    // A type with no supertype has run out of hops.
    if (superTypeInfo == null) {
      return -1;
    } else {
      final int ret = getDistance(applicableVersion, inputType.parents().superType(), targetType);
      if (ret >= 0) {
        return 1 + ret;
      } else {
        return -1;
      }
    }
  }

  /**
   * Overrides nothing, so an ArgumentTypeInfo input that gets past the checks in getDistance
   * scores -1 against every target.
   */
  private static class ArgumentTypeVisitor extends SecondaryDistanceTypeVisitor {
  }

  // How much closer is it that an input type is to target?
  private static class InputStandardTypeVisitor extends SecondaryDistanceTypeVisitor {
    private final StandardTypeInfo inputType;

    InputStandardTypeVisitor(final StandardTypeInfo inputType) {
      this.inputType = inputType;
    }

    // Before V160, two inner types match when their names agree, ignoring case, from the first dot on.
    private boolean isVersionedInnerTypeRule(final StandardTypeInfo targetType) {
      // Example: "Outer1.Inner" and "outer2.INNER" both have a six-character suffix from the dot,
      // and those suffixes match ignoring case, so the visitor scores 0.
      if (TypeInfoUtil.isInnerType(targetType)
          && TypeInfoUtil.isInnerType(inputType)
          && applicableVersion.isLessThan(Version.V160)) {
        final int inputTypeIndex = inputType.getApexName().indexOf('.');
        assert inputTypeIndex != -1;
        final int targetTypeIndex = targetType.getApexName().indexOf('.');
        assert targetTypeIndex != -1;
        // The length test is needed because regionMatches compares only as many characters as the
        // target's suffix has. Without it, ".InnerX" would match ".Inner".
        return inputType.getApexName().length() - inputTypeIndex
            == targetType.getApexName().length() - targetTypeIndex
            && inputType
            .getApexName()
            .regionMatches(
                true,
                inputTypeIndex,
                targetType.getApexName(),
                targetTypeIndex,
                targetType.getApexName().length() - targetTypeIndex);
      } else {
        return false;
      }
    }

    @Override
    public Integer visit(final StandardTypeInfo targetType) {
      // The old inner-type rule overrides the hierarchy, giving an exact score of 0 instead of a
      // hop count.
      if (isVersionedInnerTypeRule(targetType)) {
        return 0;
      } else {
        return distance.ancestry(applicableVersion, inputType, targetType);
      }
    }

    @Override
    public Integer visit(final JavaTypeInfo targetType) {
      // Standard input to Java target goes through the Apex-to-Java bridge.
      return distance.getDistanceApexToJava(applicableVersion, inputType, targetType);
    }

    @Override
    public Integer visit(final InternalTypeInfo targetType) {
      // Internal and generic targets are reached only through supertypes or implemented
      // interfaces.
      return distance.ancestry(applicableVersion, inputType, targetType);
    }

    @Override
    public Integer visit(final GenericTypeInfo targetType) {
      return distance.ancestry(applicableVersion, inputType, targetType);
    }

  }

  private static class InputScalarTypeVisitor extends SecondaryDistanceTypeVisitor {
    private final ScalarTypeInfo inputType;

    InputScalarTypeVisitor(final ScalarTypeInfo inputType) {
      this.inputType = inputType;
    }

    /**
     * Before Version.V152, Decimal may widen to Double, and Integer and Long scores toward Double
     * shift by 2.
     */
    private static boolean allowDownCastingOfDecimal(final Version version) {
      return version.isLessThan(Version.V152);
    }

    @Override 
    public Integer visit(final JavaTypeInfo targetType) {
      // An ID fits a Java target when that Java type maps to an Apex type assignable to String.
      // The ID is then scored 1 instead of using the general bridge.
      if (TypeInfoEquivalence.isEquivalent(inputType, TypeInfos.ID)
          && distance.getDistanceJavaToApex(applicableVersion, targetType, TypeInfos.STRING) >= 0) {
        return 1;
      }
      return distance.getDistanceApexToJava(applicableVersion, inputType, targetType);
    }

    @Override
    public Integer visit(final ScalarTypeInfo targetType) {
      // Ranks widening conversions so the closest target wins. An Integer argument scores Long 1,
      // Decimal 3 and Double 2 from Version.V152, so a Long overload is chosen. Equivalent pairs
      // never get here.
      switch (targetType.getBasicType()) {
        // Only Date widens to Datetime, and at score 2.
        case DATE_TIME:
          switch (inputType.getBasicType()) {
            case DATE:
              return 2;
            default:
              return -1;
          }

        // String and ID convert to each other at score 1.
        case STRING:
        case ID:
          switch (inputType.getBasicType()) {
            case STRING:
            case ID:
              return 1;
            default:
              return -1;
          }

        case DOUBLE:
          // Before Version.V152: Integer 4, Long 3, Decimal 2.
          if (allowDownCastingOfDecimal(applicableVersion)) {
            switch (inputType.getBasicType()) {
              case INTEGER:
                return 4;
              case LONG:
                return 3;
              case DECIMAL:
                return 2;
              default:
                return -1;
            }
          } else {
            // From Version.V152 a Decimal input is rejected here; canAssign still accepts it
            // separately.
            switch (inputType.getBasicType()) {
              case INTEGER:
                return 2;
              case LONG:
                return 1;
              default:
                return -1;
            }
          }

        // Double narrows to Decimal at 1, so it is closer than Long (2) or Integer (3).
        case DECIMAL:
          switch (inputType.getBasicType()) {
            case INTEGER:
              return 3;
            case LONG:
              return 2;
            case DOUBLE:
              return 1;
            default:
              return -1;
          }

        // Only Integer widens to Long.
        case LONG:
          switch (inputType.getBasicType()) {
            case INTEGER:
              return 1;
            default:
              return -1;
          }

        // Any other target basic type accepts no scalar conversion.
        default:
          return -1;
      }
    }
  }

  /**
   * Overrides nothing, so annotation and modifier inputs score -1 against every target that
   * reaches dispatch.
   */
  private static class InputAnnotationTypeVisitor extends SecondaryDistanceTypeVisitor {
  }

  private static class InputSObjectTypeVisitor extends SecondaryDistanceTypeVisitor {
    private final SObjectTypeInfo inputType;

    InputSObjectTypeVisitor(final SObjectTypeInfo inputType) {
      this.inputType = inputType;
    }

    @Override
    public Integer visit(final SObjectTypeInfo targetType) {
      // Through getDistance, equivalent sObjects already returned 0, so this yields -1: one
      // concrete sObject never becomes another.
      return TypeInfoEquivalence.isEquivalent(inputType, targetType) ? 0 : -1;
    }

    @Override
    public Integer visit(final ScalarTypeInfo targetType) {
      // Any sObject fits a scalar target of basic type SOBJECT at one hop.
      return (targetType.getBasicType() == BasicType.SOBJECT) ? 1 : -1;
    }
  }

  private static class InputInternalTypeVisitor extends SecondaryDistanceTypeVisitor {
    private final InternalTypeInfo inputType;

    InputInternalTypeVisitor(final InternalTypeInfo inputType) {
      this.inputType = inputType;
    }

    @Override
    public Integer visit(final StandardTypeInfo targetType) {
      // Internal inputs reach only standard targets, through supertypes or interfaces. All other
      // targets score -1.
      return distance.ancestry(applicableVersion, inputType, targetType);
    }
  }

  private static class InputJavaTypeVisitor extends SecondaryDistanceTypeVisitor {
    private final JavaTypeInfo inputType;

    public InputJavaTypeVisitor(final JavaTypeInfo inputType) {
      this.inputType = inputType;
    }

    @Override 
    public Integer visit(final JavaTypeInfo targetType) {
      // If Java assignability holds after boxing, the score is 1 regardless of depth. Otherwise it
      // falls back to the TypeInfo parents.
      if (distance.isJavaTypeAssignableToClass(targetType.getJavaType(), inputType.getJavaType())) {
        return 1;
      }
      return distance.ancestry(applicableVersion, inputType, targetType);
    }

    @Override
    public Integer visit(final StandardTypeInfo targetType) {
      return distance.getDistanceJavaToApex(applicableVersion, inputType, targetType);
    }

    @Override
    public Integer visit(final ScalarTypeInfo targetType) {
      // Same ID-through-String rule as for scalar inputs, in the Java-to-Apex direction.
      if (TypeInfoEquivalence.isEquivalent(targetType, TypeInfos.ID)
          && distance.getDistanceJavaToApex(applicableVersion, inputType, TypeInfos.STRING) >= 0) {
        return 1;
      }
      return distance.getDistanceJavaToApex(applicableVersion, inputType, targetType);
    }

    @Override
    public Integer visit(final GenericTypeInfo targetType) {
      // List and Set targets are matched only by the Java collection class. Element types are not
      // compared.
      if (CollectionTypeInfoUtil.isCollection(targetType)) {
        if (CollectionTypeInfoUtil.isList(targetType)
            && distance.isJavaTypeAssignableToClass(List.class, inputType.getJavaType())) {
          return 1;
        }
        if (CollectionTypeInfoUtil.isSet(targetType)
            && distance.isJavaTypeAssignableToClass(Set.class, inputType.getJavaType())) {
          return 1;
        }
        return distance.getDistanceJavaToApex(applicableVersion, inputType, targetType);
      } else if (CollectionTypeInfoUtil.isMap(targetType)) {
        // Map targets are likewise matched by java.util.Map alone, with key and value types
        // ignored.
        if (distance.isJavaTypeAssignableToClass(Map.class, inputType.getJavaType())) {
          return 1;
        }
        return distance.getDistanceJavaToApex(applicableVersion, inputType, targetType);
      }
      // A generic target that is neither a collection nor a map throws
      // UnsupportedOperationException instead of scoring -1.
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Visualforce component inputs reach Java targets through the bridge.
   */
  private static class VfComponentTypeVisitor extends SecondaryDistanceTypeVisitor {
    private final TypeInfo inputType;

    public VfComponentTypeVisitor(final TypeInfo inputType) {
      this.inputType = inputType;
    }

    @Override 
    public Integer visit(final JavaTypeInfo targetType) {
      return distance.getDistanceApexToJava(applicableVersion, inputType, targetType);
    }

    @Override
    public Integer visit(final StandardTypeInfo targetType) {
      // Only the immediate supertype counts, at score 1. Deeper ancestors are not searched.
      return (TypeInfoEquivalence.isEquivalent(inputType.parents().superType(), targetType)) ? 1
          : -1;
    }

    @Override
    public Integer visit(final InternalTypeInfo targetType) {
      return (TypeInfoEquivalence.isEquivalent(inputType.parents().superType(), targetType)) ? 1
          : -1;
    }
  }

  /**
   * Same single-supertype rule as Visualforce components. This visitor has no Java target case, so
   * Java targets score -1.
   */
  private static class FlowInterviewTypeVisitor extends SecondaryDistanceTypeVisitor {
    private final TypeInfo inputType;

    public FlowInterviewTypeVisitor(final TypeInfo inputType) {
      this.inputType = inputType;
    }

    @Override
    public Integer visit(final StandardTypeInfo targetType) {
      return (TypeInfoEquivalence.isEquivalent(inputType.parents().superType(), targetType)) ? 1
          : -1;
    }

    @Override
    public Integer visit(final InternalTypeInfo targetType) {
      return (TypeInfoEquivalence.isEquivalent(inputType.parents().superType(), targetType)) ? 1
          : -1;
    }
  }

  private static class InputGenericTypeVisitor extends SecondaryDistanceTypeVisitor {
    private final GenericTypeInfo inputType;

    InputGenericTypeVisitor(final GenericTypeInfo inputType) {
      this.inputType = inputType;
    }

    /**
     * The input's root raw type must reach the target's raw type. Each type argument must then be
     * exactly equivalent (distance 0), so MyList<Integer> to MyList<Long> fails because Integer to
     * Long scores 1.
     */
    private Integer getGenericDistance(
        final TypeInfo uinputType, final List<TypeInfo> targetArguments) {
      final int dist =
          distance.getDistance(applicableVersion, this.inputType.getRootUnreifiedType(), uinputType);

      if (dist < 0) {
        return dist;
      } else {
        final int[] distances =
            distance.getDistance(
                applicableVersion,
                this.inputType.getTypeArguments(),
                targetArguments);
        if (distances == null) {
          return -1; // not an identical type here
        } else {

          for (final int d : distances) {
            if (d != 0) {
              return -1;
            } // all types must match
          }

          // Success scores 0 even when the raw types were several hops apart.
          return 0; // identically castable
        }
      }
    }

    // These TypeInfo must be from collections.
    // Assignability for maps differ from remaining generic types
    // MapLiteral: Map<K1, V1> `Map<K2, V2> m = new Map<K1, V1>(); <- only allowed if K1 == K2 and
    // V1 assignable to V2.
    // Virtual dispatch: MyMapSampleClass<K, V> mMySample = new MyMapSampleClass<K22, V22>(); <- not
    // allowed
    private int getMapDistance(final GenericTypeInfo uinputType) {
      // KEY: These types must be equivalent (case insensitive)
      if (!TypeInfoEquivalence.isEquivalent(
          CollectionTypeInfoUtil.getKeyType(inputType), CollectionTypeInfoUtil.getKeyType(uinputType))) {
        // Key types must be equivalent, not merely assignable. Map<Id, X> to Map<String, X>
        // therefore fails even though ID and String convert.
        return -1;
      }

      // VALUE:
      // these types can be covariant
      if (!distance.canAssign(
          applicableVersion,
          CollectionTypeInfoUtil.getValueType(inputType),
          CollectionTypeInfoUtil.getValueType(uinputType))) {
        // Uses canAssign, so the Decimal-to-Double allowance also applies to map values.
        return -1;
      }

      // Any accepted map scores 1, whatever the value distance. Map<String, Integer> to
      // Map<String, Long> gives 1.
      return 1;
    }

    // These TypeInfo must be from collections.
    private int getListDistance(final TypeInfo targetElement) {
      // Element assignability is reduced to 1 or -1, so lists differing by many element hops tie.
      final TypeInfo inputElement = CollectionTypeInfoUtil.getElementType(this.inputType);
      final int elementDistance = distance.canAssign(applicableVersion, inputElement, targetElement) ? 1 : -1;

      // A list whose element equals the generic SObject type fits any list whose element basic
      // type is SOBJECT, even where canAssign rejects the element.
      if (inputElement.equals(TypeInfos.SOBJECT)
          && (targetElement.getBasicType() == BasicType.SOBJECT)) {
        return 1;
      } else {
        return elementDistance;
      }
    }

    @Override
    public Integer visit(final StandardTypeInfo targetType) {
      return distance.ancestry(applicableVersion, this.inputType, targetType);
    }

    @Override
    public Integer visit(final InternalTypeInfo targetType) {
      return distance.ancestry(applicableVersion, this.inputType, targetType);
    }

    @Override
    public Integer visit(final ScalarTypeInfo targetType) {
      // For a generic SObject scalar target, a generic sObject list scores 1 and a concrete one 2.
      if (targetType.getBasicType() == BasicType.SOBJECT) {
        if (SObjectTypeInfoUtil.isGenericSObjectList(this.inputType)) {
          return 1;
        } else if (SObjectTypeInfoUtil.isConcreteSObjectList(this.inputType)) {
          return 2;
        }
      }
      return -1;
    }

    @Override
    public Integer visit(final SObjectTypeInfo targetType) {
      // For a concrete sObject target the order reverses. A concrete list with that exact element
      // scores 1, and a generic list scores 2.
      if (SObjectTypeInfoUtil.isGenericSObjectList(this.inputType)) {
        return 2;
      } else if (SObjectTypeInfoUtil.isConcreteSObjectList(this.inputType)
          && TypeInfoEquivalence.isEquivalent(
              CollectionTypeInfoUtil.getElementType(this.inputType), targetType)) {
        return 1;
      } else {
        return -1;
      }
    }

    @Override
    public Integer visit(final JavaTypeInfo targetType) {
      return distance.getDistanceApexToJava(applicableVersion, this.inputType, targetType);
    }     

    @Override
    public Integer visit(final GenericTypeInfo targetType) {
      // With both sides parameterized, lists use the element rule once their raw roots are
      // compatible. Maps use the key/value rule. All others need invariant type arguments.
      if (targetType.getUnreifiedType() != null && this.inputType.getUnreifiedType() != null) {
        if (CollectionTypeInfoUtil.isList(this.inputType)
            && (distance.getDistance(
                    applicableVersion,
                    this.inputType.getRootUnreifiedType(),
                    targetType.getRootUnreifiedType())
                >= 0)) {
          return getListDistance(CollectionTypeInfoUtil.getElementType(targetType));
        } else if (CollectionTypeInfoUtil.isMap(this.inputType)
            && CollectionTypeInfoUtil.isMap(targetType)) {
          return getMapDistance(targetType);
        } else {
          return getGenericDistance(targetType.getUnreifiedType(), targetType.getTypeArguments());
        }
      } else {
        // If both sides are raw, matches is false and only ancestry decides.
        final boolean matches =
            (targetType.getUnreifiedType() == null && this.inputType.getUnreifiedType() != null)
                ? TypeInfoEquivalence.isEquivalent(targetType, this.inputType.getRootUnreifiedType())
                : (targetType.getUnreifiedType() != null
                    && TypeInfoEquivalence.isEquivalent(
                        targetType.getRootUnreifiedType(), this.inputType));
        // In this case, we have an uninstantiated generic, i.e. something like
        // Comparable vs Comparable<Foo>.  The former is a RawType, which should behave
        // as if it was injected into myself at runtime.  Checking for Rootunreified should
        // handle this case.
        return matches ? 1 : distance.ancestry(applicableVersion, this.inputType, targetType);
      }
    }

  }

  // Interface to type information allowing each type information to double dispatch
  // based on its input type, allowing a target to divert action based on its
  // own type and the input argument
  private static class CalculateDistanceInputTypeVisitor
      implements TypeInfoVisitor<SecondaryDistanceTypeVisitor> {
    /**
     * Holds no state; each visit returns a new input visitor that the caller configures.
     */
    private static final CalculateDistanceInputTypeVisitor INSTANCE =
        new CalculateDistanceInputTypeVisitor();

    @Override
    public SecondaryDistanceTypeVisitor visit(final StandardTypeInfo baseType) {
      return new InputStandardTypeVisitor(baseType);
    }

    @Override
    public SecondaryDistanceTypeVisitor visit(final SObjectTypeInfo baseType) {
      return new InputSObjectTypeVisitor(baseType);
    }

    @Override
    public SecondaryDistanceTypeVisitor visit(final VfComponentTypeInfo baseType) {
      return new VfComponentTypeVisitor(baseType);
    }

    @Override
    public SecondaryDistanceTypeVisitor visit(final FlowInterviewTypeInfo baseType) {
      return new FlowInterviewTypeVisitor(baseType);
    }
    
    @Override 
    public SecondaryDistanceTypeVisitor visit(final JavaTypeInfo baseType) {
      return new InputJavaTypeVisitor(baseType);
    }

    @Override
    public SecondaryDistanceTypeVisitor visit(final ScalarTypeInfo baseType) {
      return new InputScalarTypeVisitor(baseType);
    }

    @Override
    public SecondaryDistanceTypeVisitor visit(final ModifierOrAnnotationTypeInfo baseType) {
      // Annotation and argument inputs get visitors with no stored input, because every target
      // scores -1 for them.
      return new InputAnnotationTypeVisitor();
    }

    @Override
    public SecondaryDistanceTypeVisitor visit(final GenericTypeInfo baseType) {
      return new InputGenericTypeVisitor(baseType);
    }

    @Override
    public SecondaryDistanceTypeVisitor visit(final InternalTypeInfo baseType) {
      return new InputInternalTypeVisitor(baseType);
    }

    @Override
    public SecondaryDistanceTypeVisitor visit(final ArgumentTypeInfo baseType) {
      return new ArgumentTypeVisitor();
    }
  }

  // Visitor Interface for calling methods, accepting this visitor on the target TypeInfo itself
  private abstract static class SecondaryDistanceTypeVisitor implements TypeInfoVisitor<Integer> {
    // Dependency injection :(
    Version applicableVersion;
    /**
     * Set by getDistance before each dispatch. Subclass methods read both fields, so they are null
     * until inject runs.
     */
    Distance distance;

    void inject(final Version applicableVersion) {
      this.applicableVersion = applicableVersion;
    }

    void inject(final Distance distance) {
      this.distance = distance;
    }

    /**
     * Defaults make every pairing a subclass does not override unassignable.
     */
    @Override
    public Integer visit(final StandardTypeInfo type) {
      return -1;
    }

    @Override
    public Integer visit(final SObjectTypeInfo type) {
      return -1;
    }

    @Override
    public Integer visit(final JavaTypeInfo type) {
      return -1;
    }

    @Override
    public Integer visit(final GenericTypeInfo type) {
      return -1;
    }

    @Override
    public Integer visit(final VfComponentTypeInfo type) {
      return -1;
    }

    @Override
    public Integer visit(final FlowInterviewTypeInfo type) {
      return -1;
    }

    @Override
    public Integer visit(final ScalarTypeInfo type) {
      return -1;
    }

    @Override
    public Integer visit(final ModifierOrAnnotationTypeInfo type) {
      return -1;
    }

    @Override
    public Integer visit(final InternalTypeInfo type) {
      return -1;
    }

    /**
     * Final, so no input visitor can make an ArgumentTypeInfo target reachable.
     */
    @Override
    public final Integer visit(final ArgumentTypeInfo type) {
      return -1;
    }
  }
}
