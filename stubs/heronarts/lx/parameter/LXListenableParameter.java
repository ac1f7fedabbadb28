/*
 * Replacement for the LX library's listenable parameter: a labelled value that tells its listeners
 * when it changes. Written from this project's callers.
 */
package heronarts.lx.parameter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class LXListenableParameter implements LXParameter {
  private final String label;
  protected boolean wrappable = false;
  private double value;
  private final List<LXParameterListener> listeners = new CopyOnWriteArrayList<LXParameterListener>();

  protected LXListenableParameter(String label, double value) {
    this.label = label;
    this.value = value;
  }

  public String getLabel() {
    return this.label;
  }

  public LXListenableParameter setDescription(String description) {
    return this;
  }

  public LXListenableParameter setMappable(boolean mappable) {
    return this;
  }

  public LXListenableParameter setWrappable(boolean wrappable) {
    this.wrappable = wrappable;
    return this;
  }

  public double getValue() {
    return this.value;
  }

  /**
   * Subclasses bound, wrap or round the value here before it is stored.
   */
  protected double updateValue(double value) {
    return value;
  }

  public LXListenableParameter setValue(double value) {
    value = updateValue(value);
    if (value != this.value) {
      this.value = value;
      bang();
    }
    return this;
  }

  /**
   * Sets value as the new default; nothing here reads the default back.
   */
  public LXListenableParameter reset(double value) {
    return setValue(value);
  }

  /**
   * Tells every listener the value changed, whether or not it did.
   */
  public LXListenableParameter bang() {
    for (LXParameterListener listener : this.listeners) {
      listener.onParameterChanged(this);
    }
    return this;
  }

  public LXListenableParameter addListener(LXParameterListener listener) {
    this.listeners.add(listener);
    return this;
  }

  public LXListenableParameter removeListener(LXParameterListener listener) {
    this.listeners.remove(listener);
    return this;
  }

  public String getString() {
    return String.format("%.3f", getValue());
  }
}
