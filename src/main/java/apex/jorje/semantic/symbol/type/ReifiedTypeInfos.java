/*
 * Holds shared reified List, Set and Map types over common element types. Each is built once, when
 * the class is initialized, through `GenericTypeInfoFactory`.
 */
package apex.jorje.semantic.symbol.type;

public final class ReifiedTypeInfos {
  /**
   * Only static constants live here, so instances are never needed.
   */
  private ReifiedTypeInfos() {}

  public static final GenericTypeInfo INTEGER_LIST =
      GenericTypeInfoFactory.createList(TypeInfos.INTEGER);
  public static final GenericTypeInfo STRING_LIST =
      GenericTypeInfoFactory.createList(TypeInfos.STRING);
  public static final GenericTypeInfo SOBJECT_LIST =
      GenericTypeInfoFactory.createList(TypeInfos.SOBJECT);
  /**
   * Static fields initialize in text order, so SOBJECT_LIST must stay above this line; moved below
   * it, `createList` would receive null.
   */
  public static final GenericTypeInfo SOBJECT_LIST_LIST =
      GenericTypeInfoFactory.createList(SOBJECT_LIST);
  public static final GenericTypeInfo ID_LIST = GenericTypeInfoFactory.createList(TypeInfos.ID);
  /**
   * The element type comes from InternalTypeInfos rather than TypeInfos, unlike the other
   * constants.
   */
  public static final GenericTypeInfo SOBJECT_FIELD_LIST =
      GenericTypeInfoFactory.createList(InternalTypeInfos.SCHEMA_SOBJECT_FIELD);

  public static final GenericTypeInfo STRING_SET =
      GenericTypeInfoFactory.createSet(TypeInfos.STRING);

  /**
   * For maps the first argument is the key type and the second the value type, matching the
   * constant names, e.g. STRING_TO_ID_MAP is createMap(STRING, ID).
   */
  public static final GenericTypeInfo STRING_TO_STRING_MAP =
      GenericTypeInfoFactory.createMap(TypeInfos.STRING, TypeInfos.STRING);
  public static final GenericTypeInfo STRING_TO_SOBJECT_MAP =
      GenericTypeInfoFactory.createMap(TypeInfos.STRING, TypeInfos.SOBJECT);
  public static final GenericTypeInfo STRING_TO_ID_MAP =
      GenericTypeInfoFactory.createMap(TypeInfos.STRING, TypeInfos.ID);
  public static final GenericTypeInfo ID_TO_STRING_MAP =
      GenericTypeInfoFactory.createMap(TypeInfos.ID, TypeInfos.STRING);
  public static final GenericTypeInfo ID_TO_SOBJECT_MAP =
      GenericTypeInfoFactory.createMap(TypeInfos.ID, TypeInfos.SOBJECT);
  public static final GenericTypeInfo STRING_TO_OBJECT_MAP =
      GenericTypeInfoFactory.createMap(TypeInfos.STRING, TypeInfos.OBJECT);

  public static final GenericTypeInfo OBJECT_LIST =
      GenericTypeInfoFactory.createList(TypeInfos.OBJECT);
  public static final GenericTypeInfo OBJECT_SET =
      GenericTypeInfoFactory.createSet(TypeInfos.OBJECT);
}
