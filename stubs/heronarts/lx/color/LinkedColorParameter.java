/*
 * Replacement for the LX library's linked color parameter: holds one ARGB color.
 */
package heronarts.lx.color;

import heronarts.lx.parameter.LXListenableParameter;

public class LinkedColorParameter extends LXListenableParameter {
  private int color;

  public LinkedColorParameter(String label, int color) {
    super(label, color);
    this.color = color;
  }

  public LinkedColorParameter setColor(int color) {
    if (color != this.color) {
      this.color = color;
      bang();
    }
    return this;
  }

  /**
   * Stored color only; LX's version can follow a palette swatch color when linked.
   */
  public int calcColor() {
    return this.color;
  }

  @Override
  public double getValue() {
    return this.color;
  }

  @Override
  public String getString() {
    return String.format("#%08x", this.color);
  }

  @Override
  public LinkedColorParameter setDescription(String description) {
    super.setDescription(description);
    return this;
  }
}
