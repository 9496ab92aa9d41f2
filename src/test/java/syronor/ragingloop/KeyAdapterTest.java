/*
 * Checks KeyAdapter focus movement. On the title scene the arrow keys walk the buttons, show the
 * key cursor, and centre clicks the focused button. MENU opens the story menu, where the arrows
 * work the same way. setAutoOrder links each button to its nearest neighbour on each side using
 * the given weights. setReverseOrder fills only the empty links of manually added buttons, from
 * the links that point at them.
 */
package syronor.ragingloop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.Game;
import syronor.ragingloop.IArrowKeyListener.Direction;

@RunWith(RobolectricTestRunner.class)
public class KeyAdapterTest {

    /**
     * A 100x40 Button. The GLSurfaceView only satisfies the Texture constructor.
     */
    private static Button button(double x, double y) {
        return new Button(x, y, new Texture("b", "png", 100, 40, new GLSurfaceView(RuntimeEnvironment.getApplication())), 0);
    }

    @Test
    public void arrowKeysWalkTheTitleButtonsAndCentreClicksTheFocused() {
        Game g = Game.play();
        g.title();
        KeyAdapter ka = null;
        // The title scene's KeyAdapter is one of its child sprites.
        for (Sprite s : g.scenes().get(0).getChildren()) {
            if (s instanceof KeyAdapter) ka = (KeyAdapter) s;
        }
        // With nothing focused, the first right press focuses the first title button and shows the
        // cursor sprite.
        g.key("DPAD_RIGHT");
        assertEquals("tb01_off", Game.label(ka.getSelect()));
        assertTrue(g.shown().contains("keycursor_1"));
        g.key("DPAD_RIGHT");
        assertEquals("tb02_off", Game.label(ka.getSelect()));
        g.key("DPAD_DOWN");
        assertEquals("t_review_off", Game.label(ka.getSelect()));
        g.key("DPAD_UP");
        assertEquals("tb02_off", Game.label(ka.getSelect()));
        g.key("DPAD_DOWN");
        // Down from tb02 reaches the review button again, and centre clicks it, which opens the
        // review dialog.
        g.key("DPAD_CENTER");
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the review dialog
    }

    @Test
    public void menuKeyOpensTheStoryMenuWhereArrowsMoveTheFocus() {
        Game g = Game.play();
        g.title();
        // Tapping the start button and running frames lets the scene change finish before MENU is
        // pressed.
        g.tap(270, 530); // start
        g.frames(40);
        g.key("MENU");
        g.frames(20);
        g.key("DPAD_RIGHT");
        assertTrue(g.shown().contains("keycursor_1"));
        g.key("DPAD_DOWN");
        g.key("DPAD_CENTER");
        // Down then centre in the menu picks LOAD, and the frames let the chart select scene take
        // the second slot.
        g.frames(35);
        assertTrue(g.scenes().get(1) instanceof syronor.ragingloop.model.ChartSelectModel); // LOAD
    }

    @Test
    public void autoOrderPicksTheNearestPerSideWithWeightsAndReverseFillsOnlyEmptyLinks() {
        Button a = button(0, 0), right = button(100, 0), farRight = button(300, 10), below = button(40, 60);
        ModelBase m = new ModelBase(RuntimeEnvironment.getApplication(), null) { };
        KeyAdapter ka = new KeyAdapter();
        m.add(ka);
        // The last two arguments weight the two distance terms. The scores in the comments below
        // come from these values.
        ka.setAutoOrder(Arrays.asList(a, right, farRight, below), 1, 10);
        ka.onArrowKey(Direction.RIGHTKEY);
        assertEquals(a, ka.getSelect()); // nothing selected: first
        ka.onArrowKey(Direction.RIGHTKEY);
        assertEquals(right, ka.getSelect()); // 100 beats 300 + 10 * 10
        ka.onArrowKey(Direction.DOWNKEY);
        assertEquals(farRight, ka.getSelect()); // 200 + 100 beats 60 + 600
        ka.onArrowKey(Direction.RIGHTKEY);
        assertEquals("no neighbour: the focus stays", farRight, ka.getSelect());

        KeyAdapter manual = new KeyAdapter();
        m.add(manual);
        Button x = button(0, 0), y = button(0, 100), z = button(0, 200);
        // x's third argument is y, and z's second argument is y. y is added with no links of its
        // own.
        manual.add(x, null, y, null, null);
        manual.add(y, null, null, null, null);
        manual.add(z, y, null, null, null);
        // y's empty links are filled from the links that point at it: up from y gives x and down
        // gives z. z has no left link and nothing fills it, so the focus stays on z.
        manual.setReverseOrder();
        manual.select(y);
        manual.onArrowKey(Direction.UPKEY);
        assertEquals(x, manual.getSelect());
        manual.select(y);
        manual.onArrowKey(Direction.DOWNKEY);
        assertEquals(z, manual.getSelect());
        manual.onArrowKey(Direction.LEFTKEY);
        assertEquals(z, manual.getSelect());
        // Selecting null clears the focus.
        manual.select(null);
        assertNull(manual.getSelect());
    }
}
