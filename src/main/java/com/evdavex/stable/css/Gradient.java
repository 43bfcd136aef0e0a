/*
 * Holds a gradient's colour stops and an Android GradientDrawable orientation. The orientation
 * comes either from a "to..." keyword looked up in a static table or from a CSS angle rounded into
 * one of eight directions.
 */
package com.evdavex.stable.css;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;

import java.util.Hashtable;

public class Gradient {
  /**
   * Keys have no spaces, so only a direction string in that exact form, such as "tobottomright",
   * matches.
   */
  static Hashtable<String, Orientation> DIRECTIONS;

  static {
    // prime directions
    DIRECTIONS = new Hashtable<>();
    DIRECTIONS.put("tobottom", Orientation.TOP_BOTTOM);
    DIRECTIONS.put("totop", Orientation.BOTTOM_TOP);
    DIRECTIONS.put("toright", Orientation.LEFT_RIGHT);
    DIRECTIONS.put("toleft", Orientation.RIGHT_LEFT);
    DIRECTIONS.put("tobottomright", Orientation.TL_BR);
    DIRECTIONS.put("tobottomleft", Orientation.TR_BL);
    DIRECTIONS.put("totopright", Orientation.BL_TR);
    DIRECTIONS.put("totopleft", Orientation.BR_TL);
  }

  public GradientDrawable.Orientation orientation;
  public int[] colorStops;

  public Gradient() {
    // The default is one transparent stop running top to bottom.
    this(new int[]{Color.TRANSPARENT});
  }

  public void setColorStops(int[] colorStops) {
    this.colorStops = colorStops;
  }

  public void setOrientation(String direction) {
    Orientation orientation = DIRECTIONS.get(direction);

    // An unknown direction leaves the current orientation unchanged.
    if (orientation != null) {
      this.orientation = orientation;
    }
  }

  /**
   * A CSS angle: 0 points up and angles count clockwise, so 90 runs left to right. The table
   * below has 0 pointing right, counted anticlockwise.
   */
  public void setAngle(int angle) {
    // CSS 90 gives (0 + 360) % 360 = 0, which is LEFT_RIGHT. CSS 180 gives (-90 + 360) % 360 =
    // 270, which is TOP_BOTTOM. Adding 360 keeps negative input inside 0 to 359.
    angle = ((90 - angle) % 360 + 360) % 360;
    Orientation o = null;
    
    switch(angle) {
      case 315: o = Orientation.TL_BR; break;
      case 225: o = Orientation.TR_BL; break;
      case 135: o = Orientation.BR_TL; break;
      case 45: o = Orientation.BL_TR; break;

      case 270: o = Orientation.TOP_BOTTOM; break;
      case 180: o = Orientation.RIGHT_LEFT; break;
      case 90: o = Orientation.BOTTOM_TOP; break;
      case 0: o = Orientation.LEFT_RIGHT; break;

      // Angles off the 45-degree marks round down to the previous mark, so 30 becomes LEFT_RIGHT
      // and 100 becomes BOTTOM_TOP.
      default: {
        if (angle < 45) {
          o = Orientation.LEFT_RIGHT;
        } else if (angle >= 45 && angle < 90) {
          o = Orientation.BL_TR;
        } else if (angle >= 90 && angle < 135) {
          o = Orientation.BOTTOM_TOP;
        } else if (angle >= 135 && angle < 180) {
          o = Orientation.BR_TL;
        } else if (angle >= 180 && angle < 225) {
          o = Orientation.RIGHT_LEFT;
        } else if (angle >= 225 && angle < 270) {
          o = Orientation.TR_BL;
        } else if (angle >= 270 && angle < 315) {
          o = Orientation.TOP_BOTTOM;
        } else if (angle >= 315) {
          o = Orientation.TL_BR;
        }
      }
    }

    if (o != null) {
      this.orientation = o;
    }
  }

  public Gradient(int[] colorStops) {
    orientation = GradientDrawable.Orientation.TOP_BOTTOM;
    this.colorStops = colorStops;
  }
}
