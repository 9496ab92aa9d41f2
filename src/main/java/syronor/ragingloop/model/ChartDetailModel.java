/*
 * Builds a scrollable, zoomable flowchart screen for one story script from a comma-separated asset
 * file. Each cell becomes a node button with connector lines and key and lock badges, laid out on
 * a grid of 370 px columns and 180 px rows. create() wraps the chart in a background model and
 * returns that wrapper, which is what scene calls should receive. On activation the chart is
 * drawn, and on the first activation only, a title, back, load and save overlay is built and the
 * buttons of both models are handed to the key adapter for arrow-key navigation. Tapping a node
 * either opens another chart or starts the story at that node's label, while pinch, scroll and
 * arrow keys move the view through the shared dx, dy, scaleValue and modelX, modelY state.
 */
package syronor.ragingloop.model;

import android.content.Context;
import android.graphics.Color;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import syronor.ragingloop.Button;
import syronor.ragingloop.IArrowKeyListener;
import syronor.ragingloop.KeyAdapter;
import syronor.ragingloop.ModelBase;
import syronor.ragingloop.NLog;
import syronor.ragingloop.Resource;
import syronor.ragingloop.SoundResource;
import syronor.ragingloop.Sprite;
import syronor.ragingloop.Texture;
import syronor.ragingloop.ViewController;
import syronor.ragingloop.object.FlagManager;
import syronor.ragingloop.object.SaveData;

/**
 * チャートの中のチャート画面（詳細）モデルの詳細
 * @category Model
 */
public class ChartDetailModel extends ModelBase {
    
    /**
     * Held weakly, so main.get() can return null; that value is passed on as is to new charts and
     * to the save/load screen.
     */
    private WeakReference<MainModel> main;

    private String saveload; // TITLEが渡された場合はTitleの上で表示されているので、セーブロードボタンはセーブ不可
    
    /**
     * The wrapper returned by create(); a next/prev node removes it from the scene history before
     * switching charts, so back does not return to this chart.
     */
    protected ModelBase bgModel;
    
    /**
     * Last save/load overlay added by load() or save().
     */
    protected ModelBase saveLoadModel;
    
    private KeyAdapter keyAdapter;
    
    /**
     * Built on the first activation only; while it has a next model, pinch, scroll and key input
     * on the chart is ignored.
     */
    protected ModelBase uiModel;

    private String script;
    
    /**
     * コンストラクタ
     * @param context
     * @param controller
     * @param script
     */
    private ChartDetailModel(Context context, ViewController controller, String script) {
        super(context, controller);
        this.script = script;
        
        keyAdapter = new KeyAdapter();
    }
    
    /**
     * Returns the background wrapper, not the chart: the chart is attached as its leaf, so
     * changing to the returned model shows the menu background beneath the chart. main and
     * saveload are copied into the chart so next/prev nodes can pass them to the chart they open.
     */
    public static ModelBase create(Context context, ViewController controller, String script, final MainModel main, String saveload) {
        ModelBase bgModel = new ModelBase(context, controller) {
            @Override
            public void onActivate() {
                // 背景
                Sprite back = new Sprite(0, 0, Resource.texture("menu_back", "jpg"), 0);
                add(back);
                super.onActivate();
            }
        };
        ChartDetailModel detailModel = new ChartDetailModel(context, controller, script);
        detailModel.main = new WeakReference<MainModel>(main);
        detailModel.saveload = saveload;
        detailModel.bgModel = bgModel;
        bgModel.addLeafModel(detailModel);
        return bgModel;
    }
    
    @Override
    public void onActivate() {

        super.onActivate();

        createChart();
        
        // createChart runs on every activation, but the overlay and key adapter setup below happen
        // only the first time.
        if (uiModel != null) return;
        
        uiModel = new ModelBase(context, controller) {
            @Override
            public void onActivate() {
                
                // タイトル背景
                Sprite title_back = new Sprite(430, 0, 
                        Resource.texture("key_w_00_off"), 20);
                add(title_back);
                add(Resource.splitTextSprite(430, 0, 21, scriptToTitle(script), 40, Color.WHITE, 420, 100, Resource.TextAlign.CENTER));
                
                Button back_on = new Button(controller.screenLeft() + 10, 10,
                        Resource.texture("b01_off"), 50) {
                    @Override
                    public void onClicked() {
                        controller.returnScene();
                    }
                };
                back_on.setPressedImage(Resource.texture("b01_on"));
                add(back_on);
                
                Button savebutton = new Button(controller.screenLeft() + 10, controller.screenTop() + 500,
                        Resource.texture("b_save_off"), 10) {
                    @Override
                    public void onClicked() {
                        save();
                        
                        super.onClicked();
                    }
                };
                // Saving is offered only when saveload is not "TITLE"; the load button is always
                // added.
                if (!"TITLE".equals(saveload)) {
                    add(savebutton);
                }
                
                Button loadbutton = new Button(controller.screenLeft() + 10, controller.screenTop() + 600,
                        Resource.texture("b_load_off"), 10) {
                    @Override
                    public void onClicked() {
                        load();
                        super.onClicked();
                    }
                };
                add(loadbutton);

                super.onActivate();
                
            }
        };
        addLeafModel(uiModel);
        
        // Overlay buttons come first, then the chart's node buttons, in the order handed to
        // setAutoOrder.
        ArrayList<Button> selectableList = new ArrayList<Button>();
        for(Sprite s : uiModel.getChildren()) {
            if (s instanceof Button) selectableList.add((Button)s);
        }
        for(Sprite s : getChildren()) {
            if (s instanceof Button) selectableList.add((Button)s);
        }
        keyAdapter.setAutoOrder(selectableList);
        add(keyAdapter);
        
    }
    
    /**
     * Center of the node the view is centered on, in chart coordinates; -1 means no node has
     * claimed it yet. dx and dy hold the view offset multiplied by scaleValue, so modelX = dx /
     * scaleValue, and every pan, zoom and arrow-key handler updates them together.
     */
    private int centerX = -1, centerY = -1;
    double dx = 0.0, dy = 0.0;
    private void createChart() {
        
        ArrayList<ArrayList<ChartNode>> scriptTable = loadCSVScript(script);

        int y = 0;
        int width = 0;
        for(List<ChartNode> row : scriptTable) {
            int x = 0;
            for (ChartNode d : row) {
                
                // A cell with a label whose flag value is 0 counts as blank: its node and keys are
                // hidden.
                boolean blank = (d.label != null && FlagManager.getLabel(d.label) == 0);
                if (!blank) {
                    // ノード
                    node(x, y, d.option, d.date, d.script, d.label, d.secret);
                }

                // 線
                if ((!blank && d.next != 0) || d.next == 2 ||  d.next == 3 ||  d.next == 4) {
                    // Taken case by case, a line is drawn only for a cell that is not blank and
                    // has a nonzero next: for a blank cell the label flag is 0, so this test
                    // fails.
                    if (!blank || FlagManager.getLabel(d.label) != 0) {
                        line(x, y, d.next,  d.down);
                    }
                }
                
                if (!blank) {
                    // 鍵・鍵守り
                    key(x, y, d.key);
                }
                
                // 右端の座標を保持
                x += 370;
            }
            if (x > width) width = x;
            y += 180;
        }
        // Shifts the chart so (centerX, centerY) lands at (640, 360); e.g. a first node at (0, 0)
        // gives centerX 70 and modelX 570. If no node was drawn, centerX stays -1 and modelX
        // becomes 641.
        modelX = -centerX + 640;
        modelY = -centerY + 360;
        
        // Seeds dx and dy directly from the offset, without the scaleValue factor applied in
        // onArrowKey.
        dx = modelX;
        dy = modelY;
    }

    /**
     * Any cell that gets past the early return has an option: cells parsed without an option never
     * get a script, so the script check returns for them first.
     */
    private void node(int x, int y, String option, final String date, final String script, final String label, final int secret) {

        if (script == null || script.equals("")) return;
        
        final String dateText = (date == null) ? "" : date;
        
        // select, end, next and prev have their own textures; any other option, including "blank",
        // uses element01.
        String imageName = "chrt_element01";
        if (option.equals("select"))    imageName = "chrt_element02";
        if (option.equals("end"))       imageName = "chrt_element03";
        if (option.equals("next"))      imageName = "chrt_element07";
        if (option.equals("prev"))      imageName = "chrt_element04";
        final Button button = new Button(x, y, Resource.texture(imageName), 15) {
            @Override
            public void onClicked() {

                // next/prev nodes name another chart script, and that chart replaces this one with
                // this wrapper removed from history. Other nodes start a fresh MainModel at the
                // node's label and stop the menu music.
                if (option.equals("next") || option.equals("prev")) {
                    ModelBase bgModel = ChartDetailModel.create(
                            ChartDetailModel.this.context, 
                            ChartDetailModel.this.controller, 
                            script, 
                            ChartDetailModel.this.main.get(), 
                            ChartDetailModel.this.saveload);

                    controller.removeSceneHistory(ChartDetailModel.this.bgModel);
                    controller.changeScene(bgModel);
                } else {

                    MainModel main = new MainModel(context, controller);
                    main.jump(script, label);
                    SoundResource.stopBGM();
                    controller.changeScene(main);
                }
                super.onClicked();
                
            }
        };
        add(button);
        
        // The first drawn node becomes the default center and first key selection; centerX stays
        // set across activations, so this happens once per instance.
        if (centerX < 0) {
            centerX = x + 70;
            centerY = y + 70;
            keyAdapter.setFirst(button);
        }
        
        if (!option.equals("next") && !option.equals("prev")) {
            // リーフとグリーンライン
            add(new Sprite(x + 130, y + 60, Resource.texture("chrt_greenline"), 10));
            
            // タイトルと日付
            add(Resource.splitTextSprite(x + 140, y + 10, 20, dateText, 22, Color.WHITE, 300, 25, Resource.TextAlign.LEFT));
            add(Resource.splitTextSprite(x + 140, y + 38, 20, label, 25, Color.WHITE, 300, 25, Resource.TextAlign.LEFT));
        }

        // The node whose label matches SaveData.lastLabelTitle gets the animated six-frame marker
        // and takes over the center and first selection, wherever it comes in the table.
        if (label != null && label.equals(SaveData.lastLabelTitle)) {
            final Sprite nowPoint = new Sprite(x + 50, y - 13, Resource.texture("chrt_nowpoint01"), 16);
            
            Texture[] texes = new Texture[]{
                    Resource.texture("chrt_nowpoint01"),
                    Resource.texture("chrt_nowpoint02"),
                    Resource.texture("chrt_nowpoint03"),
                    Resource.texture("chrt_nowpoint04"),
                    Resource.texture("chrt_nowpoint05"),
                    Resource.texture("chrt_nowpoint06")};
            nowPoint.setAnimation(texes, 5);
            add(nowPoint);
            
            centerX = x + 70;
            centerY = y + 70;
            keyAdapter.setFirst(button);
        }
        
        // The secret badge appears only when the cell's secret column is 1 and global flag 71 is
        // set; a label flag value of 2 selects element09 instead of element08.
        if (secret == 1 && FlagManager.get(FlagManager.FlagType.GLOBAL, 71)) {
            String imageName2 = "chrt_element08";
            if (FlagManager.getLabel(label) == 2) {
                imageName2 = "chrt_element09";
            }
            add(new Sprite(x - 10, y - 10, Resource.texture(imageName2), 17)); 
        }
    
    }
    
    /**
     * Looks script up in SCRIPT_NAME and returns the TITLE_NAME entry at the same index, so the
     * two lists are read as parallel; an unknown script gives an empty title.
     */
    private static String scriptToTitle(String script) {
        int i = 0;
        for(String name : ChartSelectModel.SCRIPT_NAME) {
            if (name.equals(script)) return ChartSelectModel.TITLE_NAME.get(i);
            i++;
        }
        return "";
    }
    
    /**
     * ノード間の線を作成
     * @param x         X座標
     * @param y         Y座標
     * @param type      ライン種別
     * @param down      下に接続しているチャートのノード情報
     */
    private void line(int x, int y, int type, ChartNode down) {
        // Types 1 to 5 pick chrt_line01..05 below the node; other values draw no line. The next
        // row starts 180 px lower, so the element05 mark at y + 190 sits on the lower node when
        // that node's label flag is 0, which is the case where that node is hidden as blank.
        if (type > 0 &&  type <= 5) {
            add(new Sprite(x + 40, y + 130, Resource.texture("chrt_line0" + type), 10));
            if (down != null && down.label != null && FlagManager.getLabel(down.label) == 0) {
                add(new Sprite(x + 40, y + 190, Resource.texture("chrt_element05"), 9));
            }
        }
        
        // Types 2, 4 and 5 also draw an extra line piece offset 60 px right of the vertical one.
        if (type == 2 || type == 4 || type == 5) {
            add(new Sprite(x + 100, y + 130, Resource.texture("chrt_line_ex03"), 10));
        }
    }
    
    /**
     * keys is a run of 3-character tokens, a letter plus two digits. "K05L12" draws key 5 in slot
     * 0 and lock 12 in slot 1, 50 px apart. A length that is not a multiple of 3 draws nothing.
     */
    void key(int x, int y, String keys) {
        if (keys == null || "".equals(keys)) return;
        
        if (keys.length()%3 != 0) return;
        
        for(int i = 0; i < keys.length()/3; i++) {
            String str = keys.substring(i*3, (i+1)*3);
            // A token whose last two characters are not digits fails parseInt and only that token
            // is skipped; tokens starting with any letter other than K or L draw nothing.
            try {
                if (str.charAt(0) == 'K') key(x + 140 + i * 50, y + 90, "key", Integer.parseInt(str.substring(1, 3)));
                if (str.charAt(0) == 'L') key(x + 140 + i * 50, y + 90, "lock", Integer.parseInt(str.substring(1, 3)));
            } catch (Exception e) {
                // 変換失敗で飛んできます
            }
        }
    }

    /**
     * Draws a badge plus two digit sprites from number / 10 and number % 10, e.g. 12 gives
     * chrt_el1 and chrt_el2. A lock shows element06c once the global flag with that number is set,
     * else element06b, and its digits sit 20 px lower than a key's.
     */
    void key(int x, int y, String type, int number) {
        if (type.equals("key")) {
            add(new Sprite(x, y, Resource.texture("chrt_element06a"), 20));
            add(new Sprite(x + 11, y + 6, Resource.texture("chrt_el" + number / 10), 21));
            add(new Sprite(x + 25, y + 6, Resource.texture("chrt_el" + number % 10), 21));
        } else if (type.equals("lock")) {
            if (!FlagManager.get(FlagManager.FlagType.GLOBAL, number)) {
                add(new Sprite(x, y, Resource.texture("chrt_element06b"), 20));
            } else {
                add(new Sprite(x, y, Resource.texture("chrt_element06c"), 20));
            }
            add(new Sprite(x + 11, y + 26, Resource.texture("chrt_el" + number / 10), 21));
            add(new Sprite(x + 25, y + 26, Resource.texture("chrt_el" + number % 10), 21));
        }
    }

    /**
     * チャート用のスクリプトからノード情報作成
     */
    class ChartNode {
        String date;
        String script;
        String label;
        String key;
        String option;
        /**
         * Line type drawn below this node: 0 for none, 1 to 5 for line(). It is set from the sixth
         * field or from a connector row beneath.
         */
        int next; 
        int secret;
        /**
         * The node in the same column of the next row that created a node; it is filled when that
         * row is parsed.
         */
        ChartNode down;
    }
    
    /**
     * 
     * スクリプトの読み込み
     */
    private ArrayList<ArrayList<ChartNode>> loadCSVScript(String name) {
        
        // Reads script/<name>.csv from the app assets as Shift_JIS lines; a missing file or read
        // error is logged and leaves fewer or no lines, giving a smaller or empty table.
        ArrayList<String> strings = new ArrayList<String>();
        
        InputStream in = null;
        
        try {
            in = (context.getAssets().open("script/" + name + ".csv"));
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "SJIS"));
                String str;
                while ((str = reader.readLine()) != null) {
                    strings.add(str);
                }
                reader.close();
            }
        } catch(Exception e) {
            NLog.printStackTrace(e);
        }
        
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                NLog.printStackTrace(e);
            }
        }
        
        ArrayList<ArrayList<ChartNode>> table = new ArrayList<ArrayList<ChartNode>>();
        
        int rowIndex = 0;
        for (String string : strings) {
            
            // Limit -1 keeps trailing empty cells, so column positions stay aligned with the row
            // above.
            List<String> line = Arrays.asList(string.split(",", -1));
            
            ArrayList<ChartNode> row = new ArrayList<ChartNode>();
            
            boolean nodeCreated = false;
            int columnIndex = 0;
            for(String d : line) {
                try {
                    NLog.d("", d);
                    
                    // The field count picks the cell's meaning; 7 fields are
                    // date|script|label|key|option|next|secret.
                    List<String> data = Arrays.asList(d.split("\\|", -1));
                    
                    ChartNode node = new ChartNode();
                    if (data.size() == 7) {
                        node.date   = data.get(0);
                        node.script = data.get(1);
                        node.label  = data.get(2);
                        node.key    = data.get(3);
                        node.option = data.get(4);
                        node.next   = Integer.parseInt(data.get(5));
                        node.secret   = Integer.parseInt(data.get(6));

                        // Only rows that create a node enter the table. So rowIndex - 1 is the last node
                        // row, and connector rows in between are skipped.
                        if (rowIndex > 0) table.get(rowIndex - 1).get(columnIndex).down = node;

                        nodeCreated = true;
                    } else if (data.size() == 1 && !nodeCreated && rowIndex > 0) {
                        if (!data.get(0).equals("")) {
                            
                            ChartNode p = table.get(rowIndex - 1).get(columnIndex);
                            p.next = Integer.parseInt(data.get(0));

                            // 空欄のときに上のラベルをコピー
                            if (rowIndex >= 1 && columnIndex >= 1) {
                                // A blank node above takes the label of its left neighbour, so the
                                // blank test in createChart and the down check in line() then
                                // follow that neighbour's flag.
                                if ("blank".equals(p.option)) {
                                    p.label = table.get(rowIndex - 1).get(columnIndex - 1).label;
                                }
                            }
                        }
                    } else if (data.size() == 4) {
                        // With 4 fields, they are option, script, an unread third field, and
                        // label; next stays 0 unless a connector row sets it.
                        node.option = data.get(0);
                        node.script = data.get(1);
                        node.label  = data.get(3);
                        
                        nodeCreated = true;
                        
                        if (rowIndex > 0) table.get(rowIndex - 1).get(columnIndex).down = node;
                    } else if (data.size() == 1 && nodeCreated) {
                        // A single value after a node makes a blank placeholder; its script stays
                        // null, so node() draws nothing for it.
                        node.option = "blank";
                    }

                    // A cell that throws, from a bad number or a missing node above, is dropped
                    // without advancing columnIndex. Later cells in that row then take the lower index.
                    row.add(node);
                    columnIndex++;
                    
                } catch (Exception e) {
                    // 変換失敗
                }
            }
            // Only rows holding at least one node are stored, so rowIndex counts node rows only.
            if (nodeCreated) {
                table.add(row);
                rowIndex++;
            }
        }

        return table;
    }
    
    /**
     * ロードボタンがタップされたときの処理
     */
    void load() {
        // Opens the save/load overlay, in load mode here and in save mode in save(), passing
        // whether the chart was opened from the title screen.
        addLeafModel(saveLoadModel = new SaveLoadModel2(context, controller, false, main.get(), "TITLE".equals(saveload)));
    }
    
    /**
     * セーブボタンがタップされたときの処理
     */
    void save() {
        addLeafModel(saveLoadModel = new SaveLoadModel2(context, controller, true, main.get(), "TITLE".equals(saveload)));
    }
    
    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        if (uiModel.getNextModel() != null) return;
        
        // Converts the focus from display pixels to virtual-screen pixels, with the same
        // SCREEN_WIDTH / displayWidth factor for both axes, then to chart coordinates under the
        // current scale and offset.
        double localX = ViewController.SCREEN_WIDTH * focusX / controller.displayWidth / this.scaleValue - modelX;
        double localY = ViewController.SCREEN_WIDTH * focusY / controller.displayWidth / this.scaleValue - modelY;

        double oldScale = this.scaleValue;
        this.scaleValue *= scaleFactor;
        
        if (this.scaleValue > 2) this.scaleValue = 2;
        if (this.scaleValue < 0.5) this.scaleValue = 0.5;

        // Keeps the focus point fixed, because its screen position local * scale + dx stays the
        // same. E.g. focus 640, scale 1, modelX 570 gives local 70; zooming to 2 makes dx 500 and
        // modelX 250, and (70 + 250) * 2 is still 640.
        dx -= localX * (this.scaleValue - oldScale);
        dy -= localY * (this.scaleValue - oldScale);
        
        modelX = (int)(dx / this.scaleValue);
        modelY = (int)(dy / this.scaleValue);
        
        super.onScale(scaleFactor, focusX, focusY);
    }

    @Override
    public void onScroll(float x0, float y0, float x1, float y1, float distanceX, float distanceY, float screenX, float screenY) {
        if (uiModel.getNextModel() != null) return;

        // Pans in scaled units; dividing by scaleValue turns the offset back into chart
        // coordinates, so a drag moves the chart the same screen distance at any zoom.
        this.dx -= distanceX;
        this.dy -= distanceY;

        modelX = (int)(this.dx / this.scaleValue);
        modelY = (int)(this.dy / this.scaleValue);
        
        super.onScroll(x0, y0, x1, y1, distanceX, distanceY, screenX, screenY);
    }

    @Override
    public void onArrowKey(IArrowKeyListener.Direction direction) {
        // While uiModel has a next model, the chart selection is cleared instead of moved.
        if (uiModel.getNextModel() != null) {
            keyAdapter.select(null);
            return;
        }
        keyAdapter.onArrowKey(direction);
        Button current = keyAdapter.getSelect();

        // Recenters on the newly selected button the same way createChart does, then rebuilds dx
        // and dy at the current scale so later pans and zooms start from here.
        centerX = (int) (current.x + 70);
        centerY = (int) (current.y + 70);
        
        modelX = -centerX + 640;
        modelY = -centerY + 360;
        
        dx = modelX * this.scaleValue;
        dy = modelY * this.scaleValue;
        
        super.onArrowKey(direction);
    }

    @Override
    public void onCenterKey() {
        if (uiModel.getNextModel() != null) {
            keyAdapter.select(null);
            return;
        }
        keyAdapter.onCenterKey();
        
        super.onCenterKey();
    }

    @Override
    public void onBackKey() {
        if (uiModel.getNextModel() != null) {
            keyAdapter.select(null);
            return;
        }
        // Back leaves the chart only when uiModel has no next model; otherwise it just clears the
        // selection above.
        controller.returnScene();
        super.onBackKey();
    }

}
