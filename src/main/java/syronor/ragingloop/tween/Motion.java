/*
 * Base for a frame-driven animation of one sprite, held only through a weak reference. A subclass
 * computes its value for nowStep, then calls internalFrame here, which advances the counter. Once
 * the counter passes step, the motion either restarts (when looping) or hands next to the owning
 * Tween and removes itself. setNext links motions both ways, create walks back to the first, and
 * repeat points this motion at the first so the chain cycles.
 */
package syronor.ragingloop.tween;

import java.lang.ref.WeakReference;

import syronor.ragingloop.GameObject;
import syronor.ragingloop.Sprite;

public abstract class Motion extends GameObject {
    
    protected WeakReference<Sprite> spr;
    
    Tween parent;

    Motion next;
    Motion prev;

    int step;
    int nowStep;

    boolean loop;
    
    Motion() {
    }
    
    public Motion(Sprite spr, int step) {
        this.spr = new WeakReference<Sprite>(spr);
        this.step = step;
        // Counting starts at 1: with step 3 the frames evaluate 1, 2 and 3, and the third one
        // finishes.
        nowStep = 1;
    }
    
    void skip() {
        nowStep = step;
    }
    
    @Override
    public void internalFrame() {
    
        nowStep++;
        if (nowStep > step && step > 0) {
            // After the reset, a looping motion replays steps 0..step and returns without calling
            // super.internalFrame on that frame.
            nowStep = 0;
            if (loop) {
                //ループの場合は次の開始。
                return;
            }
            //次を発動させる。

            if (next != null && parent != null) {
                parent.add(next);
            }
            //自分を削除
            remove();
        }

        super.internalFrame();
        
    }
    
    public void remove() {
        parent.remove(this);
    }
    
    public Motion setLoop(boolean loop) {
        this.loop = loop;
        return this;
    }
    
    public Motion setNext(Motion next) {
        this.next = next;
        next.prev = this;
        return next;
    }

    public Motion create() {
        Motion head = this;

        //先頭までさかのぼる
        for (;;) {
            if (head.prev == null) break;
            head = head.prev;
        }
        return head;
    }

    public Motion repeat() {
 
        //前が無ければ何もしない
        if (prev == null) return this;

        Motion head = this;

        for (;;) {
            //自分or最初にたどり着いたら処理をやめる。
            Motion before = head.prev;
            if (before == null) break;
            head = before;
            // Stops once the prev chain leads back to this motion, so an already cyclic chain does
            // not spin forever.
            if (before == this) break;
        }
        //自分の次を先頭にしてループさせる
        next = head;
        return this;
    }
    
    public Sprite getSpr() {
        return spr.get();
    }

}
