/*
 * Shows the back log as an overlay: a dimmed background, a close button, an optional date sprite,
 * one text sprite per history line, and a voice button for entries that have a voice. Every sprite
 * in message is drawn at its initY + scrollY, and scrollY is clamped between yMin and yMax (0).
 * Drags, arrow keys and inertia in internalFrame change scrollY. remove() tears everything down
 * and tells the MainModel through a weak reference. guardLock blocks remove() while showLog builds
 * and after a removal, until the next showLog.
 */
package syronor.ragingloop.model;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

import syronor.ragingloop.Button;
import syronor.ragingloop.IArrowKeyListener;
import syronor.ragingloop.ModelBase;
import syronor.ragingloop.Resource;
import syronor.ragingloop.SoundResource;
import syronor.ragingloop.Sprite;
import syronor.ragingloop.ViewController;
import syronor.ragingloop.object.ScrollBar;

public class BackLogModel extends ModelBase implements ScrollBar.Scrollable
{
	private Button black = null;
	private Button close = null;
	private Button black2 = null;
	/**
	 * Weak, so an open log does not keep the main model alive.
	 */
	private WeakReference<MainModel> main = null;
	private Sprite data;
	private ScrollBar bar;
	
	/**
	 * Limits of scrollY; yMax stays 0 and yMin is the offset that shows the newest entry.
	 */
	private int yMin = 0, yMax = 0;

	public BackLogModel(Context context, ViewController controller) {
		super(context, controller);
	}
	
	private boolean guardLock = false;
	/**
	 * history, colors and voice are indexed together by entry number, so colors and voice need at
	 * least history.length items.
	 */
	public void showLog(String[] history, Integer[] colors, String[] voice, MainModel main)
	{
		guardLock = true;
		yMax = 0;
		// The base minus every line height and 30 per entry gives the final yMin. Example: ten
		// one-line entries of 40 px give 530 - 400 - 300 = -170. Three such entries give 320 + 90
		// - 120 - 90 = 200, which is above yMax, and scrollTo then settles on 200 because the yMin
		// check runs last.
		yMin = history.length > 7 ? 530 : 320 + history.length * 30;

		if (this.black != null) {
			this.black.remove();
		}
		if (this.black2 != null) {
			this.black2.remove();
		}
		if (this.close != null) {
			this.close.remove();
		}
		for (Sprite s : message) {
			s.remove();
		}
		this.message.clear();
		if (this.bar != null) {
			this.bar.remove();
		}
		
		String date = main != null ? main.date : null;
		if (main != null && date != null) {
			// Unless the date is "other", every "d" is removed, so "d3" loads texture "data_3";
			// "none" shows no date sprite.
			if (!date.equals("other")) {
				date = date.replace("d", "");
			}
			if (!date.equals("none")) {
				data = new Sprite(controller.screenLeft() + 30f, 210, Resource.texture("data_" + date), 30);
				add(data);
			}
		}
		
		black2 = new Button(0, 0, Resource.texture("black"), 20);
		// Scales the black image to cover the screen, with the same hit area so it catches touches
		// behind the log.
		black2.scaleValueX = 80.0625;
		black2.scaleValueY = 45.0;
		black2.hitScaleValueX = 80.0625;
		black2.hitScaleValueY = 45.0;
		black2.setAlpha(0.75f);
		add(black2);
		black2.breakable = true;

		// Closing the log tears the whole overlay down before the button's own click handling.
		close = new Button(controller.screenLeft(), 0, Resource.texture("b01_off"), 100) {
			public void onClicked()
			{
				BackLogModel.this.remove();
				super.onClicked();
			}
		};
		close.setPressedImage(Resource.texture("b01_on"));
		add(close);
		
		// Lines stack from y = 80, each moving down by its sprite height, with a 30 px gap after
		// each entry.
		int nowy = 80;
		int entry = 0;
		for (String s : history) {
			// この項目の開始位置 (ボイスボタンの縦位置に使う)
			int starty = nowy;
			String[] lines = s.split("\n");
			for (String line : lines) {
				Sprite lineSprite = Resource.splitTextSprite((int)controller.screenLeft() + 20 + 340, nowy, 30, line, 28, colors[entry], 700, 28, Resource.TextAlign.LEFT);
				message.add(lineSprite);
				add(lineSprite);
				yMin -= lineSprite.height;
				nowy += lineSprite.height;
			}
			// The voice button appears only for a non-null, non-empty voice string.
			if (!"".equals(voice[entry]) && voice[entry] != null) {
				final int entryIndex = entry;
				// Centred on the entry's lines. Example: starty 80 and two 28 px lines give nowy
				// 136 and y = 108 - 30 = 78.
				Button voiceButton = new Button((int)controller.screenLeft() + 20 + 270, (nowy + starty) / 2 - 30, Resource.texture("log_vo_off"), 30) {
					public void onClicked()
					{
						// The voice string must contain a '|'; the parts before and after the
						// first one are passed to playVoice.
						String[] array = voice[entryIndex].split("\\|");
						SoundResource.playVoice(array[0], array[1], null);
						super.onClicked();
					}
				};
				voiceButton.setPressedImage(Resource.texture("log_vo_on"));
				// Kept in message so it scrolls with the text and is removed with it.
				message.add(voiceButton);
				add(voiceButton);
			}
			yMin -= 30;
			nowy += 30;
			entry++;
		}
		
		this.main = new WeakReference<MainModel>(main);
		
		// Opens scrolled to the newest entries.
		scrollY = yMin;
		scrollTo();

		guardLock = false;
	}
	
	public void remove() {
		if (guardLock) return;
		if (this.black != null) {
			this.black.remove();
		}
		if (this.black2 != null) {
			this.black2.remove();
		}
		if (this.close != null) {
			this.close.remove();
		}
		if (this.data != null) {
			this.data.remove();
		}
		for (Sprite s : message) {
			s.remove();
		}
		this.message.clear();
		if (this.bar != null) {
			this.bar.remove();
		}
		// Notifies the main model only after the overlay is gone.
		if (this.main != null && this.main.get() != null) {
			this.main.get().backLogClosed();
		}
		// Makes later remove() calls no-ops until showLog runs again.
		guardLock = true;
	}

	private double scrollY;
	private float velocity = 0;
	private boolean moveFlag = false;
	@Override
	public void onScroll(float x0, float y0, float x1, float y1, float distanceX, float distanceY,
			float screenX, float screenY) {
		// A finger moving down (negative distanceY) raises scrollY toward yMax and shows earlier
		// entries. velocity records twice this move for inertia, and moveFlag skips one inertia
		// step so it does not add to the drag.
		this.scrollY -= distanceY;
		scrollTo();
		velocity = distanceY * 2;
		moveFlag = true;
		if (bar != null && capture == null) {
			bar.scroll(this.scrollY / yMin);
		}
		super.onScroll(x0, y0, x1, y1, distanceX, distanceY, screenX, screenY);
	}

	@Override
	public void scroll(double value) {
		// yMax is 0, so value 0 scrolls to the top and value 1 to yMin.
		scrollY = (yMin - yMax) * value;
		scrollTo();
	}

	private void scrollTo() {
		if (scrollY > yMax) scrollY = yMax;
		// When yMin is above yMax, this check wins and the view stays at yMin.
		if (scrollY < yMin) scrollY = yMin;

		for (Sprite s : message) {
			s.y = s.initY + scrollY;
		}
	}

	/**
	 * Copy-on-write lets the loops here run while the list changes, without
	 * ConcurrentModificationException.
	 */
	private CopyOnWriteArrayList<Sprite> message = new CopyOnWriteArrayList<Sprite>();
	@Override
	public void internalFrame() {
		// When no drag happened this frame, velocity is clamped to ±180 and divided by 1.05, and
		// it stops below 2. A velocity of 100 dies out after about 81 frames.
		if (!moveFlag) {
			if (velocity > 180) velocity = 180;
			if (velocity < -180) velocity = -180;
			velocity /= 1.05;
			if (Math.abs(velocity) < 2) velocity = 0;
			scrollY -= velocity;
			scrollTo();
		} else {
			moveFlag = false;
		}
		super.internalFrame();
	}

	@Override
	public void onBackKey() {
		if (!guardLock) remove();
		super.onBackKey();
	}

	@Override
	public void onArrowKey(IArrowKeyListener.Direction direction) {
		if (direction == IArrowKeyListener.Direction.UPKEY) {
			onScroll(0, 0, 0, 0, 0, -20, 0, 0);
		} else if (direction == IArrowKeyListener.Direction.DOWNKEY) {
			// Down at the bottom of the log closes it; otherwise down scrolls 20 px toward the
			// newest entry.
			if (scrollY == yMin && !guardLock) remove();
			onScroll(0, 0, 0, 0, 0, 20, 0, 0);
		} else if (direction == IArrowKeyListener.Direction.LEFTKEY) {
			// Left and right page by 320 px in the same directions as up and down.
			onScroll(0, 0, 0, 0, 0, -320, 0, 0);
		} else if (direction == IArrowKeyListener.Direction.RIGHTKEY) {
			onScroll(0, 0, 0, 0, 0, 320, 0, 0);
		}
		super.onArrowKey(direction);
	}
}
