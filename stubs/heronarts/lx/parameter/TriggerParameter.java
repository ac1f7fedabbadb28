/*
 * Replacement for the LX library's trigger parameter: a momentary boolean. Turning it on tells the
 * listeners, runs its Runnable and turns it off again.
 */
package heronarts.lx.parameter;

public class TriggerParameter extends BooleanParameter {
  private final Runnable onTrigger;

  public TriggerParameter(String label) {
    this(label, null);
  }

  public TriggerParameter(String label, Runnable onTrigger) {
    super(label, false);
    this.onTrigger = onTrigger;
  }

  public TriggerParameter trigger() {
    setValue(true);
    return this;
  }

  @Override
  public LXListenableParameter setValue(double value) {
    super.setValue(value);
    if (isOn()) {
      if (this.onTrigger != null) {
        this.onTrigger.run();
      }
      super.setValue(0);
    }
    return this;
  }

  @Override
  public TriggerParameter setDescription(String description) {
    super.setDescription(description);
    return this;
  }
}
