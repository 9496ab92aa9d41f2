/*
 * Runs a scripted visual-novel scene. operate() moves an index through the parsed script lines.
 * Each '#Name(args)' line is interpreted, and plain text is buffered until #MesEnd hands it to the
 * message window. Commands that change the picture are queued with controller.addTask or added to
 * taskList, whose tasks internalFrame runs each frame along with auto/skip advancing, indicator
 * blinking, screen shake and BGM fades. State commands such as Bgm, ImgBust and MesWin also store
 * their own text in SaveData, and load() replays those strings to rebuild the scene. Taps, flings
 * and keys switch between the NORMAL, MENU, BACKLOG and HIDE states and the NORMAL, AUTO and SKIP
 * speeds.
 */
package syronor.ragingloop.model;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import syronor.ragingloop.BustSprite;
import syronor.ragingloop.Button;
import syronor.ragingloop.FollowingSprite;
import syronor.ragingloop.IArrowKeyListener;
import syronor.ragingloop.KeyAdapter;
import syronor.ragingloop.Koukoku;
import syronor.ragingloop.ModelBase;
import syronor.ragingloop.NLog;
import syronor.ragingloop.NovelGameActivity;
import syronor.ragingloop.Resource;
import syronor.ragingloop.SoundResource;
import syronor.ragingloop.Sprite;
import syronor.ragingloop.Texture;
import syronor.ragingloop.ViewController;
import syronor.ragingloop.object.FlagManager;
import syronor.ragingloop.object.FlagManager.FlagType;
import syronor.ragingloop.object.Message;
import syronor.ragingloop.object.ResourceDef;
import syronor.ragingloop.object.SaveData;
import syronor.ragingloop.tween.Easing;
import syronor.ragingloop.tween.FadeTo;
import syronor.ragingloop.tween.Motion;
import syronor.ragingloop.tween.MoveTo;
import syronor.ragingloop.tween.Quake;
import syronor.ragingloop.tween.RotateTo;
import syronor.ragingloop.tween.Tween;

public class MainModel extends ModelBase {

	Sprite bgWhite;
	Sprite imgBack;
	Sprite messageBox;
	Sprite messageToast;
	Sprite nameBack;
	Sprite toast;
	Sprite menuToast;
	Sprite skipToast;
	/**
	 * Ten item entries per bust slot and ten bust slots. load() walks SaveData's per-slot arrays
	 * with these bounds.
	 */
	public static final int ITEM_SIZE = 10;
	public static final int SLOT_SIZE = 10;
	/**
	 * Set by #MesWin arguments 1 and 3 and cleared by 0 and 2. #MesName reads it to choose between
	 * the two name-plate textures.
	 */
	boolean secret = false;
	/**
	 * True while a non-empty speaker name is on screen. MesWin and unhide() show the name plate
	 * again only when it is set.
	 */
	boolean showName = false;
	/**
	 * Character id last drawn in each slot. ImgFace, ImgEmo and ImgItem use it to look up that
	 * character's per-character resource tables.
	 */
	int[] charaNum = new int[SLOT_SIZE];
	/**
	 * One bust per slot. Slot 9 is drawn in the UI layer (see imgBust), so hide() and unhide()
	 * toggle it along with the message window.
	 */
	BustSprite[] bustSprite = new BustSprite[SLOT_SIZE];
	/**
	 * At most one emotion sprite per slot. A new #ImgEmo removes the previous one.
	 */
	FollowingSprite[] emotionSprite = new FollowingSprite[SLOT_SIZE];
	@SuppressWarnings("unchecked")
	ArrayList<FollowingSprite>[] effectSprite = new ArrayList[SLOT_SIZE];
	/**
	 * Speaker colours, indexed by #MesName's optional second argument. Only the backlog uses them,
	 * through charaNameColor.
	 */
	private static final int[] mesColor = { Color.rgb(255, 255, 255),
			Color.rgb(223, 162, 3), Color.rgb(188, 255, 71),
			Color.rgb(249, 225, 62), Color.rgb(169, 246, 238),
			Color.rgb(235, 198, 209), Color.rgb(103, 160, 177),
			Color.rgb(198, 178, 177), Color.rgb(191, 162, 225),
			Color.rgb(254, 105, 180), Color.rgb(251, 111, 92),
			Color.rgb(255, 0, 0) };
	/**
	 * Message text colours, indexed by #MesColor. An index outside 0..3 throws, and operate()
	 * catches it and reports a script error.
	 */
	private static final int[] textColor = { Color.rgb(255, 255, 255),
			Color.rgb(255, 0, 0), Color.rgb(64, 64, 64),
			Color.rgb(128, 128, 128) };
	/**
	 * Message text y for #MesType 1 (full-screen text), against 528 for #MesType 0 (text in the
	 * bottom window).
	 */
	private static final int MESBOX_FULL_Y = 126;
	private static final int MESBOX_WINDOW_Y = 528;
	Button buttonMenu;
	Button buttonChart;
	Button buttonLog;
	FollowingSprite buttonTipsFade;
	Button buttonConfig;
	Button buttonAuto;
	Button buttonSkip;
	Button buttonSave;
	Button buttonLoad;
	Button buttonHide;
	Button buttonRestore;
	Button buttonNext;
	/**
	 * Toolbar buttons that are hidden, shown and slid away together.
	 */
	ArrayList<Sprite> buttonUI;
	Script script;
	/**
	 * Index of the last #MesSta line. save() stores this rather than index, so a load restarts the
	 * current message from its start. The menu and chart buttons also stay inert until it passes
	 * 1.
	 */
	int lastIndex;
	/**
	 * Position in script.parcedData of the line being run. operate() increments before reading, so
	 * between calls it points at the last line executed.
	 */
	int index;
	/**
	 * Comparison register. Cmp*, CmpN, Random and a selection's choice index write it, and If and
	 * JumpC read it.
	 */
	int cmp;
	/**
	 * Current BGM fade volume. bgmFadeMax > 0 means a fade is running, bgmFadeTime counts its
	 * frames, and bgmOut picks fading out (true) or in.
	 */
	private float bgmFade;
	private int bgmFadeMax;
	private int bgmFadeTime;
	private boolean bgmOut;//フェード方向
	String lastVoice;
	/**
	 * While true, AUTO will not advance. The voice's completion callback, or a press of the auto
	 * button, clears it.
	 */
	private boolean voiceWait;
	/**
	 * Whether the current message line was read before (or SaveData.allSkip is on). SKIP only
	 * advances while it is true, and the right arrow key only enters SKIP then.
	 */
	private boolean already;
	/**
	 * When false, operate() does nothing and operate(String) stops after one line. Jumps,
	 * selections, End, load replay and chapterSkip clear it.
	 */
	boolean operating;
	/**
	 * Frame countdown decremented every frame, so it also goes negative. operate(), the menu
	 * buttons, flings and tap-to-unhide all require it to be <= 0.
	 */
	private int waiting;
	/**
	 * Script-forced AUTO (#FlagMesAuto(1)). Taps on the full-screen button are ignored while it is
	 * set, and internalFrame drops it as soon as speed is no longer AUTO.
	 */
	private boolean flagMesAuto;
	/**
	 * Horizontal centring offset for displays narrower than 3:2. Shake offsets are added on top of
	 * it.
	 */
	private int modelOffsetX;
	/**
	 * Set by #L and #Save. The next #MesEnd task then saves slot 0 and shows the autosave
	 * animation.
	 */
	private boolean autoSave = false;
	StringBuilder sb = new StringBuilder();
	/**
	 * Speaker name and colour for the next backlog entry. The MesEnd task consumes the name and
	 * resets it to "".
	 */
	String charaName = "";
	Integer charaNameColor = 0;
	/**
	 * Copy-on-write, so internalFrame can remove finished tasks while iterating and tasks can add
	 * new tasks (chapterSkip does) without a concurrent-modification error.
	 */
	CopyOnWriteArrayList<Task> taskList = new CopyOnWriteArrayList<Task>();
	/**
	 * Sprites of the selection currently shown, including lock and flag badges, removed together
	 * when a choice is made or on load.
	 */
	ArrayList<Sprite> dialogList = new ArrayList<Sprite>();
	/**
	 * Three parallel backlog lists (text, speaker colour, voice). They are added to and trimmed
	 * together, so the same index refers to the same entry.
	 */
	LinkedList<String> backLogList = new LinkedList<String>();
	LinkedList<Integer> backLogColor = new LinkedList<Integer>();
	LinkedList<String> backLogVoice = new LinkedList<String>();
	protected String date;
	Message name;
	Message message;
	BackLogModel backLog;
	MenuUI menuUI;
	Button white;
	
	/**
	 * Leaf model that receives every sprite with priority 501 or more (see add).
	 */
	ModelBase uiModel;
	Speed speed = Speed.NORMAL;

	enum Speed {
		NORMAL, AUTO, SKIP
	}

	State status = State.NORMAL;

	enum State {
		NORMAL, MENU, BACKLOG, HIDE
	}

	/**
	 * When set, #End returns to EndingListModel instead of the title.
	 */
	boolean fromBadEnd;
	/**
	 * Frames since the toolbar was last brought back. At exactly 150, with SaveData.buttonHide on,
	 * the toolbar slides away.
	 */
	int buttonHideCount;
	boolean isActive;
	private boolean newTips;
	/**
	 * When set, the next onActivate calls operate() once more and clears it.
	 */
	public boolean returnOperate;
	/**
	 * Vertical scroll distance summed during one touch. onReleased turns more than 200 either way
	 * into a fling.
	 */
	int scroll;
	int buttonWait;

	public MainModel(Context context, ViewController controller) {
		super(context, controller);
		operating = true;
		waiting = 0;
		flagMesAuto = false;
		already = false;
		buttonHideCount = 0;
		isActive = false;
		returnOperate = false;
		scroll = 0;
		buttonWait = 0;
	}

	boolean scrollReleased = false;
	
	/**
	 * Value from #Ret. 1 shows a dialog after #End, and 2 may open the review dialog.
	 */
	int ret = 0;

	/**
	 * Sprites with priority 501 or more go to uiModel once it exists. For example, the message box
	 * at 510 and toolbar buttons at 550 land there, while bgWhite at 0, the background at 10 and
	 * busts at 20..180 stay here.
	 */
	@Override
	public synchronized void add(Sprite sprite) {
		if (sprite.priority >= 501 && uiModel != null) {
			uiModel.add(sprite);
			return;
		}
		super.add(sprite);
	}

	@Override
	public void onInitialize() {
		// Controller-level overlay, scaled by screen size over 16 like white and bgWhite below,
		// and left fully transparent.
		controller.white = new Sprite(0, 0, Resource.texture("black"), 0);
		controller.white.scaleValueX = ViewController.SCREEN_WIDTH / 16d;
		controller.white.scaleValueY = ViewController.SCREEN_HEIGHT / 16d;
		controller.white.setAlpha(0.0f);
		//iPadサポート
		if ((float)controller.displayWidth / controller.displayHeight < 1.5) {
			// Example: a 4:3 display gives 1.333 / 1.5 = 0.889, so content shrinks to 88.9% and
			// shifts right by (1 - 0.889) / 2, about 5.6% of SCREEN_WIDTH, to stay centred.
			scaleValue = (float)controller.displayWidth / controller.displayHeight / 1.5;
			modelX = (int)((1 - scaleValue) * ViewController.SCREEN_WIDTH / 2);
			modelOffsetX = modelX;
		}
		buttonUI = new ArrayList<Sprite>();
		// Default replay strings for each category, so load() always has a command to run even
		// before the script sets one.
		SaveData.bgm = "#BgmStop()";
		SaveData.bgColor = "#BgColor(0,0,0)";
		SaveData.mesColor = "#MesColor(0)";
		SaveData.mesType = "#MesType(0)";
		SaveData.mesWin = "#MesWin(0)";
		SaveData.mesName = "#MesName()";
		SaveData.imgBack = "#ImgBackOff()";
		SaveData.flagMesAuto = "";
		for (int i = 0; i < SLOT_SIZE; i++) {
			SaveData.imgBust[i] = "#ImgBustOff(" + i + ")";
			SaveData.imgFace[i] = "";
		}
		// Local flag 1026 mirrors the inverse of SaveData.activate. load() and
		// onPurchaseStateChanged refresh it the same way.
		if (SaveData.activate) {
			FlagManager.set(FlagType.LOCAL, 1026, false);
		} else {
			FlagManager.set(FlagType.LOCAL, 1026, true);
		}
		uiModel = new ModelBase(context, controller) {};
		addLeafModel(uiModel);
		backLog = new BackLogModel(context, controller);
		addLeafModel(backLog);
		menuUI = new MenuUI(context, controller, this);
		// The menu model starts at y 640. onActivate calls restoreInitialPoint on it.
		menuUI.modelY = 640;
		addLeafModel(menuUI);
		messageBox = new Sprite(0.0f, 466.0f, Resource.texture("x00"), 510);
		add(messageBox);
		message = new Message(340, MESBOX_WINDOW_Y, null, 540);
		message.setFontSize(34);
		add(message);
		nameBack = new Sprite(controller.screenLeft()+10.0f, 396.0f, Resource
				.texture("x07"), 510);
		add(nameBack);
		nameBack.setVisible(false);
		script = new Script(context);
		// The first scenario loaded. load() replaces the script with the one named in the save.
		script.parceData(script
				.openFile("scenario01_start"));
		{
			buttonMenu = new Button(controller.screenLeft()+20, 660, Resource
					.texture("xb12_off"), 550) {
				@Override
				public void onClicked() {
					super.onClicked();
					// Opens or closes the menu only when no wait is running, the current message
					// or selection is ready (savable), and the script has passed its first lines.
					// The toolbar is hidden while the menu is up, and menuClosed shows it again.
					if (waiting <= 0 && savable && lastIndex > 1) {
						if (status != State.NORMAL) {
							return;
						}
						MenuUI.Opening option = menuUI.menuButton();
						if(option == MenuUI.Opening.HIDE){
							status = State.MENU;
						}else if(option == MenuUI.Opening.SHOW && status == State.MENU) {
							status = State.NORMAL;
						}
						speedNormal();
						for (Sprite sprite : buttonUI) {
							sprite.setVisible(false);
						}
					}
				}
			};
			buttonMenu.breakable = true;
			buttonMenu.setPressedImage(Resource.texture("xb12_on"));
			add(buttonMenu);
			buttonUI.add(buttonMenu);
		}
		{
			buttonChart = new Button(controller.screenLeft()+240, 660, Resource
					.texture("xb05_off"), 550) {
				@Override
				public void onClicked() {
					// Same gating as the menu button, then switches to the chart scene with this
					// model passed along.
					if (waiting <= 0 && savable && lastIndex > 1) {
						super.onClicked();
						speedNormal();
						controller.changeScene(ChartSelectModel.create(context,
								controller, MainModel.this, ""));
					}
				}
			};
			buttonChart.breakable = true;
			buttonChart.setPressedImage(Resource.texture("xb05_on"));
			add(buttonChart);
			buttonUI.add(buttonChart);
		}
		{
			buttonAuto = new Button(controller.screenRight()-390, 660, Resource
					.texture("xb01_off"), 550) {
				@Override
				public void onClicked() {
					super.onClicked();
					// Toggles NORMAL and AUTO. voiceWait is cleared so AUTO does not sit waiting
					// for a voice that is already playing.
					if (speed == Speed.NORMAL) {
						speed = Speed.AUTO;
					} else {
						speedNormal();
					}
					voiceWait = false;
				}
			};
			buttonAuto.breakable = true;
			add(buttonAuto);
			buttonUI.add(buttonAuto);
			buttonAuto.setPressedImage(Resource.texture("xb01_on"));
		}
		{
			buttonSkip = new Button(controller.screenRight()-170, 660, Resource
					.texture("xb02_off"), 550) {
				@Override
				public void onClicked() {
					super.onClicked();
					// Toggles NORMAL and SKIP. internalFrame falls back to NORMAL by itself once
					// unread text is reached.
					if (speed == Speed.NORMAL) {
						speed = Speed.SKIP;
					} else {
						speedNormal();
					}
				}
			};
			buttonSkip.breakable = true;
			add(buttonSkip);
			buttonUI.add(buttonSkip);
			buttonSkip.setPressedImage(Resource.texture("xb02_on"));
		}
		{
			// Invisible full-screen tap target at priority 549, just under the toolbar at 550.
			// WipeOut, WipeIn and Flash also tint it as a colour overlay.
			white = new Button(0, 0, Resource.texture("white"), 549) {
				@Override
				public void onClicked() {
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object data) {
							if(flagMesAuto) return;
							// skip() is called first, so a tap during typing finishes the text.
							// Only when there is nothing left to finish does the tap advance the
							// script.
							if (!message.skip()) {
								operate();
							}
							// A tap also brings the UI back from HIDE, but not within the 10
							// frames that the down-fling sets in waiting.
							if (status == State.HIDE && waiting <= 0) {
								unhide();
								status = State.NORMAL;
							}
							if (speed == Speed.SKIP) {
								speedNormal();
							}
							// A tap after 150 idle frames also slides the toolbar away when
							// auto-hide is enabled.
							if (SaveData.buttonHide && buttonHideCount > 150) {
								buttonHide();
							}
						}
					});
					super.onClicked();
				}
			};
			white.scaleValueX = ViewController.SCREEN_WIDTH / 16d;
			white.scaleValueY = ViewController.SCREEN_HEIGHT / 16d;
			white.hitScaleValueX = ViewController.SCREEN_WIDTH / 16d;
			white.hitScaleValueY = ViewController.SCREEN_HEIGHT / 16d;
			white.setColor(0, 0, 0, 0);
			white.breakable = false;
			add(white);
		}
		{
			// Background colour layer at priority 0, under everything. It starts opaque black, and
			// #BgColor tints it.
			bgWhite = new Sprite(0, 0, Resource.texture("white"), 0);
			bgWhite.scaleValueX = ViewController.SCREEN_WIDTH / 16d;
			bgWhite.scaleValueY = ViewController.SCREEN_HEIGHT / 16d;
			bgWhite.setColor(0, 0, 0, 1);
			add(bgWhite);
		}
		{
			// Placeholder name so hide() and unhide() can toggle it before the first #MesName
			// replaces it.
			name = new Message(0, 0, null, 0);
			name.setVisible(true);
		}
		operating = true;
		// Runs the start of scenario01_start right away. onActivate's isActive check keeps the
		// first activation from advancing again only after isActive is set.
		operate();
		toast = new Sprite(controller.screenRight()-107.0f, (controller.screenBottom()-109.0f), Resource
				.texture("t03"), 550);
		add(toast);
		menuToast = new Sprite(590.0f, 310.0f, Resource.texture("t01_a"),
				550);
		add(menuToast);
		messageToast = new Sprite(controller.screenRight()-107.0f, (controller.screenBottom()-109.0f), Resource.texture("a01_1"), 550);
		messageToast.setAnimation(new Texture[]{
				Resource.texture("a01_1"),
				Resource.texture("a01_2"),
				Resource.texture("a01_3"),
				Resource.texture("a01_4"),
		}, 3);
		add(messageToast);
		// Hidden until internalFrame shows the AUTO or SKIP indicator.
		skipToast = new Sprite(controller.screenRight()-131, (controller.screenBottom()-249.0f), Resource.texture("auto_01"), 550);
		skipToast.setVisible(false);
		add(skipToast);
		//iPad
		Sprite bar = new Sprite(0, 610, Resource.texture("iPad_bar"), 499);
		add(bar);
		
		super.onInitialize();
	}

	@Override
	public void onActivate() {
		// The first activation advances the script once. Later activations only do so when
		// returnOperate was set.
		if (!isActive) {
			operate();
		}
		isActive = true;
		// Message box and name plate alpha is opacity × 0.25, so an opacity of 4 gives full alpha.
		messageBox.setAlpha(SaveData.opacity * 0.25f);
		nameBack.setAlpha(SaveData.opacity * 0.25f);
		for (Sprite sprite : buttonUI) {
			// Toolbar goes at the top (y 0) or bottom (y 660). setInitY records that position so
			// restoreInitialPoint returns there after an auto-hide.
			if(SaveData.buttonArrange) {
				sprite.y = 0;
				sprite.setInitY(sprite.y);
			}else {
				sprite.y = 660;
				sprite.setInitY(sprite.y);
			}
			sprite.vy = 0;
		}
		menuUI.restoreInitialPoint();
		// Starting at 120 means the auto-hide at 150 happens 30 frames after activation.
		buttonHideCount = 120;
		if (returnOperate) {
			operate();
			returnOperate = false;
		}
		controller.clearScene();
		super.onActivate();
	}

	public void internalFrame() {
		// Plain Tasks are marked destroyed from construction, so they run once and are removed in
		// the same pass. RepeatTask and TimerTask stay in the list until their counts run out.
		for (Task task : taskList) {
			if (task.isActive) {
				task.doTask();
			}
			if (task.isDestroy) {
				taskList.remove(task);
			}
		}
		if (status == State.NORMAL) {
			// SKIP advances every frame while the line was read before, finishing any typing first
			// and calling operate() when nothing is left to finish.
			if (speed == Speed.SKIP && already) {
				skipToast.setAnimation(new Texture[]{
						Resource.texture("skip_01"),
						Resource.texture("skip_02"),
				}, 20);
				skipToast.setVisible(true);
				if (!message.skip()) {
					operate();
				}
			} else if (speed == Speed.AUTO){
				skipToast.setAnimation(new Texture[]{
						Resource.texture("auto_01"),
						Resource.texture("auto_02"),
				}, 20);
				skipToast.setVisible(true);
				// AUTO advances once typing has finished and no voice is still playing.
				if (!message.isSkipping() && !voiceWait) {
					operate();
				}
			} else {
				skipToast.setVisible(false);
			}
			// SKIP ends when unread text is reached, but only after the queued frame tasks have
			// drained.
			if (speed == Speed.SKIP && !already && taskList.size() == 0) {
				speedNormal();
			}
		}
		if (status == State.HIDE) {
			toastCount++;
			// sin(toastCount × 0.08) repeats about every 79 frames (2π / 0.08), and is negative
			// for about half of that.
			float alpha = (float) Math.sin(toastCount * 0.08f);
			toast.setVisible(true);
			toast.setAlpha(alpha);
		} else if(status == State.MENU) {
			toastCount++;
			float alpha = (float) Math.sin(toastCount * 0.08f);
			menuToast.setVisible(true);
			menuToast.setAlpha(alpha);
		} else {
			toastCount = 0;
			toast.setVisible(false);
			menuToast.setVisible(false);
		}
		// The click-to-continue indicator blinks only while the model is NORMAL, the message is
		// visible, the script is running and message.check() is false.
		if (!message.check() && status == State.NORMAL && message.isVisible() && operating) {
			messageToast.setVisible(true);
			float alpha = (float) Math.sin(currentFrame * 0.08f);
			messageToast.setAlpha(alpha);
		} else {
			messageToast.setVisible(false);
		}
		// These counters run down without a floor. The code tests them with <= 0, so negative
		// values mean idle.
		waiting--;
		buttonHideCount++;
		buttonWait--;
		// Tested with == so the toolbar slides away once per idle stretch, not every frame
		// afterwards.
		if (buttonHideCount == 150 && SaveData.buttonHide) {
			buttonHide();
		}
		if(speed != Speed.AUTO && flagMesAuto) {
			flagMesAuto = false;
		}
		tweens.internalFrame();
		// quakeFlag 1..3 shakes every 3, 2 or 1 frames (4 - quakeFlag). Offsets are (0..99 % 50) -
		// 25, so -25..24 pixels on each axis. Other frames snap back to the centring offset.
		if(currentFrame % (4 - quakeFlag) == 0 && quakeFlag > 0) {
			modelX = (int) (Math.random() * 100) % 50 - 25 + modelOffsetX;
			modelY = (int) (Math.random() * 100) % 50 - 25;
		}else {
			modelX = 0 + modelOffsetX;
			modelY = 0;
		}
		// Counts frames held after onPressed sets it to 1. Above LONG_PRESS (45) the press acts
		// like SKIP. selectButton sets -1, which keeps it from counting until the next press.
		if(longpressCount > 0) {
			longpressCount++;
		}
		if(bgmFadeMax > 0) {
			bgmFadeTime++;
			if(bgmOut){
				// Linear fade. For example, #BgmOut(30) at frame 15 gives volume 1 - 15/30 = 0.5,
				// and #BgmIn(30) at the same frame gives 0.5.
				bgmFade = (1.0f - bgmFadeTime * 1.0f / bgmFadeMax);
			}else{
				bgmFade = (bgmFadeTime * 1.0f / bgmFadeMax);
			}
			SoundResource.setVolume(bgmFade);
			// The fade ends on the frame after bgmFadeTime reaches bgmFadeMax (frame 31 of 30).
			// Volume is then pinned to exactly 0 or 1.
			if(bgmFadeMax < bgmFadeTime){
				bgmFade = 0;
				bgmFadeMax = 0;
				if(bgmOut){
					SoundResource.setVolume(0);
				}else{
					SoundResource.setVolume(1);
				}
			}
		}
		super.internalFrame();
	}

	int toastCount;

	/**
	 * Slides the toolbar off-screen at 4 px per frame (up when arranged at the top, down
	 * otherwise). It leaves a full-width, 40-px-high invisible strip at the edge, and releasing on
	 * that strip brings the toolbar back. Any earlier strip is removed first, so at most one
	 * exists. Priority 1001 puts the strip in uiModel.
	 */
	void buttonHide() {
		if (buttonRestore != null) {
			buttonRestore.remove();
		}
		int speed = SaveData.buttonArrange ? -1 : 1;
		for (Sprite sprite : buttonUI) {
			sprite.vy = 4 * speed;
		}
		int restoreY = (int) (controller.screenBottom() - 40);
		if(SaveData.buttonArrange) restoreY = 0;
		buttonRestore = new Button(0, restoreY, null, 1001) {
			@Override
			public void onReleased() {
				for (Sprite sprite : buttonUI) {
					sprite.vy = 0;
					sprite.restoreInitialPoint();
				}
				buttonHideCount = 0;
				remove();
				super.onReleased();
			}
		};
		buttonRestore.width = ViewController.SCREEN_WIDTH;
		buttonRestore.height = 40;
		buttonRestore.breakable = true;
		add(buttonRestore);
	}

	/**
	 * Loads a script from an absolute path and points index at the label's line, or at 0 if the
	 * label is missing. Callers inside operate(String) then increment, so execution resumes on the
	 * line after the label. operating is cleared while parsing and restored afterwards.
	 */
	public void jump(Uri uri, String chapter) {
		boolean operateFlag = operating;
		operating = false;
		savable = false;
		script.parceData(script.openFileAbsolutePath(uri.getPath()));
		if(script.labelList.containsKey(chapter)) {
			index = script.labelList.get(chapter);
		}else{
			index = 0;
		}
		operating = operateFlag;
	}

	private String lastChapter = "";
	/**
	 * Same as the Uri version, but the script is re-parsed only when the file differs from the one
	 * loaded. The label is recorded with FlagManager.putLabel (2 in secret mode, 1 otherwise) and
	 * kept as lastChapter for saving.
	 */
	public void jump(String file, String chapter) {
		lastChapter = chapter;
		FlagManager.putLabel(chapter, FlagManager.isSecretMode() ? 2 : 1);
		if(NovelGameActivity.isDebug(NovelGameActivity.getContext())) {
			if(file.equals(script.getPath())) {
				NovelGameActivity.showToast("ラベル：" + chapter + "に移動します");
			}else {
				NovelGameActivity.showToast("スクリプト：" + file + "　ラベル：" + chapter + "に移動します");
			}
		}
		boolean operateFlag = operating;
		operating = false;
		savable = false;
		if(!file.equals(script.getPath())) {
			script.parceData(script.openFile(file));
		}
		if(script.labelList.containsKey(chapter)) {
			index = script.labelList.get(chapter);
		}else{
			index = 0;
		}
		operating = operateFlag;
	}
	
	public void operateDebug(String commands) {
		operate(commands);
	}

	/**
	 * True once the current message has been displayed, or a selection or #FlagMesAuto has stopped
	 * the script. Menu, chart and flings require it, and operate() clears it for each new line.
	 */
	private boolean savable = false;
	/**
	 * Advances to the next line and runs it. It is skipped when operating is false, a wait is
	 * pending, or the model is not NORMAL. Reaching the last line is a silent no-op. A script
	 * exception is logged and shown with the current index.
	 */
	synchronized void operate() {
		if (!operating || waiting > 0) {
			return;
		}
		if(status != State.NORMAL) return;
		// controller.taskSync is false for the duration of the run and set back to true
		// afterwards.
		controller.taskSync = false;
		if (script.parcedData.size() > index + 1) {
			index++;
			savable = false;
			try {
				operate(script.parcedData.get(index));
			} catch (Exception e) {
				NLog.printStackTrace(e);
				NovelGameActivity.showToast("スクリプトエラー：" + index + "行目辺り");
			}
		}
		controller.taskSync = true;
	}

	private static final int LONG_PRESS = 45;
	/**
	 * Interprets one line and keeps reading following lines until a command stops the loop
	 * (MesEnd, Select, Wait, wipes, End and others), operating becomes false, or the script ends.
	 * load() and chapterSkip also pass saved command strings straight in.
	 */
	synchronized void operate(String commands) {
		if (commands == null || commands.isEmpty()) {
			return;
		}
		// Read once per call, so the whole batch of lines treats a press held over 45 frames like
		// SKIP.
		boolean longPressed = (longpressCount > LONG_PRESS);
		// Busts that have faded to alpha 0 or below (for example after #ImgBustOffAdv or
		// #ImgAlpha(0)) are fully cleared before the next lines run.
		for (int i = 0; i < bustSprite.length; i++) {
			if(bustSprite[i] != null) {
				if(bustSprite[i].getAlpha() <= 0) {
					clearSlotSprite(i);
				}
			}
		}
		loops: while (true) {
			if (commands.startsWith("#")) {
				final Program prog = new Program(commands);
				if (prog.body.equals("MesEnd")) {
					// The buffer is emptied before the chapterSkip return, so text passed over
					// during a chapter skip is discarded.
					final String mesText = sb.toString();
					sb.delete(0, sb.length());
					if(chapterSkip) return;
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object data) {
							String mes;
							if (speed != Speed.SKIP && !longPressed) {
								mes = message.mes(mesText, false);
							} else {
								mes = message.mes(mesText, true);
							}
							if (!charaName.equals("")) {
								// The backlog entry is the speaker name's rendered text followed
								// by the message. With no speaker, the colour is set to -1.
								mes = name.mes(charaName, true) + mes;
							} else {
								charaNameColor = -1;
							}
							backLogList.addLast(mes);
							backLogColor.add(charaNameColor);
							backLogVoice.add(lastVoice);
							// Capped at 50 entries. The 51st drops the oldest entry from all three
							// lists together, keeping them aligned.
							if (backLogList.size() > 50) {
								backLogList.removeFirst();
								backLogColor.removeFirst();
								backLogVoice.removeFirst();
							}
							charaName = "";
							if (status != State.HIDE) {
								message.setVisible(true);
							}
							// The autosave writes slot 0, then shows an animation. It fades in
							// over frames 0..20, holds, then fades out from 40 and is removed at
							// 60. At frame 50, alpha is 1 - 10/20 = 0.5.
							if(autoSave){
								save();
								SaveData.saveSlot(0);
								autoSave = false;
								Sprite animation = new Sprite(controller.screenRight()-62.0f, (controller.screenBottom()-129.0f),Resource.texture("autosave01"), 550) {
									@Override
									public void internalFrame() {
										if(currentFrame < 20){
											setAlpha(currentFrame / 20.f);
										}
										if(currentFrame > 40){
											setAlpha(1 - (currentFrame - 40) / 20.f);
										}
										if(currentFrame == 60){
											remove();
										}
										super.internalFrame();
									}
								};
								animation.setAnimation(new Texture[]{
										Resource.texture("autosave01"),
										Resource.texture("autosave02"),
										Resource.texture("autosave03"),
										Resource.texture("autosave04"),
								}, 10);
								animation.setAlpha(0);
								add(animation);
							}
							savable = true;
						}
					});
					// The message now waits for a tap or for auto/skip advancing.
					break loops;
				} else if (prog.body.equals("MesSta")){
					// lastIndex marks where a reload restarts this message. already is computed
					// from the read history before this line is marked read.
					lastIndex = index;
					if (FlagManager.hasRead(script.getPath(), index)) {
						already = true;
					} else {
						already = false;
					}
					if (SaveData.allSkip) {
						already = true;
					}
					FlagManager.read(script.getPath(), index);
					if(chapterSkip) return;
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object data) {
							// A voice is played only when at least two arguments are given, and
							// never in SKIP or while a long press is held.
							if(prog.argnum >= 2){
								if (speed != Speed.SKIP && longpressCount < LONG_PRESS) {
									SoundResource.playVoice(prog.args[0],
											prog.args[1], new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(
												MediaPlayer mp) {
											voiceWait = false;
										}
									});
								}
								// Auto advance waits for the voice's completion callback, when a
								// voice was played. lastVoice "file|id" is kept for backlog replay.
								voiceWait = speed != Speed.SKIP && longpressCount < LONG_PRESS;
								lastVoice = prog.args[0] + "|" + prog.args[1];
							}else{
								lastVoice = "";
							}
						}
					});
				} else if (prog.body.equals("Select")) {
					// If more arguments follow than the count plus one, the last is taken as a
					// mask. #Select(2,Yes,No) gives mask 0 and texts Yes, No. #Select(2,Yes,No,5)
					// gives mask 5 and the same texts.
					int selectNum = Integer.parseInt(prog.args[0]);
					if(selectNum + 1 < prog.argnum){
						selectButton(selectNum,
								Integer.parseInt(prog.args[prog.argnum - 1]),
								new ArrayList<String>(Arrays.asList(prog.args)).subList(1, prog.argnum - 1), false);
					}else{
						selectButton(selectNum, 0,
								new ArrayList<String>(Arrays.asList(prog.args)).subList(1, prog.argnum), false);
					}
					savable = true;
					break loops;
				} else if (prog.body.equals("SelectLimited")) {
					// Arguments alternate choice text and unlock condition, for example
					// #SelectLimited(2,A,f3,B,d4).
					selectButton(Integer.parseInt(prog.args[0]), 0,
							new ArrayList<String>(Arrays.asList(prog.args)).subList(1, prog.argnum), true);
					savable = true;
					break loops;
				} else if (prog.body.equals("Jump")) {
					// Jumps to a label in the current file. JumpC jumps only when cmp equals its
					// first argument, and JumpF switches file.
					jump(script.getPath(), prog.args[0]);
				} else if (prog.body.equals("JumpC")) {
					if (cmp == Integer.parseInt(prog.args[0])) {
						jump(script.getPath(), prog.args[1]);
					}
				} else if (prog.body.equals("JumpF")) {
					jump(prog.args[0], prog.args[1]);
				} else if (prog.body.equals("If")) {
					boolean check = false;

					// The operator is given as 0/==, 1/>= or 2/<= against cmp. An unknown operator
					// counts as false. On false, index moves to the matching Else or EndIf, and
					// the loop's increment resumes after it.
					if (prog.args[0].equals("0") || prog.args[0].equals("==")) {
						if (cmp == Integer.parseInt(prog.args[1])) {
							check = true;
						}
					} else if (prog.args[0].equals("1") || prog.args[0].equals(">=")) {
						if (cmp >= Integer.parseInt(prog.args[1])) {
							check = true;
						}
					} else if (prog.args[0].equals("2") || prog.args[0].equals("<=")) {
						if (cmp <= Integer.parseInt(prog.args[1])) {
							check = true;
						}
					}
					if (!check) {
						index = findLine(true);
					}
				} else if (prog.body.equals("Else")) {
					// Reached only after an If branch ran, so the Else part is skipped by moving
					// to the matching EndIf.
					index = findLine(false);
				} else if (prog.body.equals("EndIf")) {

				} else if (prog.body.equals("Quake")) {
					// RepeatTask(4) runs with repeat 3, 2, 1, 0, giving offsets 20, 0, 20, 0. The
					// text and box shake twice and finish back at rest.
					taskList.add(new RepeatTask(4) {
						@Override
						protected void run() {
							for (Sprite sprite : message.getMessageSprite()) {
								sprite.offsetX = (repeat % 2 * 20);
								sprite.offsetY = (repeat % 2 * 20);
							}
							messageBox.offsetX = (repeat % 2 * 20);
							messageBox.offsetY = (repeat % 2 * 20);
						}
					});
				} else if (prog.body.equals("QuakeStart")) {
					// The command is stored before the chapterSkip return so a reload restores the
					// shake. The strength is clamped to 1..3, which also keeps the modulus in
					// internalFrame at 1 or more.
					SaveData.quakeFlag = commands;
					if(chapterSkip) return;
					quakeFlag = Integer.parseInt(prog.args[0]);
					if(quakeFlag > 3) quakeFlag = 3;
					if(quakeFlag < 1) quakeFlag = 1;
				} else if (prog.body.equals("QuakeStop")) {
					SaveData.quakeFlag = commands;
					if(chapterSkip) return;
					quakeFlag = 0;
				} else if (prog.body.equals("Vib")) {
					if(SaveData.vibration) {
						Vibrator vibrator =
								(Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
						// Vibrates for 300 ms, only when vibration is enabled in the settings.
						vibrator.vibrate(300);
					}
				} else if (prog.body.equals("Se")) {
					try{
						// Argument is an index into sound.se. Any failure is only logged.
						SoundResource.playSE(sound.se.get(Integer.parseInt(prog.args[0])));
					}catch(Exception e){
						NLog.printStackTrace(e);
					}
				} else if (prog.body.equals("Bgm")) {
					SaveData.bgm = commands;
					if(chapterSkip) return;
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object data) {
							bgmOut = false;
							bgmFadeMax = 0;
							bgmFadeTime = 0;
							bgmFade = 1.f;
							// An empty argument, as in the "#Bgm()" stored by BgmIn, replays
							// SaveData.bgmNumber. A reload therefore restarts the last track, and
							// only a non-empty argument changes that number.
							if(!"".equals(prog.args[0])) {
								bgm(prog.args[0]);
							} else {
								bgm(SaveData.bgmNumber);
							}
							SoundResource.setVolume(bgmFade);
							if(!"".equals(prog.args[0])) SaveData.bgmNumber = prog.args[0];
						}

					});
				} else if (prog.body.equals("BgmStop")) {
					SaveData.bgm = commands;
					if(chapterSkip) return;
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object data) {
							SoundResource.stopBGM();
						}
					});
				} else if (prog.body.equals("BgmOut")) {
					// Stored as a stop, so reloading after a fade-out does not start music again.
					SaveData.bgm = "#BgmStop()";
					if(chapterSkip) return;
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object data) {
							// The fade length defaults to 30 frames. If nothing is playing, the
							// volume drops to 0 at once.
							int frame = prog.argnum > 0 && !"".equals(prog.args[0]) ? Integer.parseInt(prog.args[0]) : 30;
							if(SoundResource.isPlaying()) {
								bgmOut = true;
								bgmFadeMax = frame;
								bgmFadeTime = 0;
							}else{
								SoundResource.setVolume(0);
							}
						}
					});
				} else if (prog.body.equals("BgmIn")) {
					// Stored as "#Bgm()" so a reload restarts SaveData.bgmNumber. The fade starts
					// from volume 0.
					SaveData.bgm = "#Bgm()";
					if(chapterSkip) return;
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object data) {
							int frame = prog.argnum > 0 && !"".equals(prog.args[0]) ? Integer.parseInt(prog.args[0]) : 30;
							if(SoundResource.isPlaying()) {
								bgmOut = false;
								bgmFadeMax = frame;
								bgmFadeTime = 0;
								SoundResource.setVolume(0);
							}else{
								SoundResource.setVolume(1);
							}
						}
					});
				} else if (prog.body.equals("ImgBust")) {
					int slot = Integer.parseInt(prog.args[0]);
					// When the slot is occupied, SaveData.clearSlot(slot) runs before the new
					// command is stored.
					if(bustSprite[slot] != null){
						SaveData.clearSlot(slot);
					}
					SaveData.imgBust[Integer.parseInt(prog.args[0])] = commands;
					if(chapterSkip) return;
					// The bust is placed at x = args[2] with isAuto, so imgBust puts its bottom
					// edge at y 640.
					imgBust(Integer.parseInt(prog.args[0]),
							Integer.parseInt(prog.args[1]),
							Integer.parseInt(prog.args[2]), 0,
							Integer.parseInt(prog.args[3]), true);
				} else if (prog.body.equals("ImgBustAdv")) {
					int slot = Integer.parseInt(prog.args[0]);
					if(bustSprite[slot] != null){
						SaveData.clearSlot(slot);
					}
					SaveData.imgBust[Integer.parseInt(prog.args[0])] = commands;
					if(chapterSkip) return;
					int character = Integer.parseInt(prog.args[1]);
					int x = Integer.parseInt(prog.args[2]);
					int y = Integer.parseInt(prog.args[3]);
					int fadeTime = Integer.parseInt(prog.args[4]);
					int slideType = Integer.parseInt(prog.args[5]);
					int scrollTime = Integer.parseInt(prog.args[6]);
					double slideX = 0;
					double slideY = 0;
					// slideType 1 starts the bust at x 960 and 3 starts it at 0 - width; 2 starts
					// at y 640 and 4 at 0 - height. It then eases to (x, y) over scrollTime. Other
					// types do not slide.
					if(slideType == 1) {
						slideX = -1;
					}
					if(slideType == 2) {
						slideY = -1;
					}
					if(slideType == 3) {
						slideX = 1;
					}
					if(slideType == 4) {
						slideY = 1;
					}
					imgBust(Integer.parseInt(prog.args[0]), character, x,
							y, 0, false, slideX, slideY, fadeTime, scrollTime);
				} else if (prog.body.equals("ImgBustXY")) {
					int slot = Integer.parseInt(prog.args[0]);
					if(bustSprite[slot] != null){
						SaveData.clearSlot(slot);
					}
					SaveData.imgBust[Integer.parseInt(prog.args[0])] = commands;
					if(chapterSkip) return;
					imgBust(Integer.parseInt(prog.args[0]),
							Integer.parseInt(prog.args[1]),
							Integer.parseInt(prog.args[2]),
							Integer.parseInt(prog.args[3]),
							Integer.parseInt(prog.args[4]), false);
				} else if (prog.body.equals("ImgBustXYScaled")) {
					int slot = Integer.parseInt(prog.args[0]);
					if(bustSprite[slot] != null){
						SaveData.clearSlot(slot);
					}
					SaveData.imgBust[Integer.parseInt(prog.args[0])] = commands;
					if(chapterSkip) return;
					imgBust(Integer.parseInt(prog.args[0]),
							Integer.parseInt(prog.args[1]),
							Integer.parseInt(prog.args[2]),
							Integer.parseInt(prog.args[3]),
							Integer.parseInt(prog.args[4]), false, 0, 0, 0, 0, Integer.parseInt(prog.args[5]) * 0.01f, Integer.parseInt(prog.args[6]) * 0.01f);
				} else if (prog.body.equals("ImgBustOff")) {
					int slot = Integer.parseInt(prog.args[0]);
					SaveData.clearSlot(slot);
					SaveData.imgBust[Integer.parseInt(prog.args[0])] = commands;
					if(chapterSkip) return;
					// The slot's sprites are cleared in a queued task, and only the saved state
					// changes immediately.
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object data) {
							clearSlotSprite(slot);
						}
					});
				} else if (prog.body.equals("ImgBustOffAdv")) {
					// Arguments are slot, fade, slide and time. It is stored as a plain ImgBustOff
					// so a reload leaves the slot empty.
					int time = Integer.parseInt(prog.args[3]);
					int slot = Integer.parseInt(prog.args[0]);
					SaveData.clearSlot(slot);
					SaveData.imgBust[slot] = "#ImgBustOff(" + slot + ")";
					if(chapterSkip) return;
					int fade = Integer.parseInt(prog.args[1]);
					int slide = Integer.parseInt(prog.args[2]);
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object data) {
							Sprite sprite = bustSprite[slot];
							if(bustSprite[slot] == null) {
								return;
							}
							// In SKIP, during a long press, or with neither fade nor slide, the
							// slot is cleared at once.
							if(speed == Speed.SKIP || longPressed) {
								clearSlotSprite(slot);
								return;
							}
							if(fade == 0 && slide == 0) {
								clearSlotSprite(slot);
								return;
							}
							if(fade > 0) {
								// Fades from 1 to -1 over the given frames, so with linear easing
								// alpha reaches 0 about halfway. The operate() pre-pass then
								// clears the slot.
								tweens.add(new FadeTo(bustSprite[slot], 1, -1, fade, new Easing.Linear()));
								if(bustSprite[slot] != null) bustSprite[slot].removeColor();
							}
							if(slide != 0){
								double toX = 0.0;
								double toY = 0.0;
								// Exit targets: 1 off the left edge, 2 down to y 640, 3 to x 1136,
								// 4 above the top. Each slide keeps the other coordinate.
								if(slide == 1){
									toX = 0 - sprite.width;
									toY = sprite.y;
								}
								if(slide == 2){
									toX = sprite.x;
									toY = 640.0;
								}
								if(slide == 3){
									toX = 1136.0;
									toY = sprite.y;
								}
								if(slide == 4){
									toX = sprite.x;
									toY = 0 - sprite.height;
								}
								tweens.add(new MoveTo(sprite, toX, toY, time, new Easing.Linear()));
							}
						}
					});
				} else if (prog.body.equals("ImgFace")) {

				} else if (prog.body.equals("ImgFaceAdv")) {
					try {
						SaveData.imgFace[Integer.parseInt(prog.args[0])] = commands;
						if(chapterSkip) return;
						// Arguments are slot, brow, eye, mouth, colour and shut-eye index. A parse
						// error shows a toast naming the slot and line.
						imgFace(Integer.parseInt(prog.args[0]),
								Integer.parseInt(prog.args[1]),
								Integer.parseInt(prog.args[2]),
								Integer.parseInt(prog.args[3]),
								Integer.parseInt(prog.args[4]),
								Integer.parseInt(prog.args[5]));
					} catch (Exception e) {
						NovelGameActivity.showToast("不正なパラメータ:imgFace=" + prog.args[0] + "/@" + index);
					}
				} else if (prog.body.equals("ImgEmo")) {
					SaveData.imgEmo[Integer.parseInt(prog.args[0])] = commands;
					if(chapterSkip) return;
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object data) {
							try {
								int slot = Integer.parseInt(prog.args[0]);
								int code = Integer.parseInt(prog.args[1]);
								// Codes 1..8 pick an emotion. 0 removes the slot's current
								// emotion, and anything else is ignored.
								if (code <= 0 || code > 8) {
									if (code == 0 && emotionSprite[slot] != null) {
										emotionSprite[slot].remove();
										emotionSprite[slot] = null;
									}
									return;
								}
								Integer[] xs = ResourceDef.imgEmotionX
										.get(charaNum[slot]);
								Integer[] ys = ResourceDef.imgEmotionY
										.get(charaNum[slot]);
								// Offsets come from per-character tables at code - 1, so code 3
								// uses xs[2] and ys[2]. The follow offset is scaled by the bust's
								// scale.
								double xx = bustSprite[slot].x + xs[code - 1];
								double yy = bustSprite[slot].y + ys[code - 1];
								FollowingSprite sprite = new FollowingSprite(xx,
										yy, Resource
										.texture(ResourceDef.imgEmotionPath
												.get(code)), bustSprite[slot].priority + 1,
												bustSprite[slot]);
								add(sprite);
								sprite.offsetX = (xs[code - 1]
										* bustSprite[slot].scaleValueX);
								sprite.offsetY = (ys[code - 1]
										* bustSprite[slot].scaleValueY);
								sprite.scaleValueX = bustSprite[slot].scaleValueX;
								sprite.scaleValueY = bustSprite[slot].scaleValueY;
								if (emotionSprite[slot] != null) {
									emotionSprite[slot].remove();
									emotionSprite[slot] = null;
								}
								emotionSprite[slot] = sprite;
							} catch (Exception e) {
								NovelGameActivity.showToast("エラー:imgEmo=" + prog.args[0] + "/@" + index);
							}
						}
					});
				} else if (prog.body.equals("ImgItem")) {
					final int slot = Integer.parseInt(prog.args[0]);
					final int itemSlot = Integer.parseInt(prog.args[1]);
					final int on = Integer.parseInt(prog.args[2]);
					SaveData.imgItem[slot][itemSlot] = commands;
					if(chapterSkip) return;
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object data) {
							try {
								if (bustSprite[slot] == null)
									return;
								BustSprite bust = bustSprite[slot];
								int character = charaNum[slot];
								// itemSlot is 1-based: item 3 uses path index 2 and needs a table
								// of at least 3 entries. Items sit at bust priority + 2 +
								// itemSlot, above the face parts at + 1.
								if (on == 0) {
									bust.removeItem(itemSlot);
								} else if (ResourceDef.imgItemPath.get(character) != null
										&& ResourceDef.imgItemPath.get(character).length > itemSlot - 1) {
									FollowingSprite item = new FollowingSprite(0, 0, Resource
											.texture(ResourceDef.imgItemPath.get(character)[itemSlot - 1]),
											bust.priority + 2 + itemSlot,
											bust);
									item.followVisibility = true;
									bust.setItem(itemSlot, item);
									add(item);
								}
							} catch (Exception e) {
								NovelGameActivity.showToast("不正なパラメータ:imgItem=" + prog.args[0] + "/@" + index);
							}
						}
					});
				} else if (prog.body.equals("ImgBack")) {
					SaveData.imgBack = commands;
					if(chapterSkip) return;
					try {
						// The background is rebuilt from the resource table entry for the number.
						imgBack(Integer.parseInt(prog.args[0]));
					} catch (Exception e) {
						NovelGameActivity.showToast("不正なパラメータ:imgBack=" + prog.args[0] + "/@" + index);
					}
				} else if (prog.body.equals("ImgBackOff")) {
					SaveData.imgBack = commands;
					if(chapterSkip) return;
					if (imgBack != null) {
						imgBack.setVisible(false);
					}
				} else if (prog.body.equals("ImgAlpha")) {
					final int slot = Integer.parseInt(prog.args[0]);
					final int alpha = Integer.parseInt(prog.args[1]);
					SaveData.imgAlpha[slot] = commands;
					if(chapterSkip) return;
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object data) {
							if (bustSprite[slot] != null) {
								// Percent to alpha, so 50 gives 0.5. A value of 0 makes the next
								// operate() pre-pass clear the slot.
								bustSprite[slot].setAlpha(alpha * 0.01f);
							}
						}
					});
				} else if (prog.body.equals("ImgScale")) {
					final int slot = Integer.parseInt(prog.args[0]);
					final int scale = Integer.parseInt(prog.args[1]);
					SaveData.imgScale[slot] = commands;
					if(chapterSkip) return;
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object data) {
							if (bustSprite[slot] != null) {
								// Percent to uniform scale, so 120 gives 1.2.
								bustSprite[slot].setScaleXY(scale * 0.01);
							}
						}
					});
				} else if (prog.body.equals("ImgAnim")) {
					final int slot = Integer.parseInt(prog.args[0]);
					final int type = Integer.parseInt(prog.args[1]);
					final int number = Integer.parseInt(prog.args[2]);
					final int wavePower = Integer.parseInt(prog.args[3]);
					final int waveSpeed = Integer.parseInt(prog.args[4]);
					SaveData.imgAnim[slot] = commands;
					if(chapterSkip) return;
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object data) {
							if (bustSprite[slot] != null) {
								// Attaches a Quake tween of the given type, count, amplitude and
								// speed to the bust.
								tweens.add(new Quake(bustSprite[slot], type,
										number, wavePower, waveSpeed));
							}
						}
					});
				} else if (prog.body.equals("ImgEffect")) {
					final int slot = Integer.parseInt(prog.args[0]);
					final int effect = Integer.parseInt(prog.args[1]);
					imgEffect(slot, effect);
				} else if (prog.body.equals("ImgEffectOff")) {
					try {
						int slot = Integer.parseInt(prog.args[0]);
						ArrayList<FollowingSprite> list = effectSprite[slot];

						// Removes and forgets all effect sprites of the slot. A bad argument only
						// shows a toast.
						if (list != null) {
							for (Sprite sprite : list) {
								sprite.remove();
							}
							effectSprite[slot] = null;
						}
					} catch (Exception e) {
						NovelGameActivity.showToast("不正なパラメータ:ImgEffectOff=" + prog.args[0] + "/@" + index);
					}
				} else if (prog.body.equals("BgColor")) {
					SaveData.bgColor = commands;
					if(chapterSkip) return;
					try {
						// Components are 0..255 and divided down, so #BgColor(255,128,0) gives
						// 1.0, 0.502, 0.
						bgWhite.setColor(Float.parseFloat(prog.args[0]) / 255,
								Float.parseFloat(prog.args[1]) / 255, Float
								.parseFloat(prog.args[2]) / 255);
					} catch (Exception e) {
						NovelGameActivity.showToast("不正なパラメータ:BgColor=" + prog.args[0] + "/@" + index);
					}
				} else if (prog.body.equals("MesColor")) {
					SaveData.mesColor = commands;
					if(chapterSkip) return;
					message.setBaseColor(textColor[Integer
					                               .parseInt(prog.args[0])]);
				} else if (prog.body.equals("MesType")) {
					SaveData.mesType = commands;
					if(chapterSkip) return;
					// Only "0" (window text, box hidden) and "1" (full-screen text, box shown) are
					// recognised.
					if (prog.args[0].equals("0")) {
						message.y = MESBOX_WINDOW_Y;
						messageBox.setVisible(false);
					} else if (prog.args[0].equals("1")) {
						message.y = MESBOX_FULL_Y;
						messageBox.setVisible(true);
					}
				} else if (prog.body.equals("MesWin")) {
					SaveData.mesWin = commands;
					if(chapterSkip) return;
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object data) {
							if (messageBox != null) {
								// -1 hides the box. 0 and 2 use the normal box texture and 1 and 3
								// the alternate one, with secret set accordingly. The name plate
								// follows only while a name is shown.
								if (prog.args[0].equals("-1")) {
									messageBox.setVisible(false);
									if(showName){
										nameBack.setVisible(false);
										name.setVisible(false);
									}
								} else {
									messageBox.setVisible(true);
									if(showName){
										nameBack.setVisible(true);
										name.setVisible(true);
									}
									if (prog.args[0].equals("0")) {
										messageBox.setTextureAuto(Resource
												.texture("x00"));
										secret = false;
									} else if (prog.args[0].equals("1")) {
										messageBox.setTextureAuto(Resource
												.texture("x00_back"));
										secret = true;
									} else if (prog.args[0].equals("2")) {
										messageBox.setTextureAuto(Resource
												.texture("x00"));
										secret = false;
									} else if (prog.args[0].equals("3")) {
										messageBox.setTextureAuto(Resource
												.texture("x00_back"));
										secret = true;
									}
								}
							}
						}
					});
				} else if (prog.body.equals("MesName")) {
					SaveData.mesName = commands;
					if(chapterSkip) return;
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object data) {
							if (name != null) {
								name.remove();
							}
							int color = 0;
							try {
								if (prog.argnum >= 2) {
									color = Integer.parseInt(prog.args[1]);
								}
							} catch (NumberFormatException e) {
								// keep the default colour index
							}
							// A fresh name Message is created each time at the plate, one layer
							// above the box, and typed out instantly with skip().
							name = new Message((int) nameBack.x,
									((int) nameBack.y) + 50, null,
									messageBox.priority + 1);
							add(name);
							name.mes(prog.args[0]);
							name.skip();
							// Centred on the plate: with a plate at x 10 and 300 wide and a name
							// 120 wide, x = 10 + 150 - 60 = 100.
							name.x = nameBack.x + nameBack.width / 2 - name.getWidth() / 2;
							charaName = prog.args[0];
							charaNameColor = mesColor[color];
							// Index 0 is opaque white, whose int value is -1, so a speaker given
							// no colour gets green in the backlog.
							if(charaNameColor == 0 || charaNameColor == -1) charaNameColor = Color.rgb(88, 255, 88);
							if (charaName.equals("")) {
								nameBack.setVisible(false);
								showName = false;
							} else {
								nameBack.setVisible(true);
								if (secret) {
									nameBack.setTexture(Resource
											.texture("x07_back"));
								} else {
									nameBack.setTexture(Resource
											.texture("x07"));
								}
								showName = true;
							}
						}
					});
				} else if (prog.body.equals("WipeOut")) {
					int time = 30;
					if (speed == Speed.SKIP || longPressed) {
						time = 1;
					}
					final int waitTime = time;
					taskList.add(new RepeatTask(time) {
						@Override
						protected void run() {
							// RepeatTask(30) runs with repeat 29..0, so the overlay goes from 1/30
							// to fully opaque. Argument 0 gives black, 1 white, 2 red, 3 green, 4
							// blue. In SKIP a single run jumps straight to 1.
							float colorFloat = (float) (waitTime - repeat) / waitTime;
							if (prog.args[0].equals("0")) {
								white.setColor(0, 0, 0, colorFloat);
							} else if (prog.args[0].equals("1")) {
								white.setColor(colorFloat, colorFloat,
										colorFloat, colorFloat);
							} else if (prog.args[0].equals("2")) {
								white.setColor(colorFloat, 0, 0, colorFloat);
							} else if (prog.args[0].equals("3")) {
								white.setColor(0, colorFloat, 0, colorFloat);
							} else if (prog.args[0].equals("4")) {
								white.setColor(0, 0, colorFloat, colorFloat);
							}
						}
					});
					// The nested Wait blocks advancing for the same number of frames.
					operate("#Wait(" + time + ")");
					break loops;
				} else if (prog.body.equals("WipeIn")) {
					int time = 30;
					if (speed == Speed.SKIP || longPressed) {
						time = 1;
					}
					final int waitTime = time;
					taskList.add(new RepeatTask(time) {
						@Override
						protected void run() {
							// The reverse of WipeOut: repeat / 30 goes from 29/30 down to 0,
							// clearing the overlay.
							float colorFloat = (float) (repeat) / waitTime;
							if (prog.args[0].equals("0")) {
								white.setColor(0, 0, 0, colorFloat);
							} else if (prog.args[0].equals("1")) {
								white.setColor(colorFloat, colorFloat,
										colorFloat, colorFloat);
							} else if (prog.args[0].equals("2")) {
								white.setColor(colorFloat, 0, 0, colorFloat);
							} else if (prog.args[0].equals("3")) {
								white.setColor(0, colorFloat, 0, colorFloat);
							} else if (prog.args[0].equals("4")) {
								white.setColor(0, 0, colorFloat, colorFloat);
							}
						}
					});
					operate("#Wait(" + time + ")");
					break loops;
				} else if (prog.body.equals("Flash")) {
					// Alpha goes to full before the colour is checked, so an unknown argument
					// shows a toast but still flashes in the overlay's previous colour.
					white.setAlpha(1.0f);
					if (prog.args[0].equals("0")) {
						white.setColor(1.0f, 1.0f, 1.0f);
					} else if (prog.args[0].equals("1")) {
						white.setColor(1.0f, 0.0f, 0.0f);
					} else if (prog.args[0].equals("2")) {
						white.setColor(0.0f, 1.0f, 0.0f);
					} else if (prog.args[0].equals("3")) {
						white.setColor(0.0f, 0.0f, 1.0f);
					} else if (prog.args[0].equals("4")) {
						white.setColor(0.0f, 0.0f, 0.0f);
					} else {
						NovelGameActivity.showToast("不正なパラメータ:Flash=" + prog.args[0]);
					}
					// The overlay clears on the sixth frame, and waiting = 6 blocks advancing and
					// taps until then.
					taskList.add(new TimerTask(6) {

						@Override
						protected void run() {
							white.setAlpha(0);
						}
					});
					waiting = 6;
				} else if (prog.body.equals("FlagSON")) {
					FlagManager.set(FlagType.LOCAL,
							Integer.parseInt(prog.args[0]), true);
				} else if (prog.body.equals("FlagSOFF")) {
					FlagManager.set(FlagType.LOCAL,
							Integer.parseInt(prog.args[0]), false);
				} else if (prog.body.equals("CmpS")) {
					int num = Integer.parseInt(prog.args[0]);
					if(FlagManager.get(FlagType.LOCAL, num)){
						cmp = 1;
					} else {
						cmp = 0;
					}
					if(NovelGameActivity.isDebug(NovelGameActivity.getContext())){
						NovelGameActivity.showToast("比較(S)" + num + "：" + cmp);
					}
				} else if (prog.body.equals("FlagCON")) {
					FlagManager.set(FlagType.GLOBAL,
							Integer.parseInt(prog.args[0]), true);
					// Setting global flag 2 also adds the rule button to the menu.
					if (Integer.parseInt(prog.args[0]) == 2) {
						menuUI.addRuleButton();
					}
				} else if (prog.body.equals("FlagCOFF")) {
					FlagManager.set(FlagType.GLOBAL,
							Integer.parseInt(prog.args[0]), false);
				} else if (prog.body.equals("CmpC")) {
					int num = Integer.parseInt(prog.args[0]);
					if(FlagManager.get(FlagType.GLOBAL, num)){
						cmp = 1;
					} else {
						cmp = 0;
					}
					if(NovelGameActivity.isDebug(NovelGameActivity.getContext())){
						NovelGameActivity.showToast("比較(C)：" + num + "：" + cmp);
					}
				} else if (prog.body.equals("FlagION")) {
					FlagManager.set(FlagType.ITEM,
							Integer.parseInt(prog.args[0]), true);
				} else if (prog.body.equals("FlagIOFF")) {
					FlagManager.set(FlagType.ITEM,
							Integer.parseInt(prog.args[0]), false);
				} else if (prog.body.equals("CmpI")) {
					if (FlagManager.get(FlagType.ITEM,
							Integer.parseInt(prog.args[0]))) {
						cmp = 1;
					} else {
						cmp = 0;
					}
				} else if (prog.body.equals("NumberSet")) {
					FlagManager.setNumber(Integer.parseInt(prog.args[0]), Integer.parseInt(prog.args[1]));
				} else if (prog.body.equals("NumberAdd")) {
					// Add and Sub read the stored number, apply the operand and write it back.
					FlagManager.setNumber(Integer.parseInt(prog.args[0]), FlagManager.getNumber(Integer.parseInt(prog.args[0])) + Integer.parseInt(prog.args[1]));
				} else if (prog.body.equals("NumberSub")) {
					FlagManager.setNumber(Integer.parseInt(prog.args[0]), FlagManager.getNumber(Integer.parseInt(prog.args[0])) - Integer.parseInt(prog.args[1]));
				} else if (prog.body.equals("Kokuhaku")) {
					SaveData.kokuhaku = commands;
				} else if (prog.body.equals("data")) {
					SaveData.date = commands;
					date = prog.args[0];
				} else if (prog.body.equals("Tips")) {
					int key = Integer.parseInt(prog.args[0]);
					int value = Integer.parseInt(prog.args[1]);
					// Only values 0 and 1 are stored.
					if (value >= 0 && value <= 1) {
						SaveData.tips.put(key, value);
						newTips = true;
					}
				} else if (prog.body.equals("CmpN")) {
					cmp = FlagManager.getNumber(Integer.parseInt(prog.args[0]));
				} else if (prog.body.equals("End")) {
					// Stops the script and changes scene, and the queued task then deletes
					// autosave slot 0.
					operating = false;
					savable = false;
					if (fromBadEnd) {
						controller.changeScene(new EndingListModel(context,
								controller));
					} else {
						SoundResource.stopBGM();
						controller.changeScene(new TitleModel(context,
								controller));
						if (ret == 1) {
							NovelGameActivity.showDialog("タイトル画面の購入ボタンから\n本編の続きを購入することができます");
						}
					}
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object data) {
							SaveData.deleteSlot(0);
						}
					});
					break loops;
				} else if (prog.body.equals("FlagMesAuto")) {
					// 1 forces AUTO (taps are ignored until it ends), and 0 returns to normal
					// speed. Either way the loop stops here.
					if (prog.args[0].equals("0")) {
						speedNormal();
						flagMesAuto = false;
					} else if (prog.args[0].equals("1")) {
						speed = Speed.AUTO;
						flagMesAuto = true;
					}
					savable = true;
					break loops;
				} else if(prog.body.equals("Random")) {
					try{
						// Gives cmp in 0..n-1, so #Random(3) yields 0, 1 or 2.
						cmp = new Random().nextInt(Integer.parseInt(prog.args[0]));
					}catch(NumberFormatException e){
						NLog.printStackTrace(e);
					}
				} else if (prog.body.equals("L")) {
					lastChapter = prog.args[0];
					// Marks a chapter label and requests an autosave at the next #MesEnd.
					FlagManager.putLabel(prog.args[0], FlagManager.isSecretMode() ? 2 : 1);
					autoSave = true;
				} else if (prog.body.equals("OpEnd")) {
					controller.changeScene(new TitleModel(context, controller));
				} else if (prog.body.equals("Wait")) {
					// Ignored while the script is halted (load replay, chapter skip), so stored
					// state never starts a wait.
					if (!operating) {
						return;
					}
					if(name != null){
						name.remove();
					}
					nameBack.setVisible(false);
					showName = false;
					// In SKIP or a long press, any wait shortens to 2 frames.
					int time = Integer.parseInt(prog.args[0]);
					if (speed == Speed.SKIP || longPressed) {
						time = 2;
					}
					// waiting = time - 1 keeps operate() from advancing early. The timer resumes
					// the script after time frames only at NORMAL speed; AUTO and SKIP advance
					// through internalFrame once waiting runs out.
					waiting = time - 1;
					message.setVisible(false);
					taskList.add(new TimerTask(time) {
						@Override
						public void run() {
							if(speed == Speed.NORMAL) operate();
						}
					});
					return;
				} else if (prog.body.equals("Staff")) {
					speedNormal();
					// The one-shot task switches to the ending scene on the next frame.
					taskList.add(new Task() {
						@Override
						protected void run() {
							controller.changeScene(new EndingModel(context,
									controller, MainModel.this), true);
						}
					});
					break loops;
				} else if (prog.body.equals("Save")) {
					autoSave = true;
				} else if (prog.body.equals("Activate")) {
					try {
						// Types 0..5 set the activation and episode flags, and 10..15 clear the
						// same flags.
						int type = Integer.parseInt(prog.args[0]);
						if(type == 0) SaveData.activate = true;
						if(type == 1) SaveData.episode01 = true;
						if(type == 2) SaveData.episode02 = true;
						if(type == 3) SaveData.episode03 = true;
						if(type == 4) SaveData.episode04 = true;
						if(type == 5) SaveData.episode05 = true;
						if(type == 10) SaveData.activate = false;
						if(type == 11) SaveData.episode01 = false;
						if(type == 12) SaveData.episode02 = false;
						if(type == 13) SaveData.episode03 = false;
						if(type == 14) SaveData.episode04 = false;
						if(type == 15) SaveData.episode05 = false;
					} catch (Exception e) {
						NLog.printStackTrace(e);
					}
				} else if (prog.body.equals("Movie")) {
					try {
						speedNormal();
						// On the next frame BGM stops and the video args[0] + ".mp4" is shown.
						taskList.add(new Task() {
							@Override
							protected void run() {
								SoundResource.stopBGM();
								controller.showVideoView(prog.args[0] + ".mp4", null);
							}
						});
					} catch (Exception e) {
						NLog.printStackTrace(e);
					}
				} else if (prog.body.equals("Analytics")) {
					try {
						long number = Long.parseLong(prog.args[3]);
						// Four arguments: three strings and a long count, forwarded to Koukoku's
						// sendAnalytics. Failures are logged.
						Koukoku.getInstance().sendAnalytics(prog.args[0], prog.args[1], prog.args[2], number);
					} catch (Exception e) {
						NLog.printStackTrace(e);
					}	
				} else if (prog.body.equals("Ret")) {
					try {
						ret = Integer.parseInt(prog.args[0]);
						if(ret == 2 && !SaveData.reviewCheck) {
							NovelGameActivity.getActivity().reviewDialog(false);
						}
					} catch (Exception e) {
						NLog.printStackTrace(e);
					}
				} else if (prog.body.equals("FadeTo") || prog.body.equals("MoveTo") || prog.body.equals("RotateTo")) {
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object data) {
							int slot = Integer.parseInt( prog.args[0]);
							Motion tween = null;
							Sprite sprite = null;
							// Slots 0..9 target a bust and 10 the background, while any other slot
							// leaves the target null. For MoveTo, the two values go in the
							// positions that take the target x and y elsewhere in this class.
							if(slot >= 0 && slot < SLOT_SIZE) sprite = bustSprite[slot];
							if(slot == 10) sprite = imgBack;
							int time = Integer.parseInt(prog.args[1]);
							int fromValue = Integer.parseInt(prog.args[2]);
							int toValue = Integer.parseInt(prog.args[3]);
							if(prog.body.equals("FadeTo")) tween = new FadeTo(sprite, fromValue, toValue, time, new Easing.Linear());
							else if(prog.body.equals("MoveTo")) tween = new MoveTo(sprite, fromValue, toValue, time, new Easing.EaseOutCubic());
							else if(prog.body.equals("RotateTo")) tween = new RotateTo(sprite, fromValue, toValue, time, new Easing.Linear());
							if(tween != null) tweens.add(tween);
						}
					});
				}else if (prog.body.equals("LayerTo")) {
					controller.addTask(controller.new SimpleTask(0) {
						@Override
						public void run(Object data) {
							int slot = Integer.parseInt( prog.args[0]);// 変化対象(0 - 9)
							int layer = Integer.parseInt(prog.args[1]);// 変化先
							// Moves the slot's bust to the given layer priority.
							changePriority(bustSprite[slot], layer);
						}
					});
				} else {
					if(NovelGameActivity.isDebug(context)){
						NovelGameActivity.showToast("未知のコマンドが入力されました:" + prog.body);
					}
				}
			} else {
				// Plain text lines collect until #MesEnd, each ending with the "@n" marker.
				sb.append(commands);
				sb.append("@n");
			}
			// This check makes load() and chapterSkip, which clear operating, run exactly one
			// command per call.
			if (!operating) {
				return;
			}
			index++;
			// Running off the end of the script just stops.
			if (index >= script.parcedData.size()) {
				return;
			} else {
				commands = script.parcedData.get(index);
			}
		}
	}

	/**
	 * Scans forward from the line after the current If or Else, tracking nested If/EndIf depth,
	 * and returns the first EndIf at depth 0, or the first Else at depth 0 when isIf. Example: If
	 * A, If B, Else, EndIf, Else, EndIf. From a false outer If, the inner Else is skipped at depth
	 * 1, the inner EndIf drops the depth back to 0, and the outer Else is returned.
	 */
	private int findLine(boolean isIf) {
		int position = index + 1;
		int nest = 0;
		while (true) {
			String commands = script.parcedData.get(position);
			if (commands.startsWith("#")) {
				Program prog = new Program(commands);
				if (nest == 0) {
					if (prog.body.equals("EndIf")) {
						return position;
					}
					if (prog.body.equals("Else") && isIf) {
						return position;
					}
				}
				if (prog.body.equals("If")) {
					nest++;
				} else if (prog.body.equals("EndIf")) {
					nest--;
				}
			}
			position++;
		}
	}

	/**
	 * Base frame task for taskList. A plain Task runs once: it is marked for removal from
	 * construction, so internalFrame runs it and drops it in the same pass.
	 */
	abstract class Task {
		boolean isActive;
		boolean isDestroy;

		public Task() {
			isActive = true;
			isDestroy = true;
		}

		protected abstract void run();

		public void doTask() {
			run();
		}
	}

	/**
	 * Decrements before each run, so RepeatTask(30) calls run() with repeat 29 down to 0, 30 calls
	 * in all, then is removed.
	 */
	abstract class RepeatTask extends Task {
		int repeat;

		public RepeatTask(int repeatCount) {
			super();
			repeat = repeatCount;
			isDestroy = false;
		}

		@Override
		public void doTask() {
			repeat--;
			if (repeat <= 0) {
				isActive = false;
				isDestroy = true;
			}
			super.doTask();
		}

	}

	/**
	 * Calls run() once, on the frame its count reaches 0, so TimerTask(6) fires on its sixth
	 * frame.
	 */
	abstract class TimerTask extends Task {
		int wait;

		public TimerTask(int waitFrame) {
			super();
			wait = waitFrame;
			isDestroy = false;
		}

		@Override
		public void doTask() {
			wait--;
			if (wait <= 0) {
				isActive = false;
				isDestroy = true;
				run();
			}
		}

	}

	/**
	 * Parses "#Name(a, b)": the leading "#" is dropped and all whitespace removed, so arguments
	 * cannot contain spaces. body is the text before the first "(" and args is the text up to the
	 * first ")" split on commas. "#ImgBust(1, 3, 200, 30)" gives body ImgBust and four args.
	 * "#Bgm()" gives argnum 1 with an empty argument, which is why commands test
	 * "".equals(args[0]).
	 */
	class Program {

		String body;
		String[] args;
		int argnum;

		public Program(String prog) {
			prog = prog.substring(1);
			prog = prog.replaceAll("\\s", "");
			int start = prog.indexOf("(");
			int end = prog.indexOf(")");
			body = prog.substring(0, start);
			String args = prog.substring(start + 1, end);
			this.args = args.split(",");
			argnum = this.args.length;
		}

	}

	private void clearSlotSprite(int slot) {
		// Tweens targeting the bust are removed first so none keep moving a removed sprite. Then
		// the bust, emotion and effect sprites of the slot are removed and forgotten.
		for(Motion motion : tweens.getMotions()) {
			if(motion.getSpr().equals(bustSprite[slot])) {
				motion.remove();
			}
		}
		if (bustSprite[slot] != null) {
			bustSprite[slot].remove();
			bustSprite[slot] = null;
		}
		if (emotionSprite[slot] != null) {
			emotionSprite[slot].remove();
			emotionSprite[slot] = null;
		}
		if (effectSprite[slot] != null) {
			for (Sprite sprite : effectSprite[slot]) {
				sprite.remove();
			}
			effectSprite[slot] = null;
		}
	}

	/**
	 * 次の選択肢まで移動する。
	 */
	public void chapterSkip() {
		if(!operating) return;
		// Halts normal running and queues one task that walks forward line by line. Only lines
		// starting with one of the stop prefixes are run, and with chapterSkip set those commands
		// store their SaveData state and return before drawing. Because operating is false, each
		// operate(s) handles just that line, while If, Else and Jump still move index during the
		// scan.
		operating = false;
		chapterSkip = true;
		NovelGameActivity.getActivity().showProgress("次の選択肢へ");
		taskList.add(new Task() {
			@Override
			protected void run() {
				String s;
				do {
					index++;
					s = script.parcedData.get(index);
					String[] stops = {"#L", "#If", "#End", "#Jump", "#Else", "#FlagS", "#CmpS",
					                "#FlagC", "#CmpC", "#FlagI", "#CmpI", "#QuakeStart", "#QuakeStop",
					                "#Bgm", "#BgmStop", "#BgmOut", "#BgmIn", "#ImgBust", "#ImgBustAdv",
					                "#ImgBustXY", "#ImgBustXYScaled", "#ImgBustOff", "#ImgBustOffAdv",
					                "#ImgFaceAdv", "#ImgEmo", "#ImgItem",
					                "#ImgBack", "#ImgBackOff", "#ImgAlpha", "#ImgScale",
					                "#ImgAnim", "#BgColor", "#MesColor", "#MesType",
					                "#MesWin", "#MesName", "#MesSta", "#MesEnd"};
					for(int i = 0; i < stops.length; i++) {
						if(s.startsWith(stops[i])) {
							operate(s);
							break;
						}
					}
				}while(!s.startsWith("#Select") 
						&& (!s.startsWith("#End") || s.startsWith("#EndIf")));
				// Steps back so operate()'s pre-increment runs the #Select itself.
				index--;
				chapterSkip = false;
				operating = true;
				message.lastMes = "(選択肢)";
				// The position and stored state are saved to slot 0 and loaded straight back, so
				// load() rebuilds the screen from the recorded commands. A follow-up task then
				// removes the progress display and resumes.
				save();
				SaveData.saveCommon();
				SaveData.saveSlot(0);
				SaveData.loadSlot(0);
				load();
				taskList.add(new Task() {
					@Override
					protected void run() {
						NovelGameActivity.getActivity().removeProgress();
						operate();
					}
				});
			}
		});
	}

	private boolean chapterSkip = false;

	/**
	 * Same as the full version with scale 1 on both axes.
	 */
	private void imgBust(int slot, int character, double x, double y, int clear,
			boolean isAuto, double scrollX, double scrollY, int fadeTime,
			int scrollTime) {
		imgBust(slot, character, x, y, clear, isAuto, scrollX, scrollY, fadeTime, scrollTime, 1.0f, 1.0f);
	}

	/**
	 * Builds the bust in a queued task. A character with no image path shows a toast and continues
	 * with a null texture. Any exception is reported with the slot and current index.
	 */
	private void imgBust(int slot, int character, double x, double y, int clear,
			boolean isAuto, double scrollX, double scrollY, int fadeTime,
			int scrollTime, float scaleX, float scaleY) {
		controller.addTask(controller.new SimpleTask(0) {
			@Override
			public void run(Object data) {
				try {
					Texture texture = null;
					if(ResourceDef.imgBustPath.containsKey(character)) {
						texture = Resource.texture(ResourceDef.imgBustPath
								.get(character));
					}else{
						NovelGameActivity.showToast("立ち絵未実装");
					}
					// Slots 0..8 get priorities 20, 40 … 180. Faces and emotions sit at +1 and
					// items at +2+itemSlot (at most +12), so each slot stays under the next one. Slot
					// 9 gets message priority minus 21, i.e. 519. That is above the message box at
					// 510, and because it is at least 501, add() sends it to uiModel.
					int priority = (slot == 9 ? (message.priority - 21) : (slot * 20 + 20));
					BustSprite sprite = new BustSprite(x, y, texture, priority);
					// isAuto puts the bust's bottom edge at y 640, replacing the given y.
					if (isAuto && texture != null) {
						sprite.y = 640 - texture.getHeight();
					}
					sprite.scaleValueX = scaleX;
					sprite.scaleValueY = scaleY;
					sprite.hitScaleValueX = scaleX;
					sprite.hitScaleValueY = scaleY;
					// Any existing bust in the slot is cleared, with its tweens and attached
					// sprites, before the new one takes its place.
					if (bustSprite[slot] != null) {
						clearSlotSprite(slot);
					}
					bustSprite[slot] = sprite;
					charaNum[slot] = character;
					// Slot 9 lives in the UI layer, so it takes the narrow-display scale and
					// offset itself.
					if(slot == 9){
						sprite.scaleValueX *= scaleValue;
						sprite.scaleValueY *= scaleValue;
						sprite.x += modelOffsetX;
					}
					// Slides and fades are skipped in SKIP and during a long press, so the bust
					// appears at once at (x, y) with full alpha.
					if ((scrollX != 0 || scrollY != 0)
							&& (speed != Speed.SKIP && longpressCount < LONG_PRESS)) {
						if (scrollX > 0) {
							sprite.x = 0 - sprite.width;
						}
						if (scrollX < 0) {
							sprite.x = 960.0;
						}
						if (scrollY > 0) {
							sprite.y = 0 - sprite.height;
						}
						if (scrollY < 0) {
							sprite.y = 640.0;
						}
						tweens.add(new MoveTo(sprite, x, y, scrollTime,
								new Easing.EaseOutCubic()));
					}
					if (fadeTime != 0 && (speed != Speed.SKIP && longpressCount < LONG_PRESS)) {
						tweens.add(new FadeTo(sprite, 0, 1, fadeTime,
								new Easing.Linear()));
					}
					add(sprite);
				} catch (Exception e) {
					NovelGameActivity.showToast("ImBustでエラー@" + index + "行目付近slot=" + slot);
				}
			}
		});
	}

	private void imgBust(int slot, int character, int x, int y, int clear,
			boolean isAuto) {
		// Plain placement with no slide and no fade.
		imgBust(slot, character, x, y, character, isAuto, 0, 0, 0, 0);
	}

	/**
	 * Attaches face parts in a queued task. Each part is set only when the character has a table
	 * for it and the index is inside it. An empty slot is left alone.
	 */
	private void imgFace(int slot, int brow, int eye, int mouth, int color,
			int shutEye) {
		controller.addTask(controller.new SimpleTask(0) {
			@Override
			public void run(Object data) {
				try{
					BustSprite sprite = bustSprite[slot];
					int character = charaNum[slot];
					if(sprite == null) {
						return;
					}
					if(ResourceDef.imgBrowPath.get(character) != null && ResourceDef.imgBrowPath.get(character).length > brow) {
						sprite.setBrow(new FollowingSprite(0, 0, Resource
								.texture(ResourceDef.imgBrowPath.get(character)[brow]),
								sprite.priority + 1, sprite));
					}
					if(ResourceDef.imgEyePath.get(character) != null && ResourceDef.imgEyePath.get(character).length > eye) {
						// A non-negative shutEye makes the eye a two-texture animation.
						// animationArray gets six entries: 50..109, 4, 50..109, 4, 10..12, 4.
						if (shutEye >= 0) {
							FollowingSprite spriteEye = new FollowingSprite(
									sprite.x, sprite.y, Resource.texture(ResourceDef.imgEyePath
											.get(character)[eye]),
											sprite.priority + 1, sprite);
							spriteEye.setAnimation(new Texture[]{
									Resource.texture(ResourceDef.imgEyePath.get(character)[eye]),
									Resource.texture(ResourceDef.imgEyePath.get(character)[shutEye]),
							}, 0);
							spriteEye.followAlphaSqrt = true;
							Random random = new Random();
							spriteEye.animationArray = new ArrayList<Integer>(Arrays.asList(new Integer[]{
									random.nextInt(60) + 50,
									4,
									random.nextInt(60) + 50,
									4,
									random.nextInt(3) + 10,
									4,
							}));
							sprite.setEye(spriteEye);
						} else {
							sprite.setEye(new FollowingSprite(sprite.x, sprite.y,
									Resource.texture(ResourceDef.imgEyePath.get(character)[eye]),
									sprite.priority + 1, sprite));
						}
					}	
					if(ResourceDef.imgMouthPath.get(character) != null && ResourceDef.imgMouthPath.get(character).length > mouth) {
						sprite.setMouth(new FollowingSprite(0, 0, Resource
								.texture(ResourceDef.imgMouthPath.get(character)[mouth]),
								sprite.priority + 1, sprite));
					}
					if(ResourceDef.imgColorPath.get(character) != null && ResourceDef.imgColorPath.get(character).length > color) {
						// An empty colour path removes the colour layer instead of setting one.
						if(!"".equals(ResourceDef.imgColorPath.get(character)[color])) {
							sprite.setColor(new FollowingSprite(0, 0, Resource
									.texture(ResourceDef.imgColorPath.get(character)[color]),
									sprite.priority + 1, sprite));
						} else {
							sprite.removeColor();
						}
					}	
				}catch(Exception e) {
					NovelGameActivity.showToast("ImgFaceでエラー@" + index + "行目付近slot=" + slot);
				}
			}
		});
	}

	private void imgBack(int number) {
		// Only one background exists: the old sprite is removed before the new one is added at
		// priority 10.
		if (imgBack != null) {
			imgBack.remove();
		}
		String filename = ResourceDef.resourcePath.get(number);
		imgBack = new Sprite(0, 0, Resource.texture(filename, "jpg"), 10);
		add(imgBack);
	}

	private void bgm(String s) {
		try {
			// The argument is a track number, and a bad one is only logged.
			SoundResource.playLoopBGM(Integer.parseInt(s));
		} catch (Exception e) {
			NLog.printStackTrace(e);
		}
	}

	private KeyAdapter selectKeyAdapter;

	/**
	 * Shows a choice list and halts the script until one is clicked. The clicked choice's index
	 * becomes cmp and the script resumes. Long press and speed are reset so the choice is not
	 * skipped.
	 */
	private void selectButton(final int buttonCount, final int mask,
			final List<String> target,final boolean isRestrict) {
		operating = false;
		longpressCount = -1;
		speedNormal();
		selectKeyAdapter = new KeyAdapter();
		add(selectKeyAdapter);
		Button lastButton = null;
		Button lastLastButton = null;
		for (int i = 0; i < buttonCount; i++) {
			String text;
			String condition = "";
			if(isRestrict){
				text = target.get(i*2);
				condition = target.get(i*2+1);
			}else{
				text = target.get(i);
			}
			// Rows are 128 px apart starting at 360 - count × 64: two choices sit at y 232 and
			// 360, three at 168, 296 and 424.
			final int posValue = 360 - buttonCount * 64 + i * 128;
			final Sprite sentaku = Resource.splitTextSprite(
					189, posValue, 562, text, 32, -1,
					900, 120, false);
			add(sentaku);
			dialogList.add(sentaku);
			Sprite sprite = new Sprite(189.0, posValue,
					Resource.texture("select_bar_u01_1"), sentaku.priority - 1);
			sprite.setAnimation(new Texture[]{
					Resource.texture("select_bar_u01_1"),
					Resource.texture("select_bar_u01_2"),
					Resource.texture("select_bar_u01_3"),
					Resource.texture("select_bar_u01_4"),
					Resource.texture("select_bar_u01_3"),
					Resource.texture("select_bar_u01_2"),
					
			}, 10);
			add(sprite);
			dialogList.add(sprite);
			Button button = new Button(189.0,
					posValue, Resource.texture("select_bar_off"),
					sentaku.priority - 2) {

				@Override
				public void onClicked() {
					if (!myInstance.isEnabled()) {
						return;
					}
					selectKeyAdapter.remove();
					for (Sprite sprite : dialogList) {
						// Every other dialog sprite is removed at once, while this button and its
						// text stay to fade out over 30 frames. All buttons are disabled so a
						// second click does nothing.
						if (!sprite.equals(this) && !sprite.equals(text)) {
							sprite.remove();
						}
						if (sprite instanceof Button) {
							((Button) sprite).setEnabled(false);
						}
					}
					taskList.add(new RepeatTask(30) {
						@Override
						protected void run() {
							if (repeat == 1) {
								remove();
								myInstance = null;
								sentaku.remove();
								text = null;
							}
							if (myInstance != null) {
								myInstance.setAlpha(repeat / 30.f);
							}
							if (text != null) {
								text.setAlpha(repeat / 30.f);
							}
						}
					});
					dialogList.clear();
					// The choice index (0-based) is handed to the script through cmp, then the
					// script resumes.
					cmp = val;
					operating = true;
					operate();
					super.onClicked();
				}

				public Button setVal(int val, Sprite text) {
					this.val = val;
					this.text = text;
					myInstance = this;
					return this;
				}

				private int val;
				private Sprite text;
				private Button myInstance;
			}.setVal(i, sentaku);
			// A locked choice keeps its button and badges, but its text is removed and the button
			// is never enabled.
			final boolean lock = key(button, condition);
			if(lock) {
				sentaku.remove();
			}
			button.setAlpha(0.0f);
			button.setEnabled(false);
			// Each choice fades in over 15 frames and is enabled on the last of them, unless
			// locked.
			taskList.add(new RepeatTask(15) {
				@Override
				protected void run() {
					if (repeat == 1  && !lock) {
						button.setEnabled(true);
					}
					if (button != null) {
						button.setAlpha((15 - repeat) / 15.f);
					}
					if (sentaku != null) {
						sentaku.setAlpha((15 - repeat) / 15.f);
					}
				}
			});
			button.setPressedImage(Resource.texture("select_bar_on"));
			add(button);
			dialogList.add(button);
			// Each button is registered with the previous one. lastButton ends up holding the
			// first button created and lastLastButton the most recent, and the two are then linked
			// for the up key.
			selectKeyAdapter.add(button, lastLastButton, null, null, null);
			if (lastButton == null) {
				lastButton = button;
			}
			lastLastButton = button;
		}
		selectKeyAdapter.setWithButton(lastButton, IArrowKeyListener.Direction.UPKEY, lastLastButton);
		selectKeyAdapter.setReverseOrder();
		selectKeyAdapter.setFirst(lastButton);
	}

	/**
	 * 解放条件をチェックする
	 * @param button ボタン
	 * @param condition 解放条件
	 * @return ロックの場合true
	 */
	private boolean key(Sprite button,String condition){
		// Tokens are separated by '&'. "dN" with global flag N set adds a marker and returns
		// unlocked at once, skipping the badges. "fN" locks the choice when global flag N is
		// unset. An empty condition matches no token, so the choice is unlocked and has no badges.
		String[] parts = condition.split("\\&");
		boolean lock = false;
		for(String s : parts){
			if(s.startsWith("d")){
				s = s.substring(1);
				int val = Integer.parseInt(s);
				if(FlagManager.get(FlagType.GLOBAL, val)){
					lock = false;
					Sprite lockSprite = new Sprite(button.x + button.width - 96.0, button.y + (button.height-64)/2,Resource.texture("select_e03"),button.priority + 1);
					add(lockSprite);
					dialogList.add(lockSprite);
					return lock;
				}
			}
			if(s.startsWith("f")) {//開放
				s = s.substring(1);
				int val = Integer.parseInt(s);
				if(!FlagManager.get(FlagType.GLOBAL, val)){
					lock = true;
					break;
				}
			}
		}
		if(lock){
			Sprite lockSprite = new Sprite(button.x + (button.width-64)/2, button.y + (button.height-64)/2,Resource.texture("select_e01"),button.priority + 1);
			add(lockSprite);
			dialogList.add(lockSprite);
		}
		// One badge per fN with N below 100, placed right to left 48 px apart by token position,
		// with two digit sprites for the tens and ones. "f3&f12" puts flag 3's badge at width - 96
		// and flag 12's at width - 144. Skipped tokens still advance i.
		int i = 0;
		for(String s : parts){
			if(s.startsWith("f")) {//開放
				s = s.substring(1);
				int val = Integer.parseInt(s);
				if(val >= 100) continue;//開放条件でフラグが100以上の場合は表示しない
				String picture ;
				if(FlagManager.get(FlagType.GLOBAL, val)){
					picture = "select_e02_on";
				}else{
					picture = "select_e02_off";
				}
				Sprite flagSprite = new Sprite(button.x + button.width - (96+48*i), button.y + (button.height-64)/2,Resource.texture(picture),button.priority + 1 + i);
				add(flagSprite);
				dialogList.add(flagSprite);
				Sprite number1 = new Sprite(flagSprite.x + 18, flagSprite.y + 11,Resource.texture("chrt_el" + val/10),button.priority + 1 + i);
				add(number1);
				dialogList.add(number1);
				Sprite number2 = new Sprite(number1.x + 13, number1.y,Resource.texture("chrt_el" + val%10),button.priority + 1 + i);
				add(number2);
				dialogList.add(number2);
			}
			i++;
		}
		return lock;
	}

	@Override
	public void onFling(Dir eDirection) {
		// Flings only act when no wait is running and the current message is ready. Down hides the
		// UI, and up opens the backlog, both only in NORMAL state at normal speed.
		if (waiting <= 0 && savable) {
			if (eDirection == Dir.DOWN && status == State.NORMAL
					&& speed == Speed.NORMAL) {
				controller.addTask(controller.new SimpleTask(0) {
					@Override
					public void run(Object data) {
						if (status == State.NORMAL) {
							hide();
							status = State.HIDE;
							// waiting = 10 keeps the lift of the same gesture, or a quick tap,
							// from immediately unhiding.
							waiting = 10;
							message.skip();
						}
					}
				});
			} else if (eDirection == Dir.UP && status == State.NORMAL
					&& speed == Speed.NORMAL) {
				showBacklog();
			}
			super.onFling(eDirection);
		}
	}

	public void showBacklog() {
		controller.addTask(controller.new SimpleTask(0) {
			@Override
			public void run(Object data) {
				if (status == State.NORMAL) {
					// Passes the three parallel lists as arrays with this model, then enters
					// BACKLOG. backLogClosed is the matching way back.
					backLog.showLog(backLogList.toArray(new String[0]),
							backLogColor.toArray(new Integer[0]),
							backLogVoice.toArray(new String[0]),
							MainModel.this);
					backLog.onScroll(0, 0, 0, 0, 0, 0, 0, 0);
					message.skip();
					hide();
					status = State.BACKLOG;
				}
			}
		});
	}

	/**
	 * Hides the toolbar and text. The message box and name plate slide downward at 40 px per
	 * frame, and the slot-9 bust hides because it sits in the UI layer.
	 */
	public void hide() {
		for (Sprite sprite : buttonUI) {
			sprite.setVisible(false);
		}
		message.setVisible(false);
		messageBox.vy = 40;
		name.setVisible(false);
		nameBack.vy = 40;
		if(bustSprite[9] != null){
			bustSprite[9].setVisible(false);
		}
		speedNormal();
	}

	/**
	 * Reverses hide(): the box and plate return to their initial points, and the name shows only
	 * if a speaker is set.
	 */
	public void unhide() {
		for (Sprite sprite : buttonUI) {
			sprite.setVisible(true);
		}
		message.setVisible(true);
		messageBox.restoreInitialPoint();
		messageBox.vy = 0;
		if(showName) {
			name.setVisible(true);
		}
		nameBack.restoreInitialPoint();
		nameBack.vy = 0;
		if(bustSprite[9] != null){
			bustSprite[9].setVisible(true);
		}
	}

	/**
	 * Leaves BACKLOG, restores the UI, clears the resource cache and resets the scroll sum.
	 */
	public void backLogClosed() {
		if (status == State.BACKLOG) {
			status = State.NORMAL;
		}
		speedNormal();
		unhide();
		Resource.clearChache();
		scroll = 0;
	}

	public void menuClosed() {
		for (Sprite sprite : buttonUI) {
			sprite.setVisible(true);
		}
		if(status == State.MENU) status = State.NORMAL;
	}

	/**
	 * Rebuilds the scene from the save. Slots, dialog sprites, tweens and BGM are cleared, then
	 * the saved script is reloaded with operating false, so each stored command string runs alone.
	 * Scene-wide commands come first, then each slot's bust before its face, scale, alpha,
	 * animation, emotion and items, so those find the bust in place.
	 */
	public synchronized void load() {
		if (SaveData.activate) {
			FlagManager.set(FlagType.LOCAL, 1026, false);
		} else {
			FlagManager.set(FlagType.LOCAL, 1026, true);
		}
		newTips = false;
		for (int i = 0; i < SLOT_SIZE; i++) {
			clearSlotSprite(i);
		}
		for(Sprite sprite : dialogList) {
			sprite.remove();
		}
		tweens.clearAll();
		SoundResource.stopBGM();
		operating = false;
		script = new Script(context);
		script.parceData(script.openFile(SaveData.scriptName));
		try {
			operate(SaveData.imgBack);
			operate(SaveData.bgm);
			operate(SaveData.bgColor);
			operate(SaveData.mesColor);
			operate(SaveData.mesType);
			operate(SaveData.mesWin);
			operate(SaveData.mesName);
			operate(SaveData.kokuhaku);
			operate(SaveData.quakeFlag);
			operate(SaveData.date);
			for (int i = 0; i < SLOT_SIZE; i++) {
				operate(SaveData.imgBust[i]);
				operate(SaveData.imgFace[i]);
				operate(SaveData.imgScale[i]);
				operate(SaveData.imgAlpha[i]);
				operate(SaveData.imgAnim[i]);
				operate(SaveData.imgEmo[i]);
				for (int j = 0; j < ITEM_SIZE; j++) {
					operate(SaveData.imgItem[i][j]);
				}
			}
			// No stored command may leave the script blocked by a wait after replay.
			waiting = 0;
		} catch (Exception e) {
			NLog.printStackTrace(e);
		}
		index = SaveData.index;
		lastIndex = index;
		lastVoice = "";
		backLogList.clear();
		backLogColor.clear();
		backLogVoice.clear();
		white.setColor(1, 1, 1, 0);
		operating = true;
		if(status == State.MENU) {
			buttonMenu.onReleased();
		}
		message.lastMes = SaveData.lastMes;
		lastChapter = SaveData.lastChapter;
		isActive = true;
		if(index > 0) {
			index--;
		}
		operate();
	}

	public synchronized void save() {
		// Saves where the current message began rather than the line reached.
		SaveData.index = lastIndex;
		SaveData.scriptName = script.getPath();
		// The summary keeps at most the first 10 characters, then strips line separators and half-
		// and full-width spaces, so it can end up shorter than 10.
		int size = message.lastMes.length() < 10 ? message.lastMes.length()	: 10;
		SaveData.lastMes = message.lastMes.substring(0, size);
		SaveData.lastMes = SaveData.lastMes.replaceAll(System.getProperty("line.separator"), "");
		SaveData.lastMes = SaveData.lastMes.replaceAll("[ 　]", "");
		SaveData.lastChapter = lastChapter;
	}
	
	@Override
	public void onMenuKey() {
		buttonMenu.onClicked();
		super.onMenuKey();
	}

	@Override
	public void onBackKey() {
		// NORMAL and MENU toggle the menu through menuUI.menuButton, HIDE restores the UI, and
		// BACKLOG ignores the key here.
		switch (status) {
		case NORMAL:
			MenuUI.Opening option = menuUI.menuButton();
			if(option == MenuUI.Opening.HIDE){
				status = State.MENU;
			}else if(option == MenuUI.Opening.SHOW && status == State.MENU) {
				status = State.NORMAL;
			}
			speedNormal();
			for (Sprite sprite : buttonUI) {
				sprite.setVisible(false);
			}
			break;
		case BACKLOG:
			break;
		case HIDE:
			unhide();
			status = State.NORMAL;
			break;
		case MENU:
			option = menuUI.menuButton();
			if(option == MenuUI.Opening.HIDE){
				status = State.MENU;
			}else if(option == MenuUI.Opening.SHOW && status == State.MENU) {
				status = State.NORMAL;
			}
			speedNormal();
			break;
		}
		super.onBackKey();
	}

	@Override
	public void onScroll(float x0, float y0, float x1,
			float y1, float distanceX, float distanceY, float screenX, float screenY) {
		scroll += distanceY;
		super.onScroll(x0, y0, x1, y1, distanceX, distanceY, screenX, screenY);
	}

	@Override
	public boolean onPressed(float x, float y) {
		// A press starts the long-press count that internalFrame advances.
		longpressCount = 1;
		return super.onPressed(x, y);
	}

	@Override
	public boolean onReleased(float x, float y) {
		longpressCount = 0;
		// More than 200 px of accumulated scroll counts as a fling. buttonWait is then set to 10
		// frames.
		if (scroll > 200) {
			// For example, a drag summing +250 opens the backlog, and one summing -250 hides the
			// UI.
			onFling(Dir.UP);
			scroll = 0;
			scrollReleased = true;
		} else if (scroll < -200) {
			onFling(Dir.DOWN);
			scroll = 0;
			scrollReleased = true;
		}
		scroll = 0;
		if(scrollReleased) {
			scrollReleased = false;
			buttonWait = 10;
		}
		return super.onReleased(x, y);
	}

	@Override
	public void onPurchaseStateChanged() {
		// Refreshes local flag 1026 the same way as onInitialize and load.
		if (SaveData.activate) {
			FlagManager.set(FlagType.LOCAL, 1026, false);
		} else {
			FlagManager.set(FlagType.LOCAL, 1026, true);
		}
		super.onPurchaseStateChanged();
	}

	@Override
	public void onArrowKey(IArrowKeyListener.Direction eDirection) {
		// Right steps NORMAL to AUTO, then to SKIP only on already-read text. Left steps back SKIP
		// to AUTO to NORMAL. Up and down act as flings while the script runs, and up also leaves
		// HIDE.
		if (eDirection == IArrowKeyListener.Direction.RIGHTKEY && status == State.NORMAL) {
			if (speed == Speed.NORMAL) {
				speed = Speed.AUTO;
			} else if (speed == Speed.AUTO) {
				if (already) {
					speed = Speed.SKIP;
				}
			}
		} else if (eDirection == IArrowKeyListener.Direction.LEFTKEY && status == State.NORMAL) {
			if (speed == Speed.SKIP) {
				speed = Speed.AUTO;
			} else if (speed == Speed.AUTO) {
				speed = Speed.NORMAL;
			}
		} else if(eDirection == IArrowKeyListener.Direction.UPKEY && operating) {
			onFling(Dir.UP);
			if (status == State.HIDE) {
				unhide();
				status = State.NORMAL;
			}
		} else if(eDirection == IArrowKeyListener.Direction.DOWNKEY && operating) {
			onFling(Dir.DOWN);
		}
		if (selectKeyAdapter != null) {
			selectKeyAdapter.onArrowKey(eDirection);
		}
		super.onArrowKey(eDirection);
	}

	@Override
	public void onCenterKey() {
		// The centre key acts as a tap on the full-screen button and confirms the highlighted
		// choice, if any.
		white.onClicked();
		if (selectKeyAdapter != null) {
			selectKeyAdapter.onCenterKey();
		}
		super.onCenterKey();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Losing or gaining focus drops AUTO and SKIP.
		speedNormal();
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Also cancels any long press in progress, so dropping to NORMAL stops skip-like behaviour
	 * entirely.
	 */
	void speedNormal(){
		speed = Speed.NORMAL;
		longpressCount = 0;
	}

	/**
	 * 0 means no shake, and 1..3 shake every 3, 2 or 1 frames (set by QuakeStart).
	 */
	private int quakeFlag = 0;
	/**
	 * Active tweens, advanced once per frame by internalFrame and cleared by load().
	 */
	private Tween tweens = new Tween();
	private int longpressCount = 0;
	private void imgEffect(int slot, int type) {
	}
	
}
