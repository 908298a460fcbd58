/*
 * Entry screen that plays a logo animation while it starts the notification worker and document
 * services, then opens the document list that matches the stored operating mode. Two flags control
 * when it moves on. terminateAnimationLogo is set when the logo animation ends, or after a
 * one-second timer when the main layout could not be loaded. taskProcessMenos is set at once in
 * mode 0, and in other modes when a local broadcast arrives. Each path that finishes one of these
 * tasks calls exit(), which navigates only when both flags are true and the activity is not
 * paused; onResume calls exit() again.
 */
package com.symedor.signply.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.symedor.signply.Configuration.Configuration;
import com.symedor.signply.R;
import com.symedor.signply.Service.Service;
import com.symedor.signply.Util.UtilPreference;
import com.symedor.signply.Worker.Worker;

public class InputActivity extends AppCompatActivity {

    private final String TAG = InputActivity.class.getName();
    private AnimatedVectorDrawableCompat animatedVDCLogo;
    /**
     * Set once the logo animation or the fallback timer has finished; exit() requires it.
     */
    private boolean terminateAnimationLogo = false;
    private Animatable2Compat.AnimationCallback mAnimationCallback;
    private AnimatedVectorDrawableCompat animatedVDCReloj;
    private BroadcastReceiver receiverGetDocumentService;
    /**
     * Set once the document task counts as done; exit() requires it as well.
     */
    private boolean taskProcessMenos = false;
    private ImageView iv_logo;
    private LinearLayout ll_waiting;
    /**
     * True between onPause and onResume; while it is set, exit() does nothing, so no activity is
     * started from the background.
     */
    private boolean onPause = false;
    private int operatingMode;
    /**
     * Set when activity_input failed to inflate and activity_input_default is shown; every later
     * method uses it to choose between tv_load and the animated views.
     */
    private boolean errorLoadContentView = false;
    private TextView tv_load;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        // If the main layout throws during inflation, the default layout is used, and that layout
        // has only tv_load, so the branch below looks up the matching view.
        try {
            setContentView(R.layout.activity_input);
        } catch (Exception e) {
            errorLoadContentView = true;
            setContentView(R.layout.activity_input_default);
        }
        // Reads the operating mode, 0 when it is unset; 0 leads to the custom or recent list, and
        // any other value leads to pending documents.
        operatingMode = UtilPreference.getPreferenceInt(this.getApplicationContext(), "operating-mode", 0);
        if (errorLoadContentView) {
            tv_load = findViewById(R.id.tv_load);
            tv_load.setVisibility(View.INVISIBLE);
        } else {
            ll_waiting = findViewById(R.id.ll_waiting);
            ll_waiting.setVisibility(View.INVISIBLE);
        }
        Configuration.initSIGNply(this);
        // In mode 0 the background work starts only if Configuration.isConnectedMENOS is true, but
        // the task flag is set either way. The exit() call here cannot navigate yet because the
        // animation flag is still false.
        if (operatingMode == 0) {
            if (Configuration.isConnectedMENOS(this.getApplicationContext())) {
                Worker.stopNotificationWorker(this.getApplicationContext());
                Worker.runNotificationWorker(this.getApplicationContext());
                Service.runGetDocumentService(this.getApplicationContext());
                Service.runNotificationService(this.getApplicationContext());
            }
            taskProcessMenos = true;
            exit();
        } else {
            // Other modes wait for the get-document-service broadcast. The null check keeps a
            // single receiver, and onDestroy unregisters it.
            if (receiverGetDocumentService == null) {
                receiverGetDocumentService = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Marks the task done, starts the notification service only at this point,
                        // and tries to leave.
                        taskProcessMenos = true;
                        Service.runNotificationService(getApplicationContext());
                        exit();
                    }
                };
                LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(receiverGetDocumentService, new IntentFilter("com.symedor.signply.get-document-service"));
            }
            Worker.stopNotificationWorker(this.getApplicationContext());
            Worker.runNotificationWorker(this.getApplicationContext());
            Service.runGetDocumentService(this.getApplicationContext());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
        // The fallback layout has no logo to animate, so a timer takes the place of the animation
        // end.
        if (errorLoadContentView) {
            waitTime();
        } else {
            animateLogo();
        }
    }

    /**
     * After 1000 ms, marks the animation condition as met and tries exit(). After 500 ms more, it
     * shows the loading text unless onDestroy has already cleared tv_load.
     */
    private void waitTime() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                terminateAnimationLogo = true;
                exit();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tv_load != null) {
                            tv_load.setVisibility(View.VISIBLE);
                        }
                    }
                }, 500);
            }
        }, 1000);
    }

    /**
     * Binds a new animated logo to the image view on each onStart and starts it. The callback is
     * created once and kept so that onDestroy can unregister it.
     */
    private void animateLogo() {
        iv_logo = findViewById(R.id.iv_logotipo_signply);

        animatedVDCLogo = AnimatedVectorDrawableCompat.create(this.getApplicationContext(), R.drawable.animation_logo_input_activity);
        iv_logo.setImageDrawable(animatedVDCLogo);

        if (mAnimationCallback == null) {
            mAnimationCallback = new Animatable2Compat.AnimationCallback() {

                @Override
                public void onAnimationEnd(Drawable drawable) {
                    // Finishing the animation meets the first exit() condition. If ll_waiting has
                    // not been cleared by onDestroy, the waiting clock is faded in 500 ms later.
                    terminateAnimationLogo = true;
                    exit();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ll_waiting != null) {
                                animateReloj();
                            }
                        }
                    }, 500);
                }
            };
        }
        animatedVDCLogo.registerAnimationCallback(mAnimationCallback);
        animatedVDCLogo.start();
    }

    /**
     * Fades the waiting panel from transparent to opaque over 2000 ms with a decelerating curve,
     * then starts the clock drawable inside it.
     */
    private void animateReloj() {
        AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
        alpha.setInterpolator(new DecelerateInterpolator());
        alpha.setDuration(2000);
        ll_waiting.startAnimation(alpha);
        ll_waiting.setVisibility(View.VISIBLE);
        ImageView iv_reloj = findViewById(R.id.iv_reloj_esperando);
        animatedVDCReloj = AnimatedVectorDrawableCompat.create(this.getApplicationContext(), R.drawable.animation_clock_input_activity);
        iv_reloj.setImageDrawable(animatedVDCReloj);
        animatedVDCReloj.start();
    }

    /**
     * Point where both tasks meet, called from the animation callback, the delayed runnables, the
     * receiver and onResume. Mode 0 goes to ListCustomDocumentsActivity when
     * Configuration.isListCustom is true and to RecentDocumentsActivity otherwise; other modes go
     * to PendingDocumentsActivity. finish() takes this screen off the stack.
     */
    private synchronized void exit() {
        if (!onPause) {
            if (terminateAnimationLogo && taskProcessMenos) {
                Intent nextActivity;
                if (operatingMode == 0) {
                    if (Configuration.isListCustom(this)) {
                        nextActivity = new Intent(this, ListCustomDocumentsActivity.class);
                    } else {
                        nextActivity = new Intent(this, RecentDocumentsActivity.class);
                    }
                } else {
                    nextActivity = new Intent(this, PendingDocumentsActivity.class);
                }
                startActivity(nextActivity);
                overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
                finish();
            }
        }
    }

    /**
     * Back is ignored, so the screen cannot be left before routing.
     */
    @Override
    public void onBackPressed() {
        // NOTHING
    }


    @Override
    protected void onPause() {
        super.onPause();
        onPause = true;
        if (!errorLoadContentView) {
            stopAnimationLogo();
        }
        // Orientation is released while paused and locked again in onResume.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Only a running logo is stopped, and it is replaced by the static logo image.
     */
    private void stopAnimationLogo() {
        if (animatedVDCLogo != null) {
            if (animatedVDCLogo.isRunning()) {
                animatedVDCLogo.stop();
                iv_logo.setImageDrawable(null);
                iv_logo.setImageResource(R.drawable.img_logo_input_activity);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onPause = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        // After 250 ms, retries an exit() that onPause may have blocked. The view null checks skip
        // the retry once onDestroy has cleared the fields.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (errorLoadContentView) {
                    if (tv_load != null) {
                        exit();
                    }
                } else {
                    if (ll_waiting != null) {
                        exit();
                    }
                }
            }
        }, 250);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver, the callback and both drawables. The view fields are then nulled,
        // and the delayed runnables check those fields before they act.
        if (receiverGetDocumentService != null) {
            LocalBroadcastManager.getInstance(InputActivity.this).unregisterReceiver(receiverGetDocumentService);
            receiverGetDocumentService = null;
        }
        if (mAnimationCallback != null) {
            animatedVDCLogo.unregisterAnimationCallback(mAnimationCallback);
            mAnimationCallback = null;
        }
        if (animatedVDCLogo != null) {
            animatedVDCLogo.stop();
            animatedVDCLogo = null;
        }
        if (animatedVDCReloj != null) {
            animatedVDCReloj.stop();
            animatedVDCReloj = null;
        }
        iv_logo = null;
        ll_waiting = null;
        tv_load = null;
    }
}
