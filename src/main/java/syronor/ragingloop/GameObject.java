/*
 * Base for objects run by the game loop, offering empty lifecycle hooks that subclasses override
 * as needed.
 */
package syronor.ragingloop;

public abstract class GameObject {
	/**
	 * このオブジェクトが作られてゲームループに参加するときに一度だけ呼ばれる関数です
	 */
	public void onInitialize() {

	}

	/**
	 * Stackにこのオブジェクトが登録された時に呼び出される関数です
	 * 
	 * @param model
	 */
	public void onActivate(ModelBase model) {

	}

	/**
	 * このオブジェクトが消える時に一度だけ呼ばれる関数です
	 */
	public void onDestroy() {

	}

	/**
	 * このオブジェクトがゲームループでアクティブな時に毎フレーム呼ばれる関数です
	 */
	public void internalFrame() {
	}
}
