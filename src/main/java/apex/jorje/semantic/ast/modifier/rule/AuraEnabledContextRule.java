/*
 * Checks the context of AURA_ENABLED methods and fields through a shared singleton. A non-static
 * method must be named get followed by a property name, must take no parameters, and must not
 * share that property name with an AURA_ENABLED field. Type acceptance is then handed to
 * AnnotationRuleUtil with visitors for parameters and return type; fields use the return-type
 * visitor alone. Being called with a type context is treated as an unexpected code path.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuraEnabledContextRule implements AnnotationContextRule {

  private static final AuraEnabledContextRule INSTANCE = new AuraEnabledContextRule();

  /**
   * Case-insensitive; group 1 is everything after the prefix and may be empty. Example: "getName"
   * gives "Name", "GETx" gives "x", and "fetchName" does not match.
   */
  private static final Pattern AURA_PROPERTY_NAME = Pattern.compile("(?i)get(.*)");

  /**
   * Accepts any type; used for the parameters of non-static methods, whose parameter count is
   * checked separately.
   */
  private static final TypeInfoVisitor<Boolean> NOOP =
      new TypeInfoVisitor.Default<Boolean>() {

        @Override
        protected Boolean _default(TypeInfo type) {
          return true;
        }
      };

  /**
   * Accepts standard and sObject types, scalars that are void or have an XML type, and generics
   * other than Set whose type arguments are all accepted in turn. Any other type is rejected, and
   * internal types throw. Example: List<Set<String>> fails because the Set argument fails.
   */
  private static final TypeInfoVisitor<Boolean> VISITOR =
      new TypeInfoVisitor.Default<Boolean>() {

        @Override
        public Boolean visit(StandardTypeInfo type) {
          return true;
        }

        @Override
        public Boolean visit(GenericTypeInfo type) {
          // Recurses into the type arguments with this same visitor, so nesting is checked at
          // every depth.
          return type.getBasicType() != BasicType.SET && type.acceptArguments(this);
        }

        @Override
        public Boolean visit(SObjectTypeInfo type) {
          return true;
        }

        @Override
        public Boolean visit(ScalarTypeInfo type) {
          return type.getBasicType() == BasicType.VOID || type.getBasicType().getXmlType() != null;
        }

        @Override
        public Boolean visit(InternalTypeInfo type) {
          throw new UnsupportedOperationException();
        }

        @Override
        protected Boolean _default(TypeInfo type) {
          return false;
        }
      };

  private AuraEnabledContextRule() {}

  public static AuraEnabledContextRule get() {
    return INSTANCE;
  }

  @Override
  public void validate(MethodContext context) {
    final MethodInfo method = context.getMethodInfo();
    assert !method.isConstructor();

    // Non-static methods get the naming, field and parameter checks; static methods skip them, and
    // their parameters must pass VISITOR.
    if (method.getModifiers().not(ModifierTypeInfos.STATIC)) {
      Matcher matcher = AURA_PROPERTY_NAME.matcher(method.getName());

      if (!matcher.matches()) {
        context.addNodeError(
            I18nSupport.getLabel("non.static.aura.method.must.begin.with.get"));
      } else {
        // The property name keeps the case it has in the method name.
        final String propertyName = matcher.group(1);

        final FieldInfo field =
            context
                .getDefiningType()
                .fields()
                .get(context.getSymbols(), context.getDefiningType(), propertyName, false);
        // Reports a clash only when the same-named field is itself AURA_ENABLED.
        if (field != null && field.getModifiers().has(AnnotationTypeInfos.AURA_ENABLED)) {
          // Can't have both method and field with the same name
          context.addNodeError(I18nSupport.getLabel("aura.duplicate.method.field", propertyName));
        }
      }

      // Checked whether or not the name matched, so one method can collect several errors.
      if (!method.getParameters().isEmpty()) {
        context.addNodeError(
            I18nSupport.getLabel("non.static.aura.method.cannot.have.params"));
      }

      // Parameters are accepted unconditionally by NOOP; only the return type is held to VISITOR.
      AnnotationRuleUtil.validate(context, AnnotationTypeInfos.AURA_ENABLED, NOOP, VISITOR);
    } else {
      AnnotationRuleUtil.validate(context, AnnotationTypeInfos.AURA_ENABLED, VISITOR, VISITOR);
    }
  }

  @Override
  public void validate(FieldContext context) {
    AnnotationRuleUtil.validate(context, AnnotationTypeInfos.AURA_ENABLED, VISITOR);
  }

  @Override
  public void validate(TypeContext context) {
    throw new UnexpectedCodePathException();
  }
}
