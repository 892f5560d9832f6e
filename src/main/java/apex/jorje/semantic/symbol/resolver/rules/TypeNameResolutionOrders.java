/*
 * Builds two fixed resolution orders and picks between them by reference kind: LOAD and STORE use
 * DEFAULT, and METHOD uses the private METHOD order. Each order has groups for names of one to
 * four parts, each group listing its rule singletons in a fixed sequence. The two orders hold
 * largely the same rules but rank them differently, and each has a few rules the other lacks.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.exception.UnexpectedCodePathException;

public final class TypeNameResolutionOrders {

  /**
   * Group numbers must run 1 to 4 in this sequence, or the TypeNameResolutionOrder constructor
   * throws at class initialisation. In the one-part group NamedScalarOrVoid comes first, ahead of
   * inner classes of the current, enclosing and parent classes and same-namespace top-level types.
   * This group also holds Label and BuiltInSystemSchema, which METHOD lacks. The two-part group
   * starts with VfComponentTypeTwo.
   */
  public static final TypeNameResolutionOrder DEFAULT =
      new TypeNameResolutionOrder(
          new TypeNameResolutionGroup(
              1,
              TypeNameResolveRules.NamedScalarOrVoid.INSTANCE,
              TypeNameResolveRules.InnerClassOfCurrentClass.INSTANCE,
              TypeNameResolveRules.InnerClassOfEnclosingClass.INSTANCE,
              TypeNameResolveRules.ArgumentType.INSTANCE,
              TypeNameResolveRules.InnerClassOfParentClass.INSTANCE,
              TypeNameResolveRules.TopLevelUdtInSameNamespace.INSTANCE,
              TypeNameResolveRules.Label.INSTANCE,
              TypeNameResolveRules.Pre146ListException.INSTANCE,
              TypeNameResolveRules.Pre146ArrayException.INSTANCE,
              TypeNameResolveRules.ArrayException.INSTANCE,
              TypeNameResolveRules.BuiltInSystemSchema.INSTANCE,
              TypeNameResolveRules.SObject.INSTANCE,
              TypeNameResolveRules.FileBaseSystemNamespace.INSTANCE,
              TypeNameResolveRules.FileBaseSchemaNamespace.INSTANCE
              ),
          new TypeNameResolutionGroup(
              2,
              TypeNameResolveRules.VfComponentTypeTwo.INSTANCE,
              TypeNameResolveRules.InnerClassInSameNamespace.INSTANCE,
              TypeNameResolveRules.NamespaceAndTopLevelType.INSTANCE,
              TypeNameResolveRules.SystemLabel.INSTANCE,
              TypeNameResolveRules.LabelNamespace.INSTANCE,
              TypeNameResolveRules.BuiltInNamespace.INSTANCE,
              TypeNameResolveRules.SchemaSObject.INSTANCE,
              TypeNameResolveRules.Pre146SystemArrayException.INSTANCE,
              TypeNameResolveRules.Pre146SystemListException.INSTANCE,
              TypeNameResolveRules.TwoPartSystemExceptions.INSTANCE,
              TypeNameResolveRules.ApexPagesMappedTypes.INSTANCE),
          new TypeNameResolutionGroup(
              3,
              TypeNameResolveRules.PreV148SystemSystemException.INSTANCE,
              TypeNameResolveRules.VfComponentTypeThree.INSTANCE,
              TypeNameResolveRules.FlowInterviewTypeThree.INSTANCE,
              TypeNameResolveRules.NamespaceOuterInner.INSTANCE,
              TypeNameResolveRules.GlobalModuleOuter.INSTANCE,
              TypeNameResolveRules.SystemLabelNamespace.INSTANCE),
          new TypeNameResolutionGroup(
              4,
              TypeNameResolveRules.GlobalModuleOuterInner.INSTANCE,
              TypeNameResolveRules.FlowInterviewTypeFour.INSTANCE));

  /**
   * Order for METHOD references. Its one-part group tries inner and same-namespace classes before
   * NamedScalarOrVoid and moves ArgumentType near the end. It uses BuiltInMethodNamespace where
   * DEFAULT has BuiltInSystemSchema and Label. The two-part group adds InnerClassInSystemNamespace
   * and TwoPartSystemNamespace, puts VfComponentTypeTwo fifth instead of first, and moves
   * SystemLabel and LabelNamespace to the end. The four-part group matches DEFAULT.
   */
  private static final TypeNameResolutionOrder METHOD =
      new TypeNameResolutionOrder(
          new TypeNameResolutionGroup(
              1,
              TypeNameResolveRules.InnerClassOfCurrentClass.INSTANCE,
              TypeNameResolveRules.InnerClassOfEnclosingClass.INSTANCE,
              TypeNameResolveRules.InnerClassOfParentClass.INSTANCE,
              TypeNameResolveRules.TopLevelUdtInSameNamespace.INSTANCE,
              TypeNameResolveRules.NamedScalarOrVoid.INSTANCE,
              TypeNameResolveRules.Pre146ListException.INSTANCE,
              TypeNameResolveRules.Pre146ArrayException.INSTANCE,
              TypeNameResolveRules.ArrayException.INSTANCE,
              TypeNameResolveRules.FileBaseSystemNamespace.INSTANCE,
              TypeNameResolveRules.FileBaseSchemaNamespace.INSTANCE,
              TypeNameResolveRules.ArgumentType.INSTANCE,
              TypeNameResolveRules.BuiltInMethodNamespace.INSTANCE,
              TypeNameResolveRules.SObject.INSTANCE),
          new TypeNameResolutionGroup(
              2,
              TypeNameResolveRules.InnerClassInSameNamespace.INSTANCE,
              TypeNameResolveRules.InnerClassInSystemNamespace.INSTANCE,
              TypeNameResolveRules.TwoPartSystemNamespace.INSTANCE,
              TypeNameResolveRules.NamespaceAndTopLevelType.INSTANCE,
              TypeNameResolveRules.VfComponentTypeTwo.INSTANCE,
              TypeNameResolveRules.BuiltInNamespace.INSTANCE,
              TypeNameResolveRules.SchemaSObject.INSTANCE,
              TypeNameResolveRules.Pre146SystemArrayException.INSTANCE,
              TypeNameResolveRules.Pre146SystemListException.INSTANCE,
              TypeNameResolveRules.TwoPartSystemExceptions.INSTANCE,
              TypeNameResolveRules.ApexPagesMappedTypes.INSTANCE,
              TypeNameResolveRules.SystemLabel.INSTANCE,
              TypeNameResolveRules.LabelNamespace.INSTANCE),
          new TypeNameResolutionGroup(
              3,
              TypeNameResolveRules.NamespaceOuterInner.INSTANCE,
              TypeNameResolveRules.GlobalModuleOuter.INSTANCE,
              TypeNameResolveRules.PreV148SystemSystemException.INSTANCE,
              TypeNameResolveRules.VfComponentTypeThree.INSTANCE,
              TypeNameResolveRules.FlowInterviewTypeThree.INSTANCE,
              TypeNameResolveRules.SystemLabelNamespace.INSTANCE),
          new TypeNameResolutionGroup(
              4,
              TypeNameResolveRules.GlobalModuleOuterInner.INSTANCE,
              TypeNameResolveRules.FlowInterviewTypeFour.INSTANCE));

  /**
   * Holds only static orders and the lookup, so it is never instantiated.
   */
  private TypeNameResolutionOrders() {}

  /**
   * LOAD and STORE share the same DEFAULT object, so any change to DEFAULT affects both kinds of
   * reference.
   */
  public static TypeNameResolutionOrder get(ReferenceType reference) {
    switch (reference) {
      case LOAD:
      case STORE:
        return DEFAULT;
      case METHOD:
        return METHOD;
      // Any other ReferenceType constant throws UnexpectedCodePathException instead of falling
      // back to DEFAULT; a null reference makes the enum switch throw NullPointerException.
      default:
        throw new UnexpectedCodePathException();
    }
  }
}
