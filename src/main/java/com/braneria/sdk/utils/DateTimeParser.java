/*
 * Parses ISO 8601 style date and date-time strings into java.util.Date values read as UTC. parse
 * picks a format from the string's length and last character alone. It then hands the string to a
 * UTC SimpleDateFormat or, for numeric offsets, parses the local part and shifts it by the hh:mm
 * offset. Any failure, including a bad offset, reaches the caller as a DateTimeParseException
 * thrown by parse.
 */
package com.braneria.sdk.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeParser {

  public static class DateTimeParseException extends Exception {
    public DateTimeParseException(String string) {
      super(string);
    }
  }

  interface FormatString {
    String YYYY = "yyyy";
    String YYYY_MM = "yyyy-MM";
    String YYYY_MM_DD = "yyyy-MM-dd";
    String YYYY_MM_DD_T_HH_MM_SS_Z = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    String YYYY_MM_DD_T_HH_MM_Z = "yyyy-MM-dd'T'HH:mm'Z'";
  }

  /**
   * Each length is the exact character count of its format; ZONE is the length of an offset suffix
   * such as "+05:30" and is used to find where the offset starts.
   */
  enum Iso8601DateTimeType {
    YYYY(4),
    YYYY_MM(7),
    YYYY_MM_DD(10),
    YYYY_MM_DD_T_HH_MM_Z(17),
    YYYY_MM_DD_T_HH_MM_SS_Z(20),
    YYYY_MM_DD_T_HH_MM_PLUS_OR_MINUS(22),
    YYYY_MM_DD_T_HH_MM_SS_PLUS_OR_MINUS(25),
    ZONE(5);

    public final int length;

    Iso8601DateTimeType(int length) {
      this.length = length;
    }
  }

  /**
   * Lengths 4, 7 and 10 map directly. Otherwise a trailing 'Z' selects seconds only at length 20
   * and minutes at any other length. Without 'Z', length 25 selects seconds with offset and every
   * other length falls to minutes with offset. An empty string reaches charAt(-1) and throws,
   * which parse wraps.
   */
  private Iso8601DateTimeType determineFormatType(String str) {
    int len = str.length();

    if (len == Iso8601DateTimeType.YYYY.length) {
      return Iso8601DateTimeType.YYYY;
    } else if (len == Iso8601DateTimeType.YYYY_MM.length) {
      return Iso8601DateTimeType.YYYY_MM;
    } else if (len == Iso8601DateTimeType.YYYY_MM_DD.length) {
      return Iso8601DateTimeType.YYYY_MM_DD;
    }

    if (str.charAt(len - 1) == 'Z') {
      if (len == Iso8601DateTimeType.YYYY_MM_DD_T_HH_MM_SS_Z.length) {
        return Iso8601DateTimeType.YYYY_MM_DD_T_HH_MM_SS_Z;
      }
      return Iso8601DateTimeType.YYYY_MM_DD_T_HH_MM_Z;
    } else if (len == Iso8601DateTimeType.YYYY_MM_DD_T_HH_MM_SS_PLUS_OR_MINUS.length) {
      return Iso8601DateTimeType.YYYY_MM_DD_T_HH_MM_SS_PLUS_OR_MINUS;
    }
    return Iso8601DateTimeType.YYYY_MM_DD_T_HH_MM_PLUS_OR_MINUS;
  }

  /**
   * Null or malformed input, and any exception from the helpers, is rethrown as
   * DateTimeParseException carrying the original message.
   */
  public Date parse(String str) throws Exception {
    try {
      Date result = null;
      Iso8601DateTimeType type = determineFormatType(str);
      switch (type) {
        case YYYY:
          result = parseSimpleDateTimeFormat(str, FormatString.YYYY);
          break;
        case YYYY_MM:
          result = parseSimpleDateTimeFormat(str, FormatString.YYYY_MM);
          break;
        case YYYY_MM_DD:
          result = parseSimpleDateTimeFormat(str, FormatString.YYYY_MM_DD);
          break;
        case YYYY_MM_DD_T_HH_MM_SS_Z:
          result = parseSimpleDateTimeFormat(str, FormatString.YYYY_MM_DD_T_HH_MM_SS_Z);
          break;
        case YYYY_MM_DD_T_HH_MM_Z:
          result = parseSimpleDateTimeFormat(str, FormatString.YYYY_MM_DD_T_HH_MM_Z);
          break;
        case YYYY_MM_DD_T_HH_MM_PLUS_OR_MINUS:
        case YYYY_MM_DD_T_HH_MM_SS_PLUS_OR_MINUS:
          result = parseDateTimeWithOffset(type, str);
          break;
      }
      return result;
    } catch (Exception ex) {
      throw new DateTimeParseException("Opps!!! " + ex.getMessage());
    }
  }

  /**
   * Works to parse dates written in the following formats:
   * YYYY
   * YYYY-MM
   * YYYY-MM-DD
   * YYYY-MM-DDTHH:MM:SSZ
   * YYYY-MM-DDTHH:MMZ
   * @param str date String
   * @param formatStr SimpleDateFormat pattern
   * @return Date data
   * @throws Exception if the string doesn't match the pattern
   */
  private Date parseSimpleDateTimeFormat(String str, String formatStr) throws Exception {
    DateFormat dateFormat = new SimpleDateFormat(formatStr);
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    return dateFormat.parse(str);
  }

  /**
   * Works to parse dates written in the following formats:
   * YYYY-MM-DDTHH:MM+/-hh:mm
   * YYYY-MM-DDTHH:MM:SS+/-hh:mm
   * @param str date String
   * @return Date date with offset
   * @throws DateTimeParseException
   */
  private Date parseDateTimeWithOffset(Iso8601DateTimeType type, String str) throws Exception {
    DateFormat dateFormat;
    if (type == Iso8601DateTimeType.YYYY_MM_DD_T_HH_MM_SS_PLUS_OR_MINUS) {
      dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    } else { // YYYY_MM_DD_T_HH_MM_PLUS_OR_MINUS
      dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
    }

    // The split point comes from the type's fixed length, not the input's: for a 22-character
    // value ending "T10:00+05:30", i = 22 - 5 - 1 = 16, so 16 characters are parsed as local time
    // and index 16 holds the sign.
    int i = type.length - Iso8601DateTimeType.ZONE.length - 1;
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    Date dt = dateFormat.parse(str.substring(0, i));

    // String format is the form "hh:mm"
    long offsetMills =  0;
    // +05:30 means local time is ahead of UTC, so its 19,800,000 ms are subtracted, giving 04:30
    // UTC in that example; any character other than '+' here takes the adding branch.
    if (str.charAt(i) == '+') {
      offsetMills = parseHourMinute(str.substring(++i));
      return new Date(dt.getTime() - offsetMills);
    } else {
      offsetMills = parseHourMinute(str.substring(++i));
      return new Date(dt.getTime() + offsetMills);
    }
  }

  private static final String HH_MM_MATCHER = "^(0[0-9]|1[0-9]|2[0-3]):[0-5][0-9]$";
  private static final long ONE_HOUR = 60 * 60;
  private static final long ONE_MINUTE = 60;

  /**
   * Parse the String (which is the form hh:mm) to milliseconds.
   * Assume that argument is a valid time on a 24-hr clock.
   * @throws DateTimeParseException
   */
  private long parseHourMinute(String hourMinute) throws DateTimeParseException {
    if (hourMinute == null) {
      throw new IllegalArgumentException("hh:mm is null bro");
    }
    // The pattern allows exactly hours 00 to 23, a colon, then minutes 00 to 59, so indexes 0, 1,
    // 3 and 4 below are always digits.
    if (!hourMinute.matches(HH_MM_MATCHER)) {
      throw new DateTimeParseException("Failed to parse hour and minutes offset. " +
      		"Is it in the form 'hh:mm'? = " + hourMinute);
    }
    long val = 0;
    try {
      // For "05:30": (0*10+5)*3600 = 18000 plus (3*10+0)*60 = 1800, giving 19800 seconds.
      val += (toInt(hourMinute.charAt(0)) * 10 + toInt(hourMinute.charAt(1))) * ONE_HOUR;
      val += (toInt(hourMinute.charAt(3)) * 10 + toInt(hourMinute.charAt(4))) * ONE_MINUTE;
    } catch (Exception ex) {
      throw new DateTimeParseException("Failed to parse hour and minutes offset. " +
          "Is it in the form 'hh:mm'? = " + hourMinute + ", exception: " + ex.getMessage());
    }
    return val * 1000; // convert seconds to milliseconds
  }

  /**
   * Subtracting 48, the character code of '0', maps '0' to '9' onto 0 to 9.
   */
  private static int toInt(char c) {
    return c - 48;
  }
}
