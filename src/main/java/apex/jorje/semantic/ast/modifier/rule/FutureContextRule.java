/*
 * Checks FUTURE methods through a shared singleton; field and type contexts are treated as
 * unexpected code paths. Each parameter must be one of a fixed set of scalar types, or a map or
 * collection whose type arguments all come from that set. The return type must be void. Both tests
 * are visitors passed, parameter first, to AnnotationRuleUtil.validate.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Equivalence;

import java.util.Set;

public class FutureContextRule implements AnnotationContextRule {

  private FutureContextRule() {}

  public static FutureContextRule get() {
    return INSTANCE;
  }

  @Override
  public void validate(MethodContext context) {
    AnnotationRuleUtil.validate(context, AnnotationTypeInfos.FUTURE, PARAMETER_TYPE_VISITOR, RETURN_TYPE_VISITOR);
  }

  @Override
  public void validate(FieldContext context) {
    throw new UnexpectedCodePathException();
  }

  @Override
  public void validate(TypeContext context) {
    throw new UnexpectedCodePathException();
  }

  /**
   * Created before the later static fields are initialized; this works because the constructor
   * touches none of them.
   */
  private static final FutureContextRule INSTANCE = new FutureContextRule();

  /**
   * Stored as equivalence wrappers, so membership follows TypeInfoEquivalence rather than plain
   * equals.
   */
  private static final Set<Equivalence.Wrapper<? extends TypeInfo>> SUPPORTED_TYPES =
      TypeInfoEquivalence.wrapAllAsSet(
          TypeInfos.INTEGER,
          TypeInfos.LONG,
          TypeInfos.DOUBLE,
          TypeInfos.DECIMAL,
          TypeInfos.TIME,
          TypeInfos.DATE,
          TypeInfos.DATE_TIME,
          TypeInfos.BOOLEAN,
          TypeInfos.STRING,
          TypeInfos.ID,
          TypeInfos.BLOB);

  private static final TypeInfoVisitor<Boolean> PARAMETER_TYPE_VISITOR =
      new TypeInfoVisitor.Default<Boolean>() {

        @Override
        protected Boolean _default(TypeInfo type) {
          return false;
        }

        @Override
        public Boolean visit(ScalarTypeInfo type) {
          return SUPPORTED_TYPES.contains(type.getEquivalenceWrapper());
        }

        @Override
        public Boolean visit(GenericTypeInfo type) {
          // Only one level of type arguments is checked. Example: List<Integer> and Map<Id,
          // String> pass, while List<List<Integer>> fails because its argument is not in
          // SUPPORTED_TYPES.
          return CollectionTypeInfoUtil.isMapOrCollection(type)
              && MoreIterables.ensureNone(
                  type.getTypeArguments(),
                  argumentType -> !SUPPORTED_TYPES.contains(argumentType.getEquivalenceWrapper()));
        }
      };

  private static final TypeInfoVisitor<Boolean> RETURN_TYPE_VISITOR =
      new TypeInfoVisitor.Default<Boolean>() {

        @Override
        protected Boolean _default(TypeInfo type) {
          // Only _default is overridden, so every kind of return type is compared with VOID and
          // nothing else is accepted.
          return type.equals(TypeInfos.VOID);
        }
      };
}
