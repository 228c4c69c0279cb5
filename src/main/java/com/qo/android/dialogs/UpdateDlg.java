/*
 * Builds the dialog that offers an application update described by an UpdateXMLWrapper. A manual
 * check gets OK and Cancel; an automatic check gets check now, never and later. Each choice
 * records its outcome through the shared MyStartupIntentReceiver instance.
 */
package com.qo.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.updates.MyStartupIntentReceiver;
import com.qo.android.updates.UpdateXMLWrapper;

import java.util.Date;

public class UpdateDlg {

	private Dialog dialog;

	public UpdateDlg(final Context context, boolean manualUpdate, final UpdateXMLWrapper urlForUpdates) {

		// The app name is the fallback title, used only when the update data carries no title of
		// its own.
		String title = context.getString(ResourceHelper.getStringId("app_name1"));
		if (urlForUpdates.updateTitle != null) {
			title = urlForUpdates.updateTitle;
		}
		final MyStartupIntentReceiver instance = MyStartupIntentReceiver.getInstance();
		LayoutInflater factory = LayoutInflater.from(context);
		int layout = ResourceHelper.getLayoutId("dlg_update");
		final View entryView = factory.inflate(layout, null);
		// The minimum width is in pixels.
		entryView.setMinimumWidth(280);

		// Without an update message, the layout's own text is left as it is.
		if (urlForUpdates.updateMessage != null) {
			TextView update_message = (TextView) entryView.findViewById(ResourceHelper.getViewId("update_message"));
			update_message.setText(urlForUpdates.updateMessage);
		}
		if (manualUpdate) {
			dialog = new QOAlertDialogBuilder(context).setView(entryView).setTitle(title).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					okClicked(context, urlForUpdates.url, instance, urlForUpdates.updateVersion);
				}
			}).create();
		} else {
			dialog = new QOAlertDialogBuilder(context).setView(entryView).setTitle(title).setPositiveButton(ResourceHelper.getStringId("checknow"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					okClicked(context, urlForUpdates.url, instance, urlForUpdates.updateVersion);
				}
			}).setNegativeButton(ResourceHelper.getStringId("checknever"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					neverClicked(context, instance, urlForUpdates.updateVersion);
				}
			}).setNeutralButton(ResourceHelper.getStringId("checklater"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					laterClicked(context, instance);
				}
			}).create();
		}
	}

	public void show() {
		dialog.show();
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener l) {
		dialog.setOnDismissListener(l);
	}

	/**
	 * Opens the update URL with a VIEW intent. It then records that no update is needed for this
	 * server version, so the offer is not repeated for it.
	 */
	private void okClicked(Context context, String urlToGo, MyStartupIntentReceiver instance, String serverVersion) {
		Intent androidMarketIntent = new Intent();
		androidMarketIntent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(urlToGo);
		androidMarketIntent.setData(uri);
		context.startActivity(androidMarketIntent);
		instance.setNeedUpdateCurrent(false, serverVersion, context);
		dialog.dismiss();
	}

	/**
	 * Records the current time as the last check time and saves the settings. This moves the next
	 * reminder forward without marking the version as handled.
	 */
	private void laterClicked(Context context, MyStartupIntentReceiver instance) {
		Date d = new Date();
		long currentTime = d.getTime();
		instance.setPreviousCheckedTimeOnStart(currentTime);
		instance.storeInitialSettings(context);
		instance.stopServiceIfNeeded(context);
		dialog.dismiss();
	}

	/**
	 * Same record as okClicked, but without opening the update URL.
	 */
	private void neverClicked(Context context, MyStartupIntentReceiver instance, String serverVersion) {
		instance.setNeedUpdateCurrent(false, serverVersion, context);
		dialog.dismiss();
	}

	public Dialog getDialog() {
		return dialog;
	}
}
