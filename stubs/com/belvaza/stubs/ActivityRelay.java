// Stand-in for Android's activity manager under Robolectric, for tests and the example only.
package com.belvaza.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for Android's activity manager under Robolectric, which records started activities but
 * starts none and hands no result back: this starts each activity started for a result, delivers
 * an activity's start of itself to its onNewIntent (FLAG_ACTIVITY_SINGLE_TOP), and hands each
 * result back to the caller, as Android would.
 */
public final class ActivityRelay {
    private ActivityRelay() {
    }

    /**
     * Starts what the caller last started for a result, and so on up; atTop acts on the activity
     * that starts nothing more. Then each finished activity's result goes back to its caller.
     */
    public static void follow(Activity caller, Consumer<Activity> atTop) throws ClassNotFoundException {
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, started).setup();
        Activity activity = controller.get();
        if (shadowOf(activity).peekNextStartedActivityForResult() != null) {
            follow(activity, atTop);
        } else {
            // Robolectric lists each start in both of its lists: only what atTop starts is new.
            shadowOf(activity).clearNextStartedActivities();
            atTop.accept(activity);
        }
        Intent again = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).clearNextStartedActivities();
        // Here a start of the same class goes to onNewIntent whatever its flags, and other plain
        // starts are dropped. Android routes such a start to onNewIntent only under
        // FLAG_ACTIVITY_SINGLE_TOP or a single-top launch mode, and starts the others.
        if (again != null && started.getComponent().equals(again.getComponent())) {
            controller.newIntent(again);
        }
        if (activity.isFinishing()) {
            ShadowActivity finished = shadowOf(activity);
            shadowOf(caller).receiveResult(started, finished.getResultCode(), finished.getResultIntent());
        }
    }

    /** Runs what OkHttp's thread posts to the main looper until done holds, 10 seconds at most. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                return;
            }
            Thread.sleep(10);
        }
    }
}
