/*
 * Jitters a sprite by writing its drawing offsets: +5 on every fourth frame, -5 two frames later,
 * unchanged on odd frames.
 */
package syronor.ragingloop.tween;

import syronor.ragingloop.Sprite;

public class Shake extends Motion {

  int frame = 0;

  public Shake(Sprite sprite) {
    super(sprite, 1);
  }

  @Override
  public void internalFrame() {

    Sprite spr = getSpr();
    if (frame % 4 == 0) {
      spr.offsetX = 5;
      spr.offsetY = 5;
    } else if (frame % 4 == 2) {
      spr.offsetX = -5;
      spr.offsetY = -5;
    }
    frame++;

  }
}
