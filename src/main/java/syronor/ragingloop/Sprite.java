/*
 * Sprite keeps the position, size, colour, scale, velocity and texture animation of one drawn
 * object. The model it is added to calls onActivate to record itself as parent, and remove asks
 * that parent to drop the sprite. Each internalFrame moves the sprite by vx and vy, advances the
 * animation, and rewrites colorBuffer. setAlpha and setColor rewrite colorBuffer at once; red,
 * green, blue or alpha written directly reach it on the next frame. Hit testing uses
 * hitScaleValueX/Y and ignores the drawing scale and offset.
 */
package syronor.ragingloop;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * 画面に表示される基本のオブジェクト。
 * (x, y)は左上の座標(基準 1280x720)、幅と高さはテクスチャから取る。
 * 色とアルファはcolorBufferに頂点4つ分、アルファ乗算済みで保持する
 * (ViewControllerはGL_ONE / GL_ONE_MINUS_SRC_ALPHAで描画する)。
 */
public class Sprite extends GameObject {

	public double x, y;
	/** 初期位置。restoreInitialPointで戻る */
	public double initX, initY;
	public int width, height;
	/** 小さいほど奥に描画される */
	public int priority;

	public float alpha = 1f;
	public float red = 1f, green = 1f, blue = 1f;
	public float rotate, xRotate, yRotate;

	/** 描画の拡大率。左上を基準に拡大する */
	public double scaleValueX = 1, scaleValueY = 1;
	/** 当たり判定の拡大率。左上を基準に幅と高さへ掛ける */
	public double hitScaleValueX = 1, hitScaleValueY = 1;
	/** 描画位置のずれ。当たり判定には含まない */
	public double offsetX, offsetY;
	/** 毎フレームの移動量 */
	public double vx, vy;

	public boolean visible = true;
	public boolean isActive = true;
	public ModelBase parent;

	/** アニメーションの現在のコマ */
	public int currentFrame;
	/** 現在のコマに入ってからのフレーム数 */
	public int animationTime;
	/** コマごとのフレーム数。animationFramesが0の時に使う */
	public ArrayList<Integer> animationArray;

	public FloatBuffer colorBuffer;

	private Texture texture;
	private Texture[] animation;
	private int animationFrames;

	public Sprite(double x, double y, Texture texture, int priority) {
		this.x = x;
		this.y = y;
		this.initX = x;
		this.initY = y;
		this.priority = priority;
		// 16 floats: RGBA for each of the four vertices, in a direct buffer in native byte order.
		this.colorBuffer = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// A null texture leaves width and height at 0. The colour buffer is filled before the
		// first frame.
		setTextureAuto(texture);
		updateColor();
	}

	public Texture getTexture() {
		return texture;
	}

	/** テクスチャだけを差し替える。大きさは変えない */
	public void setTexture(Texture texture) {
		this.texture = texture;
	}

	/** テクスチャを差し替え、大きさをテクスチャに合わせる */
	public void setTextureAuto(Texture texture) {
		this.texture = texture;
		if (texture != null) {
			width = texture.getWidth();
			height = texture.getHeight();
		}
	}

	/**
	 * テクスチャアニメーションを設定する。framesが0ならanimationArrayのフレーム数でコマを進める。
	 * 同じアニメーションを毎フレーム設定しても進み具合は保たれる。
	 */
	public void setAnimation(Texture[] textures, int frames) {
		this.animation = textures;
		this.animationFrames = frames;
		if (textures != null && textures.length > 0) {
			// currentFrame is not reset, so setting the same array again keeps the animation where
			// it was. The modulo keeps the index in range if the new array is shorter.
			setTexture(textures[currentFrame % textures.length]);
		}
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
		updateColor();
	}

	public void setColor(float red, float green, float blue) {
		setColor(red, green, blue, alpha);
	}

	public void setColor(float red, float green, float blue, float alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
		updateColor();
	}

	public void setRotate(float rotate) {
		this.rotate = rotate;
	}

	public void setScaleXY(double scale) {
		scaleValueX = scale;
		scaleValueY = scale;
	}

	public void setScaleValueX(double scale) {
		scaleValueX = scale;
	}

	public void setScaleValueY(double scale) {
		scaleValueY = scale;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void setInitY(double initY) {
		this.initY = initY;
	}

	public void restoreInitialPoint() {
		x = initX;
		y = initY;
	}

	public int getWidth() {
		return width;
	}

	/** 当たり判定。左上から幅と高さにhitScaleを掛けた範囲 */
	public boolean hitCheckPoint(int px, int py) {
		// Left and top edges are inside and right and bottom edges are outside. For a 16x16 sprite
		// at (100, 50), x = 115 hits and x = 116 misses.
		return px >= x && px < x + width * hitScaleValueX && py >= y && py < y + height * hitScaleValueY;
	}

	@Override
	public void onActivate(ModelBase model) {
		parent = model;
		isActive = true;
	}

	/** 親のモデルから外す */
	public void remove() {
		// The flag is cleared even when there is no parent to detach from.
		isActive = false;
		if (parent != null) {
			parent.remove(this);
		}
	}

	@Override
	public void internalFrame() {
		x += vx;
		y += vy;
		if (animation != null && animation.length > 0) {
			int frames = animationFrames;
			// With a list, each frame's duration comes from currentFrame's own entry. With [3, 1],
			// texture 0 shows for 3 frames, texture 1 for 1 frame, then the list repeats.
			if (frames <= 0 && animationArray != null && !animationArray.isEmpty()) {
				frames = animationArray.get(currentFrame % animationArray.size());
			}
			// If frames is still 0, with no fixed count and no list, animationTime is not
			// incremented and the animation stays on its frame.
			if (frames > 0 && ++animationTime >= frames) {
				animationTime = 0;
				currentFrame++;
				setTexture(animation[currentFrame % animation.length]);
			}
		}
		// Button(Sprite)などはフィールドを直接書き換えるため、毎フレーム色を反映する
		updateColor();
	}

	/**
	 * Values are premultiplied: colour (1, 0.5, 0) at alpha 0.5 is written as 0.5, 0.25, 0, 0.5.
	 */
	private void updateColor() {
		colorBuffer.position(0);
		for (int i = 0; i < 4; i++) {
			colorBuffer.put(red * alpha).put(green * alpha).put(blue * alpha).put(alpha);
		}
		// Rewinding leaves the buffer ready to be read from its first float.
		colorBuffer.position(0);
	}
}
