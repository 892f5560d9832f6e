/*
 * Builds type information for a flow interview class, identified by a flow name and an optional
 * id. The Builder derives the Apex and bytecode names from the namespace and flow name, and marks
 * the type as a global class with basic type FLOW_INTERVIEW. It also installs a memoized method
 * table made from the supertype plus a generated global constructor that takes named parameters
 * typed as a string-to-object map. The private constructor copies the id, and accept dispatches to
 * the visitor's flow-interview overload.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.MethodTableFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.variable.StandardFieldTable;
import apex.jorje.semantic.symbol.type.common.DynamicTypeNameFactory;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public class FlowInterviewTypeInfo extends AbstractTypeInfo {
    /**
     * Copied from the builder's setId and null if setId was never called.
     */
    private final String id;

    private FlowInterviewTypeInfo(Builder builder) {
        super(builder);

        // Checked only when assertions are enabled: the supertype must be equivalent to the
        // internal FLOW_INTERVIEW type.
        assert TypeInfoEquivalence.isEquivalent(parents().superType(),
                InternalTypeInfos.FLOW_INTERVIEW);
        this.id = builder.id;
    }

    public static Builder builder() {
        return new Builder();
    }

    @SfdcCalled
    public String getId() {
        return id;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, FlowInterviewTypeInfo> {
        private String flowName;
        private String id;

        private Builder() {
            super();
            // Runs at builder creation, before any setter, so every flow interview starts with a
            // new StandardFieldTable.
            setFields(new StandardFieldTable());
        }

        public Builder setFlowName(String flowName) {
            this.flowName = flowName;
            return this;
        }

        @SfdcCalled
        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        /**
         * Joins with "." the flow namespace, "Interview", the namespace's lowercase name and the
         * lowercased flow name. Flow names that differ only in case therefore give the same
         * inputs.
         */
        private String buildApexName(String name) {
            return TypeNameUtil.createDynamicName(
                    ".",
                    Namespaces.FLOW.toString(),
                    "Interview",
                    getNamespace().getNameLower(),
                    name.toLowerCase()
                    );
        }

        @Override
        public FlowInterviewTypeInfo build() {
            // setFlowName must be called before build. With assertions disabled, a null flowName
            // throws a NullPointerException at toLowerCase inside buildApexName.
            assert flowName != null : "Flow name must be defined";
            setApexName(buildApexName(flowName));

            // The lambda receives the type it is initializing. The constructor's defining type and
            // the inherited methods therefore come from the finished FlowInterviewTypeInfo, not
            // from the builder.
            Initializer<MethodTable, TypeInfo> methods = Initializers.memoize(
                (type) -> MethodTableFactory.create(
                    type.parents().superType(),
                    StandardMethodInfo.builder()
                            .setDefiningType(type)
                            .setName("<init>")
                            .setConstructor()
                            .setGenerated(Generated.BUILT_IN)
                            .setModifiers(ModifierGroups.GLOBAL)
                            .setNamedParameterTypes(ReifiedTypeInfos.STRING_TO_OBJECT_MAP)
                            .build()
                    )
            );

            setBasicType(BasicType.FLOW_INTERVIEW);
            setUnitType(UnitType.CLASS);
            setModifiers(ModifierGroups.GLOBAL);
            setMethods(methods);
            // The bytecode name uses the flow name in its original case, unlike the lowercased
            // Apex name.
            setBytecodeName(DynamicTypeNameFactory.createFlowInterview(getNamespace(), flowName));
            return new FlowInterviewTypeInfo(this);
        }
    }
}
