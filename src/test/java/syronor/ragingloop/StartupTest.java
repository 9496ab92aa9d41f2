/*
 * Robolectric tests that start the app from its launcher through the host Game harness, step its
 * loop with frames(), and inject taps and keys. They cover the splash and its skip, the title's
 * buttons, and the exit dialog that BACK opens. They also check that the uncaught-exception
 * handlers installed along the way still pass errors on to the handler that was in place before.
 */
package syronor.ragingloop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Game;
import syronor.ragingloop.model.DialogModel;
import syronor.ragingloop.model.SplashModel;
import syronor.ragingloop.model.TitleModel;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * Searches only the bottom scene (index 0) and returns null when no sprite has the label, so a
     * caller that dereferences the result fails with a NullPointerException rather than an
     * assertion message.
     */
    private static Sprite find(Game g, String label) {
        for (Sprite s : g.scenes().get(0).getChildren()) {
            if (label.equals(Game.label(s))) return s;
        }
        return null;
    }

    @Test
    public void launcherReachesTheGameAndTheSplashTapSkipsTheCaution() {
        Game g = Game.play();
        assertTrue(g.activity() instanceof NovelGameActivity);
        assertTrue(g.scenes().get(0) instanceof SplashModel);
        assertTrue(g.shown().contains("logo_large"));
        g.frames(95);
        Sprite caution = find(g, "caution");
        g.frames(2);
        assertEquals(1f, caution.getAlpha(), 0);
        // A tap in the middle of the screen skips the splash, so the caution sprite, at full alpha
        // two frames earlier, starts fading within 5 frames.
        g.tap(640, 360);
        g.frames(5); // the splash ends in the signature check 15 frames after the skip
        assertTrue(caution.getAlpha() < 1f);
    }

    @Test
    public void titleShowsItsButtonsAndBackAsksBeforeExit() {
        Game g = Game.play();
        g.title();
        assertTrue(g.scenes().get(0) instanceof TitleModel);
        List<String> shown = g.shown();
        assertTrue(shown.containsAll(Arrays.asList("tb01_off", "tb02_off", "tb03_off", "tb04_off",
                "t_review_off", "t_buy_off", "t_check_off", "t_contact_off")));
        assertFalse(shown.contains("t_enq_off"));
        g.key("BACK");
        g.frames(2);
        assertTrue(g.scenes().get(1) instanceof DialogModel);
        // Text sprites are reported with their string in double quotes, which is why the dialog's
        // question is matched with quotes.
        assertTrue(g.shown().contains("\"終了しますか？\""));
        g.tap(480, 470); // no
        g.frames(2);
        // Answering no closes the dialog, leaving the title as the only scene.
        assertEquals(1, g.scenes().size());
    }

    @Test
    public void anUncaughtExceptionStillReachesTheDeviceHandlerOnceTheGameRuns() throws Exception {
        // The current default handler is kept so the finally block can restore it, and later tests
        // in the same JVM do not run with the recording lambda.
        Thread.UncaughtExceptionHandler device = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> seen = new ArrayList<>();
        // The recorder is installed before the game starts. The test only passes if the handlers
        // the activities install hand the exception on to it, and a list holding exactly one
        // element shows it arrived once.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
        try {
            Game.play(); // each activity on the way installs its own handler
            RuntimeException boom = new IllegalStateException("boom");
            // The exception is thrown on its own thread so that it goes to the default handler
            // instead of failing the test thread; join() makes sure it has been handled before the
            // check.
            Thread worker = new Thread(() -> { throw boom; });
            worker.start();
            worker.join();
            assertEquals(Collections.singletonList(boom), seen);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(device);
        }
    }
}
