/*
 * Builds a type's method table by reflecting over a Java class, so the class's public methods and
 * its constructors can be called from Apex. The constructor looks up five optional runtime classes
 * by name once, through util. get then walks the methods and the constructors. For each one it
 * removes a leading pair of context parameters with getParameters and maps the remaining Java
 * classes to TypeInfo through util. It adds one StandardMethodInfo per member to a JavaMethodTable
 * and resolves the table at the end. A lookup that returns null turns off the filter or parameter
 * stripping that depends on it.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.JavaMethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class JavaTypeMethodTableInitializer implements Initializer<MethodTable, TypeInfo> {
    /**
     * JavaTypeInfoTest stubs util.lookupClass with these same constants, so the keys must stay in
     * step with what lookupClass is given here.
     */
    static final String CALLING_FRAME_PROVIDER_CLASS_NAME = "apex.bytecodeinterpreter.ExceptionProvider$CallingFrameProvider";
    static final String EXECUTION_CONTEXT_CLASS_NAME = "apex.bytecodeinterpreter.ExecutionContext";
    static final String POSITION_PROVIDER_CLASS_NAME = "apex.ast.PositionProvider";
    static final String APEX_EXECUTION_CONTEXT_CLASS_NAME = "common.apex.runtime.ApexExecutionContext";
    static final String IGNORE_ANNOTATION_CLASS_NAME = "common.apex.runtime.ApexJavaBindingIgnore";
    private final Class<?> clazz;
    private final JavaTypeInfoUtil util;
    private final Class<Annotation> ignoreAnnotation;
    private final Class<?> apexExecutionContext;
    private final Class<?> positionProvider;
    private final Class<?> executionContext;
    private final Class<?> callingFrameProvider;

    public JavaTypeMethodTableInitializer(Class<?> clazz, JavaTypeInfoUtil util) {
        this.clazz = clazz;
        this.util = util;
        // Any of these lookups may yield null; each later use checks its field for null before
        // testing classes against it.
        this.ignoreAnnotation = util.lookupClass(IGNORE_ANNOTATION_CLASS_NAME);
        this.apexExecutionContext = util.lookupClass(APEX_EXECUTION_CONTEXT_CLASS_NAME);
        this.positionProvider = util.lookupClass(POSITION_PROVIDER_CLASS_NAME);
        this.executionContext = util.lookupClass(EXECUTION_CONTEXT_CLASS_NAME);
        this.callingFrameProvider = util.lookupClass(CALLING_FRAME_PROVIDER_CLASS_NAME);
    }

    /**
     * Drops the two leading implicit parameters (execution context and position or calling frame provider)
     * when present, so the parameter list matches the Apex signature.
     *
     * @param parameters list of parameters defined in java source
     * @return list of parameters that match the Apex signature.
     */
    private List<Class<?>> getParameters(List<Class<?>> parameters) {
        // Only the first two positions are checked, and both members of a pair must match; a lone
        // context parameter stays in the list. isAssignableFrom also accepts subclasses. Example:
        // (Context, Position, String) becomes [String], and (Context, String) stays unchanged.
        if (parameters.size() >= 2 &&
                apexExecutionContext != null && apexExecutionContext.isAssignableFrom(parameters.get(0)) &&
                positionProvider != null && positionProvider.isAssignableFrom(parameters.get(1))) {
            return parameters.subList(2, parameters.size());
        }
        // Second accepted pair, checked only when the first pair did not match.
        if (parameters.size() >= 2 &&
                executionContext != null && executionContext.isAssignableFrom(parameters.get(0)) &&
                callingFrameProvider != null && callingFrameProvider.isAssignableFrom(parameters.get(1))) {
            return parameters.subList(2, parameters.size());
        }
        return parameters;
    }

    @Override
    public MethodTable get(TypeInfo type) {
        JavaMethodTable methods = new JavaMethodTable();
        // getMethods returns only public methods, inherited ones included, so members from
        // superclasses and Object also enter the table.
        for (Method javaMethod : clazz.getMethods()) {
            ModifierGroup modifiers = util.createModifiers(javaMethod.getModifiers());
            // Bridge methods repeat a real method with erased parameter types, so skipping them
            // avoids a second entry. The PUBLIC test reads the ModifierGroup built by util, not
            // the raw Java flags.
            if (javaMethod.isBridge() || modifiers.not(ModifierTypeInfos.PUBLIC)) {
                continue;
            }
            if (ignoreAnnotation != null && javaMethod.getAnnotation(ignoreAnnotation) != null) {
                continue;
            }

            // The stripped list feeds both the named parameters and the emit signature, so neither
            // one exposes the context pair.
            List<Class<?>> parameterClasses = getParameters(Arrays.asList(javaMethod.getParameterTypes()));
            Class<?> returnClass = javaMethod.getReturnType();

            List<TypeInfo> parameterTypes = util.mapTypes(parameterClasses);

            // The return type is mapped twice, once as AS_RETURN for the visible return type and
            // once as AS_EMIT_RETURN for the emit signature. Both uses share the same mapped
            // parameter list.
            StandardMethodInfoBuilder method = StandardMethodInfo.builder()
                    .setDefiningType(type)
                    .setName(javaMethod.getName())
                    .setReturnType(util.mapType(javaMethod.getReturnType(), JavaTypeInfoUtil.TypeUsage.AS_RETURN))
                    .setNamedParameterTypes(parameterTypes)
                    .setEmitSignature(SignatureFactory.create(javaMethod.getName(), util.mapType(returnClass, JavaTypeInfoUtil.TypeUsage.AS_EMIT_RETURN), parameterTypes))
                    .setModifiers(modifiers)
                    .setGenerated(Generated.BUILT_IN);

            // Overloads whose mapped signatures collide are accepted here; the table is only
            // finalized by resolve().
            methods.addDuplicatesAllowed(method.build());
        }

        // getDeclaredConstructors includes non-public constructors, and unlike the loop above
        // there is no public or ignore-annotation filter; visibility travels in the modifiers
        // instead. Every constructor is named "<init>" and gets no return type.
        for (Constructor<?> javaMethod : clazz.getDeclaredConstructors()) {
            ModifierGroup modifiers = util.createModifiers(javaMethod.getModifiers());

            StandardMethodInfoBuilder method = StandardMethodInfo.builder()
                    .setDefiningType(type)
                    .setName("<init>")
                    .setNamedParameterTypes(util.mapTypes(getParameters(Arrays.asList(javaMethod.getParameterTypes()))))
                    .setModifiers(modifiers)
                    .setGenerated(Generated.BUILT_IN)
                    .setConstructor();
            methods.addDuplicatesAllowed(method.build());
        }

        // resolve runs once, after both loops have added every entry.
        return methods.resolve();
    }
}
