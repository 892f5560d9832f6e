/*
 * Lists the relative date keywords as constants and checks whether a string names one of them,
 * ignoring case, by looking it up in a set of every constant name.
 */
package apex.jorje.parser.impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

public enum DateFormulaEnum {
  LAST_FISCAL_QUARTER,
  THIS_FISCAL_QUARTER,
  NEXT_FISCAL_QUARTER,
  LAST_FISCAL_YEAR,
  THIS_FISCAL_YEAR,
  NEXT_FISCAL_YEAR,
  LAST_QUARTER,
  THIS_QUARTER,
  NEXT_QUARTER,
  LAST_YEAR,
  THIS_YEAR,
  NEXT_YEAR,
  LAST_WEEK,
  THIS_WEEK,
  NEXT_WEEK,
  LAST_MONTH,
  THIS_MONTH,
  NEXT_MONTH,
  NEXT_N_WEEKS,
  LAST_N_WEEKS,
  LAST_N_MONTHS,
  NEXT_N_MONTHS,
  LAST_N_QUARTERS,
  NEXT_N_QUARTERS,
  LAST_N_YEARS,
  NEXT_N_YEARS,
  LAST_N_FISCAL_QUARTERS,
  NEXT_N_FISCAL_QUARTERS,
  LAST_N_FISCAL_YEARS,
  NEXT_N_FISCAL_YEARS,
  YESTERDAY,
  TODAY,
  TOMORROW,
  LAST_90_DAYS,
  NEXT_90_DAYS,
  LAST_N_DAYS,
  NEXT_N_DAYS,
  N_YEARS_AGO,
  N_FISCAL_YEARS_AGO,
  N_QUARTERS_AGO,
  N_FISCAL_QUARTERS_AGO,
  N_MONTHS_AGO,
  N_WEEKS_AGO,
  N_DAYS_AGO;

  /**
   * The set is built once from values(), so a newly added constant is matched with no other
   * change.
   */
  private static final Set<String> ALL_DATE_FORMULAS =
      Collections.unmodifiableSet(
          Arrays.stream(DateFormulaEnum.values()).map(Enum::name).collect(Collectors.toSet()));

  public static boolean isDateFormula(String str) {
    // Upper-casing makes "last_n_days" match LAST_N_DAYS; str must not be null, or toUpperCase
    // throws NullPointerException.
    return ALL_DATE_FORMULAS.contains(str.toUpperCase());
  }
}
