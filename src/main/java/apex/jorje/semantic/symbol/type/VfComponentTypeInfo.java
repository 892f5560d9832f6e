/*
 * Describes a Visualforce component type that is assembled through its Builder. The caller sets
 * the component name, the namespace and optionally the facet names. build() then derives the Apex
 * name, bytecode name, basic type, unit type and modifiers from those values before constructing
 * the type. The built type keeps only the facet set and reads it through hasFacet. Visitors reach
 * the type through accept.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.common.iterable.CaseInsensitiveSet;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * A Visualforce component, such as {@code Component.apex.pageBlock}. Its attributes are its fields
 * and its facets are named slots that hold other components.
 */
public class VfComponentTypeInfo extends AbstractTypeInfo {
    /**
     * The bytecode name is this prefix, then the lowercased namespace from getNameLower, then the
     * component name with its case kept.
     */
    private static final String BYTECODE_PREFIX = "com/salesforce/api/VisualForceComponent/Component/";

    /**
     * Holds the builder's set, which is either the empty default or the unmodifiable
     * case-insensitive set made by setFacets.
     */
    private final Set<String> facets;

    private VfComponentTypeInfo(Builder builder) {
        super(builder);
        this.facets = builder.facets;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Facet names are compared ignoring case.
     */
    public boolean hasFacet(String name) {
        return facets.contains(name);
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, VfComponentTypeInfo> {
        private String vfComponentName;
        /**
         * With this empty default, hasFacet answers false for every name when setFacets is never
         * called.
         */
        private Set<String> facets = Collections.emptySet();

        private Builder() {
        }

        public Builder setVfComponentName(String vfComponentName) {
            this.vfComponentName = vfComponentName;
            return this;
        }

        public Builder setFacets(Collection<String> facets) {
            // Copying into a case-insensitive set is what lets hasFacet ignore case. Each call to
            // setFacets replaces the earlier facets instead of adding to them.
            final Set<String> names = new CaseInsensitiveSet();
            names.addAll(facets);
            this.facets = Collections.unmodifiableSet(names);
            return this;
        }

        /**
         * Names come from the namespace and the component name: "pageBlock" in namespace "Apex"
         * is Component.Apex.pageBlock in Apex and
         * com/salesforce/api/VisualForceComponent/Component/apex/pageBlock in bytecode.
         */
        @Override
        public VfComponentTypeInfo build() {
            // build has to run after setVfComponentName and setNamespace, because both values are
            // read to form the names below.
            assert vfComponentName != null : "VF component name must be defined";
            assert getNamespace() != null : "VF component namespace must be defined";

            setApexName(TypeNameUtil.createDynamicName(
                    ".",
                    Namespaces.VF_COMPONENT.toString(),
                    getNamespace().toString(),
                    vfComponentName));
            setBytecodeName(BYTECODE_PREFIX + getNamespace().getNameLower() + "/" + vfComponentName);
            setBasicType(BasicType.VF_COMPONENT);
            // Every component is a class with global modifiers, whatever namespace it comes from.
            setUnitType(UnitType.CLASS);
            setModifiers(ModifierGroups.GLOBAL);
            return new VfComponentTypeInfo(this);
        }
    }
}
