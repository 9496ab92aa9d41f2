/*
 * Host stand-in: the device's GL thread behind GLSurfaceView. Robolectric's own shadow lets
 * setRenderer start a GL thread whose EGL fails, so the renderer is never called. This shadow
 * keeps the renderer and the queued events, and lets a run create the surface and draw frames
 * on the calling (main) thread. Registered in src/test/resources/robolectric.properties.
 */
package host;

import android.opengl.GLSurfaceView;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class GameSurfaceShadow extends ShadowGLSurfaceView {

    private GLSurfaceView.Renderer renderer;
    private final ConcurrentLinkedQueue<Runnable> events = new ConcurrentLinkedQueue<>();
    private final GL10 gl = FakeGL.create();

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        events.add(r);
    }

    @Implementation
    protected void requestRender() {
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    @Override
    protected void onPause() {
    }

    @Implementation
    @Override
    protected void onResume() {
    }

    /** The host creates the surface: onSurfaceCreated, then onSurfaceChanged with the size. */
    public void createSurface(int width, int height) {
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, width, height);
    }

    /** One frame as the GL thread runs it: the queued events first, then onDrawFrame. */
    public void drawFrame() {
        runEvents();
        renderer.onDrawFrame(gl);
    }

    public void runEvents() {
        for (Runnable r; (r = events.poll()) != null; ) {
            r.run();
        }
    }
}
