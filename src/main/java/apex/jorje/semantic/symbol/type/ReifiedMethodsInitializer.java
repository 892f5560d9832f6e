/*
 * Builds the method table for a reified generic type by cloning each method of its root unreified
 * type, with type-argument placeholders in return and parameter types replaced by concrete types.
 * `get` turns the input into a generic type and hands it and its root unreified type to
 * `createClonedMethods`. That method gets a placeholder-to-concrete resolution map and wraps each
 * original method in a `ReifiedMethodInfo` bound to the target type. It adds each clone to a fresh
 * table and resolves that table.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.ReifiedMethodInfo;
import apex.jorje.semantic.symbol.type.common.ArgumentTypeInfoConverter;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;

import com.google.common.base.Equivalence;

import java.util.Map;

public class ReifiedMethodsInitializer implements Initializer<MethodTable, TypeInfo> {
  @Override
  public MethodTable get(TypeInfo inputType) {
    GenericTypeInfo type = GenericTypeInfoUtil.asGenericType(inputType);
    // This check runs only with assertions enabled; without them, an input that has no unreified
    // type goes on to the cloning step.
    assert type.getUnreifiedType()
        != null : "using an unreified type for a reified table makes no sense";
    // Cloning from the root rather than the direct parent lets chained reifications resolve in one
    // step: Foo<P,R> reified as <K,Integer> and then as <String,Integer> yields m(String):
    // Integer.
    return createClonedMethods(type, type.getRootUnreifiedType());
  }

  private MethodTable createClonedMethods(GenericTypeInfo targetType, TypeInfo rootUnreifiedType) {
    // The keys are Guava Equivalence wrappers, so a lookup matches under that equivalence rather
    // than the types' own equals.
    Map<Equivalence.Wrapper<? extends TypeInfo>, TypeInfo> unparameterizedToParameterized =
        ArgumentTypeInfoConverter.getResolutionMap(
            targetType, rootUnreifiedType);

    MethodTable clonedMethods = MethodTableFactory.createForType(targetType);

    for (MethodInfo method : rootUnreifiedType.methods().all()) {
      MethodInfo cloneMethod =
          new ReifiedMethodInfo(
              method,
              ArgumentTypeInfoConverter.convertType(
                  unparameterizedToParameterized, method.getReturnType()),
              ArgumentTypeInfoConverter.convertParameters(
                  unparameterizedToParameterized, method.getParameters()),
              targetType);
      // A clone whose signature clashes with one already added makes `throwIfError` throw, and
      // table creation stops there.
      clonedMethods.addNoDuplicatesAllowed(cloneMethod).throwIfError();
    }

    return clonedMethods.resolve();
  }
}
