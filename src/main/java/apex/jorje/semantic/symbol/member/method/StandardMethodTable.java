/*
 * Stores a type's methods keyed by the name ignoring case plus the parameter types, and answers
 * lookups by exact key or by closest match. It has two phases: methods are added or removed until
 * resolve() is called, and only then may getApproximate be used; assertions guard both sides.
 * Return types are not part of the key, so two methods that differ only in return type occupy one
 * slot. The constructor, static and instance views are live filters over the same map.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.VoidResult;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.base.Equivalence;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;

public class StandardMethodTable implements MethodTable {
    /**
     * Built on equalsSignature and hashCodeSignature, so FOO(A) and foo(A) map to one key whatever
     * their return types.
     */
    private static final Equivalence<Signature> SIGNATURE_WRAPPER = new Equivalence<Signature>() {
        @Override
        protected boolean doEquivalent(Signature signature, Signature other) {
            return signature.equalsSignature(other);
        }

        @Override
        protected int doHash(Signature signature) {
            return signature.hashCodeSignature();
        }
    };

    /**
     * The linked map keeps first-insertion order, which the views and getApproximate iterate in;
     * replacing the value of an existing key keeps its original position.
     */
    private final Map<Equivalence.Wrapper<Signature>, MethodInfo> methods = Maps.newLinkedHashMap();
    private boolean resolved = false;

    @Override
    public Result<MethodInfo> getApproximate(Version applicableVersion, Signature signature, MethodLookupMode mode) {
        assert resolved : "can't get methods until method table is resolved";
        switch (mode) {
            case CONSTRUCTORS:
                assert signature.isConstructor();
                return getApproximate(applicableVersion, constructors(), signature);
            case STATICS:
                return getApproximate(applicableVersion, statics(), signature);
            case INSTANCE:
                return getApproximate(applicableVersion, instance(), signature);
            default:
                throw new UnexpectedCodePathException("unexpected mode: " + mode);
        }
    }

    @Override
    public MethodInfo get(Signature signature) {
        // Exact-key lookup with no resolved check, so it works in both phases; returns null when
        // nothing matches.
        return methods.get(SIGNATURE_WRAPPER.wrap(signature));
    }

    @Override
    public MethodInfo remove(Signature signature) {
        assert !resolved : "can't remove methods after method table is resolved";
        return methods.remove(SIGNATURE_WRAPPER.wrap(signature));
    }

    @Override
    public Result<Void> addNoDuplicatesAllowed(MethodInfo method) {
        assert !resolved : "can't add methods after method table is resolved";
        // A method clashes when an existing entry has the same name ignoring case and equivalent
        // parameters, whatever its return type; on a clash the existing entry is kept.
        if (methods.containsKey(SIGNATURE_WRAPPER.wrap(method.getSignature()))) {
            return VoidResult.error(I18nSupport.getLabel("method.already.exists",
                    method.getSignature().getName(), method.getSignature().getValue(), method.getDefiningType()));
        }
        methods.put(SIGNATURE_WRAPPER.wrap(method.getSignature()), method);
        return VoidResult.of();
    }

    @Override
    public Result<Void> addDuplicatesAllowed(MethodInfo method) {
        assert !resolved : "can't add methods after method table is resolved";
        MethodInfo parent = methods.get(SIGNATURE_WRAPPER.wrap(method.getSignature()));
        Result<Void> result = VoidResult.of();
        // The new method replaces any earlier one with the same key. When the return types are not
        // equivalent the replacement still happens, but an error is returned.
        if (parent != null && !TypeInfoEquivalence.isEquivalent(parent.getReturnType(), method.getReturnType())) {
            result = VoidResult.error(I18nSupport.getLabel("method.types.clash",
                    method.getReturnType(), parent.getReturnType(), method.getDefiningType()));
        }
        methods.put(SIGNATURE_WRAPPER.wrap(method.getSignature()), method);
        return result;
    }

    @Override
    public MethodTable resolve() {
        // A one-way switch; nothing resets it.
        resolved = true;
        return this;
    }

    @Override
    public boolean isResolved() {
        return resolved;
    }

    @Override
    public Collection<MethodInfo> all() {
        return methods.values();
    }

    @Override
    public Collection<MethodInfo> constructors() {
        return Collections2.filter(methods.values(), CONSTRUCTORS_ONLY);
    }

    @Override
    public Collection<MethodInfo> statics() {
        return Collections2.filter(methods.values(), STATICS_ONLY);
    }

    @Override
    public Collection<MethodInfo> instance() {
        // Everything that is neither a constructor nor a static.
        return Collections2.filter(methods.values(),
                Predicates.not(Predicates.or(CONSTRUCTORS_ONLY, STATICS_ONLY)));
    }

    private Result<MethodInfo> getApproximate(Version applicableVersion, Collection<MethodInfo> methods,
            Signature signature) {
        Result<MethodInfo> currentBest = Result.none();
        // Stays null until a candidate is accepted, and is left unchanged on ties so that later
        // candidates are compared against the best distance seen.
        int[] currentBestDistance = null;

        for (MethodInfo method : methods) {
            // Cheap filters run first: the arity must match exactly and the names are compared
            // ignoring case.
            if (signature.getParameterTypes().size() != method.getParameterTypes().size()
                    || !signature.getName().equalsIgnoreCase(method.getName())) {
                continue;
            }

            int[] candidateDistance = Distance.get().getDistance(applicableVersion, signature.getParameterTypes(),
                    method.getParameterTypes());

            // A null distance means the candidate does not accept these argument types, so it is
            // skipped.
            if (candidateDistance == null) {
                continue;
            }

            // A later tie keeps the ambiguity error, but a closer candidate replaces it because
            // the best distance is never cleared: distances d, d and then one closer yield that
            // last method.
            int distanceDiff = Distance.get().isCloser(candidateDistance, currentBestDistance);

            // first candidate or a closer match
            if (distanceDiff < 0) {
                currentBest = Result.of(method);
                currentBestDistance = candidateDistance;
            } else if (distanceDiff == 0) {
                // a tie makes the call ambiguous
                currentBest = Result.error(I18nSupport.getLabel("ambiguous.method.signature", signature));
            }
        }

        // Result.none() when no candidate passed the filters.
        return currentBest;
    }
}
