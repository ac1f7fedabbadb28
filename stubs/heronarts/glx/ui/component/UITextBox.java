/*
 * Stand-in for a GLX text box on a string parameter. Nothing is drawn.
 */
package heronarts.glx.ui.component;

import heronarts.glx.ui.UI2dComponent;
import heronarts.lx.parameter.StringParameter;

public class UITextBox extends UI2dComponent {
  public UITextBox(StringParameter parameter) {
    this.parameter = parameter;
  }

  public UITextBox setEditable(boolean editable) {
    return this;
  }
}
