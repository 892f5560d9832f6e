package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.BooleanMethods;
import apex.jorje.semantic.bcl.IntegerMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.HashSet;
import java.util.Set;

import shaded.org.objectweb.asm.ClassWriter;
import shaded.org.objectweb.asm.MethodVisitor;
import shaded.org.objectweb.asm.Opcodes;
import shaded.org.objectweb.asm.Type;

/**
 * Writes a bridge method for each instance method of a type that overrides a super type method,
 * or implements an interface method, which is emitted under another descriptor. The bridge has the
 * overridden method's name and descriptor, casts the arguments and calls the overriding method, so
 * calls made through the super type reach it. An Apex equals or hashCode also gets the Java Object
 * method of its name. It is written from the resolved method tables and has nothing to validate.
 */
public class BridgeMethodCreator implements AstNode {
    private final AstNode definingNode;

    public BridgeMethodCreator(AstNode definingNode) {
        this.definingNode = definingNode;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Pushed and popped with no visit: visitors never see this node and it has no children.
        scope.push(this);
        scope.pop(this);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
    }

    @Override
    public void emit(Emitter emitter) {
        final TypeInfo type = getDefiningType();
        final ClassWriter classWriter = emitter.getTypeStack().peek().getClassWriter();

        // Methods the type already has under a name and descriptor need no bridge there.
        final Set<String> written = new HashSet<>();
        // Every method is seeded, static ones included, so no bridge is written with the name and
        // descriptor of a method the class already has.
        for (MethodInfo method : type.methods().all()) {
            written.add(key(method.getAsmMethod()));
        }

        final TypeInfo superType = type.parents().superType();
        // Only instance methods get bridges.
        for (MethodInfo method : type.methods().instance()) {
            if (superType != null) {
                // Matched by Apex signature, so the super method may have a different descriptor.
                final MethodInfo overridden = superType.virtualMethods().get(method.getSignature());
                if (overridden != null) {
                    emitBridge(classWriter, written, overridden, method);
                }
            }
            if (method.getMethodInterface() != null) {
                emitBridge(classWriter, written, method.getMethodInterface(), method);
            }
            // Tried for every instance method, whether or not it overrides anything.
            emitObjectBridge(classWriter, written, type, method.getAsmMethod());
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingNode.getDefiningType();
    }

    @Override
    public Loc getLoc() {
        return definingNode.getLoc();
    }

    /**
     * Only reference types are cast; a descriptor that differs in arity or in a primitive type
     * cannot be bridged by a cast and is left alone.
     */
    private static void emitBridge(ClassWriter classWriter, Set<String> written, MethodInfo overridden,
            MethodInfo method) {
        final AsmMethod bridge = overridden.getAsmMethod();
        final AsmMethod target = method.getAsmMethod();
        final String bridgeDescriptor = bridge.signature.getValue();
        final String targetDescriptor = target.signature.getValue();

        final Type[] bridgeArguments = Type.getArgumentTypes(bridgeDescriptor);
        final Type[] targetArguments = Type.getArgumentTypes(targetDescriptor);
        final Type bridgeReturn = Type.getReturnType(bridgeDescriptor);
        final Type targetReturn = Type.getReturnType(targetDescriptor);
        if (bridgeArguments.length != targetArguments.length || !castable(bridgeReturn, targetReturn)) {
            return;
        }
        for (int i = 0; i < bridgeArguments.length; i++) {
            if (!castable(bridgeArguments[i], targetArguments[i])) {
                return;
            }
        }
        // Added only after the cast checks pass. A bridge whose descriptor equals the target's is
        // already in the set and is skipped, so a method is never bridged to itself.
        if (!written.add(key(bridge))) {
            return;
        }

        final MethodVisitor visitor = classWriter.visitMethod(
                Opcodes.ACC_PUBLIC | Opcodes.ACC_SYNTHETIC | Opcodes.ACC_BRIDGE,
                bridge.function,
                bridgeDescriptor,
                null,
                null);
        visitor.visitCode();
        // Slot 0 is this; arguments start at 1.
        visitor.visitVarInsn(Opcodes.ALOAD, 0);
        int slot = 1;
        for (int i = 0; i < bridgeArguments.length; i++) {
            // getOpcode picks the load for the type: ILOAD, LLOAD, FLOAD, DLOAD or ALOAD.
            visitor.visitVarInsn(bridgeArguments[i].getOpcode(Opcodes.ILOAD), slot);
            if (!bridgeArguments[i].equals(targetArguments[i])) {
                visitor.visitTypeInsn(Opcodes.CHECKCAST, targetArguments[i].getInternalName());
            }
            // long and double take two slots. For (JLjava/lang/String;) the long loads from 1 and
            // the string from 3.
            slot += bridgeArguments[i].getSize();
        }
        visitor.visitMethodInsn(target.opcode, target.definingType, target.function, targetDescriptor,
                target.definerInterface);
        visitor.visitInsn(bridgeReturn.getOpcode(Opcodes.IRETURN));
        // The zeros rely on the ClassWriter computing the real stack and local sizes.
        visitor.visitMaxs(0, 0);
        visitor.visitEnd();
    }

    /**
     * An Apex equals or hashCode answers a boxed Boolean or Integer; Java's Object method of that
     * name, which the runtime's collections call, gets a bridge that calls it and unboxes the answer.
     */
    private static void emitObjectBridge(ClassWriter classWriter, Set<String> written, TypeInfo type, AsmMethod method) {
        final String descriptor = method.signature.getValue();
        // Names match case-insensitively, as Apex does. The descriptor must still match the bridge
        // target exactly.
        if ("equals".equalsIgnoreCase(method.function)
                && descriptor.equals(ObjectMethods.equalsBridge(type, method.function).signature.getValue())) {
            emitUnboxingBridge(classWriter, written, ObjectMethods.javaEquals(),
                    ObjectMethods.equalsBridge(type, method.function), BooleanMethods.booleanValue());
        } else if ("hashCode".equalsIgnoreCase(method.function)
                && descriptor.equals(ObjectMethods.hashCodeBridge(type, method.function).signature.getValue())) {
            emitUnboxingBridge(classWriter, written, ObjectMethods.javaHashCode(),
                    ObjectMethods.hashCodeBridge(type, method.function), IntegerMethods.intValue());
        }
    }

    private static void emitUnboxingBridge(ClassWriter classWriter, Set<String> written, AsmMethod bridge,
            AsmMethod target, AsmMethod unbox) {
        // Written once per class, even when several methods qualify.
        if (!written.add(key(bridge))) {
            return;
        }
        final String descriptor = bridge.signature.getValue();
        final MethodVisitor visitor = classWriter.visitMethod(
                Opcodes.ACC_PUBLIC | Opcodes.ACC_SYNTHETIC | Opcodes.ACC_BRIDGE,
                bridge.function,
                descriptor,
                null,
                null);
        visitor.visitCode();
        visitor.visitVarInsn(Opcodes.ALOAD, 0);
        int slot = 1;
        for (Type argument : Type.getArgumentTypes(descriptor)) {
            visitor.visitVarInsn(argument.getOpcode(Opcodes.ILOAD), slot);
            slot += argument.getSize();
        }
        // The target leaves a boxed answer on the stack, and the unbox call turns it into the
        // primitive that the return needs.
        for (AsmMethod call : new AsmMethod[] {target, unbox}) {
            visitor.visitMethodInsn(call.opcode, call.definingType, call.function, call.signature.getValue(),
                    call.definerInterface);
        }
        // The return opcode comes from the Java method's descriptor, so it is IRETURN for both
        // boolean and int.
        visitor.visitInsn(Type.getReturnType(descriptor).getOpcode(Opcodes.IRETURN));
        visitor.visitMaxs(0, 0);
        visitor.visitEnd();
    }

    /**
     * Equal types need no cast; otherwise both must be references.
     */
    private static boolean castable(Type from, Type to) {
        return from.equals(to) || (isReference(from) && isReference(to));
    }

    private static boolean isReference(Type type) {
        return type.getSort() == Type.OBJECT || type.getSort() == Type.ARRAY;
    }

    private static String key(AsmMethod method) {
        // Name followed by descriptor, e.g. equals(Ljava/lang/Object;)Z.
        return method.function + method.signature.getValue();
    }
}
