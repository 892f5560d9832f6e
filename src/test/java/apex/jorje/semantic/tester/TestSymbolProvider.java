package apex.jorje.semantic.tester;

import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.FlowInterviewTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;

import java.util.Map;

/**
 * A small host org: the system types of TestStandardTypeInfos, the SObjects of
 * TestSObjectTypeInfos, the components of TestVfTypeInfos, the flow of TestFlowInterviewTypeInfos,
 * labels a test adds, and built-in sources that are compiled the first time their type is asked
 * for.
 */
public class TestSymbolProvider implements SymbolProvider {
    /**
     * Built-in sources not yet compiled, by the lower case name of their type.
     */
    private final Map<String, SourceFile> additionalFiles = Maps.newHashMap();
    /**
     * Label names in lower case, by namespace.
     */
    private final SetMultimap<Namespace, String> labels = HashMultimap.create();

    /**
     * Each file is found by its known name, in its own namespace.
     */
    public TestSymbolProvider addAdditionalFiles(SourceFile... files) {
        for (SourceFile file : files) {
            // Keyed by the lower-case, namespace-qualified known name. find looks files up by the
            // outer part of the name it is asked for.
            additionalFiles.put(TypeNameUtil.toNamespaceLower(file.getNamespace(), file.getKnownName()), file);
        }
        return this;
    }

    /**
     * @param namespace the label's namespace, empty for labels reached directly under Label.
     */
    public void addLabelField(String namespace, String name) {
        // An empty string maps to Namespaces.EMPTY instead of being parsed. hasLabelField maps a
        // null or empty namespace to the same key.
        labels.put(namespace.isEmpty() ? Namespaces.EMPTY : Namespaces.parse(namespace), name.toLowerCase());
    }

    @Override
    public void reportParsed(CodeUnit code) {
    }

    @Override
    public TypeInfo find(SymbolResolver symbols, TypeInfo outer, String name) {
        // System types are checked first, by bytecode name ignoring case. They win over any added
        // file of the same name.
        for (TypeInfo type : TestStandardTypeInfos.FOUND_BY_NAME) {
            if (type.getBytecodeName().equalsIgnoreCase(name)) {
                return type;
            }
        }

        // For "Outer$Inner" the file is looked up under "Outer". A name with no '$' is used whole.
        final int innerStart = name.indexOf('$');
        final String outerName = innerStart == -1 ? name : name.substring(0, innerStart);
        // remove, not get: each file is attached at most once. A later find for the same outer
        // name returns null from this provider.
        final SourceFile file = additionalFiles.remove(outerName);
        return file == null ? null : symbols.getCompilerService().attachAdditionalSource(symbols, file, name);
    }

    @Override
    public TypeInfo getVfComponentType(SymbolResolver symbols, TypeInfo outer, Namespace ns, String name) {
        // Built from the VF component namespace, the lower-case namespace name and the component
        // name, joined by dots. It is compared with each Apex name ignoring case.
        final String apexName = TypeNameUtil.createDynamicName(".", Namespaces.VF_COMPONENT.toString(), ns.getNameLower(), name);
        return findByApexName(TestVfTypeInfos.ALL, apexName);
    }

    @Override
    public TypeInfo getFlowInterviewType(SymbolResolver symbols, TypeInfo outer, Namespace ns, String name) {
        final String apexName = TypeNameUtil.createDynamicName(".", Namespaces.FLOW.toString(), "Interview", ns.getNameLower(), name);
        return findByApexName(ImmutableList.<FlowInterviewTypeInfo>of(TestFlowInterviewTypeInfos.THE_FLOW), apexName);
    }

    @Override
    public TypeInfo getSObjectType(TypeInfo outer, String sobjectName) {
        // Matched by Apex name alone, ignoring case; outer plays no part.
        return findByApexName(TestSObjectTypeInfos.ALL, sobjectName);
    }

    @Override
    public String getPageReference(TypeInfo outer, String pageName) {
        // No page is ever known, so every page reference answers null.
        return null;
    }

    @Override
    public boolean hasLabelField(TypeInfo outer, Namespace ns, String name) {
        // A null namespace and an empty one both reach labels added with "".
        return labels.containsEntry(Namespace.isEmptyOrNull(ns) ? Namespaces.EMPTY : ns, name.toLowerCase());
    }

    /**
     * The first case-insensitive match wins. Null when nothing matches.
     */
    private static TypeInfo findByApexName(Iterable<? extends TypeInfo> types, String apexName) {
        for (TypeInfo type : types) {
            if (type.getApexName().equalsIgnoreCase(apexName)) {
                return type;
            }
        }
        return null;
    }
}
