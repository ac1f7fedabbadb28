/*
 * Replacement for the LX library's listenable parameter: a labelled value that tells its listeners
 * when it changes. Written from this project's callers.
 */
package heronarts.lx.parameter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class LXListenableParameter implements LXParameter {
  private final String label;
  private String description = "";
  private boolean mappable = true;
  protected boolean wrappable = false;
  private double value;
  private double defaultValue;
  private final List<LXParameterListener> listeners = new CopyOnWriteArrayList<LXParameterListener>();

  protected LXListenableParameter(String label, double value) {
    this.label = label;
    this.value = this.defaultValue = value;
  }

  public String getLabel() {
    return this.label;
  }

  public LXListenableParameter setDescription(String description) {
    this.description = description;
    return this;
  }

  public LXListenableParameter setMappable(boolean mappable) {
    this.mappable = mappable;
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

  public LXListenableParameter reset() {
    return setValue(this.defaultValue);
  }

  /**
   * Makes value the new default, and sets it.
   */
  public LXListenableParameter reset(double value) {
    this.defaultValue = value;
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
