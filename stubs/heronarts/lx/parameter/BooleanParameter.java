/*
 * Replacement for the LX library's boolean parameter: on is 1, off is 0.
 */
package heronarts.lx.parameter;

public class BooleanParameter extends LXListenableParameter {

  public enum Mode {
    TOGGLE
  }

  public BooleanParameter(String label, boolean value) {
    super(label, value ? 1 : 0);
  }

  @Override
  protected double updateValue(double value) {
    return (value != 0) ? 1 : 0;
  }

  public boolean isOn() {
    return getValue() != 0;
  }

  public boolean getValueb() {
    return isOn();
  }

  public BooleanParameter setValue(boolean value) {
    setValue(value ? 1 : 0);
    return this;
  }

  public BooleanParameter toggle() {
    return setValue(!isOn());
  }

  /**
   * Ignores the mode here; in LX it picks toggle or momentary behavior.
   */
  public BooleanParameter setMode(Mode mode) {
    return this;
  }

  @Override
  public String getString() {
    return isOn() ? "true" : "false";
  }

  @Override
  public BooleanParameter setDescription(String description) {
    super.setDescription(description);
    return this;
  }
}
