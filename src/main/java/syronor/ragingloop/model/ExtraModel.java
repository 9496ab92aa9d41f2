/*
 * Shows the extras menu: five entries, each with a title button that, once clicked, shows its
 * description and a central action button. The action button either opens the entry's script in a
 * new MainModel or starts a purchase for its item id, depending on the episode flag read from
 * SaveData. onActivate builds all sprites and a KeyAdapter for arrow-key focus. A change in
 * purchase state rebuilds the whole scene so the flags are read again.
 */
package syronor.ragingloop.model;

import android.content.Context;

import java.util.ArrayList;

import syronor.ragingloop.Button;
import syronor.ragingloop.IArrowKeyListener;
import syronor.ragingloop.KeyAdapter;
import syronor.ragingloop.Koukoku;
import syronor.ragingloop.ModelBase;
import syronor.ragingloop.Resource;
import syronor.ragingloop.Sprite;
import syronor.ragingloop.Texture;
import syronor.ragingloop.ViewController;
import syronor.ragingloop.object.SaveData;

/**
 * システムボタン・エキストラ
 */
public class ExtraModel extends ModelBase {
	/**
	 * extraTitle, extraBody, extraScript and extraItemId are parallel arrays indexed together by
	 * the loop in onActivate, which hardcodes five entries, so each must keep exactly five items
	 * in the same order.
	 */
	private static final String[] extraTitle = {
		"女ハンターＶＳヒグマ",
		"ボンクラＶＳラスボス",
		"ライターＶＳ謎の駅",
		"少年少女ＶＳ地獄の宿",
		"羊ＶＳ報告書の山"
	};

	private static final String[] extraBody = {
		"　　　女ハンターＶＳヒグマ　　　@n@n（種別：ファンタジー／コメディ）@n@n※本編終了後の閲覧を強く推奨※@n@n大いなる北の大地が示した試練は、@n新たなる「神との戦い」だった！@n猛獣相手にボケとツッコミが冴え@nわたる、勇者と詐欺師の奇妙な旅！",

		"　　　ボンクラＶＳラスボス　　　@n@n（種別：コメディ／ホラー）@n@n※本編終了後の閲覧を強く推奨※@n@n神経質な医者は、悩んでいた。@n終わりはむしろ彼にとっては全ての@n始まりだった。全てのイメージを@nぶち壊して暴走するヤツを止めろ！",

		"　　　ライターＶＳ謎の駅　　　　@n@n（種別：ホラー）@n@n※本編終了後の閲覧を強く推奨※@n@n不可思議に憧れ続ける者は、やがて@n望まぬ不可思議の訪問を受ける──@n狂気の月光差す冒涜の領域に迷いし@n彼女を、聡明な少年は救えるか。",

		"　　　少年少女ＶＳ地獄の宿　　　@n@n（種別：コメディ／ラブ）@n@n※本編終了後の閲覧を強く推奨※@n@nやむを得ず村の外に宿を求めた@n「神様」と「祭司」。しかしそこは@nあの詐欺師でさえ音を上げた理不尽@n極まるイヤガラセ旅館だった！！",

		"　　　　羊ＶＳ報告書の山　　　　@n@n（種別：ドキュメンタリー）@n@n※本編終了後の閲覧を強く推奨※@n@n全部夢だったとしても、夢の中身を@n知りたがる者はいる。例えば、@nあなたとか。聞きたいんでしょう？@n魔性的説明とか、あの子の事とか。"
	};

	private static final String[] extraScript = {
		"extra01_haruchie",
		"extra02_kiyorika",
		"extra03_hisayasu",
		"extra04_chikaharu",
		"extra05_mitsuji"
	};

	private static final String[] extraItemId = {
		"kemcoit00980001",
		"kemcoit00980002",
		"kemcoit00980003",
		"kemcoit00980004",
		"kemcoit00980005"
	};

	/**
	 * Filled fresh on each activation from SaveData; an entry of null would throw when unboxed
	 * into button's boolean parameter.
	 */
	private Boolean[] extraFlag;

	private Button back;
	private ArrayList<Button> extraButtons;
	private Sprite bodyText;
	private KeyAdapter keyAdapter;

	public ExtraModel(Context context, ViewController controller) {
		super(context, controller);
	}

	@Override
	public void onActivate() {
		super.onActivate();

		Boolean episode01 = SaveData.episode01;
		Boolean episode02 = SaveData.episode02;
		Boolean episode03 = SaveData.episode03;
		Boolean episode04 = SaveData.episode04;
		Boolean episode05 = SaveData.episode05;

		extraFlag = new Boolean[]{
				episode01, episode02, episode03, episode04, episode05
		};

		extraButtons = new ArrayList<Button>();
		keyAdapter = new KeyAdapter();

		Sprite back01 = new Sprite(0, 0,
				Resource.texture("menu_back", "jpg"),
				0);
		add(back01);

		back = new Button(
				controller.screenLeft() + 10, 0,
				Resource.texture("b01_off"),
				10) {
					@Override
					public void onClicked() {
						ExtraModel.this.controller.returnScene();
					}

		};
		add(back);
		back.setPressedImage(Resource.texture("b01_on"));

		Sprite extra = new Sprite(440, 0,
				Resource.texture("l12"),
				20);
		add(extra);

		// Semi-transparent black panel behind the description text, layered between the title
		// sprite and the text that button adds later.
		Sprite body = new Sprite(670, 130,
				Resource.texture("black"),
				30);
		body.scaleValueX = 27.5;
		body.scaleValueY = 25.625;
		body.setAlpha(0.5f);
		add(body);

		for (int i = 0;i < 5;i++) {
			button(160, 120 + i * 100, extraTitle[i], extraBody[i],
					extraScript[i], extraItemId[i], extraFlag[i]);
		}

		// Focus order is computed from the buttons added so far, with the back button focused
		// first; clicking an entry recomputes it so the new central button is included.
		keyAdapter.setAutoOrder(this);
		keyAdapter.setFirst(back);
		add(keyAdapter);

	}

	/**エクストラのボタンを作成する */
	void button(int x, int y, String title, final String body,
			final String script, final String itemId, final boolean enabled) {
		Texture texture = Resource.texture("c04_off");
		Button button = new Button(x, y, texture, 20) {
			@Override
			public void onClicked() {
				// Drops the previous description so only the last clicked entry's text is on
				// screen.
				if (bodyText != null) {
					bodyText.remove();
				}
				bodyText = Resource.splitTextSprite(
						680, 130, 31, body,
						26, -1, 440, 410, Resource.TextAlign.LEFT);
				ExtraModel.this.add(bodyText);

				// The same enabled flag picks both the button art and the click behaviour below,
				// so the image always matches the action.
				Texture center = Resource.texture(
						enabled ? "c03b_off" : "c03a_off");
				Button centerButton = new Button(780, 550,
						center, 30) {
					@Override
					public void onClicked() {
						if (enabled) {
							MainModel model = new MainModel(ExtraModel.this.context, ExtraModel.this.controller);
							model.jump(script, "");
							ExtraModel.this.controller.changeScene(model);
						} else {
							Koukoku.startBilling(itemId);
						}
						// The entry's own action runs before the base click handling.
						super.onClicked();
					}
				};
				ExtraModel.this.add(centerButton);
				centerButton.setPressedImage(Resource.texture(
						enabled ? "c03b_on" : "c03a_on"));

				keyAdapter.setAutoOrder(ExtraModel.this);
				keyAdapter.setFirst(centerButton);

				// Resets every entry to its off image, then marks only the clicked one as on, so
				// exactly one entry looks selected.
				for (Sprite button : extraButtons) {
					button.setTexture(Resource.texture("c04_off"));
				}

				setTexture(Resource.texture("c04_on"));
			}
		};
		add(button);
		extraButtons.add(button);

		// Title text is laid over the button at the same position and size, one layer above it,
		// centered.
		add(Resource.splitTextSprite(x, y, 21,
				title, 32, -1, button.width, button.height,
				Resource.TextAlign.CENTER));
	}

	@Override
	public void onPurchaseStateChanged() {
		ExtraModel model = new ExtraModel(context, controller);
		// The current instance is dropped from history so going back does not land on a menu built
		// from stale flags; the new instance reads SaveData again in onActivate, turning a bought
		// entry's purchase button into a play button.
		controller.removeSceneHistory(this);
		controller.changeScene(model);
		super.onPurchaseStateChanged();
	}

	@Override
	public void onArrowKey(IArrowKeyListener.Direction direction) {
		keyAdapter.onArrowKey(direction);
		super.onArrowKey(direction);
	}
	@Override
	public void onCenterKey() {
		keyAdapter.onCenterKey();
		super.onCenterKey();
	}

	@Override
	public void onBackKey() {
		// The device back key does what the on-screen back button does, returning to the previous
		// scene.
		back.onClicked();
		super.onBackKey();
	}
}
