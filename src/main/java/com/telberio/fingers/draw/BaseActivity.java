package com.telberio.fingers.draw;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.c;
import android.widget.Toast;

import com.google.android.gms.a.d;
import com.google.android.gms.a.f;

/**
 * Base for the app's screens. onCreate sets context, gets the shared object from BaseApplication
 * and reports the screen once through trackScreen(null).
 */
public class BaseActivity extends c {
    public Context context = null;

    private f tracker = null;

    /**
     * A null label falls back to the runtime class's simple name, so each subclass reports under
     * its own name without passing one.
     */
    public void trackScreen(String label) {
        if (label == null) {
            label = this.getClass().getSimpleName().trim();
        }

        tracker.a(label);
        tracker.a(new d.a().a());
    }

    public void showToast(int resId ){
        // Uses context, which stays null until onCreate has run.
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
        // Paired with the matching call in onStop. Both pass this activity, so the two must stay
        // in step.
        com.google.android.gms.a.c.a((Context) this).a(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.google.android.gms.a.c.a((Context) this).c(this);
    }
}
