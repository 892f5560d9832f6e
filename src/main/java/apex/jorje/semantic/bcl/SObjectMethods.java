/*
 * Models the built-in methods of SObject types for the semantic layer and builds the AsmMethod
 * descriptors used to emit calls to SObject runtime helpers. get() yields an Initializer that
 * turns one SObject TypeInfo into a MethodTable. That table has 34 instance entries for every such
 * type, plus 8 static entries when the type is not equivalent to the generic SOBJECT. For
 * emitting, mapToStatic rewrites any non-static MethodInfo into a static call on SOBJECT_METHODS,
 * with the receiver passed first as SOBJECT. The remaining factories describe fixed helpers for
 * select loops, addError and initializationCompleted.
 */
package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.symbol.type.InternalTypeInfos.DATABASE_DML_OPTIONS;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.SCHEMA_SOBJECT_FIELD;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.SCHEMA_SOBJECT_TYPE;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.SOBJECT_METHODS;
import static apex.jorje.semantic.symbol.type.ReifiedTypeInfos.ID_TO_STRING_MAP;
import static apex.jorje.semantic.symbol.type.ReifiedTypeInfos.SOBJECT_LIST;
import static apex.jorje.semantic.symbol.type.ReifiedTypeInfos.STRING_SET;
import static apex.jorje.semantic.symbol.type.ReifiedTypeInfos.STRING_TO_ID_MAP;
import static apex.jorje.semantic.symbol.type.TypeInfos.BOOLEAN;
import static apex.jorje.semantic.symbol.type.TypeInfos.EXCEPTION;
import static apex.jorje.semantic.symbol.type.TypeInfos.ID;
import static apex.jorje.semantic.symbol.type.TypeInfos.OBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.SOBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.STRING;
import static apex.jorje.semantic.symbol.type.TypeInfos.VOID;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.validators.CustomSettingsValidators;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.common.iterable.MoreLists;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.MultipleMethodTable;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public final class SObjectMethods {
    private SObjectMethods() {
    }

    /**
     * JAVA_BINDING_PACKAGE already ends in a slash, so plain concatenation gives a well-formed
     * internal name. The helper descriptors below name their owner through the SOBJECT_METHODS
     * TypeInfo, not through this string.
     */
    public static final String SOBJECT_METHODS_CLASS_REF =
            PackageNames.JAVA_BINDING_PACKAGE + "common/apex/runtime/bytecode/SObjectMethods";

    /**
     * Each call creates a new anonymous Initializer and passes it through Initializers.memoize, so
     * two calls return distinct objects. The type argument shapes the table. It is the defining
     * type of every entry and the return type of the clone overloads and static lookups. It is
     * also the parameter of getDifferingFields and the value type of the getAll map.
     */
    public static Initializer<MethodTable, TypeInfo> get() {
        return Initializers.memoize(
                new Initializer<MethodTable, TypeInfo>() {

                    // Base for the instance entries: BUILT_IN and defined on the SObject type
                    // being described (not OBJECT as in ObjectMethods), with the GLOBAL group
                    // instead of GLOBAL_VIRTUAL.
                    private StandardMethodInfoBuilder getInstanceBuilder(TypeInfo type) {
                        return StandardMethodInfo.builder()
                                .setGenerated(Generated.BUILT_IN)
                                .setDefiningType(type)
                                .setModifiers(ModifierGroups.GLOBAL);
                    }

                    // Same base as getInstanceBuilder but with GLOBAL_STATIC. mapToStatic returns
                    // a method's own AsmMethod whenever its modifiers include
                    // ModifierTypeInfos.STATIC, so whether these entries are rewritten there
                    // depends on GLOBAL_STATIC containing that modifier.
                    private StandardMethodInfoBuilder getStaticBuilder(final TypeInfo type) {
                        return StandardMethodInfo.builder()
                                .setGenerated(Generated.BUILT_IN)
                                .setDefiningType(type)
                                .setModifiers(ModifierGroups.GLOBAL_STATIC);
                    }

                    // Builds the fixed instance list, adds the static entries for non-generic
                    // types, then hands both to MethodTableFactory.create with a new
                    // MultipleMethodTable. Some entries carry a JavaSfdcOnlyAnnotation. The
                    // two-string addError overloads use DEFAULT_ALLOW_TESTING,
                    // getActiveRecordTypes and getActiveRecordTypesByName allow private and
                    // trusted applications, and getDifferingFields allows private only. Both
                    // getSObjectsSelectLoop overloads set setAllowInternalSfdc and
                    // setAllowInApexFiles.
                    public MethodTable get(final TypeInfo type) {
                        // This is a Java assert, so it runs only with assertions enabled; without
                        // them, a type of another BasicType still gets a full table built around
                        // it.
                        assert type.getBasicType() == BasicType.SOBJECT;

                        // Instance entries in fixed order, several sharing a name and differing
                        // only in parameters: five clone, six addError, and two each of get,
                        // getSObject, getSObjects, put, putSObject and getSObjectsSelectLoop, 34
                        // in all. Each clone overload declares the described type as its return
                        // but is duck typed and emitted as returning OBJECT. For a type T,
                        // clone(BOOLEAN, BOOLEAN) is typed T in source and emitted returning
                        // OBJECT with two BOOLEAN parameters. setOptions is likewise emitted with
                        // an OBJECT parameter, and mapToStatic reads these emit signatures.
                        final ImmutableList.Builder<MethodInfo> builder =
                                ImmutableList.<MethodInfo>builder()
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(VOID)
                                                        .setName("clear")
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(type)
                                                        .setName("clone")
                                                        .setEmitSignature("clone", OBJECT)
                                                        .setDuckTyped()
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(type)
                                                        .setName("clone")
                                                        .setNamedParameterTypes(BOOLEAN)
                                                        .setEmitSignature("clone", OBJECT, BOOLEAN)
                                                        .setDuckTyped()
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(type)
                                                        .setName("clone")
                                                        .setNamedParameterTypes(BOOLEAN, BOOLEAN)
                                                        .setEmitSignature("clone", OBJECT, BOOLEAN, BOOLEAN)
                                                        .setDuckTyped()
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(type)
                                                        .setName("clone")
                                                        .setNamedParameterTypes(BOOLEAN, BOOLEAN, BOOLEAN)
                                                        .setEmitSignature(
                                                                "clone", OBJECT, BOOLEAN, BOOLEAN, BOOLEAN)
                                                        .setDuckTyped()
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(type)
                                                        .setName("clone")
                                                        .setNamedParameterTypes(BOOLEAN, BOOLEAN, BOOLEAN, BOOLEAN)
                                                        .setEmitSignature(
                                                                "clone",
                                                                OBJECT,
                                                                BOOLEAN,
                                                                BOOLEAN,
                                                                BOOLEAN,
                                                                BOOLEAN)
                                                        .setDuckTyped()
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(VOID)
                                                        .setName("addError")
                                                        .setNamedParameterTypes(STRING)
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(VOID)
                                                        .setName("addError")
                                                        .setNamedParameterTypes(EXCEPTION)
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(VOID)
                                                        .setName("addError")
                                                        .setNamedParameterTypes(STRING, BOOLEAN)
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(VOID)
                                                        .setName("addError")
                                                        .setNamedParameterTypes(EXCEPTION, BOOLEAN)
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(VOID)
                                                        .setName("addError")
                                                        .setNamedParameterTypes(STRING, STRING)
                                                        .setJavaSfdcOnlyAnnotation(
                                                                JavaSfdcOnlyAnnotation.DEFAULT_ALLOW_TESTING)
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(VOID)
                                                        .setName("addError")
                                                        .setNamedParameterTypes(STRING, STRING, BOOLEAN)
                                                        .setJavaSfdcOnlyAnnotation(
                                                                JavaSfdcOnlyAnnotation.DEFAULT_ALLOW_TESTING)
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(VOID)
                                                        .setName("setOptions")
                                                        .setNamedParameterTypes(DATABASE_DML_OPTIONS)
                                                        .setEmitSignature("setOptions", VOID, OBJECT)
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(DATABASE_DML_OPTIONS)
                                                        .setName("getOptions")
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(STRING_TO_ID_MAP)
                                                        .setName("getActiveRecordTypesByName")
                                                        .setJavaSfdcOnlyAnnotation(
                                                                JavaSfdcOnlyAnnotation.builder()
                                                                        .setAllowPrivate()
                                                                        .setAllowTrustedApplications()
                                                                        .build())
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(ID_TO_STRING_MAP)
                                                        .setName("getActiveRecordTypes")
                                                        .setJavaSfdcOnlyAnnotation(
                                                                JavaSfdcOnlyAnnotation.builder()
                                                                        .setAllowPrivate()
                                                                        .setAllowTrustedApplications()
                                                                        .build())
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(STRING_SET)
                                                        .setName("getDifferingFields")
                                                        .setNamedParameterTypes(type)
                                                        .setJavaSfdcOnlyAnnotation(
                                                                JavaSfdcOnlyAnnotation.builder().setAllowPrivate().build())
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(SCHEMA_SOBJECT_TYPE)
                                                        .setName("getSObjectType")
                                                        .build())
                                        // get methods (and variations thereof)
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(OBJECT)
                                                        .setName("get")
                                                        .setNamedParameterTypes(STRING)
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(OBJECT)
                                                        .setName("get")
                                                        .setNamedParameterTypes(SCHEMA_SOBJECT_FIELD)
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(SOBJECT)
                                                        .setName("getSObject")
                                                        .setNamedParameterTypes(STRING)
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(SOBJECT)
                                                        .setName("getSObject")
                                                        .setNamedParameterTypes(SCHEMA_SOBJECT_FIELD)
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(SOBJECT_LIST)
                                                        .setName("getSObjects")
                                                        .setNamedParameterTypes(STRING)
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(SOBJECT_LIST)
                                                        .setName("getSObjects")
                                                        .setNamedParameterTypes(SCHEMA_SOBJECT_FIELD)
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(OBJECT)
                                                        .setName("put")
                                                        .setNamedParameterTypes(STRING, OBJECT)
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(OBJECT)
                                                        .setName("put")
                                                        .setNamedParameterTypes(SCHEMA_SOBJECT_FIELD, OBJECT)
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(SOBJECT)
                                                        .setName("putSObject")
                                                        .setNamedParameterTypes(STRING, SOBJECT)
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(SOBJECT)
                                                        .setName("putSObject")
                                                        .setNamedParameterTypes(SCHEMA_SOBJECT_FIELD, SOBJECT)
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(STRING)
                                                        .setName("getQuickActionName")
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(BOOLEAN)
                                                        .setName("isClone")
                                                        .setNamedParameterTypes()
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(ID)
                                                        .setName("getCloneSourceId")
                                                        .setNamedParameterTypes()
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(VOID)
                                                        .setName("recalculateFormulas")
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(SOBJECT)
                                                        .setName("getSObjectsSelectLoop")
                                                        .setNamedParameterTypes(OBJECT)
                                                        .setJavaSfdcOnlyAnnotation(
                                                                JavaSfdcOnlyAnnotation.builder()
                                                                        .setAllowInternalSfdc()
                                                                        .setAllowInApexFiles()
                                                                        .build())
                                                        .build())
                                        .add(
                                                getInstanceBuilder(type)
                                                        .setReturnType(SOBJECT)
                                                        .setName("getSObjectsSelectLoop")
                                                        .setNamedParameterTypes(STRING)
                                                        .setJavaSfdcOnlyAnnotation(
                                                                JavaSfdcOnlyAnnotation.builder()
                                                                        .setAllowInternalSfdc()
                                                                        .setAllowInApexFiles()
                                                                        .build())
                                                        .build());

                        // Equivalence, not reference identity, decides this. A TypeInfo equivalent
                        // to the generic SOBJECT keeps only the 34 instance entries, and any other
                        // type gets 8 more, 42 in all. getSObjectType then appears twice, with the
                        // same name, empty parameter list and return type; only the modifier group
                        // differs.
                        if (!TypeInfoEquivalence.isEquivalent(type, SOBJECT)) {
                            // getInstance (String, ID or nothing), getValues (String or ID) and
                            // getOrgDefaults all return the described type itself. The three
                            // getInstance forms and getOrgDefaults attach
                            // StandardCustomSettingsValidator, and getAll attaches
                            // GetAllCustomSettingsValidator. getValues and the static
                            // getSObjectType attach no validator. getAll returns a Map from String
                            // to the described type, which GenericTypeInfoFactory.createMap
                            // creates each time a table is built.
                            builder
                                    .add(
                                            getStaticBuilder(type)
                                                    .setReturnType(type)
                                                    .setName("getInstance")
                                                    .setNamedParameterTypes(STRING)
                                                    .setValidators(
                                                            CustomSettingsValidators.StandardCustomSettingsValidator.get())
                                                    .build())
                                    .add(
                                            getStaticBuilder(type)
                                                    .setReturnType(type)
                                                    .setName("getInstance")
                                                    .setNamedParameterTypes(ID)
                                                    .setValidators(
                                                            CustomSettingsValidators.StandardCustomSettingsValidator.get())
                                                    .build())
                                    .add(
                                            getStaticBuilder(type)
                                                    .setReturnType(type)
                                                    .setName("getInstance")
                                                    .setNamedParameterTypes()
                                                    .setValidators(
                                                            CustomSettingsValidators.StandardCustomSettingsValidator.get())
                                                    .build())
                                    .add(
                                            getStaticBuilder(type)
                                                    .setReturnType(type)
                                                    .setName("getValues")
                                                    .setNamedParameterTypes(STRING)
                                                    .build())
                                    .add(
                                            getStaticBuilder(type)
                                                    .setReturnType(type)
                                                    .setName("getValues")
                                                    .setNamedParameterTypes(ID)
                                                    .build())
                                    .add(
                                            getStaticBuilder(type)
                                                    .setReturnType(type)
                                                    .setName("getOrgDefaults")
                                                    .setNamedParameterTypes()
                                                    .setValidators(
                                                            CustomSettingsValidators.StandardCustomSettingsValidator.get())
                                                    .build())
                                    .add(
                                            getStaticBuilder(type)
                                                    .setReturnType(GenericTypeInfoFactory.createMap(STRING, type))
                                                    .setName("getAll")
                                                    .setNamedParameterTypes()
                                                    .setValidators(CustomSettingsValidators.GetAllCustomSettingsValidator.get())
                                                    .build())
                                    .add(
                                            getStaticBuilder(type)
                                                    .setReturnType(SCHEMA_SOBJECT_TYPE)
                                                    .setName("getSObjectType")
                                                    .setNamedParameterTypes()
                                                    .build());
                        }

                        // builder.build() freezes the list into an ImmutableList before it is
                        // handed over. Each table starts from a new MultipleMethodTable, so no two
                        // calls share a list or a table object, and entry order follows the add
                        // calls above.
                        return MethodTableFactory.create(new MultipleMethodTable(), builder.build());
                    }
                });
    }

    /**
     * Static helper on SOBJECT_METHODS backing the two getSObjectsSelectLoop entries. The argument
     * becomes the last parameter after an SOBJECT receiver, and the return is OBJECT although the
     * declared entries return SOBJECT. For example, STRING gives a descriptor returning OBJECT
     * with parameters SOBJECT, STRING.
     */
    public static AsmMethod getSObjectsSelectLoop(TypeInfo type) {
        // Compared with ==, so only the exact STRING and OBJECT constants pass. An equivalent but
        // distinct TypeInfo fails when assertions are enabled and goes through unchecked when they
        // are not.
        assert type == STRING || type == OBJECT;
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeAsBytecodeMethodName(SOBJECT_METHODS)
                .setFunction("getSObjectsSelectLoop")
                .setSignature(OBJECT, SOBJECT, type)
                .build();
    }

    /**
     * Maps a MethodInfo to the static call that carries it out. Static entries keep their own
     * AsmMethod. Any other entry becomes an INVOKESTATIC on SOBJECT_METHODS, named by its mangled
     * canonical name, whose descriptor is the emit signature with SOBJECT prepended. For
     * clone(BOOLEAN), the emit signature returns OBJECT and takes BOOLEAN, so the call takes
     * SOBJECT, BOOLEAN and returns OBJECT. For setOptions, it takes SOBJECT, OBJECT and returns
     * VOID.
     */
    public static AsmMethod mapToStatic(MethodInfo method) {
        // A static method has no receiver to insert, so its AsmMethod is returned as is;
        // prepending SOBJECT here would add a parameter the method does not take.
        if (method.getModifiers().has(ModifierTypeInfos.STATIC)) {
            return method.getAsmMethod();
        }

        // The emit signature, not the declared parameter types, supplies the descriptor. For clone
        // and setOptions the two differ: the declared form has the concrete type or
        // DATABASE_DML_OPTIONS where the emitted form has OBJECT.
        Signature emitSignature = method.getEmitSignature();
        // The mangled name is read twice, once as the function and once for the Signature built by
        // SignatureFactory. MoreLists.concat puts SOBJECT before the existing parameters, so an
        // emit signature with n parameters yields a helper with n plus one.
        return AsmMethod.builder()
                .setOpcode(Opcodes.INVOKESTATIC)
                .setDefiningTypeAsBytecodeMethodName(SOBJECT_METHODS)
                .setFunction(method.getMangledCanonicalName())
                .setSignature(
                        SignatureFactory.create(
                                method.getMangledCanonicalName(),
                                emitSignature.getReturnType(),
                                MoreLists.concat(SOBJECT, emitSignature.getParameterTypes())))
                .build();
    }

    /**
     * Unlike the other helpers, this is a virtual call on the given type itself, not a static call
     * on SOBJECT_METHODS. It takes no arguments beyond the receiver and returns VOID.
     */
    public static AsmMethod initializationCompleted(TypeInfo type) {
        return AsmMethod.builder()
                .invokeVirtual()
                .setDefiningTypeAsBytecodeMethodName(type)
                .setFunction("initializationCompleted")
                .setSignature(VOID)
                .build();
    }

    /**
     * Takes the receiver as SOBJECT, then two STRINGs, the receiver-first layout that mapToStatic
     * builds, applied to the STRING, STRING addError entry. Its function name is the literal
     * addError, whereas mapToStatic uses the mangled canonical name.
     */
    public static AsmMethod addErrorOne() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeAsBytecodeMethodName(SOBJECT_METHODS)
                .setFunction("addError")
                .setSignature(VOID, SOBJECT, STRING, STRING)
                .build();
    }

    /**
     * Same as addErrorOne with a trailing BOOLEAN, lining up with the STRING, STRING, BOOLEAN
     * addError entry; the two helpers share one name and differ only by descriptor.
     */
    public static AsmMethod addErrorTwo() {
        return AsmMethod.builder()
                .invokeStatic()
                .setDefiningTypeAsBytecodeMethodName(SOBJECT_METHODS)
                .setFunction("addError")
                .setSignature(VOID, SOBJECT, STRING, STRING, BOOLEAN)
                .build();
    }
}
