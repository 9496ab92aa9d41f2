/*
 * Shows a paged gallery of unlockable images, twelve per page in three rows of four, read from the
 * gallery script list. Each list line gives a flag number and an index into
 * ResourceDef.resourcePath. A thumbnail button appears over a lock sprite only when its global
 * flag is set, and clicking it lays a full-screen image button on top that closes on click or on
 * the center key. The current page is held in page and is changed by the four page buttons or by a
 * fling. changePage rebuilds the grid inside a controller task and tweens the marker sprite to
 * that page's button.
 */
package syronor.ragingloop.model;

import android.content.Context;

import java.util.ArrayList;

import syronor.ragingloop.Button;
import syronor.ragingloop.IArrowKeyListener;
import syronor.ragingloop.KeyAdapter;
import syronor.ragingloop.ModelBase;
import syronor.ragingloop.Resource;
import syronor.ragingloop.Sprite;
import syronor.ragingloop.Texture;
import syronor.ragingloop.ViewController;
import syronor.ragingloop.object.FlagManager;
import syronor.ragingloop.object.FlagManager.FlagType;
import syronor.ragingloop.object.ResourceDef;
import syronor.ragingloop.tween.Easing;
import syronor.ragingloop.tween.MoveTo;
import syronor.ragingloop.tween.Tween;

public class GalleryModel extends ModelBase {
	/**
	 * Lines of the gallery file; each is split on commas, with field 0 as the unlock flag and
	 * field 1 as the resourcePath index of the full image.
	 */
	private ArrayList<String> list;
	private Button back;
	private Sprite[] pageButton;
	private int page;
	private Sprite tama;
	private Tween tween;
	/**
	 * Holds both the lock sprites and the thumbnail buttons of the page shown, so changePage can
	 * remove all of them.
	 */
	private ArrayList<Sprite> imageSprite;
	/**
	 * The full-screen image currently open, or null; while it is non-null, flings are ignored and
	 * the center key closes it.
	 */
	private Button bg;
	private KeyAdapter keyAdapter;

	public GalleryModel(Context context, ViewController viewController) {
		 super(context, viewController);
	}
	@Override
	public void onInitialize() {

		keyAdapter = new KeyAdapter();

		//デフォルトモデルからずらす
		if((float)controller.displayWidth / controller.displayHeight < 1.5){
			scaleValue = ((float)controller.displayWidth / controller.displayHeight) / 1.5;
			modelX = (int)(ViewController.SCREEN_WIDTH * (1 - scaleValue) / 2);
		}

		tween = new Tween();
		pageButton = new Sprite[4];
		imageSprite = new ArrayList<Sprite>();

		list = new Script(context).openFile("gallery");

		Sprite sp = new Sprite(0, 0, Resource.texture("menu_back", "jpg"), 0);
		add(sp);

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
		Button button = new Button(controller.screenRight() - 230, 10, Resource.texture("b21_off"), 50){
			public void onClicked(){
				controller.addTask(controller.new SimpleTask(0) {
					@Override
					public void run(Object arg0) {
						controller.changeScene(new EndingListModel(context, controller));
					}
				});
			}
		};
		button.setPressedImage(Resource.texture("b21_on"));
		add(button);

		//ページボタン
		for(int i = 0; i < 4; i++){
			final int pageNo = i;
			button = new Button(490 + i * 80, 650, Resource.texture("p02"), 30){
				public void onClicked(){
					page = pageNo;
					changePage();
					super.onClicked();
				}
			};
			add(button);
			pageButton[i] = button;
		}
		sp = new Sprite(490, 650, Resource.texture("p01"), 31);
		add(sp);
		tama = sp;

		// Queues the build of page 0 and the marker move.
		changePage();

		Texture tex = Resource.texture("l11");
		sp = new Sprite(640 - tex.getWidth() / 2, 10, tex, 50);
		add(sp);

		keyAdapter.setAutoOrder(this);
		keyAdapter.setFirst(back);

		add(keyAdapter);

		//iPad対応
		sp = new Sprite(0, 720, Resource.texture("iPad_bar"), 499);
		add(sp);
		sp.scaleValueX = 1.1851851851851851;

		super.onInitialize();
	}

	/**
	 * The work is queued as a task, so it reads page when it runs, not when changePage is called.
	 */
	void changePage(){
		controller.addTask(controller.new SimpleTask(0) {
			@Override
			public void run(Object arg0) {
				//古い画像を削除
				if(imageSprite != null){
					for(Sprite s : imageSprite){
						s.remove();
					}
					imageSprite.clear();
				}

				//画像ボタン
				int no = page * 12 + 1;
				outer: for(int i = 0; i < 3; i++){
					for(int j = 0; j < 4; j++){
						String[] fields = list.get(no - 1).split(",");
						final String tex = ResourceDef.resourcePath.get(Integer.parseInt(fields[1]));
						Sprite sp = new Sprite(170 + j * 240, 148 + i * 150, Resource.texture("gal_lock"), 30);
						add(sp);
						imageSprite.add(sp);
						// The thumbnail name is the two digits of no; for example, no = 7 gives
						// albumTmb_07 and no = 25 gives albumTmb_25.
						Button bt = new Button(170 + j * 240, 148 + i * 150, Resource.texture("thumb/albumTmb_" + no / 10 + no % 10, "jpg"), 30){
							public void onClicked(){
								bg = new Button(0, 0, Resource.texture(tex, "jpg"), 80){
									public void onClicked(){
										bg.remove();
										bg = null;
										super.onClicked();
									}
								};
								add(bg);
								super.onClicked();
							}
						};
						int flagNo = Integer.parseInt(fields[0]);
						// A locked entry keeps only its lock sprite; the button is built but not
						// added.
						if(FlagManager.get(FlagType.GLOBAL, flagNo)){
							add(bt);
							imageSprite.add(bt);
						}
						no++;
						// Stops at the end of the list, so a short last page leaves its remaining
						// slots empty.
						if(no > list.size()) break outer;
					}
				}
				//タッチ判定の順番を変える
				keyAdapter.setAutoOrder(GalleryModel.this);
				//玉を移動する
				tween.add(new MoveTo(tama, page * 80 + 490, 650, 10, new Easing.Linear()));
			}
		});
	}

	@Override
	public void internalFrame(){
		if(tween != null) tween.internalFrame();
		super.internalFrame();
	}

	@Override
	public void onFling(Dir dir) {
		if(bg != null) return;
		// Flinging right goes back a page and flinging left goes forward, clamped to 0..3;
		// changePage runs even at a bound and rebuilds the same page.
		if(dir == Dir.RIGHT && page > 0) page--;
		if(dir == Dir.LEFT && page < 3) page++;
		changePage();
		super.onFling(dir);
	}

	@Override
	public void onArrowKey(IArrowKeyListener.Direction dir) {
		keyAdapter.onArrowKey(dir);
		super.onArrowKey(dir);
	}

	@Override
	public void onCenterKey() {
		// The center key first closes an open image and only otherwise activates the focused item.
		if(bg != null){
			bg.remove();
			bg = null;
		}else{
			keyAdapter.onCenterKey();
		}
		super.onCenterKey();
	}

	@Override
	public void onBackKey() {
		// The back key returns to the previous scene, while the back button always goes to the
		// title.
		controller.returnScene();
		super.onBackKey();
	}
}
