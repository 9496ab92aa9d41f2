/*
 * Shows the unlockable key list: twenty rows built from the "keylist" script, a fixed description
 * panel on the right, and a BACK button. Each row's sprites go into scrollButtons. Drags, the
 * scroll bar and key focus all change scrollY. The move itself happens in scrollTo, which queues a
 * controller task that clamps scrollY to [yMin, yMax] and sets each row sprite to initY + scrollY.
 * internalFrame adds inertia after a drag ends, and keeps a key-selected row centred. Clicking an
 * unlocked row swaps the shown description and highlights that row.
 */
package syronor.ragingloop.model;

import android.content.Context;
import android.graphics.Color;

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
import syronor.ragingloop.object.ScrollBar;

public class KeylistModel extends ModelBase implements ScrollBar.Scrollable {
    /**
     * Y position for the next row. Each button() call adds 100, so after the twenty rows it is
     * 2120, and that value sets yMin.
     */
    int py = 120;

    public KeylistModel(Context context, ViewController controller) {
        super(context, controller);
    }

    private ArrayList<String> keyTitle;
    private ArrayList<String> keyBody;

    @Override
    public void onInitialize() {
        keylistButtons = new ArrayList<>();
        // Each script line is split on commas: field 1 is the row title and field 2 its
        // description, and field 0 is ignored. The row loop below reads entries 0 to 19, so the
        // file needs at least twenty lines of three or more fields.
        ArrayList<String> texts =
                new Script(context).openFile("keylist");
        keyBody = new ArrayList<>();
        keyTitle = new ArrayList<>();
        for (String s : texts) {
            String[] fields = s.split(",");
            keyTitle.add(fields[1]);
            keyBody.add(fields[2]);
        }
        scrollButtons = new ArrayList<>();

        // 背景を置く
        add(
                new Sprite(0, 0, Resource.texture("menu_back", "jpg"), 1)
        );
        Sprite sp = new Sprite(
                0, 0, Resource.texture("opt_back_shade01"), 49
        );
        sp.scaleValueY = 0.5;
        add(
                sp
        );
        Texture title = Resource.texture("l10");
        add(
                new Sprite(
                        (ViewController.SCREEN_WIDTH - title.getWidth()) / 2, 0,
                        title, 50
                )
        );

        // BACKボタンを置く
        back = new Button(
                controller.screenLeft() + 10,
                10,
                Resource.texture("b01_off"),
                50
        ) {
            @Override
            public void onClicked() {
                controller.returnScene();
            }
        };
        back.setPressedImage(Resource.texture("b01_on"));
        add(back);

        // キーのボタンを置く
        for (int id = 1; id <= 20; id++) {
            // Every sprite returned by button() is added to scrollButtons, so scrollTo moves the
            // whole row together. The description panel, its text and BACK are not in the list and
            // stay fixed.
            scrollButtons.addAll(button(id, keyTitle.get(id - 1),
                    keyBody.get(id - 1)));
        }

        // テキスト部分を置く
        sp = new Sprite(660, 130, Resource.texture("black"), 50);
        sp.scaleValueX = 28.125;
        sp.scaleValueY = 33.75;
        sp.setAlpha(0.5f);
        add(sp);

        // scrollY is added to each row sprite's initY. Starting at 100 puts the first row (py 120)
        // at y 220, and yMin lets the last row's bottom reach the screen bottom.
        yMax = 130;
        yMin = -py + ViewController.SCREEN_HEIGHT;
        scrollY = yMax - 30;
        // A zero-distance call only queues scrollTo to place the rows at the start offset. It also
        // sets moveFlag, so the first frame applies no inertia.
        onScroll(0, 0, 0, 0, 0, 0, 0, 0);

        keyAdapter = new KeyAdapter();
        keyAdapter.setAutoOrder(this);
        keyAdapter.setFirst(back);
        add(keyAdapter);

        super.onInitialize();
    }

    private ArrayList<Sprite> button(final int id, String text, final String
            description) {
        ArrayList<Sprite> ret = new ArrayList<>();
        // ボタンを置く
        Button bt = new Button(
                160, py,
                Resource.texture("c04_off")
                , 20
        ) {
            // Rows whose global flag is unset ignore clicks. Otherwise the previous description is
            // removed, so only one is ever shown. The new one is laid out in the panel area, and
            // every row button is reset to c04_off before this one gets c04_on.
            @Override
            public void onClicked() {
                // 解禁されていないならば動かない
                if (!FlagManager.get(FlagManager.FlagType.GLOBAL, id)) {
                    return;
                }
                // 存在するなら消す
                if (textSprite != null) {
                    textSprite.remove();
                }
                // テキストを置く
                textSprite = Resource.splitTextSprite(670, 130, 55, description, 26, Color.WHITE, 430, 540,
                        Resource.TextAlign.LEFT);
                KeylistModel.this.add(textSprite);
                // 他のボタンを未選択の画像に戻す
                for (Sprite b : keylistButtons) {
                    b.setTexture(Resource.texture("c04_off"));
                }
                setTexture(Resource.texture("c04_on"));
                super.onClicked();
            }
        };
        add(bt);
        ret.add(bt);
        keylistButtons.add(bt);
        // 未解禁なら印を置く
        Sprite select = new Sprite(
                bt.x + (bt.width - 8 * 8) / 2, py + 18,
                Resource.texture("select_e01"),
                25);
        if (!FlagManager.get(FlagManager.FlagType.GLOBAL, id)) {
            add(select);
            ret.add(select);
        }
        // KEYの番号
        ret.addAll(key(185, py + 25, id));

        // 文字を置く
        Sprite titleText = Resource.splitTextSprite(
                260, py, 30, text, 30, Color.WHITE, 320, 100, Resource.TextAlign.CENTER);
        if (FlagManager.get(FlagManager.FlagType.GLOBAL, id)) {
            add(titleText);
            ret.add(titleText);
        }
        // Rows are spaced 100 px apart; the next button() call uses the new value.
        py += 100;

        return ret;
    }

    /**
     * Builds the number badge: a frame plus two digit sprites whose texture names end in the tens
     * digit, then the ones digit, 14 px apart. For id 7 that is chrt_el0 and chrt_el7; for 20,
     * chrt_el2 and chrt_el0.
     */
    ArrayList<Sprite> key(int x, int y, int number) {
        ArrayList<Sprite> ret = new ArrayList<>();

        Sprite sp = new Sprite(x, y, Resource
                .texture("chrt_element06a"), 20);
        add(sp);
        ret.add(sp);

        sp = new Sprite(x + 11, y + 6, Resource.texture("chrt_el"
                + number / 10), 21);
        add(sp);
        ret.add(sp);

        sp = new Sprite(x + 25, y + 6, Resource.texture("chrt_el"
                + number % 10), 21);
        add(sp);
        ret.add(sp);

        return ret;
    }

    private KeyAdapter keyAdapter;
    private int yMax, yMin;
    private ArrayList<Sprite> scrollButtons;
    private Button back;
    private Sprite textSprite;
    private ArrayList<Button> keylistButtons;
    double scrollY;
    /**
     * Holds the last drag step so internalFrame can keep scrolling after release. moveFlag marks a
     * frame in which onScroll ran, so inertia is skipped that frame.
     */
    double velocity = 0;
    boolean moveFlag = false;

    @Override
    public void onScroll(float x0, float y0, float x1, float y1, float
            distanceX, float distanceY, float screenX, float screenY) {
        if (distanceX * distanceX > distanceY * distanceY) { // X軸のフリック
            return;
        }
        // The rows follow the finger. velocity is set to twice the step, so a last step of 15
        // leaves 30, which internalFrame then decays.
        scrollY -= distanceY;
        scrollTo();
        velocity = 2 * distanceY;
        moveFlag = true;
        super.onScroll(x0, y0, x1, y1, distanceX, distanceY, screenX, screenY);
    }

    @Override
    public void scroll(double rate) {
        // The result is not clamped here; scrollTo clamps it. Rate 0 gives yMax (130) and rate 1
        // gives yMin (-1400).
        scrollY = yMax + (yMin - yMax) * rate;
        scrollTo();
    }

    private void scrollTo() {
        // Clamping and positioning run inside a queued controller task, so drags, the scroll bar
        // and inertia all go through the same clamp to [yMin, yMax]. keyAdapter.moveFrame() is
        // called only after every row sprite has been moved.
        ViewController.SimpleTask task = controller.new SimpleTask(0) {
            @Override
            public void run(Object obj) {
                if (scrollY > yMax) {
                    scrollY = yMax;
                }
                if (scrollY < yMin) {
                    scrollY = yMin;
                }
                for (Sprite bt : scrollButtons) {
                    bt.y = bt.initY + scrollY;
                }
                keyAdapter.moveFrame();
            }
        };
        controller.addTask(task);
    }

    @Override
    public void internalFrame() {
        // With no drag this frame, velocity is capped at ±180, divided by 1.2, and zeroed once
        // under 2. From 60 it goes 50, 41.7, 34.7 and so on, and reaches 0 on the 19th frame.
        if (!moveFlag) {
            if (velocity > 180) {
                velocity = 180;
            }
            if (velocity < -180) {
                velocity = -180;
            }
            velocity /= 1.2;
            if (Math.abs(velocity) < 2) {
                velocity = 0;
            }

            scrollY -= velocity;
            scrollTo();
        } else {
            moveFlag = false;
        }
        // Any key-adapter selection overrides inertia. scrollY is set so the selected button's
        // initY lands at y 360; a row at initY 520 gives scrollY -160. The value is clamped only
        // when a scrollTo task runs.
        Button b = keyAdapter.getSelect();
        if (b != null) {
            scrollY = 360 - b.initY;
        }
        super.internalFrame();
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

    @Override
    public void onBackKey() {
        // The hardware back key takes the same path as tapping BACK, which returns to the previous
        // scene.
        back.onClicked();
        super.onBackKey();
    }

}
