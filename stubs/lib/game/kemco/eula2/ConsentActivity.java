/*
 * STAND-IN for the maker's privacy consent library (game.kemco.eula2.ConsentActivity), which is
 * not part of this project. Only showchoiceDialogView is called: it shows a choice dialog
 * (agree / do not agree) with the kept answer checked, and keeps the new answer in
 * SharedPreferences.
 */
package game.kemco.eula2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class ConsentActivity {

    public static final String PREFS = "eula2_consent";
    public static final String KEY_CONSENT = "consent";

    private static final String[] CHOICES = {"同意する", "同意しない"};

    /**
     * May be called from any thread; the dialog is shown on the UI thread.
     */
    public static void showchoiceDialogView(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                // Nothing is checked until an answer has been given.
                int checked = !prefs.contains(KEY_CONSENT) ? -1 : prefs.getBoolean(KEY_CONSENT, false) ? 0 : 1;
                new AlertDialog.Builder(activity)
                        .setTitle("プライバシーポリシー")
                        .setSingleChoiceItems(CHOICES, checked, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                prefs.edit().putBoolean(KEY_CONSENT, which == 0).apply();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("閉じる", null)
                        .show();
            }
        });
    }
}
