/*
 * Declares the Apex Double type's built-in method signatures for the compiler, along with the
 * bytecode calls used to convert Double values. In METHODS, format, intValue, longValue and round
 * each appear twice: once as an instance method on a Double and once as a static twin that takes
 * the Double as its parameter. valueOf converts from a String or an Object, and the four addError
 * overloads each run AddErrorValidator. Of the three descriptors, intValue calls a helper class,
 * while valueOf and doubleValue call methods on the Double type's own bytecode class to move
 * between primitive and object form.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.validators.AddErrorValidator;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public final class DoubleMethods {

    /**
     * Slash-separated internal class name, used as an owner only by the intValue descriptor;
     * valueOf and doubleValue take their owner from TypeInfos.DOUBLE instead.
     */
    public static final String DOUBLE_CLASS_REF = "com/salesforce/api/interop/apex/bcl/DoubleMethods";

    /**
     * Static entries come from getStaticBuilder and instance entries from getInstanceBuilder. An
     * instance entry and a static entry can share a name, as round does, because they differ in
     * parameters and modifiers. The lambda ignores its TypeInfo argument, so the table is the same
     * for any type it is requested with.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS =
            Initializers.memoize(type -> MethodTableFactory.create(
                    getStaticBuilder()
                            .setReturnType(TypeInfos.DOUBLE)
                            .setName("valueOf")
                            .setNamedParameterTypes(TypeInfos.STRING)
                            .build(),
                    getStaticBuilder()
                            .setReturnType(TypeInfos.DOUBLE)
                            .setName("valueOf")
                            .setNamedParameterTypes(TypeInfos.OBJECT)
                            .build(),
                    getInstanceBuilder()
                            .setReturnType(TypeInfos.STRING)
                            .setName("format")
                            .build(),
                    getStaticBuilder()
                            .setReturnType(TypeInfos.STRING)
                            .setName("format")
                            .setNamedParameterTypes(TypeInfos.DOUBLE)
                            .build(),
                    getInstanceBuilder()
                            .setReturnType(TypeInfos.INTEGER)
                            .setName("intValue")
                            .build(),
                    getStaticBuilder()
                            .setReturnType(TypeInfos.INTEGER)
                            .setName("intValue")
                            .setNamedParameterTypes(TypeInfos.DOUBLE)
                            .build(),
                    getInstanceBuilder()
                            .setReturnType(TypeInfos.LONG)
                            .setName("longValue")
                            .build(),
                    getStaticBuilder()
                            .setReturnType(TypeInfos.LONG)
                            .setName("longValue")
                            .setNamedParameterTypes(TypeInfos.DOUBLE)
                            .build(),
                    getInstanceBuilder()
                            .setReturnType(TypeInfos.LONG)
                            .setName("round")
                            .build(),
                    getStaticBuilder()
                            .setReturnType(TypeInfos.LONG)
                            .setName("round")
                            .setNamedParameterTypes(TypeInfos.DOUBLE)
                            .build(),
                    getInstanceBuilder()
                            .setReturnType(TypeInfos.VOID)
                            .setName("addError")
                            .setNamedParameterTypes(TypeInfos.STRING)
                            .setValidators(AddErrorValidator.get())
                            .build(),
                    getInstanceBuilder()
                            .setReturnType(TypeInfos.VOID)
                            .setName("addError")
                            .setNamedParameterTypes(TypeInfos.STRING, TypeInfos.BOOLEAN)
                            .setValidators(AddErrorValidator.get())
                            .build(),
                    getInstanceBuilder()
                            .setReturnType(TypeInfos.VOID)
                            .setName("addError")
                            .setNamedParameterTypes(TypeInfos.EXCEPTION)
                            .setValidators(AddErrorValidator.get())
                            .build(),
                    getInstanceBuilder()
                            .setReturnType(TypeInfos.VOID)
                            .setName("addError")
                            .setNamedParameterTypes(TypeInfos.EXCEPTION, TypeInfos.BOOLEAN)
                            .setValidators(AddErrorValidator.get())
                            .build()
            ));

    /**
     * Private so the class is never instantiated; it only offers static members.
     */
    private DoubleMethods() {
    }

    /**
     * Marks an entry as built in, owned by Double and global static.
     */
    private static StandardMethodInfoBuilder getStaticBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.DOUBLE)
                .setModifiers(ModifierGroups.GLOBAL_STATIC);
    }

    /**
     * Same as getStaticBuilder but with GLOBAL modifiers, so the entry is called on a Double
     * value.
     */
    private static StandardMethodInfoBuilder getInstanceBuilder() {
        return StandardMethodInfo.builder()
                .setGenerated(Generated.BUILT_IN)
                .setDefiningType(TypeInfos.DOUBLE)
                .setModifiers(ModifierGroups.GLOBAL);
    }

    /**
     * Static call into the helper class with one Double parameter and an Integer result; the first
     * signature type is the return type.
     */
    public static AsmMethod intValue() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeName(DOUBLE_CLASS_REF)
                .setFunction("intValue")
                .setSignature(TypeInfos.INTEGER, TypeInfos.DOUBLE)
                .build();
    }

    /**
     * Static call on the Double type's own class that takes a primitive double and returns a
     * Double, turning a raw double into the object form.
     */
    public static AsmMethod valueOf() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeAsBytecodeName(TypeInfos.DOUBLE)
                .setFunction("valueOf")
                .setSignature(TypeInfos.DOUBLE, InternalTypeInfos.PRIMITIVE_DOUBLE)
                .build();
    }

    /**
     * The reverse of valueOf: a virtual call on a Double object that returns a primitive double,
     * with no parameters in the signature because the receiver is implicit.
     */
    public static AsmMethod doubleValue() {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsBytecodeName(TypeInfos.DOUBLE)
                .setFunction("doubleValue")
                .setSignature(InternalTypeInfos.PRIMITIVE_DOUBLE)
                .build();
    }
}
