/*
 * Stand-in for a GLX drop menu on a discrete parameter. Nothing is drawn.
 */
package heronarts.glx.ui.component;

import heronarts.glx.ui.UI2dComponent;
import heronarts.lx.parameter.DiscreteParameter;

public class UIDropMenu extends UI2dComponent {

  public enum Direction {
    UP, DOWN
  }

  public UIDropMenu(DiscreteParameter parameter) {
    this.parameter = parameter;
  }

  public UIDropMenu setDirection(Direction direction) {
    return this;
  }

  public UIDropMenu setMappable(boolean mappable) {
    return this;
  }
}
