/*
 * Host stand-in: the Android device that runs the game, built on Robolectric. It starts the
 * program from its launcher, follows each activity that it starts, creates the GL surface
 * (1280x720) and draws frames, moving the clock on by a frame each, delivers taps through the
 * front window, keys and dialog presses as the host does, plays sound files that exist (a second
 * each), and describes what is on screen. It is the host's part only; the game runs its own code.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import syronor.ragingloop.FontTexture;
import syronor.ragingloop.ModelBase;
import syronor.ragingloop.NovelGameActivity;
import syronor.ragingloop.Sprite;
import syronor.ragingloop.SyronorAuthActivity;
import syronor.ragingloop.ViewController;
import syronor.ragingloop.model.TitleModel;

public class Game {

    public static final int WIDTH = 1280, HEIGHT = 720;
    /** One frame of the game's pacing (30 fps): the clock moves on by this much each frame. */
    public static final Duration FRAME = Duration.ofMillis(33);
    /** The device's media players, in the order the program made them. */
    private static final List<WeakReference<MediaPlayer>> players = new ArrayList<>();

    /** Activities started so far, newest last; the last one is in front. */
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /** Intents that the program started, in order. */
    public final List<Intent> intents = new ArrayList<>();
    /** What an earlier start showed is not shown again. */
    private int toastsSeen = toasts().size(), dialogsSeen = ShadowDialog.getShownDialogs().size(), intentsSeen;
    private ViewController surfaceOf;

    /** Starts the program from its launcher and follows the activities it starts. */
    public static Game start() {
        DataServer.start();
        // a sound file that exists plays for a second and completes; a missing one fails
        ShadowMediaPlayer.setMediaInfoProvider(
                s -> new File(path(s)).isFile() ? new ShadowMediaPlayer.MediaInfo(1000, 0) : null);
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(new WeakReference<>(mp)));
        Game g = new Game();
        g.launch(new Intent(Intent.ACTION_MAIN).setClassName("syronor.ragingloop",
                SyronorAuthActivity.class.getName()));
        return g;
    }

    /**
     * Starts the program and, as a user would on the first start, lets the data check download
     * the game data ("開始する" on its confirm dialog), then waits for the game activity.
     */
    public static Game play() {
        Game g = start();
        if (g.game() == null && ShadowDialog.getShownDialogs().size() > g.dialogsSeen
                && ShadowDialog.getLatestDialog() instanceof AlertDialog) {
            g.button("positive");
        }
        for (int i = 0; i < 1000 && g.game() == null; i++) {
            g.settle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        if (g.game() == null) throw new IllegalStateException("the game did not start:\n" + g.describe());
        return g;
    }

    /** Closes the program (each activity to its end) and starts it again from its launcher. */
    public Game restart() {
        for (int i = activities.size() - 1; i >= 0; i--) activities.get(i).close();
        shadowOf(Looper.getMainLooper()).idle();
        return play();
    }

    public Activity activity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    public NovelGameActivity game() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).get() instanceof NovelGameActivity) {
                return (NovelGameActivity) activities.get(i).get();
            }
        }
        return null;
    }

    public ViewController controller() {
        NovelGameActivity a = game();
        return a == null ? null : a.controller;
    }

    @SuppressWarnings("unchecked")
    public void launch(Intent intent) {
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> ac = Robolectric.buildActivity(c, intent);
            Activity previous = activity();
            activities.add(ac);
            ac.setup();
            if (previous != null && !previous.isFinishing()) {
                // the new activity covers the old one
                for (ActivityController<? extends Activity> old : activities) {
                    if (old.get() == previous) old.pause().stop();
                }
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /** Runs the main looper, then follows the activities that the program started. */
    public void settle() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Application app = org.robolectric.RuntimeEnvironment.getApplication();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                for (ActivityController<? extends Activity> ac : activities) {
                    Intent n = shadowOf(ac.get()).getNextStartedActivity();
                    if (n != null) { next = n; break; }
                }
            }
            if (next == null) break;
            intents.add(next);
            if (next.getComponent() != null
                    && next.getComponent().getClassName().startsWith("syronor.ragingloop")
                    || next.getComponent() != null
                    && next.getComponent().getClassName().startsWith("game.syronor")) {
                if (!bringBack(next)) launch(next);
                return;
            }
        }
        ensureSurface();
    }

    /**
     * CLEAR_TOP to a running activity whose manifest launch mode is not "standard": the
     * activities above it finish, and it receives the intent and comes back to the front.
     */
    private boolean bringBack(Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) return false;
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> ac = activities.get(i);
            if (ac.get().isFinishing() || !ac.get().getClass().getName().equals(intent.getComponent().getClassName())) continue;
            try {
                if (ac.get().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
                        == android.content.pm.ActivityInfo.LAUNCH_MULTIPLE) return false;
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                return false;
            }
            List<ActivityController<? extends Activity>> above = new ArrayList<>(activities.subList(i + 1, activities.size()));
            for (ActivityController<? extends Activity> a : above) if (!a.get().isFinishing()) a.pause();
            ac.newIntent(intent).restart().resume();
            for (ActivityController<? extends Activity> a : above) { a.close(); activities.remove(a); }
            settle();
            return true;
        }
        return false;
    }

    /** The host creates the GL surface once the game activity has its view. */
    private void ensureSurface() {
        ViewController c = controller();
        if (c != null && c != surfaceOf) {
            surfaceOf = c;
            surface().createSurface(WIDTH, HEIGHT);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private GameSurfaceShadow surface() {
        return (GameSurfaceShadow) Shadow.extract(controller());
    }

    /** Draws n frames (while the game has its surface), moving the clock on by a frame after each. */
    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            if (controller() != null) surface().drawFrame();
            shadowOf(Looper.getMainLooper()).idleFor(FRAME);
            settle();
        }
    }

    /** The user leaves the program (home key): the front activity is paused and stopped. */
    public void leave() {
        activities.get(activities.size() - 1).pause().windowFocusChanged(false).stop();
        settle();
    }

    /** The user comes back: the front activity is restarted and resumed. */
    public void comeBack() {
        activities.get(activities.size() - 1).restart().resume().windowFocusChanged(true);
        settle();
    }

    /** A tap at screen pixels (x, y): down, then up, delivered through the front activity's window. */
    public void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        touch(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A fling from (x0, y0) to (x1, y1) in a few moves. */
    public void fling(float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++) {
            touch(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        touch(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Not recycled: the game's gesture handling reads the event again in its next frame. */
    private void touch(MotionEvent e) {
        activity().getWindow().getDecorView().dispatchTouchEvent(e);
        settle();
    }

    /** A key press (down and up) through the front activity's key handling; name as KEYCODE_name. */
    public void key(String name) {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name.toUpperCase());
        Activity a = activity();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        settle();
    }

    /** Enters the title directly: the splash ends in the signature check of an unsigned build. */
    public void title() {
        ViewController c = controller();
        if (c == null) return;
        c.changeScene(new TitleModel(game().getApplicationContext(), c), true);
        settle();
    }

    /** Presses a button (positive, negative or neutral) of the dialog shown last. */
    public void button(String which) {
        Dialog d = ShadowDialog.getLatestDialog();
        int id = which.startsWith("pos") ? AlertDialog.BUTTON_POSITIVE
                : which.startsWith("neg") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
        ((AlertDialog) d).getButton(id).performClick();
        settle();
    }

    /** The scene chain from the current model, by class. */
    public List<ModelBase> scenes() {
        List<ModelBase> list = new ArrayList<>();
        ViewController c = controller();
        if (c == null) return list;
        try {
            Field f = ViewController.class.getDeclaredField("model");
            f.setAccessible(true);
            for (ModelBase m = (ModelBase) f.get(c); m != null && !list.contains(m); m = m.getNextModel()) {
                list.add(m);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /** What a visible sprite shows: its text for text sprites, else its texture's name. */
    public static String label(Sprite s) {
        if (s.getTexture() instanceof FontTexture) {
            try {
                Field f = FontTexture.class.getDeclaredField("message");
                f.setAccessible(true);
                String[] lines = (String[]) f.get(s.getTexture());
                return lines == null ? "\"\"" : "\"" + String.join("/", lines) + "\"";
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return s.getTexture() == null ? null : s.getTexture().path;
    }

    /** Labels of the visible sprites of every scene in the chain. */
    public List<String> shown() {
        List<String> out = new ArrayList<>();
        for (ModelBase m : scenes()) {
            for (Sprite s : m.getChildren()) {
                if (s.isVisible() && label(s) != null) out.add(label(s));
            }
        }
        return out;
    }

    public static List<Toast> toasts() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts();
    }

    public static String toastText(Toast t) {
        try {
            Field f = ShadowToast.class.getDeclaredField("text");
            f.setAccessible(true);
            return (String) f.get(Shadow.extract(t));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The path of a media player's data source. */
    static String path(DataSource s) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return (String) f.get(s);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The visible views that the program lays over the game surface, with their text or video. */
    private void views(View v, StringBuilder b) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), b);
        } else if (v != controller() && v.isShown()) {
            Class<?> c = v.getClass();
            while (c.getSimpleName().isEmpty()) c = c.getSuperclass();
            b.append("view: ").append(c.getSimpleName());
            if (v instanceof TextView) b.append(' ').append(((TextView) v).getText());
            if (v instanceof VideoView) b.append(' ').append(shadowOf((VideoView) v).getVideoPath());
            b.append('\n');
        }
    }

    /** The screen as text: scenes, visible sprites, views over the game, playing sounds, new dialogs, toasts and intents. */
    public String describe() {
        StringBuilder b = new StringBuilder();
        Activity a = activity();
        b.append("activity: ").append(a == null ? "-" : a.getClass().getSimpleName())
                .append(a != null && a.isFinishing() ? " (finished)" : "").append('\n');
        for (ModelBase m : scenes()) {
            b.append("scene ").append(m.getClass().getName().replaceAll(".*\\.", "")).append(':');
            for (Sprite s : m.getChildren()) {
                String l = label(s);
                if (s.isVisible() && l != null) {
                    b.append(' ').append(l).append('@').append((int) s.x).append(',').append((int) s.y);
                }
            }
            b.append('\n');
        }
        if (game() != null) views(game().findViewById(android.R.id.content), b);
        for (WeakReference<MediaPlayer> r : players) {
            MediaPlayer mp = r.get();
            ShadowMediaPlayer sm = mp == null ? null : Shadow.extract(mp);
            if (sm != null && sm.getState() == ShadowMediaPlayer.State.STARTED) {
                b.append("sound: ").append(path(sm.getDataSource())).append('\n');
            }
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog d = dialogs.get(dialogsSeen);
            b.append("dialog: ").append(shadowOf(d).getTitle());
            TextView msg = d.findViewById(android.R.id.message);
            if (msg != null) b.append(" | ").append(msg.getText());
            if (d instanceof AlertDialog) {
                for (int id : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    android.widget.Button bt = ((AlertDialog) d).getButton(id);
                    if (bt != null && bt.getVisibility() == android.view.View.VISIBLE) b.append(" [").append(bt.getText()).append(']');
                }
            }
            b.append('\n');
        }
        List<Toast> toasts = toasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            b.append("toast: ").append(toastText(toasts.get(toastsSeen))).append('\n');
        }
        for (; intentsSeen < intents.size(); intentsSeen++) {
            b.append("intent: ").append(intents.get(intentsSeen).toUri(0)).append('\n');
        }
        return b.toString();
    }
}
