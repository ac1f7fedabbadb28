/*
 * Replacement for the LX library's palette: the engine's current swatch of colors.
 */
package heronarts.lx.color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LXPalette {

  public static class DynamicColor {
    private final int color;

    public DynamicColor(int color) {
      this.color = color;
    }

    public int getColor() {
      return this.color;
    }
  }

  public static class Swatch {
    public final List<DynamicColor> colors;

    public Swatch(int... colors) {
      List<DynamicColor> list = new ArrayList<DynamicColor>();
      for (int color : colors) {
        list.add(new DynamicColor(color));
      }
      this.colors = Collections.unmodifiableList(list);
    }
  }

  /**
   * Fixed here; in LX swatch colors are editable and can cycle their hue.
   */
  public final Swatch swatch = new Swatch(
    LXColor.RED, LXColor.rgb(255, 128, 0), LXColor.rgb(255, 255, 0), LXColor.GREEN,
    LXColor.rgb(0, 160, 255), LXColor.rgb(160, 0, 255));
}
