/*
 * Replacement for the LX library's functional parameter: subclasses compute getValue() on each read.
 */
package heronarts.lx.parameter;

public abstract class FunctionalParameter implements LXParameter {
  private final String label;

  protected FunctionalParameter() {
    this("-");
  }

  protected FunctionalParameter(String label) {
    this.label = label;
  }

  public String getLabel() {
    return this.label;
  }
}
