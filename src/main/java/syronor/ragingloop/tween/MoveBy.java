package syronor.ragingloop.tween;

import syronor.ragingloop.Sprite;

public class MoveBy extends Motion {
        
    Easing.Function easing;

    double beginX;
    double beginY;
    double changeX;
    double changeY;

    public MoveBy(Sprite spr, double changeX, double changeY, int step, Easing.Function easing) {
        super(spr, step);

        this.changeX = changeX;
        this.changeY = changeY;

        // The start is read when the motion is built and again on its first frame, so a chained
        // MoveBy starts from where the sprite is when it runs.
        beginX = spr.x;
        beginY = spr.y;
        this.easing = easing;
    }
    
    @Override
    public void internalFrame() {

        float x, y;
        if (nowStep == 1) {
            beginX = getSpr().x;
            beginY = getSpr().y;
        }
        x = (float)easing.execute(nowStep, beginX, changeX, step);
        y = (float)easing.execute(nowStep, beginY, changeY, step);
        
        getSpr().x = x;
        getSpr().y = y;

        super.internalFrame();
    }
}
