/*
 * Callback contract for D-pad input: one call per arrow press carrying its Direction, plus a
 * separate call for the center key.
 */
package syronor.ragingloop;

public interface IArrowKeyListener {
	enum Direction {
		UPKEY, DOWNKEY, RIGHTKEY, LEFTKEY
	}

	/**
	 * 十字キーを押した時に呼び出される関数です
	 * 
	 * @param direction
	 */
	public void onArrowKey(Direction direction);

	public void onCenterKey();
}
