/*
 * Runs when the update notification is tapped: it takes the UpdateXMLWrapper from the "url" extra,
 * opens its url in a viewer activity, and then records its updateVersion through the shared
 * receiver. That call saves the version and cancels the notification, so later checks compare
 * against it.
 */
package com.qo.android.updates;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Opens the update URL and records the offered version.
 */
public class NotifyingDialogActivity extends Activity {
    private UpdateXMLWrapper urlForUpdates = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        urlForUpdates = (UpdateXMLWrapper)getIntent().getSerializableExtra("url");
		showURLForUpdate();
    }

    private void showURLForUpdate() {
        Intent androidMarketIntent = new Intent();
        MyStartupIntentReceiver instance = MyStartupIntentReceiver.getInstance();

        androidMarketIntent.setAction(Intent.ACTION_VIEW);
        androidMarketIntent.setData(Uri.parse(urlForUpdates.url));
        startActivity(androidMarketIntent);

        instance.setNeedUpdateCurrent(false, urlForUpdates.updateVersion, this);
    }
}
