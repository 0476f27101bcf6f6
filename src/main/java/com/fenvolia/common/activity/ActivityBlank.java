/*
 * Starts a bare ActivityBlank from any Context and hands back the running instance, to which a
 * caller can attach a result listener. launchWithOptions builds a LaunchTask whose
 * StartActivityWork registers for the "gottenactivity" action and then sends the intent. onCreate
 * stores itself in the static activeInstance and broadcasts that action, and the registered
 * runnable passes activeInstance to setResult as the task's result. The instance stays in
 * activeInstance until onDestroy clears it.
 */
package com.fenvolia.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.fenvolia.common.ActionParams;
import com.fenvolia.common.CallableTask;
import com.fenvolia.common.CallbackFutureTask;
import com.fenvolia.common.Util;
import com.fenvolia.common.functions.Callback;
import com.fenvolia.common.functions.TriConsumer;
import com.fenvolia.log.ActivityLogTabs;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class ActivityBlank extends Activity {
    /**
     * Set in onCreate before the "gottenactivity" broadcast and cleared in onDestroy, and the
     * launch listener reads it to hand the new instance back. Only one instance is tracked: the
     * most recently created one.
     */
    public static ActivityBlank activeInstance;

    /**
     * Called by onActivityResult on a new background thread, not the main thread, with the request
     * code, result code and data. When it is null, results are ignored.
     */
    public TriConsumer<Integer, Integer, Intent> resultListener;

    /**
     * Runs the blocking launch on a new thread so the caller is not held up. The callback also
     * runs on that thread and gets null if the launch failed or timed out.
     */
    public static void launchAsync(final Context context, final Integer theme, final Callback<Activity> callback) {
        new Thread() {
            @Override
            public void run() {
                ActivityBlank activityBlank = launch(context, theme);
                callback.run(activityBlank);
            }
        }.start();
    }

    public static ActivityBlank launch(final Context context, Integer theme) {
        return launchWithTheme(context, null, theme);
    }

    public static ActivityBlank launchWithTheme(final Context context, Boolean turnScreenOn, Integer theme) {
        return launchWithOptions(context, turnScreenOn, theme, null);
    }

    /**
     * Null arguments mean defaults. A null turnScreenOn leaves out the extra, which onCreate reads
     * as true, and null flags add no extra window flags. Returns null when the task throws
     * ExecutionException, which is also written to the log tabs, or TimeoutException.
     */
    public static ActivityBlank launchWithOptions(final Context context, Boolean turnScreenOn, Integer theme, Integer flags) {
        LaunchTask launchTask = new LaunchTask(new LaunchTask.StartActivityWork(new LaunchTask.LaunchParams(context, turnScreenOn, flags)));
        try {
            final ActivityBlank popupActivity = launchTask.getWithExceptions();
            // The theme is set on the already created instance, and only when both a theme and an
            // instance exist.
            if (theme != null && popupActivity != null) {
                popupActivity.setTheme(theme);
            }
            return popupActivity;
        } catch (ExecutionException e) {
            e.printStackTrace();
            ActivityLogTabs.logMessage(context, e.toString());
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        setVisible(true);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the broadcast so that the listener registered in launchActivity finds
        // this instance when it calls setResult.
        activeInstance = this;
        Util.broadcastAction(this, "gottenactivity");

        Intent intent = getIntent();
        // Defaults to true, so a launch with a null turnScreenOn, such as launch(context, theme),
        // still adds the three lock-screen and screen-on flags.
        boolean turnScreenOn = intent.getBooleanExtra("com.fenvolia.common.EXTRA_TURN_SCREEN_ON", true);
        if (turnScreenOn) {
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            // Caller flags are applied only in the turn-screen-on branch, and 0, the default when
            // no extra was put, adds nothing. For example, turnScreenOn false with flags set never
            // reaches this line, so those flags are ignored.
            int flags = intent.getIntExtra("com.fenvolia.common.EXTRA_FLAGS", 0);
            if (flags != 0) window.addFlags(flags);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the static field no longer points at a destroyed activity, and the broadcast
        // lets other components react to its end.
        activeInstance = null;
        Util.broadcastAction(this, "com.fenvolia.activity.ACTION_ACTIVITY_DESTROYED");
    }

    public void setResultListener(TriConsumer<Integer, Integer, Intent> resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The listener is read and run on a new thread, so it may block without holding up the
        // main thread.
        new Thread() {
            @Override
            public void run() {
                if (resultListener != null)
                    resultListener.accept(requestCode, resultCode, data);
            }
        }.start();

    }

    /**
     * Wraps StartActivityWork so launchWithOptions can wait for the ActivityBlank that the work's
     * setResult delivers.
     */
    public static class LaunchTask extends CallbackFutureTask<LaunchTask.LaunchParams, Void, ActivityBlank, LaunchTask.StartActivityWork> {


        public LaunchTask(StartActivityWork work) {
            super(work);
        }

        public static class StartActivityWork extends CallableTask<LaunchParams, Void, ActivityBlank> {
            @Override
            protected boolean doOnStart(LaunchParams actionParams) throws Exception {
                // Always reports true, since launchActivity returns true once the intent is sent.
                // The instance itself arrives later through the broadcast.
                return launchActivity(actionParams);
            }

            public StartActivityWork(LaunchParams param) {
                super(param);
            }

            protected boolean launchActivity(LaunchParams param) {
                // Registered before startActivity so the "gottenactivity" broadcast from onCreate
                // is not sent before anything listens for it.
                Util.registerForAction(param.context, "gottenactivity", new Runnable() {
                    @Override
                    public void run() {
                        setResult(activeInstance);
                    }
                });


                Intent intent = new Intent(param.context, ActivityBlank.class);
                if (param.turnScreenOn != null)
                    intent.putExtra("com.fenvolia.common.EXTRA_TURN_SCREEN_ON", param.turnScreenOn);
                if (param.flags != null) intent.putExtra("com.fenvolia.common.EXTRA_FLAGS", param.flags);
                // Needed because the context may not be an Activity, and starting an activity from
                // a non-Activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                param.context.startActivity(intent);

                return true;
            }
        }

        /**
         * Launch options. The two-argument constructor leaves flags null, which means no extra
         * window flags.
         */
        public static class LaunchParams extends ActionParams {
            public Context context;
            private Boolean turnScreenOn;
            private Integer flags;

            public LaunchParams(Context context, Boolean turnScreenOn) {
                this.context = context;
                this.turnScreenOn = turnScreenOn;
            }

            public LaunchParams(Context context, Boolean turnScreenOn, Integer flags) {
                this(context, turnScreenOn);
                this.flags = flags;
            }
        }
    }
}
