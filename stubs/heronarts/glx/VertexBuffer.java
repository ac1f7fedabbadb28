/*
 * Stand-in for GLX vertex buffers: the vertices in native memory, freed by dispose.
 */
package heronarts.glx;

import java.nio.FloatBuffer;

import org.lwjgl.system.MemoryUtil;

public abstract class VertexBuffer {
  protected final FloatBuffer vertices;

  protected VertexBuffer(GLX glx, float[] xyz) {
    this.vertices = MemoryUtil.memAllocFloat(xyz.length);
    this.vertices.put(xyz).flip();
  }

  public void dispose() {
    MemoryUtil.memFree(this.vertices);
  }

  /**
   * Cube from -0.5 to 0.5 on each axis, as one triangle strip.
   */
  public static class UnitCube extends VertexBuffer {
    public UnitCube(GLX glx) {
      super(glx, new float[] {
        -.5f, .5f, .5f,   .5f, .5f, .5f,   -.5f, -.5f, .5f,   .5f, -.5f, .5f,
        .5f, -.5f, -.5f,  .5f, .5f, .5f,   .5f, .5f, -.5f,    -.5f, .5f, .5f,
        -.5f, .5f, -.5f,  -.5f, -.5f, .5f, -.5f, -.5f, -.5f,  .5f, -.5f, -.5f,
        -.5f, .5f, -.5f,  .5f, .5f, -.5f
      });
    }
  }
}
