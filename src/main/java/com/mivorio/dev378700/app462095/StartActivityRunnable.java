/*
 * Wraps an activity launch as a Runnable, so the stored intent is started from the stored context
 * each time run is called.
 */
package com.mivorio.dev378700.app462095;

import android.content.Context;
import android.content.Intent;

public final class StartActivityRunnable implements Runnable {
    private final Context context;
    private final Intent intent;

    public StartActivityRunnable(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        // Any exception from startActivity, such as ActivityNotFoundException, propagates to the
        // caller of run.
        context.startActivity(intent);
    }
}
