/*
 * Builds and runs the title screen. onInitialize adds the background, license text and four main
 * menu buttons, then a second row of small buttons chosen by package name, flags and purchase
 * state, and spaces that row with layout. Button clicks switch scenes through
 * controller.changeScene, and start chooses between the chart selection scene and a fresh tutorial
 * run. onActivate and internalFrame keep title music 17 playing until start sets allLock. Arrow,
 * centre and back keys go through keyAdapter and are dropped while a next model is set; back opens
 * an exit dialog.
 */
package syronor.ragingloop.model;

import android.content.Context;

import java.util.ArrayList;

import syronor.ragingloop.Button;
import syronor.ragingloop.IArrowKeyListener;
import syronor.ragingloop.KeyAdapter;
import syronor.ragingloop.Koukoku;
import syronor.ragingloop.ModelBase;
import syronor.ragingloop.NovelGameActivity;
import syronor.ragingloop.Resource;
import syronor.ragingloop.SoundResource;
import syronor.ragingloop.Sprite;
import syronor.ragingloop.ViewController;
import syronor.ragingloop.object.FlagManager;
import syronor.ragingloop.object.SaveData;

public class TitleModel extends ModelBase {
	
	private KeyAdapter keyAdapter;
	private DialogModel dia;
	private boolean dialoglock = false;
	/**
	 * Holds the small buttons actually added to the second row, in add order. layout reads this
	 * list to place them, so a button added without being listed here keeps its constructor x.
	 */
	private ArrayList<Sprite> miniButttons;
	/**
	 * Set once start runs, so internalFrame stops requesting the title music after stopBGM.
	 */
	private boolean allLock;
	/**
	 * Kept as a field so onPurchaseStateChanged can take the purchase button off screen once
	 * SaveData.activate becomes true.
	 */
	private Button buy;
	
	public TitleModel(Context c, ViewController cont) {
		super(c, cont);
	}
	
	@Override
	public void onInitialize(){
		miniButttons=new ArrayList<Sprite>();
		
		add(keyAdapter=new KeyAdapter());
		
		//タイトル背景
		add(new Sprite(0,0,Resource.texture("title_back", "jpg"),0));
		if(NovelGameActivity.getContext().getPackageName().equals("com.mobiroo.n.syronor.raginglooppremium")) {
			//ライセンス表記
			add(new Sprite(365,675,Resource.texture("t_lisence2017"),1));
		} else {
			//ライセンス表記
			add(new Sprite(435,675,Resource.texture("t_lisence"),1));
		}
		//タイトルボタン枠
		add(new Sprite(0,495,Resource.texture("menu_bar"),2));

		//はじめから
		final Button startBtn;
		{
			Button btn=new Button(160,495,Resource.texture("tb01_off"),10){
				public void onClicked(){
					start();
					super.onClicked();
				}
			};
			btn.setPressedImage(Resource.texture("tb01_on"));
			add(btn);
			
			// Kept so keyAdapter can give this button the first focus at the end of onInitialize.
			startBtn=btn;
		}

		//オプション
		{
			Button btn=new Button(400,495,Resource.texture("tb02_off"),10){
				public void onClicked(){
					controller.changeScene(new OptionModel(context,controller));
					super.onClicked();
				}
			};
			btn.setPressedImage(Resource.texture("tb02_on"));
			add(btn);
		}
		
		//エクストラ
		{
			Button btn=new Button(640,495,Resource.texture("tb03_off"),10){
				public void onClicked(){
					controller.changeScene(new ExtraModel(context,controller));
				}
			};
			btn.setPressedImage(Resource.texture("tb03_on"));
			add(btn);
			
		}
		
		//結末回収率
		{
			Button btn=new Button(880,495,Resource.texture("tb04_off"),10){
				public void onClicked(){
					controller.changeScene(new EndingListModel(context,controller));
					super.onClicked();
				}
			};
			btn.setPressedImage(Resource.texture("tb04_on"));
			add(btn);
			
		}

		//アンケート
		{
			Button btn=new Button(370,570,Resource.texture("t_enq_off"),20){
				public void onClicked(){
					NovelGameActivity.getActivity().enquateDialog();
				}
			};
			btn.setPressedImage(Resource.texture("t_enq_on"));
			if(FlagManager.get(FlagManager.FlagType.GLOBAL, 72) && !NovelGameActivity.isSugotoku() && !NovelGameActivity.isAppPass()) {
				add(btn);
				miniButttons.add(btn);
			}
		}

		//レビュー
		{
			Button btn=new Button(480,570,Resource.texture("t_review_off"),20){
				public void onClicked(){
					NovelGameActivity.getActivity().reviewDialog(true);
				}
			};
			btn.setPressedImage(Resource.texture("t_review_on"));
			if(NovelGameActivity.getContext().getPackageName().equals("syronor.ragingloop") || NovelGameActivity.getContext().getPackageName().equals("syronor.raginglooppremium")) {
				add(btn);
				miniButttons.add(btn);
			}
		}

		//購入
		{
			buy=new Button(590,570,Resource.texture("t_buy_off"),20){
				public void onClicked(){
					Koukoku.startBilling("kemcoit00980000");
					super.onClicked();
				}
			};
			buy.setPressedImage(Resource.texture("t_buy_on"));
			if(!SaveData.activate) {
				add(buy);
				miniButttons.add(buy);
			}
		}

		//復元
		{
			Button btn=new Button(700,570,Resource.texture("t_check_off"),20){
				public void onClicked(){
					Koukoku.startRestore();
					Koukoku.getInstance().checkBilling();
					super.onClicked();
				}
			};
			btn.setPressedImage(Resource.texture("t_check_on"));
			if(!NovelGameActivity.isPremium()) {
				add(btn);
				miniButttons.add(btn);
			}
		}
		
		//お問い合わせ
		{
			Button btn=new Button(810,570,Resource.texture("t_contact_off"),20){
				public void onClicked(){
					Koukoku.otoiawase();
				}
			};
			btn.setPressedImage(Resource.texture("t_contact_on"));
			if(!NovelGameActivity.getContext().getPackageName().equals("syronor.raginglooppremium.ausp") && !NovelGameActivity.getContext().getPackageName().equals("syronor.raginglooppremium.sugotoku") && !NovelGameActivity.getContext().getPackageName().equals("com.mobiroo.n.syronor.raginglooppremium")) {
				add(btn);
				miniButttons.add(btn);
			}
		}
		
		// Must run after every small button has been decided, because the spacing depends on how
		// many were added.
		layout();

		//お札
		{
			add(new Sprite(410,300,Resource.texture("title_talisman_flash"),25){
				
				@Override
				public void internalFrame() {
					// Alpha is abs(sin(frame*0.02))*0.7, so the talisman pulses between 0 and 0.7,
					// reaching a peak about every 157 frames (pi/0.02).
					setAlpha((float)Math.abs(Math.sin(currentFrame*0.02)*0.7));
					
					super.internalFrame();
				}
			});
		}

		//白
		{
			controller.white=new Sprite(0,0,Resource.texture("black"),0);
			controller.white.scaleValueX=80;
			controller.white.scaleValueY=45;
			
			controller.clearScene();
		}
		
		{
			// lastLabelTitle is cleared here and refilled by FlagManager.putLabel when a label
			// tracked by ChartSelectModel.currentPoint is reached; saveCommon then persists these
			// values.
			SaveData.firstCheck=true;
			SaveData.lastLabelTitle="";
			SaveData.saveCommon();
			
		}

		keyAdapter.setAutoOrder(this,1,10);
		keyAdapter.setFirst(startBtn);
		
		super.onInitialize();
	}

	/**
	 * Places the small buttons 110 apart, with the first one 55 to the left of 640 for each
	 * button. With three buttons the first x is 640-3*55 = 475, giving 475, 585 and 695. An empty
	 * list moves nothing.
	 */
	private void layout() {
		int size=miniButttons.size();
		for(int i=0;i<size;i++){
			miniButttons.get(i).x=640-size*55+i*110;
		}
	}

	@Override
	public void onActivate(){
		
		// Runs on each activation: shows the ad, starts looping BGM 17 and asks Koukoku to check
		// the billing state.
		Koukoku.showSyronorAd(NovelGameActivity.getActivity(), controller, true);
		SoundResource.playLoopBGM(17);
		Koukoku.getInstance().checkBilling();
		super.onActivate();
	}

	@Override
	public void internalFrame(){
		// Every 100 frames the title music is requested again at volume 1, until start sets
		// allLock.
		if(currentFrame%100==0 && !allLock){
			SoundResource.playLoopBGM(17);
			SoundResource.setVolume(1);
		}

		super.internalFrame();
	}

	@Override
	public void onDestroy(){
		// Takes down the ad shown in onActivate when the title scene is destroyed.
		Koukoku.removeSyronorAd(NovelGameActivity.getActivity(), false);
		super.onDestroy();
	}

	private void start(){
		// Set before stopBGM, so the next internalFrame cannot ask for the title music again.
		allLock=true;
		SoundResource.playSE(17);
		SoundResource.stopBGM();
		
		// A nonzero stored value for the tutorial label means it was reached before, so the player
		// goes to chart selection with a new MainModel. A value of 0 starts a MainModel that jumps
		// to scenario01_start under that same label.
		if(FlagManager.getLabel("チュートリアル")!=0){
			controller.changeScene(
				ChartSelectModel.create(context,controller,new MainModel(context,controller),"TITLE")
			);

		}else{
			MainModel main=new MainModel(context,controller);
			main.jump("scenario01_start","チュートリアル");
			controller.changeScene(main);
		}
	}
	
	/**
	 * Opens a yes/no exit dialog as a leaf model. Yes ends the whole process through killProcess,
	 * and No just closes it. dialoglock stays true while the dialog is open.
	 */
	void end(){
		dia=null;
		dia=new DialogModel(context,controller,"終了しますか？","b02h_on","b02h_off","b03_on","b03_off"){
			@Override
			public void onYes(){
				super.onYes();
				dialoglock=false;
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			@Override
			public void onNo(){
				super.onNo();
				dialoglock=false;
			}
		};
		dia.backLock=true;
		dialoglock=true;
		addLeafModel(dia);
	}

	@Override
	public void onPurchaseStateChanged() {
		// buy is still null if this arrives before onInitialize, and the check keeps it from being
		// touched then.
		if(buy!=null) {
			if(SaveData.activate) {
				buy.remove();
				// Dropping it from the list makes layout re-space the rest. For example, four
				// buttons become three, and the first x moves from 640-220 = 420 to 475.
				miniButttons.remove(buy);
			}
		}
		
		layout();
		super.onPurchaseStateChanged();
	}
	
	@Override
	public void onArrowKey(IArrowKeyListener.Direction d) {

		// While a next model exists, key input is ignored so the title buttons do not react
		// underneath it.
		if(getNextModel()!=null){
			return;
		}

		keyAdapter.onArrowKey(d);
		super.onArrowKey(d);
	}

	@Override
	public void onCenterKey() {
		if(getNextModel()!=null){
			return;
		}

		keyAdapter.onCenterKey();
		super.onCenterKey();
	}

	@Override
	public void onBackKey() {
		if(getNextModel()!=null){
			return;
		}
		
		// Removes the ad before the exit dialog is shown.
		if(Koukoku.isSyronorAd()) {
			Koukoku.removeSyronorAd(NovelGameActivity.getActivity(), false);
		}
		end();
		super.onBackKey();
	}
}
