/*
 * Fades a sprite's alpha by a fixed amount: each frame it evaluates the easing curve at the
 * current step, starting from begin and moving by change over step frames, then lets Motion
 * advance the step.
 */
package syronor.ragingloop.tween;

import syronor.ragingloop.Sprite;

public class FadeBy extends Motion {
        
    Easing.Function easing;

    double change;
    double begin;

    public FadeBy(Sprite spr, double begin, double change, int step, Easing.Function easing) {
        super(spr, step);
        this.begin = begin;
        this.change = change;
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
