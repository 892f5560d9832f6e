/*
 * Models a trigger in the semantic tree and carries it through three passes: traverse, validate
 * and emit. The constructor builds the trigger's own type and resolves its usages. It collects the
 * body members through UserTriggerMembers, which needs triggerType, and AdditionalInfo then takes
 * its inner types and properties. traverse and emit walk the same member lists in a fixed order:
 * inner types, fields, properties, methods, then additional info. targetType is assigned only
 * inside validate, so emit reads whatever validate left there, which is null if validate returned
 * early or never ran.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.Constants;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.TriggerUsage;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class UserTrigger extends Compilation {

    private final TypeInfo triggerType;
    private final Loc loc;
    private final Identifier name;
    private final Identifier targetName;
    private final List<TriggerUsage> usages;
    private final UserTriggerMembers members;
    private final AdditionalInfo additionalInfo;
    private final ModifierNode modifiers;

    /**
     * The only mutable field. It is set in validate once the target resolves to a concrete
     * SObject, and it stays null on every error path.
     */
    private TypeInfo targetType;

    public UserTrigger(Errors errors, SourceFile source, CompilationUnit.TriggerDeclUnit trigger) {
        this.loc = trigger.loc;
        this.name = trigger.name;
        this.triggerType = StandardTypeInfoImpl
                .builder()
                .setFileBase(source, trigger)
                .build();
        this.targetName = trigger.target;
        // Usages are resolved once, at construction, and any problems are reported into the
        // supplied errors.
        this.usages = TriggerUsageCalculator
                .get()
                .resolve(errors, this, trigger.usages);
        // Members must be built after triggerType because the synthetic invoke method and
        // constructor are defined on it. They must be built before additionalInfo, which reads
        // their inner types and properties.
        this.members = UserTriggerMembers.create(this, errors, source, triggerType, trigger);
        this.additionalInfo = AdditionalInfo
                .builder()
                .setDefiningType(triggerType)
                .setInnerTypes(members.getInnerTypes())
                .setProperties(members.getProperties())
                .build();
        this.modifiers = new ModifierNode(this, triggerType.getModifiers());
    }

    public Identifier getTargetName() {
        return targetName;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The push comes before the visit, and the pop sits in finally, so the scope stays
        // balanced even when a visitor throws.
        scope.push(this);
        try {
            // A false return skips every child, but visitEnd below still runs for this node.
            if (visitor.visit(this, scope)) {
                modifiers.traverse(visitor, scope);
                for (Compilation innerType : members.getInnerTypes()) {
                    innerType.traverse(visitor, scope);
                }
                for (Field field : members.getFields()) {
                    field.traverse(visitor, scope);
                }
                for (Property property : members.getProperties()) {
                    property.traverse(visitor, scope);
                }
                for (Method method : members.getMethods()) {
                    method.traverse(visitor, scope);
                }
                additionalInfo.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        }
        finally {
            scope.pop(this);
        }
    }


    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            // The trigger name is checked first, and an invalid name stops validation before the
            // target is looked up.
            scope.getErrors().addIfError(this, name.loc,
                    IdentifierValidator.get().validate(triggerType, name, IdentifierValidator.Type.TRIGGER, true));
            if (scope.getErrors().isInvalid(this)) {
                return;
            }

            // The target is resolved as a two-part name under Schema, relative to the trigger's
            // type. For example, a target of Account is looked up as Schema.Account.
            TypeInfo foundTypeInfo = symbols.lookupTypeInfoIdentifiers(getDefiningType(),
                    ImmutableList.of(Constants.SCHEMA, targetName));
            if (!foundTypeInfo.isResolved()) {
                scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(foundTypeInfo));
                return;
            }
            // A target that resolves but is not a concrete SObject is rejected with its own
            // message, and targetType stays null.
            if (!SObjectTypeInfoUtil.isConcreteSObject(foundTypeInfo)) {
                scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.trigger.object", foundTypeInfo));
                return;
            }
            // This assignment is reached only when both checks above have passed.
            targetType = foundTypeInfo;

            for (Compilation innerType : members.getInnerTypes()) {
                innerType.validate(symbols, scope);
            }
            for (Field field : members.getFields()) {
                field.validate(symbols, scope);
            }
            for (Property property : members.getProperties()) {
                property.validate(symbols, scope);
            }
            for (Method method : members.getMethods()) {
                method.validate(symbols, scope);
            }
            additionalInfo.validate(symbols, scope);
            // Modifiers are validated last here, although traverse and emit handle them first.
            modifiers.validate(symbols, scope);
        }
        finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        final CompilationOutput.Builder output = CompilationOutput.builder(triggerType);
        // The cast relies on targetType having been set by a successful validate.
        output.setTriggerInfo((SObjectTypeInfo) targetType, usages);

        final TypeStack.TypeContext clazz = TypeStack.TypeContext.builder().setType(triggerType).build();
        // Pushing this context makes the members below emit into clazz's class writer, and the
        // push is undone in finally.
        emitter.getTypeStack().push(clazz);
        try {
            // The annotation visitor points at the class writer only while modifiers emit, and it
            // is unset before any member is emitted.
            emitter.getAnnotationVisitor().set(clazz.getClassWriter());
            modifiers.emit(emitter);
            emitter.getAnnotationVisitor().unset();
            for (Compilation innerType : members.getInnerTypes()) {
                innerType.emit(emitter);
                // Each inner type is recorded in the output right after it emits.
                output.addInnerType(innerType);
            }
            for (Field field : members.getFields()) {
                field.emit(emitter);
            }
            for (Property property : members.getProperties()) {
                property.emit(emitter);
            }
            for (Method method : members.getMethods()) {
                method.emit(emitter);
            }
            additionalInfo.emit(emitter);
        }
        finally {
            emitter.getTypeStack().pop();
            // Because this is in finally, the output is set even when an emit step throws, and it
            // holds whatever bytes and code locations were written up to that point.
            setOutput(output
                    .setBytes(clazz.getClassWriter().toByteArray())
                    .setLines(clazz.getKnownCodeLocations())
                    .build()
            );
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return triggerType;
    }

    @Override
    public Loc getLoc() {
        return loc;
    }

    public TypeInfo getTargetType() {
        return targetType;
    }

    public Identifier getName() {
        return name;
    }

    public UserTriggerMembers getMembers() {
        return members;
    }
}
