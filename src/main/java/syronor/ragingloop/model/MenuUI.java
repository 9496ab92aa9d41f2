/*
 * Slide-in game menu with twelve action buttons in two rows, a translucent backing strip and a
 * texture-less close area. menuButton starts an opening or closing slide. internalFrame then moves
 * modelY 21 px per frame and, at the end, sets status to SHOW or HIDE. buttonPress acts only in
 * SHOW: it looks up the action name stored for the button in actionMap. Each action sets the
 * MainModel's speed, opens a dialog on it, or changes scene. Every press then calls
 * restoreInitialPoint, which snaps the menu to hidden and calls menuClosed. SaveData.buttonArrange
 * mirrors the slide direction and the close area.
 */
package syronor.ragingloop.model;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

import syronor.ragingloop.Button;
import syronor.ragingloop.IArrowKeyListener;
import syronor.ragingloop.KeyAdapter;
import syronor.ragingloop.ModelBase;
import syronor.ragingloop.NovelGameActivity;
import syronor.ragingloop.Resource;
import syronor.ragingloop.Sprite;
import syronor.ragingloop.ViewController;
import syronor.ragingloop.WebviewActivity;
import syronor.ragingloop.object.SaveData;

public class MenuUI extends ModelBase {
    // 定数
    enum Opening {
        HIDE,
        OPENING,
        CLOSING,
        SHOW
    }

    private KeyAdapter keyAdapter;
    LinkedHashMap<Button, String> actionMap;

    /**
     * buttonPress returns early if this reference has been cleared.
     */
    private WeakReference<MainModel> main;

    /**
     * These three arrays are parallel by index: ActionList[i] gets the textures at i, so KEY uses
     * xb13. The top row takes entries 0 to 5 and the bottom row 6 to 11.
     */
    static final String[] ActionList = {
            "AUTO", "SKIP", "HIDE", "LOG", "CHART", "KEY",
            "SAVE", "LOAD", "NEXT", "CONFIG", "HELP", "TITLE"};
    static final String[] ActionTextureOn = {
            "xb01_on", "xb02_on", "xb03_on", "xb04_on",
            "xb05_on", "xb13_on", "xb06_on", "xb07_on", "xb08_on", "xb09_on",
            "xb10_on", "xb11_on"};
    static final String[] ActionTextureOff = {
            "xb01_off", "xb02_off", "xb03_off", "xb04_off",
            "xb05_off", "xb13_off", "xb06_off", "xb07_off", "xb08_off", "xb09_off",
            "xb10_off", "xb11_off"};

    private Opening status = Opening.HIDE;
    private boolean titleLock;
    private Button closeButton;

    public MenuUI(Context context, ViewController controller, MainModel main) {
        super(context, controller);
        this.main = new WeakReference<>(main);
    }

    /**
     * Frames left in the current slide. A value of 11 gives ten 21-px steps (210 px), then the
     * state change.
     */
    private int move;

    @Override
    public void onInitialize() {

        actionMap = new LinkedHashMap<>();
        keyAdapter = new KeyAdapter();
        add(keyAdapter);

        move = 0;
        titleLock = false;
        int index = 0;
        // The screen width is split into six columns. Each button is centred in its column by (w -
        // width) / 2, with width taken as 150.
        int w = (int) ((controller.screenRight() - controller.screenLeft()) /
                6);
        final int width = 150;
        for (int i = 0; i < 6; i++) {
            final Button b = new Button(
                    controller.screenLeft() + (w - width) / 2 + w * i,
                    24,
                    Resource.texture(ActionTextureOff[index])
                    , 30
            ) {
                @Override
                public void onClicked() {
                    buttonPress(this);
                    super.onClicked();
                }
            };
            b.setPressedImage(Resource.texture(ActionTextureOn[index]));
            add(b);
            actionMap.put(b, ActionList[index]);
            index++;
            b.hitScaleValueY = 1.2;
            b.offsetY = 6;
        }
        for (int i = 0; i < 6; i++) {
            final Button b = new Button(
                    controller.screenLeft() + (w - width) / 2 + w * i,
                    114,
                    Resource.texture(ActionTextureOff[index])
                    , 30
            ) {
                @Override
                public void onClicked() {
                    buttonPress(this);
                    super.onClicked();
                }
            };
            b.setPressedImage(Resource.texture(ActionTextureOn[index]));
            add(b);
            actionMap.put(b, ActionList[index]);
            index++;
            b.hitScaleValueY = 1.2;
            b.offsetY = 6;
        }
        keyAdapter.setAutoOrder(this);

        // The black texture, scaled 80 by 13 at 60% opacity, forms the panel backing. It is a
        // Button whose hit area is scaled the same, on layer 20, below the action buttons on 30.
        final Button bg = new Button(
                0,
                0,
                Resource.texture("black")
                , 20
        );
        bg.scaleValueX = 80;
        bg.scaleValueY = 13;
        bg.hitScaleValueX = 80;
        bg.hitScaleValueY = 13;
        bg.setAlpha(0.6f);
        bg.breakable = false;
        add(bg);

        // Full-width, 510-px-tall area with no texture. It sits at y -510 to 0, just above the
        // model origin, or from y 210 downward when buttonArrange is set. Releasing on it while in
        // SHOW starts the closing slide unless titleLock is set.
        closeButton = new Button(
                0, -510
                , null
                , 100
        ) {
            @Override
            public void onReleased() {
                if (status == Opening.SHOW && !titleLock) {
                    status = Opening.CLOSING;
                    move = 11;
                }
                super.onReleased();
            }
        };
        closeButton.width = ViewController.SCREEN_WIDTH;
        closeButton.height = 510;
        add(closeButton);
        closeButton.breakable = false;

        if (SaveData.buttonArrange) {
            closeButton.y = 210;
        }

        setEnable(false);

        super.onInitialize();
    }

    /**
     * Returns the resting state it leaves. HIDE starts OPENING and returns HIDE; SHOW starts
     * CLOSING and returns SHOW. During a slide nothing changes and null is returned. With
     * titleLock the current status comes back unchanged and the key selection is kept; otherwise
     * the selection is cleared.
     */
    public Opening menuButton() {
        if (titleLock) {
            return status;
        }
        Opening ret = null;
        if (status == Opening.HIDE) {
            status = Opening.OPENING;
            move = 11;
            ret = Opening.HIDE;
        } else if (status == Opening.SHOW) {
            status = Opening.CLOSING;
            move = 11;
            ret = Opening.SHOW;
        }
        keyAdapter.select(null);
        return ret;
    }

    @Override
    public void internalFrame() {
        // buttonArrange flips the direction. Normally opening moves modelY up from 740 to 530;
        // with buttonArrange it moves down from -240 to -30.
        int reverse;
        if (SaveData.buttonArrange) {
            reverse = -1;
        } else {
            reverse = 1;
        }
        if (move > 0) {
            if (status == Opening.OPENING) {
                modelY -= 21 * reverse;
            } else if (status == Opening.CLOSING) {
                modelY += 21 * reverse;
            }
            move--;
        }
        // move reaches 1 on the tenth decrement, so the state flips in that same frame and move
        // drops to 0, which stops the slide. SHOW makes the model breakable; HIDE tells the main
        // model the menu closed.
        if (move == 1) {
            if (status == Opening.OPENING) {
                status = Opening.SHOW;
                breakable = true;
                setEnable(true);
            } else if (status == Opening.CLOSING) {
                status = Opening.HIDE;
                breakable = false;
                main.get().menuClosed();
                setEnable(false);
            }
            move--;
        }
        super.internalFrame();
    }

    void setEnable(boolean b) {
    }

    private void chapterSkip() {
        // The dialog is added to the main model and the menu is reset to hidden at once, then
        // reset again after a yes. Removing the dialog clears titleLock and detaches it from the
        // main model's leaf models.
        DialogModel dialog = new DialogModel(context, controller,
                "次の選択肢にジャンプしますか？@n（既読扱いになるため@n初回プレイでは非推奨です）",
                "b02d_on", "b02d_off", "b03_on", "b03_off") {
            @Override
            public void onYes() {
                super.onYes();
                main.get().chapterSkip();
                restoreInitialPoint();
            }

            @Override
            public void remove() {
                titleLock = false;
                main.get().removeLeafModel(this);
                super.remove();
            }
        };
        main.get().addLeafModel(dialog);
        restoreInitialPoint();
    }

    /**
     * Resets first, then hands the main model a downward fling as if the user had swiped.
     */
    private void hide() {
        restoreInitialPoint();
        main.get().onFling(ModelBase.Dir.DOWN);
    }

    private void showBacklog() {
        // バックログを表示
        main.get().showBacklog();
        restoreInitialPoint();
    }

    private void title() {
        // On yes, the current message is skipped, the main model's operating flag is cleared and
        // its dialogList sprites are removed before the switch to the title scene.
        DialogModel dialog = new DialogModel(context, controller,
                "本当によろしいですか？",
                "b02g_on", "b02g_off", "b03_on", "b03_off") {
            @Override
            public void onYes() {
                super.onYes();
                main.get().message.skip();
                main.get().operating = false;
                for (Sprite sp : main.get().dialogList) {
                    sp.remove();
                }
                // The scene change is queued as a controller task rather than made inside the
                // dialog callback.
                controller.addTask(controller.new SimpleTask(0) {
                    @Override
                    public void run(Object obj) {
                        controller.changeScene(new TitleModel(context, controller));
                    }
                });
            }

            @Override
            public void remove() {
                titleLock = false;
                main.get().removeLeafModel(this);
                super.remove();
            }
        };
        main.get().addLeafModel(dialog);
        restoreInitialPoint();
    }

    /**
     * Jumps to the hidden position without animation. Setting move to 0 halts internalFrame;
     * modelY and closeButton.y are set for the current buttonArrange, and the main model is
     * notified. buttonPress calls this after every action, so the menu closes after any action.
     */
    public void restoreInitialPoint() {
        move = 0;
        if (SaveData.buttonArrange) {
            modelY = -240;
            closeButton.y = 210;
        } else {
            modelY = 740;
            closeButton.y = -510;
        }
        status = Opening.HIDE;
        breakable = false;
        main.get().menuClosed();
    }

    /**
     * Rebuilds the menu: removes every child, resets the position, then reruns onInitialize and
     * onActivate. That creates new buttons, a new actionMap and a new keyAdapter, and places
     * closeButton for the current buttonArrange.
     */
    public void addRuleButton() {
        for (Sprite sp : getChildren()) {
            remove(sp);
        }
        restoreInitialPoint();
        onInitialize();
        onActivate();
    }

    /**
     * Clicks during a slide or while hidden do nothing. CHART, SAVE and LOAD share
     * ChartSelectModel.create with a mode string, which is empty for CHART.
     */
    void buttonPress(Button b) {
        if (main.get() == null) {
            return;
        }
        if (status != Opening.SHOW) {
            return;
        }
        String action = actionMap.get(b);
        if (action == "AUTO") {
            main.get().speed = MainModel.Speed.AUTO;
        } else if (action == "SKIP") {
            main.get().speed = MainModel.Speed.SKIP;
        } else if (action == "HIDE") {
            hide();
        } else if (action == "LOG") {
            showBacklog();
        } else if (action == "CHART") {
            controller.changeScene(ChartSelectModel.create(context, controller, main.get(), ""));
        } else if (action == "SAVE") {
            controller.changeScene(ChartSelectModel.create(context, controller, main.get(), "SAVE"));
        } else if (action == "LOAD") {
            controller.changeScene(ChartSelectModel.create(context, controller, main.get(), "LOAD"));
        } else if (action == "NEXT") {
            chapterSkip();
        } else if (action == "CONFIG") {
            controller.changeScene(new OptionModel(context, controller));
        } else if (action == "TITLE") {
            title();
        } else if (action == "HELP") {
            WebviewActivity.showWebview(NovelGameActivity.getActivity());
        } else if (action == "KEY") {
            controller.changeScene(new KeylistModel(context, controller));
        }
        restoreInitialPoint();
    }

    @Override
    public void onArrowKey(IArrowKeyListener.Direction dir) {
        // Arrow and centre keys reach the key adapter only while the menu is fully shown.
        if (status == Opening.SHOW) {
            keyAdapter.onArrowKey(dir);
        }
        super.onArrowKey(dir);
    }

    @Override
    public void onCenterKey() {
        if (status == Opening.SHOW) {
            keyAdapter.onCenterKey();
        }
        super.onCenterKey();
    }
}
