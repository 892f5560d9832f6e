package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.VoidResult;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import com.google.common.collect.Lists;

import java.util.Comparator;
import java.util.List;

/**
 * Method table of a Java class read by reflection. Several Java overloads can map to the same Apex
 * signature, and reflection gives them in no fixed order, so they are collected first and settled
 * in resolve: of those sharing a signature, the one whose emitted signature sorts first is kept.
 * Java erases type arguments, so a lookup whose generic parameters differ only in their type
 * arguments finds the method too.
 */
public class JavaMethodTable extends StandardMethodTable {
    /**
     * Ties on emitted signature are broken by Apex signature, so the kept overload never depends
     * on reflection order.
     */
    private static final Comparator<MethodInfo> EMIT_ORDER = Comparator
            .comparing((MethodInfo method) -> method.getEmitSignature().getValue())
            .thenComparing(method -> method.getSignature().getApexValue());

    /**
     * Methods wait here until resolve; the parent table holds none of them before that.
     */
    private final List<MethodInfo> pending = Lists.newArrayList();

    @Override
    public Result<Void> addDuplicatesAllowed(MethodInfo method) {
        assert !isResolved() : "can't add methods after method table is resolved";
        // Duplicates are accepted and settled in resolve, so adding never fails.
        pending.add(method);
        return VoidResult.of();
    }

    @Override
    public MethodInfo get(Signature signature) {
        final MethodInfo method = super.get(signature);
        if (method != null) {
            return method;
        }
        // If the exact lookup misses, this linear scan compares names ignoring case and parameter
        // types after erasure; an exact match always wins.
        for (MethodInfo candidate : all()) {
            if (candidate.getSignature().getName().equalsIgnoreCase(signature.getName())
                    && sameErasure(candidate.getSignature().getParameterTypes(), signature.getParameterTypes())) {
                return candidate;
            }
        }
        return null;
    }

    private static boolean sameErasure(List<TypeInfo> left, List<TypeInfo> right) {
        if (left.size() != right.size()) {
            return false;
        }
        for (int i = 0; i < left.size(); i++) {
            if (!TypeInfoEquivalence.isEquivalent(erase(left.get(i)), erase(right.get(i)))) {
                return false;
            }
        }
        return true;
    }

    private static TypeInfo erase(TypeInfo type) {
        // A generic type with no unreified root is compared as it stands.
        if (type instanceof GenericTypeInfo && ((GenericTypeInfo) type).getRootUnreifiedType() != null) {
            return ((GenericTypeInfo) type).getRootUnreifiedType();
        }
        return type;
    }

    @Override
    public MethodTable resolve() {
        pending.sort(EMIT_ORDER);
        for (MethodInfo method : pending) {
            // After sorting, the first method for a signature is added; later ones whose signature
            // matches exactly or after erasure are skipped.
            if (get(method.getSignature()) == null) {
                addNoDuplicatesAllowed(method).throwIfError();
            }
        }
        // Cleared before super.resolve so the table no longer holds the pending methods once
        // resolved.
        pending.clear();
        return super.resolve();
    }
}
