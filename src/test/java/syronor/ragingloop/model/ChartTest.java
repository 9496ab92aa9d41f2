package syronor.ragingloop.model;

import static org.junit.Assert.*;

import host.Game;
import java.lang.reflect.Method;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import syronor.ragingloop.object.FlagManager;

/** The flowchart: ChartSelectModel's chart buttons and marker, ChartDetailModel's nodes from script/C00_01.csv. */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {

    Game g;

    void openChart() { // MainModel's chart button
        g.tap(315, 690);
        g.frames(35);
    }

    @Test
    public void chartsShowForReachedLabelsAndAReachedNodeJumpsIntoTheStory() {
        FlagManager.clear();
        g = Game.play();
        g.title();
        g.frames(3);
        g.tap(270, 530); // start: the tutorial
        g.frames(30);
        MainModel m = (MainModel) g.scenes().get(0);
        g.tap(640, 150);
        g.frames(30);
        openChart();
        assertTrue(g.shown().contains("\"０．導入\""));
        assertFalse(g.shown().contains("\"１．起点\""));
        assertTrue(g.describe().matches("(?s).*chrt_nowpoint0\\d@645,307.*")); // on 導入 (480,320)
        g.tap(85, 50); // back
        g.frames(35);

        FlagManager.putLabel("ふりだし", 1); // chart 1's title label (the story has none yet)
        openChart();
        assertTrue(g.shown().contains("\"１．起点\""));
        assertTrue(g.shown().contains("cl_00"));
        assertTrue(g.describe().matches("(?s).*chrt_nowpoint0\\d@645,369.*")); // moved to 起点 (480,382)
        g.tap(85, 50);
        g.frames(35);

        FlagManager.putLabel("合流", 1);
        openChart();
        g.tap(640, 297); // 導入
        g.frames(35);
        assertTrue(g.scenes().get(1) instanceof ChartDetailModel);
        assertTrue(g.shown().contains("\"チュートリアル\""));
        assertTrue(g.shown().contains("\"合流\""));
        assertFalse(g.shown().contains("\"夜道\"") || g.shown().contains("\"村の夜\""));
        assertTrue(g.shown().contains("chrt_element05")); // below a node whose next is unreached
        // centred on 合流, the last label; 村の夜, unreached, lies one row below
        g.tap(640, 540);
        g.frames(35);
        assertTrue(g.scenes().get(1) instanceof ChartDetailModel);
        g.tap(640, 360);
        g.frames(35);
        MainModel jumped = (MainModel) g.scenes().get(0);
        assertNotSame(m, jumped);
        for (int i = 0; i < 60 && jumped.backLogList.isEmpty(); i++) g.frames(1);
        assertEquals("地面が揺れている。\n", jumped.backLogList.getLast());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void csvRowsNodesConnectorsAndEmptyCells() throws Exception {
        g = Game.play();
        ChartDetailModel d = (ChartDetailModel) ChartDetailModel.create(g.game(), g.controller(), "C00_01", null, "").getNextModel();
        Method load = ChartDetailModel.class.getDeclaredMethod("loadCSVScript", String.class);
        load.setAccessible(true);
        ArrayList<ArrayList<ChartDetailModel.ChartNode>> t =
                (ArrayList<ArrayList<ChartDetailModel.ChartNode>>) load.invoke(d, "C00_01");
        assertEquals(5, t.size()); // the connector row "2," makes no row
        ChartDetailModel.ChartNode first = t.get(0).get(0);
        assertEquals("チュートリアル", first.label);
        assertEquals("select", first.option);
        assertEquals(2, first.next); // set by the connector below it
        assertSame(t.get(1).get(0), first.down);
        assertEquals("blank", t.get(0).get(1).option); // an empty cell after a node
        assertNull(t.get(0).get(1).script);
        assertEquals("休む", t.get(1).get(1).label);
        assertEquals("scenario01_sub", t.get(2).get(0).script);
        assertTrue(((ArrayList<?>) load.invoke(d, "C99_99")).isEmpty()); // a missing file: no rows
    }
}
