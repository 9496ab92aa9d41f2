/*
 * Checks the title scene's row of small buttons and its dialogs: buying and restoring the
 * activation item, the enquete button, the contact dialog and the exit prompt. Each test runs
 * Paid.set() and FlagManager.clear() before the host plays to the title, and runs both again
 * afterwards. small() reads the row back as label@x strings, so a hidden or added button shows up
 * as a changed, recentred list.
 */
package syronor.ragingloop.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import game.kemco.billing.Paid;
import host.Game;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import syronor.ragingloop.Koukoku;
import syronor.ragingloop.Sprite;
import syronor.ragingloop.object.FlagManager;
import syronor.ragingloop.object.SaveData;

@RunWith(RobolectricTestRunner.class)
public class TitleModelTest {
    Game g;

    @Before
    public void title() {
        Paid.set();
        FlagManager.clear();
        g = Game.play();
        g.title();
    }

    @After
    public void unpaid() {
        Paid.set();
        FlagManager.clear();
    }

    /** x of each visible small button (y 570), in order. */
    List<String> small() {
        List<String> out = new ArrayList<>();
        for (Sprite s : g.scenes().get(0).getChildren()) {
            // Only visible sprites at y 570 count, each as its label, "@" and its x, in child
            // order.
            if (s.y == 570 && s.isVisible()) out.add(Game.label(s) + "@" + (int) s.x);
        }
        return out;
    }

    void tap(int x, int y) {
        g.tap(x, y);
        g.frames(7);
    }

    String dialog() {
        // Concatenating "" turns a dialog with no title into "null" instead of throwing.
        return shadowOf(ShadowDialog.getLatestDialog()).getTitle() + "";
    }

    Intent lastIntent() {
        return g.intents.get(g.intents.size() - 1);
    }

    @Test
    public void buyIsAnsweredUnpaidAndOnlyANewItemUnlocksAndRecentresTheRow() {
        // Four buttons 110 apart, from 420 to 750, centred on 585.
        assertEquals("[t_review_off@420, t_buy_off@530, t_check_off@640, t_contact_off@750]", small().toString());
        tap(580, 590);
        // Without a purchased item, buying leaves the game unactivated and the row unchanged.
        assertFalse(SaveData.activate);
        assertEquals(4, small().size());

        // With the activation item owned, restore activates the game; the buy button goes, and the
        // three left recentre on 585 at 475, 585 and 695.
        Paid.set(Koukoku.ITEM_ACTIVATE);
        tap(690, 590); // restore
        assertTrue(SaveData.activate);
        assertEquals("[t_review_off@475, t_check_off@585, t_contact_off@695]", small().toString());
        // After one more billing check, exactly one toast has been shown and episode01 stays
        // unset.
        Koukoku.getInstance().checkBilling();
        g.frames(1);
        assertEquals(1, Game.toasts().size());
        assertFalse(SaveData.episode01);
    }

    @Test
    public void enqueteShowsOnceReadAndOkOpensTheBrowser() {
        // Global flag 72 adds the enquete button, and the title is rebuilt so that the row starts
        // at x 365.
        FlagManager.set(FlagManager.FlagType.GLOBAL, 72, true);
        g.title();
        assertEquals("t_enq_off@365", small().get(0));
        tap(415, 590);
        assertEquals("アンケートにご協力を！", dialog());
        g.button("positive");
        assertEquals(Intent.ACTION_VIEW, lastIntent().getAction());
        // The positive button opens a view intent whose data holds enqu.
        assertTrue(lastIntent().getDataString().contains("enqu"));
    }

    @Test
    public void contactDialogSendsMailWithDeviceLinesOrOpensFaq() {
        tap(800, 590);
        g.button("positive");
        Intent mail = lastIntent();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body carries package, app id, version, device and OS lines.
        for (String line : new String[] {"Package:syronor.ragingloop\n", "AppID:ragingloop\n", "Version:", "Device:", "OS:"}) {
            assertTrue(body, body.contains(line));
        }
        tap(800, 590);
        // The contact dialog's neutral button opens a view intent instead.
        g.button("neutral");
        assertEquals(Intent.ACTION_VIEW, lastIntent().getAction());
    }

    @Test
    public void backKeyAsksToExitNoClosesYesEnds() {
        g.key("BACK");
        g.frames(1);
        assertTrue(g.shown().contains("\"終了しますか？\""));
        // No leaves the process running; yes at (800, 470) kills it.
        tap(480, 470);
        assertFalse(g.shown().contains("\"終了しますか？\""));
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        g.key("BACK");
        g.frames(7);
        tap(800, 470);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
