/*
 * Decides whether two TypeInfo objects denote the same type by double dispatch. The left type's
 * accept with CalculateEquivalenceInputTypeVisitor picks a visitor specialised to the left kind,
 * and right.accept on that visitor picks the comparison for the pair. Comparisons require equal
 * resolved state plus equal bytecode or Apex names, and a wrapper type can also match a Java type
 * by class assignability. Pairs with no override fall to _default. In the annotation, argument, VF
 * component and flow interview cases, _default requires the same runtime class and equal names. In
 * the other cases it returns false. Helpers move lists and sets of types into and out of Guava
 * equivalence wrappers.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Equivalence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * An equivalence that determines if two {@link TypeInfo} represent the same type.
 */
public class TypeInfoEquivalence extends Equivalence<TypeInfo> {

    /**
     * See if the type we are checking against is equivalent to a given input type.
     */
    public static boolean isEquivalent(TypeInfo left, TypeInfo right) {
        // Identity short-circuits before any visitor is created.
        if (left == right) {
            // Same instance, quick check.
            return true;
        }

        // For example, a StandardTypeInfo left yields an InputStandardTypeVisitor, and a
        // JavaTypeInfo right then calls its visit(JavaTypeInfo), which calls
        // isStandardTypeEquivalentToJavaType.
        TypeInfoVisitor<Boolean> comparison = left.accept(CalculateEquivalenceInputTypeVisitor.get());
        return right.accept(comparison);
    }

    /**
     * Two types are equivalent by bytecode name if both have the same resolved state and equal bytecode names.
     */
    private static boolean equivalentBytecodeName(TypeInfo typeA, TypeInfo typeB) {
        // An unresolved type never matches a resolved one, even when their bytecode names are
        // equal.
        return typeA.isResolved() == typeB.isResolved() && typeA.getBytecodeName().equals(typeB.getBytecodeName());
    }

    private static boolean equivalentApexName(TypeInfo left, TypeInfo right) {
        return left.isResolved() == right.isResolved() && left.getApexName().equals(right.getApexName());
    }

    /**
     * When the wrapper has a Java class, assignability alone decides the result and bytecode names
     * are not consulted. For a wrapper class Number and a Java type Integer, the result is true.
     */
    private static Boolean isStandardTypeEquivalentToJavaType(StandardTypeInfo standardType, JavaTypeInfo javaType) {
        // 1. If our java type behaves like our standard type.
        if (standardType instanceof WrapperTypeInfo) {
            Class<?> otherClass = ((WrapperTypeInfo) standardType).getJavaType();
            if (otherClass != null) {
                Class<?> thisClass = javaType.getJavaType();
                return otherClass.isAssignableFrom(thisClass);
            }
        }

        // 2. Otherwise compare bytecode names.
        return equivalentBytecodeName(standardType, javaType);
    }

    /**
     * Wrap all of the type infos in a list.
     */
    public static List<Wrapper<? extends TypeInfo>> wrapAll(List<TypeInfo> types) {
        // Keeps the input order and returns an unmodifiable list with one wrapper per element.
        List<Wrapper<? extends TypeInfo>> builder = new ArrayList<>();
        for (int i = 0; i < types.size(); i++) {
            builder.add(types.get(i).getEquivalenceWrapper());
        }
        return Collections.unmodifiableList(builder);
    }

    /**
     * Wrap all of the type infos in a set.
     */
    public static Set<Wrapper<? extends TypeInfo>> wrapAllAsSet(TypeInfo... types) {
        // Under Guava, wrappers from the same equivalence compare equal when their types are
        // equivalent, so the collected set holds one wrapper per equivalent group.
        return Arrays.stream(types).map(TypeInfo::getEquivalenceWrapper)
            .collect(MoreIterables.<Wrapper<? extends TypeInfo>>toUnmodifiableOrderedSet(types.length));
    }

    /**
     * For all the type infos in this list, unwrap them.
     */
    @SuppressWarnings("unchecked")
    public static <T extends TypeInfo> Set<T> unwrapSet(Set<Equivalence.Wrapper<? extends TypeInfo>> wrappers) {
        // The cast is unchecked, so a wrong T shows up as a ClassCastException only where an
        // element is later used.
        return wrappers.stream()
            // Unchecked cast to the requested type.
            .map((Wrapper<? extends TypeInfo> wrapper) -> (T) wrapper.get())
            .collect(MoreIterables.toUnmodifiableOrderedSet(wrappers.size()));
    }

    public static boolean containsEquivalent(Set<TypeInfo> types, TypeInfo searchTarget) {
        // Each set element acts as the left type, and the target is always the right type.
        return MoreIterables.ensureAny(types, type -> isEquivalent(type, searchTarget));
    }

    @Override
    protected boolean doEquivalent(TypeInfo left, TypeInfo right) {
        // We're really asking the question "Is this type equivalent to some search target?".
        // For this reason we swap. Now: left is always the type we are checking against.
        return isEquivalent(right, left);
    }

    @Override
    protected int doHash(TypeInfo type) {
        // Hashes only the bytecode name, so types with the same bytecode name share a hash bucket
        // whatever their kind.
        return type.getBytecodeName().hashCode();
    }


    /**
     * This visitor lets us create equivalence input type visitors for specific types that need to test being equivalent.
     * <p>
     * We'll create visitors for the input types we want, and those visitors will create additional visitors for the
     * types they want to test against.
     */
    public static class CalculateEquivalenceInputTypeVisitor implements TypeInfoVisitor<TypeInfoVisitor<Boolean>> {

        /**
         * Stateless and shared. The stateful per-left visitors are created fresh on each
         * isEquivalent call.
         */
        private static final CalculateEquivalenceInputTypeVisitor INSTANCE = new CalculateEquivalenceInputTypeVisitor();

        private CalculateEquivalenceInputTypeVisitor() {

        }

        public static CalculateEquivalenceInputTypeVisitor get() {
            return INSTANCE;
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(StandardTypeInfo left) {
            return new InputStandardTypeVisitor(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(ScalarTypeInfo left) {
            return new InputScalarTypeVisitor(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(ModifierOrAnnotationTypeInfo left) {
            // Annotations and modifiers compare by exact class and Apex name instead of bytecode
            // name.
            return new ApexNameEquivalence(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(GenericTypeInfo left) {
            return new InputGenericTypeVisitor(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(InternalTypeInfo left) {
            return new InputInternalTypeVisitor(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(ArgumentTypeInfo left) {
            // Argument types use the same class-and-Apex-name rule as annotations.
            return new ApexNameEquivalence(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(JavaTypeInfo left) {
            return new InputJavaTypeVisitor(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(SObjectTypeInfo left) {
            return new InputSObjectTypeVisitor(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(VfComponentTypeInfo left) {
            // VF component and flow interview types compare by exact class and bytecode name.
            return new BytecodeNameEquivalence(left);
        }

        @Override
        public TypeInfoVisitor<Boolean> visit(FlowInterviewTypeInfo left) {
            return new BytecodeNameEquivalence(left);
        }
    }

    /**
     * A standard type on the left matches Java, standard or internal types on the right, and
     * nothing else.
     */
    static class InputStandardTypeVisitor extends TypeInfoVisitor.Default<Boolean> {

        private final StandardTypeInfo left;

        public InputStandardTypeVisitor(StandardTypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            return false;
        }

        @Override
        public Boolean visit(JavaTypeInfo right) {
            return isStandardTypeEquivalentToJavaType(left, right);
        }

        @Override
        public Boolean visit(StandardTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }

        @Override
        public Boolean visit(InternalTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }
    }

    /**
     * A Java type on the left matches Java, internal, standard or scalar types. For a standard
     * right side, the arguments are reordered so the standard type is passed first.
     */
    static class InputJavaTypeVisitor extends TypeInfoVisitor.Default<Boolean> {

        private final JavaTypeInfo left;

        public InputJavaTypeVisitor(JavaTypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            return false;
        }

        @Override
        public Boolean visit(JavaTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }

        @Override
        public Boolean visit(InternalTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }

        @Override
        public Boolean visit(StandardTypeInfo right) {
            return isStandardTypeEquivalentToJavaType(right, left);
        }

        @Override
        public Boolean visit(ScalarTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }
    }

    /**
     * An internal type on the left matches standard, internal, SObject or generic types. It has no
     * Java case, so a Java type on the right gives false.
     */
    static class InputInternalTypeVisitor extends TypeInfoVisitor.Default<Boolean> {
        private final InternalTypeInfo left;

        public InputInternalTypeVisitor(InternalTypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            return false;
        }

        @Override
        public Boolean visit(StandardTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }

        @Override
        public Boolean visit(InternalTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }

        @Override
        public Boolean visit(SObjectTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }

        @Override
        public Boolean visit(GenericTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }
    }

    /**
     * An SObject type on the left matches only internal or SObject types.
     */
    static class InputSObjectTypeVisitor extends TypeInfoVisitor.Default<Boolean> {
        private final SObjectTypeInfo left;

        public InputSObjectTypeVisitor(SObjectTypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            return false;
        }

        @Override
        public Boolean visit(InternalTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }

        @Override
        public Boolean visit(SObjectTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }
    }

    /**
     * A scalar type on the left matches only Java or scalar types.
     */
    static class InputScalarTypeVisitor extends TypeInfoVisitor.Default<Boolean> {
        private final ScalarTypeInfo left;

        public InputScalarTypeVisitor(ScalarTypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            return false;
        }

        @Override
        public Boolean visit(JavaTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }

        @Override
        public Boolean visit(ScalarTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }
    }

    /**
     * A generic type on the left matches internal or generic types by resolved state and bytecode
     * name. Type arguments are not compared separately.
     */
    static class InputGenericTypeVisitor extends TypeInfoVisitor.Default<Boolean> {
        private final GenericTypeInfo left;

        public InputGenericTypeVisitor(GenericTypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            return false;
        }

        @Override
        public Boolean visit(InternalTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }

        @Override
        public Boolean visit(GenericTypeInfo right) {
            return equivalentBytecodeName(left, right);
        }
    }


    static class ApexNameEquivalence extends TypeInfoVisitor.Default<Boolean> {

        private final TypeInfo left;

        public ApexNameEquivalence(TypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            // Requires the exact same runtime class, so a subclass instance on the right never
            // matches.
            return left.getClass() == right.getClass() && equivalentApexName(left, right);
        }
    }

    static class BytecodeNameEquivalence extends TypeInfoVisitor.Default<Boolean> {

        private final TypeInfo left;

        public BytecodeNameEquivalence(TypeInfo left) {
            this.left = left;
        }

        @Override
        protected Boolean _default(TypeInfo right) {
            // Same class rule as ApexNameEquivalence, but compares bytecode names.
            return left.getClass() == right.getClass() && equivalentBytecodeName(left, right);
        }
    }

}
