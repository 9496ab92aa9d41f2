/*
 * STAND-IN for the Yahoo market secret delivery library
 * (jp.co.yahoo.android.ymarket.secretdeliver.YSecretDeliver), which is not part of this project.
 * No market is reached and activation always refuses: a(className) moves the state from
 * NOT_ACTIVATED to ACTIVATE_FAILED with ERR_NOT_LICENSED, then brings the named activity back to
 * the front (as the market does when it returns), where b() reports the failure.
 */
package jp.co.yahoo.android.ymarket.secretdeliver;

import android.app.Activity;
import android.content.Intent;

import jp.co.yahoo.android.ymarket.secretdeliver.common.a_2;
import jp.co.yahoo.android.ymarket.secretdeliver.common.b_2;

public class YSecretDeliver {

    static final int ERR_NOT_LICENSED = 101;
    static final int ERR_NO_SECRET = 201;

    private final Activity activity;
    private a_2.a_3 state = a_2.a_3.NOT_ACTIVATED;
    private int errorCode;

    public YSecretDeliver(Activity activity) {
        this.activity = activity;
    }

    public a_2.a_3 b() {
        return state;
    }

    // Error code of the last failure, 0 before any.
    public int a() {
        return errorCode;
    }

    // Message text for an error code.
    public String a(int code) {
        switch (code) {
        case ERR_NOT_LICENSED:
            return "このアプリの利用権を確認できませんでした。Yahoo!マーケットで購入したアカウントでログインしてください。";
        case ERR_NO_SECRET:
            return "認証情報を取得できませんでした。";
        default:
            return "エラーが発生しました。";
        }
    }

    // Title text for an error code.
    public String b(int code) {
        return code == ERR_NO_SECRET ? "取得エラー" : "認証エラー";
    }

    /**
     * Activates for the activity named className and returns to it; always refused.
     */
    public void a(String className) {
        state = a_2.a_3.ACTIVATE_FAILED;
        errorCode = ERR_NOT_LICENSED;
        Intent intent = new Intent();
        intent.setClassName(activity, className);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Asks for the secret; without an activation there is none, so receiver is never called.
     */
    public void a(b_2 receiver) {
        state = a_2.a_3.SECRET_CANNOT_GETTED;
        errorCode = ERR_NO_SECRET;
    }
}
