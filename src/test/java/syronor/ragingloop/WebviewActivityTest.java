/*
 * Opens the help WebView activity from the running game the way the menu does. The HTML is read
 * from Robolectric's record of the last loadDataWithBaseURL call. The test checks that the close
 * button and BACK both return to the very same NovelGameActivity instance, and that the static
 * getActivity() points at it again.
 */
package syronor.ragingloop;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Game;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    @Test
    public void helpShowsTheRawPageAndCloseOrBackReturnsToTheGame() {
        Game g = Game.play();
        g.title();
        NovelGameActivity game = g.game();
        WebviewActivity.showWebview(NovelGameActivity.getActivity()); // as the menu's HELP does
        g.settle();
        WebviewActivity help = (WebviewActivity) g.activity();
        WebView view = help.findViewById(R.id.help_webview);
        // The page arrives as a string through loadDataWithBaseURL, so the shadow's recorded data
        // holds the raw markup.
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("<h1>ヘルプ</h1>"));
        help.findViewById(R.id.webview_close).performClick();
        g.settle();
        assertSame(game, g.activity()); // the same game, brought back
        assertTrue(help.isDestroyed());

        WebviewActivity.showWebview(NovelGameActivity.getActivity());
        g.settle();
        assertTrue(g.activity() instanceof WebviewActivity);
        g.key("BACK");
        assertSame(game, g.activity());
        assertSame(game, NovelGameActivity.getActivity());
    }
}
