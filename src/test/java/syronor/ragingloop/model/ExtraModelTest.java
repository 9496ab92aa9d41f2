/*
 * Tests buying a locked extra episode through the stubbed store and then playing its script.
 * Paid.set() with no item makes the store answer unpaid, while Paid.set(item) makes that purchase
 * succeed. The stub is reset after each test so later tests meet an unpaid store.
 */
package syronor.ragingloop.model;

import static org.junit.Assert.*;

import game.kemco.billing.Paid;
import host.Game;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import syronor.ragingloop.Koukoku;
import syronor.ragingloop.object.SaveData;

@RunWith(RobolectricTestRunner.class)
public class ExtraModelTest {

    @After
    public void unpaid() {
        Paid.set();
    }

    @Test
    public void lockedEpisodeIsBoughtOnlyWhenPaidThenPlaysItsScript() {
        Paid.set();
        Game g = Game.play();
        g.title();
        // The title's extra button is at 700,530, and 300,170 selects the first episode.
        g.tap(700, 530); g.frames(32);
        g.tap(300, 170); g.frames(7);
        assertTrue(g.shown().contains("c03a_off"));
        g.tap(880, 585); g.frames(7); // the store answers unpaid
        assertFalse(SaveData.episode01);
        // An unpaid answer neither unlocks the episode nor shows a toast, and the extra screen
        // stays up.
        assertTrue(Game.toasts().isEmpty());
        assertTrue(g.scenes().get(0) instanceof ExtraModel);

        Paid.set(Koukoku.ITEM_EXTRA1);
        // Once the store answers paid, the same button unlocks the episode, sets
        // SaveData.episode01 and toasts success. After that the episode's button changes from c03a
        // to c03b and now starts its script.
        g.tap(880, 585); g.frames(32);
        assertTrue(SaveData.episode01);
        assertEquals("アイテムのアンロックに成功しました", Game.toastText(Game.toasts().get(0)));
        g.tap(300, 170); g.frames(7);
        assertTrue(g.shown().contains("c03b_off"));
        g.tap(880, 585); g.frames(32);
        assertTrue(g.scenes().get(0) instanceof MainModel);
        g.tap(640, 300); g.frames(7);
        assertTrue(text(g).contains("エクストラエピソード「女ハンターＶＳヒグマ」"));
        // Three more taps finish the episode, and the 32 frames cover the change back to the
        // title.
        for (int i = 0; i < 3; i++) {
            g.tap(640, 300); g.frames(7);
        }
        g.frames(32);
        assertTrue(g.scenes().get(0) instanceof TitleModel);
    }

    /**
     * All shown labels are joined and their quotes removed, so a line split over several text
     * sprites can be matched as one string; EndingListModelTest uses this too.
     */
    static String text(Game g) {
        return String.join("", g.shown()).replace("\"", "");
    }
}
