/*
 * Moves a sprite along an eased path to a fixed target point. Each frame the change is recomputed
 * as target minus start, so the motion ends on endX and endY from whatever position the sprite
 * held when it began.
 */
package syronor.ragingloop.tween;

import syronor.ragingloop.Sprite;

public class MoveTo extends Motion {

    Easing.Function easing;

    double beginX;
    double beginY;
    double endX;
    double endY;

    public MoveTo(Sprite spr, double endX, double endY, int step, Easing.Function easing) {
        super(spr, step);

        beginX = spr.x;
        beginY = spr.y;

        this.endX = endX;
        this.endY = endY;
        this.easing = easing;
    }
    
    @Override
    public void internalFrame() {
        
        //最初のフレームとループで先頭に戻った時はSpriteの現在位置を開始位置として取り直す。
        if (nowStep <= 1) {
            beginX = getSpr().x;
            beginY = getSpr().y;
        }
        
        float x = (float)easing.execute(nowStep, beginX, endX - beginX, step);
        float y = (float)easing.execute(nowStep, beginY, endY - beginY, step);
        
        getSpr().x = x;
        getSpr().y = y;

        super.internalFrame();
    }
}
