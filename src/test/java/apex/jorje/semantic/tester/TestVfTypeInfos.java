/*
 * Builds resolved Visualforce component types in the apex namespace, each with the Apex pages
 * component type as parent and a field table from a memoized initializer that receives the type
 * itself. That initializer adds an id field, then one String field per extra attribute name. ALL
 * collects the components for TestSymbolProvider, which matches them by Apex name, ignoring case.
 */
package apex.jorje.semantic.tester;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.member.variable.StandardFieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardFieldTable;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Visualforce components of the apex namespace, each with an id attribute; the page also has a
 * name attribute.
 */
public final class TestVfTypeInfos {
    /**
     * Page ends with the fields id and name; InputField ends with id alone.
     */
    public static final VfComponentTypeInfo APEX_PAGE = create("Page", "name");
    public static final VfComponentTypeInfo INPUT_FIELD = create("InputField");

    /**
     * Every component above, for lookups by namespace and name.
     */
    static final List<VfComponentTypeInfo> ALL = ImmutableList.of(APEX_PAGE, INPUT_FIELD);

    private TestVfTypeInfos() {
    }

    private static VfComponentTypeInfo create(String name, String... stringAttributes) {
        return VfComponentTypeInfo.builder()
                .setNamespace(Namespaces.APEX)
                .setVfComponentName(name)
                .setParents(TestStandardTypeInfos.APEX_PAGES_COMPONENT)
                .setFields(Initializers.memoize(type -> {
                    final FieldTable table = new StandardFieldTable();
                    // The id field is typed Object rather than String, unlike every other
                    // attribute here. Each field is global and names the component type passed
                    // into the initializer as its defining type.
                    table.add(StandardFieldInfo.builder()
                            .setName("id")
                            .setModifiers(ModifierGroups.GLOBAL)
                            .setDefiningType(type)
                            .setType(TypeInfos.OBJECT)
                            .build()).throwIfError();
                    for (String attribute : stringAttributes) {
                        table.add(StandardFieldInfo.builder()
                                .setName(attribute)
                                .setModifiers(ModifierGroups.GLOBAL)
                                .setDefiningType(type)
                                .setType(TypeInfos.STRING)
                                .build()).throwIfError();
                    }
                    // Resolved only after every add, so the table holds id plus all the
                    // attributes.
                    return table.resolve();
                }))
                .buildResolved();
    }
}
