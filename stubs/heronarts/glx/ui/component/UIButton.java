/*
 * Stand-in for a GLX button on a boolean parameter. click() does what pressing it does: a trigger
 * fires, any other boolean toggles; a disabled button does nothing.
 */
package heronarts.glx.ui.component;

import heronarts.glx.ui.UI2dComponent;
import heronarts.lx.parameter.BooleanParameter;
import heronarts.lx.parameter.TriggerParameter;

public class UIButton extends UI2dComponent {
  public UIButton(BooleanParameter parameter) {
    this.parameter = parameter;
  }

  public UIButton setTriggerable(boolean triggerable) {
    return this;
  }

  public void click() {
    if (!isEnabled()) {
      return;
    }
    if (this.parameter instanceof TriggerParameter) {
      ((TriggerParameter) this.parameter).trigger();
    } else {
      ((BooleanParameter) this.parameter).toggle();
    }
  }
}
