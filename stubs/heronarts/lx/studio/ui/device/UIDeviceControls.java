/*
 * Stand-in for LX Studio's custom device controls: a device that implements it builds its own
 * panel, with these helpers making the controls. The panel is a column of components per call.
 */
package heronarts.lx.studio.ui.device;

import heronarts.glx.ui.UI2dComponent;
import heronarts.glx.ui.UI2dContainer;
import heronarts.glx.ui.component.UIButton;
import heronarts.glx.ui.component.UIDoubleBox;
import heronarts.glx.ui.component.UIDropMenu;
import heronarts.glx.ui.component.UIKnob;
import heronarts.glx.ui.component.UILabel;
import heronarts.glx.ui.component.UITextBox;
import heronarts.lx.parameter.BooleanParameter;
import heronarts.lx.parameter.DiscreteParameter;
import heronarts.lx.parameter.LXParameter;
import heronarts.lx.parameter.StringParameter;
import heronarts.lx.studio.LXStudio;

public interface UIDeviceControls<T> {

  public void buildDeviceControls(LXStudio.UI ui, UIDevice uiDevice, T device);

  default public UI2dContainer addColumn(UI2dContainer uiDevice, String title, UI2dComponent... components) {
    return addColumn(uiDevice, sectionLabel(title)).addChildren(components);
  }

  default public UI2dContainer addColumn(UI2dContainer uiDevice, UI2dComponent... components) {
    UI2dContainer column = new UI2dContainer().setLayout(UI2dContainer.Layout.VERTICAL).addChildren(components);
    uiDevice.addChildren(column);
    return column;
  }

  default public UILabel sectionLabel(String label) {
    return new UILabel(0, 0, label);
  }

  /**
   * This stub ignores the width, unlike LX Studio, which sizes the label to it.
   */
  default public UILabel sectionLabel(String label, float width) {
    return sectionLabel(label);
  }

  default public UILabel controlLabel(LXStudio.UI ui, String label) {
    return (UILabel) new UILabel(0, 0, label).setFont(ui.theme.getControlFont());
  }

  default public UIButton newButton(BooleanParameter parameter) {
    return new UIButton(parameter);
  }

  /**
   * The width is ignored here, unlike LX Studio, which builds the button that wide.
   */
  default public UIButton newButton(BooleanParameter parameter, float width) {
    return newButton(parameter);
  }

  default public UIKnob newKnob(LXParameter parameter) {
    return new UIKnob(parameter);
  }

  default public UIDoubleBox newDoubleBox(LXParameter parameter) {
    return new UIDoubleBox(parameter);
  }

  default public UIDropMenu newDropMenu(DiscreteParameter parameter) {
    return new UIDropMenu(parameter);
  }

  default public UITextBox newTextBox(StringParameter parameter) {
    return new UITextBox(parameter);
  }

  /**
   * Width and height are ignored here, unlike LX Studio, which sizes the box to them.
   */
  default public UITextBox newTextBox(StringParameter parameter, float width, float height) {
    return newTextBox(parameter);
  }
}
