/*
 * STAND-IN for the T store ARM licence library (com.skt.arm.ArmManager), which is not part of
 * this project. No licence server is reached and the check always refuses: r becomes AUTH_ERROR
 * for an application id, UNKNOWN_ERROR when the id is missing (never 1, which means licensed).
 * The result reaches the listener later on the main thread, as a server's answer would.
 */
package com.skt.arm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ArmManager {

    static final int AUTH_ERROR = 20;
    static final int UNKNOWN_ERROR = -1;

    // Result of the last check.
    public int r;

    private a_2 listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ArmManager(Context context) {
    }

    public void a(a_2 l) {
        listener = l;
    }

    /**
     * Starts the licence check for application id aid.
     */
    public void a(String aid) {
        if (b_2.a) return;
        b_2.a = true;
        final int result = (aid == null || aid.length() == 0) ? UNKNOWN_ERROR : AUTH_ERROR;
        handler.post(new Runnable() {
            @Override
            public void run() {
                r = result;
                b_2.a = false;
                if (listener != null) listener.a();
            }
        });
    }
}
