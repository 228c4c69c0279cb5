/*
 * Builds an info dialog from the about layout and, when the feature flag allows, makes its URL
 * text open a web page built from a string resource plus extra parameters. When created with
 * autohide, show starts a Timer whose FadeTask fires every 100 ms off the UI thread. Each tick
 * lowers the window alpha one step through a post to the decor view, and the dialog is dismissed
 * after 50 ticks, about five seconds. The fade counter is static, so show must reset it before
 * each run, and every instance shares it.
 */
package com.qo.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.utils.FeatureHelper;
import com.qo.android.utils.VersionHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Simple about dialog with instant hide capability
 * 
 */
public class AboutDlg {
    private Dialog    ad;
    private boolean   autohide;
    private Timer     timer;

    /**
     * Remaining fade ticks. It is static and shared by every AboutDlg, so show resets it to 50
     * before scheduling a new FadeTask.
     */
    private static int fadeCount = 50;

    public AboutDlg(final Context context, boolean autohide) {
        LayoutInflater factory = LayoutInflater.from(context);
        int about = ResourceHelper.getLayoutId("about");
        final View entryView = factory.inflate(about, null);
        // Minimum width in pixels, so the inflated view does not shrink to its content inside the
        // alert dialog.
        entryView.setMinimumWidth(280);
        if (FeatureHelper.hasAboutUrl()) {
            TextView url = (TextView)entryView.findViewById(ResourceHelper.getViewId("about_url"));
            // Returning true consumes the touch, so the view's own click handling never runs from
            // touch; the site opens once, when the finger lifts. The click listener below covers
            // activation by keys.
            url.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent me) {
                    if (me.getAction() == MotionEvent.ACTION_UP) {
                        goToSite(context);
                    }
                    return true;
                }
            });
            url.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToSite(context);
                }
            });
        }
        ad = new QOAlertDialogBuilder(context).setView(entryView)
                                              .setIcon(ResourceHelper.getDrawableId("ic_dialog_info"))
                                              .setPositiveButton(
                                                                 android.R.string.ok,
                                                                 new DialogInterface.OnClickListener() {
                                                                     public void onClick(DialogInterface dialog,
                                                                             int whichButton) {
                                                                         dialog.dismiss();
                                                                     }
                                                                 }).create();
        this.autohide = autohide;
    }

    public void show() {
        if (autohide) {
            timer = new Timer();
            fadeCount = 50;
            // The first tick runs with no delay, then one tick follows every 100 ms, so 50 ticks
            // take about 5000 ms before the dialog is dismissed.
            timer.schedule(new FadeTask(), 0, 100);
        }
        ad.show();
    }

    private void goToSite(Context context) {
        try {
            String url = context.getResources()
                                .getString(ResourceHelper.getStringId("QO_ABOUT_URL"));
            // Intent.getIntent parses the whole string as an intent URI; a plain web address
            // becomes a VIEW intent for that address.
            android.content.Intent openBrowser = android.content.Intent.getIntent(url +
                VersionHelper.getAdditionalParametres(context));
            context.startActivity(openBrowser);
        } catch (Throwable e) {
            com.qo.logger.Log.error(e);
        }
    }

    class FadeTask extends TimerTask {
        public void run() {
            fadeCount--;
            if (fadeCount <= 0) {
                timer.cancel();
                ad.dismiss();
            }
            // The window attributes are changed on the UI thread rather than on the timer thread,
            // so the alpha update is posted through the decor view.
            View v = ad.getWindow().getDecorView();
            v.post(new Runnable() {
                public void run() {
                    android.view.WindowManager.LayoutParams lp = ad.getWindow().getAttributes();
                    // For example, fadeCount 49 gives 0.98 and fadeCount 0 gives 0.
                    float alpha = fadeCount / 50f;
                    lp.alpha = alpha;
                    ad.getWindow().setAttributes(lp);
                }
            });
        }
    }
}
