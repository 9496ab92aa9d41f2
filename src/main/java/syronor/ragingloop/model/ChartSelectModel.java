/*
 * Builds the chart-select screen, which lays out chart buttons for each unlocked flag with
 * connector lines and centres the layout on screen. It also marks the chart holding the last saved
 * label and opens save and load panels according to the mode string. The static create wraps the
 * model under a background model. onActivate then builds the chart and the UI layer, and registers
 * every button with a KeyAdapter for key navigation. loadCurrentpoint must fill currentPoint
 * first, because btn reads it to place the current-position marker. Scroll and key input are
 * ignored while the UI layer has a next model.
 */
package syronor.ragingloop.model;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import syronor.ragingloop.Button;
import syronor.ragingloop.IArrowKeyListener;
import syronor.ragingloop.KeyAdapter;
import syronor.ragingloop.ModelBase;
import syronor.ragingloop.Resource;
import syronor.ragingloop.Sprite;
import syronor.ragingloop.Texture;
import syronor.ragingloop.ViewController;
import syronor.ragingloop.object.FlagManager;
import syronor.ragingloop.object.SaveData;

public class ChartSelectModel extends ModelBase
{

	/**
	 * Maps a label (second tab field of a label-file line) to the CHART_TITLE entry of the file it
	 * came from; filled by loadCurrentpoint.
	 */
	public static final HashMap<String, String> currentPoint = new HashMap<>();

	public static final List<String> LABEL_FILE = Arrays.asList(
			"Clist00", "Clist01", "Clist02", "Clist03",
			"Clist04", "Clist05", "Clist06", "Clist07");

	public static final List<String> CHART_TITLE = Arrays.asList(
			"チュートリアル",
			"ふりだし" ,
			"思い出すのをやめた" ,
			"明暗" ,
			"惨劇前夜に戻った" ,
			"黄昏の……" ,
			"欠けるな" ,
			"魔窟脱出"
	 );


	/**
	 * Reads each LABEL_FILE in order; index i ties file k to CHART_TITLE k, so the lists must stay
	 * the same length and order. Every line needs at least two tab-separated fields or split[1]
	 * throws. A label appearing in several files keeps the title of the last file read.
	 */
	public static void loadCurrentpoint(Context ctx)
	{
		Script script = new Script(ctx);
		int i = 0;
		for(String file : LABEL_FILE)
		{
			List<String> strs = script.openFile(file);
			for(String str : strs)
			{
				String[] split = str.split("\\t");
				currentPoint.put(split[1], CHART_TITLE.get(i));
			}
			i++;
		}
	}

	public static final List<String> TITLE_NAME = Arrays.asList("０．導入",	"１．起点",	"２．濃霧",	"３．黄泉",	"４．潜入",	"５．機知",	"６．暗黒",	"７．神話");
	public static final List<String> SCRIPT_NAME= Arrays.asList("C00_01", "C01_01", "C02_01", "C03_01", "C04_01", "C05_01", "C06_01", "C07_01");

	private Button back;
	private ModelBase bgModel;
	private ArrayList<Sprite> chartElements;



	int sx, sy, ex, ey;
	private KeyAdapter keyAdapter;
	private String saveload;


	private ModelBase saveLoadModel;
	private ModelBase uiModel;


	/**
	 * Returns a wrapper model that draws the menu background at priority 0 and hosts the chart
	 * model as its leaf, so the background sits beneath the chart.
	 */
	public static ModelBase create(Context ctx, ViewController c, MainModel base, String saveload)
	{
		ModelBase baseModel = new ModelBase(ctx, c){
			@Override
			public void onActivate()
			{
				add(new Sprite(0, 0, Resource.texture("menu_back","jpg"), 0));

				super.onActivate();
			}
		};
		baseModel.addLeafModel(new ChartSelectModel(ctx, c, base, saveload));

		return baseModel;
	}

	private WeakReference<MainModel> main;

	private ChartSelectModel(Context ctx, ViewController c, MainModel base, String saveload)
	{
		super(ctx, c);


		main = new WeakReference<>(base);


		this.saveload = saveload;

		// In TITLE mode the base model is also kept in hardMain.
		if(saveload.equals("TITLE"))
		{
			hardMain = base;
		}
	}


	private int xMax;
	private int xMin;

	@Override
	public void onActivate()
	{
		chartElements = new ArrayList<>();

		// Horizontal scroll is clamped to this range by onScroll.
		xMin = (int)-controller.screenLeft();
		xMax = (int)controller.screenLeft();

		uiModel = new ModelBase(context, controller)
		{
			@Override
			public void onActivate()
			{
				Button back = new Button(controller.screenLeft()+10F,10d , Resource.texture("b01_off"), 50)
				{
					@Override
					public void onClicked()
					{
						controller.addTask(controller.new SimpleTask(0)
						{
							@Override
							public void run(Object obj)
							{
								controller.returnScene();

							}
						});
					}
				};
				back.setPressedImage(Resource.texture("b01_on"));
				add(back);

				Button save = new Button(controller.screenLeft()+10F, controller.screenTop()+500F, Resource.texture("b_save_off"), 10)
				{
					@Override
					public void onClicked()
					{
						save();
						super.onClicked();
					}
				};
				// TITLE mode offers only loading, so the save button is left out.
				if(!"TITLE".equals(saveload))
				{
					add(save);
				}

				Button load = new Button(controller.screenLeft()+10F, controller.screenTop()+600F, Resource.texture("b_load_off"), 10)
				{
					@Override
					public void onClicked()
					{
						load();
						super.onClicked();
					}
				};
				add(load);

				Sprite title = new Sprite(440,0, Resource.texture("l14"), 20);
				add(title);

				super.onActivate();
			}
		};

		// The chart must exist before the key adapter collects buttons below; createChart always
		// adds the first chart button, so buttons.get(0) has an element.
		createChart();

		addLeafModel(uiModel);

		if("SAVE".equals(saveload))
		{
			this.save();
		}

		if("LOAD".equals(saveload))
		{
			this.load();
		}

		// Opening from the title behaves like LOAD but passes true as the last SaveLoadModel2
		// argument.
		if("TITLE".equals(saveload))
		{
			this.load();
		}

		keyAdapter = new KeyAdapter();
		ArrayList<Button> buttons = new ArrayList<>();

		for (Sprite s : getChildren()) {
			if (s instanceof Button) {
				buttons.add((Button)s);
			}
		}

		for (Sprite s : uiModel.getChildren())
		{
			if (s instanceof Button)
			{
				buttons.add((Button)s);
			}
		}



		keyAdapter.setAutoOrder(buttons);
		keyAdapter.setFirst( buttons.get(0) );

		add(keyAdapter);


		super.onActivate();
	}

	private void createChart()
	{
		// Bounds start inverted (min 9999, max 0) so the first btn call sets them.
		sx=9999;
		sy=9999;
		ex=0;
		ey=0;

		btn(100,105 , 					TITLE_NAME.get(0), 	SCRIPT_NAME.get(0),	CHART_TITLE.get(0));

		// Each later chart and its connector line appear only when that chart's label flag is
		// above zero.
		if (FlagManager.getLabel(CHART_TITLE.get(1)) > 0) {

			line("cl_00", 260, 185);
			btn(100,230 , 					TITLE_NAME.get(1), 	SCRIPT_NAME.get(1),	CHART_TITLE.get(1));
		}
		if (FlagManager.getLabel(CHART_TITLE.get(2)) > 0) {
			line("cl_01_off", 260, 310);
			btn(100,355 , 					TITLE_NAME.get(2), 	SCRIPT_NAME.get(2),	CHART_TITLE.get(2));
		}

		if (FlagManager.getLabel(CHART_TITLE.get(3)) > 0) {
			line("cl_00", 260, 435);
			btn(100,480 , 					TITLE_NAME.get(3), 	SCRIPT_NAME.get(3),	CHART_TITLE.get(3));
		}
		if (FlagManager.getLabel(CHART_TITLE.get(4)) > 0) {
			line("cl_01", 260, 310);
			btn(480,355 , 					TITLE_NAME.get(4), 	SCRIPT_NAME.get(4),	CHART_TITLE.get(4));
		}
		if (FlagManager.getLabel(CHART_TITLE.get(5)) > 0) {
			line("cl_01_off", 640, 435);
			btn(480,480 , 					TITLE_NAME.get(5), 	SCRIPT_NAME.get(5),	CHART_TITLE.get(5));
		}
		if (FlagManager.getLabel(CHART_TITLE.get(6)) > 0) {
			line("cl_01", 640, 435);
			btn(860,480 , 					TITLE_NAME.get(6), 	SCRIPT_NAME.get(6),	CHART_TITLE.get(6));
		}

		if (FlagManager.getLabel(CHART_TITLE.get(7)) > 0) {
			line("cl_00", 1020, 560);
			btn(860,605 , 					TITLE_NAME.get(7), 	SCRIPT_NAME.get(7),	CHART_TITLE.get(7));
		}



		// Centres the button bounding box. For example, buttons spanning x 100 to 700 on a
		// 1280-wide screen give gapx = (1280 - 600)/2 - 100 = 240, shifting everything right by
		// 240. Only positive gaps are applied, so a chart wider than the screen stays at its
		// layout position.
		int gapx = (ViewController.SCREEN_WIDTH - (ex-sx) )/2 -sx;
		int gapy = ( ViewController.SCREEN_HEIGHT - (ey-sy) )/2 -sy;

		for (Sprite d : chartElements)
		{
			if(gapx>0)
			{
				d.x+=gapx;
			}
			if(gapy>0)
			{
				d.y+=gapy;
			}
		}
	}

	private MainModel hardMain;



	void load()
	{
		addLeafModel(saveLoadModel = new SaveLoadModel2(context, controller, false, main.get(), "TITLE".equals(saveload)));
	}

	void save()
	{
		addLeafModel(saveLoadModel = new SaveLoadModel2(context, controller, true, main.get(), "TITLE".equals(saveload)));
	}

	/**
	 * Adds the chart button, which switches to ChartDetailModel for its script. When chtitle
	 * matches the chart of SaveData.lastLabelTitle, it also adds an animated marker at the
	 * button's top-right. Then it adds the centred title text and widens the sx/sy/ex/ey bounds
	 * that createChart uses for centring.
	 */
	private Button btn(int x, int y, String text, String script,String chtitle)
	{
		Button bt = new Button(x, y , Resource.texture("chrt_l00_off"), 15)
		{
			@Override
			public void onClicked()
			{
				controller.changeScene(ChartDetailModel.create(context, controller, script, main.get(),saveload));
				super.onClicked();
			}
		};
		add(bt);
		chartElements.add(bt);


		// 現在地のマーカ
		String nowChartTitle = currentPoint.get(SaveData.lastLabelTitle);
		if(nowChartTitle != null) {
			if (chtitle.equals(nowChartTitle)) {
				Sprite nowpoint = new Sprite(x + 165, y - 13, Resource.texture("chrt_nowpoint01"), 16);

				nowpoint.setAnimation(new Texture[]{
						Resource.texture("chrt_nowpoint01"),
						Resource.texture("chrt_nowpoint02"),
						Resource.texture("chrt_nowpoint03"),
						Resource.texture("chrt_nowpoint04"),
						Resource.texture("chrt_nowpoint05"),
						Resource.texture("chrt_nowpoint06")
				}, 5);
				add(nowpoint);
				chartElements.add(nowpoint);

			}
		}

		Sprite title = Resource.splitTextSprite( x, y, 16, text,
										32,
										-1,
										bt.width, bt.height,
										Resource.TextAlign.CENTER);
		add(title);
		chartElements.add(title);

		ex = x+bt.width  >ex ? x+bt.width  : ex;
		ey = y+bt.height >ey ? y+bt.height : ey;

		sx = x <sx ? x : sx;
		sy = y <sy ? y : sy;


		return bt;
	}

	int lx;
	int ly;

	/**
	 * Continues a chain of segments from where the last line call ended.
	 */
	private void line(String key)
	{
		line(key, lx, ly);
	}

	private void line(String key, int x, int y)
	{
		lx=x;
		ly=y;
		Sprite sp = new Sprite(lx,ly, Resource.texture(key),10);

		add(sp);
		chartElements.add(sp);
		// Leaves lx at the right edge of this segment so line(key) can append the next one.
		lx += sp.width;
	}

	double dx=0;
	double dy=0;

	@Override
	public void onScroll(float x0, float y0, float x1, float y1, float distanceX, float distanceY, float screenX, float screenY)
	{
		if(uiModel.getNextModel() != null)
		{
			return;
		}
		// dx accumulates the scroll in screen units; dividing by scaleValue converts it to model
		// units.
		dx -= distanceX;
		dy -= distanceY;

		this.modelX = (int)(dx/scaleValue);
		// On clamping, dx is reset to the limit so reversing direction moves the chart at once
		// instead of first undoing the overshoot. With scaleValue 1 and xMax 100, dx of 130
		// becomes 100, and a 10-unit scroll back yields 90.
		if(this.modelX > xMax){
			this.modelX = xMax;
			dx = xMax * scaleValue;
		}
		if(this.modelX < xMin){
			this.modelX = xMin;
			dx = xMin * scaleValue;
		}

		super.onScroll(x0, y0, x1, y1, distanceX, distanceY, screenX, screenY);
	}

	@Override
	public void onArrowKey(IArrowKeyListener.Direction d)
	{
		// While the UI layer has a next model, key focus is cleared and input is not passed on.
		if(uiModel.getNextModel() != null)
		{
			keyAdapter.select(null);
			return;
		}

		keyAdapter.onArrowKey(d);
		super.onArrowKey(d);
	}

	@Override
	public void onCenterKey()
	{
		if(uiModel.getNextModel() != null)
		{
			keyAdapter.select(null);
			return;
		}

		keyAdapter.onCenterKey();
		super.onCenterKey();
	}

	@Override
	public void onBackKey()
	{
		if(uiModel.getNextModel() != null)
		{
			keyAdapter.select(null);
			return;
		}

		controller.returnScene();
		super.onBackKey();
	}

}
