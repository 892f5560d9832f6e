package apex.jorje.semantic.ast.context;

import apex.jorje.data.Loc;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shaded.org.objectweb.asm.MethodVisitor;
import shaded.org.objectweb.asm.Opcodes;
import shaded.org.objectweb.asm.Type;

/**
 * While proxy mode is on, calls from the code being emitted to methods of other Apex types go
 * through static proxy methods of the type being emitted, one per target method. The proxy takes
 * the receiver, for an instance method, followed by the arguments, and makes the call itself.
 * {@link #emit()} writes the proxies collected so far into the current type.
 */
public class ProxyMethodTable {
    /**
     * Proxies are named proxy$0, proxy$1 and so on, in the order they are created.
     */
    private static final String PREFIX = "proxy$";

    private final Emitter emitter;
    /**
     * Keyed by the target's bytecode owner, name and descriptor, in the order first used.
     */
    private final Map<String, Proxy> proxies;
    private boolean proxy;

    public ProxyMethodTable(Emitter emitter) {
        this.emitter = emitter;
        this.proxies = new LinkedHashMap<>();
        this.proxy = false;
    }

    public void setProxy(boolean proxy) {
        this.proxy = proxy;
    }

    /**
     * Returns the proxy to call in place of the method, or null when the method is called
     * directly: outside proxy mode, for constructors, for methods of the calling type itself and
     * for receivers that are not Apex objects.
     */
    public MethodInfo get(Loc loc, TypeInfo definingType, TypeInfo targetType, MethodInfo method) {
        // Each of these cases is called directly and creates no proxy entry.
        if (!proxy
                || method.isConstructor()
                || !targetType.getBasicType().isApexObject()
                || TypeInfoEquivalence.isEquivalent(definingType, method.getDefiningType())) {
            return null;
        }

        final AsmMethod target = method.getAsmMethod();
        // For example, owner a/B, function m and descriptor (I)V give the key a/B.m(I)V.
        final String key = target.definingType + "." + target.function + target.signature.getValue();
        Proxy found = proxies.get(key);
        if (found == null) {
            // The name uses the size before the put, so the first proxy is proxy$0. Numbering
            // restarts after emit clears the table.
            found = new Proxy(createProxyInfo(definingType, targetType, method), target);
            proxies.put(key, found);
        }
        return found.info;
    }

    private MethodInfo createProxyInfo(TypeInfo definingType, TypeInfo targetType, MethodInfo method) {
        final boolean isStatic = method.getModifiers().has(ModifierTypeInfos.STATIC);
        final List<TypeInfo> parameterTypes = new ArrayList<>();
        // An instance target takes its receiver, typed as the target type, as the first parameter.
        // A static target takes no receiver.
        if (!isStatic) {
            parameterTypes.add(targetType);
        }
        // Uses the emit signature so that the proxy's descriptor matches the bytecode call.
        parameterTypes.addAll(method.getEmitSignature().getParameterTypes());

        return StandardMethodInfo.builder()
                .setDefiningType(definingType)
                .setName(PREFIX + proxies.size())
                .setReturnType(method.getEmitSignature().getReturnType())
                .setNamedParameterTypes(ImmutableList.copyOf(parameterTypes))
                .setModifiers(ModifierGroup.builder().addModifiers(ModifierTypeInfos.STATIC).build())
                .setGenerated(Generated.INTERNAL)
                .build();
    }

    /**
     * Writes every collected proxy into the class on top of the type stack and empties the table.
     */
    public void emit() {
        for (Proxy entry : proxies.values()) {
            final AsmMethod asmProxy = entry.info.getAsmMethod();
            final String descriptor = asmProxy.signature.getValue();
            // Proxies are private, static and synthetic members of the type on top of the type
            // stack.
            final MethodVisitor mv = emitter.getTypeStack().peek().getClassWriter().visitMethod(
                    Opcodes.ACC_PRIVATE | Opcodes.ACC_STATIC | Opcodes.ACC_SYNTHETIC,
                    asmProxy.function,
                    descriptor,
                    null,
                    null);
            mv.visitCode();

            // Long and double arguments take two slots. For the descriptor (JI)V, the loads are
            // from slots 0 and 2.
            int slot = 0;
            for (Type argument : Type.getArgumentTypes(descriptor)) {
                // Picks the typed load: ALOAD for objects, LLOAD for long, and so on.
                mv.visitVarInsn(argument.getOpcode(Opcodes.ILOAD), slot);
                slot += argument.getSize();
            }
            mv.visitMethodInsn(entry.target.opcode, entry.target.definingType, entry.target.function,
                    entry.target.signature.getValue(), entry.target.definerInterface);
            // The return opcode follows the return type, so a void target gives RETURN.
            mv.visitInsn(Type.getReturnType(descriptor).getOpcode(Opcodes.IRETURN));

            mv.visitMaxs(0, 0);
            mv.visitEnd();
        }
        // The table is emptied so that the next type starts with no proxies.
        proxies.clear();
    }

    private static class Proxy {
        private final MethodInfo info;
        private final AsmMethod target;

        private Proxy(MethodInfo info, AsmMethod target) {
            this.info = info;
            this.target = target;
        }
    }
}
