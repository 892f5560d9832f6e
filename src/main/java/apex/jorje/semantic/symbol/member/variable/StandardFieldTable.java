/*
 * Keeps all of a type's fields, static or not, in one case-insensitive name map, so two fields may
 * never share a name whatever their modifiers. Like the two-map table, it accepts add calls until
 * resolve and get calls only after, with asserts guarding both phases.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.VoidResult;
import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Map;

import static apex.jorje.services.I18nSupport.getLabel;

public class StandardFieldTable implements FieldTable {
    private final Map<String, FieldInfo> fields;
    private boolean resolved;

    public StandardFieldTable() {
        fields = new CaseInsensitiveMap<>();
        resolved = false;
    }

    @Override
    public Result<Void> add(FieldInfo field) {
        assert !resolved: "can't add fields after field table is resolved";

        // Static and instance fields share this check, so adding a static Foo after an instance
        // Foo is an error here.
        if (fields.containsKey(field.getName())) {
            return VoidResult.error(getLabel("duplicate.field", field.getName()));
        } else {
            fields.put(field.getName(), field);
        }

        return VoidResult.of();
    }

    @Override
    public FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name, boolean checkStaticsFirst) {
        assert resolved: "can't get fields until field table is resolved";

        // The resolver, referencing type and static flag are not consulted; the name alone selects
        // the field, or null when absent.
        FieldInfo field = fields.get(name);

        return field;
    }

    @Override
    public FieldTable resolve() {
        resolved = true;
        return this;
    }

    @Override
    public boolean isResolved() {
        return resolved;
    }

    @Override
    public Iterable<FieldInfo> all() {
        return fields.values();
    }
}
