package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.TriggerMethods;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.MoreObjects;

/**
 * A trigger context variable such as Trigger.new, read by a static call into the runtime trigger
 * context.
 */
public class TriggerVariable {
    private final String name;
    private final TypeInfo type;

    /**
     * Package-private. TriggerVariableMap.get builds one per lookup, with the type already
     * resolved for the trigger's SObject.
     */
    TriggerVariable(String name, TypeInfo type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public TypeInfo getType() {
        return type;
    }

    /**
     * The no-argument static call, named after the variable, that returns its value.
     */
    public AsmMethod getFunction() {
        // The canonical name from TriggerVariableMap is passed, not the spelling used in code, so
        // the call is named the same however the variable was written.
        return TriggerMethods.variable(name, type);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("type", type)
                .toString();
    }
}
