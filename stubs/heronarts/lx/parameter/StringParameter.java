/*
 * Replacement for the LX library's string parameter: a text value that tells its listeners when it
 * changes.
 */
package heronarts.lx.parameter;

import java.util.Objects;

public class StringParameter extends LXListenableParameter {
  private String string;

  public StringParameter(String label, String value) {
    super(label, 0);
    this.string = value;
  }

  public StringParameter setValue(String value) {
    if (!Objects.equals(this.string, value)) {
      this.string = value;
      bang();
    }
    return this;
  }

  @Override
  public String getString() {
    return this.string;
  }

  @Override
  public StringParameter setDescription(String description) {
    super.setDescription(description);
    return this;
  }
}
