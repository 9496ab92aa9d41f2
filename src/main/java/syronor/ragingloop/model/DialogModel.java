/*
 * Builds a modal yes/no dialog. onActivate creates the two buttons, the message text, a pulsing
 * marker, the frame and a full-screen dimming layer, registers the buttons with the controller's
 * shared key adapter and turns off keyOperate. onYes and onNo both close it through remove. remove
 * restores the shared key state in a queued task and hands the parent's leaf slot to this dialog's
 * next model. backLock lets a single back press be swallowed.
 */
package syronor.ragingloop.model;

import android.content.Context;
import android.util.Log;

import syronor.ragingloop.Button;
import syronor.ragingloop.KeyAdapter;
import syronor.ragingloop.ModelBase;
import syronor.ragingloop.Resource;
import syronor.ragingloop.SoundResource;
import syronor.ragingloop.Sprite;
import syronor.ragingloop.ViewController;

/**
 * ダイアログモデルモーダルダイアログの外枠。
 */
public class DialogModel extends ModelBase
{
   	Sprite messageSprite;
     int x, y;
     Button yes, no;
    Button black;

    String message;
     Sprite bg;
     Sprite toast;


     String yesTextureOn;
     String yesTextureOff;

     String noTextureOn;
     String noTextureOff ;


    public boolean backLock;

	public DialogModel(Context ctx, ViewController c, String msg)
	{
		this(ctx, c, msg, "b02_on", "b02_off", "b03_on", "b03_off");
	}

	public DialogModel(Context ctx, ViewController c, String msg, String yesOn, String yesOff, String noOn, String noOff)
	{
		super(ctx, c);

		message = msg;

		// Top-left of the 640x240 message area; buttons are placed relative to it, yes at (720,
		// 440) and no at (400, 440).
		x = 320;
		y = 200;

		yesTextureOn = yesOn;
		yesTextureOff =yesOff;

		noTextureOn = noOn;
		noTextureOff = noOff;

		backLock = false;

	}

	@Override
	public void onActivate()
	{

		synchronized (this)
		{
			SoundResource.playSystemSE(14);
			KeyAdapter keyAdapter =getController().getStaticKeyAdapter();
			int buttonPriority =4;
			yes = new Button(x+480-80, y+320-80, Resource.texture(yesTextureOff), buttonPriority){
				@Override
				public void onClicked()
				{
					onYes();
					super.onClicked();
				}
			};
			yes.setPressedImage(Resource.texture(yesTextureOn));
			yes.breakable =true;

			add(yes);
			no = new Button(x+160-80, y+320-80, Resource.texture(noTextureOff), buttonPriority){
				@Override
				public void onClicked()
				{
					onNo();
					super.onClicked();
				}
			};
			no.setPressedImage(Resource.texture(noTextureOn));
			no.breakable =true;
			add(no);

			// Links each button to the other so arrow keys toggle between them; focus starts on
			// no.
			keyAdapter.add(yes,null,null, no, no);
			keyAdapter.add(no,null,null, yes, yes);


			keyAdapter.setFirst(no);
			add(keyAdapter);

			messageSprite = Resource.splitTextSprite(x, y, 2, message,
					32,
					-1,
					640, 240,
					 true);

			add(messageSprite);

			toast = new Sprite(
					messageSprite.x+messageSprite.width,
					messageSprite.y+messageSprite.height,
					Resource.texture("a01_4"), 4){

				@Override
				public void internalFrame()
				{
					// Alpha follows sin(frame*0.08), pulsing with a period of about 79 frames.
					setAlpha((float)Math.sin(this.currentFrame*0.08f));
					super.internalFrame();
				}
			};
			toast.scaleValueX=0.5F;
			toast.scaleValueY=0.5F;
			toast.rotate = 180;

			add(toast);

			bg = new Sprite(x, y, Resource.texture("dialog"), 1);
			// Scales the frame texture by 640/480 to match the 640-wide text box.
			bg.scaleValueX = 640d/480d;
			bg.scaleValueY = 640d/480d;
			add(bg);

			black =  new Button(0, 0, Resource.texture("black"), 0);
			black.breakable = true;
			// Stretches the overlay 80 by 45 (16:9), with a matching hit area so it covers the
			// screen and catches taps outside the dialog.
			black.scaleValueX = 80;
			black.scaleValueY = 80d*9d/16d;
			black.hitScaleValueX = 80;
			black.hitScaleValueY = 80d*9d/16d;
			black.x = 0;
			black.setAlpha(0.7F);
			add(black);

			getController().keyOperate=false;
			backkeyrelease=true;
			super.onActivate();
		}

	}

	public void onYes()
	{
		remove();
	}

	public void onNo()
	{
		remove();
	}

	public void remove()
	{
		yes.remove();
		no.remove();
		messageSprite.remove();
		bg.remove();
		toast.remove();

		ViewController c = getController();

		// The overlay, key adapter clearing and keyOperate restore are queued as a controller task
		// rather than done immediately.
		c.addTask(c.new SimpleTask(0){
			public void run(Object o)
			{
				black.remove();
				getController().getStaticKeyAdapter().clear();
				DialogModel.this.remove(getController().getStaticKeyAdapter());
				getController().keyOperate=true;
			}
		});

		ModelBase par = controller.findParentModel(this);

		if(par!=null)
		{
			// Splices the dialog out of the parent's model chain by promoting its next model.
			par.setLeafModel(getNextModel());
		}
	}

	@Override
	public void onBackKey()
	{
		Log.d("DialogModel", "onBackKey");
		// A locked back press is consumed once and unlocks; otherwise back counts as No.
		if(backLock)
		{
			backLock=false;
			return;
		}
		onNo();
		super.onBackKey();
	}

}
