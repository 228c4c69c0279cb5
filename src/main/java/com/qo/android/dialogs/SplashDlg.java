/*
 * Shows a fullscreen dialog with a single image that fades in and out and then closes itself. The
 * animation end, not a timer, dismisses the dialog.
 */
package com.qo.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.qo.android.base.ResourceHelper;

public class SplashDlg {

	private Dialog splashDlg;
	private Context context;
	ImageView imageView;

	public SplashDlg(Context context) {
		this.context = context;
		splashDlg = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		splashDlg.setContentView(ResourceHelper.getLayoutId("splash"));
		imageView = (ImageView) splashDlg.findViewById(ResourceHelper.getViewId("about_icon"));

	}

	public void show() {

		AnimationSet set = new AnimationSet(true);

		Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		set.addAnimation(animation);

		animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		animation.setStartOffset(1000);
		set.addAnimation(animation);

		// The set pushes this 2000 ms duration down to both children, so the fade-out, delayed by
		// 1000 ms, overlaps the second half of the fade-in.
		set.setDuration(2000);

		imageView.startAnimation(set);
		// The listener is attached before the dialog is shown, and the animation only runs once
		// the view is drawn.
		set.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				splashDlg.dismiss();
			}

			public void onAnimationRepeat(Animation animation) {
			}
		});

		splashDlg.show();
	}

	public Dialog getSplashDlg() {
		return splashDlg;
	}

}
