/*
 * Declares yes/no queries about permissions, namespaces, test state, package versions and type
 * visibility. Every method returns only a boolean, so an implementation holds the whole policy and
 * callers just branch on the answer.
 */
package apex.jorje.semantic.compiler.sfdc;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

public interface AccessEvaluator {

    /**
     * Takes one of the PlaceholderOrgPerm constants, whose toString gives the permission string.
     */
    boolean hasPermission(PlaceholderOrgPerm permission);

    /**
     * Unlike hasPermission, the permission here is a plain string scoped by a namespace.
     */
    boolean hasPermissionForPermGuard(Namespace ns, String permGuard);

    boolean hasPrivateApi();

    boolean hasLocalizedTranslation();

    boolean hasInternalSfdc();

    boolean isTrustedApplication();

    boolean isReservedNamespace(Namespace ns);

    boolean isAccessibleSystemNamespace(Namespace ns);

    boolean isAccessibleOrTrustedNamespace(Namespace ns);

    boolean isRunningTests();

    boolean isReallyRunningTests();

    boolean isSfdc();

    boolean hasApexParameterizedTypes();

    boolean isValidPackageVersion(Namespace ns, StructuredVersion version);

    boolean isSetupEntityVisibleToType(SObjectTypeInfo childType, TypeInfo parentType);

    boolean hasConnectDeserializer(TypeInfo methodUserType);

    boolean hasRemoteAction(TypeInfo methodOwner);

    boolean hasRemoteActionPerm();

    boolean isGlobalComponent(TypeInfo type);
}
