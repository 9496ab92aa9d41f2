package syronor.ragingloop.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Game;
import syronor.ragingloop.SoundResource;
import syronor.ragingloop.Sprite;
import syronor.ragingloop.object.FlagManager;
import syronor.ragingloop.object.SaveData;

@RunWith(RobolectricTestRunner.class)
public class OptionModelTest {

    /** The visible sprite showing this texture, in the front scene first. */
    static Sprite find(Game g, String label) {
        for (int i = g.scenes().size() - 1; i >= 0; i--)
            for (Sprite s : g.scenes().get(i).getChildren())
                if (s.isVisible() && label.equals(Game.label(s))) return s;
        throw new AssertionError(label + " not shown: " + g.describe());
    }

    static void tap(Game g, String label) {
        Sprite s = find(g, label);
        g.tap((float) (s.x + s.width / 2), (float) (s.y + s.height / 2));
        g.frames(7); // presses closer than 6 frames are dropped
    }

    static Game options() {
        Game g = Game.play();
        g.title();
        g.tap(510, 530); // the title's option button
        g.frames(31); // a scene change takes 30 frames
        return g;
    }

    @Test
    public void settingsChangedAreSavedAndFoundAfterARestart() throws Exception {
        Game g = options();
        assertTrue(g.scenes().get(0) instanceof OptionModel);
        assertTrue(g.shown().contains("\"1.1.4\"")); // the manifest's versionName
        // the toggles as loadCommon gives them on a first start
        assertTrue(g.shown().containsAll(java.util.Arrays.asList("b10_d_on", "b10_g_on", "b10_a_off")));
        Sprite knob = find(g, "q01"); // text speed: loadCommon's 2 puts it on cell 2
        assertEquals(knob.initX + 2 * 75, knob.x, 0);
        g.tap(580 + 75 + 30, 320); // cell 1 of the text speed gauge
        g.frames(7);
        assertEquals(3, SaveData.messageSpeed);
        assertEquals(knob.initX + 75, knob.x, 0);
        scrollTo(g, "b10_d_on");
        tap(g, "b10_d_on"); // all skip
        assertTrue(SaveData.allSkip);
        find(g, "b10_d_off");

        tap(g, "opt_w_03_off"); // sound page
        g.tap(580 + 4 * 75 + 30, 250); // BGM cell 4
        g.frames(7);
        assertEquals(4, SaveData.bgmVolume);
        java.lang.reflect.Field master = SoundResource.class.getDeclaredField("masterVolume");
        master.setAccessible(true);
        assertEquals(1f, master.getFloat(null), 0); // bgmVolume x 0.25
        g.key("BACK");
        g.frames(31);
        assertTrue(g.scenes().get(0) instanceof TitleModel);

        g = g.restart(); // the game activity saves again as it closes
        SaveData.messageSpeed = SaveData.bgmVolume = 0;
        SaveData.allSkip = false;
        SaveData.loadCommon();
        assertEquals(3, SaveData.messageSpeed);
        assertEquals(4, SaveData.bgmVolume);
        assertTrue(SaveData.allSkip);
    }

    /** Drags the option rows up until the sprite showing this label is on the screen. */
    static void scrollTo(Game g, String label) {
        for (int i = 0; i < 8 && find(g, label).y > 600; i++) {
            g.fling(100, 650, 100, 550);
            g.frames(15);
        }
    }

    @Test
    public void resetAsksThenClearsSlotsAndFlags() {
        Game g = options();
        SaveData.saveSlot(1);
        FlagManager.set(FlagManager.FlagType.GLOBAL, 5, true);
        scrollTo(g, "b10_e_on");
        tap(g, "b10_e_on");
        assertTrue(SaveData.isActive(1)); // only asked so far
        tap(g, "b02i_off"); // yes
        assertFalse(SaveData.isActive(1));
        assertFalse(FlagManager.get(FlagManager.FlagType.GLOBAL, 5));
        assertEquals("初期化しました", Game.toastText(Game.toasts().get(Game.toasts().size() - 1)));
        g.frames(30);
        assertTrue(g.scenes().get(0) instanceof TitleModel);
    }

    @Test
    public void privacyChoiceIsKept() {
        Game g = options();
        scrollTo(g, "b10_f_on");
        tap(g, "b10_f_on");
        ShadowAlertDialog dialog = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(1); // do not agree
        assertFalse(g.game().getSharedPreferences("eula2_consent", Context.MODE_PRIVATE).getBoolean("consent", true));
    }

    @Test
    public void keyConfigStoresTheChosenAction() {
        Game g = keyConfig();
        tap(g, "cfg_L01_on"); // AUTO: the list of actions opens, scrolled to its top
        tap(g, "cfg_g06"); // its second entry, the upward flick
        assertEquals(1031, (int) SaveData.keyConfig.get("KEY_MENU_AUTO"));
        assertEquals(1, java.util.Collections.frequency(g.shown(), "cfg_g06")); // now beside the AUTO row
    }

    @Test
    public void voicePresetSetsEveryCharacterRow() {
        Game g = options();
        tap(g, "opt_w_03_off"); // sound page
        scrollTo(g, "b10_h_off");
        tap(g, "b10_h_off"); // every voice to 0
        for (int id : new int[] {1, 6, 46, 86, 61})
            assertEquals("chara " + id, Integer.valueOf(0), SaveData.voiceVolume.get(id));
    }

    @Test
    public void keyConfigBarPositionScrollsTheRows() {
        Game g = keyConfig();
        OptionConfigModel config = (OptionConfigModel) g.scenes().stream()
                .filter(m -> m instanceof OptionConfigModel).findFirst().get();
        Sprite first = find(g, "cfg_L00_on");
        config.scroll(0); // the bar at its top: the list at its top, yMax 200
        g.frames(2);
        assertEquals(first.initY + 200, first.y, 0.1);
        config.scroll(1); // at its bottom: yMin, -650
        g.frames(2);
        assertEquals(first.initY - 650, first.y, 0.1);
    }

    /** The key config rows, opened from the preset screen's second button. */
    static Game keyConfig() {
        Game g = options();
        // no option row calls didSelectButton(CONFIG): the scene it opens is entered the same way
        g.controller().changeScene(new OptionOsusumeModel(g.game(), g.controller()));
        g.frames(31);
        tap(g, "cfg_preset02_on");
        g.frames(24);
        return g;
    }

    @Test
    public void keywordButtonShowsItsBodyOnceUnlocked() {
        Game g = Game.play();
        g.title();
        FlagManager.set(FlagManager.FlagType.GLOBAL, 1, true);
        g.controller().changeScene(new KeylistModel(g.game(), g.controller())); // as the menu's KEY does
        g.frames(31);
        Sprite first = find(g, "c04_off");
        tap(g, "c04_off");
        assertTrue(g.shown().contains("\"人狼についての説明です。\""));
        assertEquals("c04_on", Game.label(first));
        g.tap(300, (float) first.y + 140); // entry 2, still locked: nothing changes
        g.frames(7);
        assertEquals("c04_on", Game.label(first));
        double y = first.y;
        g.fling(100, 650, 100, 250);
        g.frames(10);
        assertTrue(first.y < y - 300);
        g.key("BACK");
        g.frames(31);
        assertTrue(g.scenes().get(0) instanceof TitleModel);
    }
}
