/*
 * Parses and formats date, time and date-time literals, and moves every parsed time and date-time
 * to UTC. fromDate, fromTime and fromDateTime each parse with one of the DATE, TIME and DATE_TIME
 * formatters, which are built from shared pieces, while the PRINT_ formatters write fixed output
 * forms. Loading the class sets the JVM default time zone to UTC, which changes the default zone
 * for all code in the process.
 */
package apex.jorje.services.datetimes;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.TemporalAccessor;
import java.util.TimeZone;

public final class DateTimeFormats {

  static {
    // Static initializers run in order, so this runs once when the class is first initialized,
    // before the fields below are built.
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
  }

  private DateTimeFormats() {}

  private static final ZoneId UTC = ZoneId.of("UTC");

  // Date
  public static final DateTimeFormatter DATE =
      new DateTimeFormatterBuilder().append(DateTimeFormatter.ofPattern("yyyy-MM-dd")).toFormatter();

  public static final DateTimeFormatter PRINT_DATE =
      DateTimeFormatter.ofPattern("yyyy-MM-dd");

  public static LocalDate fromDate(String literal) {
    // Input that doesn't match yyyy-MM-dd makes parse throw a DateTimeParseException; for example,
    // "2017-1-01" fails because MM needs two digits.
    return DATE.parse(literal, LocalDate::from);
  }

  // Time Formats

  // "01:02:03.456z"
  public static final DateTimeFormatter PRINT_TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS'z'");

  // Hours, minutes and seconds, with optional milliseconds.
  private static final DateTimeFormatter BASE_TIME = new DateTimeFormatterBuilder()
      .append(DateTimeFormatter.ofPattern("HH:mm:ss"))
      .appendOptional(
          new DateTimeFormatterBuilder().appendLiteral('.').append(DateTimeFormatter.ofPattern("SSS")).toFormatter())
      .toFormatter();

  // "z" suffix, e.g. "01:02:03.456z"
  private static final DateTimeFormatter TIME_NO_OFFSET = new DateTimeFormatterBuilder().parseCaseInsensitive()
      .appendPattern("z")
      .parseCaseSensitive()
      .toFormatter();

  // Offset such as "+0100"
  private static final DateTimeFormatter TIME_OFFSET =
      new DateTimeFormatterBuilder().append(DateTimeFormatter.ofPattern("Z")).toFormatter();


  // Base time followed by an optional "z" suffix and an optional offset.
  public static final DateTimeFormatter TIME = new DateTimeFormatterBuilder().append(BASE_TIME)
      .appendOptional(TIME_NO_OFFSET)
      .appendOptional(TIME_OFFSET)
      .toFormatter();

  // Date-Times

  // "2017-01-01t01:02:03.456z"
  public static final DateTimeFormatter PRINT_DATE_TIME =
      DateTimeFormatter.ofPattern("yyyy-MM-dd't'HH:mm:ss.SSS'z'");

  /**
   * The 't' between date and time is matched in either case, so "2017-01-01T01:02:03z" is accepted
   * too; case sensitivity is switched back before the time part is appended.
   */
  public static final DateTimeFormatter DATE_TIME = new DateTimeFormatterBuilder().append(DATE)
      .parseCaseInsensitive()
      .appendLiteral('t')
      .parseCaseSensitive()
      .append(TIME)
      .toFormatter();


  public static OffsetTime fromTime(String literal) {
    // Disambiguate between a time with an explicit offset and one without, which defaults to UTC.
    TemporalAccessor ta = TIME.parseBest(literal, OffsetTime::from, LocalTime::from);

    if (ta instanceof OffsetTime) {
      // Shifts the time to UTC and keeps the instant, so "01:00:00+0100" becomes 00:00 at offset
      // Z.
      return OffsetTime.from(ta).withOffsetSameInstant(ZoneOffset.UTC);
    }

    if (ta instanceof LocalTime) {
      return LocalTime.from(ta).atOffset(ZoneOffset.UTC);
    }

    throw new DateTimeException("Can't parse " + literal + " as OffsetTime");

  }

  public static ZonedDateTime fromDateTime(String literal) {
    // ZonedDateTime::from needs a zone or offset in the text, so a literal with neither throws.
    // Otherwise the result moves to UTC at the same instant; for example,
    // "2017-01-01t01:02:03.456+0100" gives 00:02:03.456 on 2017-01-01 in UTC.
    return DATE_TIME.parse(literal, ZonedDateTime::from).withZoneSameInstant(UTC);
  }

}
