/*
 * Shows the recommended-settings screen: a back button, a title, three preset rows and a button
 * that opens OptionConfigModel. Each row is a button image with a screenshot, an info overlay and
 * a caption stacked on layers 11 to 13, and rows are spaced 150 apart (110, 260, 410). Only the
 * back button and the bottom button react to clicks; the preset buttons have no click behaviour.
 */
package syronor.ragingloop.model;

import android.content.Context;

import syronor.ragingloop.Button;
import syronor.ragingloop.ModelBase;
import syronor.ragingloop.Resource;
import syronor.ragingloop.Sprite;
import syronor.ragingloop.ViewController;

/**
 * システムボタンのオプション・オススメ設定
 */

public class OptionOsusumeModel extends ModelBase {

	public OptionOsusumeModel(Context context, ViewController controller) {
		super(context, controller);
	}

	@Override
	public void onActivate() {
		// Back returns to the previous scene and then runs the base click handling.
		Button back = new Button(controller.screenLeft(), controller.screenTop() + 10,
				Resource.texture("b01_off"), 60) {
			@Override
			public void onClicked() {
				OptionOsusumeModel.this.controller.returnScene();
				super.onClicked();
			}
		};
		back.setPressedImage(Resource.texture("b01_on"));
		add(back);

		Sprite title = new Sprite(440, 0, Resource.texture("l13"),
				10);
		add(title);

		// Screenshot and info overlay sit 15 below the row's button top and the caption 50 below,
		// the same offsets for all three rows.
		add(new Button(210, 110, Resource.texture("cfg_preset01_on"),
				10));
		add(new Sprite(610, 125, Resource.texture("cfg_preset_ss1"),
				11));
		add(new Sprite(610, 125, Resource.texture("cfg_preset_info_on"),
				12));
		add(new Sprite(250, 160, Resource.texture("cfg_preset_txt1"),
				13));

		add(new Button(210, 260, Resource.texture("cfg_preset01_on"),
				10));
		add(new Sprite(610, 275, Resource.texture("cfg_preset_ss2"),
				11));
		add(new Sprite(610, 275, Resource.texture("cfg_preset_info_on"),
				12));
		add(new Sprite(250, 310, Resource.texture("cfg_preset_txt2"),
				13));

		add(new Button(210, 410, Resource.texture("cfg_preset01_on"),
				10));
		add(new Sprite(610, 425, Resource.texture("cfg_preset_ss3"),
				11));
		add(new Sprite(610, 425, Resource.texture("cfg_preset_info_on"),
				12));
		add(new Sprite(250, 460, Resource.texture("cfg_preset_txt3"),
				13));

		// Opens the full configuration screen as a new scene.
		add(new Button(210, 580, Resource.texture("cfg_preset02_on"),
				10) {
			@Override
			public void onClicked() {
				OptionOsusumeModel.this.controller.changeScene(new OptionConfigModel(
						OptionOsusumeModel.this.context, OptionOsusumeModel.this.controller));
				super.onClicked();
			}
		});

		// The base activation runs only after every sprite and button has been added.
		super.onActivate();
	}

}
