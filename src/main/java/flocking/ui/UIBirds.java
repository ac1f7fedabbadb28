/*
 * Draws every bird of the flock from FlockofBirds.get() as a translucent red unit cube in a 3D
 * view. The constructor allocates one cube vertex buffer and one native 16-float matrix buffer,
 * and onDraw reuses both for each bird, rewriting the transform per bird before each submit.
 * Nothing is drawn when birds are hidden, the list is empty or the cube size is zero.
 */
package flocking.ui;

import flocking.FlockofBirds;
import flocking.pattern.Bird;

import heronarts.glx.GLX;
import heronarts.glx.VertexBuffer;
import heronarts.glx.View;
import heronarts.glx.ui.UI;
import heronarts.glx.ui.UI3dComponent;
import heronarts.lx.color.LXColor;
import heronarts.lx.model.LXModel;
import heronarts.lx.studio.VelbeNor;

import java.nio.FloatBuffer;

import org.joml.Matrix4f;
import org.lwjgl.bgfx.BGFX;
import org.lwjgl.system.MemoryUtil;

public class UIBirds extends UI3dComponent {
    final FlockofBirds _flock_of_birds = FlockofBirds.get();
    private final VelbeNor.ViewOptions view_config;
    private final VertexBuffer vertexBuffer;
    private final Matrix4f modelMatrix = new Matrix4f();
    private final FloatBuffer modelMatrixBuf;

    private final boolean auxiliary;


    public UIBirds(GLX glx, VelbeNor.ViewOptions view_config) {
        this(glx, view_config, false);
    }

    public UIBirds(GLX glx, VelbeNor.ViewOptions view_config, boolean auxiliary) {
        this.view_config = view_config;
        this.vertexBuffer = new VertexBuffer.UnitCube(glx);
        // Native off-heap memory, not garbage collected, so dispose must free it.
        this.modelMatrixBuf = MemoryUtil.memAllocFloat(16);
        this.modelMatrix.get(this.modelMatrixBuf);
        this.auxiliary = auxiliary;
    }

    @Override
    public void onDraw(final UI ui, final View view) {
        if (!_flock_of_birds.show_birds) {
            return;
        }
        if (_flock_of_birds.birds.size() == 0) {
            return;
        }
        float scale = _flock_of_birds.get_cube_size();
        if (scale == 0) {
            return;
        }
        // Alpha blending plus depth test and depth write, so nearer cubes hide farther ones.
        long state = BGFX.BGFX_STATE_WRITE_RGB
                | BGFX.BGFX_STATE_BLEND_ALPHA
                | BGFX.BGFX_STATE_ALPHA_REF(32L)
                | BGFX.BGFX_STATE_DEPTH_TEST_LESS
                | BGFX.BGFX_STATE_WRITE_Z
                | BGFX.BGFX_STATE_PT_TRISTRIP;

        for (Bird b : _flock_of_birds.birds) {
            LXModel view_model = _flock_of_birds.get_model();

            // Bird positions are normalized; map them into the model's bounds
            float x = (float) (view_model.xMin + view_model.xRange * b.position.x);
            // For example, yMin -10, yRange 20 and position.y 0.25 give y = -5.
            float y = (float) (view_model.yMin + view_model.yRange * b.position.y);
            float z = (float) (view_model.zMin + view_model.zRange * b.position.z);

            // The matrix is reset each bird; vertices are scaled first, then turned about Y by the
            // heading (treated as degrees), then moved.
            modelMatrix.identity()
                    .translate(x, y, z)
                    .rotateY((float) Math.toRadians(b.velocity.heading()))
                    .scale(scale);
            // get fills the reused buffer with the current matrix and returns it.
            BGFX.bgfx_set_transform(this.modelMatrix.get(this.modelMatrixBuf));
            ui.lx.program.uniformFill.submit(
                view,
                state,
                LXColor.rgba(255,0,0,100),
                this.vertexBuffer
            );
        }
    }

    @Override
    public void dispose() {
        this.vertexBuffer.dispose();
        MemoryUtil.memFree(this.modelMatrixBuf);
        super.dispose();
    }
}
