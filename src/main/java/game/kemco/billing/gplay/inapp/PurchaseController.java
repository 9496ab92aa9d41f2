/*
 * Static relay between billing code and a single registered PurchaseCallback. setCallback installs
 * it. Each notify method and sendIntent forward to it only while one is set, so events that arrive
 * before registration or after clearCallback are dropped silently.
 */
package game.kemco.billing.gplay.inapp;

import android.app.PendingIntent;
import android.content.Intent;

public class PurchaseController {


    /**
     * Only one callback is held at a time; a new setCallback replaces the old one.
     */
    private static PurchaseCallback callback;

    public static void sendIntent(PendingIntent pi, Intent intent){
        if (callback == null) return;
        callback.sendPendingIntent(pi,intent);
    }

    /**
     * onSetupFinished
     * @param response
     */
    public static void notifyResponse(Consts.Syronor_ResponseCode response){
        if (callback != null)
            callback.onSetupFinished(response);
    };

    public static void setCallback(PurchaseCallback pcb) {
        callback = pcb;
    }

    public static void notifyPurchaseChecked(boolean r) {
        if (callback != null)
            callback.onPurchaseChecked(r);
    }

    public static boolean hasCallback() {
        if (callback == null)
            return false;
        return true;
    }

    public static void notifyPurchaseFinished(Consts.Syronor_ResponseCode r){
        if (callback != null)
            callback.onPurchaseFinished(r);
    }

    public static void clearCallback(PurchaseCallback pcb){
        // The argument is not checked against the stored callback; any call clears it.
        callback = null;
    }

    public static void notifySupportChecked(boolean v){
        if (callback != null)
            callback.onSupportChecked(v);
    }

    public static void notifyConsumeFinished(boolean b) {
        if (callback != null)
            callback.onConsumeFinished(b);
    }

}
