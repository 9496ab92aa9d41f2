/*
 * Builds and runs the options screen, which has two tabs, system and sound, whose rows are stacked
 * in one scrollable list. Each tab switch removes the previous rows and rebuilds them through
 * button() and separator(). These share the cy cursor and register sprites in scrollList, settings
 * in buttonMap, gauge slots in selectButtonList and row backgrounds in the key order. A tap goes
 * to didSelectButton(), which writes SaveData or a global flag and then calls loadOptionFlag() to
 * redraw every toggle and knob from the stored values. Drags, the scroll bar callback, inertia and
 * arrow-key focus all move the list through scrollY and scrollTo().
 */
package syronor.ragingloop.model;

import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import syronor.ragingloop.Button;
import syronor.ragingloop.IArrowKeyListener;
import syronor.ragingloop.KeyAdapter;
import syronor.ragingloop.Koukoku;
import syronor.ragingloop.ModelBase;
import syronor.ragingloop.NLog;
import syronor.ragingloop.NovelGameActivity;
import syronor.ragingloop.Resource;
import syronor.ragingloop.SoundResource;
import syronor.ragingloop.Sprite;
import syronor.ragingloop.Texture;
import syronor.ragingloop.ViewController;
import syronor.ragingloop.object.FlagManager;
import syronor.ragingloop.object.SaveData;
import syronor.ragingloop.object.ScrollBar;

public class OptionModel extends ModelBase implements ScrollBar.Scrollable {
    private class DummyButton extends Button{
        public DummyButton(double x, double y, Texture texture, int layer) {
            super(x, y, texture, layer);
        }
    }

    /**
     * Focus order handed to keyAdapter: the background button of each row in build order, then the
     * sound and system tab buttons; it is refilled on every tab switch.
     */
    private ArrayList<Button> keyOrder;


    private enum ButtonName {
        CONFIG,
        SECRET,
        TEXT_SPEED,
        AUTO_SPEED,
        HORROR,
        SKIP_ALL,
        TEXTBOX,
        BUTTON_HIDE,
        BUTTON_ARRANGE,
        BATTERY_WIDGET,
        OPERATION_GUIDE,
        VIBRATE,
        QUALITY,
        INITIALIZE,
        RUBY,
        ANALYTICS,
        PRIVACY,
        VOICE_CH1,
        VOICE_CH2,
        VOICE_CH3,
        VOICE_CH4,
        VOICE_CH5,
        VOICE_CH6,
        VOICE_CH7,
        VOICE_CH8,
        VOICE_CH9,
        VOICE_CH10,
        VOICE_CH11,
        VOICE_CH12,
        VOICE_CH13,
        VOICE_CH14,
        VOICE_CH15,
        VOICE_CH16,
        VOICE_CH17,
        VOICE_CH18,
        VOICE_CH,
        SOUND_SYSTEM, SOUND_SE, SOUND_BGM, VOICE_ALL,
    }

    /**
     * Character ids that VOICE_ALL sets together.
     */
    private final static String ALL_CHARA = "1,4,44,20,5,45,6,46,86,7,47,8,48,12,10,50,9,16,17,11,14,15,13,2,3,18,19," +
            "21,22,61";

    /**
     * Optional scroll bar kept in step with scrollY as a fraction of yMin; every use checks it for
     * null first.
     */
    private ScrollBar bar;

    /**
     * Limits for scrollY: yMax stays 0, which shows the list at its laid-out position, and yMin is
     * set to SCREEN_HEIGHT - cy once a tab is built, usually negative.
     */
    private int yMin = 0;
    private int yMax = 0;

    /**
     * Offset added to every row sprite's initY; 0 shows the top of the list and more negative
     * values reveal lower rows.
     */
    private double scrollY;
    /**
     * Inertia speed in pixels per frame, subtracted from scrollY by internalFrame() whenever no
     * drag happened that frame.
     */
    private float velocity = 0f;
    /**
     * Set by onScroll() so that the frame after a drag skips inertia; that frame clears it again.
     */
    private boolean moveFlag = false;

    /**
     * Every sprite of the current tab's rows; these are the sprites scrollTo() moves and a tab
     * switch removes.
     */
    private ArrayList<Sprite> scrollList = new ArrayList<Sprite>();

    /**
     * Invisible gauge slots that onScroll() hit-tests directly, so a drag across a gauge can
     * select it.
     */
    private ArrayList<Button> selectButtonList = new ArrayList<>();
    /**
     * The control loadOptionFlag() updates for each setting: the toggle button for on/off rows or
     * the knob for gauge rows.
     */
    private HashMap<ButtonName, Button> buttonMap = new HashMap<>();

    /**
     * Layout cursor: rows start at x 170, y 210; button() moves cy down 155 and separator() moves
     * it down 65.
     */
    int cx = 170;
    int cy = 210;

    /**
     * Frame countdown, set to 2 by each vertical drag and decremented every frame; drags only
     * hit-test gauge slots while it is below zero.
     */
    int scrollWait;

    /**
     * Maps each voice gauge row to the first character id in its list, whose stored volume
     * positions the knob. It is not cleared on a tab switch.
     */
    private HashMap<ButtonName, Integer> charaMap = new HashMap<>();

    private Button soundButton;
    private Button systemButton;
    /**
     * Set when the initialize confirmation dialog opens and cleared when it is answered No.
     */
    private boolean dialoglock = false;
    private KeyAdapter keyAdapter = new KeyAdapter();

    public OptionModel(Context context, ViewController controller) {
        super(context, controller);
    }

    @Override
    public void onActivate() {
        // Must exist before toSystem() below, which clears and refills it.
        keyOrder = new ArrayList<>();
        add(keyAdapter);
        add(new Sprite(0, 0, Resource.texture("menu_back", "jpg"), 0));
        add(new Sprite(0, 0, Resource.texture("opt_back_shade01"), 20));
        add(new Sprite(0, 690, Resource.texture("opt_back_shade02"), 20));

        add(new Sprite(440, 0, Resource.texture("l03"), 20));

        // Both tab buttons are created before toSystem() runs, because each tab builder changes
        // both of their textures.
        add(systemButton = new Button(170, 100, Resource.texture("opt_w_02_on"), 30) {
            @Override
            public void onClicked() {
                // The rebuild is queued as a controller task, so it runs after this click handler
                // returns.
                controller.addTask(controller.new SimpleTask(0) {
                    @Override
                    public void run(Object arg) {
                        toSystem();
                    }
                });
                super.onClicked();
            }
        });

        add(soundButton = new Button(420, 100, Resource.texture("opt_w_03_off"), 30) {
            @Override
            public void onClicked() {
                controller.addTask(controller.new SimpleTask(0) {
                    @Override
                    public void run(Object arg) {
                        toSound();
                    }
                });
                super.onClicked();
            }
        });
        // The screen opens on the system tab.
        toSystem();
        // Back button in the top-left corner; it saves and leaves through end().
        Button b = new Button(controller.screenLeft(), controller.screenTop() + 10,
                Resource.texture("b01_off"), 60) {
            @Override
            public void onClicked() {
                end();
                super.onClicked();
            }
        };
        b.setPressedImage(Resource.texture("b01_on"));
        add(b);
        // Version text in the top-right corner; tapping it shows getBuildDate() in a toast.
        Sprite s = Resource.splitTextSprite(((int) controller.screenRight() - 200),
                (int) controller.screenTop() + 80, 60, NovelGameActivity.getVersionString(), 16, Color.WHITE, 100, 40,
                Resource.TextAlign.CENTER);
        Button build = new Button(s) {
            @Override
            public void onClicked() {
                Toast.makeText(context, getBuildDate(context), Toast.LENGTH_SHORT).show();
                super.onClicked();
            }
        };
        add(build);
        loadOptionFlag();
        super.onActivate();
    }

    /**
     * Reads the modification time of the manifest entry inside the installed package and formats
     * it as a two-digit year, month, day, hour (1 to 24 with kk) and minute, with Japanese unit
     * marks. If the entry is missing, getTime() throws a NullPointerException; that and any I/O
     * failure are logged and return the text Error.
     */
    private String getBuildDate(Context context) {
        try {
            File applicationFile = new File(context.getApplicationInfo().sourceDir);
            ZipFile zf = new ZipFile(applicationFile);
            ZipEntry ze = zf.getEntry("META-INF/MANIFEST.MF");
            long time = ze.getTime();
            Date date = new Date(time);
            SimpleDateFormat format = new SimpleDateFormat("yy'年'MM'月'dd'日'kk'時'mm'分'");
            zf.close();
            return format.format(date);
        } catch (Exception e) {
            NLog.printStackTrace(e);
            return "Error";
        }
    }

    /**
     * Rebuilds the system tab. It resets the cursor and removes the previous tab's sprites and map
     * entries, then lays out the rows, recomputes yMin, returns to the top and syncs the images
     * with stored settings. The secret row appears only once global flag 71 is set, which shifts
     * every following row down by 155.
     */
    void toSystem() {
        keyOrder.clear();
        selectButtonList.clear();
        soundButton.setTexture(Resource.texture("opt_w_03_off"));
        systemButton.setTexture(Resource.texture("opt_w_02_on"));
        cx = 170;
        cy = 210;
        for (Sprite s : scrollList)
            s.remove();
        scrollList.clear();
        buttonMap.clear();

        if (FlagManager.get(FlagManager.FlagType.GLOBAL, 71)) {
            button("opt_sys_l02", 2, "b10_a_on", ButtonName.SECRET);

        }

        separator("opt_tl01");
        button("opt_sys_l03",      3, "opt_bar_02", ButtonName.TEXT_SPEED);
        button("opt_sys_l04",      3, "opt_bar_02", ButtonName.AUTO_SPEED);
        button("opt_sys_l05",      2, "b10_a_on", ButtonName.HORROR);
        button("opt_sys_l06",      2, "b10_d_on", ButtonName.SKIP_ALL);
        button("opt_sou_l16",      2, "b10_g_on", ButtonName.RUBY);

        separator("opt_tl02");
        button("opt_sys_l07",      3, "opt_bar_03", ButtonName.TEXTBOX);
        button("opt_sys_l08",      2, "b10_a_on", ButtonName.BUTTON_HIDE);
        button("opt_sys_l09",      2, "b10_b_on", ButtonName.BUTTON_ARRANGE);

        separator("opt_tl03");
        button("opt_sys_l15", 2, "b10_a_on", ButtonName.VIBRATE);
        button("opt_sys_l13",      2, "b10_c_on",          ButtonName.QUALITY);

        // Which privacy label appears depends on the distribution checks: one label for the first
        // two, another only when none of the four checks hold, and no row otherwise.
        if (NovelGameActivity.isSugotoku() || NovelGameActivity.isAppPass()) {
            button("opt_sys_l19", 1, "b10_f_on", ButtonName.PRIVACY);
        } else if (!NovelGameActivity.isAusp() && !NovelGameActivity.isTeikoku()) {
            button("opt_sys_l30", 1, "b10_f_on", ButtonName.PRIVACY);
        }
        button("opt_sys_l14", 1, "b10_e_on", ButtonName.INITIALIZE);

        // Example: with no secret or privacy row the tab has 11 rows and 3 separators, so cy = 210
        // + 11 * 155 + 3 * 65 = 2110 and yMin = SCREEN_HEIGHT - 2110.
        yMin = -cy + ViewController.SCREEN_HEIGHT;
        scrollY = 0;
        loadOptionFlag();

        // The tab buttons follow the row backgrounds in the focus order, and focus starts on the
        // system tab button.
        keyOrder.add(soundButton);
        keyOrder.add(systemButton);
        keyAdapter.setAutoOrder(keyOrder);
        keyAdapter.setFirst(systemButton);
    }

    /**
     * Rebuilds the sound tab the same way: three general sound rows, then the all-voices presets
     * and one gauge per character group. Each voice row carries the character ids it controls and
     * a voice id that is played as a sample when its gauge changes.
     */
    void toSound() {
        keyOrder.clear();
        selectButtonList.clear();

        soundButton.setTexture(Resource.texture("opt_w_03_on"));
        systemButton.setTexture(Resource.texture("opt_w_02_off"));
        cx = 170;
        cy = 210;
        for (Sprite s : scrollList)
            s.remove();
        scrollList.clear();
        buttonMap.clear();

        button("opt_sou_l02", 3, "opt_bar_01", ButtonName.SOUND_BGM);
        button("opt_sou_l03", 3, "opt_bar_01", ButtonName.SOUND_SE);
        button("opt_sou_l15", 2, "b10_a_on", ButtonName.SOUND_SYSTEM);

        separator("opt_tl04");
        // Type 5 ignores the gauge texture and draws its own three preset buttons.
        button("opt_sys_l17", 5, "", ButtonName.VOICE_ALL);

        // The first id of each list keys charaMap. For example, "4,44,20" makes the knob follow id
        // 4, while a tap sets ids 4, 44 and 20.
        button("opt_cha_l01", 4, "opt_bar_01", ButtonName.VOICE_CH1, "1", "00273_01");
        button("opt_cha_l09", 4, "opt_bar_01", ButtonName.VOICE_CH9, "4,44,20", "01724_04");
        button("opt_cha_l14", 4, "opt_bar_01", ButtonName.VOICE_CH14,  "5,45", "00460_05");
        button("opt_cha_l06", 4, "opt_bar_01", ButtonName.VOICE_CH6,  "6,46,86", "03684_06");
        button("opt_cha_l07", 4, "opt_bar_01", ButtonName.VOICE_CH7,  "7,47", "00172_07");
        button("opt_cha_l08", 4, "opt_bar_01", ButtonName.VOICE_CH8,  "8,48", "00173_08");
        button("opt_cha_l15", 4, "opt_bar_01", ButtonName.VOICE_CH15,  "12", "00242_12");
        button("opt_cha_l04", 4, "opt_bar_01", ButtonName.VOICE_CH4,  "10,50", "00200_10");
        button("opt_cha_l05", 4, "opt_bar_01", ButtonName.VOICE_CH5,  "9", "00272_09");
        button("opt_cha_l02", 4, "opt_bar_01", ButtonName.VOICE_CH2, "16", "00335_16");
        button("opt_cha_l03", 4, "opt_bar_01", ButtonName.VOICE_CH3, "17", "00341_17");
        button("opt_cha_l10", 4, "opt_bar_01", ButtonName.VOICE_CH10, "11", "00299_11");
        button("opt_cha_l16", 4, "opt_bar_01", ButtonName.VOICE_CH16, "14", "00249_14");
        button("opt_cha_l12", 4, "opt_bar_01", ButtonName.VOICE_CH12,  "15", "00353_15");
        button("opt_cha_l11", 4, "opt_bar_01", ButtonName.VOICE_CH11,  "13", "00238_13");
        button("opt_cha_l13", 4, "opt_bar_01", ButtonName.VOICE_CH13,  "2", "07468_02");
        button("opt_cha_l17", 4, "opt_bar_01", ButtonName.VOICE_CH17,  "3", "00008_03");
        button("opt_cha_l18", 4, "opt_bar_01", ButtonName.VOICE_CH18,  "18,19,21,22,61", "03729_19");

        yMin = -cy + ViewController.SCREEN_HEIGHT;
        scrollY = 0;
        loadOptionFlag();
        keyOrder.add(soundButton);
        keyOrder.add(systemButton);
        keyAdapter.setAutoOrder(keyOrder);
        keyAdapter.setFirst(systemButton);
    }

    /**
     * Overload for rows that have no character or voice.
     */
    void button(String text, int type, String gauge, ButtonName button) {
        button(text, type, gauge, button, "", "");
    }

    /**
     * Appends one row at (cx, cy) and then moves cy down 155. Type selects the control: 1 is an
     * action button, 2 an on/off toggle, 3 a five-step gauge, 4 a voice gauge, and 5 three
     * presets. For types 1 and 2, gauge names the button's starting image; for gauges it names the
     * bar image. Each row's background button joins the key order so arrow keys can focus it.
     */
    void button(String text, int type, String gauge, final ButtonName button,
                final String chara, final String voice) {
        // 下地
        Button base = new Button(cx, cy, Resource.texture("opt_w_00_off"), 10);
        add(base);
        scrollList.add(base);
        keyOrder.add(base);

        // テキスト
        Sprite s = new Sprite(cx +(type==4?0:50), cy+(type==4?0:45), Resource.texture(text), 10);
        add(s);
        scrollList.add(s);

        if (type == 1) { // 〜への設定
            Button b = new Button(cx +515, cy+30, Resource.texture(gauge), 10) {
                @Override
                public void onClicked() {
                    didSelectButton(button);
                    super.onClicked();
                }
            };
            add(b);
            scrollList.add(b);
            buttonMap.put(button, b);
        } else if (type == 2) { // OFF ON
            Button b = new Button(cx +515, cy+30, Resource.texture(gauge), 10) {
                @Override
                public void onClicked() {
                    didSelectButton(button);
                    super.onClicked();
                }
            };
            add(b);
            scrollList.add(b);
            buttonMap.put(button, b);
        } else if (type == 3 || type == 4) { // ゲージ
            // A gauge is a bar image, a knob and five invisible 75x80 slots. The slots start 30 px
            // left of the knob's home x, so slot cnt covers x from cx + 410 + 75 * cnt. Tapping
            // slot cnt passes cnt as the step, and loadOptionFlag() then puts the knob at initX +
            // 75 per step.
            Sprite bar = new Sprite(cx +385, cy+30, Resource.texture(gauge), 10);
            add(bar);
            scrollList.add(bar);

            // つまみ
            Button mark = new Button(cx +440,  cy+30, Resource.texture("q01"), 11);
            add(mark);
            scrollList.add(mark);

            for (int cnt = 0; cnt < 5; cnt++) {
                final int index = cnt;
                Button barButton = new Button(cx +440 - 30 + cnt * 75, cy + 30, null, 12) {
                    @Override
                    public void onClicked() {
                        didSelectButton(button, index, chara, voice);
                        super.onClicked();
                    }
                };
                barButton.width = 75;
                barButton.height = 80;

                add(barButton);
                scrollList.add(barButton);
                selectButtonList.add(barButton);

                // The setting maps to the knob, not to a slot; the same entry is written on each
                // of the five passes.
                buttonMap.put(button, mark);
            }

            // Only the first id is kept, as the one whose volume decides the knob position.
            if (type == 4 && chara != null && !"".equals(chara)) {
                Integer firstChara = Integer.parseInt(chara.split(",")[0]);
                charaMap.put(button, firstChara);
            }
        } else if (type == 5) { // すべて
            List<String> pressedTextures = Arrays.asList("b10_h_on","b10_i_on","b10_j_on");
            List<String> normalTextures = Arrays.asList("b10_h_off","b10_i_off","b10_j_off");
            // The three presets, 150 apart, set every voice to 0, 2 or 4 (volume = 2 * i).
            for (int i = 0;i < 3;i++) {
                final int volume = 2 * i;
                Button b = new Button(cx +390 + 150 * i, cy+30, Resource.texture(normalTextures.get(i)),10){
                    @Override
                    public void onClicked() {
                        didSelectButton(button,volume,"","");
                        super.onClicked();

                    }
                };
                b.setPressedImage(Resource.texture(pressedTextures.get(i)));
                add(b);
                scrollList.add(b);
            }


        }
        cy += 155;
    }

    /**
     * Used by toggle and action rows, which carry no step index.
     */
    void didSelectButton(ButtonName button) {
        didSelectButton(button, 0, "", "");
    }

    /**
     * Applies one tap. cnt is the slot index 0 to 4 for a gauge or the preset value for VOICE_ALL;
     * chara and voice are used only by voice rows. Each branch only changes state, and the final
     * loadOptionFlag() redraws all controls from that state.
     */
    void didSelectButton(ButtonName button, int cnt, final String chara, final String voice) {
        if (button == ButtonName.SECRET) {
            FlagManager.set(FlagManager.FlagType.GLOBAL, 1025, !FlagManager.get(FlagManager.FlagType.GLOBAL, 1025));
        }
        if (button == ButtonName.HORROR) {
            FlagManager.set(FlagManager.FlagType.GLOBAL, 70, !FlagManager.get(FlagManager.FlagType.GLOBAL, 70));
        }
        if (button == ButtonName.CONFIG) {
            controller.changeScene(new OptionOsusumeModel(context, controller));
        }
        // Speeds are stored inverted: slot 0 stores 4 and slot 4 stores 0. loadOptionFlag()
        // inverts them again, so slot 1 stores 3 and the knob goes to initX + (4 - 3) * 75 = initX
        // + 75, back on the tapped slot.
        if (button == ButtonName.TEXT_SPEED) {
            SaveData.messageSpeed = 4 - cnt;
        }
        if (button == ButtonName.AUTO_SPEED) {
            SaveData.autoSpeed = 4 - cnt;
        }
        // Opacity, BGM and SE store the slot index directly.
        if (button == ButtonName.TEXTBOX) {
            SaveData.opacity = (cnt);
        }
        if (button == ButtonName.SKIP_ALL) {
            SaveData.allSkip ^= true;
        }
        if (button == ButtonName.BUTTON_HIDE) {
            SaveData.buttonHide ^= true;
        }
        if (button == ButtonName.BUTTON_ARRANGE) {
            SaveData.buttonArrange ^= true;
        }
        if (button == ButtonName.RUBY) {
            SaveData.rubyMode ^= true;

        }
        if (button == ButtonName.INITIALIZE) {
            clear();
        }
        // Turning vibration on is refused on a device without a vibrator; when the setting ends up
        // on, a 300 ms buzz confirms it.
        if (button == ButtonName.VIBRATE) {
            SaveData.vibration ^= true;
            if (!hasVibrate())
                SaveData.vibration = false;
            if (SaveData.vibration)
                ((Vibrator)context.getSystemService(context.VIBRATOR_SERVICE)).vibrate(300);
        }
        if (button == ButtonName.QUALITY) {
            SaveData.lowTexture ^= true;
        }

        if (button == ButtonName.PRIVACY) {
            Koukoku.showPrivacy(NovelGameActivity.getActivity());
        }
        // The new level is stored in SaveData before SoundResource.setVolume(-1) is called.
        if (button == ButtonName.SOUND_BGM) {
            SaveData.bgmVolume = (cnt);
            SoundResource.setVolume(-1);
        }
        if (button == ButtonName.SOUND_SE) {
            SaveData.seVolume = (cnt );
            SoundResource.playSE(15);
        }
        if (button == ButtonName.SOUND_SYSTEM) {
            SaveData.systemSound ^= true;
        }

        // Writes the preset into every id in ALL_CHARA. The voice knobs follow through
        // loadOptionFlag(), since each knob reads its first id from SaveData.voiceVolume.
        if (button == ButtonName.VOICE_ALL) {
            for (String v : ALL_CHARA.split(",")) {
                SaveData.voiceVolume.put(Integer.parseInt(v), cnt);
            }
        }

        // Relies on VOICE_CH1 through VOICE_CH18 being contiguous in the enum; reordering them or
        // inserting a constant between them changes which buttons match.
        if (button.ordinal() >= ButtonName.VOICE_CH1.ordinal() && button.ordinal() <= ButtonName.VOICE_CH18.ordinal()) {
            // Every listed id gets the level, then a sample is queued using the voice id and the
            // first character id.
            if (!"".equals(chara)) {
                for (String v : chara.split(",")) {
                    SaveData.voiceVolume.put(Integer.parseInt(v), cnt);
                }

                controller.addTask(controller.new SimpleTask(0) {
                    @Override
                    public void run(Object arg) {
                        SoundResource.playVoice(voice, chara.split(",")[0], null);

                    }
                });
            }
        }
        loadOptionFlag();
    }

    /**
     * Pushes the stored settings back into the controls: each toggle gets the image for its value,
     * and each knob moves to initX plus 75 per step. Settings missing from buttonMap, such as
     * those of the other tab, are skipped.
     */
    void loadOptionFlag() {
        Button b = buttonMap.get(ButtonName.SECRET);
        if (b != null)
            b.setTexture(Resource.texture(
                    FlagManager.get(FlagManager.FlagType.GLOBAL, 1025) ?
                            "b10_a_on" : "b10_a_off"));

        // The image polarity differs by row: HORROR, SKIP_ALL and QUALITY show their off image
        // when the stored value is true, while the other toggles show on.
        b = buttonMap.get(ButtonName.HORROR);
        if (b != null)
            b.setTexture(Resource.texture(FlagManager.get(FlagManager.FlagType.GLOBAL, 70) ? "b10_a_off":"b10_a_on"));

        b = buttonMap.get(ButtonName.SKIP_ALL);
        if (b != null)
            b.setTexture(Resource.texture(SaveData.allSkip ? "b10_d_off" : "b10_d_on"));

        b = buttonMap.get(ButtonName.BUTTON_HIDE);
        if (b != null)
            b.setTexture(Resource.texture(SaveData.buttonHide ? "b10_a_on" : "b10_a_off"));

        b = buttonMap.get(ButtonName.BUTTON_ARRANGE);
        if (b != null)
            b.setTexture(Resource.texture(SaveData.buttonArrange ? "b10_b_on" : "b10_b_off"));

        b = buttonMap.get(ButtonName.VIBRATE);
        if (b != null)
            b.setTexture(Resource.texture(SaveData.vibration ? "b10_a_on" : "b10_a_off"));

        b = buttonMap.get(ButtonName.QUALITY);
        if (b != null)
            b.setTexture(Resource.texture(SaveData.lowTexture ? "b10_c_off" : "b10_c_on"));

        b = buttonMap.get(ButtonName.TEXT_SPEED);
        if (b != null)
            b.x = (b.initX + (4 - SaveData.messageSpeed) * 75);
        b = buttonMap.get(ButtonName.AUTO_SPEED);
        if (b != null)
            b.x = (b.initX + (4 - SaveData.autoSpeed) * 75);
        b = buttonMap.get(ButtonName.TEXTBOX);
        if (b != null)
            b.x = (b.initX + (SaveData.opacity) * 75);

        b = buttonMap.get(ButtonName.SOUND_BGM);
        if (b != null)
            b.x = (b.initX + (SaveData.bgmVolume) * 75);

        b = buttonMap.get(ButtonName.SOUND_SE);
        if (b != null)
            b.x =(b.initX + (SaveData.seVolume) * 75);

        b = buttonMap.get(ButtonName.SOUND_SYSTEM);
        if (b != null)
            b.setTexture(Resource.texture(!SaveData.systemSound ? "b10_a_off" : "b10_a_on"));

        b = buttonMap.get(ButtonName.RUBY);
        if (b != null)
            b.setTexture(Resource.texture(!SaveData.rubyMode ? "b10_g_off" : "b10_g_on"));

        // A character with no stored volume is first given 4, so an unset voice shows the
        // rightmost slot. Because charaMap outlives tab switches, on the system tab this loop only
        // fills in these defaults.
        for (ButtonName buttonkey : charaMap.keySet()) {
            if (SaveData.voiceVolume.get(charaMap.get(buttonkey)) == null)
                SaveData.voiceVolume.put(charaMap.get(buttonkey), 4);
            b = buttonMap.get(buttonkey);
            if (b != null)
                b.x = (b.initX +
                        (SaveData.voiceVolume.get(charaMap.get(buttonkey))) * 75);
        }
    }

    /**
     * Section header: a background strip and a title image at the cursor, after which cy moves
     * down 65.
     */
    void separator(String text) {
        Sprite base = new Sprite(cx,cy,Resource.texture("opt_w_01"),10);
        add(base);
        scrollList.add(base);

        Sprite s = new Sprite(cx,cy, Resource.texture(text),10);
        add(s);
        scrollList.add(s);
        cy += 65;
    }

    private boolean hasVibrate() {
        return ((Vibrator)context.getSystemService(context.VIBRATOR_SERVICE)).hasVibrator();
    }

    /**
     * Asks for confirmation before wiping save data and settings. On Yes it clears SaveData,
     * reapplies the premium extras for premium users, shows a toast and goes to the title scene;
     * No only closes the dialog.
     */
    void clear() {
        DialogModel dm = new DialogModel(context, controller,"セーブデータと設定を@n初期化しますが@nよろしいですか？",
                "b02i_on",
                "b02i_off",
                "b03_on",
                "b03_off")
        {
            @Override
            public void onYes() {
                SaveData.clear();

                if (NovelGameActivity.isPremium())
                    SaveData.activatePremiumExtra();

                NovelGameActivity.showToast("初期化しました");
                controller.changeScene(new TitleModel(context, controller));
                SoundResource.setVolume(-1f);
                super.onYes();
            }
            @Override
            public void onNo() {
                dialoglock = false;
                super.onNo();
            }
        };
        dialoglock = true;
        addLeafModel(dm);
    }

    /**
     * While scrollWait is below zero, any gauge slot under the finger is clicked. A mostly
     * horizontal move returns before scrollWait is reset, so sliding sideways keeps selecting
     * slots. A vertical move scrolls, records velocity and blocks slot hits for the next frames.
     */
    @Override
    public void onScroll(float x0, float y0, float x1, float y1, float distanceX, float distanceY, float screenX, float screenY) {
        if (scrollWait < 0) {
            for (Button b : selectButtonList) {
                if (b.hitCheckPoint((int)screenX, (int)screenY))
                    b.onClicked();
            }
        }

        // Moves are compared by squared distance, so the sign of either axis does not matter.
        if (distanceX * distanceX > distanceY * distanceY)
            return;
        scrollY = scrollY - distanceY;
        scrollTo();
        // Twice the last step becomes the starting speed for inertia.
        velocity = 2f * distanceY;
        moveFlag = true;
        // Reports the position as a fraction: 0 at the top and 1 at yMin.
        if (bar != null && capture == null)
            bar.scroll(scrollY / yMin);
        scrollWait = 2;
        super.onScroll(x0, y0, x1, y1, distanceX, distanceY, screenX, screenY);
    }

    /**
     * Scroll bar callback: per 0 maps to yMax and 1 to yMin, so per 0.5 with yMin -800 gives
     * scrollY -400.
     */
    @Override
    public void scroll(double per) {
        scrollY = (yMin - yMax) * per;
        scrollTo();
    }
    /**
     * Queues a task that clamps scrollY between yMin and yMax and moves every row sprite to initY
     * + scrollY. Because the clamp runs inside the task, scrollY can be out of range until the
     * task runs.
     */
    private void scrollTo(){
        controller.addTask(controller.new SimpleTask(0) {
            @Override
            public void run(Object arg) {
                if (scrollY > yMax)
                    scrollY = yMax;
                if (scrollY < yMin)
                    scrollY = yMin;
                for (Sprite s : scrollList) {
                    s.y = s.initY + scrollY;
                }
            }
         });
    }

    /**
     * On each frame without a drag, inertia caps speed to plus or minus 180, divides it by 1.2,
     * zeroes it below 2 and subtracts it from scrollY; for example, 60 becomes 50 and then about
     * 41.7. The scrollTo() call on each such frame also applies scrollY changes made elsewhere,
     * such as by arrow keys.
     */
    @Override
    public void internalFrame() {
        if (!moveFlag) {
            if (velocity > 180f)
                velocity = 180f;
            if (velocity < -180f)
                velocity = -180f;

            velocity = (float) (velocity / 1.2);
            if (Math.abs(velocity) < 2f)
                velocity = 0;
            scrollY = scrollY - velocity;
            scrollTo();
        } else {
            moveFlag = false;
        }
        // From 2 this reaches -1 after three frames without a vertical drag, which re-enables slot
        // hits in onScroll().
        scrollWait--;
        super.internalFrame();
    }

    /**
     * Writes the common settings before returning, so the back button and the back key both save
     * every change made here.
     */
    void end() {
        SaveData.saveCommon();
        controller.returnScene();
    }

    @Override
    public void onBackKey() {
        end();
        super.onBackKey();
    }

    /**
     * Does nothing while getNextModel() is non-null. Otherwise it moves focus and centres the
     * focused row with scrollY = 360 - initY; for example, initY 985 gives -625. It also stops
     * inertia, and the next frame's scrollTo() applies and clamps the new offset.
     */
    @Override
    public void onArrowKey(IArrowKeyListener.Direction direction) {
        if (getNextModel() != null)
            return;
        keyAdapter.onArrowKey(direction);
        Button selected=  keyAdapter.getSelect();
        if(selected!=null){
            velocity =0f;
            scrollY =-selected.initY+360;
        }
        super.onArrowKey(direction);
    }

    /**
     * Uses the same guard; otherwise keyAdapter activates the focused button.
     */
    @Override
    public void onCenterKey() {
        if (getNextModel() != null)
            return;
        keyAdapter.onCenterKey();
        super.onCenterKey();
    }
}
