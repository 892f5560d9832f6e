/*
 * Turns an unresolved type into the localized messages that explain why it failed to resolve. It
 * uses a TypeInfoVisitor that gives every non-generic kind a single unresolved-type label. For a
 * generic type it checks, in order: a missing base type, an unresolved base, missing arguments, a
 * wrong argument count, excess nesting depth, and finally unresolved arguments. It recurses into
 * getErrors for the base or for each argument.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

public class UnresolvedErrorCalculator {

  /**
   * Resolved entries are skipped, so the single-type overload's precondition holds; an empty or
   * fully resolved list yields an empty result.
   */
  public static List<String> getErrors(List<TypeInfo> types) {
    List<String> errors = Lists.newArrayList();
    for (TypeInfo type : types) {
      if (!type.isResolved()) {
        errors.addAll(getErrors(type));
      }
    }
    return errors;
  }

  /**
   * Do not call this method when a type is resolved! Assert will explode
   */
  public static List<String> getErrors(TypeInfo type) {
    // This precondition is only checked when the JVM runs with assertions enabled.
    assert !type.isResolved() : "asking for unresolved errors on a resolved type";

    return type.accept(new TypeInfoVisitor.Default<List<String>>() {
      @Override
      protected List<String> _default(TypeInfo type) {
        // The label receives the type object itself, where the generic branches below pass names.
        return Collections.singletonList(I18nSupport.getLabel("invalid.unresolved.type", type));
      }

      @Override
      public List<String> visit(GenericTypeInfo type) {
        TypeInfo unreifiedType = type.getUnreifiedType();

        // this is our log message for raw types
        if (unreifiedType == null) {
          // A type still holding placeholders is reported by Apex name as unresolved; otherwise it
          // is reported as type arguments given to a non-generic type.
          return Collections.singletonList(
              TypeInfoUtil.containsPlaceholders(type)
                  ? I18nSupport.getLabel("invalid.unresolved.type", type.getApexName())
                  : I18nSupport.getLabel(
                      "type.arguments.for.non.parameterized.type",
                      TypeNameUtil.nonGenericApexName(type)));
        }

        List<String> errors = Lists.newArrayList();

        if (!unreifiedType.isResolved()) {
          // Only the base type's errors are returned here; unresolved type arguments are not
          // reported alongside them.
          return getErrors(unreifiedType);
        }

        // this isn't resolved, so either it doesn't have type arguments or we
        // have the wrong number of type arguments
        if (type.getTypeArguments().isEmpty()) {
          assert !unreifiedType.getTypeArguments().isEmpty()
              : "we created an unresolved type that was resolved";
          errors.add(
              I18nSupport.getLabel(
                  "no.type.arguments.for.parameterized.type",
                  type));
          return errors;
        }

        // Example: a base declaring K and V, used with one argument, gives argumentCount 2 against
        // 1 and produces the invalid-count label with 2 and 1.
        int argumentCount = unreifiedType.getTypeArguments().size();
        if (argumentCount == 0) {
          errors.add(
              I18nSupport.getLabel(
                  "type.arguments.for.non.parameterized.type",
                  TypeNameUtil.nonGenericApexName(type)));
        } else if (argumentCount != type.getTypeArguments().size()) {
          errors.add(
              I18nSupport.getLabel(
                  "invalid.parameterized.type.count",
                  TypeNameUtil.nonGenericApexName(type),
                  argumentCount,
                  type.getTypeArguments().size()));
        } else {
          // The counts match, so nesting depth is checked before the arguments; a type deeper than
          // MAX_SIZE yields only the depth message.
          int depth = GenericTypeInfoDepthCalculator.calculate(type);
          if (depth > GenericTypeInfo.MAX_SIZE) {
            return Collections.singletonList(
                I18nSupport.getLabel("parameterized.type.too.deep", type, depth));
          }

          for (TypeInfo argumentType : type.getTypeArguments()) {
            if (!argumentType.isResolved()) {
              errors.addAll(getErrors(argumentType));
            }
          }
        }

        // Matching counts, acceptable depth and all arguments resolved would leave the list empty
        // and trip this assert.
        assert !errors.isEmpty() : "we are not resolved but there were no errors";

        return errors;
      }
    });
  }
}
