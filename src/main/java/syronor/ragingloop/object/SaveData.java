/*
 * Keeps the game's save state in static fields and copies it to and from the Android
 * SharedPreferences file named by SAVE_NAME. init stores the activity whose context the preference
 * calls use, so it must run before getInstance or any load, save or slot query that takes no
 * Context. loadCommon and saveCommon move data shared by all slots: FlagManager's chapter-read,
 * label and global flags, display and sound settings, the key configuration, per-voice volumes and
 * unlock flags. loadSlot and saveSlot move one slot's scene state under keys prefixed SLOT_n_.
 * Collections are stored as a count key plus numbered keys, and analytics consent lives in a
 * separate RL_SYSTEM file.
 */
package syronor.ragingloop.object;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Iterator;

import syronor.ragingloop.NLog;
import syronor.ragingloop.NovelGameActivity;

/**
 * Every field here is static, so all callers share one copy of the state; an instance adds only
 * the constructor's reset of the image arrays.
 */
public class SaveData {

    /**
     * Created on the first getInstance call after init and returned unchanged on later calls.
     */
    private static volatile SaveData instance;

    //ファイル名
    public static final String SAVE_NAME = "RL";

    /**
     * Preference keys for the unlock and check flags, read with default false in loadCommon and
     * written in saveCommon.
     */
    private static final String ACTIVATE = "ACTIVATE";
    private static final String EPISODE_01 = "EPISODE_01";
    private static final String EPISODE_02 = "EPISODE_02";
    private static final String EPISODE_03 = "EPISODE_03";
    private static final String EPISODE_04 = "EPISODE_04";
    private static final String EPISODE_05 = "EPISODE_05";
    private static final String EPISODE_APPENDIX = "EPISODE_APPENDIX";
    private static final String FIRST_CHECK = "FIRST_CHECK";
    private static final String REVIEW_CHECK = "REVIEW_CHECK";

    /**
     * Filled by loadCommon and written by saveCommon; changing one of these persists only once
     * saveCommon runs.
     */
    public static boolean activate, episode01, episode02, episode03, episode04, episode05, episodeAppendix,firstCheck, reviewCheck;
    public static String dlResponse;

    /**
     * Set only by init; methods without a Context parameter dereference it, so they throw
     * NullPointerException if init has not run.
     */
    private static NovelGameActivity context;

    /**
     * Set to the slot number passed to deleteSlot, loadSlot or saveSlot, so it holds the last slot
     * touched.
     */
    public static volatile int slot;//呼び出し時のスロット保存用
    public static volatile int index; //スロットごとのナレーション進行度
    public static volatile String scriptName; //スロットごとの呼び出し名
    /**
     * Saved per slot by saveSlot; defSlot resets most of these to "" but leaves lastMes,
     * lastChapter, lastLabelTitle, index and scriptName as they were.
     */
    public static volatile String bgm, bgmNumber, bgColor, mesType, mesWin, mesName, mesColor, imgBack, flagMesAuto, kokuhaku, quakeFlag, lastMes, lastChapter, lastLabelTitle, date; //スロットごとのゲーム画面設定

    public static volatile boolean opening, vibration, lowTexture,allSkip, systemSound,rubyMode;
    public static volatile int messageSpeed, autoSpeed, bgmVolume, seVolume, opacity; //どのスロットからも共通して呼び出すゲーム画面設定
    /**
     * Cleared and refilled on each loadCommon, and written pair by pair in saveCommon.
     */
    public static volatile HashMap<String, Integer> keyConfig = new HashMap<String, Integer>();
    /**
     * Belongs to the current slot: saveSlot writes it under the slot prefix, defSlot clears it and
     * loadSlot refills it.
     */
    public static final HashMap<Integer,Integer> tips = new HashMap<Integer,Integer>();//解除した日記帳のTips
    /**
     * Keyed by an integer voice id; an entry whose stored value is missing loads as 4.
     */
    public static volatile HashMap<Integer, Integer> voiceVolume = new HashMap<Integer, Integer>();//ボイス個別音量調整
    public static volatile boolean buttonHide, buttonArrange;

    /**
     * Ten layers each; the same index in every array describes the same layer, which is why
     * clearSlot(i) clears position i in all of them, including row i of the ten-by-ten imgItem.
     */
    public static final String[] imgBust = new String[10];//立ち絵
    public static final String[] imgFace = new String[10];//表情
    public static final String[] imgAlpha = new String[10];//フェードイン・アウト
    public static final String[] imgScale = new String[10];//スケーリング
    public static final String[] imgAnim = new String[10];//アニメーション
    public static final String[] imgEmo = new String[10];//汗マークや赤面などの表情
    public static final String[][] imgItem = new String[10][10];//アイテム

    /**
     * Touch, long-press and flick codes occupy 1025 to 1042 and buttons 2048 to 2053; in each
     * flick group left is one below right (1033 before 1034), the reverse of the declaration
     * order.
     */
    public static final int KEY_TOUCH_ONE = 1025;public static final int KEY_TOUCH_TWO = 1026;public static final int KEY_TOUCH_THREE = 1027;public static final int KEY_LONG_ONE = 1028;public static final int KEY_LONG_TWO = 1029;public static final int KEY_LONG_THREE = 1030;public static final int KEY_FLICK_UP_ONE = 1031; public static final int KEY_FLICK_DOWN_ONE = 1032;public static final int KEY_FLICK_RIGHT_ONE = 1034;public static final int KEY_FLICK_LEFT_ONE = 1033;public static final int KEY_FLICK_UP_TWO = 1035; public static final int KEY_FLICK_DOWN_TWO = 1036; public static final int KEY_FLICK_RIGHT_TWO = 1038;	public static final int KEY_FLICK_LEFT_TWO = 1037;public static final int KEY_FLICK_UP_THREE = 1039; public static final int KEY_FLICK_DOWN_THREE = 1040; public static final int KEY_FLICK_RIGHT_THREE = 1042;public static final int KEY_FLICK_LEFT_THREE = 1041;public static final int KEY_BUTTON_1 = 2048; public static final int KEY_BUTTON_2 = 2049; public static final int KEY_BUTTON_3 = 2050; public static final int KEY_BUTTON_4 = 2051; public static final int KEY_BUTTON_5 = 2052;public static final int KEY_BUTTON_6 = 2053;
    /**
     * String constants whose values are their own names.
     */
    public static final String KEY_MENU_AUTO = "KEY_MENU_AUTO";    public static final String KEY_MENU_SKIP = "KEY_MENU_SKIP";    public static final String KEY_MENU_SAVE = "KEY_MENU_SAVE";    public static final String KEY_MENU_LOAD = "KEY_MENU_LOAD";    public static final String KEY_MENU_LOG = "KEY_MENU_LOG";    public static final String KEY_MENU_HELP = "KEY_MENU_HELP";    public static final String KEY_MENU_OPEN = "KEY_MENU_OPEN";    public static final String KEY_MENU_TITLE = "KEY_MENU_TITLE";    public static final String KEY_MENU_HIDE = "KEY_MENU_HIDE"; public static final String KEY_MENU_CLICK = "KEY_MENU_CLICK";    public static final String KEY_MENU_OPTION = "KEY_MENU_OPTION";    public static final String KEY_MENU_CHART = "KEY_MENU_CHART";    public static final String KEY_MENU_JUMP = "KEY_MENU_JUMP";

    /**
     * Keys for the settings shared by all slots, used unprefixed in loadCommon and saveCommon.
     */
    private static final String BGM_VOLUME = "BGM_VOLUME";
    private static final String MESSAGE_SPEED = "MESSAGE_SPEED";
    private static final String AUTO_SPEED = "AUTO_SPEED";
    private static final String SE_VOLUME = "SE_VOLUME";
    private static final String OPACITY = "OPACITY";
    private static final String OPENING = "OPENING";
    private static final String VIBRATION = "VIBRATION";
    private static final String BUTTON_HIDE = "BUTTON_HIDE";
    private static final String BUTTON_ARRANGE = "BUTTON_ARRANGE";
    private static final String LOW_TEXTURE = "LOW_TEXTURE";
    private static final String ALL_SKIP = "ALL_SKIP";
    private static final String SYSTEM_SOUND = "SYSTEM_SOUND";
    private static final String RUBY_MODE = "RUBY_MODE";
    /**
     * Appended to the slot prefix, so getLastMes and getLastChapter can read them without loading
     * the slot.
     */
    private static final String LAST_MES = "LAST_MES";
    private static final String LAST_CHAPTER = "LAST_CHAPTER";
    private static final String LAST_LABEL_TITLE = "LAST_LABEL_TITLE";

    /**
     * Writes "" into every cell of the static arrays, so each new SaveData resets the shared image
     * state rather than building a private copy.
     */
    public SaveData() {
        for (int i = 0; i < 10; ++i) {
            imgBust[i] = "";
            imgFace[i] = "";
            imgAlpha[i] = "";
            imgScale[i] = "";
            imgAnim[i] = "";
            imgEmo[i] = "";
            for (int k = 0; k < 10; ++k) {
                imgItem[i][k] = "";
            }

        }
    }

    //初期化
    public static void init(NovelGameActivity _context) {
        // Only stores the activity; calling it again replaces the context used by later calls.
        context = _context;
    }

    //呼び出し
    public static SaveData getInstance() {
        // Guards getInstance only; the other static methods reach the null context directly and
        // fail inside the preferences call instead.
        if (context == null) {
            throw new NullPointerException("はじめにinitメソッドを呼んでください");
        }
        if (instance != null) {
            return instance;
        }
        instance = new SaveData();
        return instance;
    }

    public static boolean isAllExtraActivated(){
        // episodeAppendix is not required, so this turns true as soon as activatePremiumExtra has
        // run.
        return activate && episode01 && episode02 && episode03 && episode04 && episode05;
    }

    //共通セーブデータのロード
    public static void loadCommon() {
        // The progress indicator opened here is removed at the end of the method.
        NovelGameActivity.getActivity().showProgress("ロード中です、電源を切らないでください");
        SharedPreferences pref = context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
        int i, k;
        //ChapterFlag読み出し
        int chapt = pref.getInt("CHAPTER_NUM", 0);
        // Example: CHAPTER_NUM=1, CHAPTER_NAME_0="chapter_01",
        // CHAPTER_NAME_chapter_01_ALREADY_COUNT=2, _ALREADY_0=5 and _ALREADY_1=9 lead to
        // FlagManager.read("chapter_01", 5) and ("chapter_01", 9). Every loop is bounded by its
        // count key, so numbered keys left from a longer earlier save are never read.
        String chaptNameStr = "";
        int readIndex = 0;
        for (i = 0; i < chapt; ++i) {
            chaptNameStr = pref.getString("CHAPTER_NAME_" + i, "");
            int chaptNum = pref.getInt("CHAPTER_NAME_" + chaptNameStr + "_ALREADY_COUNT", 0);
            for (k = 0; k < chaptNum; ++k) {
                readIndex = pref.getInt("CHAPTER_NAME_" + chaptNameStr + "_ALREADY_" + k, 0);
                FlagManager.read(chaptNameStr, readIndex);
            }
        }
        // Label names and states are stored as pairs sharing the position i, written in the same
        // order by saveCommon.
        int labelNum = pref.getInt("LABEL_NUM", 0);
        String chapterNameStr = "";
        int labelState = 0;
        for (i = 0; i < labelNum; ++i) {
            chapterNameStr = pref.getString("LABEL_KEY_" + i, "");
            labelState = pref.getInt("LABEL_VALUE_" + i, 0);
            FlagManager.putLabel(chapterNameStr, labelState);
        }
        //GlobalFlag読み出し
        int globalNum = pref.getInt("GLOBAL_NUM", 0);
        // Each global flag is a pair GLOBAL_KEY_i and GLOBAL_VALUE_i passed to FlagManager.set; a
        // missing pair member reads as id 0 or false.
        int globalId = 0;
        boolean globalValue = false;
        for (i = 0; i < globalNum; ++i) {
            globalId = pref.getInt("GLOBAL_KEY_" + i, 0);
            globalValue = pref.getBoolean("GLOBAL_VALUE_" + i, false);
            FlagManager.set(FlagManager.FlagType.GLOBAL, globalId, globalValue);
        }
        //全スロットで共通の設定値をロード
        messageSpeed = pref.getInt(MESSAGE_SPEED, 2);
        // These defaults of 2 apply on first start and after clear, when the keys are absent.
        autoSpeed = pref.getInt(AUTO_SPEED, 2);
        bgmVolume = pref.getInt(BGM_VOLUME, 2);
        seVolume = pref.getInt(SE_VOLUME, 2);
        opacity = pref.getInt(OPACITY, 2);
        opening = pref.getBoolean(OPENING, true);
        vibration = pref.getBoolean(VIBRATION, true);
        buttonHide = pref.getBoolean(BUTTON_HIDE, false);
        buttonArrange=pref.getBoolean(BUTTON_ARRANGE,false);
        // Without a saved choice, low textures default on when the heap limit from maxMemory, in
        // bytes, is below 36700160 (35 MiB).
        lowTexture = pref.getBoolean(LOW_TEXTURE, Runtime.getRuntime().maxMemory() < 36700160);
        allSkip = pref.getBoolean(ALL_SKIP, false);
        systemSound=pref.getBoolean(SYSTEM_SOUND,false);
        rubyMode = pref.getBoolean(RUBY_MODE, true);
        //ボタンコンフィグ
        final int keyNum = pref.getInt("KEYCONFIG_NUM", 0);
        // Cleared first so a reload replaces the map instead of merging with entries already in
        // memory.
        keyConfig.clear();
        for(int idx = 0; idx < keyNum; ++idx) {
            String menu = pref.getString("KEYCONFIG_MENU_" + idx, "");
            int key = pref.getInt("KEYCONFIG_KEYCODE_" + idx, 0);
            keyConfig.put(menu, key);
        }
        //キャラ個別ボイス音量
        int count = pref.getInt("VOICE_NUM", 0);
        // VOICE_KEY_i holds the voice id as text and the value key uses that id, not i:
        // VOICE_KEY_0="12" points to VOICE_VALUE_12. Empty keys are skipped; a non-numeric key
        // makes parseInt throw NumberFormatException.
        String key;
        Integer value;
        voiceVolume.clear();
        for(i = 0; i < count; ++i) {
            key = pref.getString("VOICE_KEY_" + i, "");
            if (!key.equals("")) {
                value = pref.getInt("VOICE_VALUE_" + key, 4);
                voiceVolume.put(Integer.parseInt(key), value);
            }
        }
        //追加コンテンツ解放
        activate=pref.getBoolean(ACTIVATE,false);
        episode01=pref.getBoolean(EPISODE_01,false);
        episode02=pref.getBoolean(EPISODE_02,false);
        episode03=pref.getBoolean(EPISODE_03,false);
        episode04=pref.getBoolean(EPISODE_04,false);
        episode05=pref.getBoolean(EPISODE_05,false);
        episodeAppendix=pref.getBoolean(EPISODE_APPENDIX,false);
		//初回起動チェック用
        firstCheck=pref.getBoolean(FIRST_CHECK,false);
        // dlResponse defaults to "" when DL_RES was never written.
        reviewCheck=pref.getBoolean(REVIEW_CHECK,false);
		//dlResponse読み出し
        dlResponse=pref.getString("DL_RES","");
        NLog.d("SaveData", "ロードしました");
        NovelGameActivity.getActivity().removeProgress();
    }

    //共通セーブデータのセーブ
    public static void saveCommon() {
        NovelGameActivity.getActivity().showProgress("セーブ中です、電源を切らないでください");
        SharedPreferences.Editor editor = context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE).edit();
        // Only entries whose value is true are written, and k counts just those, so ALREADY_COUNT
        // matches the stored indices and load treats every stored index as read.
        Iterator<String> it = FlagManager.getInstance().readChapter.keySet().iterator();
        int i = 0;
        String chapterStr;
        while (it.hasNext()) {
            chapterStr = it.next();
            editor.putString("CHAPTER_NAME_" + i, chapterStr);
            Iterator<Integer> it2 = FlagManager.getInstance().readChapter.get(chapterStr).keySet().iterator();
            int k = 0;
            int already;
            while (it2.hasNext()) {
                already = it2.next();

                if (FlagManager.getInstance().readChapter.get(chapterStr).get(already)) {
                    editor.putInt("CHAPTER_NAME_" + chapterStr + "_ALREADY_" + k, already);
                    ++k;
                }
            }
            editor.putInt("CHAPTER_NAME_" + chapterStr + "_ALREADY_COUNT", k);
            ++i;
        }//while
        // i has counted one per chapter map, giving the bound loadCommon reads back.
        editor.putInt("CHAPTER_NUM", i);
        Iterator<String> it3 = FlagManager.getInstance().readLabel.keySet().iterator();
        i = 0;
        while (it3.hasNext()) {
            String chapterNameStr = it3.next();
            editor.putString("LABEL_KEY_" + i, chapterNameStr);
            // The value comes through FlagManager.getLabel, while the key set comes from
            // readLabel.
            int labelState = FlagManager.getLabel(chapterNameStr);
            editor.putInt("LABEL_VALUE_" + i, labelState);

            ++i;
        }//while

        editor.putInt("LABEL_NUM", i);
        //GlobalFlag保存
        Iterator<Integer> it4 = FlagManager.getInstance().globalFlag.keySet().iterator();
        i = 0;
        while (it4.hasNext()) {
            int globalN = it4.next();

            editor.putInt("GLOBAL_KEY_" + i, globalN);

            boolean globalValue = FlagManager.get(FlagManager.FlagType.GLOBAL, globalN);
            editor.putBoolean("GLOBAL_VALUE_" + i, globalValue);

            ++i;
        }//while
        editor.putInt("GLOBAL_NUM", i);
        editor.putInt(MESSAGE_SPEED, messageSpeed);
        editor.putInt(AUTO_SPEED, autoSpeed);
        editor.putInt(BGM_VOLUME, bgmVolume);
        editor.putInt(SE_VOLUME, seVolume);
        editor.putInt(OPACITY, opacity);
        editor.putBoolean(OPENING, opening);
        editor.putBoolean(VIBRATION, vibration);
        editor.putBoolean(BUTTON_HIDE, buttonHide);
        editor.putBoolean(BUTTON_ARRANGE,buttonArrange);
        editor.putBoolean(LOW_TEXTURE, lowTexture);
        editor.putBoolean(ALL_SKIP, allSkip);
        editor.putBoolean(SYSTEM_SOUND,systemSound);
        editor.putBoolean(RUBY_MODE, rubyMode);
        //ボタンコンフィグ
        String menu;
        int key;
        int j = 0;
        // HashMap order decides the numbering, which can change between saves; only the
        // menu-to-code pairing is kept.
        Iterator<String> keyIterator = keyConfig.keySet().iterator();
        while (keyIterator.hasNext()) {
            menu = keyIterator.next();
            key = keyConfig.get(menu);
            editor.putString("KEYCONFIG_MENU_" + j, menu);
            editor.putInt("KEYCONFIG_KEYCODE_" + j, key);
            ++j;
        }
        editor.putInt("KEYCONFIG_NUM", j);
        // Equals the number of loop iterations below, so the count and the numbered keys agree.
        final int voiceVolumeNum = voiceVolume.size();
        editor.putInt("VOICE_NUM", voiceVolumeNum);
        int idx = 0;
        Integer key2;
        Integer value2 = 0;
        Iterator<Integer> voiceIt = voiceVolume.keySet().iterator();
        while (voiceIt.hasNext()) {
            key2 = voiceIt.next();
            editor.putString("VOICE_KEY_" + idx, Integer.toString(key2));
            value2 = voiceVolume.get(key2);
            // The value key uses the voice id, matching how loadCommon looks it up.
            editor.putInt("VOICE_VALUE_" + key2, value2);
            ++idx;
        }
        editor.putBoolean(ACTIVATE,activate);
        editor.putBoolean(EPISODE_01,episode01);
        editor.putBoolean(EPISODE_02,episode02);
        editor.putBoolean(EPISODE_03,episode03);
        editor.putBoolean(EPISODE_04,episode04);
        editor.putBoolean(EPISODE_05,episode05);
        editor.putBoolean(EPISODE_APPENDIX,episodeAppendix);
        editor.putBoolean(FIRST_CHECK,firstCheck);
        editor.putBoolean(REVIEW_CHECK,reviewCheck);
        // If dlResponse is null, Android's putString removes DL_RES, so the next loadCommon falls
        // back to "".
        editor.putString("DL_RES",dlResponse);
        // バージョンを保存
        editor.putInt(VERSION, getVersionNumber(context));
        // commit writes synchronously before returning; the VERSION key set just above is not read
        // anywhere in this class.
        editor.commit();
        NLog.d("SaveData", "セーブしました");
        NovelGameActivity.getActivity().removeProgress();
    }

    //スロット内(imgなど)をリセット
    public static void defSlot() {
        // Clearing local flags and tips first means a following load does not merge with the
        // current session's values.
        FlagManager.clearLocal();
        for (int i = 0; i < 10; ++i) {
            clearSlot(i);
        }
        bgm = "";
        bgmNumber = "";
        bgColor = "";
        mesColor = "";
        mesType = "";
        mesWin = "";
        mesName = "";
        imgBack = "";
        flagMesAuto = "";
        kokuhaku = "";
        quakeFlag = "";
        date="";
        tips.clear();

    }

    /**
     * i must be 0 to 9; any other value throws ArrayIndexOutOfBoundsException.
     */
    public static void clearSlot(int i) {
        imgBust[i] = "";
        imgFace[i] = "";
        imgAlpha[i] = "";
        imgScale[i] = "";
        imgAnim[i] = "";
        imgEmo[i] = "";
        for (int k = 0; k < 10; ++k) {
            imgItem[i][k] = "";
        }
    }

//スロット削除
    public static void deleteSlot(int _slot) {
        // Only IS_ACTIVE is changed; the slot's other keys stay, so isActive reports false while
        // getScriptName and the other getters still return the old values.
        slot = _slot;
        String slotStr = "SLOT_" + slot + "_";
        SharedPreferences.Editor editor = context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(slotStr + "IS_ACTIVE", false);
        editor.commit();
        NLog.d("セーブデータ削除", "SLOT" + slot);
    }

    //スロットのロード
    public static void loadSlot(int _slot) {
        //各スロットの値をリセット
        defSlot();
        // Repeats the clearing defSlot already did; the reads further down then overwrite each
        // cell with the stored value or "".
        for (int i = 0; i < 10; ++i) {
            imgBust[i] = "";
            imgFace[i] = "";
            imgAlpha[i] = "";
            imgScale[i] = "";
            imgAnim[i] = "";
            imgEmo[i] = "";
            for (int k = 0; k < 10; ++k) {
                imgItem[i][k] = "";
            }
        }
        slot = _slot;
        String slotStr = "SLOT_" + slot + "_";
        SharedPreferences pref = context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
        // A slot that was never saved starts at index 0 of the script named chapter_01.
        index = pref.getInt(slotStr + "INDEX", 0);
        NLog.d("ロードします", index+"行目");
        scriptName = pref.getString(slotStr + "SCRIPTNAME", "chapter_01");
        //ローカルスイッチ読み込み
        String flagName;
        Boolean value;
        // Flag ids are stored as text; the name key has no underscore before its position while
        // the value key uses the id: LOCAL_NAME0="3" points to LOCAL_3.
        int localSize = pref.getInt(slotStr + "LOCAL_SIZE", 0);
        for (int i = 0; i < localSize; ++i) {
            flagName = pref.getString(slotStr + "LOCAL_NAME" + i, "");
            if (!flagName.equals("")) {
                // Missing values load as false, and FlagManager.set adds to the local flags
                // defSlot has just cleared.
                value = pref.getBoolean(slotStr + "LOCAL_" + flagName, false);
                FlagManager.set(FlagManager.FlagType.LOCAL, Integer.parseInt(flagName), value);
            }
        }
        //tips系
        int tipsNum = pref.getInt(slotStr + "TIPS_SIZE", 0);
        String tipsKey;
        int tipsValue;
        for (int i = 0; i < tipsNum; ++i) {
            tipsKey = pref.getString(slotStr + "TIPS_KEY_" + i, "");
            if (!tipsKey.equals("")) {
                tipsValue = pref.getInt(slotStr + "TIPS_VALUE_" + tipsKey, 0);
                tips.put(Integer.parseInt(tipsKey), tipsValue);
            }
        }

        // Each default is the field's current value, which defSlot has just set to "", so a
        // missing key yields "".
        bgm = pref.getString(slotStr + "BGM", bgm);
        bgmNumber = pref.getString(slotStr + "BGM_NUMBER", bgmNumber);
        bgColor = pref.getString(slotStr + "BG_COLOR", bgColor);
        mesColor = pref.getString(slotStr + "MES_COLOR", mesColor);
        mesType = pref.getString(slotStr + "MES_TYPE", mesType);
        mesWin = pref.getString(slotStr + "MES_WIN", mesWin);
        mesName = pref.getString(slotStr + "MES_NAME", mesName);
        imgBack = pref.getString(slotStr + "IMG_BACK", imgBack);
        flagMesAuto = pref.getString(slotStr + "FLAG_MES_AUTO", flagMesAuto);
        kokuhaku = pref.getString(slotStr + "KOKUHAKU", kokuhaku);
        quakeFlag = pref.getString(slotStr + "QUAKE_FLAG", quakeFlag);
        date=pref.getString(slotStr+"DATE",date);
        // defSlot does not reset these three, so a missing key leaves whatever the previous slot
        // or session had in memory.
        lastMes=pref.getString(slotStr+LAST_MES,lastMes);
        lastChapter=pref.getString(slotStr+LAST_CHAPTER,lastChapter);
        lastLabelTitle=pref.getString(slotStr+LAST_LABEL_TITLE,lastLabelTitle);


        for (int i = 0; i < 10; ++i) {
            imgBust[i] = pref.getString(slotStr + "IMG_BUST_" + i, "");
        }
        for (int i = 0; i < 10; ++i) {
            imgFace[i] = pref.getString(slotStr + "IMG_FACE_" + i, "");
        }
        for (int i = 0; i < 10; ++i) {
            imgAlpha[i] = pref.getString(slotStr + "IMG_ALPHA_" + i, "");
        }
        for (int i = 0; i < 10; ++i) {
            imgScale[i] = pref.getString(slotStr + "IMG_SCALE_" + i, "");
        }
        for (int i = 0; i < 10; ++i) {
            imgAnim[i] = pref.getString(slotStr + "IMG_ANIM_" + i, "");
        }
        for (int i = 0; i < 10; ++i) {
            imgEmo[i] = pref.getString(slotStr + "IMG_EMO_" + i, "");
        }

        for (int i = 0; i < 10; ++i) {
            for (int k = 0; k < 10; ++k) {
                imgItem[i][k] = pref.getString(slotStr + "IMG_ITEM_" + i + "_SLOT_" + k, "");
            }
        }
        NLog.d("Togabito SaveData", "ロードしました");
    }

    //セーブ
    public static void saveSlot(int _slot) {
        slot = _slot;
        String slotStr = "SLOT_" + slot + "_";
        SharedPreferences.Editor editor = context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE).edit();
        // Writes the current static values, so the scene state must be up to date before this
        // call.
        editor.putInt(slotStr + "INDEX", index);
        NLog.d("セーブします", index+"行目");
        editor.putString(slotStr + "SCRIPTNAME", scriptName);
        //ローカルスイッチ書き込み
        int key;
        boolean value;
        // Written as the map size, which equals the number of name keys the loop below writes.
        editor.putInt(slotStr + "LOCAL_SIZE", FlagManager.getInstance().localFlag.size());
        int idx = 0;
        Iterator<Integer> localIt = FlagManager.getInstance().localFlag.keySet().iterator();
        while (localIt.hasNext()) {
            key = localIt.next();
            editor.putString(slotStr + "LOCAL_NAME" + idx, Integer.toString(key));
            value = FlagManager.getInstance().localFlag.get(key);
            editor.putBoolean(slotStr + "LOCAL_" + key, value);
            NLog.d("LocalFlagSave", "local " + key + "←" + value);
            ++idx;
        }
        //tips
        editor.putInt(slotStr + "TIPS_SIZE", tips.size());
        Integer tipsKey;
        Integer tipsValue;
        idx = 0;
        Iterator<Integer> tipsIt = tips.keySet().iterator();
        while (tipsIt.hasNext()) {
            tipsKey = tipsIt.next();
            editor.putString(slotStr + "TIPS_KEY_" + idx, Integer.toString(tipsKey));
            tipsValue = tips.get(tipsKey);
            // The value key uses the tip id, matching the lookup in loadSlot.
            editor.putInt(slotStr + "TIPS_VALUE_" + tipsKey, tipsValue);
            ++idx;
        }
        editor.putString(slotStr + "BGM", bgm);
        editor.putString(slotStr + "BGM_NUMBER", bgmNumber);
        editor.putString(slotStr + "BG_COLOR", bgColor);
        editor.putString(slotStr + "MES_COLOR", mesColor);
        editor.putString(slotStr + "MES_TYPE", mesType);
        editor.putString(slotStr + "MES_WIN", mesWin);
        editor.putString(slotStr + "MES_NAME", mesName);
        editor.putString(slotStr + "IMG_BACK", imgBack);
        editor.putString(slotStr + "FLAG_MES_AUTO", flagMesAuto);
        editor.putString(slotStr + "KOKUHAKU", kokuhaku);
        editor.putString(slotStr + "QUAKE_FLAG", quakeFlag);
        editor.putString(slotStr + "DATE",date);
        editor.putString(slotStr+LAST_MES, lastMes);
        editor.putString(slotStr+LAST_CHAPTER,lastChapter);
        editor.putString(slotStr+LAST_LABEL_TITLE,lastLabelTitle);

        for (int i = 0; i < 10; ++i) {
            editor.putString(slotStr + "IMG_BUST_" + i, imgBust[i]);
            editor.putString(slotStr + "IMG_FACE_" + i, imgFace[i]);
            editor.putString(slotStr + "IMG_ALPHA_" + i, imgAlpha[i]);
            editor.putString(slotStr + "IMG_SCALE_" + i, imgScale[i]);
            editor.putString(slotStr + "IMG_ANIM_" + i, imgAnim[i]);
            editor.putString(slotStr + "IMG_EMO_" + i, imgEmo[i]);
            for (int k = 0; k < 10; ++k) {
                editor.putString(slotStr + "IMG_ITEM_" + i + "_SLOT_" + k, imgItem[i][k]);
            }
        }

        // IS_ACTIVE is what isActive reads, and TIME in milliseconds is what getSavedTime returns.
        editor.putBoolean(slotStr + "IS_ACTIVE", true);
        editor.putLong(slotStr + "TIME", System.currentTimeMillis());
        editor.commit();
        NLog.d("Togabito SaveData", "セーブしました");
    }

    //スロットにセーブデータがあるか否かを判定
    public static boolean isActive(int _slot) {
        // Reads straight from the file without loading the slot; false for a slot never saved or
        // one passed to deleteSlot.
        String slotStr = "SLOT_" + _slot + "_";
        return context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE).getBoolean(slotStr + "IS_ACTIVE", false);
    }

    //最終セーブ時刻を取り出す
    public static long getSavedTime(int _slot) {
        // Returns 0 for a slot that was never saved.
        String slotStr = "SLOT_" + _slot + "_";
        return context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE).getLong(slotStr + "TIME", 0);
    }
    
    //スクリプト名だけ読み込み
    public static String getScriptName(int _slot){
        // Defaults to "" here, unlike loadSlot, which falls back to chapter_01.
        String slotStr = "SLOT_" + _slot + "_";
        SharedPreferences pref=context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
        return pref.getString(slotStr+"SCRIPTNAME", "");
    }
    public static String getLastMes(int _slot){
        String slotStr = "SLOT_" + _slot + "_";
        SharedPreferences pref=context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
        return pref.getString(slotStr+LAST_MES, "");
    }
    public static String getLastChapter(int _slot){
        String slotStr = "SLOT_" + _slot + "_";
        SharedPreferences pref=context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
        return pref.getString(slotStr+LAST_CHAPTER, "");
    }

    /**
     * Wipes the whole RL file, every slot included, then loadCommon fills the statics with
     * defaults because all count keys now read 0. RL_SYSTEM is a different file, so the analytics
     * choice survives.
     */
    public static void clear(){
        SharedPreferences.Editor editor=context.getSharedPreferences(SAVE_NAME,Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
        loadCommon();
        FlagManager.clear();
    }


    /**
     * Gives callers the same file that the load and save methods use.
     */
    public static SharedPreferences getPreference() {
        return context.getSharedPreferences(SAVE_NAME, Context.MODE_PRIVATE);
    }

    //バージョンコードの取得
    private static final String VERSION = "VERSION";

    /**
     * Uses its own Context parameter, so it works before init; returns 0 when the package lookup
     * throws NameNotFoundException.
     */
    public static int getVersionNumber(final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        int versionNumber = 0;
        try {
            final PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);
            versionNumber = packageInfo.versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return versionNumber;
    }
    /**
     * Sets only activate, then saveCommon persists it together with all other common data.
     */
    public static void activateTrial(){
        activate=true;
        saveCommon();
    }

    /**
     * Sets exactly the flags isAllExtraActivated checks, leaving episodeAppendix unchanged, and
     * saves at once.
     */
    public static void activatePremiumExtra(){
        activate=true;
        episode01=true;
        episode02=true;
        episode03=true;
        episode04=true;
        episode05=true;
        saveCommon();
    }

    //解析許可
    private static final  String ANALYTICS = "ANALYTICS_PERMISSION";

    /**
     * The stored int has three states: absent (-1), declined (0) and accepted (1); this returns
     * true once either answer has been stored.
     */
    public static boolean getAnalyticsCheck(Context context){
        SharedPreferences save_data =context.getSharedPreferences("RL_SYSTEM", Context.MODE_PRIVATE);
        int i=save_data.getInt(ANALYTICS,-1);
        if(i==-1){
            return false;
        }
        else{
            return true;
        }
    }

    /**
     * True only for a stored value other than -1 and 0, which setAnalytics writes as 1.
     */
    public static boolean getAnalytics(Context context){
        SharedPreferences save_data =context.getSharedPreferences("RL_SYSTEM", Context.MODE_PRIVATE);
        int i=save_data.getInt(ANALYTICS,-1);
        if((i==-1)||(i==0)){
            return false;
        }
        else{
            return true;
        }
    }
    /**
     * Stores 1 or 0 and commits at once, so getAnalyticsCheck turns true after the first call.
     */
    public static void setAnalytics(boolean flag, Context context){
        SharedPreferences.Editor save_data =context.getSharedPreferences("RL_SYSTEM", Context.MODE_PRIVATE).edit();
        if(flag){
            save_data.putInt(ANALYTICS,1);
        }else{
            save_data.putInt(ANALYTICS,0);
        }

        save_data.commit();
    }
}//class
