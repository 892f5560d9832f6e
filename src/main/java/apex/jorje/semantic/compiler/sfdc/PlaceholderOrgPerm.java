/*
 * Each constant carries a permission string that toString returns. Converting PRIVATE_API to text
 * therefore yields "OrgPermissions.PrivateApi" rather than the constant name.
 */
package apex.jorje.semantic.compiler.sfdc;

public enum PlaceholderOrgPerm {
    ENHANCED_FUTURES("OrgPermissions.EnhancedFutures"),
    HEAP_LIMIT_501MB("OrgPermissions.HeapLimit501MB"),
    VISUAL_FORCE_APEX_TESTING("OrgPermissions.VisualForceApexTesting"),
    PRIVATE_API("OrgPermissions.PrivateApi"),
    ;

    private final String permission;

    PlaceholderOrgPerm(String permission) {
        this.permission = permission;
    }

    @Override
    public String toString() {
        return this.permission;
    }
}
