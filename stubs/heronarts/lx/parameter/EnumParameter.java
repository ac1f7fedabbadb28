/*
 * Replacement for the LX library's enum parameter: picks one constant of an enum.
 */
package heronarts.lx.parameter;

public class EnumParameter<T extends Enum<T>> extends ObjectParameter<T> {

  public EnumParameter(String label, T value) {
    super(label, value.getDeclaringClass().getEnumConstants());
    reset(value.ordinal());
  }

  public T getEnum() {
    return getObject();
  }

  @Override
  public EnumParameter<T> setDescription(String description) {
    super.setDescription(description);
    return this;
  }
}
