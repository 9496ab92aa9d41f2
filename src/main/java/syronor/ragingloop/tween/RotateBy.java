package syronor.ragingloop.tween;

import syronor.ragingloop.Sprite;

public class RotateBy extends Motion {

  double begin = 0.0f;
  double change = 0.0f;
  Easing.Function easing;

  /**
   * 現在の角度から<code>change</code>に設定された角度だけ<code>frame</code>フレームかけて
   * アニメーションしながら遷移します。
   * 
   * @param sprite アニメーション対象スプライト
   * @param startAngle 未使用
   * @param change 変化させる角度
   * @param frame 遷移フレーム数
   * @param easing イージング関数
   */
  public RotateBy(Sprite sprite, double startAngle, double change, int frame, Easing.Function easing) {
    super(sprite, frame);

    // 初期値・変化値の保持は、コンストラクタのみで行う
    this.begin = sprite.rotate;
    this.change = change;

    this.step = frame;
    this.easing = easing;
  }

  @Override
  public void internalFrame() {
    double angle = easing.execute(nowStep, begin, change, step);
    // The eased angle is truncated toward zero.
    this.getSpr().setRotate((int) angle);
    super.internalFrame();

  }
}
