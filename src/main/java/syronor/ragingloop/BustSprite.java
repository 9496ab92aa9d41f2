/*
 * A bust sprite built from replaceable face parts (eye, brow, mouth, colour) plus numbered item
 * sprites. Each setter removes the old part, copies this sprite's scale onto the new one and adds
 * it to the same parent. remove() tears down every part and item before the base sprite.
 */
package syronor.ragingloop;

import java.util.HashMap;

/**
 * 表情変化をするスプライト
 */
public class BustSprite extends Sprite {

	/*
	 * eyeとかはごみがある場合あり 必ずremoveの関数を挟んでreturnしてください
	 */
	Sprite eye;// 基礎
	Sprite brow;// 眉毛
	Sprite mouth;// 口
	Sprite color;// 顔色
	HashMap<Integer, Sprite> item = new HashMap<Integer, Sprite>();// アイテム

	public BustSprite(double x, double y, Texture t, int priority) {
		super(x, y, t, priority);
	}

	public void setEye(Sprite v) {
		if (eye != null) {
			eye.remove();
		}
		eye = v;
		copyScaleTo(v);
		parent.add(v);
	}

	public void setBrow(FollowingSprite v) {
		if (brow != null) {
			brow.remove();
		}
		brow = v;
		copyScaleTo(v);
		parent.add(v);
	}

	public void setMouth(FollowingSprite v) {
		if (mouth != null) {
			mouth.remove();
		}
		mouth = v;
		copyScaleTo(v);
		parent.add(v);
	}

	public void setColor(FollowingSprite v) {
		if (color != null) {
			color.remove();
		}
		color = v;
		copyScaleTo(v);
		parent.add(v);
	}
	
	public void removeColor() {
		if (color != null) {
			color.remove();
		}
		color = null;
	}

	public void setItem(Integer i, Sprite v) {
		// Does not remove an item already stored under the key or add the sprite to the parent; a
		// replaced sprite is only dropped from the map.
		item.put(i, v);
	}

	public void removeItem(Integer i) {
		// The sprite is removed from display but stays in the map, so remove() calls remove on it
		// again.
		if (item.get(i)!= null) {
			item.get(i).remove();
		}
	}

	public void copyScaleTo(Sprite v) {
		v.setScaleValueX(scaleValueX);
		v.setScaleValueY(scaleValueY);
	}

	@Override
	public void remove() {
		if (brow != null) {
			brow.remove();
		}
		if (eye != null) {
			eye.remove();
		}
		if (mouth != null) {
			mouth.remove();
		}
		if (color != null) {
			color.remove();
		}
		for(Sprite s :item.values()){
			s.remove();
		}
		super.remove();
	}

}
