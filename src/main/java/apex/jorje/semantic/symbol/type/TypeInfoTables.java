/*
 * Builds lookup tables of the type constants declared as public fields on TypeInfos,
 * WrapperTypeInfos, AnnotationTypeInfos and ModifierTypeInfos. It reads each matching field
 * reflectively with get(null) and keys the value by its bytecode name or Apex name in
 * CaseInsensitiveMap builders. Reading a field makes the declaring class initialize first, so its
 * constants exist before they are stored. Any reflective failure is rethrown as
 * UnhandledException, which, thrown from a static initializer, surfaces as
 * ExceptionInInitializerError.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.services.exception.UnhandledException;

import java.lang.reflect.Field;
import java.util.Map;

/** Central location for holding all of the table fields. */
public final class TypeInfoTables {

  /**
   * Keyed by getBytecodeName(), and also holds VOID under the extra key "void".
   */
  public static final Map<String, TypeInfo> TYPES_BY_BYTECODE_NAME;

  public static final Map<String, TypeInfo> TYPES_BY_APEX_NAME;

  public static final Map<String, ModifierOrAnnotationTypeInfo> ANNOTATION_TYPES;
  public static final Map<String, ModifierTypeInfo> MODIFIER_TYPES;

  public static final Map<String, TypeInfo> WRAPPER_TYPES;

  static {
    // getFields returns only public fields, including inherited ones, so a non-public constant on
    // TypeInfos never reaches either table.
    Field[] fields = TypeInfos.class.getFields();

    CaseInsensitiveMap.Builder<TypeInfo> bytecodeNameBuilder = CaseInsensitiveMap.builder();
    CaseInsensitiveMap.Builder<TypeInfo> apexNameBuilder = CaseInsensitiveMap.builder();
    for (Field field : fields) {
      Class<?> type = field.getType();
      // Fields whose declared type is not a TypeInfo subtype are skipped rather than treated as
      // errors.
      if (TypeInfo.class.isAssignableFrom(type)) {
        TypeInfo fieldValue;
        try {
          fieldValue = (TypeInfo) field.get(null);
          bytecodeNameBuilder.put(fieldValue.getBytecodeName(), fieldValue);
          apexNameBuilder.put(fieldValue.getApexName(), fieldValue);
        } catch (Exception x) {
          throw new UnhandledException("Error in table initialization", x);
        }
      }
    }
    // VOID's own bytecode name is "V", so this second key lets the word void be looked up as well.
    bytecodeNameBuilder.put("void", TypeInfos.VOID);
    TYPES_BY_BYTECODE_NAME = bytecodeNameBuilder.build();
    TYPES_BY_APEX_NAME = apexNameBuilder.build();


    // Wrapper types are indexed by bytecode name only, while annotations and modifiers below are
    // indexed by Apex name.
    WRAPPER_TYPES = bytecodeNameMap(WrapperTypeInfos.class, TypeInfo.class);

    ANNOTATION_TYPES =
        apexNameMap(AnnotationTypeInfos.class, ModifierOrAnnotationTypeInfo.class);
    MODIFIER_TYPES = apexNameMap(ModifierTypeInfos.class, ModifierTypeInfo.class);
  }

  private TypeInfoTables() {
    // no instances
  }

  /**
   * Scans the public static fields of clazz, collecting those of type assignable and stores them in a
   * map keyed by their bytecode name.
   */
  public static <T extends TypeInfo> Map<String, T> bytecodeNameMap(
      Class<?> clazz, Class<T> assignable) {
    Field[] fields = clazz.getFields();

    CaseInsensitiveMap.Builder<T> builder = CaseInsensitiveMap.builder();
    for (Field field : fields) {
      Class<?> type = field.getType();
      if (assignable.isAssignableFrom(type)) {
        T fieldValue;
        try {
          // get(null) reads a static field; on an instance field it throws NullPointerException,
          // which the catch turns into UnhandledException.
          fieldValue = assignable.cast(field.get(null));
          builder.put(fieldValue.getBytecodeName(), fieldValue);
        } catch (Exception x) {
          throw new UnhandledException("Error in table initialization", x);
        }
      }
    }
    return builder.build();
  }

  /**
   * Scans the public static fields of clazz, collecting those of type assignable and stores them in a
   * map keyed by their apexName
   */
  private static <T extends TypeInfo> Map<String, T> apexNameMap(
      Class<?> clazz, Class<T> assignable) {
    Field[] fields = clazz.getFields();

    CaseInsensitiveMap.Builder<T> builder = CaseInsensitiveMap.builder();
    for (Field field : fields) {
      Class<?> type = field.getType();
      if (assignable.isAssignableFrom(type)) {
        T fieldValue;
        try {
          fieldValue = assignable.cast(field.get(null));
          builder.put(fieldValue.getApexName(), fieldValue);
        } catch (Exception x) {
          throw new UnhandledException("Error in table initialization", x);
        }
      }
    }
    return builder.build();
  }
}
