/*
 * Presents the game on an OpenGL surface that also serves as its own renderer, gesture listener
 * and pinch listener. Each frame draws the current scene model and then every model reached
 * through getNextModel, so later models in that chain appear above earlier ones. Touch, key and
 * gesture input is passed down the same chain. A scene change counts changeSceneWait down from 30
 * frames: it fades the white sprite in, swaps or pops the scene at frame 15, then fades back out,
 * and input is refused while the count is positive. SimpleTasks queued from any thread run on the
 * GL thread during each frame, and each frame then sleeps to hold about 30 frames per second. The
 * class also overlays a VideoView for movies and saves reduced JPEG screenshots.
 */
package syronor.ragingloop;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

import syronor.ragingloop.model.SplashModel;

// GLSurfaceViewの拡張と実装
public class ViewController extends GLSurfaceView implements GestureDetector.OnGestureListener, GLSurfaceView.Renderer,
        ScaleGestureDetector.OnScaleGestureListener {

    // 1秒をナノ秒に変換。一時的に使う
    private static final long ONE_SEC_TO_NANO = TimeUnit.SECONDS.toNanos(1);

    // 1ミリ秒をナノ秒に変換。一時的に使う
    private static final long ONE_MILLI_TO_NANO = TimeUnit.MILLISECONDS.toNanos(1);

    // 基準解像度
    public static final int BASE_LENGTH = 720;

    // 画面の長辺側の基準サイズ
    public static final int SCREEN_WIDTH = 1280;

    // 画面の短辺側の基準サイズ
    public static final int SCREEN_HEIGHT = 720;

    // アスペクト比
    public static final float ASPECT_RATIO = SCREEN_WIDTH / (float) SCREEN_HEIGHT;

    // テクスチャーの最大サイズ
    public static int maxTextureSize;

    // OpenGLの画面サイズ
    public static final float GL_WIDTH = 1.0F * SCREEN_WIDTH / BASE_LENGTH;
    /**
     * GL_HEIGHT works out to 1.0 and GL_WIDTH to about 1.778 (1280 / 720), the same value as
     * ASPECT_RATIO, which glOrthof uses as the horizontal half-extent.
     */
    public static final float GL_HEIGHT = 1.0F * SCREEN_HEIGHT / BASE_LENGTH;

    /**
     * onSurfaceCreated compares this against Runtime.maxMemory() converted to whole megabytes and
     * shows the unsupported-device dialog when the heap is smaller.
     */
    public static final long MINIMUM_HEAP = 24; // 必要な最小限のHEAPのサイズ MBで指定

    // 生成した幅のサイズ
    public int displayWidth;

    // 生成した高さのサイズ
    public int displayHeight;

    // フレームレート調整用
    long startTime = System.nanoTime();
    /**
     * Frame budget at 30 fps: floor(1,000,000,000 / 30) = 33,333,333 ns.
     */
    long oneCycle = (long) Math.floor(ONE_SEC_TO_NANO / 30.0D);
    /**
     * Time spent in the current frame, measured from startTime, which the previous frame set to
     * its expected wake-up time.
     */
    long elapsedTime;

    // 動画再生に使う
    private VideoView video;
    
    // 動画の真っ黒の背景
    private LinearLayout videoBackground;

    /**
     * Used as a stack whose last entry is expected to be the current scene; returnSceneNow removes
     * the last entry and reactivates the new last one.
     */
    private LinkedList<ModelBase> sceneHistory;

    // タスク登録
    private CopyOnWriteArrayList<SimpleTask> task = new CopyOnWriteArrayList<ViewController.SimpleTask>();
    // アクティビティ
    private NovelGameActivity activity;

    // シーン切り替えのフェードに使うスプライト
    public Sprite white;

    // 現在表示中のプレイ画面
    private ModelBase model;
    
    /**
     * Task execution in onDrawFrame happens only while this is true; the constructor sets it after
     * all fields are ready. It is volatile because the GL thread reads it.
     */
    public volatile boolean taskSync = false;
    
    /**
     * Screen pixels per base unit (1280x720 base screen), set in onSurfaceChanged; displayToScreen
     * and onScroll divide by it to get base units.
     */
    protected float scale = 1.0F;
    
    // X方向の描画オフセット。
    private float drawOffsetX = 0.0F;
    
    // Y方向の描画オフセット。
    private float drawOffsetY = 0.0F;

    private float touchOffsetX = 0.0F;

    private float touchOffsetY = 0.0F;
    
    public WebView webview = null;
    
    // ゲーム系入力用キーアダプタ
    private KeyAdapter staticKeyAdapter;
    
    // フリックのジェスチャーを取得するためのコード
    private GestureDetector gd;

    // ピンチイン・ピンチアウトを取得するためのコード
    private ScaleGestureDetector sgd;

    // 背景の色（青）
    private float blue;

    // 背景の色（緑）
    private float green;

    // 背景の色（赤）
    private float red;

    /**
     * Holds the GL instance from the latest onDrawFrame so that takeScreenShot's queued event can
     * draw with it; it is null until the first frame.
     */
    private GL10 mgl;

    // 押すのに適したウェイト時間。
    // 急いで押すと文章がとんでしまうので。
    // 最低6フレームくらいは待つ。
    private static final int TAP_WAIT = 6;

    // フェードアウト・フェードインそれぞれにかけるフレーム数
    private static final int TRANS_TIME = 15;

    // 中央のキーを押すのにウェイトをかける回数
    private int centerkeyTime;

    // シーン変更中はタップしないようにする
    private int changeSceneWait;

    // タップ（onSingleTapUp）に適したウェイト回数
    private int clickTime;

    // タッチ押下に適したウェイト回数
    private int pressTime;

    // タッチ解放に適したウェイト回数
    private int releaseTime;

    /**
     * When true, onDrawFrame returns before clearing the screen, so no drawing, wait-counter
     * decrement, task run, texture deletion or frame-pacing sleep happens for that call.
     */
    public boolean pauseDraw;

    // 処理全体が終わった後にSleepさせるのに使う
    long sleepTime;

    // 動画完了後に戻る先のシーン
    private ModelBase videoBackScene;

    /**
     * Decides what happens at the fade midpoint: true runs returnSceneNow and false runs
     * changeSceneNow. It also makes repeated returnScene calls do nothing while one is pending.
     */
    private boolean returnScene = false;

    /**
     * Texture last bound with glBindTexture, so putSprite can skip a rebind. onDrawFrame resets it
     * to 0 each frame, and createTargetTexture and releaseFrameBuffer keep it current.
     */
    private int textureId;
    
    // キーの振る舞いを設定。trueならデフォルトの動き。falseならキーは効かない
    public boolean keyOperate = true;
    
    // タッチの振る舞いを設定。trueならデフォルトの動き。falseならタッチは効かない
    public boolean touchOperate = true;

    // FPSの計算に使う
    private long fpsCount;

    /**
     * Walks the getNextModel chain of each history entry and collects each model whose next model
     * equals child. For example, with history [A] and chain A→B→C, findRootModel(C) returns [B]. A
     * model reached from several history entries is added once per entry.
     */
    public ArrayList<ModelBase> findRootModel(ModelBase child) {

        ArrayList<ModelBase> list = new ArrayList<ModelBase>();

        for (ModelBase m : this.sceneHistory) {
            do {
                // A model linked to itself would loop forever, so the walk from this entry stops
                // there.
                if(m.equals(m.getNextModel())) break;

                if(child.equals(m.getNextModel())) {
                    list.add(m);
                }

                m = m.getNextModel();

            } while (m != null);
        }

        return list;
    }

    /**
     * Scene chosen by changeScene; changeSceneNow consumes it and sets it back to null.
     */
    private ModelBase nextModel;

    /**
     * The old scene's onDestroy runs before the new scene's onActivate. This runs on the GL thread
     * at the fade midpoint, or on the caller's thread when changeScene is called with immediate
     * set.
     */
    private synchronized void changeSceneNow() {

        // 現在のシーンを破棄し、次のシーンの開始処理を行う
        this.model.onDestroy();
        this.model = this.nextModel;
        this.model.onActivate();

        // A scene already in the history is not appended again, so it keeps its earlier position
        // in the stack.
        if(!this.sceneHistory.contains(this.nextModel)) {

            this.sceneHistory.add(this.nextModel);
        }

        if (NovelGameActivity.isDebug(this.activity)) {
            NLog.d("changeSceneNow", this.nextModel.toString());
        }

        // 参照をクリア
        this.nextModel = null;
    }

    /**
     *  シーンをタスクとして追加
     *
     * @param target　ターゲットとするモデル
     * @param immediate 即時に変えるかどうか。軽い処理の場合のみtrueにすること
     */
    public synchronized void changeScene(ModelBase target, boolean immediate) {

        // A request made while a transition is still counting down is dropped, not queued.
        if(changeSceneWait > 0) {
            return;
        }

        // 30 frames in total: the 15 frames from 30 down to 16 fade out, 15 is the swap frame, and
        // 14 down to 0 fade back in. onDrawFrame decrements this counter only while white is
        // non-null.
        changeSceneWait = TRANS_TIME * 2;
        this.nextModel = target;
        returnScene = false;

        if (immediate) {
            changeSceneNow();
            // -1 makes every fade branch in onDrawFrame fail its range test and lets input through
            // at once, so an immediate change shows no fade.
            changeSceneWait = -1;
        }
    }

    /**
     *  シーンをタスクとして追加
     *
     * @param target
     */
    public synchronized void changeScene(ModelBase target) {
        changeScene(target, false);
        returnScene = false;
    }

    /**
     * Pops the newest history entry and reactivates the one beneath it, so the current scene is
     * expected to be the last entry. With no entry beneath it the current scene stays. It runs on
     * the GL thread at the midpoint of the fade.
     */
    private synchronized void returnSceneNow() {
        // With only one entry nothing is popped or reactivated, but the flag below is still
        // cleared.
        if(this.sceneHistory.size() > 1) {
            // 現在シーンの後処理
            this.model.onDestroy();
            this.sceneHistory.removeLast();
            this.model = this.sceneHistory.getLast();
            this.model.onActivate();
        }

        returnScene = false;
        if (NovelGameActivity.isDebug(this.activity)) {
            NLog.d("ReturnSceneNow", this.sceneHistory.toString());
        }
    }

    /**
     *  シーンをタスクとして追加
     */
    public synchronized void returnScene() {

        // Unlike changeScene, this does not test changeSceneWait. It restarts the 30-frame
        // countdown and marks the midpoint to pop the history instead of swapping to nextModel.
        if(returnScene) return;

        changeSceneWait = TRANS_TIME * 2;
        returnScene = true;

        if (NovelGameActivity.isDebug(this.activity)) {
            NLog.d("ReturnScene", this.sceneHistory.toString());
        }
    }

    /**
     * LinkedList.remove(Object) removes only the first entry equal to target.
     */
    public synchronized void removeSceneHistory(ModelBase target) {
        this.sceneHistory.remove(target);
    }

    /**
     * @param activity
     *            Activity
     */
    public ViewController(final NovelGameActivity activity) {
        // The view registers itself as renderer, so the GL thread calls onSurfaceCreated,
        // onSurfaceChanged and onDrawFrame on this object.
        super(activity);
        // Viewのセットアップ。レンダラーの指定
        setRenderer(this);

        // シーンの履歴を保存するスタックリスト
        this.sceneHistory = new LinkedList<ModelBase>();

        // アクティビティの取り込み
        this.activity = activity;

        // フリックなどのジェスチャーの監視を行う
        this.gd = new GestureDetector(this.activity.getApplicationContext(), this);

        // ピンチインなどの監視を行う
        this.sgd = new ScaleGestureDetector(this.activity, this);

        // キー入力用のアダプタ
        this.staticKeyAdapter = new KeyAdapter();

        // From this point onDrawFrame runs queued tasks.
        this.taskSync = true;
    }

    /**
     * Reduces the history to the current scene alone, so a later returnScene has nothing beneath
     * it to return to. It also empties the resource cache and requests garbage collection.
     */
    public synchronized void clearScene() {
        this.sceneHistory.clear();
        this.sceneHistory.add(this.model);
        Resource.clearChache();
        System.gc();
        NLog.d("ViewController", "シーン履歴をクリアします");
    }

    /**
     * タッチイベントの取得
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // When touch is off or a transition is counting down, the gesture detectors are not fed
        // either, so onScroll, onFling, onScale and onSingleTapUp also stay silent.
        if (!this.touchOperate) {
            return false;
        }

        if(this.changeSceneWait > 0) {
            return false;
        }

        try {
            // Both detectors see every accepted event before it is dispatched here. gd calls
            // onScroll, onFling and onSingleTapUp on this thread, and sgd calls onScale.
            this.gd.onTouchEvent(event);
            this.sgd.onTouchEvent(event);
            // 表示座標を画面座標に変換
            PointF p = this.displayToScreen(event.getX(), event.getY());

            // model is null until the first onSurfaceCreated creates the splash scene.
            if(this.model == null) return true;

            ModelBase model = this.model;
            // リスナーの上に巻き上げようとするリストの生成
            CopyOnWriteArrayList<ModelBase> list = new CopyOnWriteArrayList<ModelBase>();
            // The list runs from the current model to the end of its next-model chain. The loops
            // below walk it backwards, so the model drawn last, the topmost, gets the event first.
            do {
                list.add(model);
                model = model.getNextModel();
            } while (model != null);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // pressTime is set to TAP_WAIT after each press, and onDrawFrame lowers it by
                    // one per frame, so presses closer than 6 frames apart are ignored.
                    if(this.pressTime > 0) return false;

                    // Propagation stops after a model that returns false or is breakable. For
                    // example, with chain [A, B, C], if C returns true and is not breakable but B
                    // returns false, A never receives the press.
                    for (int i = list.size() - 1; i >= 0; i--) {

                        // 処理されなかったか、breakableなモデルで伝播を止める
                        if(!list.get(i).onPressed(p.x, p.y) || list.get(i).breakable) {
                            break;
                        }
                    }

                    // タイミングよく
                    this.pressTime = TAP_WAIT;
                    SoundResource.playSystemSE(16);

                    break;

                case MotionEvent.ACTION_UP:

                    if(this.releaseTime > 0) return false;

                    for (int i = list.size() - 1; i >= 0; i--) {

                        // 処理されなかったか、breakableなモデルで伝播を止める
                        if(!list.get(i).onReleased(p.x, p.y) || list.get(i).breakable) {
                            break;
                        }
                    }

                    // タイミングよく
                    this.releaseTime = TAP_WAIT;

                    break;
            }
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }

        // Reaching here, including after a caught exception, reports the event as consumed.
        return true;
    }
    
    /**
     * スクロール処理の取得
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // Scroll is handled as in onTouchEvent: refused while touch is off or a scene transition
        // is counting down.
        if(!this.touchOperate) {
            return false;
        }

        if(this.changeSceneWait > 0) {
            return false;
        }

        // GestureDetector can supply a null first event, and nothing can be computed without both
        // points.
        if (e1 == null || e2 == null) {
            return true;
        }

        if(this.model == null) {
            return true;
        }

        // The models are updated on the GL thread as a task with count 0, which runs exactly once
        // on the next frame. Raw pixel positions are passed as given, while the distances and the
        // converted e2 point are in base units.
        addTask(new SimpleTask(0) {
            @Override
            public void run(Object self) {
                PointF e = ViewController.this.displayToScreen(e2.getX(), e2.getY());

                ModelBase model = ViewController.this.model;
                do {
                    model.onScroll(
                            e1.getX(), // 開始地点X
                            e1.getY(), // 開始地点Y
                            e2.getX(), // 終着地点X
                            e2.getY(), // 終着地点Y
                            distanceX / ViewController.this.scale, // XのDistance
                            distanceY / ViewController.this.scale, // YのDistance
                            e.x, // e2の画面座標x
                            e.y // e2の画面座標y
                            );

                    if(model.getNextModel() == null) return;

                    model = model.getNextModel();
                } while (model != null);
            }
        });

        return false;
    }
    
    /**
     * スケール処理の取得
     */
    @Override
    public boolean onScale(final ScaleGestureDetector detector) {
        if(!this.touchOperate) {
            return false;
        }

        if(this.changeSceneWait > 0) {
            return false;
        }

        // The scale factor and focus point are copied into finals so that the task, which runs
        // later on the GL thread, reads values fixed at gesture time.
        if(this.model == null) return true;
        // スケールの取得
        // 1未満縮小、1以上がズーム
        final float scaleFactor = detector.getScaleFactor();
        final float fx = detector.getFocusX();
        final float fy = detector.getFocusY();

            // Every model in the chain receives the factor, from the current model down, during
            // the next frame.
            addTask(new SimpleTask(0){
                public void run(Object self) {
                    ModelBase model = ViewController.this.model;
                    do {
                        model.onScale(scaleFactor,fx, fy);
                        if(model.getNextModel() == null) return;
                        model = model.getNextModel();
                    } while (model != null);
                }
            });

        return true;
    }
    
    /**
     * スケール開始時の処理の取得
     */
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on to report onScale for this gesture.
        return true;
    }
    
    /**
     * スケール終了時の処理の取得
     */
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
    
    /**
     * 押下表示の取得
     */
    public void onShowPress(MotionEvent e) {
    }
    
    /**
     * タップの取得
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }
    
    /**
     * 座標調整
     * @param x
     * @param y
     * @return
     */
    public PointF displayToScreen(float x, float y) {
        // Undoes onSurfaceChanged's offset and scale. For example, on a 2400x1080 display the
        // scale is 1.5 and the X offset is 240, so a touch at (1200, 540) maps to (640, 360), the
        // centre of the 1280x720 base screen.
        return new PointF((x - this.drawOffsetX) / this.scale, (y - this.drawOffsetY) / this.scale);
    }
    
    public float screenLeft() {

        // Left edge of the visible base area when the display is narrower than 16:9, and 0
        // otherwise. For a 1440x1080 (4:3) display: (1.778 - 1.333) * 1280 / 1.778 / 2 = 160, so
        // base x from 160 to 1120 is visible.
        float left = (ASPECT_RATIO - (float) this.displayWidth/(float) this.displayHeight) * SCREEN_WIDTH / ASPECT_RATIO / 2f;

        return Math.max(left, 0);
    }
    
    public float screenRight() {

        return SCREEN_WIDTH - screenLeft();
    }
    
    public float screenTop() {
        // Goes negative only when the display is narrower than 4:3. For example, for 1200x1000
        // (aspect 1.2): 720 * (1.2 - 1.333) / 1.333 = -72, so top is -36 and screenBottom returns
        // 756. Aspects of 4:3 or wider return 0.
        float temp = BASE_LENGTH * ((float) this.displayWidth / (float) this.displayHeight - 4f/3f) / (4f/3f);
        float top = temp /2f;

        return (top>0)? 0 : top;
    }
    
    public float screenBottom() {
        return SCREEN_HEIGHT - screenTop();
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {

        // touchOperate is not tested here because onTouchEvent stops feeding the gesture detector
        // while touch is off.
        if(this.changeSceneWait > 0) {

            return false;
        }

        ModelBase model = this.model;
        ModelBase.Dir d = ModelBase.Dir.NEUTRAL;

        // A speed above 960 px/s picks a horizontal direction. A vertical direction overrides it
        // only when its speed is above 960 and larger than the horizontal speed. For example,
        // (1200, -1000) gives RIGHT and (500, -1500) gives UP.
        if (velocityX > 960f) {
            d = ModelBase.Dir.RIGHT;
        }

        if (velocityX < -960f) {
            d = ModelBase.Dir.LEFT;
        }

        if (velocityY > 960f
                && Math.abs(velocityX) < Math.abs(velocityY)) {
            d = ModelBase.Dir.DOWN;
        }
        if (velocityY < -960f
                && Math.abs(velocityX) < Math.abs(velocityY)) {
            d = ModelBase.Dir.UP;
        }

        // Every model in the chain receives the same direction, from the current model down, with
        // no stop on handling. This runs on the caller's thread, not as a task.
        do {
            model.onFling(d);
            model = model.getNextModel();

        } while (model != null);

        return false;
    }


    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        try {
            // The activity's UI listener runs on every single tap, before any of the wait or
            // enable checks.
            this.activity.UiChangeListener();

            // Taps closer than TAP_WAIT frames apart are ignored, using the same per-frame
            // countdown as pressTime.
            if (this.clickTime > 0) {
                return false;
            }

            if(this.changeSceneWait > 0) {

                return false;
            }

            if (!this.touchOperate) {
                return false;
            }

            ModelBase model = this.model;
            PointF p = this.displayToScreen(e.getX(), e.getY());

            // リスナーの上に巻き上げようとするリストの生成
            CopyOnWriteArrayList<ModelBase> list = new CopyOnWriteArrayList<ModelBase>();
            do {
                list.add(model);
                model = model.getNextModel();
            } while (model != null);

            // Same top-first propagation as press and release: stop after a model that returns
            // false or is breakable.
            for (int i = list.size() - 1; i >= 0; i--) {

                // 処理されなかったか、breakableなモデルで伝播を止める
                if(!list.get(i).onClicked(p.x, p.y) || list.get(i).breakable) {
                    break;
                }
            }

            this.clickTime = TAP_WAIT;
        } catch (Exception e1) {
           NLog.printStackTrace(e1);
        }
        return false;
    }
    
    /**
     * 戻るボタンが押されたときの反応
     */
    public void onBackKey() {
        if(this.changeSceneWait > 0) {
            return;
        }
        // Each model receives the back key when keys are enabled globally or when its own
        // backkeyrelease flag is set, so one model can keep the back key while other keys are off.
        ModelBase model = this.model;
        do {
            // 処理を終了にする
            if (this.keyOperate || model.backkeyrelease) {

                model.onBackKey();
            }
            model = model.getNextModel();
        } while (model != null);
    }

    public void onMenuKey() {

            if(this.changeSceneWait > 0) {
                return;
            }

            //キーのON-OFF
            if (!this.keyOperate) return;

            // The menu key reaches every model in the chain, from the current model down, only
            // while keys are enabled.
            ModelBase model = this.model;
            do {
                model.onMenuKey();
                model = model.getNextModel();
            } while (model != null);
        }

    // キー入力全般
    public void onArrowKey(IArrowKeyListener.Direction direction) {
       
        if(this.changeSceneWait > 0) {
            return;
        }

        // The key adapter receives arrow keys even when keyOperate is false; only a transition in
        // progress blocks it.
        this.staticKeyAdapter.onArrowKey(direction);
        //キーのON-OFF
        if(this.keyOperate) {
            ModelBase model = this.model;
            do {
                model.onArrowKey(direction);
                model = model.getNextModel();
            } while (model != null);
        }
    }

    public void onCenterKey() {
        // Any centre key closes a playing video first, even while a transition or key wait would
        // drop the key itself.
        if (video != null) {
            removeVideoView();
        }

        if (this.centerkeyTime > 0) {
            return;
        }

        if(this.changeSceneWait > 0) {
            return;
        }

        this.staticKeyAdapter.onCenterKey();
        //キーのON-OFF
        if (this.keyOperate) {
            ModelBase model = this.model;
            do {
                model.onCenterKey();
                model = model.getNextModel();
            } while (model != null);

            // The wait is set only when the models actually received the key, so with keys
            // disabled the adapter can receive centre keys every frame.
            this.centerkeyTime = TAP_WAIT;
        }
    }

    public void onCameraKey() {

        if(this.changeSceneWait > 0) {
            return;
        }

        //キーのON-OFF
        if (this.keyOperate) {
            ModelBase model = this.model;
            
            do {
                model.onCameraKey();
                model = model.getNextModel();
            } while (model != null);
        }
    }

    /**
     * 親となるモデルの検索
     * @return
     */
    public ModelBase findParentModel(ModelBase base) {
        // Walks from the current model only, not the history. It returns null when base is not in
        // the chain or is the current model itself.
        ModelBase model = this.model;
        do {
            if(base.equals(model.getNextModel())) {
                return model;
            }
            model = model.getNextModel();
        } while (model != null);
        return null;
    }

    public KeyAdapter getStaticKeyAdapter() {
        return staticKeyAdapter;
    }

    // 課金状態の変更を各モデルに通知
    public void onPurchaseStateChanged() {
        // Every model in the current chain is notified, with no stop on handling.
        ModelBase model = this.model;
        do {
            model.onPurchaseStateChanged();
            model = model.getNextModel();
        } while (model != null);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {

        // Before the splash scene exists there is nothing to notify.
        if (this.model == null) {
            return;
        }
        ModelBase model = this.model;
        do {
            model.onWindowFocusChanged(hasWindowFocus);
            model = model.getNextModel();
        } while (model != null);

        // The video follows window focus: it pauses when focus is lost and starts again when focus
        // returns.
        if(!hasWindowFocus) {
            if(video != null)
            video.pause();
        }
        if(hasWindowFocus) {

            if(video != null)
            video.start();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        // A different GL instance means a new context, so the instance is registered and the
        // textures are reloaded into it.
        if (Resource.getGLInstance() != gl) {
            // 初回起動時に取得
            Resource.setGLInstance(gl, this);
            Resource.restoreTexture();
        }

        // テクスチャーを有効にする
        gl.glEnable(GL10.GL_TEXTURE_2D);

        // Only the very first surface creates the splash scene and its history entry; later
        // surfaces keep the scene that is already running.
        if(this.model == null) {
            this.model = new SplashModel(this.activity.getApplicationContext(), this);
            this.sceneHistory.add(this.model);
            this.model.onActivate();
        }

        // GL_MAX_TEXTURE_SIZE is saved in maxTextureSize. A value of 1280 or less triggers the
        // unsupported-device dialog, but startup continues.
        int maxSize[] = new int[1];
        gl.glGetIntegerv( GL10.GL_MAX_TEXTURE_SIZE, maxSize, 0 );
        NLog.i("onSurfaceCreated", "Max Size:"+maxSize[0]);
        maxTextureSize = maxSize[0];

        if (maxTextureSize <= SCREEN_WIDTH) {
            NovelGameActivity.showDialog("お使いの端末は非対応です(GL_MAX_TEXTURE_SIZE)");
        }

        // Integer division truncates, so, for example, a 24.9 MB limit counts as 24 and passes.
        long size = Runtime.getRuntime().maxMemory()/1024/1024;

        if(size < MINIMUM_HEAP){
            NovelGameActivity.showDialog("お使いの端末は非対応です(HEAP_SIZE)");
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        // Three layouts. Wider than 16:9 scales to the height and centres horizontally; for
        // 2400x1080 the scale is 1.5 and the X offset is 240. Between 4:3 and 16:9 also scales to
        // the height, with a negative X offset that crops the sides. Narrower than 4:3 fits a
        // 960-unit width. The viewport below then spans width - 2 * offsetX, so a negative offset
        // extends it past the window.
        double baseAspect = SCREEN_WIDTH / (double) SCREEN_HEIGHT;
        double displayAspect = width / (float) height;

        // 横に長いスタイル
        if(displayAspect > baseAspect) {
            this.scale = 1.0F * height / SCREEN_HEIGHT;
            this.drawOffsetX = (int) (width - SCREEN_WIDTH * scale) / 2;
            this.drawOffsetY = 0;
        }

        // 縦に長いスタイル
        else if(displayAspect < 4.0 / 3.0) {
            // For example, 1200x1000 gives scale 1.25, X offset (1200 - 1600) / 2 = -200 and Y
            // offset (1000 - 900) / 2 = 50, so some sides are cropped and bars appear above and
            // below.
            this.scale = 1.0F * width / 960f;
            this.drawOffsetX = (int) (width - SCREEN_WIDTH * scale) / 2;
            this.drawOffsetY = (int) (height - SCREEN_HEIGHT * scale) / 2;
        }

        // その間の比率
        else {
            this.scale = 1.0F * height / SCREEN_HEIGHT;
            this.drawOffsetX = (int) (width - SCREEN_WIDTH * scale) / 2;
            this.drawOffsetY = 0;
        }

        // screenLeft and screenTop read these sizes.
        this.displayWidth = width;
        this.displayHeight = height;

        // 描画オフセットを除いた範囲にビューポートを設定
        gl.glViewport((int)this.drawOffsetX, (int)this.drawOffsetY, (int) (width - drawOffsetX * 2), (int) (height - drawOffsetY * 2));

        // 射影行列を選択
        gl.glMatrixMode(GL10.GL_PROJECTION);
        // 座標を規定の値にセットする
        gl.glLoadIdentity();
        // The 16:9 viewport maps to x in ±ASPECT_RATIO and y in ±1, which comes to 360 base pixels
        // per GL unit in both directions.
        gl.glOrthof(-ASPECT_RATIO, +ASPECT_RATIO, -1, 1, -1f, 1.0f);
        // 射影変換をモデルビューに変える。
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        // どのバーテックスをアクティブにするか
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // どのマッピングをアクティブにするか
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        if (Resource.getGLInstance() != gl) {
            // 初回起動時に取得
            Resource.setGLInstance(gl, this);
        }

        // The unit quad is loaded once here into a direct buffer in native byte order. It stays
        // the vertex pointer for every glDrawArrays call in putSprite.
        FloatBuffer vertexBuffer;
        ByteBuffer vbb = ByteBuffer.allocateDirect(squareVertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(squareVertices);
        vertexBuffer.position(0);

        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        // Colour comes per vertex: putSprite points the colour array at each sprite's own
        // colorBuffer before drawing.
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends premultiplied-alpha colours.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // ブレンドを有効にする
        gl.glEnable(GL10.GL_BLEND);
    }

    @Override
    public void onResume() {
        // Textures are reloaded before the GL thread resumes drawing.
        Resource.restoreTexture();

        super.onResume();
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        // Stored before the pause check, so takeScreenShot has a GL instance even while drawing is
        // paused.
        this.mgl=gl;
        try {
            // pauseがかかっている場合ここで抜ける
            if(pauseDraw) {
                return;
            }

            // The clear colour comes from setColor, which other threads may call; showVideoView
            // sets it to black.
            gl.glClearColor(red, green, blue, 1f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            // Textures loaded between frames were bound on this thread, so the first sprite binds again.
            this.textureId = 0;

            // The current model draws first and each next model draws over it, so the last model
            // in the chain is topmost, matching the input order.
            ModelBase modelBase = this.model;
            
            do {
                // 内部の描画用処理を行う

                modelBase.internalFrame();

                // このモデルが保持しているシーンに所属しているアセット&スプライトを表示
                for (Sprite sp : modelBase.getChildren()) {

                    // 非表示状態の場合処理を飛ばす
                    if (!sp.isVisible()) continue;
                    // スプライトのテクスチャーがなければ処理を飛ばす
                    if (sp.getTexture() == null) continue;
                    // 一時停止がかかっている場合描画を止める
                    if (pauseDraw) continue;

                    putSprite(gl, sp, modelBase);
                }

                if(modelBase.getNextModel() == null) break;

                modelBase = modelBase.getNextModel();
            } while (modelBase != null);

            // 色の状態変更を行うWhiteSpriteを表示
            if(white != null) {

                // Fade trace: at 30 the alpha is (30 - 30) / 15 = 0, at 16 it is 14/15, at 15 the
                // scene swaps with the alpha left at 14/15, then from 14 down to 0 the alpha is
                // the count / 15, ending at 0. Negative counts change nothing.
                if(this.changeSceneWait > TRANS_TIME) {
                    // フェードアウト
                    this.white.setAlpha((TRANS_TIME * 2 - this.changeSceneWait) * 1f / TRANS_TIME);
                }

                else if(this.changeSceneWait == TRANS_TIME && returnScene == false) {
                    // モデルの上書きを行う
                    changeSceneNow();
                }

                else if(this.changeSceneWait == TRANS_TIME && returnScene == true) {
                    // モデルの上書きを行う
                    returnSceneNow();
                }

                else if (this.changeSceneWait < TRANS_TIME && this.changeSceneWait >= 0){
                    // フェードイン
                    this.white.setAlpha(this.changeSceneWait * 1f / TRANS_TIME);
                }

                // 可視状態に設定されているか
                if (!this.white.isVisible()) {
                } else if (this.white.getTexture() == null) { // 表示テクスチャーが設定されているか
                } else if (!pauseDraw) { // pauseされているか
                    putSprite(gl, this.white, null);
                }
                // This is the only place the transition counter moves, so without a white sprite a
                // pending change never happens and input stays blocked.
                this.changeSceneWait--;
            }

            // 時間管理
            this.pressTime--;
            // Each input wait counter drops by one every drawn frame and may go below zero; only
            // values above zero block input.
            this.releaseTime--;
            this.clickTime--;
            this.centerkeyTime--;

            // CopyOnWriteArrayList iterates a snapshot, so removal inside the loop does not
            // disturb it, and tasks added during the loop first run on the next frame. A task
            // created with count n ≥ 1 runs n times; with count 0 it runs once (0 → -1) and is
            // removed.
            if (taskSync) {
                // タスクを実行する
                for (SimpleTask t : this.task) {
                    t.run(t.self);
                    t.taskCount--;
                    if (t.taskCount <= 0) {
                        this.task.remove(t);
                    }
                }
            }

            // 破棄予定のテクスチャーを解放する
            List<Texture> list = Resource.getInstance(getContext()).getDestroyTexture();

            // Textures scheduled for deletion are deleted here because GL deletion must happen on
            // the GL thread. Each is removed from the pending list under its own lock.
            for(Texture t : list) {

                synchronized (t) {

                    gl.glDeleteTextures(1, new int[] {
                        t.textureId
                    }, 0);

                    Resource.getInstance(getContext()).getDestroyTexture().remove(t);
                }
            }

        } catch (Exception e) {
            NLog.printStackTrace(e);
        }

        this.fpsCount++;
        if(this.fpsCount > 30) {
            this.fpsCount = 0;

        }

        // Sleep is the budget minus the time used, at least 1 ms. For example, a 20 ms frame
        // sleeps 13 ms, while a 40 ms frame still sleeps 1 ms, so a slow frame is not made up
        // later.
        this.elapsedTime = System.nanoTime() - this.startTime;
        this.sleepTime = this.oneCycle - this.elapsedTime;

        if (this.sleepTime < ONE_MILLI_TO_NANO) {
            this.sleepTime = ONE_MILLI_TO_NANO;
        }
        
        // startTime is set to the expected wake time, so the next frame's elapsedTime excludes
        // this sleep.
        this.startTime = System.nanoTime() + this.sleepTime;
        
        try {
            // Nanoseconds become whole milliseconds; 13,333,333 ns sleeps 13 ms.
            Thread.sleep(sleepTime / 1000 / 1000);
        } catch (InterruptedException e) {
            NLog.printStackTrace(e);
        }

    }

    private void putSprite(GL10 gl, Sprite sp, ModelBase modelBase) {

          int modelX, modelY;
          double scaleValue;

          // Sprites owned by a model are shifted by its modelX/modelY and multiplied by its
          // scaleValue. A null model, used for the fade sprite, means no shift and a scale of 1.
          if(modelBase != null) {
            modelX = modelBase.modelX;
            modelY = modelBase.modelY;
            scaleValue = modelBase.scaleValue;
          }

          else {
            modelX = 0;
            modelY = 0;
            scaleValue = 1F;
          }

        Texture tex = sp.getTexture();

        // Sprites with no texture, or whose texture is not active yet, are skipped.
        if (tex == null) return;

        // テクスチャー取得時とレンダリング時の排他
        if(!tex.isActive) return;

        // 位置座標を元に戻す
        gl.glLoadIdentity();
        // Rotating 180° about Y and then 180° about Z maps (x, y) to (x, -y), which flips the Y
        // axis so base coordinates grow downward from the top-left like a bitmap. yRotate adds to
        // the Y-axis turn.
        gl.glRotatef(sp.yRotate + 180, 0f, 1f, 0f);
        gl.glRotatef(180, 0f, 0f, 1f);
        // Maps base pixels to GL units: x becomes (px - 640) / 640 * 1.778 and y becomes (py -
        // 360) / 360, so (0, 0) lands at the top-left corner. The next translation moves by half
        // the scaled sprite size, so the centred quad's top-left corner sits at the sprite
        // position and rotations turn about the sprite's centre.
        gl.glTranslatef((float) ((sp.x + sp.offsetX + modelX) * scaleValue - (BASE_LENGTH * ASPECT_RATIO / 2)) / (SCREEN_WIDTH / 2f) * ASPECT_RATIO, (float) ((sp.y + sp.offsetY + modelY) * scaleValue - (BASE_LENGTH / 2)) / (SCREEN_HEIGHT / 2f), 0);

        // 拡大率の変更
        // 左上が0基準でそこから右下にかけて移動する。拡大率に応じ移動量が左上時から比例して違う。
        gl.glTranslatef(
                (float)(sp.scaleValueX * scaleValue * sp.width) / (float) SCREEN_WIDTH * ASPECT_RATIO,
                (float)(sp.scaleValueY * sp.height * scaleValue)/ (float) SCREEN_HEIGHT,
                0
        );

        // 回転指定時
        if(sp.rotate > 0f) {
            // 角度順

            gl.glRotatef(sp.rotate,
                    0f,
                    0f,
                    1f);
        }

        // 回転指定時
        if(sp.xRotate > 0f) {
            // 角度順

            gl.glRotatef(sp.xRotate,
                    1f,
                    0,
                    0f);
        }

        // The quad spans -1 to 1, so scaling by width / 720 makes it width pixels wide at 360
        // pixels per GL unit; a 200-pixel sprite becomes 2 * 200 / 720 ≈ 0.56 GL units across.
        gl.glScalef(
            (float) (1f * sp.width / BASE_LENGTH * sp.scaleValueX * scaleValue), // 画像の幅単位 / 720
            (float) (1f * sp.height / BASE_LENGTH * sp.scaleValueY * scaleValue), // 画像の高さ単位 / 720
            1.0f
            );
            

        // Each texture supplies its own texture coordinates for the four quad vertices.
        FloatBuffer textureBuffer = tex.texcoordsBuffer;

        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);

        // Consecutive sprites that share a texture skip the rebind; the per-frame reset to 0
        // forces the first sprite of each frame to bind.
        if(this.textureId != tex.textureId) {
            // 直前と異なるテクスチャーの場合のみバインドする
            gl.glBindTexture(GL10.GL_TEXTURE_2D, tex.textureId);
            this.textureId = tex.textureId;
        }
        
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, sp.colorBuffer);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // Four vertices as a triangle strip draw the quad loaded in onSurfaceChanged.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * ディスプレイの内容をbitmapとして保存
     */
    public void takeScreenShot(final String fileName, final List<ModelBase> model) {

            // Runs on the GL thread through queueEvent. It creates a display-sized target texture
            // and framebuffer, draws the visible, textured sprites of the given models, passes the
            // pixels to saveScreen, and then frees both objects. pauseDraw is not checked here.
            queueEvent(new Runnable() {
                public void run() {
                    int copyTex = createTargetTexture(mgl, displayWidth, displayHeight);
                    int fbuf = createFrameBuffer(mgl, copyTex);

                    for(ModelBase m : model) {

                         for (Sprite sp : m.getChildren()) {

                            // 非表示状態の場合処理を飛ばす
                            if (!sp.isVisible()) continue;
                            // スプライトのテクスチャーがなければ処理を飛ばす
                            if (sp.getTexture() == null) continue;

                            putSprite(mgl, sp, m);
                        }
                    }

                    saveScreen(mgl, displayWidth, displayHeight, fileName);

                    // リソースを解放
                    releaseFrameBuffer(mgl, copyTex, fbuf);
                 }
            });
        }

    public int createFrameBuffer(GL10 gl, int copyTex) {

        // The cast throws ClassCastException if the GL instance does not implement
        // GL11ExtensionPack.
        GL11ExtensionPack glExt = (GL11ExtensionPack) gl;
        int[] buf = new int[1];
        glExt.glGenFramebuffersOES(1, buf, 0);
        int fbuf = buf[0];

        // フレームバッファオブジェクトにcopyTexを関連付ける
        glExt.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, fbuf);
        glExt.glFramebufferTexture2DOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
                GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES, GL10.GL_TEXTURE_2D,
                copyTex, 0);

        // フレームバッファオブジェクトのステータスをチェック
        int status = glExt.glCheckFramebufferStatusOES(
                GL11ExtensionPack.GL_FRAMEBUFFER_OES);

        // An incomplete framebuffer throws, with the status in hex, before the framebuffer binding
        // is restored to 0.
        if (status != GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES) {
            throw new RuntimeException(
                    "Framebuffer is not complete: "
                    + Integer.toHexString(status));
        }

        // フレームバッファオブジェクトを元に戻す
        glExt.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, 0);

        return fbuf;
    }

    public void releaseFrameBuffer(GL10 gl, int copyTex, int fbuf) {

        GL11ExtensionPack glExt = (GL11ExtensionPack) gl;
        // The texture is deleted before the framebuffer; the line below keeps putSprite's bind
        // cache from trusting the deleted id.
        gl.glDeleteTextures(1, new int[] {
                copyTex
        }, 0);
        // A deleted bound texture leaves 0 bound.
        if (this.textureId == copyTex) this.textureId = 0;
        glExt.glDeleteFramebuffersOES(1, new int[] {
                fbuf
        }, 0);
    }

    /**
     * 描画先のテクスチャを作成する。
     *
     * @param gl
     *            GL10
     * @param w
     *            テクスチャの幅
     * @param h
     *            テクスチャの高さ
     */
    private int createTargetTexture(GL10 gl, int w, int h) {

        // The texture is sized to the next power of two on each side; for a 1920x1080 display it
        // allocates 2048x2048. Null data reserves storage without uploading pixels.
        int texture[] = { 0 };

        // アライメント1で作成することにより、NPOTサイズに対応させる。
        gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
        // テクスチャの生成
        gl.glGenTextures(1, texture, 0);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
        // Records the bind so putSprite's cache matches the texture bound here.
        this.textureId = texture[0];

        // テクスチャ画像の割り当て
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, roundup2(w),
                roundup2(h), 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);

        // フィルタモードの設定
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_LINEAR);

        // テクスチャラップモードの設定
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
                GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
                GL10.GL_CLAMP_TO_EDGE);

        // アライメントを戻しておく
        gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 4);

        // The caller owns the returned id and frees it through releaseFrameBuffer.
        return texture[0];
    }

    public void saveScreen(GL10 gl, int width, int height, String fileName){
        if (gl != null) {
            // The alignment is set back to 4 at the end only when gl is non-null; a null gl does
            // nothing at all.
            gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);

            // 4 bytes per pixel for RGBA; 1920x1080 needs 8,294,400 bytes.
            ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
            buf.order(ByteOrder.nativeOrder());
            buf.position(0);
            // glReadPixels starts at the bottom-left, so rows arrive bottom-up; one pass of the
            // reduction below flips them back.
            gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buf);

            Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mBitmap.copyPixelsFromBuffer(buf);

            // 縮小を数回に分けて行う
            Matrix mtrx = new Matrix();
            // Reduces to 128 pixels wide in four equal steps, each with factor (128 /
            // width)^(1/4). For 1920 wide this is (1/15)^(1/4) ≈ 0.508 per step, giving 128x72
            // from a 1920x1080 capture.
            double power = 4f;

            double target = 128 / (double)width;
            double scale = Math.exp(Math.log(target) / power);

            mtrx.postScale((float) scale, (float) (scale));
            Bitmap result = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), mtrx, true);

            // The loop runs 3 more steps after the first, 4 in all. postScale adds to the same
            // matrix, and only the last pass (i = 2, equal to power / 2) carries the vertical
            // flip, so the image is flipped exactly once.
            for (int i = 0; i < (int) power -1; i++) {

                if (i == power / 2) {
                    mtrx.postScale(1, -1);
                }

                result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), mtrx, true);
            }

            FileOutputStream fos = null;
            try {
                // Written to the app's private files directory as fileName plus ".jpg" at JPEG
                // quality 100.
                fos = new FileOutputStream(NovelGameActivity.getActivity().getFileStreamPath("").getAbsolutePath() + "/" + fileName +".jpg");
                result.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            } catch (FileNotFoundException e) {
                NLog.printStackTrace(e);

            } finally{
                if(fos != null){
                    try {
                        fos.close();
                    } catch (IOException e) {
                        NLog.printStackTrace(e);
                    }
                }
            }
            // Only the full-size capture is recycled here.
            mBitmap.recycle();
            gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 4);
        }
    }

    public void showVideoView(final String title, final ModelBase returnModel) {

            // The base path comes from the "RL_SYSTEM" preferences, defaulting to "/", and the
            // title is appended to it with no separator added.
            final String filepath = this.activity.getSharedPreferences("RL_SYSTEM", 0).getString("FILE_PATH", "/");

            // removeVideoView later changes to this scene through a GL-thread task and then clears
            // it.
            this.videoBackScene = returnModel;

            // handlerを使ってUIスレッドに任せる
            NovelGameActivity.post(new Runnable() {
                public void run() {

                    activity.getWindow().setFormat(PixelFormat.TRANSPARENT);
                    // Touching the video closes it, then lets the VideoView handle the touch as
                    // usual.
                    video = new VideoView(activity) {
                        // タッチすると動画を閉じる
                        @Override
                        public boolean onTouchEvent(MotionEvent event) {
                            removeVideoView();
                            return super.onTouchEvent(event);
                        }
                    };
                    // ナビゲーションバーを隠す
                    video.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

                    video.setVideoPath(filepath + title);
                    video.setFocusable(true);
                    // 完了後にシーンを戻す処理
                    video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            removeVideoView();
                        }
                    });

                    if (videoBackground != null) removeVideoView();

                    videoBackground = new LinearLayout(activity);
                    videoBackground.addView(video,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.MATCH_PARENT));
                    videoBackground.setGravity(Gravity.CENTER);
                    videoBackground.setBackgroundColor(Color.BLACK);

                    // 背景色を黒にする
                    setColor(0f, 0f, 0f);

                    // The black layout holding the video goes into the activity's frame, and the
                    // GL view is hidden until removeVideoView shows it again.
                    activity.addFrameView(videoBackground);
                    setVisibility(View.INVISIBLE);
                    // Playback starts only once the media is prepared; the toast text is chosen by
                    // exact file name, and other names keep the default text.
                    video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            video.start();
                            String song = "レイジングループ";

                            if (title.equals("OP.mp4")) {
                                song = "♪キリノネガイ";
                            }

                            if (title.equals("ED.mp4")) {
                                song = "♪Last Acceleration";
                            }

                            if (title.equals("LOOP.mp4")) {
                                song = "ん……？";
                            }

                            NovelGameActivity.showToast(song);
                        }
                    });
                    // Background music is stopped when the video view is set up.
                    SoundResource.stopBGM();
                }
            });
    }

    public void removeVideoView() {
        // Does nothing when no video exists. View work is posted to the UI thread, and background
        // music is stopped when the video exists.
        if(this.video != null) {
            // handlerを使ってUIスレッドに任せる
            NovelGameActivity.post(new Runnable() {

                @Override
                public void run() {
                    if (video != null) {
                        video.stopPlayback();
                        video.setOnCompletionListener(null);
                        video = null;
                    }

                    setVisibility(View.VISIBLE);
                    if (videoBackground != null) {
                        activity.removeFrameView(videoBackground);
                        videoBackground = null;
                    }

                    // The scene change runs as a once-only task on the GL thread. changeScene
                    // drops it if a transition is still counting down, and the return scene is
                    // cleared in either case.
                    addTask(new SimpleTask(0) {
                        @Override
                        public void run(Object self) {
                            // 動画の後に戻るシーンへ切り替える
                            if (videoBackScene != null) {
                                changeScene(videoBackScene);
                                videoBackScene = null;
                            }
                        }
                    });
                }
            });
            SoundResource.stopBGM();
        }
    }

    /**
     * Any thread may add a task; it first runs during the next onDrawFrame while taskSync is true.
     */
    public void addTask(SimpleTask task) {
        this.task.add(task);
    }
    
    /**
     * 異なるスレッドから色を指定する
     * @param red
     * @param green
     * @param blue
     */
    public void setColor(float red, float green, float blue) {
        // Takes effect as the clear colour on the next onDrawFrame.
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * スクロールが出現した際にはこの処理を呼び出す
     */
    public void enableScrollGesture() {
    }

    public abstract class ControllerCallBack {
        public abstract void finished();
    }

    /**
     * 2のべき乗に切り上げる
     * @param value
     * @return
     */
    int roundup2(int value)
    {
        // Negative input returns 0. Inputs above 2^30 overflow to Integer.MIN_VALUE.
        if (value < 0) {
            return 0;
        }
        // Subtracting 1 first keeps exact powers of two unchanged: 1024 → 1023 → 1023 → 1024,
        // while 1080 → 1079 → 2047 → 2048. Input 0 becomes -1, stays -1 and returns 0.
        --value;
        value |= value >> 1;
        value |= value >> 2;
        value |= value >> 4;
        value |= value >> 8;
        value |= value >> 16;

        return value+1;
    }

    /**
     * OpenGLの頂点です
     */
    // 注意点。Bitmapの座標系は左上が原点だけど、OPENGLの座標系は左下が原点。
    static final float squareVertices[] = {
        -1.0F , -1.0F, //点１
        1.0F, -1.0F, //点２
        -1.0F  , 1.0F, //点３
        1.0F , 1.0F //点４
    };

    static int count;

    /**
     * Work to run on the GL thread from onDrawFrame. run receives whatever object setSelf stored,
     * and taskCount sets how many frames the task runs.
     */
    public abstract class SimpleTask extends GameObject {
        public SimpleTask(int taskCount) {
            super();
            this.taskCount = taskCount;
        }

        /**
         * Decremented after each run; the task is removed once it reaches 0 or less, so 0 and 1
         * both mean a single run.
         */
        protected int taskCount;

        /**
         * Passed to run on every execution; it stays null unless setSelf is called.
         */
        protected Object self;

        public SimpleTask setSelf(Object self) {
            this.self = self;
            return this;
        }
        public abstract void run(Object self);
    }
}
