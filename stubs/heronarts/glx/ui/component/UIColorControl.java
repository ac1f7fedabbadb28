/*
 * Stand-in for a GLX color control on a color parameter. Nothing is drawn.
 */
package heronarts.glx.ui.component;

import heronarts.glx.ui.UI2dComponent;
import heronarts.lx.color.LinkedColorParameter;

public class UIColorControl extends UI2dComponent {

  public UIColorControl(float x, float y, LinkedColorParameter parameter) {
    this.parameter = parameter;
  }
}
