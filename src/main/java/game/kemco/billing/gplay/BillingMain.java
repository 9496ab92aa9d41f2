/*
 * Holds the activity, its package name and a key for billing work, and owns an optional HTTP
 * helper that release frees. start marks the object ready and passes its message to handleMessage.
 */
package game.kemco.billing.gplay;

import android.app.Activity;

import game.kemco.billing.common.http.httpres;

public class BillingMain{

    private Activity activity = null;

    private boolean ready;
    private String packageName;
    private String key;
    private httpres httpClient;

    private String payload = "";

    public BillingMain(Activity a, String k){
        activity = a;
        ready = true;
        key = k;
        packageName  = activity.getPackageName();
    }

    public void release(){
        // Nulling the helper after release makes repeated calls harmless.
        if (httpClient != null) {
            httpClient.release();
            httpClient = null;
        }
    }

    public void handleMessage(String msg){
    }

    public void stop() {
    }
    public void start(String msg){
        ready = true;
        handleMessage(msg);
    }

    public void setPayload(String payload){
        this.payload = payload;
        // Storing a new payload also drops any HTTP helper.
        this.release();
    }
}
