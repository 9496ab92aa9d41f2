/*
 * Fades a sprite's alpha from begin to end: the constructor turns end into the change end - begin,
 * and each frame sets the eased alpha for the current step before Motion advances it.
 */
package syronor.ragingloop.tween;

import syronor.ragingloop.Sprite;

public class FadeTo extends Motion {
        
    Easing.Function easing;

    double change;
    double begin;

    public FadeTo(Sprite spr, double begin, double end, int step, Easing.Function easing) {
        super(spr, step);
        this.begin = begin;
        change = end - begin;
        this.step = step;
        this.easing = easing;
    }
    
    @Override
    public void internalFrame() {

        float alpha = (float)easing.execute(nowStep, begin, change, step);

        getSpr().setAlpha(alpha);

        super.internalFrame();
    }
}
