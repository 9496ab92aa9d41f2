/*
 * A sprite that copies its position, visibility, alpha and scale from a target each frame, placing
 * itself at the target position plus an offset. The target is held weakly, and this sprite removes
 * itself once the target has been collected.
 */
package syronor.ragingloop;

import java.lang.ref.WeakReference;

public class FollowingSprite extends Sprite {
	public WeakReference<Sprite> follow = null;
	public boolean followScale = true;
	public boolean followVisibility = true;
	public boolean followAlpha = true;
	public boolean followAlphaSqrt = false;

	/** followTarget.getX() + offsetX = this.x() */
	public double offsetX;
	/**
	 * followTarget.getY() + offsetY = this.y()
	 */
	public double offsetY;

	public FollowingSprite(double x, double y, Texture normalImage, int priority, Sprite followTarget) {
		super(x, y, normalImage, priority);
		// A weak reference, so this sprite does not keep its target alive.
		follow = new WeakReference<Sprite>(followTarget);
	}

	/**
	 * followTargetとxとyが連動するセルフ型のSpriteです。外部からのx,yの値の変更はできません。
	 *
	 * @param x
	 * @param y
	 * @param normalImage
	 * @param priority
	 * @param followTarget
	 */
	public FollowingSprite(double x, double y, Texture normalImage, int priority, Sprite followTarget, double ratioX, double ratioY) {
		this(x, y, normalImage, priority, followTarget);
		scaleValueX = followTarget.scaleValueX;
		scaleValueY = followTarget.scaleValueY;
		// Offsets scale with the target, e.g. ratioX 10 with target scale 2 gives offsetX 20.
		offsetX = followTarget.scaleValueX * ratioX;
		offsetY = followTarget.scaleValueY * ratioY;
	}

	public void internalFrame() {
		Sprite s = follow.get();
		if (s != null) {
			this.x = s.x + offsetX;
			this.y = s.y + offsetY;
			if (s.visible != visible && followVisibility) {
				if (s.visible) {
					this.visible = true;
				} else if (!s.visible) {
					this.visible = false;
				}
			}
			if (alpha != s.alpha && followAlpha) {
				// With followAlphaSqrt, a target alpha in (0, 1] is squared, e.g. 0.5 becomes
				// 0.25; other values are copied unchanged.
				if (followAlphaSqrt && s.alpha > 0 && s.alpha <= 1.0) {
					this.setAlpha(s.alpha * s.alpha);
				} else {
					this.setAlpha(s.alpha);
				}
			}
			if ((scaleValueX != s.scaleValueX || scaleValueY != s.scaleValueY) && followScale) {
				scaleValueX = s.scaleValueX;
				scaleValueY = s.scaleValueY;
			}
		} else {
			// The target has been collected, so this sprite is removed, but super.internalFrame
			// still runs below.
			remove();
		}
		super.internalFrame();
	}
}
