package syronor.ragingloop.tween;

import syronor.ragingloop.Sprite;

public class RotateTo extends Motion {

  double begin = 0.0f;
  double change = 0.0f;
  Easing.Function easing;


  /**
   * 現在の角度から<code>target</code>に設定された角度との差分をアニメーションしながら<code>frame</code>フレーム
   * で遷移します。
   * 
   * @param sprite アニメーション対象スプライト
   * @param startAngle 未使用
   * @param target 終了時の角度
   * @param frame 遷移フレーム数
   * @param easing イージング関数
   */
  public RotateTo(Sprite sprite, double startAngle, double target, int frame, Easing.Function easing) {
    super(sprite, frame);
    // The start angle comes from the sprite; startAngle is ignored.
    this.begin = sprite.rotate;
    // The change is the distance to target, so begin 30 and target 90 give a change of 60.
    this.change = target - this.begin;
    this.step = frame;
    this.easing = easing;
    
  }


  @Override
  public void internalFrame() {
    double angle = easing.execute(nowStep, begin, change, step);

    this.getSpr().setRotate((int) angle);
    super.internalFrame();

  }
}
