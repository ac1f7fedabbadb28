/*
 * Stand-in for a GLX 2D container: keeps its children. Nothing is drawn.
 */
package heronarts.glx.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UI2dContainer extends UI2dComponent {

  public enum Layout {
    HORIZONTAL, VERTICAL
  }

  private final List<UI2dComponent> mutableChildren = new ArrayList<UI2dComponent>();
  public final List<UI2dComponent> children = Collections.unmodifiableList(this.mutableChildren);

  /**
   * Height, layout and spacing are all ignored in this stub; in GLX they size the container and
   * place its children in a row.
   */
  public static UI2dContainer newHorizontalContainer(float height, float childSpacing, UI2dComponent... children) {
    return new UI2dContainer().setLayout(Layout.HORIZONTAL, childSpacing).addChildren(children);
  }

  public UI2dContainer addChildren(UI2dComponent... children) {
    Collections.addAll(this.mutableChildren, children);
    return this;
  }

  public UI2dContainer setLayout(Layout layout) {
    return this;
  }

  public UI2dContainer setLayout(Layout layout, float childSpacing) {
    return setLayout(layout);
  }

  public UI2dContainer setChildSpacing(float childSpacing) {
    return this;
  }
}
