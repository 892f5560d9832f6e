/*
 * Builds the generated getter and setter methods behind a property declaration. Each accessor is
 * named by prefixing the property name. Its body is either the written accessor statement, wrapped
 * so it is emitted in system mode, or a synthetic statement that emits instructions to read or
 * write the backing field directly. Trigger units access the field on the trigger instance rather
 * than on this or a static slot. isVoidRef tests whether a type reference names void. The setter's
 * isVoid flag switches its parameter emit type to Object and gives it an explicit void(Object)
 * emit signature.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Loc;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.bcl.TriggerMethods;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.Version;

import java.util.Optional;

import org.objectweb.asm.Opcodes;

public class AccessorFactory {

    private static final String PROPERTY_PREFIX = "__sfdc_";
    private static final String PARAM_NAME = "value";

    /**
     * For example, property Count gives __sfdc_Count. The getter and setter share this name and
     * differ only in parameters and return type.
     */
    public static String name(String name) {
        return PROPERTY_PREFIX + name;
    }

    static Method createSetter(Property definingNode,
                               PropertyDecl body,
                               boolean isVoid,
                               ModifierGroup modifiers) {
        // Both the setter and its statement are optional. A missing setter and a setter without a
        // statement both end as empty, which selects the implicit default below.
        Optional<Stmnt> stmnt = body.setter.map(value -> value.stmnt).orElse(Optional.empty());

        // Add typeref and paramtype emit info
        Parameter formalParameter = Parameter.builder()
                .setDefiningType(definingNode.getDefiningType())
                .setType(body.type)
                .setEmitType(isVoid ? TypeInfos.OBJECT : null)
                .setName(PARAM_NAME)
                .setModifiers(ModifierGroup.builder()
                        .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                        .build())
                .build();
        // orElse evaluates its argument eagerly, so an implicit default statement is built even
        // when an explicit body exists, and it is then discarded. Trigger units get the trigger
        // setter, and all other unit types get the plain field setter.
        Statement setter = stmnt.map(value -> explicitAccessor(definingNode, value))
                .orElse(implicitAccessor(definingNode, definingNode.getDefiningType().getUnitType() == UnitType.TRIGGER
                        ? new DefaultTriggerSetter() : new DefaultSetter()));
        // The setter always returns void and takes one parameter named value. The emit signature
        // is set only when isVoid is true.
        return MethodFactory.create(
                definingNode,
                StandardMethodInfo.builder()
                        .setDefiningType(definingNode.getDefiningType())
                        .setName(Identifier._Identifier(body.name.loc, name(body.name.value)))
                        .setParameters(formalParameter)
                        .setReturnType(TypeInfos.VOID)
                        .setEmitSignature(isVoid ? SignatureFactory.create(name(body.name.value), TypeInfos.VOID, TypeInfos.OBJECT) : null)
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS_PROXIED)
                        .setPropertyAccessor(),
                setter
        );
    }

    /**
     * The getter has no parameters and returns the declared property type. Its body is chosen the
     * same way as the setter's: the written statement if present, otherwise the trigger or plain
     * default.
     */
    static Method createGetter(Property definingNode,
                               PropertyDecl body,
                               ModifierGroup modifiers) {
        Optional<Stmnt> stmnt = body.getter.map(value -> value.stmnt).orElse(Optional.empty());

        Statement getter = stmnt.map(value -> explicitAccessor(definingNode, value))
                .orElse(implicitAccessor(definingNode, definingNode.getDefiningType().getUnitType() == UnitType.TRIGGER
                        ? new DefaultTriggerGetter() : new DefaultGetter()));
        return MethodFactory.create(
                definingNode,
                StandardMethodInfo.builder()
                        .setDefiningType(definingNode.getDefiningType())
                        .setName(Identifier._Identifier(body.name.loc, name(body.name.value)))
                        .setReturnType(Optional.of(body.type))
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS_PROXIED)
                        .setPropertyAccessor(),
                getter
        );
    }

    /**
     * Only the first segment of a class reference is compared, and the comparison ignores case.
     * VOID and Void therefore count as void, and so does a dotted name whose first part is void.
     * An empty name list or any array type gives false.
     */
    static boolean isVoidRef(TypeRef typeRef) {
        return typeRef.match(new TypeRef.MatchBlock<Boolean>() {
            @Override
            public Boolean _case(TypeRef.ClassTypeRef x) {
                return !x.className.isEmpty() && x.className.get(0).value.equalsIgnoreCase("void");
            }

            @Override
            public Boolean _case(TypeRef.ArrayTypeRef x) {
                return false;
            }
        });
    }

    /**
     * Traverse does nothing because there is no child node. Validate marks the statement
     * returnable so the generated method counts as returning a value. Emit hands the property's
     * field info and location to the chosen AccessorEmitter, so the field info must exist by emit
     * time.
     */
    private static Statement implicitAccessor(Property definingNode,
                                              AccessorEmitter accessor) {
        return new Statement(definingNode) {
            @Override
            public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
            }

            @Override
            public Loc getLoc() {
                return definingNode.getLoc();
            }

            @Override
            public void validate(SymbolResolver symbols, ValidationScope scope) {
                setReturnable(Boolean.TRUE);
            }

            @Override
            public void emit(Emitter emitter) {
                accessor.emit(emitter, definingNode.getFieldInfo(), definingNode.getLoc());
            }
        };
    }

    /**
     * The written statement is built once, when the accessor is created. Traversal and validation
     * pass straight through to it, and emission wraps it in SystemModeEmit using the emitter's
     * current type.
     */
    private static Statement explicitAccessor(Property definingNode, Stmnt stmnt) {
        Statement statement = AstNodeFactory.create(definingNode, stmnt);
        return new Statement(definingNode) {
            @Override
            public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
                statement.traverse(visitor, scope);
            }

            @Override
            public void validate(SymbolResolver symbols, ValidationScope scope) {
                setReturnable(statement.isReturnable());
                statement.validate(symbols, scope);
            }

            @Override
            public void emit(Emitter emitter) {
                SystemModeEmit.builder()
                        .setBody(statement)
                        .setType(emitter.getType())
                        .build().emit(emitter);
            }

            @Override
            public Loc getLoc() {
                return statement.getLoc();
            }
        };
    }

    private static class DefaultSetter implements AccessorEmitter {
        @Override
        public void emit(Emitter emitter, FieldInfo fieldInfo, Loc loc) {
            // if the field is final, do a check to make sure that this property can be set
            if (fieldInfo.getModifiers().has(ModifierTypeInfos.FINAL) && VersionUtil.get(emitter).isGreaterThanOrEqual(Version.V160)) {
                // The current field value is loaded for checkFinal. A static field is read with
                // GETSTATIC, and an instance field is read by loading this from slot 0 and then
                // using GETFIELD. The check runs only when the version is at least V160.
                if (fieldInfo.getModifiers().has(ModifierTypeInfos.STATIC)) {
                    emitter.emitField(Loc._SyntheticLoc(), Opcodes.GETSTATIC, fieldInfo);
                } else {
                    emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
                    emitter.emitField(Loc._SyntheticLoc(), Opcodes.GETFIELD, fieldInfo);
                }

                emitter.emit(Loc._SyntheticLoc(), SystemMethods.checkFinal());
            }

            // Slot 0 holds this in an instance setter but holds the value parameter in a static
            // one. For a static field, this single load is the value that PUTSTATIC stores.
            emitter.emitVar(loc, Opcodes.ALOAD, 0);

            // An instance field needs the receiver and then the value, so the parameter is loaded
            // from slot 1 for PUTFIELD.
            if (!fieldInfo.getModifiers().has(ModifierTypeInfos.STATIC)) {
                emitter.emitVar(loc, Opcodes.ALOAD, 1);
                emitter.emitField(loc, Opcodes.PUTFIELD, fieldInfo);
            } else {
                emitter.emitField(loc, Opcodes.PUTSTATIC, fieldInfo);
            }
            emitter.emit(loc, Opcodes.RETURN);
        }
    }

    private static class DefaultTriggerSetter implements AccessorEmitter {
        @Override
        public void emit(Emitter emitter, FieldInfo fieldInfo, Loc loc) {
            // if the field is final, do a check to make sure that this property can be set
            if (fieldInfo.getModifiers().has(ModifierTypeInfos.FINAL) && VersionUtil.get(emitter).isGreaterThanOrEqual(Version.V160)) {
                // The final check reads the field from the trigger instance rather than from this.
                // This applies whatever the field's static modifier is.
                emitter.emit(Loc._SyntheticLoc(), TriggerMethods.getTriggerInstance());
                emitter.emitField(Loc._SyntheticLoc(), Opcodes.GETFIELD, fieldInfo);
                emitter.emit(Loc._SyntheticLoc(), SystemMethods.checkFinal());
            }

            // We're a trigger context, so just set the system field
            emitter.emit(Loc._SyntheticLoc(), TriggerMethods.getTriggerInstance());
            // The receiver is the trigger instance and the value is taken from slot 1, the same
            // layout an instance setter uses.
            emitter.emitVar(loc, Opcodes.ALOAD, 1);
            emitter.emitField(loc, Opcodes.PUTFIELD, fieldInfo);
            emitter.emit(loc, Opcodes.RETURN);
        }
    }

    private static class DefaultTriggerGetter implements AccessorEmitter {
        @Override
        public void emit(Emitter emitter, FieldInfo fieldInfo, Loc loc) {
            // We're a trigger context, so just get the system field
            emitter.emit(Loc._SyntheticLoc(), TriggerMethods.getTriggerInstance());
            // The field is read from the trigger instance whether or not it is marked static.
            emitter.emitField(loc, Opcodes.GETFIELD, fieldInfo);
            emitter.emit(loc, Opcodes.ARETURN);
        }
    }

    private static class DefaultGetter implements AccessorEmitter {
        @Override
        public void emit(Emitter emitter, FieldInfo fieldInfo, Loc loc) {
            // A static field is read with no receiver. An instance field first loads this from
            // slot 0. In both cases ARETURN returns the value as an object reference.
            if (fieldInfo.getModifiers().has(ModifierTypeInfos.STATIC)) {
                emitter.emitField(loc, Opcodes.GETSTATIC, fieldInfo);
            } else {
                emitter.emitVar(loc, Opcodes.ALOAD, 0);
                emitter.emitField(loc, Opcodes.GETFIELD, fieldInfo);
            }
            emitter.emit(loc, Opcodes.ARETURN);
        }
    }

    /**
     * Writes the whole body of an implicit accessor, including its return instruction.
     */
    private interface AccessorEmitter {
        void emit(Emitter emitter, FieldInfo fieldInfo, Loc loc);
    }
}
