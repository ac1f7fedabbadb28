/*
 * Replacement for the LX library's fixed parameter: a value that never changes.
 */
package heronarts.lx.parameter;

public class FixedParameter implements LXParameter {
  private final double value;

  public FixedParameter(double value) {
    this.value = value;
  }

  public String getLabel() {
    return "Fixed";
  }

  public double getValue() {
    return this.value;
  }
}
