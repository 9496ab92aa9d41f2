/*
 * Drives the game through host.Game from the title scene. It checks the purchase confirm texts,
 * the ad banner hiding on pause and on leaving the title, the review dialog opening the market and
 * thanking exactly once on the following return, and the opening movie giving back the title scene
 * after a tap or on completion.
 */
package syronor.ragingloop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;
import host.Game;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import syronor.ragingloop.model.TitleModel;

@RunWith(RobolectricTestRunner.class)
public class NovelGameActivityTest {
    Game g;

    @Before
    public void title() {
        Koukoku.advPop = null; // a banner left by an earlier run belongs to its activity
        g = Game.play();
        g.title();
    }

    /**
     * The banner is the content view's TextView whose text is "広告". The result is null if there is
     * none.
     */
    View banner() {
        ViewGroup content = g.game().findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v instanceof TextView && "広告".contentEquals(((TextView) v).getText())) return v;
        }
        return null;
    }

    String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Counts every dialog shown so far whose message opens with the thanks text, so a second
     * thanks would raise the count.
     */
    int thanks() {
        int n = 0;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = d.findViewById(android.R.id.message);
            if (m != null && m.getText().toString().startsWith("ありがとうございました！")) n++;
        }
        return n;
    }

    @Test
    public void purchaseConfirmTextsForCheckAndDefault() {
        // The "check" item gets its own confirm text and other items get the default Google Play
        // text.
        g.game().purchase("check");
        g.settle();
        assertEquals(g.game().getString(R.string.check_dialog), message());
        g.game().purchase(Koukoku.ITEM_EXTRA1);
        g.settle();
        assertEquals(g.game().getString(R.string.gplay_dialog), message());
    }

    @Test
    public void bannerShowsOnTitleHidesOnPauseAndWhenLeaving() {
        assertEquals(View.VISIBLE, banner().getVisibility());
        g.leave();
        assertEquals(View.GONE, banner().getVisibility());
        g.comeBack();
        assertEquals(View.VISIBLE, banner().getVisibility());
        // Tapping start and running 32 frames leaves the title, and the banner goes with it.
        g.tap(450, 530);
        g.frames(32);
        assertEquals(View.GONE, banner().getVisibility());
    }

    @Test
    public void reviewOpensTheMarketAndThanksOnceOnReturn() {
        g.tap(470, 590);
        g.frames(7);
        assertEquals("レビューを書く", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        g.button("positive");
        // The last recorded intent is the one the positive button started.
        Intent market = g.intents.get(g.intents.size() - 1);
        assertEquals("market://details?id=syronor.ragingloop", market.getDataString());
        // The thanks dialog appears on the first return only, so the count stays at 1 after a
        // second leave and return.
        g.leave();
        g.comeBack();
        assertEquals(1, thanks());
        g.leave();
        g.comeBack();
        assertEquals(1, thanks());
    }

    @Test
    public void openingMovieReturnsToTitleOnTapOrCompletion() {
        // The same sequence runs twice, ending once with a tap and once through the completion
        // listener. This shows the movie can be shown again after returning.
        for (int round = 0; round < 2; round++) {
            g.controller().showVideoView("OP.mp4", new TitleModel(g.game(), g.controller()));
            g.settle();
            // While the movie plays, the first child of the layout is a container holding the
            // VideoView.
            ViewGroup ll = (ViewGroup) g.game().layout.getChildAt(0);
            VideoView video = (VideoView) ll.getChildAt(0);
            // The game view is hidden while the video is on screen.
            assertEquals(View.INVISIBLE, g.controller().getVisibility());
            if (round == 0) {
                g.tap(640, 360); // the tap reaches the video over the game
            } else {
                shadowOf(video).getOnCompletionListener().onCompletion(null);
            }
            g.settle();
            g.frames(32);
            assertEquals(View.VISIBLE, g.controller().getVisibility());
            // After returning, the controller is again the layout's first child and the title
            // model is the first scene.
            assertSame(g.controller(), g.game().layout.getChildAt(0));
            assertTrue(g.scenes().get(0) instanceof TitleModel);
        }
    }
}
