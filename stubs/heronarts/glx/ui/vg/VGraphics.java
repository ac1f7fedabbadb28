/*
 * Stand-in for GLX's vector graphics: only the text alignment and font names that controls take.
 */
package heronarts.glx.ui.vg;

public class VGraphics {

  public enum Align {
    LEFT, CENTER, RIGHT, TOP, MIDDLE, BOTTOM
  }

  public static class Font {
    public final String name;

    public Font(String name) {
      this.name = name;
    }
  }
}
