package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity (its own dependencies are not served):
 * a framework Activity whose support action bar is the framework's action bar.
 */
public class AppCompatActivity extends Activity {
    /**
     * This returns the framework ActionBar, while the support library returns its own
     * android.support.v7.app.ActionBar.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
