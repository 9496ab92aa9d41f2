package syronor.ragingloop.model;

import static org.junit.Assert.*;

import android.net.Uri;
import host.Game;
import java.io.File;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import syronor.ragingloop.Sprite;
import syronor.ragingloop.object.FlagManager;
import syronor.ragingloop.object.SaveData;

/** The interpreter's rules, run by MainModel over the test script rules.txt (labels per group). */
@RunWith(RobolectricTestRunner.class)
public class MainModelRulesTest {

    Game g;
    MainModel m;

    @Before
    public void title() {
        FlagManager.clear();
        SaveData.allSkip = false;
        SaveData.buttonHide = false;
        g = Game.play();
        g.title();
        g.frames(3);
    }

    /** A MainModel started as the game loads a script file (NovelGameActivity): new, jump(uri), shown. */
    void run(String label) {
        m = new MainModel(g.game(), g.controller());
        m.jump(Uri.fromFile(new File(getClass().getResource("rules.txt").getPath())), label);
        g.controller().changeScene(m, true);
        g.frames(3);
    }

    String last() {
        return m.backLogList.isEmpty() ? "" : m.backLogList.getLast();
    }

    void advanceTo(String text) {
        for (int i = 0; i < 20 && !last().contains(text); i++) {
            tap();
        }
        assertTrue(last(), last().contains(text));
    }

    void tap() { // taps closer than 6 frames are dropped
        g.tap(640, 150);
        g.frames(7);
    }

    long count(String label) {
        return g.shown().stream().filter(label::equals).count();
    }

    void choose(int i, int of) {
        g.frames(16);
        g.tap(640, 360 - of * 64 + i * 128 + 60);
        g.frames(7);
    }

    @Test
    public void programParsing() {
        run("err");
        MainModel.Program p = m.new Program("#MesName( ナナ , 1 )trailing)");
        assertEquals("MesName", p.body);
        assertArrayEquals(new String[] {"ナナ", "1"}, p.args); // blanks dropped, first ')' ends
        assertEquals(2, p.argnum);
        p = m.new Program("#MesEnd()");
        assertEquals("MesEnd", p.body);
        assertEquals(1, p.argnum);
        assertEquals("", p.args[0]);
        // a command without '(' is a script error: toasted, and the next tap goes on after it
        advanceTo("誤りの前");
        advanceTo("誤りの後");
        assertTrue(Game.toasts().stream().anyMatch(t -> Game.toastText(t).startsWith("スクリプトエラー")));
    }

    @Test
    public void ifOperatorsAndNesting() {
        run("if");
        advanceTo("条件終わり");
        // ==/0, >=/1, <=/2 each true at 5, false beyond; Else; an unknown operator is false;
        // a false If skips over a nested If/Else/EndIf; a taken branch holds a nested If
        assertEquals(511, FlagManager.getNumber(10));
    }

    @Test
    public void numbersAndCompares() {
        run("cmp");
        advanceTo("比較終わり");
        assertEquals(12, FlagManager.getNumber(2)); // 10 + 5 - 3
        assertEquals(127, FlagManager.getNumber(3)); // CmpS/CmpC/CmpI read their own flag kind
        assertEquals(12, m.cmp); // CmpN
    }

    @Test
    public void selectWithAndWithoutMask() {
        run("sel");
        g.frames(16);
        assertEquals(2, count("select_bar_off"));
        assertTrue(g.shown().containsAll(List.of("\"左\"", "\"右\"")));
        choose(1, 2);
        advanceTo("右を選んだ");
        tap();
        tap();
        g.frames(9);
        assertEquals(3, count("select_bar_off")); // the trailing mask is no choice
        assertTrue(g.shown().containsAll(List.of("\"赤\"", "\"青\"", "\"緑\"")));
        assertFalse(g.shown().contains("\"5\""));
        choose(2, 3);
        assertTrue(last(), last().contains("緑を選んだ"));
    }

    @Test
    public void selectLimitedConditions() {
        run("lim");
        g.frames(16);
        // 甲 (f20 unset) locked; 乙 (d21 set) open with the done mark despite f20; 丙 (f22 set) open
        assertEquals(3, count("select_bar_off"));
        assertFalse(g.shown().contains("\"甲\""));
        assertTrue(g.shown().containsAll(List.of("\"乙\"", "\"丙\"", "select_e01", "select_e03")));
        assertEquals(1, count("select_e02_on"));
        assertEquals(1, count("select_e02_off"));
        choose(0, 3); // locked: nothing happens
        assertEquals(3, count("select_bar_off"));
        choose(2, 3);
        assertTrue(last(), last().contains("丙を選んだ"));
    }

    @Test
    public void skipRunsOverReadLinesOnly() {
        run("skip");
        advanceTo("二");
        advanceTo("一"); // the script jumps back: 一 and 二 are read now
        g.frames(5);
        g.tap(1180, 690); // SKIP
        for (int i = 0; i < 20 && m.speed == MainModel.Speed.SKIP; i++) g.frames(1);
        assertTrue(last(), last().contains("三")); // stops on the first unread line
        assertEquals(MainModel.Speed.NORMAL, m.speed);
    }

    @Test
    public void autosaveArmedBySaveAndLabel() {
        run("save");
        SaveData.deleteSlot(0);
        advanceTo("保存前");
        assertFalse(SaveData.isActive(0));
        advanceTo("保存一"); // #Save armed it
        assertTrue(SaveData.isActive(0));
        assertEquals(m.lastIndex, SaveData.index);
        SaveData.deleteSlot(0);
        advanceTo("保存二"); // used once
        assertFalse(SaveData.isActive(0));
        advanceTo("保存三"); // #L armed it
        assertTrue(SaveData.isActive(0));
        assertTrue(FlagManager.getLabel("save2") > 0);
    }

    @Test
    public void backlogScrollsWhenLongerThanTheScreen() {
        SaveData.allSkip = true;
        run("log");
        g.tap(1180, 690); // SKIP through the messages to the closing choice
        for (int i = 0; i < 60 && m.dialogList.isEmpty(); i++) g.frames(1);
        assertTrue(m.backLogList.size() > 25);
        g.frames(16);
        g.fling(640, 600, 640, 200);
        g.frames(7); // presses within 6 frames of the last are dropped
        assertEquals(MainModel.State.BACKLOG, m.status);
        Sprite first = entry("最初の記録"), lastOne = entry("最後の記録");
        assertTrue(first.y < 0); // opens at the bottom: the newest on screen, the oldest above
        assertTrue(lastOne.y > 0 && lastOne.y < 720);
        double y = first.y;
        g.fling(640, 150, 640, 650);
        g.frames(1);
        assertTrue(first.y > y); // dragged down: older entries come into view
        for (int i = 0; i < 6; i++) {
            g.fling(640, 150, 640, 650);
            g.frames(10);
        }
        assertEquals(first.initY, first.y, 0.1); // scrolled back to the top, and no further
        assertTrue(lastOne.y > 720);
    }

    @Test
    public void bgmInWithoutArgumentFadesInAndKeepsTheTrack() throws Exception {
        run("bgmin");
        java.lang.reflect.Field volume = syronor.ragingloop.SoundResource.class.getDeclaredField("volume");
        volume.setAccessible(true);
        float v = volume.getFloat(null);
        assertTrue(String.valueOf(v), v > 0 && v < 0.5f); // starts low and rises
        g.frames(30);
        assertEquals(1f, volume.getFloat(null), 0);
        m.save(); // saved as Bgm(); a load replays it with the stored track, which stays stored
        SaveData.saveSlot(1);
        SaveData.loadSlot(1);
        m.load();
        g.frames(3);
        assertEquals("1", SaveData.bgmNumber);
    }

    @Test
    public void autoAfterSkippingAVoicedLineGoesOn() {
        run("voice");
        advanceTo("声の行");
        advanceTo("声の前"); // the script jumps back: both lines are read now
        g.frames(40); // the first voice has completed
        g.tap(1180, 690); // SKIP runs over the voiced line without its voice
        for (int i = 0; i < 20 && m.speed == MainModel.Speed.SKIP; i++) g.frames(1);
        assertTrue(last(), last().contains("声の後"));
        g.key("DPAD_RIGHT"); // auto
        assertEquals(MainModel.Speed.AUTO, m.speed);
        for (int i = 0; i < 300 && !last().contains("自動で次へ"); i++) g.frames(1);
        assertTrue(last(), last().contains("自動で次へ"));
    }

    @Test
    public void tapAfterTheLastLineIsNoScriptError() {
        run("end");
        advanceTo("最後の行");
        tap();
        tap();
        assertFalse(Game.toasts().stream().anyMatch(t -> Game.toastText(t).startsWith("スクリプトエラー")));
    }

    Sprite entry(String text) {
        return m.backLog.getChildren().stream().filter(s -> ("\"" + text + "\"").equals(Game.label(s)))
                .findFirst().get();
    }
}
