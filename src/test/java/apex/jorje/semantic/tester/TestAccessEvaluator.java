/*
 * Acts as an org's access checks in compiler tests. A test registers permissions, package
 * versions, setup entity visibility and the generic-types flag through the add and set methods,
 * and the matching queries read those back. Every other query gives a fixed answer. State belongs
 * to each instance, so tests that need different grants use separate evaluators.
 */
package apex.jorje.semantic.tester;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.PlaceholderOrgPerm;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import java.util.Set;

/**
 * An org with nothing granted: no permissions, no package versions, no setup entities visible and
 * no type parameters, until a test adds them. Not trusted, not sfdc and not running tests; every
 * namespace is accessible.
 */
public class TestAccessEvaluator implements AccessEvaluator {
    /**
     * Read by hasPermission and also by hasPrivateApi, so adding PRIVATE_API grants the private
     * API.
     */
    private final Set<PlaceholderOrgPerm> permissions = Sets.newHashSet();
    /**
     * One namespace can hold several valid versions, and adding the same pair twice stores it
     * once.
     */
    private final SetMultimap<Namespace, StructuredVersion> validPackageVersions = HashMultimap.create();
    /**
     * Setup entity to the lower case Apex names of the types it is visible to.
     */
    private final SetMultimap<SObjectTypeInfo, String> setupEntityVisibility = HashMultimap.create();
    /**
     * False until a test sets it.
     */
    private boolean hasApexGenericType;

    public void addPermission(PlaceholderOrgPerm permission) {
        permissions.add(permission);
    }

    public void addValidPackageVersion(Namespace ns, StructuredVersion version) {
        validPackageVersions.put(ns, version);
    }

    public void addSetupEntityVisibleToType(SObjectTypeInfo childType, String typeName) {
        // The name is stored in lower case, so the lookup is case-insensitive: "MyClass" is stored
        // as "myclass" and matches a parent whose Apex name is "MYCLASS".
        setupEntityVisibility.put(childType, typeName.toLowerCase());
    }

    public void setHasApexGenericType(boolean hasApexGenericType) {
        this.hasApexGenericType = hasApexGenericType;
    }

    @Override
    public boolean hasPermission(PlaceholderOrgPerm permission) {
        return permissions.contains(permission);
    }

    @Override
    public boolean hasPermissionForPermGuard(Namespace ns, String permGuard) {
        return false;
    }

    @Override
    public boolean hasPrivateApi() {
        // The private API is granted only through the PRIVATE_API entry in the permission set.
        return permissions.contains(PlaceholderOrgPerm.PRIVATE_API);
    }

    @Override
    public boolean hasLocalizedTranslation() {
        return false;
    }

    @Override
    public boolean hasInternalSfdc() {
        return false;
    }

    @Override
    public boolean isTrustedApplication() {
        return false;
    }

    @Override
    public boolean isReservedNamespace(Namespace ns) {
        return false;
    }

    @Override
    public boolean isAccessibleSystemNamespace(Namespace ns) {
        return false;
    }

    /**
     * Every namespace is installed in this org, so its global types may be referenced.
     */
    @Override
    public boolean isAccessibleOrTrustedNamespace(Namespace ns) {
        return true;
    }

    @Override
    public boolean isRunningTests() {
        return false;
    }

    @Override
    public boolean isReallyRunningTests() {
        return false;
    }

    @Override
    public boolean isSfdc() {
        return false;
    }

    @Override
    public boolean hasApexParameterizedTypes() {
        return hasApexGenericType;
    }

    @Override
    public boolean isValidPackageVersion(Namespace ns, StructuredVersion version) {
        // Only an exact namespace and version pair that was added counts as valid.
        return validPackageVersions.containsEntry(ns, version);
    }

    @Override
    public boolean isSetupEntityVisibleToType(SObjectTypeInfo childType, TypeInfo parentType) {
        // Keys are scanned with type equivalence rather than looked up by hash, so an equivalent
        // but distinct SObjectTypeInfo still finds its entry. The first equivalent key found
        // decides the answer.
        for (SObjectTypeInfo entity : setupEntityVisibility.keySet()) {
            if (TypeInfoEquivalence.isEquivalent(entity, childType)) {
                return setupEntityVisibility.get(entity).contains(parentType.getApexName().toLowerCase());
            }
        }
        // No equivalent setup entity was registered, so the entity is not visible.
        return false;
    }

    @Override
    public boolean hasConnectDeserializer(TypeInfo methodUserType) {
        return false;
    }

    @Override
    public boolean hasRemoteAction(TypeInfo methodOwner) {
        return false;
    }

    @Override
    public boolean hasRemoteActionPerm() {
        return false;
    }

    @Override
    public boolean isGlobalComponent(TypeInfo type) {
        return false;
    }
}
