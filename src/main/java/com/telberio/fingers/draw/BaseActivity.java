/*
 * Base for the app's activities that sends a Google Analytics screen view when created and reports
 * activity start and stop to Google Analytics. onCreate must run before trackScreen or showToast,
 * because it sets context and fetches the shared tracker from BaseApplication.
 */
package com.telberio.fingers.draw;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class BaseActivity extends AppCompatActivity {
    /**
     * Set to this in onCreate and null before then.
     */
    public Context context = null;

    private Tracker tracker = null;

    public void trackScreen(String label) {
        if (label == null) {
            // A null label names the screen after the runtime subclass, so MainActivity reports as
            // MainActivity.
            label = this.getClass().getSimpleName().trim();
        }

        tracker.setScreenName(label);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void showToast(int resId ){
        Toast.makeText(context,
            context.getResources().getString(resId),
            Toast.LENGTH_SHORT)
            .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        BaseApplication application = (BaseApplication) getApplication();
        tracker = application.getTracker();

        trackScreen(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
