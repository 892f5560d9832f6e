/*
 * Wraps a reflected Java class as a type descriptor. JavaTypeInfo itself only adds the class to
 * AbstractTypeInfo. Its Builder does the work: it derives names, namespace, unit type, modifiers,
 * parents, enclosing type and a memoized method table from reflection through a JavaTypeInfoUtil.
 * create is the shortcut for builder, setClass, build.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.common.util.StringUtil;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.collect.ImmutableSet;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Set;

public class JavaTypeInfo extends AbstractTypeInfo {
    /**
     * These map java types to types in the standard library. Their string names must be listed here so the
     * JavaTypeInfo can use the standard library type instead of a java wrapper.
     */
    private static final Set<String> MAPPED_TYPES = ImmutableSet.of(
            Boolean.class.getName(),
            TypeInfos.TIME.getBytecodeName().replace('/', '.'),
            TypeInfos.DATE.getBytecodeName().replace('/', '.'),
            Calendar.class.getName(),
            BigDecimal.class.getName(),
            Double.class.getName(),
            Long.class.getName(),
            Integer.class.getName(),
            String.class.getName(),
            TypeInfos.ID.getBytecodeName().replace('/', '.'),
            TypeInfos.CURRENCY.getBytecodeName().replace('/', '.')
    );

    private final Class<?> clazz;

    private JavaTypeInfo(Builder builder) {
        super(builder);
        this.clazz = builder.clazz;
    }

    public static JavaTypeInfo create(Class<?> clazz) {
        return builder()
                .setClass(clazz)
                .build();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public Class<?> getJavaType() {
        return clazz;
    }

    @Override
    public String toString() {
        return "java:" + getApexName();
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, JavaTypeInfo> {
        /**
         * Defaults to the shared JavaTypeInfoUtil.get() instance; build reads this field for
         * modifiers, parents, enclosing type and methods, so setUtil only has effect when called
         * before build.
         */
        private JavaTypeInfoUtil util = JavaTypeInfoUtil.get();
        private Class<?> clazz;

        /**
         * Private, so builders come only from JavaTypeInfo.builder().
         */
        private Builder() {

        }

        public Builder setClass(Class<?> clazz) {
            this.clazz = clazz;
            return this;
        }

        public Builder setUtil(JavaTypeInfoUtil util) {
            this.util = util;
            return this;
        }

        @Override
        public JavaTypeInfo build() {
            // This holds only when assertions are enabled; otherwise a null class fails at
            // clazz.getName() below, and void.class passes through unchecked.
            assert clazz != null && !void.class.equals(clazz);

            String bytecodeName;
            // Classes named in MAPPED_TYPES keep their plain bytecode name, while any other class,
            // e.g. java.util.List, gets the interop prefix in front of what
            // StringUtil.toBytecodeName returns.
            if (MAPPED_TYPES.contains(clazz.getName())) {
                bytecodeName = StringUtil.toBytecodeName(clazz);
            } else {
                bytecodeName = "com/salesforce/api/interop/" + StringUtil.toBytecodeName(clazz);
            }

            // The Apex name is "java:" plus the binary class name, e.g. "java:java.util.List".
            setApexName("java:" + clazz.getName());
            setBytecodeName(bytecodeName);

            setNamespace(Namespaces.EMPTY);
            setUnitType(createUnitType());
            setModifiers(util.createModifiers(clazz.getModifiers()));
            setFields(FieldTable.EMPTY);
            // getSuperclass() is null for interfaces, primitives and Object, and
            // getEnclosingClass() is null for top-level classes; those nulls are handed straight
            // to util.createJava.
            setParents(util.createJava(clazz.getSuperclass()), util.createJava(clazz.getInterfaces()));
            setEnclosingType(util.createJava(clazz.getEnclosingClass()));
            setBasicType(BasicType.JAVA);
            setMethods(Initializers.memoize(new JavaTypeMethodTableInitializer(clazz, util)));

            return new JavaTypeInfo(this);
        }

        /**
         * Annotation types also report isInterface() as true, so the annotation check must come
         * first or annotations would be classed as INTERFACE.
         */
        private UnitType createUnitType() {
            if(clazz.isAnnotation()) {
                return UnitType.ANNOTATION;
            } else if(clazz.isInterface()) {
                return UnitType.INTERFACE;
            } else if(clazz.isEnum()) {
                return UnitType.ENUM;
            } else {
                return UnitType.CLASS;
            }
        }
    }
}
