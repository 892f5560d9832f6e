/*
 * Slash-separated package prefixes in JVM internal-name form, each ending in a slash so a class
 * name or sub-path can be appended directly, as SObjectMethods does with JAVA_BINDING_PACKAGE.
 */
package apex.jorje.semantic.bcl;

public final class PackageNames {
  private PackageNames() {}

  public static final String BUILT_IN = "com/salesforce/api/";
  public static final String JAVA_BINDING_PACKAGE = "com/salesforce/api/interop/";
  public static final String EXCEPTION_PACKAGE = "com/salesforce/api/exception/";
  public static final String BCL_PACKAGE = "com/salesforce/api/interop/apex/bcl/";
  public static final String BUILT_IN_FAST = "com/salesforce/api/fast/";
  public static final String BUILT_IN_SPI = "com/salesforce/spi/";
  public static final String BUILT_IN_ENTITY = "com/salesforce/api/entity/";
}
