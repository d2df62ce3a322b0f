package ads.home.system;

import android.app.Activity;
import android.content.Intent;

/**
 * Shows the app's own interstitial ad over the given activity.
 */
public class AdsSystem {

    private Activity activity;
    private boolean flag;

    /** No caller says what the flag changes; it is kept as given. */
    public AdsSystem(Activity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    /** Starts Interstitial, which shows its own default image and app. */
    public void showInterstitial() {
        // The activity given to the constructor both builds the Intent and starts it, so it must
        // still be running when this is called.
        activity.startActivity(new Intent(activity, Interstitial.class));
    }
}
