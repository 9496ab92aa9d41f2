/*
 * Base for game screens: each model owns a priority-sorted list of sprites and a link to a next
 * model, forming a chain of models layered after it. add keeps children in ascending priority so
 * the highest sits last; the touch handlers walk that list from the end, mapping screen
 * coordinates into model coordinates with scaleValue and modelX/Y, and stop at breakable buttons.
 * A pressed DraggableSprite is captured and receives scroll distances until a release or click
 * clears the capture. The chain methods append, replace, splice out or clear next models, and
 * models that join get onActivate, which cancels pressed state on their buttons.
 */
package syronor.ragingloop;

import android.content.Context;

import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 個々の画面の基本となるオブジェクト。
 * 以下の2パターンがある。
 * ・フレームに合わせて動くメインのモデルとして振る舞う場合
 * ・他のModelに重なるモデルとして振る舞う場合
 *
 */
public abstract class ModelBase implements IArrowKeyListener {
	
	public enum Dir{UP,DOWN,LEFT,RIGHT,NEUTRAL};

    private boolean initialized = false;
    protected ViewController controller;
    public int currentFrame;
    protected Resource resource;
    protected SoundResource sound;
    // 親は次のモデルへの配線を表す
    private ModelBase nextModel = null;

    public double scaleValue;    // 拡大率
    public int modelX;           // モデルX座標(スクロール座標)
    public int modelY;           // モデルY座標(スクロール座標)

    protected boolean breakable = false;
    /**
     * Kept in ascending priority order by add; the copy-on-write list lets loops run over a
     * snapshot while sprites are added or removed.
     */
    private CopyOnWriteArrayList<Sprite> children = new CopyOnWriteArrayList<Sprite>();
    /**
     * Set by onPressed to the first DraggableSprite hit; cleared by onReleased and onClicked.
     */
    protected DraggableSprite capture;

    public ModelBase myInstance;
    protected Context context;
    
    protected boolean backkeyrelease = false;

    public ModelBase(Context context, ViewController controller) {
        this.controller = controller;
        this.context = context;
        myInstance = this;
        currentFrame = 0;
        resource = Resource.getInstance(context);
        sound = SoundResource.getInstance(context);
        scaleValue = 1;
        modelX = 0;
        modelY = 0;
        // onInitialize runs inside this constructor, so an override runs before the subclass's own
        // field initializers and constructor body.
        onInitialize();
    }

    /**
     * 次に実行すべきモデルを取得する。
     * 次のモデルがない場合はnullを返す
     *
     * @return nextModel モデル
     */
    public ModelBase getNextModel() {
        return nextModel;
    }

    /**
     * 次に実行すべきモデルを設定する
     *
     */
    public void addLeafModel(ModelBase model) {
        // Walks to the last model in the chain, hangs the new one there and activates it; model
        // must not be null.
        ModelBase current = this;
        while (current.getNextModel() != null) {
            current = current.nextModel;
            if (current == null) return;
        }
        current.nextModel = model;
        model.onActivate();
    }

    /**
     * 次に実行すべきモデルを設定する
     *
     */
    public void setLeafModel(ModelBase model) {
        // Replaces the whole chain after this model; null clears it without activating anything.
        nextModel = model;
        if (nextModel != null) {
            nextModel.onActivate();
        }
    }

    /**
     * 特定のモデルを削除する
     *
     */
    public boolean removeLeafModel(ModelBase model) {
        // Splices the model out: A→B→C with B removed becomes A→C. Returns false if the model is
        // not in the chain after this one; the removed model keeps its own link and is not
        // notified.
        ModelBase current = this;

        while (current.nextModel != null) {
            if (current.nextModel == model) {
                if (model.nextModel != null) {
                    current.nextModel = model.nextModel;
                } else {
                    current.nextModel = null;
                }
                return true;
            }
            current = current.nextModel;
        }
        return false;
    }

    /**
     * 子となるモデルを削除する
     *
     * @return
     */
    public boolean removeLeafModel() {
        // Removes only the direct next model and moves its successor up: A→B→C becomes A→C.
        if (nextModel != null) {
            ModelBase current = nextModel;
            if (current.nextModel != null) {
                nextModel = current.nextModel;
            } else {
                nextModel = null;
            }
            return true;
        }
        return false;
    }

    /**
     * 子となるモデルをクリアする
     *
     */
    public void clearLeafModel() {
        nextModel = null;
    }

    /**
     * 子スプライトを追加する。
     * 優先度の高い場合は下へ配置される
     *
     */
    public synchronized void add(Sprite sprite) {
        // The sprite is activated with this model before it is placed.
        sprite.onActivate(this);
        int size = children.size();
        int ipriority = sprite.priority;
        // Insertion goes before the first child with a strictly higher priority, so equal
        // priorities keep the order they were added in. Example with [1,3,5]: 2 lands at index 1,
        // 4 at index 2 through the last-element check, and 5 or 6 at the end.
        if (size == 0) {
            children.add(sprite);
        } else {
            int i = 0;
            // The loop runs over a snapshot, so inserting does not disturb it; the last-element
            // branch does not return, but the loop ends there anyway.
            for (Sprite s : children) {

                // 一番後ろに到達した場合
                if (i == size - 1) {

                    // 現在の優先度のほうが大きい場合
                    if (s.priority > ipriority) {
                        children.add(i, sprite);
                    } else {
                        children.add(sprite);
                    }
                }
                else if (s.priority > ipriority) {

                    // 前があれば
                    if ((size - 1) > i) {
                        children.add(i, sprite);
                    } else {
                        children.add(sprite);
                    }
                    return;
                }
                i++;
            }
        }
    }

    /**
     * Removing and re-adding puts the sprite in its new sorted place and calls its onActivate
     * again.
     */
    public void changePriority(Sprite sprite, int priority) {
        remove(sprite);
        sprite.priority = priority;
        add(sprite);
    }

    /*
     * 特定のスプライトを削除する
     * @param sprite
     */
    public void remove(GameObject sprite) {
        children.remove(sprite);
    }

    /**
     * 子のスプライト一覧を取得する
     *
     * @return children 子スプライト
     */
    public synchronized CopyOnWriteArrayList<Sprite> getChildren() {
        return children;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void onInitialize() {
        initialized = true;
    }

    /**
     * モデルが有効化されるたびに実行される
     *
     */
    public void onActivate() {

        // Cancels every Button child so no pressed state carries over from the last time the model
        // was active.
        for (Sprite sprite : children) {
            if (sprite instanceof Button) {
                ((Button) sprite).onCanceled();
            }
        }
    }

    public void onDestroy() {
    }

    public void onPause() {
    }

    public void onWindowFocusChanged(boolean b) {
    }

    /**
     * Counts frames and advances each child once, in priority order.
     */
    public void internalFrame() {
        currentFrame++;
        for (Sprite sprite : getChildren()) {
            sprite.internalFrame();
        }
    }

    public synchronized boolean onPressed(float x, float y) {

        CopyOnWriteArrayList<Sprite> temp = children;

        int size = temp.size();

        boolean cont = true;
        // The highest priority, at the end of the list, is tested first. A breakable hit stops
        // onPressed for buttons below it, but they can still take the drag capture if it is free.
        // Coordinates are scaled, then offset, as the sprites are drawn: x 300, modelX 100, scale 2
        // gives 50.
        for (int i = size - 1; i >= 0; i--) {
            Sprite sprite = temp.get(i);

            if (sprite instanceof Button) {

                double ax = x / scaleValue - modelX;
                double ay = y / scaleValue - modelY;
                if (sprite.hitCheckPoint((int) ax, (int) ay)) {
                    if (((Button) sprite).isEnabled()) {
                        if (cont) ((Button) sprite).onPressed();
                    }
                    if (sprite instanceof DraggableSprite) {
                        if (capture == null) {
                            capture = (DraggableSprite) sprite;
                        }
                    }
                    if (((Button) sprite).breakable) cont = false;
                }
            }

        }
        return cont;
    }

    public void onScale(float scaleFactor, float focusX, float focusY) {
    }

    /**
     * Only enabled hit buttons get onReleased, and a breakable one stops those below it; every
     * button, hit or not, then gets onCanceled, and the capture is dropped.
     */
    public synchronized boolean onReleased(float x, float y) {
        CopyOnWriteArrayList<Sprite> temp = children;
        int size = temp.size();
        boolean cont = true;

        for (int i = size - 1; i >= 0; i--) {
            Sprite sprite = temp.get(i);
            if (!(sprite instanceof Button)) continue;

            double ax = x / scaleValue - modelX;
            double ay = y / scaleValue - modelY;
            // Same mapping as onPressed: screen position divided by scaleValue, then the model
            // offset subtracted.
            if (sprite.hitCheckPoint((int) ax, (int) ay)) {

                if (((Button) sprite).isEnabled() && cont) {
                    ((Button) sprite).onReleased();
                    if (((Button) sprite).breakable) cont = false;
                }
            }
            ((Button) sprite).onCanceled();
        }
        capture = null;
        return cont;
    }

    /**
     * Highest priority first; only enabled buttons count, and an enabled breakable hit stops
     * clicks below it. The capture is cleared here as well as in onReleased.
     */
    public synchronized boolean onClicked(float x, float y) {

        CopyOnWriteArrayList<Sprite> temp = children;

        int size = temp.size();

        boolean cont = true;

        // 途中で子が減った場合はそこで打ち切る
        for (int i = size - 1; i >= 0 && children.size() > i; i--) {
            // Reads the live list: with 5 children, if the click at index 4 removes two, index 3
            // fails the size check and the walk ends.
            Sprite sprite = children.get(i);
            if (!(sprite instanceof Button)) continue;
            if (sprite instanceof Button) {

                if (sprite.hitCheckPoint((int) (x / scaleValue - modelX), (int) (y / scaleValue - modelY))) {

                    if (((Button) sprite).isEnabled()) {
                        if (cont) ((Button) sprite).onClicked();
                        if (((Button) sprite).breakable) cont = false;
                    }

                }
            }
        }
        capture = null;
        return cont;
    }

    public void onLongPress(float x, float y) {
    }

    public void onScroll(float x0, float y0, float x1, float y1, float distanceX, float distanceY, float screenX, float screenY) {
        // Only the sprite captured in onPressed receives the scroll distance.
        if (capture != null) {
            capture.onScroll(distanceX, distanceY);
        }

    }
    public void onFling(ModelBase.Dir arrow){
    	
    }
    // 戻るキーが押されたときに呼ばれる
    public void onBackKey(){}
    
    public void onPurchaseStateChanged() {

    }
    // cameraKeyが押されたときに呼ばれる
    public void onCameraKey(){
    	
    }
    // menuKeyが押されたときに呼ばれる
    public void onMenuKey(){
    	
    }

    public void onArrowKey(IArrowKeyListener.Direction direction) {
    	
    }

    @Override
    public void onCenterKey() {

    }


    public ViewController getController() {
        return controller;
    }




    /**
     * Orders sprites by ascending priority, like add; it never returns 0, so equal priorities
     * compare as greater.
     */
    public class MyComp implements Comparator<Sprite> {
        public int compare(
                Sprite arg0, Sprite arg1) {
            int priority0 = arg0.priority;
            int priority1 = arg1.priority;
            return priority0 - priority1 >= 0 ? 1 : -1;
        }
    }
}
