package com.mivorio.dev378700.app462095;

/** Formats a position in milliseconds as m:ss, or h:mm:ss from one hour on. */
public final class TimeFormatter {
   public static String format(final int millis) {
      // Negative input counts as 0. For example, 3723000 ms gives 1:02:03 and 65000 ms gives 1:05.
      final int seconds = Math.max(millis, 0) / 1000;
      final int h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
      return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%d:%02d", m, s);
   }
}
