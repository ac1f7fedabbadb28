/*
 * Replacement for the LX library's discrete parameter: an integer from min up to, not including,
 * max. Values outside wrap around unless wrapping is turned off, then they are clamped.
 */
package heronarts.lx.parameter;

import heronarts.lx.utils.LXUtils;

public class DiscreteParameter extends LXListenableParameter {
  public final int minValue;
  public final int maxValue;

  public DiscreteParameter(String label, int value, int min, int max) {
    super(label, value);
    this.minValue = min;
    this.maxValue = max;
    this.wrappable = true;
  }

  @Override
  protected double updateValue(double value) {
    int i = (int) Math.floor(value);
    if (this.wrappable) {
      return this.minValue + Math.floorMod(i - this.minValue, this.maxValue - this.minValue);
    }
    return LXUtils.constrain(i, this.minValue, this.maxValue - 1);
  }

  public int getValuei() {
    return (int) getValue();
  }

  @Override
  public String getString() {
    return Integer.toString(getValuei());
  }

  @Override
  public DiscreteParameter setDescription(String description) {
    super.setDescription(description);
    return this;
  }
}
