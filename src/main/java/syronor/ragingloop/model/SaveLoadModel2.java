/*
 * Shows 20 save slots in a scrolling column beside a darkened left area, in save mode when
 * saveload is true and load mode otherwise. Tapping a slot opens a yes/no DialogModel as a leaf
 * model: saving captures a thumbnail, writes through the main model and SaveData, then closes;
 * loading fills the main model, or a new one if it is gone, and changes scene. A KeyAdapter gives
 * arrow-key navigation over the slot buttons, and internalFrame keeps the selected slot in view.
 * Dragging and inertia work as on the options screen, over a fixed range of 0 to -3710.
 */
package syronor.ragingloop.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.format.DateUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import syronor.ragingloop.Button;
import syronor.ragingloop.IArrowKeyListener;
import syronor.ragingloop.KeyAdapter;
import syronor.ragingloop.ModelBase;
import syronor.ragingloop.NLog;
import syronor.ragingloop.NovelGameActivity;
import syronor.ragingloop.Resource;
import syronor.ragingloop.SoundResource;
import syronor.ragingloop.Sprite;
import syronor.ragingloop.Texture;
import syronor.ragingloop.ViewController;
import syronor.ragingloop.object.ResourceDef;
import syronor.ragingloop.object.SaveData;

public class SaveLoadModel2 extends ModelBase{
	private Button first;
	private KeyAdapter keyAdapter;
    /**
     * Held weakly; loadDialog builds a new MainModel if it has been cleared.
     */
    private WeakReference<MainModel> main;
    private int loadSlot;
    private boolean saveload;
    private ArrayList<Sprite> scrollButtons,saveButtons;
	private boolean fromTitle;

    private boolean dialoglock=false;

	double velocity = 0;
    double yMax = 0, yMin = -3710;
    double scrollY ;
    boolean moveFlag = false;


    public SaveLoadModel2(Context context, ViewController viewController, boolean saveload, MainModel main,
                          boolean fromTitle) {
        super(context,viewController);
        this.main = new WeakReference<MainModel>(main);
        this.saveload=saveload;
		this.fromTitle=fromTitle;
    }

    /**
     * Acts only when findRootModel returns exactly one parent, which then drops its leaf model.
     */
    void close(){
		ArrayList<ModelBase> parents = controller.findRootModel(this);
		if(parents.size()==1){
			parents.get(0).removeLeafModel();
		}
    }


    @Override
    public void onActivate() {

    	add(keyAdapter=new KeyAdapter());
    	this.scrollButtons=new ArrayList<Sprite>();
    	saveButtons = new ArrayList<Sprite>();
    	// Slot i sits at y 30 + 220 * i, so slot 19 is at 4210; the first button built becomes the
    	// key adapter's starting button.
    	for(int i=0;i<20;i++){
        	this.saveSlot(i,(int) controller.screenRight()-580,30+i*220);
    	}
    	// A button with no texture over the area left of x 700, so tapping outside the column
    	// closes the screen; it is kept out of key navigation below.
    	Button b = new Button(controller.screenLeft(),0,null,0){
			@Override
			public void onClicked() {
				close();
			}
		};
		b.width = (int) (700 - controller.screenLeft());
		b.height = ViewController.SCREEN_HEIGHT;
		b.setAlpha(0.6f);
		b.breakable=true;
		add(b);
		Sprite s= new Sprite(0,0,Resource.texture("black"),0);
		s.scaleValueX=80;
		s.scaleValueY=45;
		s.setAlpha(0.6f);
		add(s);

		s = new Sprite(controller.screenLeft()+10,controller.screenTop()+500,Resource.texture(saveload?"b_save_on":"b_save_gray"),10);
		// The save label is left out when the screen is opened from the title.
		if(!fromTitle)add(s);
		s = new Sprite(controller.screenLeft()+10,controller.screenTop()+600,Resource.texture(!saveload?"b_load_on":"b_load_gray"),10);
		add(s);

    	this.scrollButtons.addAll(this.saveButtons);

		ArrayList<Button> buttons = new ArrayList<Button>();
		for(Sprite sp : this.getChildren()){
			if(sp instanceof Button){
				buttons.add((Button)sp);
			}
		}
		buttons.remove(b);
		keyAdapter.setAutoOrder(buttons);
		keyAdapter.setFirst(this.first);
		super.onActivate();
    }

    /**
     * A used slot asks to overwrite, an empty one to write, with matching button textures.
     */
    void saveDialog(final int slot){
        String msg =SaveData.isActive(slot)? "上書きしますか？":"書き込みますか？";
        String yes =SaveData.isActive(slot)? "b02c_on":"b02b_on";
        String no =SaveData.isActive(slot)? "b02c_off":"b02b_off";
        DialogModel dialog =
        		new DialogModel(context,controller,msg,
        				yes,
        				no,
        		"b03_on", "b03_off"){
        			@Override
        			public void onYes() {
        				dialoglock = false;
        				// Slot 0 gets no screenshot, matching saveSlot, which only looks for a
        				// thumbnail file for other slots.
        				ModelBase[] thumbnail = new ModelBase[]{ SaveLoadModel2.this.main.get(), SaveLoadModel2.this.main.get().uiModel};
        				if(slot != 0 ){
							controller.takeScreenShot("save" + slot, Arrays.asList(thumbnail));
						}
						SaveLoadModel2.this.main.get().save();
    					SaveData.saveCommon();
    					SaveData.saveSlot(slot);
    					NovelGameActivity.showToast("セーブしました");
    					SaveLoadModel2.this.close();
        				super.onYes();
        			}
        			@Override
        			public void onNo() {
        				dialoglock = false;
        				super.onNo();
        			}
        };
        dialoglock=true;
		this.addLeafModel(dialog);
    }
    void loadDialog(final int slot){
        DialogModel dialog = new DialogModel(context,controller,"読み込みますか？",
        		"b02a_on", "b02a_off",
        		"b03_on", "b03_off"){
        			@Override
        			public void onYes() {
        				dialoglock = false;
        				// BGM stops before the slot is read, and a fresh MainModel is built if the
        				// weak reference was cleared, so load() and changeScene always get a
        				// model.
        				SoundResource.stopBGM();
        				android.util.Log.d("LoadModel", "1");
        				SaveData.loadSlot(slot);
        				android.util.Log.d("LoadModel", "2");
        				MainModel main = SaveLoadModel2.this.main.get();
        				if(main == null){
        					main = new MainModel(context, controller);
        				}
        				main.load();
        				android.util.Log.d("LoadModel", "3");
        				NovelGameActivity.showToast("ロードしました");
        				controller.changeScene(main);
        				super.onYes();
        			}
        			@Override
        			public void onNo() {
        				dialoglock = false;
        				super.onNo();
        			}
        };
        dialoglock=true;
		this.addLeafModel(dialog);
    }

    void saveSlot(final int slot,int x,int y){
    	Button b = new Button(x,y,Resource.texture("c02_off"),30){
    		@Override
    		public void onClicked() {
    			// Save mode ignores slot 0, and load mode opens the dialog only for slots holding
    			// data, so other taps do nothing.
    			if(saveload){
    				// slot 0 is the auto save and cannot be written manually
    				if(slot==0);
    				else saveDialog(slot);
    			}else{
    				if(SaveData.isActive(slot)){
    					loadDialog(slot);
    				}
    			}
    			super.onReleased();
    		}
    	};
    	if(this.first==null)this.first = b;
    	add(b);
    	saveButtons.add(b);
    	if(slot == 0){
    		Sprite s = new Sprite(x+50,y+50,Resource.texture("chrt_savepoint_auto"),31);
    		add(s);
    		saveButtons.add(s);
    	}else{
    		// The slot number is two digit images: slot 17 uses chrt_sp_no1 at bx + 10 and
    		// chrt_sp_no7 at bx + 25, and slot 3 uses no0 and no3.
    		int bx = x+50,    by = y+50;
    		Sprite s = new Sprite(bx,by,Resource.texture("chrt_savepoint"),31);
    		add(s);
    		saveButtons.add(s);
    		s = new Sprite(bx + 10,by + 50,Resource.texture("chrt_sp_no"+slot/10),32);
    		add(s);
    		saveButtons.add(s);
    		s = new Sprite(bx + 25,by + 50,Resource.texture("chrt_sp_no"+slot%10),32);
    		add(s);
    		saveButtons.add(s);
    	}
    	// Used slots show the saved date and time plus the last chapter and message; empty ones
    	// show AUTO SAVE for slot 0, otherwise NO DATA.
    	if(SaveData.isActive(slot)){
            Sprite s = Resource.splitTextSprite(x+130,y+22+00,40,
            		DateUtils.formatDateTime(context, SaveData.getSavedTime(slot),DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME),
            		30,Color.WHITE,440,48,Resource.TextAlign.RIGHT);
    		add(s);saveButtons.add(s);
    		String chapter = SaveData.getScriptName(slot);
    		if(ResourceDef.scriptTitle.containsKey(chapter))chapter = ResourceDef.scriptTitle.get(chapter);
    		s = Resource.splitTextSprite(x+167+142,y+72,32,
    				SaveData.getLastChapter(slot) + "@n 『" + SaveData.getLastMes(slot) + "』",20,Color.CYAN,280,118,false);
    		add(s);saveButtons.add(s);
    		// Thumbnail errors are only logged, so a bad image does not stop the slot from being
    		// built.
    		try {
    		if(slot!=0){
				String filesDir = NovelGameActivity.getActivity().getFileStreamPath("").getAbsolutePath();
				String fileName = "/save" + slot + ".jpg";
				String fullName = filesDir + fileName;
				File f = new File(fullName);
				if (f.exists()) {
					Bitmap bitmap = BitmapFactory.decodeFile(fullName);
					Texture t = new Texture(bitmap,controller);
					Sprite thumbnail = new Sprite(x+132+10,y+72,t,44);
					thumbnail.scaleValueX = 1.3;       thumbnail.scaleValueY = 1.3;
					add(thumbnail);
					saveButtons.add(thumbnail);
				}
    		}
		} catch (Exception e) {
			NLog.printStackTrace(e);
		}
		}else{
            Sprite s = Resource.splitTextSprite(x+130,y+22+00,40,
            		""+(slot==0?"AUTO SAVE":"NO DATA"),30,Color.WHITE,440,48,Resource.TextAlign.RIGHT);
    		add(s);saveButtons.add(s);
		}
    }


	@Override
	public void onScroll(float x0, float y0, float x1, float y1, float distanceX,
			float distanceY,float screenX,float screenY) {
		if (distanceX * distanceX > distanceY * distanceY) return;
		this.scrollY-=distanceY;
		this.scrollTo();
		velocity=distanceY*2;
		moveFlag=true;
		super.onScroll(x0, y0, x1, y1, distanceX, distanceY,screenX,screenY);
	}

	/**
	 * Every sprite in scrollButtons moves, with no priority filter and no scroll bar; clamping
	 * happens in the queued task.
	 */
	private void scrollTo() {
		ViewController.SimpleTask t = controller.new SimpleTask(0){
			@Override
			public void run(Object param) {
				if(scrollY>yMax)scrollY=yMax;
				if(scrollY<yMin)scrollY=yMin;
				for(Sprite s : scrollButtons){
					s.y = s.initY + scrollY;
				}
			}
		};
		this.controller.addTask(t);
	}

	@Override
	public void internalFrame() {
		if(!moveFlag){
			if(velocity>+180)velocity = +180;
			if(velocity<-180)velocity = -180;
			velocity/=1.2;
			if(Math.abs(velocity)<2)velocity=0;
			scrollY-=velocity;
			this.scrollTo();
		}else{
			moveFlag=false;
		}
		// While the key adapter has a selection, scrollY is forced so that button sits at y 360,
		// overriding drag and inertia: slot 5 at initY 1130 gives -770, clamped when a scrollTo
		// task next runs.
		Button b = keyAdapter.getSelect();
		if(b!=null){
			this.scrollY = - b.initY + 360;
		}

		super.internalFrame();
	}
	@Override
	public void onArrowKey(IArrowKeyListener.Direction type) {
		// Keys are not handled here while a next model, such as an open dialog, exists.
		if(this.getNextModel()!=null)return;
		this.keyAdapter.onArrowKey(type);
		super.onArrowKey(type);
	}

	@Override
	public void onCenterKey() {
		if(this.getNextModel()!=null)return;
		this.keyAdapter.onCenterKey();
		super.onCenterKey();
	}
	@Override
	public void onBackKey() {
		// Back always tries to close, even with a dialog open.
		android.util.Log.d("SaveLoadModel", "onBackKey");
		this.close();
		super.onBackKey();
	}

}
