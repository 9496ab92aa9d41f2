/*
 * Drives the game through the host from the title into the tutorial's story scene, then saves into
 * slot 1 and loads it back, checking the save files, SaveData and the rebuilt scene. The setup
 * clears flags and sound state, taps start and advances the story to its greeting line, so each
 * test begins with m as the MainModel at the head of the scene chain. The helpers turn menu
 * entries, slots and dialog buttons into screen taps, each followed by a fixed number of frames so
 * that the scene's animations finish before the next tap or check.
 */
package syronor.ragingloop.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import host.Game;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;
import syronor.ragingloop.SoundResource;
import syronor.ragingloop.object.FlagManager;
import syronor.ragingloop.object.SaveData;

/** Save from MainModel's menu, load from the menu and from the title (SaveLoadModel2 over the chart). */
@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest {

    Game g;
    MainModel m;
    String bgm;

    @Before
    public void playToTheSecondMessage() {
        FlagManager.clear();
        SoundResource.clear(); // a new process: the sound paths follow this run's FILE_PATH
        g = Game.play();
        // The expected BGM source is the FILE_PATH that the program stored in its RL_SYSTEM
        // preferences ("/" if none) plus sound/bgm01.ogg.
        bgm = RuntimeEnvironment.getApplication().getSharedPreferences("RL_SYSTEM", Context.MODE_PRIVATE)
                .getString("FILE_PATH", "/") + "sound/bgm01.ogg";
        g.title();
        g.frames(3);
        g.tap(270, 530); // start
        g.frames(30);
        // Index 0 of the chain is the current model, which after start is the story scene.
        m = (MainModel) g.scenes().get(0);
        advanceTo("ようこそ");
    }

    void advanceTo(String text) {
        // Stops as soon as the newest backlog entry holds the text, or after 20 taps; an empty
        // backlog counts as not there yet. The 20 extra frames let the message settle, and the
        // assert fails the test when 20 taps were not enough.
        for (int i = 0; i < 20 && (m.backLogList.isEmpty() || !m.backLogList.getLast().contains(text)); i++) {
            g.tap(640, 150);
            g.frames(8);
        }
        g.frames(20);
        assertTrue(m.backLogList.getLast().contains(text));
    }

    void menu(int x) { // x of the menu's second row: SAVE 106, LOAD 319, TITLE 1171
        // Opens the menu, then, once it has had 15 frames to appear, taps the entry on y 674.
        g.tap(60, 680);
        g.frames(15);
        g.tap(x, 674);
        g.frames(35);
    }

    boolean dialogShows(String text) {
        // Text sprites are labelled with their lines joined by "/" inside quotes, so the added
        // quotes match a whole one-line text sprite, not part of a longer one.
        return g.shown().contains("\"" + text + "\"");
    }

    void tapSlot(int slot) { // slot rows start at y 30, 220 apart
        // Taps 100 below the top of each row: slot 0 at y 130, slot 1 at 350, slot 2 at 570.
        g.tap(990, 130 + slot * 220);
        g.frames(8);
    }

    @Test
    public void saveThenLoadFromTheTitleRestoresTheScene() throws Exception {
        // The scene's place is kept before saving so that the loaded scene can be compared with
        // it.
        String script = m.script.getPath();
        int index = m.lastIndex;
        menu(106);
        tapSlot(1);
        assertTrue(dialogShows("書き込みますか？"));
        g.tap(800, 470); // yes
        g.frames(10);
        assertEquals("セーブしました", Game.toastText(Game.toasts().get(Game.toasts().size() - 1)));
        // The save writes a thumbnail, save1.jpg, into the game's files directory.
        assertTrue(g.game().getFileStreamPath("save1.jpg").exists());
        assertEquals("ようこそ、旅の人。", SaveData.getLastMes(1));

        // BACK returns to the story, which is then moved on past the saved line so that loading
        // has something to undo.
        g.key("BACK");
        g.frames(35);
        advanceTo("村の中");
        menu(1171);
        g.tap(800, 470); // back to the title
        g.frames(35);
        assertTrue(g.scenes().get(0) instanceof TitleModel);
        g.tap(270, 530); // start: the tutorial was seen, so the chart opens with loading only
        g.frames(35);
        assertTrue(g.scenes().get(0).getNextModel() instanceof ChartSelectModel);
        assertTrue(g.shown().contains("b_load_on"));
        assertFalse(g.shown().contains("b_save_off") || g.shown().contains("b_save_on"));
        assertTrue(g.shown().stream().anyMatch(s -> s.contains("『ようこそ、旅の人。』")));
        tapSlot(1);
        assertTrue(dialogShows("読み込みますか？"));
        g.tap(800, 470);
        g.frames(35);

        // The MainModel now at the chain's head must match the saved script, index, backlog line,
        // background, body sprite and music.
        MainModel loaded = (MainModel) g.scenes().get(0);
        assertEquals(script, loaded.script.getPath());
        assertEquals(index, loaded.lastIndex);
        // A backlog entry is the speaker's name, a newline, the message and a newline.
        assertEquals("ナナ\nようこそ、旅の人。\n", loaded.backLogList.getLast());
        assertTrue(g.shown().contains("background/bg_001"));
        assertTrue(g.shown().contains("01/body_01"));
        // bgmPlayer is a private static field, read by reflection to check that music plays from
        // the expected file.
        Field f = SoundResource.class.getDeclaredField("bgmPlayer");
        f.setAccessible(true);
        MediaPlayer p = (MediaPlayer) f.get(null);
        assertTrue(p.isPlaying());
        assertEquals(DataSource.toDataSource(bgm), shadowOf(p).getDataSource());
    }

    @Test
    public void overwriteAsksFirstAndOnlyFilledSlotsLoad() {
        menu(106);
        tapSlot(1);
        g.tap(800, 470);
        g.frames(10);
        // Slot 1's time stamp shows whether the refused overwrite wrote anything.
        long saved = SaveData.getSavedTime(1);
        g.tap(110, 540); // the chart's save button
        g.frames(8);
        tapSlot(1);
        assertTrue(dialogShows("上書きしますか？"));
        g.tap(480, 470); // no
        g.frames(10);
        assertEquals(saved, SaveData.getSavedTime(1));
        assertFalse(dialogShows("上書きしますか？"));
        tapSlot(0); // the autosave is not written by hand
        assertFalse(dialogShows("書き込みますか？") || dialogShows("上書きしますか？"));

        g.key("BACK"); // closes the slot list
        g.frames(8);
        g.tap(110, 640); // the chart's load button
        g.frames(8);
        tapSlot(2); // empty
        assertFalse(dialogShows("読み込みますか？"));
        tapSlot(1);
        assertTrue(dialogShows("読み込みますか？"));
    }
}
