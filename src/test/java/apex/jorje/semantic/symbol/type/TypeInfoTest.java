/*
 * Pins the member listings of the built-in Apex scalar and collection types by rendering each type
 * description to text and comparing it line by line with a stored baseline. Every test takes the
 * same path: it fetches a shared constant from TypeInfos, passes it to
 * SymbolInfoSerializer.serialize, splits both the result and the baseline on newlines, and
 * requires the two arrays to match element by element in order. The tests share no mutable fields
 * and need no call order, and each baseline constant sits directly above the one test that reads
 * it. Changing a built-in member means editing its baseline line at its sorted position.
 */
package apex.jorje.semantic.symbol.type;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.testng.annotations.Test;

/**
 * The only fields are the baseline strings, which are final and never written, so each test stands
 * alone and the class needs no setup, teardown or particular run order.
 */
public class TypeInfoTest {

    /**
     * Every baseline follows this layout. It opens with an ApexName line, a Namespace line with
     * nothing after the label and its space, and a SuperType line. Then comes one "Method:" line
     * per member, giving modifiers, return type, name and parameter types. The method lines are in
     * ascending, case-sensitive character order of the whole line, so "global Boolean" entries
     * come before "global String", then "global static", then "global void". A new entry must go
     * where that order puts it, or the comparison fails at that index.
     */
    private static final String INTEGER_BASELINE = ""
            + "ApexName: Integer\n"
            + "Namespace: \n"
            + "SuperType: null\n"
            + "Method: global String format()\n"
            + "Method: global static Integer valueOf(Object)\n"
            + "Method: global static Integer valueOf(String)\n"
            + "Method: global static String format(Integer)\n"
            + "Method: global void addError(Exception)\n"
            + "Method: global void addError(Exception, Boolean)\n"
            + "Method: global void addError(String)\n"
            + "Method: global void addError(String, Boolean)\n"
            + "";

    /**
     * This is the simplest scalar case; all other tests copy its three steps and change only the
     * constant and the baseline.
     */
    @Test
    public void testInteger() {
        ScalarTypeInfo typeInfo = TypeInfos.INTEGER;
        // The serializer's text is the only thing checked, so any change to how it formats headers
        // or signatures shows up in every test in this class at once.
        String str = SymbolInfoSerializer.serialize(typeInfo);
        // Java's String.split drops trailing empty pieces, so "a\nb\n" and "a\nb" both give ["a",
        // "b"]. That is why baselines with and without a final newline both pass. Matchers.is on
        // arrays compares the length and each element in order, so a missing, extra or reordered
        // line fails, and the failure message prints both arrays for a line-by-line diff.
        MatcherAssert.assertThat(str.split("\n"), Matchers.is(INTEGER_BASELINE.split("\n")));
    }

    /**
     * Unlike the Integer baseline, this one has no newline after its last line. Because split
     * discards the trailing empty piece, both forms give the same array, here 12 entries: 3 header
     * lines plus 9 method lines.
     */
    private static final String LONG_BASELINE = ""
            + "ApexName: Long\n"
            + "Namespace: \n"
            + "SuperType: null\n"
            + "Method: global Integer intValue()\n"
            + "Method: global String format()\n"
            + "Method: global static Integer intValue(Long)\n"
            + "Method: global static Long valueOf(String)\n"
            + "Method: global static String format(Long)\n"
            + "Method: global void addError(Exception)\n"
            + "Method: global void addError(Exception, Boolean)\n"
            + "Method: global void addError(String)\n"
            + "Method: global void addError(String, Boolean)"
            + "";

    @Test
    public void testLong() {
        // This test mirrors testInteger, and only the constant and baseline differ, so a failure
        // here points at the Long description or its baseline rather than at the test steps.
        ScalarTypeInfo typeInfo = TypeInfos.LONG;
        String str = SymbolInfoSerializer.serialize(typeInfo);
        MatcherAssert.assertThat(str.split("\n"), Matchers.is(LONG_BASELINE.split("\n")));
    }

    /**
     * The instance and static forms of one conversion land far apart. "global Integer intValue()"
     * sits near the top, while "global static Integer intValue(Double)" sits lower. The whole
     * line, modifiers included, sets the order, and "static" sorts after every capitalized return
     * type because lowercase letters follow uppercase ones.
     */
    private static final String DOUBLE_BASELINE = ""
            + "ApexName: Double\n"
            + "Namespace: \n"
            + "SuperType: null\n"
            + "Method: global Integer intValue()\n"
            + "Method: global Long longValue()\n"
            + "Method: global Long round()\n"
            + "Method: global String format()\n"
            + "Method: global static Double valueOf(Object)\n"
            + "Method: global static Double valueOf(String)\n"
            + "Method: global static Integer intValue(Double)\n"
            + "Method: global static Long longValue(Double)\n"
            + "Method: global static Long round(Double)\n"
            + "Method: global static String format(Double)\n"
            + "Method: global void addError(Exception)\n"
            + "Method: global void addError(Exception, Boolean)\n"
            + "Method: global void addError(String)\n"
            + "Method: global void addError(String, Boolean)"
            + "";

    @Test
    public void testDouble() {
        ScalarTypeInfo typeInfo = TypeInfos.DOUBLE;
        String str = SymbolInfoSerializer.serialize(typeInfo);
        MatcherAssert.assertThat(str.split("\n"), Matchers.is(DOUBLE_BASELINE.split("\n")));
    }

    /**
     * Overloads of one name are ordered by their parameter text. divide(Decimal) comes before
     * divide(Decimal, Integer), which comes before divide(Decimal, Integer, Object), because ")"
     * sorts before ",". Parameter types outside the default scope are written qualified, as in
     * System.RoundingMode, and that qualifier is part of the matched text.
     */
    private static final String DECIMAL_BASELINE = ""
            + "ApexName: Decimal\n"
            + "Namespace: \n"
            + "SuperType: null\n"
            + "Method: global Decimal abs()\n"
            + "Method: global Decimal add(Decimal)\n"
            + "Method: global Decimal divide(Decimal)\n"
            + "Method: global Decimal divide(Decimal, Integer)\n"
            + "Method: global Decimal divide(Decimal, Integer, Object)\n"
            + "Method: global Decimal multiply(Decimal)\n"
            + "Method: global Decimal negate()\n"
            + "Method: global Decimal pow(Integer)\n"
            + "Method: global Decimal setScale(Integer)\n"
            + "Method: global Decimal setScale(Integer, System.RoundingMode)\n"
            + "Method: global Decimal stripTrailingZeros()\n"
            + "Method: global Decimal subtract(Decimal)\n"
            + "Method: global Double doubleValue()\n"
            + "Method: global Integer compareTo(Decimal)\n"
            + "Method: global Integer intValue()\n"
            + "Method: global Integer precision()\n"
            + "Method: global Integer scale()\n"
            + "Method: global Long longValue()\n"
            + "Method: global Long round()\n"
            + "Method: global Long round(System.RoundingMode)\n"
            + "Method: global String format()\n"
            + "Method: global String toPlainString()\n"
            + "Method: global static Decimal valueOf(Double)\n"
            + "Method: global static Decimal valueOf(Long)\n"
            + "Method: global static Decimal valueOf(String)\n"
            + "Method: global static Decimal valueOfBytecode(String)\n"
            + "Method: global static Decimal valueOfNullOk(Double)\n"
            + "Method: global static Decimal valueOfNullOk(Long)\n"
            + "Method: global void addError(Exception)\n"
            + "Method: global void addError(Exception, Boolean)\n"
            + "Method: global void addError(String)\n"
            + "Method: global void addError(String, Boolean)\n"
            + "";

    @Test
    public void testDecimal() {
        // DECIMAL has the longest scalar listing apart from String and Datetime. A one-line
        // difference anywhere in it still fails the whole array comparison.
        ScalarTypeInfo typeInfo = TypeInfos.DECIMAL;
        String str = SymbolInfoSerializer.serialize(typeInfo);
        MatcherAssert.assertThat(str.split("\n"), Matchers.is(DECIMAL_BASELINE.split("\n")));
    }

    /**
     * Each parameter type is written out, so newInstance shows four Integer entries. Changing the
     * arity in the type's definition changes this element and fails the match.
     */
    private static final String TIME_BASELINE = ""
            + "ApexName: Time\n"
            + "Namespace: \n"
            + "SuperType: null\n"
            + "Method: global Integer compareTo(Time)\n"
            + "Method: global Integer hour()\n"
            + "Method: global Integer millisecond()\n"
            + "Method: global Integer minute()\n"
            + "Method: global Integer second()\n"
            + "Method: global Time addHours(Integer)\n"
            + "Method: global Time addMilliseconds(Integer)\n"
            + "Method: global Time addMinutes(Integer)\n"
            + "Method: global Time addSeconds(Integer)\n"
            + "Method: global static Time newInstance(Integer, Integer, Integer, Integer)\n"
            + "Method: global void addError(Exception)\n"
            + "Method: global void addError(Exception, Boolean)\n"
            + "Method: global void addError(String)\n"
            + "Method: global void addError(String, Boolean)"
            + "";

    @Test
    public void testTime() {
        ScalarTypeInfo typeInfo = TypeInfos.TIME;
        String str = SymbolInfoSerializer.serialize(typeInfo);
        MatcherAssert.assertThat(str.split("\n"), Matchers.is(TIME_BASELINE.split("\n")));
    }

    /**
     * "today()" sorts before "today(String)", which sorts before "todayTz(String)". The reason is
     * that ")" comes before "(" nowhere here, but "(" (40) sorts before "T" (84), so the overloads
     * of today stay together ahead of todayTz.
     */
    private static final String DATE_BASELINE = ""
            + "ApexName: Date\n"
            + "Namespace: \n"
            + "SuperType: null\n"
            + "Method: global Boolean isSameDay(Date)\n"
            + "Method: global Date addDays(Integer)\n"
            + "Method: global Date addMonths(Integer)\n"
            + "Method: global Date addYears(Integer)\n"
            + "Method: global Date toStartOfMonth()\n"
            + "Method: global Date toStartOfWeek()\n"
            + "Method: global Integer compareTo(Date)\n"
            + "Method: global Integer day()\n"
            + "Method: global Integer dayOfYear()\n"
            + "Method: global Integer daysBetween(Date)\n"
            + "Method: global Integer month()\n"
            + "Method: global Integer monthsBetween(Date)\n"
            + "Method: global Integer year()\n"
            + "Method: global String format()\n"
            + "Method: global static Boolean isLeapYear(Integer)\n"
            + "Method: global static Date newInstance(Integer, Integer, Integer)\n"
            + "Method: global static Date parse(String)\n"
            + "Method: global static Date today()\n"
            + "Method: global static Date today(String)\n"
            + "Method: global static Date todayTz(String)\n"
            + "Method: global static Date valueOf(Object)\n"
            + "Method: global static Date valueOf(String)\n"
            + "Method: global static Double getTimeZoneOffset(String)\n"
            + "Method: global static Integer daysInMonth(Integer, Integer)\n"
            + "Method: global void addError(Exception)\n"
            + "Method: global void addError(Exception, Boolean)\n"
            + "Method: global void addError(String)\n"
            + "Method: global void addError(String, Boolean)\n"
            + "";

    @Test
    public void testDate() {
        ScalarTypeInfo typeInfo = TypeInfos.DATE;
        String str = SymbolInfoSerializer.serialize(typeInfo);
        MatcherAssert.assertThat(str.split("\n"), Matchers.is(DATE_BASELINE.split("\n")));
    }

    /**
     * The ApexName written is "Datetime", while the Java constant is DATE_TIME, so the text comes
     * from the type description, not from the constant's name. The newInstance overloads follow
     * parameter text: (Date), then (Date, Time), then (Integer, Integer, Integer), then the
     * six-Integer form, then (Long).
     */
    private static final String DATE_TIME_BASELINE = ""
            + "ApexName: Datetime\n"
            + "Namespace: \n"
            + "SuperType: null\n"
            + "Method: global Boolean isSameDay(Datetime)\n"
            + "Method: global Date date()\n"
            + "Method: global Date dateGmt()\n"
            + "Method: global Datetime addDays(Double)\n"
            + "Method: global Datetime addDays(Integer)\n"
            + "Method: global Datetime addHours(Integer)\n"
            + "Method: global Datetime addMinutes(Integer)\n"
            + "Method: global Datetime addMonths(Integer)\n"
            + "Method: global Datetime addSeconds(Integer)\n"
            + "Method: global Datetime addYears(Integer)\n"
            + "Method: global Integer compareTo(Datetime)\n"
            + "Method: global Integer day()\n"
            + "Method: global Integer dayGmt()\n"
            + "Method: global Integer dayOfYear()\n"
            + "Method: global Integer dayOfYearGmt()\n"
            + "Method: global Integer hour()\n"
            + "Method: global Integer hourGmt()\n"
            + "Method: global Integer millisecond()\n"
            + "Method: global Integer millisecondGmt()\n"
            + "Method: global Integer minute()\n"
            + "Method: global Integer minuteGmt()\n"
            + "Method: global Integer month()\n"
            + "Method: global Integer monthGmt()\n"
            + "Method: global Integer second()\n"
            + "Method: global Integer secondGmt()\n"
            + "Method: global Integer year()\n"
            + "Method: global Integer yearGmt()\n"
            + "Method: global Long getTime()\n"
            + "Method: global String format()\n"
            + "Method: global String format(String)\n"
            + "Method: global String format(String, String)\n"
            + "Method: global String formatGmt(String)\n"
            + "Method: global String formatLong()\n"
            + "Method: global Time time()\n"
            + "Method: global Time timeGmt()\n"
            + "Method: global static Datetime newInstance(Date)\n"
            + "Method: global static Datetime newInstance(Date, Time)\n"
            + "Method: global static Datetime newInstance(Integer, Integer, Integer)\n"
            + "Method: global static Datetime newInstance(Integer, Integer, Integer, Integer, Integer, Integer)\n"
            + "Method: global static Datetime newInstance(Long)\n"
            + "Method: global static Datetime newInstanceGmt(Date, Time)\n"
            + "Method: global static Datetime newInstanceGmt(Integer, Integer, Integer)\n"
            + "Method: global static Datetime newInstanceGmt(Integer, Integer, Integer, Integer, Integer, Integer)\n"
            + "Method: global static Datetime now()\n"
            + "Method: global static Datetime parse(String)\n"
            + "Method: global static Datetime valueOf(Object)\n"
            + "Method: global static Datetime valueOf(String)\n"
            + "Method: global static Datetime valueOfGmt(String)\n"
            + "Method: global void addError(Exception)\n"
            + "Method: global void addError(Exception, Boolean)\n"
            + "Method: global void addError(String)\n"
            + "Method: global void addError(String, Boolean)\n"
            + "";

    @Test
    public void testDateTime() {
        // The comparison checks every one of the roughly fifty Datetime lines, so any overload
        // added to this type must also be added here in sorted order.
        ScalarTypeInfo typeInfo = TypeInfos.DATE_TIME;
        String str = SymbolInfoSerializer.serialize(typeInfo);
        MatcherAssert.assertThat(str.split("\n"), Matchers.is(DATE_TIME_BASELINE.split("\n")));
    }

    /**
     * This is the shortest listing that still has methods: one static valueOf plus the four
     * addError overloads. That gives five method lines and eight array entries in all.
     */
    private static final String BOOLEAN_BASELINE = ""
            + "ApexName: Boolean\n"
            + "Namespace: \n"
            + "SuperType: null\n"
            + "Method: global static Boolean valueOf(Object)\n"
            + "Method: global void addError(Exception)\n"
            + "Method: global void addError(Exception, Boolean)\n"
            + "Method: global void addError(String)\n"
            + "Method: global void addError(String, Boolean)"
            + "";

    @Test
    public void testBoolean() {
        ScalarTypeInfo typeInfo = TypeInfos.BOOLEAN;
        String str = SymbolInfoSerializer.serialize(typeInfo);
        MatcherAssert.assertThat(str.split("\n"), Matchers.is(BOOLEAN_BASELINE.split("\n")));
    }

    /**
     * Ordering is case-sensitive. For example, isAlphaSpace comes before isAlphanumeric because
     * "S" (83) sorts before "n" (110). Generic return and parameter types are written with angle
     * brackets, as in List<Integer> and List<String>, and System.Iterable appears qualified. All
     * of these characters take part in both the ordering and the match.
     */
    private static final String STRING_BASELINE = ""
            + "ApexName: String\n"
            + "Namespace: \n"
            + "SuperType: null\n"
            + "Method: global Boolean contains(String)\n"
            + "Method: global Boolean containsAny(String)\n"
            + "Method: global Boolean containsIgnoreCase(String)\n"
            + "Method: global Boolean containsNone(String)\n"
            + "Method: global Boolean containsOnly(String)\n"
            + "Method: global Boolean containsWhitespace()\n"
            + "Method: global Boolean endsWith(String)\n"
            + "Method: global Boolean endsWithIgnoreCase(String)\n"
            + "Method: global Boolean equals(Object)\n"
            + "Method: global Boolean equalsIgnoreCase(String)\n"
            + "Method: global Boolean isAllLowerCase()\n"
            + "Method: global Boolean isAllUpperCase()\n"
            + "Method: global Boolean isAlpha()\n"
            + "Method: global Boolean isAlphaSpace()\n"
            + "Method: global Boolean isAlphanumeric()\n"
            + "Method: global Boolean isAlphanumericSpace()\n"
            + "Method: global Boolean isAsciiPrintable()\n"
            + "Method: global Boolean isNumeric()\n"
            + "Method: global Boolean isNumericSpace()\n"
            + "Method: global Boolean isWhitespace()\n"
            + "Method: global Boolean startsWith(String)\n"
            + "Method: global Boolean startsWithIgnoreCase(String)\n"
            + "Method: global Integer charAt(Integer)\n"
            + "Method: global Integer codePointAt(Integer)\n"
            + "Method: global Integer codePointBefore(Integer)\n"
            + "Method: global Integer codePointCount(Integer, Integer)\n"
            + "Method: global Integer compareTo(String)\n"
            + "Method: global Integer countMatches(String)\n"
            + "Method: global Integer getLevenshteinDistance(String)\n"
            + "Method: global Integer getLevenshteinDistance(String, Integer)\n"
            + "Method: global Integer hashCode()\n"
            + "Method: global Integer indexOf(String)\n"
            + "Method: global Integer indexOf(String, Integer)\n"
            + "Method: global Integer indexOfAny(String)\n"
            + "Method: global Integer indexOfAnyBut(String)\n"
            + "Method: global Integer indexOfChar(Integer)\n"
            + "Method: global Integer indexOfChar(Integer, Integer)\n"
            + "Method: global Integer indexOfDifference(String)\n"
            + "Method: global Integer indexOfIgnoreCase(String)\n"
            + "Method: global Integer indexOfIgnoreCase(String, Integer)\n"
            + "Method: global Integer lastIndexOf(String)\n"
            + "Method: global Integer lastIndexOf(String, Integer)\n"
            + "Method: global Integer lastIndexOfChar(Integer)\n"
            + "Method: global Integer lastIndexOfChar(Integer, Integer)\n"
            + "Method: global Integer lastIndexOfIgnoreCase(String)\n"
            + "Method: global Integer lastIndexOfIgnoreCase(String, Integer)\n"
            + "Method: global Integer length()\n"
            + "Method: global Integer offsetByCodePoints(Integer, Integer)\n"
            + "Method: global List<Integer> getChars()\n"
            + "Method: global List<String> split(String)\n"
            + "Method: global List<String> split(String, Integer)\n"
            + "Method: global List<String> splitByCharacterType()\n"
            + "Method: global List<String> splitByCharacterTypeCamelCase()\n"
            + "Method: global String abbreviate(Integer)\n"
            + "Method: global String abbreviate(Integer, Integer)\n"
            + "Method: global String capitalize()\n"
            + "Method: global String center(Integer)\n"
            + "Method: global String center(Integer, String)\n"
            + "Method: global String deleteWhitespace()\n"
            + "Method: global String difference(String)\n"
            + "Method: global String escapeCsv()\n"
            + "Method: global String escapeEcmaScript()\n"
            + "Method: global String escapeHtml3()\n"
            + "Method: global String escapeHtml4()\n"
            + "Method: global String escapeJava()\n"
            + "Method: global String escapeUnicode()\n"
            + "Method: global String escapeXml()\n"
            + "Method: global String left(Integer)\n"
            + "Method: global String leftPad(Integer)\n"
            + "Method: global String leftPad(Integer, String)\n"
            + "Method: global String mid(Integer, Integer)\n"
            + "Method: global String normalizeSpace()\n"
            + "Method: global String overlay(String, Integer, Integer)\n"
            + "Method: global String remove(String)\n"
            + "Method: global String removeEnd(String)\n"
            + "Method: global String removeEndIgnoreCase(String)\n"
            + "Method: global String removeStart(String)\n"
            + "Method: global String removeStartIgnoreCase(String)\n"
            + "Method: global String repeat(Integer)\n"
            + "Method: global String repeat(String, Integer)\n"
            + "Method: global String replace(String, String)\n"
            + "Method: global String replaceAll(String, String)\n"
            + "Method: global String replaceFirst(String, String)\n"
            + "Method: global String reverse()\n"
            + "Method: global String right(Integer)\n"
            + "Method: global String rightPad(Integer)\n"
            + "Method: global String rightPad(Integer, String)\n"
            + "Method: global String stringValue()\n"
            + "Method: global String stripHtmlTags()\n"
            + "Method: global String substring(Integer)\n"
            + "Method: global String substring(Integer, Integer)\n"
            + "Method: global String substringAfter(String)\n"
            + "Method: global String substringAfterLast(String)\n"
            + "Method: global String substringBefore(String)\n"
            + "Method: global String substringBeforeLast(String)\n"
            + "Method: global String substringBetween(String)\n"
            + "Method: global String substringBetween(String, String)\n"
            + "Method: global String swapCase()\n"
            + "Method: global String toLowerCase()\n"
            + "Method: global String toLowerCase(String)\n"
            + "Method: global String toUpperCase()\n"
            + "Method: global String toUpperCase(String)\n"
            + "Method: global String trim()\n"
            + "Method: global String uncapitalize()\n"
            + "Method: global String unescapeCsv()\n"
            + "Method: global String unescapeEcmaScript()\n"
            + "Method: global String unescapeHtml3()\n"
            + "Method: global String unescapeHtml4()\n"
            + "Method: global String unescapeJava()\n"
            + "Method: global String unescapeUnicode()\n"
            + "Method: global String unescapeXml()\n"
            + "Method: global static Boolean isBlank(String)\n"
            + "Method: global static Boolean isEmpty(String)\n"
            + "Method: global static Boolean isNotBlank(String)\n"
            + "Method: global static Boolean isNotEmpty(String)\n"
            + "Method: global static String append(String, String)\n"
            + "Method: global static String escapeSingleQuotes(String)\n"
            + "Method: global static String format(String, List<String>)\n"
            + "Method: global static String fromCharArray(List<Integer>)\n"
            + "Method: global static String getCommonPrefix(List<String>)\n"
            + "Method: global static String join(System.Iterable, String)\n"
            + "Method: global static String valueOf(Date)\n"
            + "Method: global static String valueOf(Datetime)\n"
            + "Method: global static String valueOf(Decimal)\n"
            + "Method: global static String valueOf(Double)\n"
            + "Method: global static String valueOf(Integer)\n"
            + "Method: global static String valueOf(Long)\n"
            + "Method: global static String valueOf(Object)\n"
            + "Method: global static String valueOfGmt(Datetime)\n"
            + "Method: global static String valueOfId(Id)\n"
            + "Method: global static String valueOfString(String)\n"
            + "Method: global void addError(Exception)\n"
            + "Method: global void addError(Exception, Boolean)\n"
            + "Method: global void addError(String)\n"
            + "Method: global void addError(String, Boolean)\n"
            + "";

    @Test
    public void testString() {
        // STRING is the largest listing here. A failure usually comes down to a single misplaced
        // or renamed overload, which the printed arrays show at its index.
        ScalarTypeInfo typeInfo = TypeInfos.STRING;
        String str = SymbolInfoSerializer.serialize(typeInfo);
        MatcherAssert.assertThat(str.split("\n"), Matchers.is(STRING_BASELINE.split("\n")));
    }

   /**
    * Id declares equals with a String parameter, while the String baseline lists equals(Object).
    * Each baseline records exactly the signature its own type description carries, so the two
    * lines are checked independently.
    */
   private static final String ID_BASELINE = ""
            + "ApexName: Id\n"
            + "Namespace: \n"
            + "SuperType: null\n"
            + "Method: global Boolean equals(String)\n"
            + "Method: global Integer compareTo(Id, Boolean)\n"
            + "Method: global Schema.SObjectType getSobjectType()\n"
            + "Method: global static Id valueOf(String)\n"
            + "Method: global static Id valueOfNullOk(String)\n"
            + "Method: global void addError(Exception)\n"
            + "Method: global void addError(Exception, Boolean)\n"
            + "Method: global void addError(String)\n"
            + "Method: global void addError(String, Boolean)\n"
            + "";

    @Test
    public void testId() {
        // Like the other scalar tests, this passes the shared ScalarTypeInfo constant straight to
        // the serializer with no preparation.
        ScalarTypeInfo typeInfo = TypeInfos.ID;
        String str = SymbolInfoSerializer.serialize(typeInfo);
        MatcherAssert.assertThat(str.split("\n"), Matchers.is(ID_BASELINE.split("\n")));
    }

    /**
     * This listing has no addError lines, so those four overloads are not common to every scalar
     * here. The baseline holds only its four own methods, making seven entries after the header.
     */
    private static final String BLOB_BASELINE = ""
            + "ApexName: Blob\n"
            + "Namespace: \n"
            + "SuperType: null\n"
            + "Method: global Integer size()\n"
            + "Method: global String toString()\n"
            + "Method: global static Blob toPdf(String)\n"
            + "Method: global static Blob valueOf(String)\n"
            + "";

    @Test
    public void testBlob() {
        ScalarTypeInfo typeInfo = TypeInfos.BLOB;
        String str = SymbolInfoSerializer.serialize(typeInfo);
        MatcherAssert.assertThat(str.split("\n"), Matchers.is(BLOB_BASELINE.split("\n")));
    }

    /**
     * The ApexName line and the return type of newInstance both read "CURRENCY" in upper case.
     * Because the array comparison is case-sensitive, the serializer output must use that exact
     * spelling in both places.
     */
    private static final String CURRENCY_BASELINE = ""
            + "ApexName: CURRENCY\n"
            + "Namespace: \n"
            + "SuperType: null\n"
            + "Method: global String format()\n"
            + "Method: global String formatAmount()\n"
            + "Method: global static CURRENCY newInstance(Decimal, String)\n"
            + "Method: global static Decimal parse(String)\n"
            + "";

    @Test
    public void testCurrency() {
        // This follows the same fetch, serialize and split steps. The uppercase name check above
        // is what sets this case apart from the others.
        ScalarTypeInfo typeInfo = TypeInfos.CURRENCY;
        String str = SymbolInfoSerializer.serialize(typeInfo);
        MatcherAssert.assertThat(str.split("\n"), Matchers.is(CURRENCY_BASELINE.split("\n")));
    }

    /**
     * This baseline is header only: three lines and no members. Any method or field added to the
     * void description would lengthen the actual array and fail the match.
     */
    private static final String VOID_BASELINE = ""
            + "ApexName: void\n"
            + "Namespace: \n"
            + "SuperType: null"
            + "";

    @Test
    public void testVoid() {
        // VOID is still a ScalarTypeInfo, so the serializer must handle a type with no members and
        // emit just the header lines.
        ScalarTypeInfo typeInfo = TypeInfos.VOID;
        String str = SymbolInfoSerializer.serialize(typeInfo);
        MatcherAssert.assertThat(str.split("\n"), Matchers.is(VOID_BASELINE.split("\n")));
    }

    /**
     * This is the only baseline with a "Field:" line, and it comes after all method lines, so the
     * serializer's output must list fields after methods. The addError family has six overloads
     * here, including (String, String) and (String, String, Boolean) forms that the scalar
     * listings do not carry.
     */
    private static final String SOBJECT_BASELINE = ""
            + "ApexName: SObject\n"
            + "Namespace: \n"
            + "SuperType: null\n"
            + "Method: global Boolean isClone()\n"
            + "Method: global Database.DMLOptions getOptions()\n"
            + "Method: global Id getCloneSourceId()\n"
            + "Method: global List<SObject> getSObjects(Schema.SObjectField)\n"
            + "Method: global List<SObject> getSObjects(String)\n"
            + "Method: global Map<Id, String> getActiveRecordTypes()\n"
            + "Method: global Map<String, Id> getActiveRecordTypesByName()\n"
            + "Method: global Object get(Schema.SObjectField)\n"
            + "Method: global Object get(String)\n"
            + "Method: global Object put(Schema.SObjectField, Object)\n"
            + "Method: global Object put(String, Object)\n"
            + "Method: global SObject clone()\n"
            + "Method: global SObject clone(Boolean)\n"
            + "Method: global SObject clone(Boolean, Boolean)\n"
            + "Method: global SObject clone(Boolean, Boolean, Boolean)\n"
            + "Method: global SObject clone(Boolean, Boolean, Boolean, Boolean)\n"
            + "Method: global SObject getSObject(Schema.SObjectField)\n"
            + "Method: global SObject getSObject(String)\n"
            + "Method: global SObject getSObjectsSelectLoop(Object)\n"
            + "Method: global SObject getSObjectsSelectLoop(String)\n"
            + "Method: global SObject putSObject(Schema.SObjectField, SObject)\n"
            + "Method: global SObject putSObject(String, SObject)\n"
            + "Method: global Schema.SObjectType getSObjectType()\n"
            + "Method: global Set<String> getDifferingFields(SObject)\n"
            + "Method: global String getQuickActionName()\n"
            + "Method: global void addError(Exception)\n"
            + "Method: global void addError(Exception, Boolean)\n"
            + "Method: global void addError(String)\n"
            + "Method: global void addError(String, Boolean)\n"
            + "Method: global void addError(String, String)\n"
            + "Method: global void addError(String, String, Boolean)\n"
            + "Method: global void clear()\n"
            + "Method: global void recalculateFormulas()\n"
            + "Method: global void setOptions(Database.DMLOptions)\n"
            + "Field: global Id Id";

    @Test
    public void testSObject() {
        // SOBJECT is held as a ScalarTypeInfo, the same as the primitive-like types, even though
        // its listing includes a field.
        ScalarTypeInfo typeInfo = TypeInfos.SOBJECT;
        String str = SymbolInfoSerializer.serialize(typeInfo);
        MatcherAssert.assertThat(str.split("\n"), Matchers.is(SOBJECT_BASELINE.split("\n")));
    }

    /**
     * This is the only baseline with an "Interface:" line, placed between SuperType and the
     * methods. The element type parameter appears as lowercase t, and the collections in addAll
     * appear as raw List and Set. Entries such as "global t get(Integer)" sort after "global
     * System.ListIterator" because lowercase letters follow uppercase ones.
     */
    private static final String LIST_BASELINE = ""
            + "ApexName: List\n"
            + "Namespace: \n"
            + "SuperType: null\n"
            + "Interface: System.Iterable\n"
            + "Method: global Boolean equals(Object)\n"
            + "Method: global Boolean isEmpty()\n"
            + "Method: global Integer hashCode()\n"
            + "Method: global Integer size()\n"
            + "Method: global List clone()\n"
            + "Method: global List deepClone()\n"
            + "Method: global List deepClone(Boolean)\n"
            + "Method: global List deepClone(Boolean, Boolean)\n"
            + "Method: global List deepClone(Boolean, Boolean, Boolean)\n"
            + "Method: global Object add(t)\n"
            + "Method: global Object chunkIterator(Boolean)\n"
            + "Method: global SObject getFirstSObjectBytecode(String)\n"
            + "Method: global Schema.SObjectType getSObjectType()\n"
            + "Method: global System.ListIterator iterator()\n"
            + "Method: global t get(Integer)\n"
            + "Method: global t getBytecode(Integer)\n"
            + "Method: global t remove(Integer)\n"
            + "Method: global void add(Integer, t)\n"
            + "Method: global void addAll(List)\n"
            + "Method: global void addAll(Set)\n"
            + "Method: global void clear()\n"
            + "Method: global void readonly()\n"
            + "Method: global void set(Integer, t)\n"
            + "Method: global void setBytecode(Integer, t)\n"
            + "Method: global void sort()";

    @Test
    public void testList() {
        // LIST, SET and MAP are GenericTypeInfo rather than ScalarTypeInfo. serialize accepts
        // both, through overloads or a shared supertype, and writes the type parameters by their
        // declared names.
        GenericTypeInfo typeInfo = TypeInfos.LIST;
        String str = SymbolInfoSerializer.serialize(typeInfo);
        MatcherAssert.assertThat(str.split("\n"), Matchers.is(LIST_BASELINE.split("\n")));
    }

    /**
     * There is no Interface line here, so the header is the same three lines as for the scalars.
     * Methods that take a single element use the type parameter t, and bulk methods take raw List
     * or Set.
     */
    private static final String SET_BASELINE = ""
            + "ApexName: Set\n"
            + "Namespace: \n"
            + "SuperType: null\n"
            + "Method: global Boolean add(t)\n"
            + "Method: global Boolean addAll(List)\n"
            + "Method: global Boolean addAll(Set)\n"
            + "Method: global Boolean contains(t)\n"
            + "Method: global Boolean containsAll(List)\n"
            + "Method: global Boolean containsAll(Set)\n"
            + "Method: global Boolean equals(Object)\n"
            + "Method: global Boolean isEmpty()\n"
            + "Method: global Boolean remove(t)\n"
            + "Method: global Boolean removeAll(List)\n"
            + "Method: global Boolean removeAll(Set)\n"
            + "Method: global Boolean retainAll(List)\n"
            + "Method: global Boolean retainAll(Set)\n"
            + "Method: global Integer hashCode()\n"
            + "Method: global Integer size()\n"
            + "Method: global Set clone()\n"
            + "Method: global System.ListIterator iterator()\n"
            + "Method: global void clear()";

    @Test
    public void testSet() {
        // This has the same steps as testList. A change to how interfaces are rendered would
        // surface here as an extra header line.
        GenericTypeInfo typeInfo = TypeInfos.SET;
        String str = SymbolInfoSerializer.serialize(typeInfo);
        MatcherAssert.assertThat(str.split("\n"), Matchers.is(SET_BASELINE.split("\n")));
    }

    /**
     * Key and value parameters appear as k and v. "global v get(k)" sorts before "global void
     * clear()" because the space after "v" (32) comes before "o" (111). putAll(List<SObject>)
     * keeps its generic argument, while putAll(Map) is raw.
     */
    private static final String MAP_BASELINE = ""
            + "ApexName: Map\n"
            + "Namespace: \n"
            + "SuperType: null\n"
            + "Method: global Boolean containsKey(k)\n"
            + "Method: global Boolean equals(Object)\n"
            + "Method: global Boolean isEmpty()\n"
            + "Method: global Id getId(k)\n"
            + "Method: global Integer hashCode()\n"
            + "Method: global Integer size()\n"
            + "Method: global List values()\n"
            + "Method: global Map clone()\n"
            + "Method: global Map deepClone()\n"
            + "Method: global Object entrySet()\n"
            + "Method: global Schema.SObjectType getSObjectType()\n"
            + "Method: global Set keySet()\n"
            + "Method: global v get(k)\n"
            + "Method: global v put(k, v)\n"
            + "Method: global v putBytecode(k, v)\n"
            + "Method: global v remove(k)\n"
            + "Method: global void clear()\n"
            + "Method: global void putAll(List<SObject>)\n"
            + "Method: global void putAll(Map)";

    @Test
    public void testMap() {
        // This is the last of the generic cases. Together with LIST and SET, it makes sure type
        // parameter names, raw collection types and header lines all serialize exactly as the
        // baselines record them.
        GenericTypeInfo typeInfo = TypeInfos.MAP;
        String str = SymbolInfoSerializer.serialize(typeInfo);
        MatcherAssert.assertThat(str.split("\n"), Matchers.is(MAP_BASELINE.split("\n")));
    }
}
