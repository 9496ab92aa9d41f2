/*
 * Connects the game to the billing, ad popup, feedback mail and consent dialog libraries through
 * static entry points backed by one lazily made instance. Initialize must run first: it stores the
 * controller, builds the billing object and registers a callback that runs checkBilling after each
 * purchase attempt, success or failure. checkBilling copies newly entitled items into SaveData
 * flags and tells the controller when any changed. The ad popup is built on the UI thread, hidden
 * and shown again by onPause and onResume while isSyronorAd is set, and freed by onDestroy.
 */
package syronor.ragingloop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import game.kemco.billing.SyronorBilling;
import game.kemco.eula2.ConsentActivity;
import game.kemco.newsview.syronorAdvPop;
import game.syronor.sendmail.SendMail;

import java.util.HashSet;

import syronor.ragingloop.object.SaveData;

public class Koukoku {

    /**
     * Single shared instance; Initialize and getInstance both create it on first use.
     */
    private static Koukoku instance;
    private ViewController controller;

    /**
     * Built on the first show and reused until onDestroy frees it.
     */
    public static syronorAdvPop advPop;
    /**
     * Whether the popup is meant to be showing; onPause and onResume read it to hide and restore
     * the popup.
     */
    public static boolean isSyronorAd;

    private SyronorBilling mBilling;
    private SyronorBilling.SyronorBillingCallback callback;

    // アイテムコード
    public static final String ITEM_ACTIVATE = "kemcoit00980000";
    public static final String ITEM_EXTRA1 = "kemcoit00980001";
    public static final String ITEM_EXTRA2 = "kemcoit00980002";
    public static final String ITEM_EXTRA3 = "kemcoit00980003";
    public static final String ITEM_EXTRA4 = "kemcoit00980004";
    public static final String ITEM_EXTRA5 = "kemcoit00980005";
    public static final String ITEM_EXTRA_ALL = "kemcoit00989999";

    /**
     * Private so instances come only from Initialize or getInstance.
     */
    private Koukoku() {
    }

    public static Koukoku Initialize(final NovelGameActivity activity, final ViewController controller) {
        if (instance == null) {
            instance = new Koukoku();
        }
        // Calling Initialize again replaces the controller, billing object and callback on the
        // same instance.
        getInstance().controller = controller;

        getInstance().mBilling = new SyronorBilling(activity, 0, 13000, false, false);
        getInstance().callback = new SyronorBilling.SyronorBillingCallback() {
            @Override
            public void onBillingStart() {
            }

            @Override
            public void onBillingSuccess(String token) {
                Log.d("ragingloop", "koukoku onBillingSuccess");
                // Both outcomes re-read entitlements, so a failed attempt can still unlock items
                // that are already owned.
                getInstance().checkBilling();
            }

            @Override
            public void onBillingFailed(String token) {
                Log.d("ragingloop", "koukoku onBillingFailed");
                getInstance().checkBilling();
            }

            @Override
            public void onClose() {
            }
        };
        // The callback is registered on the billing class itself, not on this billing object.
        SyronorBilling.setCallback(getInstance().callback);

        return instance;
    }

    public static Koukoku getInstance() {
        if (instance == null) {
            instance = new Koukoku();
        }

        return instance;
    }

    /**
     * The flag is recorded at once, but the popup is built and placed later on the UI thread,
     * where view work must run.
     */
    public static void showSyronorAd(final Activity act, final ViewController controller, boolean isSyronorAd) {
        Koukoku.isSyronorAd = isSyronorAd;

        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A null controller leaves the popup unshown while the flag is still set.
                if (controller == null) return;

                try {

                    if (advPop == null) {
                        advPop = new syronorAdvPop(act, "ja");
                    }

                    // Places the popup 7*12 scaled units above the bottom edge: displayHeight 1080
                    // with scale 1.5 gives 1080 - 126 = 954.
                    float adTop = controller.displayHeight - 7 * 12 * controller.scale;

                    // Left edge fixed at 20; any exception from the popup goes to NLog and the
                    // game carries on.
                    advPop.adv_view(20, (int) adTop);
                } catch (Exception ex) {
                    NLog.printStackTrace(ex);
                }
            }

        });
    }

    /**
     * Returns true when a popup exists and hiding it was posted to the UI thread, false when none
     * was built or onDestroy freed it.
     */
    public static boolean removeSyronorAd(Activity activity, boolean isSyronorAd) {
        Koukoku.isSyronorAd = isSyronorAd;
        if (advPop != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    advPop.adv_view_off();
                }
            });
            return true;
        }
        return false;

    }

    public static boolean isSyronorAd() {
        return isSyronorAd;
    }

    // 購入
    public static void startBilling(String itemCode) {
        // Sets the billing screen to reverse landscape and requests the activation code plus the
        // five extra codes.
        SyronorBilling.setOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

        getInstance().mBilling.requestBilling(new String[]{ITEM_ACTIVATE,ITEM_EXTRA1, ITEM_EXTRA2, ITEM_EXTRA3, ITEM_EXTRA4, ITEM_EXTRA5});
    }

    // 復元
    public static void startRestore() {
        // Restore uses plain landscape, unlike purchase.
        SyronorBilling.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        getInstance().mBilling.requestRestore();
    }

    public static SyronorBilling getBilling() {
        return getInstance().mBilling;
    }

    public static void showPrivacy(Activity activity) {
        ConsentActivity.showchoiceDialogView(activity);
    }

    /**
     * Flags only go from false to true here, so an item no longer entitled keeps its flag. Needs
     * Initialize first, because a change calls the stored controller.
     */
    public void checkBilling() {
        HashSet<String> items = SyronorBilling.getEntitledItem(NovelGameActivity.getContext());

        boolean isChanged = false;

        // Each code maps to one flag; isChanged records whether any flag was newly set, so the
        // toast and view refresh happen at most once per call.
        if (!SaveData.activate && items.contains(ITEM_ACTIVATE)) {
            SaveData.activate = true;
            isChanged = true;
        }

        if (!SaveData.episode01 && items.contains(ITEM_EXTRA1)) {
            SaveData.episode01 = true;
            isChanged = true;
        }
        if (!SaveData.episode02 && items.contains(ITEM_EXTRA2)) {
            SaveData.episode02 = true;
            isChanged = true;
        }
        if (!SaveData.episode03 && items.contains(ITEM_EXTRA3)) {
            SaveData.episode03 = true;
            isChanged = true;
        }
        if (!SaveData.episode04 && items.contains(ITEM_EXTRA4)) {
            SaveData.episode04 = true;
            isChanged = true;
        }
        if (!SaveData.episode05 && items.contains(ITEM_EXTRA5)) {
            SaveData.episode05 = true;
            isChanged = true;
        }

        // いずれかのアイテムが変更があった場合
        if (isChanged) {

            NovelGameActivity.showToast("アイテムのアンロックに成功しました");

            // ビューに反映
            controller.onPurchaseStateChanged();

        }

    }

    // FeedBack
    public static void otoiawase() {
        SendMail.otoiawase(NovelGameActivity.getActivity(), NovelGameActivity.getActivity().getAppIdString(), null);
    }

    public static void querySyronorCount(final Activity activity) {

    }

    static void sendOptionSettingAnalytics(long value) {

    }
    public static void sendAnalytics(String category, String action, String label, long value) {

    }

    public static Intent authNext(Activity activity) {
        return new Intent(activity, AnalyticsActivity.class);
    }


    public static void startAnalytics(Activity activity) {

    }

    public static void onDestroy(NovelGameActivity activity) {

        if (advPop != null) {
            // Freeing and nulling the view makes the next showSyronorAd build a new one.
            advPop.freeAdvView();
        }
        advPop =null;
    }

    /**
     * Hides the popup but leaves the flag true, so onResume can show it again.
     */
    public static void onPause(NovelGameActivity activity) {

        if (isSyronorAd) {
            removeSyronorAd(activity, isSyronorAd);
        }
    }

    /**
     * Shows the popup again only when the flag is set; the existing popup is reused unless
     * onDestroy freed it.
     */
    public static void onResume(NovelGameActivity activity) {

        if (isSyronorAd) {
            showSyronorAd(activity, activity.controller, isSyronorAd);
        }

    }

    /**
     * Reads the debuggable bit from the app's own ApplicationInfo; a null context or a package
     * that cannot be found gives false.
     */
    public static boolean isDebug(Context context) {

        if (context == null) return false;
        PackageManager packageManager = context.getPackageManager();

        ApplicationInfo applInfo;
        try {
            applInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return (applInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
    }

}
