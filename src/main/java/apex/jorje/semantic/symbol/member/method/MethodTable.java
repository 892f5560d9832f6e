package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

import com.google.common.base.Predicate;

import java.util.Collection;

/**
 * Holds the methods of one type; methods are added, then the table is resolved before lookups by
 * mode.
 */
public interface MethodTable {
    Predicate<MethodInfo> CONSTRUCTORS_ONLY = MethodInfo::isConstructor;

    /**
     * Static means having the STATIC modifier. It does not depend on which table holds the method.
     */
    Predicate<MethodInfo> STATICS_ONLY = method -> method.getModifiers().has(ModifierTypeInfos.STATIC);

    /**
     * Shared table that has no methods and is already resolved.
     */
    Initializer<MethodTable, TypeInfo> EMPTY = Initializers.ofInstance(new StandardMethodTable().resolve());

    /**
     * The closest applicable method, none when nothing applies, or an error when the call is
     * ambiguous.
     */
    Result<MethodInfo> getApproximate(Version applicableVersion, Signature signature, MethodLookupMode mode);

    /**
     * The method with this name (ignoring case) and these parameter types, or null.
     */
    MethodInfo get(Signature signature);

    /**
     * Returns the removed method, or null when nothing matched; MultipleMethodTable relies on this
     * null.
     */
    MethodInfo remove(Signature signature);

    /**
     * A second method with an equal signature makes the result an error.
     */
    Result<Void> addNoDuplicatesAllowed(MethodInfo method);

    /**
     * Replaces a method of the same signature; a differing return type is reported.
     */
    Result<Void> addDuplicatesAllowed(MethodInfo method);

    /**
     * Returns the table itself, so calls can chain, as EMPTY and MethodTableFactory do.
     */
    MethodTable resolve();

    boolean isResolved();

    Collection<MethodInfo> all();

    Collection<MethodInfo> constructors();

    Collection<MethodInfo> statics();

    /**
     * Each view matches one MethodLookupMode.
     */
    Collection<MethodInfo> instance();
}
