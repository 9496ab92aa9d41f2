/*
 * Plays a scrolling credit roll built from the "credit" script, then returns to the previous
 * scene. Lines become sprites on activation and wait in a buffer. Each frame moves the shown
 * sprites up and releases the next line when waitTime drops below zero, and once the buffer is
 * empty endTime counts down to a closing notice and the exit.
 */
package syronor.ragingloop.model;

import android.content.Context;
import android.graphics.Color;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

import syronor.ragingloop.ModelBase;
import syronor.ragingloop.Resource;
import syronor.ragingloop.Sprite;
import syronor.ragingloop.ViewController;

public class EndingModel extends ModelBase {
    
    private Script script;
    
    private CopyOnWriteArrayList<Sprite> messageSprite, messageBuffer;
    
    private int waitTime;
    
    private boolean isActive;
    
    private int scrollSpeed;
    
    private int endTime;
    
    private boolean endFlag = false;
    
    private WeakReference<MainModel> main;
    
    public EndingModel(Context context, ViewController controller, MainModel main) {
        super(context, controller);
        this.main = new WeakReference<>(main);
    }
    
    @Override
    public void onInitialize() {
        messageSprite = new CopyOnWriteArrayList<>();
        messageBuffer = new CopyOnWriteArrayList<>();
        
        script = new Script(context);
        script.parceData(script.openFile("credit"));
        
        scrollSpeed = 1;
        
        super.onInitialize();
    }
    
    @Override
    public void onActivate() {

        waitTime = 0;

        endTime = -1;
        
        scrollSpeed = 4;
        
        // Lines starting with // are skipped, %r lines are drawn yellow without the prefix, others
        // white, and all start at y 960.
        Sprite s;
        for(String str : script.parcedData) {
            s = null;
            if (str.startsWith("//")) {
            } else if (str.startsWith("%r")) {
                s = Resource.splitTextSprite(0, 960, 22, str.substring(2), 32, Color.YELLOW, ViewController.SCREEN_WIDTH, 128, false);
            } else {
                s = Resource.splitTextSprite(0, 960, 22, str, 32, Color.WHITE, ViewController.SCREEN_WIDTH, 128, false);
            }
            if (s != null) messageBuffer.add(s);
        }


        super.onActivate();
        
        isActive = true;
    }
    
    @Override
    public boolean onReleased(float x, float y) {
        // Each tap toggles scroll speed between 4 and 12.
        if (scrollSpeed == 12) {
            scrollSpeed = 4;
        } else {
            scrollSpeed = 12;
        }
        return false;
    }

    @Override
    public void internalFrame() {
        super.internalFrame();
        
        if (!isActive) return;
        
        for(Sprite sprite : messageSprite) {
            sprite.y -= scrollSpeed;
        }
        
        // Resetting waitTime to 60 releases a line every 16 frames at speed 4, 64 px apart, or
        // every 6 frames at speed 12, 72 px apart.
        if (waitTime < 0 && messageBuffer.size() > 0) {
            Sprite sprite = messageBuffer.remove(0);
            messageSprite.add(sprite);
            add(sprite);
            waitTime = 60;
        }
        
        if (messageBuffer.size() <= 0 && endTime <= 0) {
            endTime = 1024;
        }
        
        // endTime starts at 1024 and steps by at most 12, so it always passes through 1..29; the
        // notice then holds for 240 wait units, 60 frames at speed 4.
        if (endTime < 30 && endTime > 0 && !endFlag) {
            add(Resource.splitTextSprite(0, 0, 50, "(C)2015 SYRONOR @n(C)2015 dwango ", 60, Color.WHITE, ViewController.SCREEN_WIDTH, ViewController.SCREEN_HEIGHT, Resource.TextAlign.CENTER));
            endFlag = true;
            waitTime = 240;
            scrollSpeed = 4;
        }

        waitTime -= scrollSpeed;
        endTime -= scrollSpeed;
        if (endFlag && waitTime <= 0) {
            
            if (main.get() != null) main.get().returnOperate = true;
            
            controller.returnScene();
        }
    }
}
