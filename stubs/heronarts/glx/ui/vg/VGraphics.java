/*
 * Stand-in for GLX's vector graphics: only the text alignments and fonts that controls take.
 */
package heronarts.glx.ui.vg;

public class VGraphics {

  public enum Align {
    CENTER, MIDDLE, BOTTOM
  }

  public static class Font {}
}
