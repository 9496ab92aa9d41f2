/*
 * Plays background music, voices and sound effects, with the players and volume settings held in
 * static fields behind a lazily created singleton. The constructor reads the base path from the
 * RL_SYSTEM preferences. create() then turns each sounddef line into a SoundObject for music or a
 * one-sound SoundPool for an effect, and builds the BGM and voice MediaPlayers. Music and voices
 * both go through play(), which swaps the data source on the given player but records state only
 * for bgmPlayer. BGM loudness combines a fade level with a master level from SaveData.bgmVolume.
 * onSuspend and onResume gate playback through the playable flag, and clear() releases everything.
 */
package syronor.ragingloop;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;

import java.util.HashMap;

import syronor.ragingloop.model.Script;
import syronor.ragingloop.object.SaveData;

public class SoundResource {
    private static SoundResource instance;


    private static Context context;
    /** BGMのプレイヤーです */
    private static MediaPlayer bgmPlayer;
    /** 音声のプレイヤーです */
    private static MediaPlayer voicePlayer;
    /**
     * Maps each SoundPool to the id returned by its single load call; playSE looks the id up by
     * pool.
     */
    private static HashMap<SoundPool, Integer> soundPool = new HashMap<>();
    /** BGMの音量です フェードイン・フェードアウトで使用します */
    private static float volume = 1f;
    /** マスターボリュームです */
    private static float masterVolume = 1f;
    /**
     * This records the last object started on bgmPlayer; voices do not change it.
     */
    private static SoundObject playing;
    /**
     * Becomes PLAY when bgmPlayer starts and STOP in stopBGM; onSuspend leaves it unchanged, so
     * onResume can tell a paused track from a stopped one.
     */
    private static Status status = Status.STOP;
    /** 外部ストレージのファイルパスです */
    private static String filePath = "/";
    /** BGMたちです */
    public HashMap<Integer, SoundObject> bgm = new HashMap<>();
    /** 効果音たちです */
    public HashMap<Integer, SoundPool> se = new HashMap<>();


    /**
     * While false, play() returns without doing anything; it is true once the constructor
     * finishes, false from onSuspend to onResume, and false after clear.
     */
    private static boolean playable;


    /**
     * resId is used for RES, a full file path for EXTERNAL, and an asset name for ASSETS.
     */
    static class SoundObject {
        enum PathType {
            EXTERNAL, RES, ASSETS
        }


        /** BGMの場合のみ使用します */
        int resId;
        String path;
        PathType type = PathType.EXTERNAL;
        float volume;
    }

    private enum Status {
        PLAY, STOP
    }

    /**
     * 音楽ファイルを準備します
     *
     * @param context
     */
    private SoundResource(Context context) {
        SoundResource.context = context;

        SharedPreferences sharedPreferences = context.getSharedPreferences("RL_SYSTEM", Context.MODE_PRIVATE);
        // FILE_PATH is the prefix for every external sound path and defaults to "/"; it is read
        // only here.
        filePath = sharedPreferences.getString("FILE_PATH", "/");
        create();

        playable = true;
    }

    private void create() {
        Script script = new Script(context);
        // Each sounddef line is comma separated: field 0 is BGM or SE, field 2 is the name under
        // sound/ without .ogg, and field 3 is the integer id. "BGM,x,title,3" maps id 3 to
        // filePath + "sound/title.ogg". Field 1 is not read.
        String[] openFile = script.openFile("sounddef").toArray(new String[0]);

        for (String str : openFile) {
            String[] split = str.split(",");

            if (split[0].equals("BGM")) {
                // A repeated id replaces the earlier entry. A BGM or SE line with fewer than four
                // fields, or a non-numeric id, throws out of the constructor; getInstance logs it
                // and leaves instance null.
                bgm.put(Integer.parseInt(split[3]), createExternalBGM("sound/" + split[2] + ".ogg"));
            } else if (split[0].equals("SE")) {
                se.put(Integer.parseInt(split[3]), loadExternalSE("sound/" + split[2] + ".ogg"));
            }
        }

        bgmPlayer = new MediaPlayer();


        voicePlayer = new MediaPlayer();
        voicePlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // A negative argument keeps the fade level, so this only reapplies the master BGM
                // volume from SaveData.
                setVolume(-1f);
            }
        });
    }

    /** リソースを破棄します */
    public static void clear() {
        // Both players and the SoundPools are released, and playable stays false until a new
        // instance or onResume.
        if (instance != null) {
            context = null;
            playable = false;

            if (bgmPlayer != null) {
                bgmPlayer.release();
            }
            if (voicePlayer != null) {
                voicePlayer.release();
            }
            for (SoundPool pool : soundPool.keySet()) pool.release();
            soundPool.clear();

            // instance is cleared last, so the next getInstance reloads sounddef and creates new
            // players.
            instance = null;
        }
    }

    /**
     * サウンドリソースを作成します
     *
     * @param context
     */
    public synchronized static SoundResource getInstance(Context context) {
        // Only the first call creates the resource; later calls ignore their context argument.
        if (instance == null) {
            try {
                instance = new SoundResource(context);
            } catch (Exception e) {
                NLog.printStackTrace(e);
            }

            return instance;
        }

        return instance;
    }

    /**
     * システムSEを再生します
     *
     * @param id 効果音の番号
     */
    public synchronized static void playSystemSE(int id) {
        // System sounds also depend on the systemSound setting, on top of the volume check in
        // playSE.
        if (SaveData.systemSound) {
            playSE(id);
        }
    }

    /**
     * SEを再生します
     *
     * @param id 効果音の番号
     */
    public synchronized static void playSE(int id) {
        // Ids that are not in se are skipped. The first call may build the whole resource set from
        // NovelGameActivity's context.
        if (getInstance(NovelGameActivity.getContext()).se.containsKey(id))
            playSE(getInstance(NovelGameActivity.getContext()).se.get(id));
    }

    /**
     * SEを再生します
     *
     * @param pool 再生するSoundPool
     */
    public synchronized static void playSE(SoundPool pool) {
        // A seVolume of 0 mutes effects; otherwise each step is 0.15, so a setting of 4 plays at
        // 0.6 on both channels.
        if (SaveData.seVolume == 0) return;

        float volume = SaveData.seVolume * .15f;

        // Priority 0, no loop, normal rate. SoundPool returns stream id 0 when playing fails, for
        // example when the sample has not finished loading.
        int streamId = pool.play(soundPool.get(pool), volume, volume, 0, 0, 1f);

        if (streamId == 0)
            NLog.e("SoundFailed", streamId + "");
    }

    /**
     * SEを読み込みます
     *
     * @param resid
     * @return 読み込んだSoundPool
     */
    @SuppressWarnings("deprecation")
    public static SoundPool loadSE(int resid) {
        // Each effect gets its own pool, limited to one stream at a time.
        SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        try {
            Integer loadedId = pool.load(context, resid, 1);
            soundPool.put(pool, loadedId);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
        return pool;
    }

    /**
     * SEを読み込みます
     *
     * @param filename 拡張子つきのファイル名を渡してください
     * @return 読み込んだSoundPool
     */
    @SuppressWarnings("deprecation")
    public static SoundPool loadAssetSE(String filename) {
        SoundPool pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        try {
            // openFd only works for assets stored uncompressed in the package; otherwise it
            // throws, and the pool is returned with no entry in soundPool.
            AssetFileDescriptor fd = context.getAssets().openFd(filename);
            Integer loadedId = pool.load(fd, 1);
            fd.close();
            soundPool.put(pool, loadedId);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
        return pool;
    }

    /**
     * SEを読み込みます
     *
     * @param filename 拡張子つきのファイル名を渡してください
     * @return 読み込んだSoundPool
     */
    public static SoundPool loadExternalSE(String filename) {
        SoundPool pool = null;
        try {
            AudioAttributes attrs = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();

            pool = new SoundPool.Builder().setAudioAttributes(attrs).setMaxStreams(1).build();
            // The path is filePath plus the name, so "base/" and "sound/a.ogg" load
            // "base/sound/a.ogg".
            int id = pool.load(filePath + filename, 1);

            soundPool.put(pool, id);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
        // pool is null only if building it threw.
        return pool;
    }

    static SoundObject createBGM(int id) {
        SoundObject bgmClass = new SoundObject();
        bgmClass.resId = id;
        bgmClass.type = SoundObject.PathType.RES;
        return bgmClass;
    }

    static SoundObject createExternalBGM(String filename) {
        SoundObject bgmClass = new SoundObject();
        // The full path is fixed when the object is created, using filePath at that moment.
        bgmClass.path = filePath + filename;
        bgmClass.type = SoundObject.PathType.EXTERNAL;
        return bgmClass;
    }

    static SoundObject createAssetBGM(String filename) {
        SoundObject bgmClass = new SoundObject();
        bgmClass.path = filename;
        bgmClass.type = SoundObject.PathType.ASSETS;
        return bgmClass;
    }


    public static void playBGM(SoundObject playSound) {
        play(playSound, false, bgmPlayer, masterVolume);
    }

    /** 音楽をループ再生します */
    public static void playLoopBGM(int id) {
        try {
            play(getInstance(context).bgm.get(id), true, bgmPlayer, masterVolume);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    /**
     * 音楽をループ再生します
     */
    public static void playLoopBGM(SoundObject bgmClass) {
        play(bgmClass, true, bgmPlayer, masterVolume);
    }


    /**
     * Shared by music and voice. Only calls on bgmPlayer update playing and status, so voices
     * never affect isPlaying, stopBGM or onResume.
     */
    private static void play(SoundObject bgmClass, boolean looping, MediaPlayer player, float volume) {
        try {
            if (!playable) return;

            // 同じ音が再生中の場合は何もしない
            if (bgmClass == playing && player.isPlaying()) {
            } else {
                // Identity is compared, not the path: playLoopBGM with the same id keeps playing,
                // while a new SoundObject for the same file restarts it. Each voice is a new
                // object, so voices always restart.
                if (player != null) {
                    if (player.isPlaying() && bgmClass != playing) {
                        player.pause();
                        player.seekTo(0);
                    }

                    // reset returns the player to idle so a new source can be set; it runs on
                    // every play that gets past the check above.
                    player.reset();
                }

                // playing is updated before the source is set, so it names the new object even if
                // opening or preparing then throws.
                if (player == bgmPlayer) playing = bgmClass;

                if (bgmClass.type == SoundObject.PathType.ASSETS) {
                    AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(bgmClass.path);
                    player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                    assetFileDescriptor.close();
                } else if (bgmClass.type == SoundObject.PathType.EXTERNAL) {
                    player.setDataSource(bgmClass.path);
                } else if (bgmClass.type == SoundObject.PathType.RES) {
                    // RES sources are addressed as an android.resource URI built from the package
                    // name and the numeric resource id.
                    String path = "android.resource://" + context.getPackageName() + "/" + bgmClass.resId;
                    player.setDataSource(context, Uri.parse(path));
                }

                // prepare is synchronous, so the file is opened and parsed on the calling thread
                // before start.
                player.prepare();
                player.setLooping(looping);

                // The caller passes the final volume: masterVolume for BGM, without the fade
                // level, and the per-character level times 0.25 for voices.
                player.setVolume(volume, volume);
                player.start();

                if (player == bgmPlayer) status = Status.PLAY;
            }
        } catch (Exception e1) {
            NLog.printStackTrace(e1);
        }
    }

    /** BGMを停止します */
    public static void stopBGM() {
        try {

            if (playing != null) {
                // status changes to STOP only if the player is playing at that moment.
                if (bgmPlayer.isPlaying()) {
                    status = Status.STOP;
                    bgmPlayer.stop();
                }
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }
    }

    public static boolean isPlaying() {
        // Reports only the BGM player, and gives false until some BGM has been started.
        if (playing != null) return bgmPlayer.isPlaying();

        return false;
    }

    /**
     * 音声を再生します
     *
     * @param path
     * @param listener
     */
    public static void playVoice(String path, String character, MediaPlayer.OnCompletionListener listener) {
        // A non-numeric character falls back to id 18. A missing volume entry is set to 4, which
        // gives 4 * 0.25 = 1.0.
        int characterId = 18;
        try {
            characterId = Integer.parseInt(character);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }

        if (SaveData.voiceVolume.get(characterId) == null) {
            SaveData.voiceVolume.put(characterId, 4);
        }

        // Voices reuse the external path builder, so they are read from filePath + "voice/" + name
        // + ".ogg".
        SoundObject voice = SoundResource.createExternalBGM("voice/" + path + ".ogg");

        // The listener is replaced on each call, so only the latest voice reports completion.
        voicePlayer.setOnCompletionListener(listener);

        play(voice, false, voicePlayer, SaveData.voiceVolume.get(characterId) * .25f);
    }

    public static void onSuspend() {
        // Requests are refused until onResume. The BGM is paused so it can continue from the same
        // position, while the voice is stopped outright.
        playable = false;

        if (playing != null) {
            if (bgmPlayer.isPlaying()) {
                bgmPlayer.pause();
            }


        }

        if (voicePlayer != null) voicePlayer.stop();
    }

    public static void onResume() {
        playable = true;

        if (playing != null) {
            // Restarts only if the last BGM was not stopped by stopBGM; isLooping covers a paused
            // looping track, because isPlaying is false while it is paused.
            if ((bgmPlayer.isLooping() || bgmPlayer.isPlaying()) && status == Status.PLAY) {
                bgmPlayer.start();
            }
        }
    }


    /** BGMの音量を変化させます 0から1の範囲に収めます */
    public static void fadeBGM(float fade) {
        // fade is a change, not a level: starting from 1, four calls with -0.25 reach 0 and a
        // fifth stays at 0. The player receives level times masterVolume.
        volume += fade;

        if (volume < 0) volume = 0f;
        if (volume > 1) volume = 1f;

        if (playing != null) {
            bgmPlayer.setVolume(volume * masterVolume, volume * masterVolume);
        }
    }

    public static void setVolume(float volume) {
        // masterVolume is recomputed from bgmVolume in steps of 0.25 on every call, so bgmVolume 4
        // gives 1.0.
        float vol = SaveData.bgmVolume * .25f;
        masterVolume = vol;
        if (volume >= 0f)
            SoundResource.volume = volume;


        if (playing != null) {
            bgmPlayer.setVolume(SoundResource.volume * vol, SoundResource.volume * vol);
        }
    }

}
