/*
 * Stand-in for the GLX renderer host. It starts bgfx once per process with its no-op renderer, on
 * the calling thread, so that bgfx calls made while drawing run for real; nothing reaches a
 * screen. program.uniformFill counts the draws it is given.
 */
package heronarts.glx;

import org.lwjgl.bgfx.BGFX;
import org.lwjgl.bgfx.BGFXInit;
import org.lwjgl.bgfx.BGFXPlatform;
import org.lwjgl.system.MemoryStack;

public class GLX {

  public static class UniformFill {
    private int draws = 0;

    public void submit(View view, long state, int color, VertexBuffer vertexBuffer) {
      BGFX.bgfx_set_state(state, color);
      BGFX.bgfx_touch(view.id);
      ++this.draws;
    }

    /**
     * Draws submitted since the last call.
     */
    public int takeDraws() {
      int draws = this.draws;
      this.draws = 0;
      return draws;
    }
  }

  public static class Program {
    public final UniformFill uniformFill = new UniformFill();
  }

  private static boolean bgfxStarted = false;

  public final Program program = new Program();

  public GLX() {
    synchronized (GLX.class) {
      if (!bgfxStarted) {
        // Rendering on this same thread: bgfx then runs single-threaded.
        BGFXPlatform.bgfx_render_frame(-1);
        try (MemoryStack stack = MemoryStack.stackPush()) {
          BGFXInit init = BGFXInit.calloc(stack);
          BGFX.bgfx_init_ctor(init);
          init.type(BGFX.BGFX_RENDERER_TYPE_NOOP).resolution(r -> r.width(640).height(480));
          if (!BGFX.bgfx_init(init)) {
            throw new IllegalStateException("bgfx could not start its no-op renderer");
          }
        }
        bgfxStarted = true;
      }
    }
  }

  /**
   * Ends a pass: bgfx processes what was submitted.
   */
  public void frame() {
    BGFX.bgfx_frame(false);
  }
}
