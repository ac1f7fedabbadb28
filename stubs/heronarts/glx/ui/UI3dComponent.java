/*
 * Stand-in for a GLX 3D component: drawn into a view once per preview pass.
 */
package heronarts.glx.ui;

import heronarts.glx.View;

public abstract class UI3dComponent {

  public abstract void onDraw(UI ui, View view);

  public void dispose() {}
}
