/*
 * Declares a per-type table of fields: fields are added, the table is resolved, then a field is
 * looked up by name and static flag through a SymbolResolver.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

public interface FieldTable {

    /**
     * Wraps one StandardFieldTable that is created and resolved once, when this interface is
     * initialized.
     */
    Initializer<FieldTable, TypeInfo> EMPTY = Initializers.ofInstance(new StandardFieldTable().resolve());

    Result<Void> add(FieldInfo field);

    FieldInfo get(SymbolResolver symbols, TypeInfo definingType, String name, boolean isStatic);

    FieldTable resolve();

    boolean isResolved();

    Iterable<FieldInfo> all();
}
