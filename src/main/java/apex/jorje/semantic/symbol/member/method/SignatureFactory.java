/*
 * Static entry points for making Signature objects from outside this package; every overload ends
 * in createWithDefiningType, which calls the package-private Signature constructor.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class SignatureFactory {

    private SignatureFactory() {
    }

    /**
     * The variadic and list forms copy the parameters into an ImmutableList, which rejects null
     * elements. They pass a null defining type, so the Apex form carries no type prefix.
     */
    public static Signature create(String name, TypeInfo returnType, TypeInfo... paramTypes) {
        return create(name, returnType, ImmutableList.copyOf(paramTypes));
    }

    public static Signature create(String name, TypeInfo returnType) {
        return create(name, returnType, ImmutableList.of());
    }

    public static Signature create(String name, TypeInfo returnType, List<TypeInfo> paramTypes) {
        return createWithDefiningType(name, null, returnType, ImmutableList.copyOf(paramTypes));
    }

    public static Signature createWithDefiningType(String name, TypeInfo definingType, TypeInfo returnType,
            TypeInfo... paramTypes) {
        return createWithDefiningType(name, definingType, returnType, ImmutableList.copyOf(paramTypes));
    }

    public static Signature createWithDefiningType(String name, TypeInfo definingType, TypeInfo returnType,
            List<TypeInfo> paramTypes) {
        return new Signature(name, definingType, returnType, paramTypes);
    }
}
