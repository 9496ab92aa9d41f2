/*
 * Builds a scrollable key configuration screen with one row per menu command, each showing the
 * input action stored for it in SaveData.keyConfig. Tapping a row opens an overlay listing every
 * action, and picking one writes the mapping, redraws that row's action sprites and closes the
 * overlay. Every scrolling sprite is kept in scrollButtons, and scrollablePriority decides which
 * of them actually move, so only the overlay scrolls while it is open. Drags, scroll bar moves and
 * per-frame inertia all change scrollY and go through scrollTo.
 */
package syronor.ragingloop.model;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import syronor.ragingloop.Button;
import syronor.ragingloop.ModelBase;
import syronor.ragingloop.Resource;
import syronor.ragingloop.Sprite;
import syronor.ragingloop.ViewController;
import syronor.ragingloop.object.SaveData;
import syronor.ragingloop.object.ScrollBar;

public class OptionConfigModel extends ModelBase implements ScrollBar.Scrollable{

	@Override
	public void onActivate() {
		add(new Sprite(0,0,Resource.texture("menu_back","jpg"),1));
		add(new Sprite(0,0,Resource.texture("opt_back_shade01"),49));
		add(new Sprite(440,0,Resource.texture("l09"),50));
		// configID and configTexture are read by the same index, and each configButton call lays
		// its row at rowY before advancing it by 90.
		int i=0;
		for(String id : this.configID){
			this.configButton(id, this.configTexture[i]);
			i++;
		}
		Button b = new Button(controller.screenLeft(), controller.screenTop() + 10, Resource.texture("b01_off"),60){
			@Override
			public void onClicked() {
				controller.returnScene();
				super.onClicked();
			}
		};
		b.setPressedImage(Resource.texture("b01_on"));
		add(b);
		// The range depends on the final rowY: 13 rows leave rowY at 1170, so yMin is
		// SCREEN_HEIGHT - 1370, and starting at yMax shifts everything 200 down.
		yMax=200;
		yMin = - rowY + ViewController.SCREEN_HEIGHT - yMax;
		scrollY = yMax;
		add(scrollBar = new ScrollBar(1065,100,0,620,null,25,this,false,yMax-yMin));

		super.onActivate();
	}
	/**
	 * Next row position; showActionSprite also reads it as the row to draw into, so it must be set
	 * before that call.
	 */
	int rowY = 0;

	/**
	 * The row button and its action sprites go into configButtons as separate lists so the overlay
	 * can dim and restore whole rows; conf.y remembers the row for redrawing.
	 */
	private void configButton(String menuId, String initTexture){
		Config conf = new Config();
		conf.menuId = menuId;

		Button b = new Button(170,rowY,Resource.texture(initTexture),11){
			@Override
			public void onClicked() {
				showSelectButton(menuId);
				super.onClicked();
			}

		};
		add(b);
		scrollButtons.add(b);
		conf.menuButton = b;
		conf.actionSprites.addAll(showActionSprite(SaveData.keyConfig.get(menuId),15));
		configButtons.add(new ArrayList<Sprite>(Arrays.asList(b)));
		configButtons.add(conf.actionSprites);

		conf.y = rowY;
		config.put(menuId, conf);
		rowY+=90;
	}

	private void showSelectButton(String menuId){
		Config conf = config.get(menuId);

		// scrollablePriority is 25 only while the overlay is open, so a second tap does nothing.
		if(scrollablePriority==25)return;
		add(actionShadow = new Sprite(550,70,Resource.texture("cfg_shade"),20));
		// rowY is reused to lay the action list out from 0 in 90 px steps; buttons are priority 25
		// and their sprites 26 to 27.
		rowY = 0;
		for(Integer id : actionID){
			ArrayList<Sprite> list = new ArrayList<Sprite>();
			Button b = new Button(570,rowY,Resource.texture("cfg_b01_off"),25){
					int selectedActionId;
					{
						this.selectedActionId=id;
					}
					@Override
					public void onClicked() {
						// Points rowY back at the tapped row so the new action sprites are drawn
						// there after the old ones are removed.
						rowY=conf.y;
						for(Sprite s : conf.actionSprites)s.remove();
						conf.actionSprites.clear();
						SaveData.keyConfig.put(menuId, selectedActionId);
						conf.actionSprites.addAll(showActionSprite(SaveData.keyConfig.get(menuId),15));
						removeSelectButton();
						super.onClicked();
					}
			};
			add(b);
			scrollButtons.add(b);
			list.add(b);
			b.setPressedImage(Resource.texture("cfg_b01_off"));
			list.addAll(showActionSprite(id,25));
			rowY += 90;
			actionButtons.add(list);
		}

		// With the threshold at 25 scrollTo moves only the overlay; config rows at priorities 11
		// to 17 stay put at 0.3 alpha.
		scrollablePriority=25;

		for(ArrayList<Sprite> list : this.configButtons)
			for(Sprite s : list)
				s.setAlpha(0.3f);
		// For 12 actions rowY ends at 1080, giving yMin = SCREEN_HEIGHT - 1280; velocity is zeroed
		// so earlier inertia does not carry over.
		yMax=200;
		yMin = - rowY + ViewController.SCREEN_HEIGHT - yMax;
		scrollY = yMax;
		velocity = 0;

	}
	/**
	 * Restores the state from before showSelectButton: full alpha, overlay and shade removed,
	 * threshold 0 so everything scrolls again, view back at yMax.
	 */
	private void removeSelectButton(){
		for(ArrayList<Sprite> list : this.configButtons)
			for(Sprite s : list)
				s.setAlpha(1f);

		for(ArrayList<Sprite> list : this.actionButtons)
			for(Sprite s : list)
				s.remove();
		if(actionShadow!=null){
			actionShadow.remove();
			actionShadow = null;
		}
		scrollablePriority=0;
		scrollY = yMax;
		velocity = 0;
	}
	/**
	 * Looks the action up by value in actionID; a null mapping becomes 0, the last entry, whose
	 * empty texture means only its name is drawn. An unknown value yields an empty list.
	 */
	private ArrayList<Sprite> showActionSprite(Integer actionId,int priority){
		ArrayList<Sprite> res = new ArrayList<Sprite>();
		if(actionId==null)actionId=0;
		int index = Arrays.asList(actionID).indexOf(actionId);
		if(index>=0){
			String texture = this.actionTexture[index];
			String name = this.actionName[index];
			if(!texture.equals("")){
				// "@n" marks button n: a frame plus six indicators with the n-th lit
				if(texture.startsWith("@")){
					// For "@3", no is 3, so indicators sit at x 770, 810 ... 970 and the one at
					// 850 uses cfg_e01b.
					String n = texture.substring(1);
					int no = Integer.parseInt(n);
					Sprite frame= new Sprite(940-170,25+rowY,Resource.texture("cfg_e01c"),priority+1);
					add(frame);
					scrollButtons.add(frame);
					res.add(frame);
					for(int i=1;i<=6;i++){
						String t = "cfg_e01a";
						if(i==no)t = "cfg_e01b";
						Sprite indicator = new Sprite(940-170+(i-1)*40,25 + rowY,Resource.texture(t),priority+2);
						add(indicator);
						scrollButtons.add(indicator);
						res.add(indicator);
					}


				}else{
					Sprite s= new Sprite(940 , 10 + rowY ,Resource.texture(texture),priority+1);
					add(s);
					scrollButtons.add(s);
					res.add(s);
				}
			}
			Sprite s= Resource.splitTextSprite(670 , rowY,priority+2, name, 26,Color.WHITE, 370, 90, Resource.TextAlign.LEFT);
			add(s);
			scrollButtons.add(s);
			res.add(s);
		}
		return res;
	}

    public OptionConfigModel(Context context,ViewController viewController) {
        super(context,viewController);
    }
    private ArrayList<ArrayList<Sprite>> configButtons = new  ArrayList<ArrayList<Sprite>>()
    		,actionButtons = new  ArrayList<ArrayList<Sprite>>();

    private ArrayList<Sprite> scrollButtons = new ArrayList<Sprite>();
    private int scrollablePriority = 0;

    private HashMap<String,Config> config = new HashMap<String,Config>();
    private Sprite actionShadow = null;

    private ScrollBar scrollBar = null;

    /**
     * Per-row state in config, keyed by menu id.
     */
    private class Config{
    	String menuId;
    	Button menuButton ;
    	String actionId;
    	ArrayList<Sprite> actionSprites = new ArrayList<Sprite>();
    	int y;
    }


    private final String[] configID = new String[]{
    	"KEY_MENU_CLICK",
    	"KEY_MENU_AUTO",
    	"KEY_MENU_SKIP",
    	"KEY_MENU_HIDE",
    	"KEY_MENU_LOG",
    	"KEY_MENU_CHART",
    	"KEY_MENU_SAVE",
    	"KEY_MENU_LOAD",
    	"KEY_MENU_JUMP",
    	"KEY_MENU_OPTION",
    	"KEY_MENU_HELP",
    	"KEY_MENU_TITLE",
    	"KEY_MENU_OPEN"
    	};

    private final String[] configTexture = new  String[]{
        	"cfg_L00_on",
        	"cfg_L01_on",
        	"cfg_L02_on",
        	"cfg_L03_on",
        	"cfg_L04_on",
        	"cfg_L05_on",
        	"cfg_L06_on",
        	"cfg_L07_on",
        	"cfg_L08_on",
        	"cfg_L09_on",
        	"cfg_L10_on",
        	"cfg_L11_on",
        	"cfg_L12_on",
    	};
    /**
     * actionID, actionName and actionTexture match by index; the trailing 0 is what a missing
     * mapping is treated as.
     */
    private final Integer[] actionID = {
    	SaveData.KEY_TOUCH_ONE,
    	SaveData.KEY_FLICK_UP_ONE,
    	SaveData.KEY_FLICK_DOWN_ONE,
    	SaveData.KEY_FLICK_LEFT_ONE,
    	SaveData.KEY_FLICK_RIGHT_ONE,
    	SaveData.KEY_BUTTON_1,
    	SaveData.KEY_BUTTON_2,
    	SaveData.KEY_BUTTON_3,
    	SaveData.KEY_BUTTON_4,
    	SaveData.KEY_BUTTON_5,
    	SaveData.KEY_BUTTON_6,
    	0
    };
    private final String[] actionName = new String[]{
    	"1本指タッチ",
    	"1本指[↑]フリック",
    	"1本指[↓]フリック",
    	"1本指[←]フリック",
    	"1本指[→]フリック",
    	"ボタン","ボタン","ボタン","ボタン","ボタン",
    	"ボタン",
    	"メニューの中へ",
    };
    private final String[] actionTexture = new String[]{
        	"cfg_g00",
        	"cfg_g06",
        	"cfg_g07",
        	"cfg_g08",
        	"cfg_g09",
        	"@1","@2","@3","@4","@5",
        	"@6",
        	""
    	};

    boolean moveFlag = false;
    double velocity = 0;
    double scrollY = 0;
    private int yMin = -2000,yMax = 400;

	@Override
	public void onScroll(float x0, float y0, float x1, float y1, float distanceX,
			float distanceY,float screenX,float screenY) {
		// Mostly horizontal drags are ignored; velocity keeps twice the last step, and moveFlag
		// stops the next frame from applying inertia mid-drag.
		if (distanceX * distanceX > distanceY * distanceY) return;
		this.scrollY-=distanceY;
		this.scrollTo();
		velocity=distanceY*2;
		moveFlag=true;
		super.onScroll(x0, y0, x1, y1, distanceX, distanceY,screenX,screenY);
	}

	@Override
	public void scroll(double position) {
		// 0 maps to yMax and 1 to yMin, the inverse of the value scrollTo reports to the scroll
		// bar.
		this.scrollY = yMax + (yMin - yMax)*position;
		this.scrollTo();
	}

	private void scrollTo() {
		// Clamping runs on a controller task, so scrollY may lie outside yMin..yMax until it runs;
		// sprites below scrollablePriority keep their position.
		ViewController.SimpleTask t = controller.new SimpleTask(0){
			@Override
			public void run(Object param) {
				if(scrollY>yMax)scrollY=yMax;
				if(scrollY<yMin)scrollY=yMin;
				for(Sprite s : scrollButtons){
					if(s.priority>=scrollablePriority)s.y = s.initY + scrollY;
				}
				scrollBar.scroll((scrollY - yMax)*1d/(yMin - yMax));
			}
		};
		this.controller.addTask(t);
	}
	@Override
	public void internalFrame() {
		if(!moveFlag){
			// Velocity is capped at 180 either way, divided by 1.2 each frame and zeroed under 2:
			// 180 becomes 150, 125, about 104, and so on.
			if(velocity>+180)velocity = +180;
			if(velocity<-180)velocity = -180;
			velocity/=1.2;
			if(Math.abs(velocity)<2)velocity=0;
			scrollY-=velocity;
			this.scrollTo();
		}else{
			moveFlag=false;
		}
		super.internalFrame();
	}
}
