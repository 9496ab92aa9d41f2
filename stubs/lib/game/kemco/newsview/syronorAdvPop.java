/*
 * STAND-IN for the maker's ad banner library (game.kemco.newsview.syronorAdvPop), which is not
 * part of this project. It fetches no ads: the banner is a plain text view that the activity
 * shows at the position given, hides, and drops when freed. Call it on the UI thread.
 */
package game.kemco.newsview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class syronorAdvPop {

    private final Activity activity;
    private TextView banner;

    public syronorAdvPop(Activity activity, String lang) {
        this.activity = activity;
        banner = new TextView(activity);
        banner.setText("ja".equals(lang) ? "広告" : "AD");
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.DKGRAY);
        banner.setPadding(16, 8, 16, 8);
    }

    /**
     * Shows the banner with its top left corner at (x, y) of the activity's content.
     */
    public void adv_view(int x, int y) {
        if (banner == null) return;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.LEFT);
        lp.leftMargin = x;
        lp.topMargin = y;
        if (banner.getParent() == null) {
            activity.addContentView(banner, lp);
        } else {
            banner.setLayoutParams(lp);
        }
        banner.setVisibility(View.VISIBLE);
    }

    public void adv_view_off() {
        if (banner == null) return;
        banner.setVisibility(View.GONE);
    }

    /**
     * Takes the banner out of the activity; this object shows nothing afterwards.
     */
    public void freeAdvView() {
        if (banner == null) return;
        if (banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        banner = null;
    }
}
