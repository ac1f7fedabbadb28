/*
 * Stand-in for the GLX user interface: the renderer it belongs to and its theme. Nothing is drawn.
 */
package heronarts.glx.ui;

import heronarts.glx.GLX;
import heronarts.glx.ui.vg.VGraphics;

public class UI {

  public static class Theme {
    private final VGraphics.Font labelFont = new VGraphics.Font();
    private final VGraphics.Font controlFont = new VGraphics.Font();

    public VGraphics.Font getLabelFont() {
      return this.labelFont;
    }

    public VGraphics.Font getControlFont() {
      return this.controlFont;
    }
  }

  public final GLX lx;
  public final Theme theme = new Theme();

  public UI(GLX lx) {
    this.lx = lx;
  }
}
