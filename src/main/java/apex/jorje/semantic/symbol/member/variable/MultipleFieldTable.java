/*
 * Stores a type's fields in two name-keyed maps, one for instance fields and one for static
 * fields, so an instance field and a static field may share a name only when the instance one is
 * added first. Use is two-phase: add while building, then resolve sets a flag, after which only
 * get is allowed. Asserts enforce that order when Java assertions are enabled. Lookups ignore
 * case, as the tests show with "FOO" finding a field named Foo.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.VoidResult;
import apex.jorje.semantic.common.iterable.LinkedCaseInsensitiveMap;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Iterables;

import java.util.Map;

import static apex.jorje.services.I18nSupport.getLabel;

/**
 * Keeps instance fields and static fields in two separate tables.
 */
public class MultipleFieldTable implements FieldTable {
    private final Map<String, FieldInfo> fields;
    private final Map<String, FieldInfo> staticFields;
    /**
     * False while fields are being added; resolve sets it and nothing here clears it.
     */
    private boolean resolved;

    public MultipleFieldTable() {
        fields = new LinkedCaseInsensitiveMap<>();
        staticFields = new LinkedCaseInsensitiveMap<>();
        resolved = false;
    }

    @Override
    public Result<Void> add(FieldInfo field) {
        assert !resolved: "can't add fields after field table is resolved";

        final boolean isStatic = field.getModifiers().has(ModifierTypeInfos.STATIC);
        final Map<String, FieldInfo> table = isStatic ? staticFields : fields;
        // An instance field is rejected if a static of that name exists, but a static is checked
        // only against the static map, so instance Foo then static Foo succeeds while the reverse
        // order fails.
        if ((!isStatic && staticFields.containsKey(field.getName()))
            || table.containsKey(field.getName())) {
            return VoidResult.error(getLabel("duplicate.field", field.getName()));
        } else {
            table.put(field.getName(), field);
        }

        return VoidResult.of();
    }

    @Override
    public FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name, boolean checkStaticsFirst) {
        assert resolved: "can't get fields until field table is resolved";

        // When true only statics are searched, so an instance field named Foo yields null here;
        // when false the instance map is tried first and statics are the fallback.
        if (checkStaticsFirst) {
            FieldInfo field = staticFields.get(name);
            return field;
        } else {
            FieldInfo field = fields.get(name);
            return field != null ? field : staticFields.get(name);
        }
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
        // Instance fields come first, then statics, as one lazy view over both maps.
        return Iterables.concat(fields.values(), staticFields.values());
    }
}
