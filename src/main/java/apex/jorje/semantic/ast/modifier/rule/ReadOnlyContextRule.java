/*
 * Validates ReadOnly on methods along two paths. Static methods must also carry webService or
 * RemoteAction, which is checked through AnnotationRules.requiredAnyModifier. Any other method
 * must be a Schedulable class's execute method taking a single SchedulableContext, or it gets the
 * invalid.read.only error. Field and type contexts throw.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Iterables;

public class ReadOnlyContextRule implements AnnotationContextRule {

    private static final ReadOnlyContextRule INSTANCE = new ReadOnlyContextRule();

    private ReadOnlyContextRule() { }

    public static ReadOnlyContextRule get() {
        return INSTANCE;
    }

    @Override
    public void validate(MethodContext context) {
        // The static path ends here; none of the Schedulable checks apply to static methods.
        if (context.getModifiers().has(ModifierTypeInfos.STATIC)) {
            AnnotationRules
                    .requiredAnyModifier(ModifierTypeInfos.WEB_SERVICE, AnnotationTypeInfos.REMOTE_ACTION)
                    .validate(context, context.getModifiers(), AnnotationTypeInfos.READ_ONLY.toString());
            return;
        }

        // Both types are looked up relative to the defining type before any check runs, even for
        // methods that then fail on their name.
        TypeInfo schedulable = context.getSymbols()
                                      .lookupTypeInfo(context.getDefiningType(),
                                                      InternalTypeInfos.SYSTEM_SCHEDULABLE);
        TypeInfo schedulableContext = context.getSymbols()
                                             .lookupTypeInfo(context.getDefiningType(),
                                                             InternalTypeInfos.SYSTEM_SCHEDULABLE_CONTEXT);

        // Check the name of the method that is annotated
        if (!context.getMethodInfo().getName().equalsIgnoreCase("execute")
                // Check there is exactly one method argument
                || context.getMethodInfo().getParameters().size() != 1
                // Check that the type of the method annotated is Schedulable
                || !Distance.get().canAssign(context.getDefiningType(),
                                             context.getDefiningType(),
                                             schedulable)
                // Finally check that the argument is a SchedulableContext
                || !TypeInfoEquivalence.isEquivalent(Iterables.getOnlyElement(context.getMethodInfo()
                                                                                     .getParameterTypes()),
                                                     schedulableContext)) {
            context.addNodeError(I18nSupport
                                         .getLabel("invalid.read.only"));
        }
    }

    @Override
    public void validate(FieldContext context) {
        throw new UnexpectedCodePathException();
    }

    @Override
    public void validate(TypeContext context) {
        throw new UnexpectedCodePathException();
    }
}
