/*
 * STAND-IN for the maker's billing library (game.kemco.billing.SyronorBilling), which is not
 * part of this project. It keeps the set of entitled items and answers every purchase request
 * unpaid: no store is reached and nothing is ever added to the set by the app. A restore reports
 * success only for items already in the set. Tests in this package may put items into
 * entitledItems to play a paid state.
 */
package game.kemco.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;

public class SyronorBilling {

    public interface SyronorBillingCallback {
        void onBillingStart();
        void onBillingSuccess(String token);
        void onBillingFailed(String token);
        void onClose();
    }

    // Items the store has granted. Package-private: the app cannot grant itself anything.
    static final HashSet<String> entitledItems = new HashSet<String>();

    private static SyronorBillingCallback callback;
    private static int orientation;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public SyronorBilling(Activity activity, int arg1, int arg2, boolean arg3, boolean arg4) {
    }

    public static void setCallback(SyronorBillingCallback cb) {
        callback = cb;
    }

    /**
     * The orientation the store's purchase screen would take; this stand-in shows no screen.
     */
    public static void setOrientation(int o) {
        orientation = o;
    }

    /**
     * A copy, so callers cannot change the entitlements.
     */
    public static HashSet<String> getEntitledItem(Context context) {
        synchronized (entitledItems) {
            return new HashSet<String>(entitledItems);
        }
    }

    /**
     * The purchase is never paid: the answer is a failure for the requested items, delivered
     * later on the main thread as a store's answer would be.
     */
    public void requestBilling(String[] itemIds) {
        answer(false, String.join(",", itemIds));
    }

    /**
     * Succeeds when something is entitled, with the entitled items as the token.
     */
    public void requestRestore() {
        HashSet<String> items = getEntitledItem(null);
        answer(!items.isEmpty(), String.join(",", items));
    }

    private void answer(final boolean success, final String token) {
        final SyronorBillingCallback cb = callback;
        if (cb == null) return;
        cb.onBillingStart();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    cb.onBillingSuccess(token);
                } else {
                    cb.onBillingFailed(token);
                }
                cb.onClose();
            }
        });
    }
}
