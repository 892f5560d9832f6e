package apex.jorje.semantic.symbol.member.method;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * Gives the name a method is emitted under. Methods written in source keep their name, unless they
 * would override one of java.lang.Object's final methods (the no-argument void wait, notify and
 * notifyAll), which the JVM rejects; those get a suffix.
 */
final class MethodNameMangler {
    private static final Set<String> FINAL_OBJECT_METHODS = ImmutableSet.of("wait", "notify", "notifyAll");
    private static final String FINAL_OBJECT_METHOD_DESCRIPTOR = "()V";
    private static final String SUFFIX = "$";

    private MethodNameMangler() {
    }

    /**
     * Reads only the generated kind and emit signature of the method, which are set before the
     * method computes its mangled names.
     */
    static String getMangledName(MethodInfo method, String name) {
        // All three conditions must hold. Only a user-defined method whose descriptor is ()V is
        // renamed, so notify() becomes notify$. An overload that takes parameters keeps its name.
        if (method.getGenerated().isUserDefined
                && FINAL_OBJECT_METHODS.contains(name)
                && FINAL_OBJECT_METHOD_DESCRIPTOR.equals(method.getEmitSignature().getValue())) {
            return name + SUFFIX;
        }
        return name;
    }
}
