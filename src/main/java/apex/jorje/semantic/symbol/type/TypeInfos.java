/*
 * Declares the built-in scalar, collection, exception and SObject type descriptors as public
 * static constants, each built once with a builder and finished with buildResolved. TypeInfoTables
 * finds these constants by reflecting over this class's public fields, so any public static
 * TypeInfo field added here is indexed by its bytecode and Apex names with no further
 * registration. A constant gets its names either from setNameViaClass with a Java class or from
 * explicit setBytecodeName and setApexName calls. Most scalars also name a separate class through
 * setBytecodeMethodName, and every constant except VOID attaches a method list from a matching bcl
 * class.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.bcl.BlobMethods;
import apex.jorje.semantic.bcl.BooleanMethods;
import apex.jorje.semantic.bcl.CurrencyMethods;
import apex.jorje.semantic.bcl.DateMethods;
import apex.jorje.semantic.bcl.DateTimeMethods;
import apex.jorje.semantic.bcl.DecimalMethods;
import apex.jorje.semantic.bcl.DoubleMethods;
import apex.jorje.semantic.bcl.ExceptionMethods;
import apex.jorje.semantic.bcl.IdMethods;
import apex.jorje.semantic.bcl.IntegerMethods;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.LongMethods;
import apex.jorje.semantic.bcl.MapMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SObjectFields;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.bcl.SetMethods;
import apex.jorje.semantic.bcl.StringMethods;
import apex.jorje.semantic.bcl.TimeMethods;

import java.math.BigDecimal;
import java.util.Calendar;

public final class TypeInfos {

  /**
   * Named from java.lang.Object, and together with EXCEPTION the only constant given
   * GLOBAL_VIRTUAL modifiers; it sets no separate method-class name.
   */
  public static final ScalarTypeInfo OBJECT =
      ScalarTypeInfo.builder()
          .setNameViaClass(Object.class)
          .setBasicType(BasicType.OBJECT)
          .setMethods(ObjectMethods.METHODS)
          .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
          .buildResolved();

  // The raw class is BlobValue but we append Methods
  public static final ScalarTypeInfo BLOB =
      ScalarTypeInfo.builder()
          .setBytecodeName("core/filemanager/BlobValue")
          .setBytecodeMethodName("com/salesforce/api/interop/apex/bcl/BlobMethods")
          .setApexName("Blob")
          .setBasicType(BasicType.BLOB)
          .setMethods(BlobMethods.METHODS)
          .buildResolved();

  /**
   * The Apex name is written in upper case, and this is the only constant whose modifiers are
   * GLOBAL_HIDDEN.
   */
  public static final ScalarTypeInfo CURRENCY =
      ScalarTypeInfo.builder()
          .setBytecodeName("common/config/currency/CurrencyData")
          .setBytecodeMethodName("com/salesforce/api/interop/common/apex/runtime/bytecode/CurrencyMethods")
          .setApexName("CURRENCY")
          .setBasicType(BasicType.CURRENCY)
          .setMethods(CurrencyMethods.METHODS)
          .setModifiers(ModifierGroups.GLOBAL_HIDDEN)
          .buildResolved();

  public static final ScalarTypeInfo ID =
      ScalarTypeInfo.builder()
          .setBytecodeName("com/force/swag/id/ID")
          .setBytecodeMethodName("com/salesforce/api/interop/apex/bcl/IdMethods")
          .setApexName("Id")
          .setBasicType(BasicType.ID)
          .setMethods(IdMethods.METHODS)
          .buildResolved();

  /**
   * Both the bytecode name and the type signature are "V", the JVM descriptor for void. No method
   * list is attached, and TypeInfoTables also registers this constant under the key "void".
   */
  public static final ScalarTypeInfo VOID =
      ScalarTypeInfo.builder()
          .setBytecodeName("V")
          .setApexName("void")
          .setTypeSignature("V")
          .setBasicType(BasicType.VOID)
          .buildResolved();

  /**
   * setApexName is called after setNameViaClass, so the Apex name is given explicitly here.
   * DOUBLE, LONG, INTEGER, BOOLEAN and STRING make no such call and rely on setNameViaClass alone
   * for their names.
   */
  public static final ScalarTypeInfo DECIMAL =
      ScalarTypeInfo.builder()
          .setNameViaClass(BigDecimal.class)
          .setBytecodeMethodName("com/salesforce/api/interop/apex/bcl/DecimalMethods")
          .setApexName("Decimal")
          .setBasicType(BasicType.DECIMAL)
          .setMethods(DecimalMethods.METHODS)
          .buildResolved();

  public static final ScalarTypeInfo DOUBLE =
      ScalarTypeInfo.builder()
          .setNameViaClass(Double.class)
          .setBytecodeMethodName("com/salesforce/api/interop/apex/bcl/DoubleMethods")
          .setBasicType(BasicType.DOUBLE)
          .setMethods(DoubleMethods.METHODS)
          .buildResolved();

  public static final ScalarTypeInfo LONG =
      ScalarTypeInfo.builder()
          .setNameViaClass(Long.class)
          .setBytecodeMethodName("com/salesforce/api/interop/apex/bcl/LongMethods")
          .setBasicType(BasicType.LONG)
          .setMethods(LongMethods.METHODS)
          .buildResolved();

  public static final ScalarTypeInfo INTEGER =
      ScalarTypeInfo.builder()
          .setNameViaClass(Integer.class)
          .setBytecodeMethodName("com/salesforce/api/interop/apex/bcl/IntegerMethods")
          .setBasicType(BasicType.INTEGER)
          .setMethods(IntegerMethods.METHODS)
          .buildResolved();

  public static final ScalarTypeInfo BOOLEAN =
      ScalarTypeInfo.builder()
          .setNameViaClass(Boolean.class)
          .setBytecodeMethodName("com/salesforce/api/interop/apex/bcl/BooleanMethods")
          .setBasicType(BasicType.BOOLEAN)
          .setMethods(BooleanMethods.METHODS)
          .buildResolved();

  /**
   * TypeInfoEquivalenceTest expects this constant to match java(String.class) but not a standard
   * type whose name is java/lang/String.
   */
  public static final ScalarTypeInfo STRING =
      ScalarTypeInfo.builder()
          .setNameViaClass(String.class)
          .setBasicType(BasicType.STRING)
          .setMethods(StringMethods.METHODS)
          .setBytecodeMethodName("com/salesforce/api/interop/apex/bcl/StringMethods")
          .buildResolved();

  public static final ScalarTypeInfo TIME =
      ScalarTypeInfo.builder()
          .setBytecodeName("com/force/swag/soap/Time")
          .setBytecodeMethodName("com/salesforce/api/interop/apex/bcl/TimeMethods")
          .setApexName("Time")
          .setBasicType(BasicType.TIME)
          .setMethods(TimeMethods.METHODS)
          .buildResolved();

  /**
   * Backed by java.util.Calendar, with the explicit Apex name Datetime set after the class-derived
   * naming.
   */
  public static final ScalarTypeInfo DATE_TIME =
      ScalarTypeInfo.builder()
          .setNameViaClass(Calendar.class)
          .setApexName("Datetime")
          .setBasicType(BasicType.DATE_TIME)
          .setMethods(DateTimeMethods.METHODS)
          .setBytecodeMethodName("com/salesforce/api/interop/apex/bcl/DatetimeMethods")
          .buildResolved();

  public static final ScalarTypeInfo DATE =
      ScalarTypeInfo.builder()
          .setBytecodeName("com/force/swag/soap/DateOnlyWrapper")
          .setBytecodeMethodName("com/salesforce/api/interop/apex/bcl/DateMethods")
          .setApexName("Date")
          .setBasicType(BasicType.DATE)
          .setMethods(DateMethods.METHODS)
          .buildResolved();

  /**
   * LIST is the only collection here given parents: null as the first argument and SYSTEM_ITERABLE
   * as the second. Like SET and MAP, it sets no method-class name.
   */
  public static final GenericTypeInfo LIST =
      GenericTypeInfo.builder()
          .setApexName("List")
          .setBytecodeName("com/salesforce/api/fast/List")
          .setParents(null, InternalTypeInfos.SYSTEM_ITERABLE)
          .setTypeArguments(ArgumentTypeInfos.T)
          .setMethods(ListMethods.METHODS)
          .setBasicType(BasicType.LIST)
          .buildResolved();

  public static final GenericTypeInfo SET =
      GenericTypeInfo.builder()
          .setApexName("Set")
          .setBytecodeName("com/salesforce/api/fast/Set")
          .setTypeArguments(ArgumentTypeInfos.T)
          .setMethods(SetMethods.METHODS)
          .setBasicType(BasicType.SET)
          .buildResolved();

  /**
   * Declares two type arguments, K then V, against the single T used by LIST and SET.
   */
  public static final GenericTypeInfo MAP =
      GenericTypeInfo.builder()
          .setApexName("Map")
          .setBytecodeName("com/salesforce/api/fast/Map")
          .setTypeArguments(ArgumentTypeInfos.K, ArgumentTypeInfos.V)
          .setMethods(MapMethods.METHODS)
          .setBasicType(BasicType.MAP)
          .buildResolved();

  /**
   * Built with StandardTypeInfoImpl rather than ScalarTypeInfo and typed as StandardTypeInfo. Its
   * methods come from a call to ExceptionMethods.methods() instead of a METHODS constant, and it
   * is named from java.lang.Exception.
   */
  public static final StandardTypeInfo EXCEPTION =
      StandardTypeInfoImpl.builder()
          .setNameViaClass(Exception.class)
          .setBasicType(BasicType.EXCEPTION)
          .setMethods(ExceptionMethods.methods())
          .setModifiers(ModifierGroups.GLOBAL_VIRTUAL)
          .buildResolved();

  /**
   * The only constant that sets fields as well as methods; both come from get() calls on
   * SObjectFields and SObjectMethods.
   */
  public static final ScalarTypeInfo SOBJECT =
      ScalarTypeInfo.builder()
          .setBytecodeName("com/salesforce/api/entity/SObject")
          .setBytecodeMethodName("com/salesforce/api/interop/common/apex/runtime/bytecode/SObjectMethods")
          .setApexName("SObject")
          .setBasicType(BasicType.SOBJECT)
          .setFields(SObjectFields.get())
          .setMethods(SObjectMethods.get())
          .buildResolved();

  private TypeInfos() {
    // no instances
  }
}
