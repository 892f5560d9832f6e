/*
 * Maps Java classes to Apex type infos and back, for values that cross a Java binding. A single
 * shared instance keeps three kinds of lookup tables: one that ignores usage, three that depend on
 * usage (parameter, return, emitted return), and two caches that fill lazily. fromJavaType checks
 * the usage-free table first and then the table for the usage. mapType adds special cases on top
 * of that: it boxes primitives and falls back to the Map, List and Set interfaces. Any class that
 * remains goes to createJava, which caches one JavaTypeInfo per boxed class. Parameter mappings
 * added through addJavaToApexParamMapping affect only lookups made after the call.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroupBuilder;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.JavaTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.base.Equivalence;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JavaTypeInfoUtil {
    private static final JavaTypeInfoUtil INSTANCE = new JavaTypeInfoUtil();

    /**
     * Consulted before any usage table, so an entry here wins for every usage. Date is absent on
     * purpose of the lookup order: as a parameter it maps to DATE, and as a return to DATE_TIME.
     */
    private final Map<String, TypeInfo> javaToApex;
    private final Map<String, TypeInfo> javaParamTypeToApex;
    private final Map<String, TypeInfo> javaEmitReturnTypeToApex;
    private final Map<String, TypeInfo> javaReturnTypeToApex;
    private final Map<Equivalence.Wrapper<? extends TypeInfo>, Class<?>> apexToJava;
    /**
     * Cache filled by createJava, keyed by the boxed class, so int.class and Integer.class share
     * one entry.
     */
    private final Map<Class<?>, TypeInfo> classToJavaType = Maps.newHashMap();

    private JavaTypeInfoUtil() {
        javaToApex = ImmutableMap.<String, TypeInfo>builder()
                .put(String.class.getName(), TypeInfos.STRING)
                .put(Integer.class.getName(), TypeInfos.INTEGER)
                .put(Long.class.getName(), TypeInfos.LONG)
                .put(Double.class.getName(), TypeInfos.DOUBLE)
                .put(BigDecimal.class.getName(), TypeInfos.DECIMAL)
                .put(Boolean.class.getName(), TypeInfos.BOOLEAN)
                .put(Object.class.getName(), TypeInfos.OBJECT)

                // ApexObject and ApexValue are mapped to Object
                .put("common.apex.runtime.ApexObject", TypeInfos.OBJECT)
                .put("common.apex.runtime.ApexValue", TypeInfos.OBJECT)
                .put(Void.class.getName(), TypeInfos.VOID)


                .put(Pattern.class.getName(), InternalTypeInfos.SYSTEM_PATTERN)
                .put(Matcher.class.getName(), InternalTypeInfos.SYSTEM_MATCHER)
                //
                // Date, Datetime and Time classes
                //
                .put(GregorianCalendar.class.getName(), TypeInfos.DATE_TIME)
                .put(TypeInfos.DATE_TIME.getBytecodeName().replace('/', '.'), TypeInfos.DATE_TIME)
                .put(TypeInfos.DATE.getBytecodeName().replace('/', '.'), TypeInfos.DATE)
                .put(TypeInfos.TIME.getBytecodeName().replace('/', '.'), TypeInfos.TIME)
                // ID type
                .put(TypeInfos.ID.getBytecodeName().replace('/', '.'), TypeInfos.ID)
                // two blob value implementations
                .put("core.filemanager.ByteBlobValue", TypeInfos.BLOB)
                .put(TypeInfos.BLOB.getBytecodeName().replace('/', '.'), TypeInfos.BLOB)
                .put("common.apex.visualforce.Component", InternalTypeInfos.APEX_PAGES_COMPONENT)
                .build();

        javaReturnTypeToApex = ImmutableMap.<String, TypeInfo>builder()
                .put(Date.class.getName(), TypeInfos.DATE_TIME)
                .put("common.apex.runtime.SObjectRow", TypeInfos.SOBJECT)
                .put("common.apex.runtime.impl.MapValue", ReifiedTypeInfos.STRING_TO_STRING_MAP)

                .put("common.apex.runtime.impl.IMapValue", ReifiedTypeInfos.STRING_TO_STRING_MAP)
                .put("common.apex.runtime.bytecode.DeferredMarshalingMapValueImpl", ReifiedTypeInfos.STRING_TO_STRING_MAP)

                .build();

        // Copied into a HashMap so that addJavaToApexParamMapping can put entries later; an
        // ImmutableMap would reject the put.
        javaParamTypeToApex = new HashMap<>(ImmutableMap.<String, TypeInfo>builder()
                .put(Date.class.getName(), TypeInfos.DATE)
                .put("common.apex.runtime.SObjectRow", TypeInfos.SOBJECT)
                .put("common.apex.runtime.ListValue", TypeInfos.LIST)
                .put("common.apex.runtime.impl.SetValue", TypeInfos.SET)
                .put("common.apex.runtime.impl.MapValue", ReifiedTypeInfos.STRING_TO_OBJECT_MAP)
                .build());

        javaEmitReturnTypeToApex = ImmutableMap.<String, TypeInfo>builder()
                .put(Date.class.getName(), TypeInfos.DATE_TIME)
                .put("common.apex.runtime.SObjectRow", JavaBindingTypeInfos.RUNTIME_SOBJECT_ROW)
                .put("common.apex.runtime.impl.MapValue", ReifiedTypeInfos.STRING_TO_STRING_MAP)

                .put("common.apex.runtime.impl.IMapValue", JavaBindingTypeInfos.RUNTIME_MAP)
                .put("common.apex.runtime.bytecode.DeferredMarshalingMapValueImpl", JavaBindingTypeInfos.RUNTIME_MAP)
                .build();

        // Filled lazily by fromApexType. It is keyed by equivalence wrapper, so equivalent type
        // infos share one cached class, including a cached null.
        apexToJava = new HashMap<Equivalence.Wrapper<? extends TypeInfo>, Class<?>>();
    }

    public static JavaTypeInfoUtil get() {
        return INSTANCE;
    }

    /**
     * Sets the matching apex type for a given Java class to convert arguments passed over the binding.
     *
     * @param clazz    for conversion to an apex type
     * @param typeInfo to represent the java class
     */
    @SfdcCalled
    public void addJavaToApexParamMapping(Class<?> clazz, TypeInfo typeInfo) {
        // Overwrites any existing entry for the same class name. Because javaToApex is checked
        // first, a class listed there keeps its usage-free mapping whatever is added here.
        javaParamTypeToApex.put(clazz.getName(), typeInfo);
    }

    /**
     * Converts a java class to a matching apex type based on where the java type is used.
     *
     * @param clazz to convert to an apex type
     * @param usage of where this java class occurs (return, parameter, etc)
     * @return apex type matching the java class and usage
     */
    public TypeInfo fromJavaType(Class<?> clazz, TypeUsage usage) {
        // Matches on the exact class name with no boxing, so int.class (name "int") misses every
        // table here; mapType boxes before calling.
        TypeInfo type = javaToApex.get(getClassName(clazz));
        if (type != null) {
            return type;
        }
        // Returns null when the usage table has no entry, and callers treat null as "not mapped".
        switch (usage) {
            case AS_PARAMETER:
                return javaParamTypeToApex.get(getClassName(clazz));
            case AS_RETURN:
                return javaReturnTypeToApex.get(getClassName(clazz));
            case AS_EMIT_RETURN:
                return javaEmitReturnTypeToApex.get(getClassName(clazz));
            default:
                throw new UnexpectedCodePathException();
        }
    }

    /**
     * Only the nine primitive classes change; wrappers, arrays and all other classes come back
     * unchanged.
     */
    public Class<?> getBoxedType(Class<?> clazz) {
        if (clazz == byte.class) {
            return Byte.class;
        } else if (clazz == short.class) {
            return Short.class;
        } else if (clazz == char.class) {
            return Character.class;
        } else if (clazz == int.class) {
            return Integer.class;
        } else if (clazz == long.class) {
            return Long.class;
        } else if (clazz == float.class) {
            return Float.class;
        } else if (clazz == double.class) {
            return Double.class;
        } else if (clazz == boolean.class) {
            return Boolean.class;
        } else if (clazz == void.class) {
            return Void.class;
        }
        return clazz;
    }

    public TypeInfo getOrCreate(Class<?> clazz) {
        // Primitives are not boxed before this lookup, so int.class misses the tables and reaches
        // createJava. createJava boxes it and returns the cached JavaTypeInfo for Integer.
        TypeInfo type = fromJavaType(clazz, JavaTypeInfoUtil.TypeUsage.AS_PARAMETER);
        if (type == null) {
            return createJava(clazz);
        } else {
            return type;
        }
    }

    public TypeInfo mapType(Class<?> clazz, TypeUsage usedAs) {
        String className = getClassName(clazz);

        // Checked before the table lookup because javaToApex maps these classes to OBJECT or to
        // internal types. In mapType they must instead become Java type infos.
        if (Pattern.class.equals(clazz)
                || Matcher.class.equals(clazz) ||
                "common.apex.visualforce.Component".equals(className)
                || "common.apex.runtime.ApexValue".equals(className)
                || "common.apex.runtime.ApexObject".equals(className)
                ) {
            // These always map directly to a Java type info
            return createJava(clazz);
        }

        // Boxing first lets primitives hit the tables; for example, double.class becomes Double
        // and maps to TypeInfos.DOUBLE.
        TypeInfo apexType = fromJavaType(getBoxedType(clazz), usedAs);
        if (apexType != null) {
            return apexType;
        } else if (Map.class.isAssignableFrom(clazz)) {
            switch (usedAs) {
                case AS_PARAMETER:
                    return ReifiedTypeInfos.STRING_TO_OBJECT_MAP;
                case AS_RETURN:
                    return ReifiedTypeInfos.STRING_TO_STRING_MAP;
                case AS_EMIT_RETURN:
                    return JavaBindingTypeInfos.RUNTIME_MAP;
                default:
                    throw new UnexpectedCodePathException();
            }
        } else if (List.class.isAssignableFrom(clazz)) {
            // Lists and sets are widened to object collections only as parameters; as returns they
            // keep their own Java type info.
            switch (usedAs) {
                case AS_PARAMETER:
                    return ReifiedTypeInfos.OBJECT_LIST;
                case AS_RETURN:
                case AS_EMIT_RETURN:
                    return createJava(clazz);
                default:
                    throw new UnexpectedCodePathException();
            }
        } else if (Set.class.isAssignableFrom(clazz)) {
            switch (usedAs) {
                case AS_PARAMETER:
                    return ReifiedTypeInfos.OBJECT_SET;
                case AS_RETURN:
                case AS_EMIT_RETURN:
                    return createJava(clazz);
                default:
                    throw new UnexpectedCodePathException();
            }
        } else if ("apex.bytecodeinterpreter.ObjectInstance".equals(className)) {
            return TypeInfos.OBJECT;
        } else {
            return createJava(clazz);
        }
    }

    public List<TypeInfo> mapTypes(List<Class<?>> clazzes) {
        // Every class is mapped as a parameter; the result list is unmodifiable and presized to
        // the input length.
        return clazzes.stream().map(clazz -> mapType(clazz, TypeUsage.AS_PARAMETER))
                .collect(MoreIterables.toUnmodifiableList(clazzes.size()));
    }

    public TypeInfo createJava(Class<?> clazz) {
        // A null class gives a null type rather than an exception.
        if (clazz == null) {
            return null;
        }

        Class boxedClass = getBoxedType(clazz);
        // Both void.class and Void.class give TypeInfos.VOID and are never cached.
        if (Void.class.equals(boxedClass)) {
            return TypeInfos.VOID;
        }

        TypeInfo type = classToJavaType.get(boxedClass);

        if (type == null) {
            // Created once per boxed class; later calls return the same instance from the cache.
            type = JavaTypeInfo.create(boxedClass);
            classToJavaType.put(boxedClass, type);
        }

        return type;
    }

    private String getClassName(Class clazz) {
        return clazz.getName();
    }

    public Set<TypeInfo> createJava(Class<?>... clazzes) {
        // Duplicates collapse. Two classes that give equal type infos, such as int and Integer,
        // yield one element.
        Set<TypeInfo> retValue = new HashSet<>();
        for (Class<?> clazz : clazzes) {
            retValue.add(createJava(clazz));
        }
        return retValue;
    }

    public Class lookupClass(String className) {
        try {
            // Returns null instead of throwing when the class cannot be found. Class.forName also
            // initializes the class it loads.
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            return null;
        }
    }

    public ModifierGroup createModifiers(int modifiers) {
        final ModifierGroupBuilder builder = ModifierGroup.builder();
        // Adds every known modifier whose opcode shares at least one bit with the mask. For
        // example, a mask that has two modifier bits set adds both of those modifiers.
        TypeInfoTables.MODIFIER_TYPES.values().stream()
                                     .filter(modifier -> (modifier.getOpcode() & modifiers) > 0)
                                     .forEach((Consumer<ModifierTypeInfo>) builder::addModifiers);

        // GLOBAL is added whatever the mask holds, so every group built here includes it.
        builder.addModifiers(ModifierTypeInfos.GLOBAL);
        return builder.build();
    }

    public Class<?> fromApexType(TypeInfo apexType) {
        // containsKey is used rather than a null check so that cached null results are returned
        // without retrying the class lookup.
        if (apexToJava.containsKey(apexType.getEquivalenceWrapper())) {
            return apexToJava.get(apexType.getEquivalenceWrapper());
        } else {
            Class<?> clazz = null;
            // List, Set and Map basic types map to the Java interfaces whatever their type
            // arguments. Other types load the class named by the bytecode name with slashes turned
            // to dots, so "a/b/C" becomes "a.b.C".
            switch (apexType.getBasicType()) {
                case LIST:
                    clazz = List.class;
                    break;
                case SET:
                    clazz = Set.class;
                    break;
                case MAP:
                    clazz = Map.class;
                    break;
                default:
                    try {
                        clazz = Class.forName(apexType.getBytecodeName().replace("/", "."));
                    } catch (ClassNotFoundException x) {
                        clazz = null;
                    }
                    break;
            }
            apexToJava.put(apexType.getEquivalenceWrapper(), clazz);

            return clazz;
        }
    }

    /**
     * Selects which usage table fromJavaType consults after the usage-free table misses.
     */
    public enum TypeUsage {
        AS_PARAMETER, AS_RETURN, AS_EMIT_RETURN
    }
}
