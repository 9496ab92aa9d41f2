/*
 * A button that moves with drag deltas, each axis switchable and clamped to an optional box.
 */
package syronor.ragingloop;

public class DraggableSprite extends Button {
	public boolean scrollableX = true;
	public boolean scrollableY = true;

	public int xMin = Integer.MIN_VALUE;
	public int xMax = Integer.MAX_VALUE;
	public int yMax = Integer.MAX_VALUE;
	public int yMin = Integer.MIN_VALUE;

	public DraggableSprite(int x, int y, Texture normalImage, int priority) {
		super(x, y, normalImage, priority);
	}

	/**
	 * タッチしている時に呼び出される関数
	 */
	public void isCaptured() {

	}

	/**
	 * Subtracts the deltas, then clamps. For example, x=100, deltaX=30 and xMin=80 give 70, which
	 * is clamped to 80. The default bounds are the int limits, so nothing is clamped until they
	 * are set.
	 */
	public final void onScroll(double deltaX, double deltaY) {
		if (scrollableX) {
			x -= deltaX;
		}
		if (scrollableY) {
			y -= deltaY;
		}
		if (x > xMax)
			x = xMax;
		if (y > yMax)
			y = yMax;

		if (x < xMin)
			x = xMin;
		if (y < yMin)
			y = yMin;
		// Runs after clamping but receives the raw deltas, not the distance actually moved.
		onScrollTask(deltaX, deltaY);
	}

	public void onScrollTask(double deltaX, double deltaY) {

	}
}
