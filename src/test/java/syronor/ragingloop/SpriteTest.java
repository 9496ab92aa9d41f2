/*
 * Checks the Sprite and ModelBase rules that the scenes rely on. These are draw order by priority,
 * the hit area, animation stepping, premultiplied colour, touch mapping through a scaled and
 * scrolled model, and tween end points and chaining. Text and texture sizing is measured in native
 * graphics mode, and a fast scroll bar's backdrop size and drag range are checked last.
 */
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
import org.robolectric.annotation.GraphicsMode;

import host.Game;
import syronor.ragingloop.object.SaveData;
import syronor.ragingloop.object.ScrollBar;
import syronor.ragingloop.tween.Easing;
import syronor.ragingloop.tween.MoveBy;
import syronor.ragingloop.tween.MoveTo;
import syronor.ragingloop.tween.RotateTo;
import syronor.ragingloop.tween.Tween;

/** The sprite rules that the scenes rest on. */
@RunWith(RobolectricTestRunner.class)
public class SpriteTest {

    /**
     * A texture of the given size. The GLSurfaceView only satisfies the constructor.
     */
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
        // Ascending priority, with equal priorities (c and d at 3) kept in insertion order.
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
        // The right edge is exclusive: 100 + 16 = 116 misses.
        assertFalse(s.hitCheckPoint(116, 50));
        assertFalse(s.hitCheckPoint(99, 50));
        s.scaleValueX = 80;
        assertFalse("drawing scale alone does not widen the hit area", s.hitCheckPoint(200, 50));
        s.hitScaleValueX = 80;
        s.hitScaleValueY = 2;
        // Widths times the hit scale: 100 + 16 × 80 − 1 = 1379 is inside. Vertically, 50 + 16 × 2
        // = 82 is the exclusive bottom, so y = 81 hits.
        assertTrue(s.hitCheckPoint(100 + 16 * 80 - 1, 81));
        assertFalse(s.hitCheckPoint(100, 82));
    }

    @Test
    public void animationStepsByFixedFramesOrByTheFrameList() {
        Texture[] t = {tex(1, 1), tex(2, 2)};
        Sprite s = new Sprite(0, 0, t[0], 0);
        // With 2 frames per image, the second internalFrame switches to t[1].
        s.setAnimation(t, 2);
        s.internalFrame();
        assertEquals(t[0], s.getTexture());
        s.internalFrame();
        assertEquals(t[1], s.getTexture());
        // currentFrame is kept, so two more frames advance to frame 2, which wraps to t[0].
        s.setAnimation(t, 2); // set again every frame, as MainModel does: progress is kept
        s.internalFrame();
        s.internalFrame();
        assertEquals(t[0], s.getTexture());

        Sprite eye = new Sprite(0, 0, t[0], 0);
        eye.setAnimation(t, 0);
        // Durations 3 and 1, traced: t0, t0, then t1 on the third frame, back to t0 on the fourth,
        // and t0 held on the fifth.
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
        // get advances the buffer, so it is rewound to leave it as it was drawn.
        s.colorBuffer.get(c);
        s.colorBuffer.position(0);
        for (int v = 0; v < 4; v++) {
            assertArrayEquals(new float[] {0.5f, 0.25f, 0f, 0.5f}, Arrays.copyOfRange(c, v * 4, v * 4 + 4), 1e-6f);
        }
        Button copy = new Button(s);
        copy.alpha = 0.25f; // fields set directly are drawn from the next frame
        copy.vy = 4;
        copy.internalFrame();
        // Index 3 is the first vertex's alpha, which only the frame's rewrite has updated.
        assertEquals(0.25f, copy.colorBuffer.get(3), 1e-6f);
        assertEquals(4, copy.y, 0);
        // The copy keeps the initial point 0, so restoring undoes the 4 moved by vy.
        copy.restoreInitialPoint();
        assertEquals(0, copy.y, 0);
    }

    @Test
    public void aScaledScrolledModelIsPressedReleasedAndClickedWhereItDrawsTheButton() {
        ModelBase m = new ModelBase(RuntimeEnvironment.getApplication(), null) { };
        // A touch is mapped back through scale and scroll: 210 / 2 − 100 = 5 falls inside the
        // 16-wide button, and 320 / 2 − 100 = 60 does not.
        m.scaleValue = 2;
        m.modelX = 100;
        final int[] hits = new int[3];
        m.add(new Button(0, 0, tex(16, 16), 0) {
            public void onPressed() { hits[0]++; }
            public void onReleased() { hits[1]++; }
            public void onClicked() { hits[2]++; }
        });
        // drawn from (0 + 100) * 2 = 200 to 232
        m.onPressed(210, 10);
        m.onReleased(210, 10);
        m.onClicked(210, 10);
        assertArrayEquals(new int[] {1, 1, 1}, hits);
        m.onPressed(320, 10);
        assertEquals(1, hits[0]);
    }

    @Test
    public void rotateEndsAtItsTargetAndChainedMovesStartWhereTheSpriteIs() {
        Sprite s = sprite(0);
        s.setRotate(30);
        // Three frames of rotation. The fourth call checks that it rests at exactly 90 even though
        // the sprite started at 30.
        Tween t = new Tween(new RotateTo(s, 0, 90, 3, new Easing.Linear()));
        for (int i = 0; i < 4; i++) t.internalFrame();
        assertEquals(90, s.rotate, 0);

        MoveTo right = new MoveTo(s, 100, 0, 2, new Easing.Linear());
        // Each link starts from where the previous one left the sprite. The MoveBy goes from (100,
        // 0) to (100, 50), and the final MoveTo is half way from there to (0, 0) at (50, 25) on
        // the fifth frame.
        right.setNext(new MoveBy(s, 0, 50, 2, new Easing.Linear())).setNext(new MoveTo(s, 0, 0, 2, new Easing.Linear()));
        t = new Tween(right);
        t.internalFrame();
        t.internalFrame();
        assertEquals(100, s.x, 0);
        t.internalFrame(); // the MoveBy, half way
        assertArrayEquals(new double[] {100, 25}, new double[] {s.x, s.y}, 0);
        t.internalFrame();
        t.internalFrame(); // the MoveTo back, half way
        assertArrayEquals(new double[] {50, 25}, new double[] {s.x, s.y}, 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured and bitmaps drawn as on a device
    public void textWrapsByWidthSizesKeepTheirOwnTexturesAndCutsAndSplitsMatchTheImage() {
        Game g = Game.play();
        String text = "iiiiiiiiWWWWWWWW";
        // A maximum width of 80 forces this text to wrap, so the sprite must not be wider.
        Sprite wrapped = Resource.splitTextSprite(0, 0, 0, text, 20, 0xffffffff, 80, 200, Resource.TextAlign.LEFT);
        assertTrue(wrapped.width + " > 80", wrapped.width <= 80);
        Sprite small = Resource.textSprite(0, 100, 0, "字", 20, 0xffffff);
        Sprite big = Resource.textSprite(0, 100, 0, "字", 40, 0xffffff);
        Texture[] cells = Resource.splitTexture("q01", 1, 1);
        // One frame runs before the sizes are compared, so each text sprite is checked against the
        // texture it holds.
        g.frames(1);
        assertEquals(small.height, small.getTexture().getHeight());
        assertEquals(big.height, big.getTexture().getHeight());
        assertTrue(cells[0].isActive);

        boolean low = SaveData.lowTexture;
        SaveData.lowTexture = true; // the image is stretched over half its padded size
        try {
            Texture source = new Texture(Resource.loadBitmap("q01", "png"), g.controller()); // 15x80
            g.frames(1);
            Texture cut = new Texture(source, 5, 40, 10, 40, g.controller());
            g.frames(1);
            // The cut's coordinates are relative to the 15x80 image: startX 5/15, startY 40/80,
            // endX (5 + 10)/15, endY (40 + 40)/80.
            assertArrayEquals(new float[] {5 / 15f, 0.5f, 1, 1}, new float[] {cut.startX, cut.startY, cut.endX, cut.endY}, 1e-6f);
        } finally {
            SaveData.lowTexture = low;
        }
    }

    @Test
    public void fastScrollBarBackdropSpansTheBarAndItsDragRunsFromZeroToOne() {
        Game.play();
        ModelBase m = new ModelBase(RuntimeEnvironment.getApplication(), null) { };
        final double[] at = {-1};
        // The listener stores each reported position in at, so the drag result can be read back.
        ScrollBar bar = new ScrollBar(1000, 100, 0, 620, null, 25, p -> at[0] = p, true, 0);
        m.add(bar);
        DraggableSprite tab = null;
        Sprite backdrop = null;
        for (Sprite s : m.getChildren()) {
            if (s instanceof DraggableSprite) tab = (DraggableSprite) s;
            else if (s != bar) backdrop = s;
        }
        // The backdrop's drawn height is the bar's 620 plus 60.
        assertEquals(620 + 60, backdrop.height * backdrop.scaleValueY, 1e-9);
        // Drags far past either end clamp the reported position to 0 at the top and 1 at the
        // bottom.
        tab.onScroll(0, 10000); // dragged to the top
        assertEquals(0, at[0], 1e-9);
        tab.onScroll(0, -10000); // and to the bottom
        assertEquals(1, at[0], 1e-9);
    }
}
