/*
 * Draws a vertical scroll indicator in one of two modes. With fastScroll, a draggable tab moves
 * only up and down, and on each drag it passes its position as a fraction of its range to the
 * Scrollable. Otherwise a translucent track and a coloured thumb simply follow scroll(). The
 * Scrollable is weakly held, and the child sprites join and leave the parent along with the bar.
 */
package syronor.ragingloop.object;

import java.lang.ref.WeakReference;

import syronor.ragingloop.DraggableSprite;
import syronor.ragingloop.ModelBase;
import syronor.ragingloop.Resource;
import syronor.ragingloop.Sprite;
import syronor.ragingloop.Texture;

public class ScrollBar extends Sprite{

	Sprite black, white;
	DraggableSprite tab;
	double whiteHeight;
	WeakReference<Scrollable> scrollable;
	boolean fastScroll;
	public ScrollBar(double x, double y, double barWidth, double barHeight,
			Texture texture, int priority, Scrollable scrollable, boolean fastScroll, double minTextHeight) {
		super(x, y, null, priority);
		double contentHeight = barHeight + 20;
		contentHeight = contentHeight > minTextHeight?contentHeight:minTextHeight;

		if(fastScroll){
			tab = new DraggableSprite((int)(x - 50), (int)(y - 30), Resource.texture("q01"), priority + 3){
				@Override
				public void onScrollTask(double xm, double ym){
					// The weak reference may already be cleared; then the drag only moves the tab.
					Scrollable target = ScrollBar.this.scrollable.get();
					if(target != null)
						target.scroll((y - yMin) / ((double)yMax - yMin));
					super.onScrollTask(xm, ym);
				}
			};
			tab.scrollableX = false;
			tab.yMax = (int) barHeight - tab.height;
			tab.yMin = (int) y;
			white = new Sprite((int) (x - 25), (int)(y - 30), Resource.texture("black"), priority + 1);
			white.scaleValueX = (double)100 / 32;
			white.scaleValueY = (60 + barHeight) / 16;
			white.setAlpha(1);
		}else{
			black = new Sprite(x, y, Resource.texture("black"), priority + 1);
			black.scaleValueY = barHeight / 16;
			black.setAlpha(0.6f);

			white = new Sprite(x, y, Resource.texture("white"), priority + 2);
			// Thumb height is barHeight / contentHeight * barHeight, where contentHeight is at
			// least barHeight + 20; a 400 bar with minTextHeight 1000 gives 160.
			double dragTextHeight = barHeight / contentHeight * barHeight;
			white.scaleValueY = dragTextHeight / 16;
			white.setAlpha(0.6f);
			whiteHeight = Math.abs(dragTextHeight);
		}
		this.scrollable = new WeakReference<Scrollable>(scrollable);
		width = (int) barWidth;
		height = (int) barHeight;
		this.fastScroll = fastScroll;
		if(white != null)
			white.setColor((float)100/255, (float)154/255, (float)240/255);

	}

	@Override
	public void onActivate(ModelBase parent) {
		if(white != null)
			parent.add(white);
		if(black != null)
			parent.add(black);
		if(tab != null)
			parent.add(tab);
		super.onActivate(parent);
	}

	@Override
	public void remove() {
		if(white != null)
			white.remove();
		if(black != null)
			black.remove();
		if(tab != null)
			tab.remove();
		super.remove();
	}

	//0～1の範囲でスクロール位置を反映
	public void scroll(double value){
		// Maps 0 to 1 onto the free travel of the thumb or tab; with height 400, a 160 thumb and
		// value 0.5, the thumb sits 120 below y.
		if(!fastScroll)
			white.y = value*(height - whiteHeight) + y;
		else
			tab.y = value*(height - tab.height) + y;
	}

	public static interface Scrollable {
		public void scroll(double par);
	}
}
