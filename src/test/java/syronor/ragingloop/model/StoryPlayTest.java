/*
 * Plays the tutorial scenario from the title through the story scene's own controls: message taps,
 * choices, AUTO, SKIP, hiding, the backlog, the menu and sound. Along the way it checks
 * MainModel's fields, FlagManager and SaveData. The setup resets the static switches that tests
 * change, starts through the host and waits for the first backlog entry, so each test begins at
 * the opening line with m as the current scene. Helpers turn actions into taps at fixed screen
 * positions, each followed by frames. until() and advanceTo() poll in bounded loops, so a scene
 * that stops moving fails its assert instead of hanging.
 */
package syronor.ragingloop.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.VideoView;
import host.Game;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import syronor.ragingloop.SoundResource;
import syronor.ragingloop.object.FlagManager;
import syronor.ragingloop.object.FlagManager.FlagType;
import syronor.ragingloop.object.SaveData;

/** The tutorial played from the title through MainModel's own screen. */
@RunWith(RobolectricTestRunner.class)
public class StoryPlayTest {

    Game g;
    MainModel m;
    String dir;

    @Before
    public void newGame() {
        FlagManager.clear();
        // allSkip and buttonHide are static and some tests set them, so each run starts them
        // false.
        SaveData.allSkip = false;
        SaveData.buttonHide = false;
        SoundResource.clear(); // a new process: the sound paths follow this run's FILE_PATH
        g = Game.play();
        try { // the sound folder that SoundResource was made with
            Field f = SoundResource.class.getDeclaredField("filePath");
            f.setAccessible(true);
            dir = (String) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        g.title();
        g.frames(3);
        g.tap(270, 530); // start
        g.frames(20);
        m = (MainModel) g.scenes().get(0);
        // Up to 60 frames for the first message to reach the backlog.
        for (int i = 0; i < 60 && m.backLogList.isEmpty(); i++) g.frames(1);
    }

    String last() {
        // An empty backlog gives "", which contains no non-empty text, so advanceTo and until keep
        // going.
        return m.backLogList.isEmpty() ? "" : m.backLogList.getLast();
    }

    /** Taps the empty screen until the message holding text is on screen. */
    void advanceTo(String text) {
        // A tap on the empty area at (640, 150) either completes the typing or shows the next
        // message, so a line can take two taps; at most 30 are tried.
        for (int i = 0; i < 30 && !last().contains(text); i++) {
            g.tap(640, 150);
            g.frames(7);
        }
        // On failure, the message is the last line reached.
        assertTrue(last(), last().contains(text));
    }

    void choose(int i, int of) {
        // Waits 16 frames for the bars to appear, then taps choice i of of: bars are 128 apart in
        // a block centred on y 360, tapped 60 into a bar. With two choices, choice 0 is at y 292
        // and choice 1 at 420.
        g.frames(16);
        g.tap(640, 360 - of * 64 + i * 128 + 60);
        g.frames(7);
    }

    static MediaPlayer player(String name) throws Exception {
        // Reads one of SoundResource's private static MediaPlayer fields, such as voicePlayer or
        // bgmPlayer.
        Field f = SoundResource.class.getDeclaredField(name);
        f.setAccessible(true);
        return (MediaPlayer) f.get(null);
    }

    @Test
    public void tutorialPlaysFromTheTitleToTheTrialEnd() throws Exception {
        assertTrue(FlagManager.getLabel("チュートリアル") > 0);
        assertTrue(last().contains("霧の深い山道"));
        assertTrue(g.shown().contains("background/bg_001"));
        assertTrue(SoundResource.isPlaying());
        // a tap completes the typing, the next one advances
        g.tap(640, 150); g.frames(2);
        assertFalse(m.message.check());
        advanceTo("ようこそ");
        assertTrue(g.shown().containsAll(java.util.Arrays.asList("x07", "\"ナ\"", "01/body_01", "01/0_eye")));
        // The voice plays from the voice folder under the same sound root that the setup read.
        assertEquals(DataSource.toDataSource(dir + "voice/nana_001.ogg"), shadowOf(player("voicePlayer")).getDataSource());
        g.frames(7);
        g.tap(960, 690); // AUTO goes on once the voice completes
        // until() gives AUTO up to 200 frames to reach the next message without taps.
        until(() -> last().contains("村の中を見て"));
        g.tap(960, 690); // AUTO off
        g.frames(20);
        assertTrue(g.shown().containsAll(java.util.Arrays.asList("emotion/01", "01/acce_01")));
        g.tap(640, 150); g.frames(7);
        g.tap(640, 150); g.frames(7);
        // Two unlit bars mean the scene now waits at a two-way choice.
        assertEquals(2, g.shown().stream().filter("select_bar_off"::equals).count());
        choose(0, 2);
        assertTrue(last().contains("見て回る"));
        // The first choice sets local flag 1 and global flag 3; flag 3 is what opens the limited
        // choice later on.
        assertTrue(FlagManager.get(FlagType.LOCAL, 1));
        assertTrue(FlagManager.get(FlagType.GLOBAL, 3));
        advanceTo("古い扉");
        g.tap(640, 150); g.frames(7);
        g.tap(640, 150); g.frames(7);
        // flag 3 is set: both limited choices open, with the flag's icon lit
        assertTrue(g.shown().contains("select_e02_on"));
        assertFalse(g.shown().contains("select_e01"));
        choose(0, 2);
        assertTrue(last().contains("扉は重い音"));
        advanceTo("広場に出た");
        assertEquals(4, FlagManager.getNumber(1));
        assertTrue(FlagManager.get(FlagType.LOCAL, 2));
        assertTrue(FlagManager.get(FlagType.ITEM, 2));
        // The scenario runs scenario01_sub here and is back in scenario01_start after the next
        // choice, where the background changes and the body sprite is gone.
        assertEquals("scenario01_sub", m.script.getPath());
        g.tap(640, 150); g.frames(7);
        g.tap(640, 150); g.frames(7);
        assertEquals(2, g.shown().stream().filter("select_bar_off"::equals).count());
        choose(0, 2);
        assertTrue(last().contains("外に出ない方"));
        advanceTo("揺れている");
        assertEquals("scenario01_start", m.script.getPath());
        assertTrue(g.shown().contains("background/bg_002"));
        assertFalse(g.shown().contains("01/body_01"));
        advanceTo("雷が落ちた");
        // Tip 1 is recorded with the value 1.
        assertEquals(Integer.valueOf(1), SaveData.tips.get(1));
        advanceTo("最初の夜");
        g.frames(2);
        assertTrue(SaveData.isActive(0)); // #L armed the autosave
        advanceTo("歌が聞こえた");
        // The video is a VideoView laid over the game; Robolectric plays nothing, so its
        // completion listener is called by hand, and the view must then be gone.
        VideoView video = findVideo(g.game().getWindow().getDecorView());
        assertNotNull(video);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        g.frames(2);
        assertNull(findVideo(g.game().getWindow().getDecorView()));
        advanceTo("記録を残した");
        g.tap(640, 150); g.frames(7);
        g.tap(640, 150); g.frames(7);
        // #Staff: the credits scroll from credit.txt, a tap speeds them, then play goes on
        assertTrue(g.scenes().get(0) instanceof EndingModel);
        assertTrue(g.shown().contains("\"スタッフ\""));
        g.tap(640, 360);
        // The credits get up to 300 frames before play returns to the title.
        for (int i = 0; i < 300 && !(g.scenes().get(0) instanceof TitleModel); i++) g.frames(1);
        // the free build ends its trial part: back to the title with the purchase hint
        assertTrue(g.scenes().get(0) instanceof TitleModel);
        assertTrue(g.describe().contains("購入ボタンから"));
        // The autosave that #L armed is off again once the trial has ended.
        assertFalse(SaveData.isActive(0));
    }

    void touch(int action) {
        // Sends the event straight to the game view at (640, 150) rather than through the window
        // as Game.tap does, so one ACTION_DOWN stays held until a matching ACTION_UP.
        long t = android.os.SystemClock.uptimeMillis();
        g.controller().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, 640, 150, 0));
        g.settle();
    }

    void until(java.util.function.BooleanSupplier done) {
        // Polls one frame at a time for up to 200 frames; the failure message shows the last line,
        // the speed and the state.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) g.frames(1);
        assertTrue(last() + " " + m.speed + " " + m.status, done.getAsBoolean());
    }

    @Test
    public void autoSkipAndLongPress() {
        g.tap(1180, 690); // SKIP over an unread line falls back at once
        g.frames(3);
        assertEquals(MainModel.Speed.NORMAL, m.speed);
        g.frames(7);
        g.tap(960, 690); // AUTO
        assertEquals(MainModel.Speed.AUTO, m.speed);
        g.frames(7);
        SaveData.allSkip = true; // every line from here counts as read
        touch(android.view.MotionEvent.ACTION_DOWN); // held: the next message shows at once
        until(() -> last().contains("ようこそ"));
        g.frames(1);
        assertFalse(m.message.check());
        touch(android.view.MotionEvent.ACTION_UP);
        g.frames(7);
        g.tap(960, 690); // AUTO off
        g.frames(7);
        // With allSkip set, every line counts as read, so SKIP runs until the choice fills
        // dialogList, and the speed is back to NORMAL there.
        g.tap(1180, 690);
        until(() -> !m.dialogList.isEmpty());
        assertTrue(last().contains("村の中を見て"));
        assertEquals(MainModel.Speed.NORMAL, m.speed);
    }

    @Test
    public void hideBacklogAndButtonHide() throws Exception {
        advanceTo("ようこそ");
        g.tap(640, 150); g.frames(7);
        // A downward fling hides the window and buttons: xb12_off leaves the screen and t03 shows
        // instead.
        g.fling(640, 200, 640, 600);
        g.frames(12);
        assertEquals(MainModel.State.HIDE, m.status);
        assertFalse(g.shown().contains("xb12_off"));
        assertTrue(g.shown().contains("t03"));
        // The tap only restores the window; the message stays on the greeting.
        g.tap(640, 150); g.frames(7);
        assertEquals(MainModel.State.NORMAL, m.status);
        assertTrue(g.shown().contains("xb12_off"));
        assertTrue(last().contains("ようこそ"));

        g.fling(640, 600, 640, 200);
        g.frames(7); // presses within 6 frames of the last are dropped
        assertEquals(MainModel.State.BACKLOG, m.status);
        assertTrue(g.shown().containsAll(java.util.Arrays.asList("log_vo_off", "b01_off")));
        assertTrue(g.shown().stream().anyMatch(l -> l.contains("霧の深い山道")));
        // The voice is stopped first, so isPlaying afterwards proves that the backlog button
        // replayed it.
        player("voicePlayer").stop();
        // The voice button in the backlog is found by its texture name and tapped 30 pixels inside
        // its top-left corner.
        syronor.ragingloop.Sprite vo = m.backLog.getChildren().stream()
                .filter(sp -> "log_vo_off".equals(Game.label(sp))).findFirst().get();
        g.tap((float) vo.x + 30, (float) vo.y + 30); g.frames(7);
        assertTrue(player("voicePlayer").isPlaying());
        g.tap(75, 40); g.frames(7); // close
        assertEquals(MainModel.State.NORMAL, m.status);

        SaveData.buttonHide = true;
        // onActivate applies buttonHide again; after 35 frames the button menu has slid below its
        // rest position of 660.
        m.onActivate();
        g.frames(35);
        assertTrue(m.buttonMenu.y > 660);
        g.tap(640, 700); g.frames(2); // the restore strip
        assertEquals(660, (int) m.buttonMenu.y);
    }

    void menu(int i) {
        // Opens the menu, then taps entry i in a grid of six per row, 213 apart from x 106, on y
        // 584 for entries 0 to 5 and 674 for 6 to 11; for example, entry 8 is at (532, 674).
        g.tap(95, 690);
        g.frames(12);
        g.tap(106 + 213 * (i % 6), i < 6 ? 584 : 674);
        g.frames(7);
    }

    void back() {
        // The transition gets 30 frames before the story scene is set back directly with
        // changeScene.
        g.frames(30);
        g.controller().changeScene(m, true);
        g.frames(3);
    }

    @Test
    public void menuActionsReachTheirTargets() {
        g.tap(640, 150); g.frames(7);
        menu(0);
        assertEquals(MainModel.Speed.AUTO, m.speed);
        SaveData.allSkip = true;
        menu(8); // NEXT asks, then runs on to the next choice
        assertTrue(g.scenes().stream().anyMatch(s -> s instanceof DialogModel));
        g.tap(800, 470);
        // Runs until the script's current parsed line is a #Select( command.
        until(() -> m.script.parcedData.get(m.index).startsWith("#Select("));
        g.frames(16);
        assertEquals(2, g.shown().stream().filter("select_bar_off"::equals).count());
        menu(1);
        assertEquals(MainModel.Speed.SKIP, m.speed);
        menu(2);
        g.frames(3);
        assertEquals(MainModel.State.HIDE, m.status);
        g.frames(10); g.tap(640, 150); g.frames(7);
        menu(3);
        assertEquals(MainModel.State.BACKLOG, m.status);
        g.tap(75, 40); g.frames(7);
        // The scenes that entries 4 to 9 open; entry 8 is null and skipped, since it was used
        // above as NEXT.
        Class<?>[] scenes = {ChartSelectModel.class, KeylistModel.class, ChartSelectModel.class,
                ChartSelectModel.class, null, OptionModel.class};
        for (int i = 4; i < 10; i++) {
            if (scenes[i - 4] == null) continue;
            menu(i);
            g.frames(30);
            assertTrue(i + " " + g.scenes(), g.scenes().stream().anyMatch(scenes[i - 4]::isInstance));
            back();
        }
        menu(10);
        assertTrue(g.intents.stream().anyMatch(it -> it.getComponent() != null
                && it.getComponent().getClassName().endsWith("WebviewActivity")));
        // Entry 10 started an activity whose class name ends with WebviewActivity; its controller
        // is dropped from the host's list so that the next taps reach the game's window again.
        g.activities.remove(g.activities.size() - 1);
        // Entry 11 asks before returning to the title.
        menu(11);
        g.tap(800, 470);
        until(() -> g.scenes().get(0) instanceof TitleModel);
    }

    @Test
    public void theBgmGoesOnOverAVoiceAndClosingReleasesThePlayers() throws Exception {
        advanceTo("ようこそ"); // nana_001 over bgm01
        assertTrue(player("voicePlayer").isPlaying());
        g.frames(3);
        SoundResource.playLoopBGM(1); // bgm01 asked for again
        // A position past 0 after bgm01 is asked for again shows that the playing track went on
        // instead of starting over.
        assertTrue(player("bgmPlayer").getCurrentPosition() > 0);
        // The old players are kept so the test can check that restart ended them both and made a
        // new voice player.
        MediaPlayer bgm = player("bgmPlayer"), voice = player("voicePlayer");
        g.restart(); // the game activity is destroyed and started again
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(bgm).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(voice).getState());
        assertNotSame(voice, player("voicePlayer"));
    }

    @Test
    public void aReturnWithNoSceneBeneathKeepsTheStoryAndItsHistory() {
        g.controller().returnScene(); // the story cleared the history on activation
        g.frames(35);
        // A return with nothing beneath leaves the same MainModel instance in place.
        assertSame(m, g.scenes().get(0));
        menu(9);
        g.frames(30);
        assertTrue(g.scenes().toString(), g.scenes().get(0) instanceof OptionModel);
        // Returning from the options leads back to that same story instance.
        g.controller().returnScene();
        g.frames(35);
        assertSame(m, g.scenes().get(0));
    }

    static VideoView findVideo(android.view.View v) {
        // Searches depth-first and gives the first VideoView in child order, or null.
        if (v instanceof VideoView) return (VideoView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup vg = (android.view.ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                VideoView f = findVideo(vg.getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }
}
