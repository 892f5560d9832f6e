/*
 * Routes each method, by its static modifier, into one of two standard tables: one for
 * constructors and instance methods, one for statics. The pair then acts as a single table. Adds
 * and approximate lookups go to one inner table. Exact get and remove try the non-static table
 * first and then the static one. resolve and isResolved cover both tables, so both must be
 * resolved before lookups.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;

import java.util.Collection;

/**
 * Keeps static methods apart from constructors and instance methods, so a static and an instance
 * method may share a signature (such as an instance and a static getSObjectType()).
 */
public class MultipleMethodTable implements MethodTable {
    private final MethodTable methods = new StandardMethodTable();
    private final MethodTable staticMethods = new StandardMethodTable();

    /**
     * Because the method's own modifiers pick the table, duplicate checks only compare a method
     * with others of the same static-ness. That is what lets a static and an instance method share
     * a signature.
     */
    private MethodTable tableFor(MethodInfo method) {
        return method.getModifiers().has(ModifierTypeInfos.STATIC) ? staticMethods : methods;
    }

    @Override
    public Result<MethodInfo> getApproximate(Version applicableVersion, Signature signature, MethodLookupMode mode) {
        // Constructors are not static, so they sit with the instance methods, and CONSTRUCTORS and
        // INSTANCE both search the non-static table. The mode is passed on so that table can
        // narrow its search further.
        switch (mode) {
            case CONSTRUCTORS:
            case INSTANCE:
                return methods.getApproximate(applicableVersion, signature, mode);
            case STATICS:
                return staticMethods.getApproximate(applicableVersion, signature, mode);
            default:
                throw new UnexpectedCodePathException("unexpected mode: " + mode);
        }
    }

    /**
     * An instance method or constructor shadows a static method of the same signature.
     */
    @Override
    public MethodInfo get(Signature signature) {
        MethodInfo method = methods.get(signature);
        return method != null ? method : staticMethods.get(signature);
    }

    @Override
    public MethodInfo remove(Signature signature) {
        // Removes at most one method: when the non-static table holds the signature, a static
        // method of the same signature stays.
        MethodInfo method = methods.remove(signature);
        return method != null ? method : staticMethods.remove(signature);
    }

    @Override
    public Result<Void> addNoDuplicatesAllowed(MethodInfo method) {
        return tableFor(method).addNoDuplicatesAllowed(method);
    }

    @Override
    public Result<Void> addDuplicatesAllowed(MethodInfo method) {
        return tableFor(method).addDuplicatesAllowed(method);
    }

    @Override
    public MethodTable resolve() {
        // Returns this rather than either inner table, so callers keep the split table.
        methods.resolve();
        staticMethods.resolve();
        return this;
    }

    @Override
    public boolean isResolved() {
        return methods.isResolved() && staticMethods.isResolved();
    }

    /**
     * Constructors and instance methods first, then statics, each in the order they were added.
     */
    @Override
    public Collection<MethodInfo> all() {
        return ImmutableList.<MethodInfo>builder().addAll(methods.all()).addAll(staticMethods.all()).build();
    }

    @Override
    public Collection<MethodInfo> constructors() {
        return methods.constructors();
    }

    @Override
    public Collection<MethodInfo> statics() {
        return staticMethods.statics();
    }

    @Override
    public Collection<MethodInfo> instance() {
        return methods.instance();
    }
}
