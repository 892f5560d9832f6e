/*
 * A field table that creates fields on first lookup by asking a supplier, and caches each non-null
 * result by name. Adding or listing fields is unsupported, and it reports itself as already
 * resolved.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Map;

public class DynamicFieldTable implements FieldTable {
  private final FieldSupplier supplier;
  private final Map<String, FieldInfo> fields;

  public DynamicFieldTable(FieldSupplier supplier) {
    this.supplier = supplier;
    this.fields = new CaseInsensitiveMap<>();
  }

  @Override
  public Result<Void> add(FieldInfo field) {
    throw new UnsupportedOperationException();
  }

  @Override
  public FieldTable resolve() {
    return this;
  }

  @Override
  public boolean isResolved() {
    return true;
  }

  @Override
  public Iterable<FieldInfo> all() {
    throw new UnsupportedOperationException();
  }

  @Override
  public FieldInfo get(
      SymbolResolver symbols, TypeInfo referencingType, String name, boolean checkStaticsFirst) {
    FieldInfo field;
    // A null from the supplier is not stored, so an unknown name reaches the supplier again on
    // every lookup; the cache key is the name alone, and checkStaticsFirst is ignored.
    if (fields.containsKey(name)) {
      field = fields.get(name);
    } else {
      field = supplier.get(symbols, referencingType, name);
      if (field != null) {
        fields.put(name, field);
      }
    }
    return field;
  }
}
