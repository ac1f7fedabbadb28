/*
 * Stand-in for a GLX Knob control on a parameter. Nothing is drawn.
 */
package heronarts.glx.ui.component;

import heronarts.glx.ui.UI2dComponent;
import heronarts.lx.parameter.LXParameter;

public class UIKnob extends UI2dComponent {

  public UIKnob(LXParameter parameter) {
    this.parameter = parameter;
  }
}
