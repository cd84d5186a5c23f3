/*
 * Expands shorthand hex colors by doubling each digit, then delegates all parsing to
 * Color.parseColor, so any other format is accepted or rejected exactly as that method decides.
 */
package com.mivorio.dev378700.app462095;

import android.graphics.Color;

/**
 * Color parser. Replacement for {@link android.graphics.Color#parseColor(String)} that
 * treats 3-digit and 4-digit color strings.
 */
public final class ColorParser {
   public static int parseColor(final String colorString) {
      String color = colorString;
      // A null string skips expansion and goes straight to Color.parseColor; an empty string
      // throws on charAt(0).
      if (color != null && color.charAt(0) == '#') {
         switch (color.length()) {
            // Lengths 4 and 5 count the '#', so "#abc" becomes "#aabbcc" and "#fabc" becomes
            // "#ffaabbcc", the first digit being read as alpha.
            case 4:
            case 5: {
               String buf = "#";
               for (int i = 1; i < color.length(); i++) {
                  buf += color.charAt(i);
                  buf += color.charAt(i);
               }
               color = buf;
            }
            break;
            default:
               break;
         }
      }
      return Color.parseColor(color);
   }
}
