/*
 * Stand-in for a GLX DoubleBox control on a parameter. Nothing is drawn.
 */
package heronarts.glx.ui.component;

import heronarts.glx.ui.UI2dComponent;
import heronarts.lx.parameter.LXParameter;

public class UIDoubleBox extends UI2dComponent {

  public UIDoubleBox(LXParameter parameter) {
    this.parameter = parameter;
  }
}
