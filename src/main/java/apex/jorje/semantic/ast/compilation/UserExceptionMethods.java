/*
 * Builds the three extra constructors of a user exception type as generated Method nodes, each
 * with a bytecode body given as an Emit callback instead of parsed statements. The constructor
 * fixes the list in the order (String), (Exception), (String, Exception), and traverse, validate
 * and emit each walk that list in that order. In each body, local slot 0 is the object being
 * constructed and the parameters follow from slot 1. The parent constructor is looked up only when
 * a body is emitted, from the type the emitter is currently writing.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.MultiStatement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.ThrowableMethods;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.List;

/**
 * The constructors every user exception gets besides the no-argument one: with a message, with a
 * cause, and with both. Each passes the message to the parent's String constructor and sets the
 * cause without going through an override of initCause.
 */
public class UserExceptionMethods implements AstNode {
    /**
     * Message used when a constructor gets a cause but no message.
     */
    static final String DEFAULT_MESSAGE = "Script-thrown exception";

    /**
     * A virtual call to setMessage(String), returning void, declared on the exception type; only
     * PUT_DEFAULT_MESSAGE uses it.
     */
    private static final AsmMethod SET_MESSAGE = AsmMethod.builder()
            .invokeVirtual()
            .setDefiningTypeAsBytecodeMethodName(TypeInfos.EXCEPTION)
            .setFunction("setMessage")
            .setSignature(TypeInfos.VOID, TypeInfos.STRING)
            .build();

    /**
     * Stores the default message on the exception being constructed, which is local 0.
     */
    public static final Emit PUT_DEFAULT_MESSAGE = emitter -> {
        emitter.emitVar(Loc._SyntheticLoc(), Opcodes.ALOAD, 0);
        emitter.push(Loc._SyntheticLoc(), DEFAULT_MESSAGE);
        // setMessage returns void and consumes the receiver and the string, so the operand stack
        // is left as it was before.
        emitter.emit(Loc._SyntheticLoc(), SET_MESSAGE);
    };

    private final TypeInfo definingType;
    private final Loc loc;
    private final List<Method> methods;

    UserExceptionMethods(AstNode definingNode, Loc loc) {
        this.definingType = definingNode.getDefiningType();
        this.loc = loc;
        this.methods = ImmutableList.of(
                constructor(definingNode, emitter -> {
                    // (String) constructor: passes the caller's message in slot 1 straight to the
                    // parent's String constructor.
                    emitter.emitVar(loc, Opcodes.ALOAD, 0);
                    emitter.emitVar(loc, Opcodes.ALOAD, 1);
                    emitter.emit(loc, parentConstructor(emitter));
                }, TypeInfos.STRING),
                constructor(definingNode, emitter -> {
                    // (Exception) constructor: the parent gets the default message, setMessage
                    // stores it once more, and then the cause in slot 1 is attached.
                    emitter.emitVar(loc, Opcodes.ALOAD, 0);
                    emitter.push(loc, DEFAULT_MESSAGE);
                    emitter.emit(loc, parentConstructor(emitter));
                    PUT_DEFAULT_MESSAGE.emit(emitter);
                    initCause(emitter, loc, 1);
                }, TypeInfos.EXCEPTION),
                constructor(definingNode, emitter -> {
                    // (String, Exception) constructor: the message is in slot 1 and the cause in
                    // slot 2.
                    emitter.emitVar(loc, Opcodes.ALOAD, 0);
                    emitter.emitVar(loc, Opcodes.ALOAD, 1);
                    emitter.emit(loc, parentConstructor(emitter));
                    initCause(emitter, loc, 2);
                }, TypeInfos.STRING, TypeInfos.EXCEPTION));
    }

    /**
     * The constructor is global when the type is global and public otherwise. Its body is a
     * MultiStatement with no statements, so only the Emit callback produces code.
     */
    private static Method constructor(AstNode definingNode, Emit body, TypeInfo... parameterTypes) {
        final TypeInfo type = definingNode.getDefiningType();
        final ModifierGroup modifiers = ModifierGroup.builder()
                .addModifiers(type.getModifiers().has(ModifierTypeInfos.GLOBAL)
                        ? ModifierTypeInfos.GLOBAL
                        : ModifierTypeInfos.PUBLIC)
                .build();
        return MethodFactory.create(
                definingNode,
                StandardMethodInfo.builder()
                        .setDefiningType(type)
                        .setConstructor()
                        .setNamedParameterTypes(parameterTypes)
                        .setModifiers(modifiers)
                        .setGenerated(Generated.INTERNAL),
                new MultiStatement(definingNode, Loc._SyntheticLoc(), ImmutableList.of(), body));
    }

    /**
     * The String constructor of the parent; the internal exception type is emitted as the
     * runtime's exception class.
     */
    private static AsmMethod parentConstructor(Emitter emitter) {
        // The supertype of the type being emitted. For example, when it is the internal
        // APEX_EXCEPTION, the call goes to the (String) constructor of TypeInfos.EXCEPTION.
        final TypeInfo parentType = emitter.getType().parents().superType();
        return ObjectMethods.constructor(
                TypeInfoEquivalence.isEquivalent(parentType, InternalTypeInfos.APEX_EXCEPTION)
                        ? TypeInfos.EXCEPTION
                        : parentType,
                TypeInfos.STRING);
    }

    /**
     * causePosition is the local slot of the cause parameter: 1 for the (Exception) constructor
     * and 2 for (String, Exception).
     */
    private static void initCause(Emitter emitter, Loc loc, int causePosition) {
        emitter.emitVar(loc, Opcodes.ALOAD, 0);
        emitter.emitVar(loc, Opcodes.ALOAD, causePosition);
        emitter.emit(loc, ThrowableMethods.initCause());
        // initCause answers the exception itself, which nothing uses.
        emitter.emit(loc, Opcodes.POP);
    }

    public List<Method> getMethods() {
        return methods;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The pop sits in finally, so the scope stays balanced even when a method's traversal
        // throws.
        scope.push(this);
        try {
            for (Method method : methods) {
                method.traverse(visitor, scope);
            }
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            for (Method method : methods) {
                method.validate(symbols, scope);
            }
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // No scope push here; each constructor is written in list order.
        for (Method method : methods) {
            method.emit(emitter);
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Loc getLoc() {
        return loc;
    }
}
