/*
 * Replacement for the LX library's object parameter: picks one of a fixed list of objects.
 */
package heronarts.lx.parameter;

public class ObjectParameter<T> extends DiscreteParameter {
  private final T[] objects;

  public ObjectParameter(String label, T[] objects) {
    super(label, 0, 0, objects.length);
    this.objects = objects;
  }

  public T[] getObjects() {
    return this.objects;
  }

  public T getObject() {
    return this.objects[getValuei()];
  }

  @Override
  public String getString() {
    return String.valueOf(getObject());
  }

  @Override
  public ObjectParameter<T> setDescription(String description) {
    super.setDescription(description);
    return this;
  }
}
