package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;

/**
 * Bytecode names of types that exist only at run time, such as flow interviews.
 */
public class DynamicTypeNameFactory {
    private static final String FLOW_INTERVIEW_PREFIX = "Flow/Interview/dynamic_";

    private DynamicTypeNameFactory() {
    }

    /**
     * For example flow "Foo" in namespace "ns" gives Flow/Interview/dynamic_Flow.Interview.ns.Foo;
     * an empty namespace is left out.
     */
    public static String createFlowInterview(Namespace namespace, String flowName) {
        // The parts are dot-joined first and the prefix is added after. A null namespace is passed
        // on as null, so it is left out.
        return FLOW_INTERVIEW_PREFIX + TypeNameUtil.createDynamicName(
                ".",
                Namespaces.FLOW.toString(),
                "Interview",
                namespace == null ? null : namespace.toString(),
                flowName);
    }
}
