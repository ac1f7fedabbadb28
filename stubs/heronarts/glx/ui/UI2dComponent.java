/*
 * Stand-in for a GLX 2D component. It keeps what it shows (label, parameter) and whether it is
 * enabled; sizes, margins, fonts and alignment only matter to drawing, which this
 * stand-in does not do, so those setters change nothing.
 */
package heronarts.glx.ui;

import heronarts.glx.ui.vg.VGraphics;
import heronarts.lx.parameter.LXParameter;

public abstract class UI2dComponent {
  protected String label = null;
  protected LXParameter parameter = null;
  private boolean enabled = true;

  public String getLabel() {
    if (this.label != null) {
      return this.label;
    }
    return (this.parameter != null) ? this.parameter.getLabel() : "";
  }

  public boolean isEnabled() {
    return this.enabled;
  }

  public UI2dComponent setEnabled(boolean enabled) {
    this.enabled = enabled;
    return this;
  }

  public UI2dComponent setWidth(float width) {
    return this;
  }

  public UI2dComponent setHeight(float height) {
    return this;
  }

  public UI2dComponent setTopMargin(float margin) {
    return this;
  }

  public UI2dComponent setBottomMargin(float margin) {
    return this;
  }

  public UI2dComponent setLeftMargin(float margin) {
    return this;
  }

  public UI2dComponent setRightMargin(float margin) {
    return this;
  }

  public UI2dComponent setFont(VGraphics.Font font) {
    return this;
  }

  public UI2dComponent setTextAlignment(VGraphics.Align horizontal, VGraphics.Align vertical) {
    return this;
  }
}
