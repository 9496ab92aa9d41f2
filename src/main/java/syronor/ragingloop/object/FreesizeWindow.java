/*
 * A sprite of a given width and height. Once it is activated in a model, it adds four corner
 * sprites from one cursor texture, turned 0, 90, 270 and 180 degrees. It keeps their visibility
 * and position in step with its own.
 */
package syronor.ragingloop.object;

import syronor.ragingloop.ModelBase;
import syronor.ragingloop.Resource;
import syronor.ragingloop.Sprite;
import syronor.ragingloop.Texture;

public class FreesizeWindow extends Sprite {
	
	Sprite leftTop, rightTop, leftBottom, rightBottom, left, right, top, bottom;

	public FreesizeWindow(double x, double y, Texture tex, int p,int w,int h) {
		super(x, y, tex, p);
		width=w;
		height=h;
	}
	
	@Override
	public void onActivate(ModelBase m) {
		// Corners sit 30 pixels in from the right and bottom edges. A 200 by 100 window at (0,0)
		// puts rightBottom at (170,70).
		m.add(leftTop=new Sprite(x,y, Resource.texture("keycursor_1"), priority+2));

		m.add(rightTop=new Sprite(x+width-30,y, Resource.texture("keycursor_1"), priority+2));
		rightTop.rotate=90;
		
		m.add(leftBottom=new Sprite(x,y+height-30, Resource.texture("keycursor_1"), priority+2));
		leftBottom.rotate=270;

		m.add(rightBottom=new Sprite(x+width-30,y+height-30, Resource.texture("keycursor_1"), priority+2));
		rightBottom.rotate=180;
		
		
		super.onActivate(m);
	}
	
	@Override
	public void setVisible(boolean b) {
		// The corners exist only after onActivate, so setVisible, setX and setY are for windows
		// that have already been activated.
		leftTop.visible=b;
		rightTop.visible=b;
		leftBottom.visible=b;
		rightBottom.visible=b;
		
		super.setVisible(b);
	}

	@Override
	public void setX(double d) {
		leftTop.x=d;
		rightTop.x=d+width-30;
		leftBottom.x=d;
		rightBottom.x=d+width-30;
		
		super.setX(d);
	}

	@Override
	public void setY(double d) {
		leftTop.y=d;
		rightTop.y=d;
		leftBottom.y=d+height-30;
		rightBottom.y=d+height-30;
		
		super.setY(d);
	}

	@Override
	public void remove() {
		// The null checks let a window that was never activated still be removed.
		if(leftTop!=null) {
			leftTop.remove();
		}
		if(rightTop!=null) {
			rightTop.remove();
		}
		if(leftBottom!=null) {
			leftBottom.remove();
		}
		if(rightBottom!=null) {
			rightBottom.remove();
		}

		super.remove();
	}

}
