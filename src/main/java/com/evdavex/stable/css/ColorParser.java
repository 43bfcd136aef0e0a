/*
 * Turns CSS colour text into packed ARGB ints and builds Gradient objects from gradient argument
 * lists. parseColor lowercases the value and sends it to one of three parsers: hex for a leading
 * '#', rgb for an "rgb" prefix, and NamedColors for anything else. parseGradient reads an optional
 * direction or angle, then runs each remaining argument through parseColor as a colour stop.
 */
package com.evdavex.stable.css;

import com.evdavex.stable.textstyle.ColorParseException;
import com.evdavex.stable.textstyle.NamedColors;
import com.evdavex.stable.textstyle.ValueParser;

import java.util.Locale;

public class ColorParser {
  public static int parseColor(String val) throws ColorParseException {
    if (val == null) throw new ColorParseException("empty color string for parse");
    // Null and empty input both raise ColorParseException. Lowercasing with Locale.ROOT means the
    // hex and rgb checks only ever see lower-case text.
    val = ValueParser.splitFirstToken(val).toLowerCase(Locale.ROOT);
    if (val.length() == 0) throw new ColorParseException("empty color string for parse");
    final char ch = val.charAt(0);
    if (ch == '#') {
      return parseHexColor(val);
    } else if (val.startsWith("rgb")) {
      return parseRgbColor(val);
    } else {
      return NamedColors.parseNamedColor(val);
    }
  }
  public static int parseHexColor(String color) throws ColorParseException {
    int len = color.length();
    long argb;
    if(len == 0) {
      throw new ColorParseException("empty color string for parse");
    }
    // The long form is "#rrggbb" (7 chars) or "#rrggbbaa" (9 chars). The short form is "#rgb" (4)
    // or "#rgba" (5).
    if(len == 7 || len == 9) {
      try {
        argb = Long.parseLong(color.substring(1), 16);
      } catch (NumberFormatException e) {
        throw new ColorParseException("unknown color string " + color);
      }
      if (len == 7) {
        // Without an alpha digit pair the colour is made fully opaque.
        argb |= 0x00000000ff000000;
      } else if (len == 9) {
        // RGBA to ARGB
        argb = (argb << 24) | (argb >>> 8);
      }
    } else if(len == 4 || len == 5) {
      argb = 0;
      for (int i = 1; i < len; ++i) {
        char c = color.charAt(i);
        int hex;
        if ((c >= 'a') && (c <= 'z')) {
          // For 'a' (97) minus 'W' (87) gives 10, so 'a' to 'f' map to 10 to 15.
          hex = c - 'W';
        } else if ((c >= 'A') && (c <= 'Z')) {
          hex = c - '7';
        } else if ((c >= '0') && (c <= '9')) {
          hex = c - '0';
        } else {
          throw new ColorParseException("unknown color string " + color);
        }
        // Repeats the digit into both nibbles: 0xa becomes 10 + 160 = 170, which is 0xaa.
        hex += hex * 16;
        // int shift: the fourth digit (shift -8) wraps around to the alpha byte
        argb = argb | (long) (hex << ((3 - i) * 8));
      }
      if (len == 4) {
        argb |= 0x00000000ff000000;
      }
    } else {
      throw new ColorParseException("unknown color string " + color);
    }
    // The cast keeps the low 32 bits. For "#11223344", shifting left by 24 leaves 0x44000000
    // there, and shifting right by 8 gives 0x112233, so the result is 0x44112233.
    return (int)argb;
  }

  public static Gradient parseGradient(String color) throws ColorParseException {
    String [] parts = UrlUtils.splitArguments(color);

    // At least two arguments are needed, for example a direction plus one colour, or two colours.
    if (parts.length < 2) {
      throw new ColorParseException("unknown color string " + color);
    }

    Gradient gradient = new Gradient();
    int offset = 0;
    String directionOrAngle = parts[0];
    int len = parts.length;

    // A "to ..." or "...deg" first argument takes up one slot. Otherwise every argument is a
    // colour stop, and the orientation stays TOP_BOTTOM.
    if (directionOrAngle.startsWith("to")) {
      gradient.setOrientation(directionOrAngle);
      offset = 1;
    } else if (directionOrAngle.endsWith("deg")) {
      gradient.setAngle(ValueParser.parseValueItem(directionOrAngle).intValue());
      offset = 1;
    }

    final int [] colorStops = new int [len - offset];

    for (int i = offset; i < len; ++i) {
      int colorIndex = i - offset;
      colorStops[colorIndex] = parseColor(parts[i]);
    }

    gradient.setColorStops(colorStops);

    return gradient;
  }

  public static int parseRgbColor(String color) {
    String [] args = UrlUtils.splitArguments(color);
    int r = Integer.parseInt(args[0]);
    int g = Integer.parseInt(args[1]);
    int b = Integer.parseInt(args[2]);

    int a = 255;

    if (4 == args.length) {
      float alpha = Float.parseFloat(args[3]);
      // An alpha of 1 or less is a fraction, so 0.5 gives 127. A larger alpha is used as a 0 to
      // 255 value. Fewer than three arguments make args[2] throw.
      a = (int) (alpha <= 1 ? alpha * 255 : alpha);
    }

    return (a << 24) | (r << 16) | (g << 8) | (b << 0);
  }
}
