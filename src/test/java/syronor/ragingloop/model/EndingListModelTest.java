/*
 * Tests the ending list opened from the title: hint icons that jump into the story, the extra
 * global flag set once all hints are owned, and gallery paging. Each test starts from cleared
 * flags at the title, and the flags are cleared again afterwards so global flags do not carry over
 * into other tests.
 */
package syronor.ragingloop.model;

import static org.junit.Assert.*;

import host.Game;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import syronor.ragingloop.object.FlagManager;
import syronor.ragingloop.object.FlagManager.FlagType;

@RunWith(RobolectricTestRunner.class)
public class EndingListModelTest {
    Game g;

    @Before
    public void title() {
        // Flags are cleared before the game starts, so nothing the game reads at startup comes
        // from an earlier test.
        FlagManager.clear();
        g = Game.play();
        g.title();
    }

    @After
    public void clear() {
        FlagManager.clear();
    }

    void flags(int... ids) {
        for (int id : ids) FlagManager.set(FlagType.GLOBAL, id, true);
    }

    /**
     * Most scene changes here are given 32 frames, just over the 30 a transition takes.
     */
    void tap(int x, int y, int frames) {
        g.tap(x, y);
        g.frames(frames);
    }

    /**
     * shown() lists one label per visible sprite, so repeated icons are counted by how often their
     * label occurs.
     */
    int count(String label) {
        return Collections.frequency(g.shown(), label);
    }

    @Test
    public void hintIconJumpsToItsGameoverLabelAndEndReturnsToTheList() {
        flags(27, 31, 41);
        // The title button at 990,530 opens the ending list.
        tap(990, 530, 32);
        assertTrue(g.shown().contains("thumb/endTmb_01"));
        assertEquals(2, count("end_list_icon_off"));
        assertEquals(3, count("end_list_no_01"));
        assertFalse(g.shown().contains("b20_off"));
        tap(335, 465, 32); // icon 11 at 290,410
        assertTrue(g.scenes().get(0) instanceof MainModel);
        // Two taps run through the hint text, and the 32 extra frames let the story end and the
        // scene change back to the list.
        tap(640, 300, 7);
        assertTrue(ExtraModelTest.text(g).contains("バッドエンド１１のヒント。"));
        tap(640, 300, 7);
        g.frames(32);
        assertTrue(g.scenes().get(0) instanceof EndingListModel);
    }

    @Test
    public void twentySixHintsAlsoSetFlag57() {
        // The flags 31 to 55 inclusive number 25, one short of the test's twenty-six, so flag 57
        // stays unset when the list opens.
        for (int i = 31; i <= 55; i++) flags(i);
        tap(990, 530, 32);
        assertFalse(FlagManager.get(FlagType.GLOBAL, 57));
        flags(56);
        // Going back to the title and reopening the list is what sets flag 57 once flag 56 is on;
        // changing the flag alone while the list is shown is not checked.
        tap(80, 50, 32);
        tap(990, 530, 32);
        assertTrue(FlagManager.get(FlagType.GLOBAL, 57));
        assertEquals(27, count("end_list_icon_off"));
    }

    @Test
    public void galleryPagesStayInBoundsAndAThumbnailOpensItsImage() {
        flags(80, 92, 116);
        tap(990, 530, 32);
        // The gallery button at 1160,50 replaces the ending list with the gallery.
        tap(1160, 50, 32);
        assertTrue(g.scenes().get(0) instanceof GalleryModel);
        assertEquals(12, count("gal_lock"));
        assertTrue(g.shown().contains("thumb/albumTmb_01"));
        // A right-to-left fling advances one page. The first thumbnail goes from 01 to 13 because
        // each page holds 12 slots.
        g.fling(900, 400, 300, 400); g.frames(12);
        assertTrue(g.shown().contains("thumb/albumTmb_13"));
        // From the second page, three more flings would go past the page starting at 37 if nothing
        // stopped them; the check that 37 is shown shows paging stops at the last page.
        for (int i = 0; i < 3; i++) {
            g.fling(900, 400, 300, 400); g.frames(12);
        }
        assertEquals(9, count("gal_lock"));
        assertTrue(g.shown().contains("thumb/albumTmb_37"));
        // Four flings back from that last page still end on the first page, showing the lower
        // bound holds too.
        for (int i = 0; i < 4; i++) {
            g.fling(300, 400, 900, 400); g.frames(12);
        }
        assertTrue(g.shown().contains("thumb/albumTmb_01"));
        // Tapping the first thumbnail opens its full image, and a tap anywhere on the image closes
        // it again.
        tap(280, 210, 7);
        assertTrue(g.shown().contains("background/event_01"));
        tap(640, 360, 7);
        assertFalse(g.shown().contains("background/event_01"));
    }
}
