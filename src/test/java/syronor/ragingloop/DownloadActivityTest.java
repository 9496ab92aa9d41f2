/*
 * Runs DownloadActivity against the local DataServer started in setUp, which serves files from
 * DataServer.ROOT. The tests share state through the SYSTEM_SAVE_NAME preferences and the app's
 * files directory. They cover the first download after the confirm dialog, skipping when stored
 * CRCs match, resuming a partial temp file with a range request, messages for a broken or missing
 * file, and unzip refusing an entry outside its folder. The helpers open the activity, press
 * dialog buttons and read the current message, idling the main looper so that dialogs and started
 * activities are visible.
 */
package syronor.ragingloop;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import host.DataServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    /**
     * Base address of DataServer. The preference key for a file's CRC used to be this address plus
     * the file name.
     */
    static final String URL = "http://127.0.0.1:18734/";
    SharedPreferences pref;
    File dir; // FILE_PATH: Robolectric has no SD card, so internal storage

    @Before
    public void setUp() {
        DataServer.start();
        pref = RuntimeEnvironment.getApplication().getSharedPreferences(DownloadActivity.SYSTEM_SAVE_NAME, 0);
        dir = RuntimeEnvironment.getApplication().getFilesDir();
    }

    /**
     * The exact bytes the server sends for name, used both as expected content and as the CRC
     * source.
     */
    static byte[] served(String name) throws Exception {
        return Files.readAllBytes(new File(DataServer.ROOT, name).toPath());
    }

    /**
     * Lower-case hex without leading zeros, the same text form that the stored preference values
     * are compared against.
     */
    static String crc(String name) throws Exception {
        CRC32 c = new CRC32();
        c.update(served(name));
        return Long.toHexString(c.getValue());
    }

    DownloadActivity open() {
        DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // An empty string when the latest dialog is not showing, so startsWith and contains simply
        // fail.
        return d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : "";
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each started activity can be
     * observed only once.
     */
    static boolean startsGame(DownloadActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i != null && i.getComponent().getClassName().equals(NovelGameActivity.class.getName());
    }

    void write(String name, byte[] bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(bytes);
        }
    }

    @Test
    public void downloadsThroughTheServerThenSkips() throws Exception {
        // A first run with no stored state asks first, then downloads three files, as the progress
        // "(3/3)" shows. It stores the CRCs, unpacks the zips and deletes both the zip and temp.
        DownloadActivity a = open();
        assertTrue(message().startsWith("ゲーム起動に必要なデータ"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(startsGame(a));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog
                && "ファイルをダウンロードしています。(3/3)".equals(String.valueOf(shadowOf((ProgressDialog) d).getMessage()))));
        assertEquals(dir + "/", pref.getString(DownloadActivity.FILE_PATH, ""));
        assertFalse(pref.getBoolean(DownloadActivity.IS_EXTERNAL, true));
        assertEquals(crc("sound.zip"), pref.getString(URL + "sound.zip", ""));
        assertArrayEquals(served("OP.mp4"), Files.readAllBytes(new File(dir, "OP.mp4").toPath()));
        assertFalse(new File(dir, "sound.zip").exists());
        assertFalse(new File(dir, "temp").exists());
        // every sound of sounddef is where SoundResource reads it: FILE_PATH + "sound/<name>.ogg"
        for (String line : new syronor.ragingloop.model.Script(a).openFile("sounddef")) {
            assertTrue(line, new File(dir, "sound/" + line.split(",")[2] + ".ogg").isFile());
        }
        assertTrue(new File(dir, "voice/nana_001.ogg").isFile());

        // A second open with everything in place shows only its check progress. It neither asks
        // nor downloads.
        int shown = ShadowDialog.getShownDialogs().size();
        DownloadActivity again = open();
        assertTrue(startsGame(again));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size()); // only the check progress
        // the old full-URL key is copied to the file-name key
        assertEquals(crc("sound.zip"), pref.getString("sound.zip", ""));
    }

    @Test
    public void crcCheckWithStoredAndComputedValues() throws Exception {
        // The CRCs stored for both zips mark them as done, so only OP.mp4 is checked, against a
        // CRC computed from its file.
        pref.edit().putString("sound.zip", crc("sound.zip")).putString("voice.zip", crc("voice.zip")).commit();
        write("OP.mp4", served("OP.mp4"));
        assertTrue(startsGame(open()));

        // Changed content fails the check, the confirm dialog returns, and declining with the
        // negative button finishes the activity.
        write("OP.mp4", "changed".getBytes());
        DownloadActivity a = open();
        assertFalse(startsGame(a));
        assertTrue(message().startsWith("ゲーム起動に必要なデータ"));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void resumesTempFileWithRange() throws Exception {
        pref.edit().putString("sound.zip", crc("sound.zip")).putString("voice.zip", crc("voice.zip")).commit();
        byte[] op = served("OP.mp4");
        // The first 5 bytes stand as an interrupted download that the next run has to resume.
        write("temp", Arrays.copyOf(op, 5));
        DownloadActivity a = open();
        press(AlertDialog.BUTTON_POSITIVE);
        // a download from byte 0 appended to temp would make 5 + 18 bytes and fail the CRC
        assertArrayEquals(op, Files.readAllBytes(new File(dir, "OP.mp4").toPath()));
        assertTrue(startsGame(a));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void brokenFileIsDeletedAndNotFoundIsShown() throws Exception {
        pref.edit().putString("sound.zip", crc("sound.zip")).putString("voice.zip", crc("voice.zip")).commit();
        // Resuming after these 5 wrong bytes yields a file with the right length but the wrong
        // CRC. OP.mp4 and temp must both be deleted and the broken-file message shown.
        write("temp", "XXXXX".getBytes()); // a broken partial download
        DownloadActivity a = open();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(message(), message().contains("ファイルOP.mp4が壊れています"));
        assertFalse(new File(dir, "OP.mp4").exists());
        assertFalse(new File(dir, "temp").exists());
        assertFalse(startsGame(a));

        // a file the server lacks: the list names it, the server answers 404
        DownloadActivity b = open();
        // downloadPath is private, so reflection points its second entry at a name the server does
        // not have.
        java.lang.reflect.Field f = DownloadActivity.class.getDeclaredField("downloadPath");
        f.setAccessible(true);
        ((java.util.List<String>) f.get(b)).set(1, URL + "missing.mp4");
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(message(), message().startsWith("ダウンロードするためのファイルが見つかりません"));
        assertFalse(startsGame(b));
    }

    @Test
    public void unzipRefusesEntryOutsideItsFolder() throws Exception {
        File zip = new File(dir, "evil.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("../outside.ogg"));
            z.write(1);
        }
        DownloadActivity a = open();
        try {
            // unzip is called directly with a ProgressTask from the inner task classes. A ../
            // entry must throw SecurityException before anything is written.
            a.unzip(zip, a.new UnzipTask().new ProgressTask());
            fail("entry outside the folder was accepted");
        } catch (SecurityException expected) {
        }
        assertFalse(new File(dir, "outside.ogg").exists());
    }
}
