/*
 * Holds one resolved flow interview type named TheFlow, in the empty namespace, with the internal
 * flow interview type as its parent; TestSymbolProvider answers flow interview lookups only from
 * this type.
 */
package apex.jorje.semantic.tester;

import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.type.FlowInterviewTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;

/**
 * A flow interview type in the empty namespace.
 */
public final class TestFlowInterviewTypeInfos {
    public static final FlowInterviewTypeInfo THE_FLOW = FlowInterviewTypeInfo.builder()
            .setNamespace(Namespaces.EMPTY)
            .setFlowName("TheFlow")
            .setParents(InternalTypeInfos.FLOW_INTERVIEW)
            .buildResolved();

    private TestFlowInterviewTypeInfos() {
    }
}
