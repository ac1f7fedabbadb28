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

  private Direction direction = Direction.DOWN;
  private boolean mappable = true;

  public UIDropMenu(DiscreteParameter parameter) {
    this.parameter = parameter;
  }

  public UIDropMenu setDirection(Direction direction) {
    this.direction = direction;
    return this;
  }

  public UIDropMenu setMappable(boolean mappable) {
    this.mappable = mappable;
    return this;
  }
}
