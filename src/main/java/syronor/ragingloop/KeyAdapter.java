/*
 * Moves keyboard focus between registered buttons. Each button gets a link record holding its up,
 * down, left and right targets, kept both in a set and in a map keyed by the button. Links come
 * from add and setWithButton, from setAutoOrder (nearest button by weighted distance) and from
 * setReverseOrder (fills missing return links). onArrowKey follows the selected button's link, or
 * picks a starting button when nothing is selected, and select rebuilds a frame window drawn over
 * the chosen button. clear or remove drops all links, the selection and the frame.
 */
package syronor.ragingloop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import syronor.ragingloop.object.FreesizeWindow;

/**
 * キー操作でフォーカスを移動する為のオブジェクト
 *
 */
public class KeyAdapter extends Sprite implements IArrowKeyListener {

    /**
     * Every link record ever added, walked by setReverseOrder; adding a button again puts a second
     * record here while the map keeps only the newest, so the older record still takes part in
     * setReverseOrder.
     */
    HashSet<ArrayObject> arrayMatrix = new HashSet<ArrayObject>();
    /**
     * Lookup from button to its current record; select only accepts buttons that are keys here,
     * and onArrowKey and setWithButton read links through it.
     */
    HashMap<Button, ArrayObject> buttonDictionary = new HashMap<Button, ArrayObject>();

    // 現在選択されているボタン
    Button select = null;
    // 基準となるボタン
    Button first = null;
    /**
     * Starting buttons per direction, read by onArrowKey only while nothing is selected; a null
     * one falls back to first.
     */
    Button upFirst, downFirst, leftFirst, rightFirst;

    /**
     * Window drawn over the selected button, rebuilt on each selection and removed by clear or
     * select(null).
     */
    FreesizeWindow selectFrame;

    public KeyAdapter(){
        super(0,0,null,0);
    }

    /**
     * キーが移動可能なオブジェクト
     *
     */
    class ArrayObject{
        Button button;
        /**
         * Targets may hold any object, but onArrowKey and setReverseOrder only follow values that
         * are Buttons; anything else is stored and ignored.
         */
        Object up,down,left,right;

        public ArrayObject(Button button,Object up,Object down,Object left,Object right){
            this.button = button;
            this.up = up;
            this.down = down;
            this.left = left;
            this.right = right;
        }
    }

    public static KeyAdapter defaultKeyAdapter(){
        return null;
    }

    /**
     * Does nothing without a selection; the old frame is removed before the new one is built so
     * only one stays on screen.
     */
    public void selectFrame(){
        if(select == null) return;

        if(selectFrame != null){
            selectFrame.remove();
        }
        // Priority one above the button draws the frame over it; the size is the button's scaled
        // size cut to int, e.g. width 100 at scale 1.5 gives 150.
        selectFrame = new FreesizeWindow(select.x, select.y, null, select.priority + 1, (int)(select.width * select.scaleValueX), (int)(select.height * select.scaleValueY));
        // Without a parent the frame is built but not added to any model.
        if(parent != null){
            parent.add(selectFrame);
        }
        selectFrame.setVisible(select.visible);
    }

    /**
     * Only position and visibility follow the button; a size or scale change needs selectFrame
     * again.
     */
    public void moveFrame(){
        if(select != null && selectFrame != null){
            selectFrame.setX(select.x);
            selectFrame.setY(select.y);
            selectFrame.setVisible(select.visible);
        }
    }

    /**
     * Each callback may change the selection, so select is re-read and null-checked before every
     * step, and later steps go to whichever button is selected by then.
     */
    public void onCenterKey(){
        if(select != null){
            select.onPressed();
        }
        if(select != null){
            select.onClicked();
        }
        if(select != null){
            //移動しているかも
            select.onReleased();
        }
        if(select != null){
            select.onCanceled();
        }
        if(select != null){
            select.onCenterKey();
        }
    }
    /**
     * アダプタにボタンを登録
     * @param up
     * @param down
     * @param left
     * @param right
     */
    public void add(Button button, Object up, Object down, Object left, Object right){
        // Null buttons are ignored; the record goes into both the set and the map.
        if(button == null) return;
        // 双方向からのオブジェクトを作成
        ArrayObject aob = new ArrayObject(button, up, down, left, right);
        // 集合に追加
        arrayMatrix.add(aob);
        // 辞書に追加
        buttonDictionary.put(button, aob);
    }

    public void setWithButton(Button button,IArrowKeyListener.Direction direction,Object dest){
        if(button == null) return;
        // The button must already have been added, since its record is changed in place; a
        // direction other than the four arrow keys changes nothing.
        ArrayObject aob = buttonDictionary.get(button);
        if(direction ==IArrowKeyListener.Direction.DOWNKEY) aob.down = dest;
        else if(direction ==IArrowKeyListener.Direction.UPKEY) aob.up = dest;
        else if(direction ==IArrowKeyListener.Direction.LEFTKEY) aob.left = dest;
        else if(direction ==IArrowKeyListener.Direction.RIGHTKEY) aob.right = dest;
    }

    /**
     * A registered button becomes the selection and gets a new frame; null clears the selection
     * and removes the frame; any other unregistered button leaves everything as it is.
     */
    public void select(Button b){
        if(buttonDictionary.containsKey(b)){
            select = b;
            selectFrame();
        }else{
            if(b == null){
                select = null;
                if(selectFrame != null){
                    selectFrame.remove();
                }
            }
        }
    }

    public Button getSelect(){
        return select;
    }

    public void setFirst(IArrowKeyListener.Direction direction,Button b){
        switch(direction){
            case LEFTKEY:
                leftFirst =b;
                break;
            case RIGHTKEY:
                rightFirst =b;
                break;
            case UPKEY:
                upFirst =b;
                break;
            case DOWNKEY:
                downFirst =b;
                break;
            // Any direction outside the four arrow keys sets the general fallback instead.
            default:
                first = b;
                break;
        }
    }

    public void setFirst(Button b){
        first = b;
    }

    /**
     * 一方通行の移動経路を双方向になっているかどうかチェックする
     */
    public void setReverseOrder(){
        // Fills only empty opposite links, so an explicit link is never overwritten: if A lists B
        // as up and B has no down, B's down becomes A. Targets that are not registered Buttons are
        // skipped.
        for(ArrayObject obj:arrayMatrix){

            // 上が有効
            if(obj.up != null){
                // ボタン
                if(obj.up instanceof Button){
                    ArrayObject neighbour = buttonDictionary.get(obj.up);
                    if(neighbour != null){
                        // 下が無効
                        if(neighbour.down == null){
                            neighbour.down  = obj.button;
                        }
                    }
                }
            }
            // 下が有効
            if(obj.down != null){
                if(obj.down instanceof Button){
                    ArrayObject neighbour = buttonDictionary.get(obj.down);
                    if(neighbour != null){
                        if(neighbour.up == null) neighbour.up = obj.button;
                    }
                }
            }
            // 左が有効
            if(obj.left != null){
                if(obj.left instanceof Button){
                    ArrayObject neighbour = buttonDictionary.get(obj.left);
                    if(neighbour != null){
                        if(neighbour.right == null) neighbour.right = obj.button;
                    }
                }
            }
            // 右が有効
            if(obj.right != null){
                if(obj.right instanceof Button){
                    ArrayObject neighbour = buttonDictionary.get(obj.right);
                    if(neighbour != null){
                        if(neighbour.left == null) neighbour.left = obj.button;
                    }
                }
            }
        }
    }

    public void setAutoOrder(ModelBase model){
        setAutoOrder(model,1,1);
    }
    /**
     * Collects only active Button children, in the model's child order, which decides ties and the
     * default first button.
     */
    public void setAutoOrder(ModelBase model,double weightX,double weightY){
        ArrayList<Button> list = new ArrayList<Button>();
        for(Sprite s:model.getChildren()){
            if(s instanceof Button){
                if(s.isActive){
                    list.add((Button)s);
                }
            }
        }
        setAutoOrder(list,weightX,weightY);
    }
    public void setAutoOrder(List<Button> list){
        setAutoOrder(list,1,1);
    }

    /**
     * リストにあるボタンから最短距離になるように移動先を設定する
     * @param list
     */
    public void setAutoOrder(List<Button> list,double weightX,double weightY){

        // For each button, picks the nearest other button strictly on each side by weighted
        // Manhattan distance, y growing downward. Example with weights 1: a at (0,0), b at (10,5),
        // c at (4,20); both lie right and below, b scores 15 and c 24, so b becomes both right and
        // down of a. Ties keep the earlier button, since only a smaller distance replaces it.
        for(Button a:list) {
            Button up = null;
            Button down = null;
            Button left = null;
            Button right = null;
            // A button sharing a's x is never left or right of it, and likewise for y, so a never
            // picks itself.
            for(Button b:list){

                // 右側に位置しているボタン
                if(a.x < b.x){
                    if(right == null || (getMLength(a,b,weightX,weightY) < getMLength(a,right,weightX,weightY))){
                        right = b;
                    }
                }
                if(a.x > b.x){
                    if(left == null || (getMLength(a,b,weightX,weightY) < getMLength(a,left,weightX,weightY))){
                        left = b;
                    }
                }
                if(a.y < b.y){
                    if(down == null || (getMLength(a,b,weightX,weightY) < getMLength(a,down,weightX,weightY))){
                        down = b;
                    }
                }
                if(a.y > b.y){
                    if(up == null || (getMLength(a,b,weightX,weightY) < getMLength(a,up,weightX,weightY))){
                        up = b;
                    }
                }
            }
            // Each call adds new records through add, so running this again adds a second record
            // per button to the set.
            add(a,up,down,left,right);
            // The first button in the list becomes the fallback only if none was set before.
            if(first == null){
                setFirst(a);
            }
        }

    }

    private double getMLength(Button a,Button b){
        return getMLength(a,b,1,1);
    }
    private double getMLength(Button a,Button b,double weightX,double weightY){
        // A missing button scores the largest double, so it loses every comparison.
        if(a == null || b == null) return Double.MAX_VALUE;
        // Example: a at (0,0), b at (3,4), weightX 2, weightY 1 gives 3*2 + 4*1 = 10.
        return Math.abs(a.x - b.x) * weightX + Math.abs(a.y - b.y) * weightY;
    }

    ArrayObject get(Object a){
        return buttonDictionary.get(a);
    }

    /**
     * Resets links, the selection, every starting button and the frame, so the adapter can be
     * filled again from scratch.
     */
    public void clear(){
        arrayMatrix.clear();
        buttonDictionary.clear();
        select = first = null;
        leftFirst = rightFirst = upFirst = downFirst = null;
        if(selectFrame != null){
            selectFrame.remove();
        }
        selectFrame = null;
    }


    /**
     * With nothing selected, the direction's first button (or `first`) is selected. Otherwise the
     * focus moves to the registered neighbour in that direction, if there is one.
     */
    @Override
    public void onArrowKey(Direction arrow) {
        // Up, down and left use their own starting button and any other direction uses rightFirst;
        // if that is null, first is tried, and select ignores it unless registered or clears the
        // selection if it is null.
        if(select == null){
            Button b = arrow == Direction.UPKEY ? upFirst : arrow == Direction.DOWNKEY ? downFirst
                    : arrow == Direction.LEFTKEY ? leftFirst : rightFirst;
            select(b != null ? b : first);
            return;
        }
        ArrayObject aob = buttonDictionary.get(select);
        if(aob == null) return;
        // Same mapping as above: any direction other than up, down or left reads the right link. A
        // missing or non-Button link keeps the current selection.
        Object next = arrow == Direction.UPKEY ? aob.up : arrow == Direction.DOWNKEY ? aob.down
                : arrow == Direction.LEFTKEY ? aob.left : aob.right;
        if(next instanceof Button){
            select((Button) next);
        }
    }

    /**
     * Links and the frame are cleared before the adapter itself is removed.
     */
    @Override
    public void remove() {
        clear();
        super.remove();
    }
}
