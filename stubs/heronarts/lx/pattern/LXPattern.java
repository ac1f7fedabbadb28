/*
 * Replacement for the LX library's pattern: renders the model into its colors each frame while it
 * is the active pattern of the channel. Its view picks the whole model or one of its children.
 */
package heronarts.lx.pattern;

import heronarts.lx.LX;
import heronarts.lx.LXDeviceComponent;
import heronarts.lx.model.LXModel;
import heronarts.lx.parameter.LXParameter;
import heronarts.lx.parameter.ObjectParameter;

public abstract class LXPattern extends LXDeviceComponent {
  public final ObjectParameter<LXModel> view;

  protected LXPattern(LX lx) {
    super(lx);
    LXModel[] views = new LXModel[1 + this.model.children.length];
    views[0] = this.model;
    System.arraycopy(this.model.children, 0, views, 1, this.model.children.length);
    this.view = new ObjectParameter<LXModel>("View", views);
    addParameter("view", this.view);
  }

  public LXModel getModelView() {
    return this.view.getObject();
  }

  /**
   * The parameters a control surface would show; no control surface is attached here.
   */
  public void setRemoteControls(LXParameter... remoteControls) {}

  public void onActive() {}

  public void onInactive() {}

  public void loop(double deltaMs) {
    runModulators(deltaMs);
    run(deltaMs);
  }

  protected abstract void run(double deltaMs);
}
