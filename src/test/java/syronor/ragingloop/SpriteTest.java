package syronor.ragingloop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sprite rules that the scenes rest on. */
@RunWith(RobolectricTestRunner.class)
public class SpriteTest {

    private static Texture tex(int w, int h) {
        return new Texture("t" + w, "png", w, h, new GLSurfaceView(RuntimeEnvironment.getApplication()));
    }

    private static Sprite sprite(int priority) {
        return new Sprite(0, 0, tex(16, 16), priority);
    }

    @Test
    public void addKeepsDrawOrderByPriorityAndRemoveDetaches() {
        ModelBase m = new ModelBase(RuntimeEnvironment.getApplication(), null) { };
        Sprite a = sprite(5), b = sprite(1), c = sprite(3), d = sprite(3), e = sprite(9);
        for (Sprite s : new Sprite[] {a, b, c, d, e}) m.add(s);
        assertEquals(Arrays.asList(b, c, d, a, e), new ArrayList<>(m.getChildren()));
        assertTrue(c.parent == m);
        c.remove();
        assertEquals(Arrays.asList(b, d, a, e), new ArrayList<>(m.getChildren()));
    }

    @Test
    public void hitTestUsesSizeTimesHitScaleFromTopLeft() {
        Sprite s = new Sprite(100, 50, tex(16, 16), 0);
        assertTrue(s.hitCheckPoint(100, 50));
        assertTrue(s.hitCheckPoint(115, 65));
        assertFalse(s.hitCheckPoint(116, 50));
        assertFalse(s.hitCheckPoint(99, 50));
        s.scaleValueX = 80;
        assertFalse("drawing scale alone does not widen the hit area", s.hitCheckPoint(200, 50));
        s.hitScaleValueX = 80;
        s.hitScaleValueY = 2;
        assertTrue(s.hitCheckPoint(100 + 16 * 80 - 1, 81));
        assertFalse(s.hitCheckPoint(100, 82));
    }

    @Test
    public void animationStepsByFixedFramesOrByTheFrameList() {
        Texture[] t = {tex(1, 1), tex(2, 2)};
        Sprite s = new Sprite(0, 0, t[0], 0);
        s.setAnimation(t, 2);
        s.internalFrame();
        assertEquals(t[0], s.getTexture());
        s.internalFrame();
        assertEquals(t[1], s.getTexture());
        s.setAnimation(t, 2); // set again every frame, as MainModel does: progress is kept
        s.internalFrame();
        s.internalFrame();
        assertEquals(t[0], s.getTexture());

        Sprite eye = new Sprite(0, 0, t[0], 0);
        eye.setAnimation(t, 0);
        eye.animationArray = new ArrayList<>(Arrays.asList(3, 1));
        Texture[] seen = new Texture[5];
        for (int i = 0; i < 5; i++) {
            eye.internalFrame();
            seen[i] = eye.getTexture();
        }
        assertArrayEquals(new Texture[] {t[0], t[0], t[1], t[0], t[0]}, seen);
    }

    @Test
    public void colourIsDrawnPremultipliedByAlphaAndVelocityMoves() {
        Sprite s = sprite(0);
        s.setColor(1f, 0.5f, 0f);
        s.setAlpha(0.5f);
        float[] c = new float[16];
        s.colorBuffer.get(c);
        s.colorBuffer.position(0);
        for (int v = 0; v < 4; v++) {
            assertArrayEquals(new float[] {0.5f, 0.25f, 0f, 0.5f}, Arrays.copyOfRange(c, v * 4, v * 4 + 4), 1e-6f);
        }
        Button copy = new Button(s);
        copy.alpha = 0.25f; // fields set directly are drawn from the next frame
        copy.vy = 4;
        copy.internalFrame();
        assertEquals(0.25f, copy.colorBuffer.get(3), 1e-6f);
        assertEquals(4, copy.y, 0);
        copy.restoreInitialPoint();
        assertEquals(0, copy.y, 0);
    }
}
