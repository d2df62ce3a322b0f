/*
 * Sets the exit layout and finishes within onCreate, so each launch, such as the one from
 * NotificationAd, closes at once.
 */
package ads.home.system;

import android.app.Activity;
import android.os.Bundle;

import com.tellazo.keypad.lock.screen.R;

public class AdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit);
        finish();
    }
}
