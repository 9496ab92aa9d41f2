/*
 * Base for receivers of billing events that can also launch a purchase flow from a PendingIntent.
 * The constructor looks up the activity's startIntentSender method by reflection once.
 * sendPendingIntent then uses that method when it was found and otherwise falls back to
 * PendingIntent.send. PurchaseController forwards both events and intents to the one registered
 * instance.
 */
package game.kemco.billing.gplay.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import java.lang.reflect.Method;

public abstract class PurchaseCallback {

    /**
     * onSetupFinished
     * @param response
     */
    public abstract void onSetupFinished(Consts.Syronor_ResponseCode response);
    public abstract void onSupportChecked(boolean result);
    public abstract void onPurchaseChecked(boolean result);
    public abstract void onConsumeFinished(boolean result);

    /**
     * onPurchaseFinished
     * @param code
     */
    public abstract void onPurchaseFinished(Consts.Syronor_ResponseCode code);

    private final Activity activity;
    /**
     * Matches startIntentSender(IntentSender, Intent, int, int, int); getMethod finds only public
     * methods, including inherited ones.
     */
    private static final Class[] sendParamTypes =
            new Class[] { IntentSender.class, Intent.class,
                    int.class, int.class, int.class };

    private Method startIntentSenderMethod;
    /**
     * One array is reused across sends and refilled before each invoke.
     */
    private Object[] sendArgs;

    public PurchaseCallback(Activity a) {
        sendArgs = new Object[5];
        activity = a;
        lookupSendMethod();
    }
    private void lookupSendMethod() {
        try {
            Class<?> activityClass = activity.getClass();
            startIntentSenderMethod = activityClass.getMethod("startIntentSender",
                    sendParamTypes);
        } catch (SecurityException e) {
            // A null method selects the PendingIntent.send path later.
            startIntentSenderMethod = null;
        } catch (NoSuchMethodException e) {
            startIntentSenderMethod = null;
        }
    }

    /**
     * ペンディングIntentを送信
     * @param pi
     * @param intent
     */
    void sendPendingIntent(PendingIntent pi, Intent intent){
        if (startIntentSenderMethod != null) {
            try {
                sendArgs[0] = pi.getIntentSender();
                sendArgs[1] = intent;
                // The three zeros are the flags mask, flag values and extra flags, so no intent
                // flags are changed.
                sendArgs[2] = Integer.valueOf(0);
                sendArgs[3] = Integer.valueOf(0);
                sendArgs[4] = Integer.valueOf(0);
                startIntentSenderMethod
                        .invoke(activity, sendArgs);
            } catch (Exception e) {
            }
        } else {
            try {
                pi.send(activity, 0, intent);
            }catch (PendingIntent.CanceledException c){
            }
        }
    }
}
