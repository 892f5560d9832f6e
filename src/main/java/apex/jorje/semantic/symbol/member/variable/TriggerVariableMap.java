package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import java.util.Map;
import java.util.function.Function;

/**
 * The trigger context variables, found by name without regard to case. The record variables are
 * typed by the SObject type the trigger is defined on.
 */
public class TriggerVariableMap {
    /**
     * Keyed by name without regard to case; each entry keeps the name's canonical spelling.
     */
    private final Map<String, Entry> variables = new CaseInsensitiveMap<>();

    /**
     * The record variables take their element type from the target. For an Account trigger, new
     * and old are List<Account>, and newMap and oldMap are Map<ID, Account>. The flags and size
     * ignore the target.
     */
    public TriggerVariableMap() {
        add("new", GenericTypeInfoFactory::createList);
        add("old", GenericTypeInfoFactory::createList);
        add("newMap", target -> GenericTypeInfoFactory.createMap(TypeInfos.ID, target));
        add("oldMap", target -> GenericTypeInfoFactory.createMap(TypeInfos.ID, target));
        add("isExecuting", target -> TypeInfos.BOOLEAN);
        add("isInsert", target -> TypeInfos.BOOLEAN);
        add("isUpdate", target -> TypeInfos.BOOLEAN);
        add("isDelete", target -> TypeInfos.BOOLEAN);
        add("isUndelete", target -> TypeInfos.BOOLEAN);
        add("isBefore", target -> TypeInfos.BOOLEAN);
        add("isAfter", target -> TypeInfos.BOOLEAN);
        add("size", target -> TypeInfos.INTEGER);
    }

    /**
     * Adding a name a second time replaces its earlier entry.
     */
    private void add(String name, Function<TypeInfo, TypeInfo> type) {
        variables.put(name, new Entry(name, type));
    }

    /**
     * @param referencingType the type the variable is used in
     * @param targetType      the SObject type of the trigger
     * @return the variable, or null when the name is not a trigger variable
     */
    public TriggerVariable get(TypeInfo referencingType, TypeInfo targetType, String name) {
        Entry entry = variables.get(name);
        // A new TriggerVariable is built on each call, carrying the canonical name rather than the
        // caller's spelling. Looking up "NEW" yields a variable named "new", typed for this
        // target.
        return entry == null ? null : new TriggerVariable(entry.name, entry.type.apply(targetType));
    }

    private static class Entry {
        private final String name;
        private final Function<TypeInfo, TypeInfo> type;

        private Entry(String name, Function<TypeInfo, TypeInfo> type) {
            this.name = name;
            this.type = type;
        }
    }
}
