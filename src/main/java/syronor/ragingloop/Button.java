/*
 * A sprite that reacts to touch through hook methods. onPressed swaps in the pressed texture and
 * onCanceled restores the normal one, while onReleased, onClicked and onCenterKey are empty for
 * subclasses. Here enabled only gates the pressed-texture swap; the sound pool and breakable flag
 * are just stored for callers.
 */
package syronor.ragingloop;

import android.media.SoundPool;

/**
 * ボタン
 * 
 * タッチしたときに何かが起こるスプライトです
 */
public class Button extends Sprite {
	boolean enabled = true;

	/** 押された時の画像 */
	Texture pressedImage = null;

	Texture normalImage;

	protected SoundPool sound = null;

	/** このボタンが他のボタンを押せない場合はfalseを設定します。（スクロールビューやボタンに設定有り） */ 
	public boolean breakable=true;
	
	
	public Button(double x, double y, Texture normalImage, int priority) {
		super(x, y, normalImage, priority);
		this.normalImage = normalImage;
	}

	/**
	 * Copies position, texture, priority, size, colour, alpha, rotation, scale, hit scale, offsets
	 * and velocity. normalImage stays null, so onCanceled restores nothing until setNormalImage is
	 * called.
	 */
	public Button(Sprite sprite) {
		super(sprite.x, sprite.y, sprite.getTexture(), sprite.priority);
		width=sprite.width;
		height=sprite.height;
		this.alpha = sprite.alpha;
		this.animationTime = sprite.animationTime;
		this.blue = sprite.blue;
		this.green = sprite.green;
		this.hitScaleValueX = sprite.hitScaleValueX;
		this.hitScaleValueY = sprite.hitScaleValueY;
		this.offsetX = sprite.offsetX;
		this.offsetY = sprite.offsetY;
		this.red = sprite.red;
		this.rotate = sprite.rotate;


		this.scaleValueX = sprite.scaleValueX;
		this.scaleValueY = sprite.scaleValueY;

		this.vx = sprite.vx;
		this.vy = sprite.vy;
	}

	public Button(double x, double y, Texture normalImage, Texture pressedImage, int priority) {
		// The delegated constructor already stores normalImage; this one adds the pressed texture.
		this(x, y, normalImage, priority);
		this.pressedImage = pressedImage;
		this.normalImage = normalImage;
	}

	/** ボタンが押されたときに呼び出される関数です */
	public void onPressed() {
		// A disabled button keeps its current texture when pressed.
		if (pressedImage != null&&enabled) {
			setTextureAuto(pressedImage);
		}
	}
	
	/**ボタンが離されたときに呼び出される関数です。onClickedより前に呼ばれます */
	public void onReleased(){
		
	}

	/** ボタンがクリックされたときに呼び出されます */
	public void onClicked() {

	}

	/** ボタン選択後クリックされなかった場合に呼び出される関数です */
	public void onCanceled() {
		// Restores only when both textures are set, and does not check enabled, so a swap made
		// while enabled is undone even after disabling.
		if (pressedImage != null && normalImage!=null) {
			setTextureAuto(normalImage);
		}
	}
	
	/**
	 * ボタンの有効状態を設定します
	 * 
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	/**
	 * ボタンが有効かどうか取得します
	 * 
	 * @return
	 */
	public boolean isEnabled() {
		return enabled;
	}

	public Texture getPressedImage() {
		return pressedImage;
	}

	public Texture getNormalImage() {
		return normalImage;
	}
	
	/**
	 * 押された時の画像を設定します
	 *
	 * @param pressedImage
	 */
	public void setPressedImage(Texture pressedImage) {
		this.pressedImage = pressedImage;
	}
	/**
	 * 通常時の画像を設定します
	 * 
	 * @param normalImage
	 */
	public void setNormalImage(Texture normalImage) {
		this.normalImage = normalImage;
	}

	/**
	 * 効果音をセットします
	 * @param sound
	 */
	public void setSound(SoundPool sound) {
		this.sound = sound;
	}

	/**
	 * Called when the center key is pressed; overridden by subclasses.
	 */
	public void onCenterKey() {

	}

	public SoundPool getSound() {
		return sound;
	}

}
