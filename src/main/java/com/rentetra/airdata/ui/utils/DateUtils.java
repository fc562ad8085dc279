/*
 * Reformats a UTC date-time string into the device's default time zone, using the same pattern for
 * parsing and output.
 */
package com.rentetra.airdata.ui.utils;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

public class DateUtils {
  public static String convertUTCToCurrentTimeZone(String dateTime, String pattern) {
    DateTimeFormatter dtfIn = DateTimeFormatter.ofPattern(pattern);
    // The parsed value has no zone, so it is treated as UTC; for example, 12:00 becomes 14:00 on a
    // UTC+2 device.
    ZonedDateTime zonedDateTime = LocalDateTime.parse(dateTime, dtfIn).atZone(ZoneId.of("UTC"));
    return zonedDateTime.withZoneSameInstant(TimeZone.getDefault().toZoneId()).format(dtfIn);
  }
}
