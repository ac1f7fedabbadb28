/*
 * Stand-in for a GLX label: keeps its text. Nothing is drawn.
 */
package heronarts.glx.ui.component;

import heronarts.glx.ui.UI2dComponent;

public class UILabel extends UI2dComponent {

  public UILabel(float x, float y, String label) {
    this.label = label;
  }

  public UILabel setLabel(String label) {
    this.label = label;
    return this;
  }
}
