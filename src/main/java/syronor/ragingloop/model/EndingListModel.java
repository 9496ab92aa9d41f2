/*
 * Builds the ending list screen from global flags each time it activates. It shows a title, up to
 * four thumbnail buttons for endings and a grid of up to 27 numbered hint icons. Every clickable
 * item either changes scene through the controller or, via jump, starts a MainModel at the
 * gameover script with a chosen label. All buttons are added before the key adapter orders them,
 * and the back button gets first focus. Looping BGM 17 starts on activation and is requested again
 * periodically in internalFrame.
 */
package syronor.ragingloop.model;

import android.content.Context;

import syronor.ragingloop.Button;
import syronor.ragingloop.IArrowKeyListener;
import syronor.ragingloop.KeyAdapter;
import syronor.ragingloop.ModelBase;
import syronor.ragingloop.Resource;
import syronor.ragingloop.SoundResource;
import syronor.ragingloop.Sprite;
import syronor.ragingloop.Texture;
import syronor.ragingloop.ViewController;
import syronor.ragingloop.object.FlagManager;
import syronor.ragingloop.object.FlagManager.FlagType;

public class EndingListModel extends ModelBase{

	Button back;
	/**
	 * Labels passed to jump for the hint icons; entry i - 1 belongs to hint i, whose unlock flag
	 * is i + 30, so these 27 entries match flags 31 to 57.
	 */
	private static final String[] endlistLabel = {
		"バッドヒント１",
		"バッドヒント２",
		"バッドヒント３",
		"バッドヒント４",
		"バッドヒント５",
		"バッドヒント６",
		"バッドヒント７",
		"バッドヒント８",
		"バッドヒント９",
		"バッドヒント１０",
		"バッドヒント１１",
		"バッドヒント１２",
		"バッドヒント１３",
		"バッドヒント１４",
		"バッドヒント１５",
		"バッドヒント１６",
		"バッドヒント１７",
		"バッドヒント１８",
		"バッドヒント１９",
		"バッドヒント２０",
		"バッドヒント２１",
		"バッドヒント２２",
		"バッドヒント２３",
		"バッドヒント２４",
		"バッドヒント２５",
		"バッドヒント２６",
		"バッドヒント２７",
	};
	private KeyAdapter keyAdapter = new KeyAdapter();

	public EndingListModel(Context c, ViewController vc) {
		super(c, vc);
	}

	@Override
	public void onInitialize() {
		super.onInitialize();
	}

	@Override
	public void onActivate() {
		int count;
		Sprite sp;
		Button button;

		add(keyAdapter);

		SoundResource.playLoopBGM(17);

		back = new Button(controller.screenLeft() + 10, 10, Resource.texture("b01_off"), 50){
			public void onClicked(){
				controller.addTask(controller.new SimpleTask(0) {
					@Override
					public void run(Object arg0) {
						controller.changeScene(new TitleModel(context, controller));
					}
				});
			}
		};
		back.setPressedImage(Resource.texture("b01_on"));
		add(back);

		//シーンボタン
		button = new Button(controller.screenRight() - 230, 10, Resource.texture("b20_off"), 50){
			public void onClicked(){
				controller.addTask(controller.new SimpleTask(0) {
					@Override
					public void run(Object arg0) {
						controller.changeScene(new GalleryModel(context, controller));
					}
				});
			}
		};
		button.setPressedImage(Resource.texture("b20_on"));
		// The scene button is added only if at least one of the 45 flags 80 to 124 is set;
		// otherwise it is built but never shown.
		count = 0;
		for(int i = 80; i <= 124; i++){
			if(FlagManager.get(FlagType.GLOBAL, i)) count++;
		}
		if(count > 0) add(button);

		// Counts the set flags among 31 to 57, a range of 27 that includes 57 itself; with 26 or
		// more, flag 57 is set too. This runs before the hint loop, so hint 27 appears in this
		// same activation.
		count = 0;
		for(int i = 31; i <= 57; i++){
			if(FlagManager.get(FlagType.GLOBAL, i)) count++;
		}
		if(count >= 26) FlagManager.set(FlagType.GLOBAL, 57, true);

		Texture tex = Resource.texture("l05");
		sp = new Sprite(640 - tex.getWidth() / 2, 10, tex, 50);
		add(sp);

		// These four sprites share coordinates with the thumbnail buttons added below (x = 170 + i
		// * 240, y = 148), using 48 where those buttons use 50.
		for(int i = 0; i < 4; i++){
			sp = new Sprite(170 + i * 240, 148, Resource.texture("end_yet"), 48);
			add(sp);
		}

		if(FlagManager.get(FlagType.GLOBAL, 27)){
			tex = Resource.texture("thumb/endTmb_01", "jpg");
			button = new Button(170, 148, tex, 50){
				public void onClicked(){
					jump("エンドヒント１");
				}
			};
			add(button);
		}
		if(FlagManager.get(FlagType.GLOBAL, 28)){
			tex = Resource.texture("thumb/endTmb_02", "jpg");
			button = new Button(410, 148, tex, 50){
				public void onClicked(){
					jump("エンドヒント２");
				}
			};
			add(button);
		}
		if(FlagManager.get(FlagType.GLOBAL, 29)){
			tex = Resource.texture("thumb/endTmb_03", "jpg");
			button = new Button(650, 148, tex, 50){
				public void onClicked(){
					jump("エンドヒント３");
				}
			};
			add(button);
		}
		if(FlagManager.get(FlagType.GLOBAL, 30)){
			String image = "thumb/endTmb_04a";
			// Flag 75 switches the fourth thumbnail to its alternate image; the click target stays
			// the same.
			if(FlagManager.get(FlagType.GLOBAL, 75)) image = "thumb/endTmb_04b";
			tex = Resource.texture(image, "jpg");
			button = new Button(890, 148, tex, 50){
				public void onClicked(){
					jump("エンドヒント４");
				}
			};
			add(button);
		}

		// Hint i needs flag i + 30; for example, i = 1 checks flag 31 and uses endlistLabel[0].
		for(int i = 1; i <= 27; i++){
			if(FlagManager.get(FlagType.GLOBAL, i + 30)) hintButton(endlistLabel[i - 1], i);
		}
		sp = new Sprite(0, 0, Resource.texture("menu_back", "jpg"), 0);
		add(sp);

		// Runs after every button is added, so the ordering covers all of them.
		keyAdapter.setAutoOrder(this, 1, 10);
		keyAdapter.setFirst(back);

		super.onActivate();
	}

	/**
	 * Places hint icon no (1 to 27) on a nine-column grid with 100 px steps across and 120 px
	 * steps down. For example, no = 12 becomes index 11, giving left = 190 + 2 * 100 = 390 and top
	 * = 290 + 1 * 120 = 410.
	 */
	void hintButton(final String label, int no){
		no--;
		int left = 190 + no % 9 * 100;
		int top = 290 + (no / 9 * 120);
		Button button = new Button(left, top, Resource.texture("end_list_icon_off"), 40){
			public void onClicked(){
				jump(label);
				super.onClicked();
			}
		};
		button.setPressedImage(Resource.texture("end_list_icon_on"));
		add(button);

		// The two digit sprites show the 1-based number. For 12, the tens digit 12 / 10 = 1 loads
		// end_list_no_01, and the units digit 12 % 10 = 2 loads end_list_no_02.
		Sprite sp = new Sprite(left + 22, top + 71, Resource.texture("end_list_no_0" + (no + 1) / 10), 41);
		add(sp);
		sp = new Sprite(left + 50, top + 71, Resource.texture("end_list_no_0" + (no + 1) % 10), 41);
		add(sp);
	}

	/**
	 * Unlike the back and scene buttons, this changes scene directly rather than through addTask;
	 * fromBadEnd is set on the new MainModel after its jump call.
	 */
	void jump(String label){
		MainModel main = new MainModel(context, controller);
		main.jump("gameover", label);
		main.fromBadEnd = true;
		controller.changeScene(main);
	}

	@Override
	public void internalFrame(){
		// Every 100 frames the loop BGM is requested again and the volume is reset to 1.
		if(currentFrame % 100 == 0){
			SoundResource.playLoopBGM(17);
			SoundResource.setVolume(1f);
		}
		super.internalFrame();
	}

	@Override
	public void onBackKey() {
		// Leads to the title scene through a task, the same as the back button.
		super.onBackKey();
		controller.addTask(controller.new SimpleTask(0) {
			@Override
			public void run(Object arg0) {
				controller.changeScene(new TitleModel(context, controller));
			}
		});

	}

	@Override
	public void onArrowKey(IArrowKeyListener.Direction dir) {
		keyAdapter.onArrowKey(dir);
		super.onArrowKey(dir);
	}

	@Override
	public void onCenterKey() {
		keyAdapter.onCenterKey();
		super.onCenterKey();
	}
}
