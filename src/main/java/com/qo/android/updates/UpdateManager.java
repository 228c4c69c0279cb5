/*
 * Checks a server for application updates and shows the outcome in dialogs. A check starts in
 * processUpdate, which hands urlForUpdates to a worker thread behind a progress dialog.
 * urlForUpdates waits for an active network, fetches the server response over HTTPS with retries,
 * and parses the XML into an UpdateXMLWrapper. showDialogForUpdate then posts one of three dialogs
 * to the UI thread: the update offer, a no-updates notice, or a cannot-reach-server notice. The
 * static progress dialog and cancel flag are shared between the UI thread and the worker of the
 * latest check.
 */
package com.qo.android.updates;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.DialogFactory;
import com.qo.android.dialogs.IAlertDialogBuilder;
import com.qo.android.dialogs.ProgressDlg;
import com.qo.android.dialogs.QOAlertDialogBuilder;
import com.qo.android.dialogs.UpdateDlg;
import com.qo.android.utils.FeatureHelper;
import com.qo.android.utils.VersionHelper;
import com.qo.logger.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateManager {
	
	/**
	 * Replaced by each processUpdate call and dismissed by hideProgressDlg from either the worker
	 * or the cancel listener, so it only ever refers to the latest check's dialog.
	 */
	private static ProgressDlg progressDlg;
	/**
	 * Written by the cancel listener on the UI thread and read by the worker after the network
	 * call, hence volatile; processUpdate resets it before each check.
	 */
	private static volatile boolean canceledByUser = false;
	
	private static TrustManager[] trustManagers = null;
	
	/**
	 * Shows a plain notice; its OK listener does nothing, so unlike showUpdateDialog the activity
	 * is never finished from here.
	 */
	public static void showUnsupportedFormatDialog(final Activity context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		final int layoutId = ResourceHelper.getLayoutId("dlg_not_supported");
		View entryView = inflater.inflate(layoutId, null);
		entryView.setMinimumWidth(280);
		IAlertDialogBuilder alertDialogBuilder = DialogFactory.createAlertDialogBuilder(context);
		final Dialog alertDialog = alertDialogBuilder
				.setText(ResourceHelper.getStringId("format_not_supported"))
				.setViewDlg(entryView)
				.setPosButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				})
				.createDlg();
		alertDialog.show();
	}
	
	/**
	 * Both branches use the same layout and text. When hasUpdateDialogByHTC is true the dialog
	 * offers only OK, which closes the activity if shouldFinish. Otherwise OK starts an online
	 * check and Cancel closes the activity if shouldFinish.
	 */
	public static void showUpdateDialog(final boolean shouldFinish, final Activity context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		final int layoutId = ResourceHelper.getLayoutId("dlg_not_supported");
		View entryView = inflater.inflate(layoutId, null);
		entryView.setMinimumWidth(280);
		Dialog alertDialog;
		if (FeatureHelper.hasUpdateDialogByHTC()) {
			IAlertDialogBuilder alertDialogBuilder = DialogFactory.createAlertDialogBuilder(context);
			alertDialog = alertDialogBuilder.setText(
					ResourceHelper.getStringId("format_not_supported_check_updates"))
					.setViewDlg(entryView)
					.setPosButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							if (shouldFinish) {
								context.finish();
							}
						}
					}).createDlg();
		} else {
			IAlertDialogBuilder alertDialogBuilder = DialogFactory.createAlertDialogBuilder(context);
			alertDialog = alertDialogBuilder.setText(
						ResourceHelper.getStringId("format_not_supported_check_updates"))
					.setViewDlg(entryView)
					.setPosButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							try {
								// The activity is not finished here; with shouldFinish it is
								// finished by showAndFinish once the check's result dialog has
								// been shown.
								UpdateManager.processUpdate(context.getCurrentFocus(), context, shouldFinish);
							} catch (Exception ex) {
								Log.error(ex);
							}
						}
					})
					.setNegButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							if (shouldFinish) {
								context.finish();
							}
						}
					}).createDlg();
		}
		alertDialog.show();
	}
	
	private static void hideProgressDlg() {
		if (progressDlg != null) {
			progressDlg.dismiss();
		}
	}
	
	/**
	 * The worker only calls urlForUpdates and showDialogForUpdate. The progress dialog's cancel
	 * listener sets the cancel flag so that a late result is dropped.
	 */
	public static void processUpdate(final View currentView, final Context context, final boolean shouldFinish) {
		final String title = context.getString(ResourceHelper.getStringId("update_checking"));
		UpdateManager.canceledByUser = false;
		final Thread work = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					final UpdateXMLWrapper urlForUpdates = urlForUpdates(context, false);
					// Hidden before the cancel check so the progress dialog closes whether or not
					// a result dialog follows.
					hideProgressDlg();
					
					// Interrupting the worker may not end it, because the sleeps in
					// getResponseFromServer catch the interrupt and carry on. This flag is what
					// keeps a canceled check from showing a dialog.
					if (!UpdateManager.canceledByUser) {
						showDialogForUpdate(context, currentView, shouldFinish, urlForUpdates);
					}
					
				} catch (Exception ex) {
					Log.error(ex);
				}
			}
		});
		
		// The worker is handed to the progress dialog rather than started in this method.
		UpdateManager.progressDlg = new ProgressDlg(context, title, work, true);
		UpdateManager.progressDlg.setTitle(context.getString(ResourceHelper.getStringId("progress_dlg_update_title")));
		UpdateManager.progressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				Log.debug("work.interrupt");
				UpdateManager.canceledByUser = true;
				work.interrupt();
				hideProgressDlg();
			}
		});
		UpdateManager.progressDlg.show();
	}
	
	/**
	 * Usually called from the worker thread, so each dialog is posted to run on the UI
	 * thread. With no view, the no-update and no-server branches fall back to the activity's
	 * focused view. Then context must be an Activity, and if nothing has focus no dialog is shown.
	 */
	public static void showDialogForUpdate(final Context context, View currentView, final boolean shouldFinish,
			final UpdateXMLWrapper urlForUpdates) {
		// Null means checks are disabled or no HTTP status was obtained. A non-null wrapper leads
		// either to the update offer or to the no-updates notice.
		if (urlForUpdates != null) {
			if (updatesAreOnServer(urlForUpdates)) {
				if (currentView != null) {
					
					// Posting through the view runs the dialog code on the UI thread even though
					// this method usually runs on the worker.
					currentView.post(new Runnable() {
						
						@Override
						public void run() {
							
							final UpdateDlg ad = new UpdateDlg(context, true, urlForUpdates);
							UpdateManager.showAndFinish(ad.getDialog(), shouldFinish, context);
						}
					});
				} else {
					// The main looper's handler reaches the UI thread without any view. This
					// branch therefore needs neither a view nor an Activity.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						
						@Override
						public void run() {
							final UpdateDlg ad = new UpdateDlg(context, true, urlForUpdates);
							UpdateManager.showAndFinish(ad.getDialog(), shouldFinish, context);
						}
					});
				}
			} else {
				if (currentView != null) {
					currentView.post(new Runnable() {
						
						@Override
						public void run() {
							
							UpdateManager.showAndFinish(UpdateManager.createAlertDialog(context, ResourceHelper
									.getStringId("no_updates")), shouldFinish, context);
						}
					});
				} else {
					View currentFocus = ((Activity) context).getCurrentFocus();
					if (currentFocus != null) {
						currentFocus.post(new Runnable() {
							
							@Override
							public void run() {
								
								UpdateManager.showAndFinish(UpdateManager.createAlertDialog(context, ResourceHelper
										.getStringId("no_updates")), shouldFinish, context);
							}
						});
					}
				}
			}
		} else {
			Log.debug("about to show alert dialog");
			if (currentView != null) {
				currentView.post(new Runnable() {
					
					@Override
					public void run() {
						
						UpdateManager.showAndFinish(
								UpdateManager.createAlertDialog(context, ResourceHelper
										.getStringId("can_not_contact_server_for_updates")),
								shouldFinish, context);
					}
				});
			} else {
				View currentFocus = ((Activity) context).getCurrentFocus();
				if (currentFocus != null) {
					currentFocus.post(new Runnable() {
						
						@Override
						public void run() {
							
							UpdateManager.showAndFinish(
									UpdateManager.createAlertDialog(context, ResourceHelper
											.getStringId("can_not_contact_server_for_updates")),
									shouldFinish, context);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Shows the dialog before finishing. With shouldFinish true, context must be an Activity or
	 * the cast throws ClassCastException.
	 */
	public static void showAndFinish(Dialog dialog, boolean shouldFinish, Context context) {
		dialog.show();
		if (shouldFinish) {
			((Activity) context).finish();
		}
	}
	
	/**
	 * The id argument becomes the dialog title and message the body. Unlike the int overload, no
	 * icon is set.
	 */
	public static final Dialog createAlertDialog(Context context, String id, String message) {
		IAlertDialogBuilder alertDialogBuilder = new QOAlertDialogBuilder(context);
		alertDialogBuilder.setText(message);
		final Dialog dialog = alertDialogBuilder.setPosButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).createDlg();
		
		dialog.setTitle(id);
		return dialog;
	}
	
	
	/**
	 * Use the platform's default certificate checks for HTTPS 
	 */
	public static void allowAllSSL() {
		
		SSLContext context = null;
		
		try {
			context = SSLContext.getInstance("TLS");
			// Passing null key and trust managers makes the TLS context fall back to the platform
			// defaults.
			context.init(null, null, new SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			Log.log("allowAllSSL" + e.toString());
		} catch (KeyManagementException e) {
			Log.log("allowAllSSL" + e.toString());
		}
		// Sets the factory for every HttpsURLConnection opened afterwards in the process;
		// urlForUpdates calls this before each check.
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
	}
	
	/**
	 * isClientTrusted and isServerTrusted are not declared by X509TrustManager, so they are
	 * reached only through this class type.
	 */
	public static class _FakeX509TrustManager implements X509TrustManager {
		private static final X509Certificate[]	_AcceptedIssuers	= new X509Certificate[] {};
		
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			
		}
		
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		}
		
		public boolean isClientTrusted(X509Certificate[] chain) {
			return (true);
		}
		
		public boolean isServerTrusted(X509Certificate[] chain) {
			return (true);
		}
		
		public X509Certificate[] getAcceptedIssuers() {
			return (_AcceptedIssuers);
		}
	}
	
	/**
	 * Check if updates are ready and get xml response for other part of program
	 * 
	 * @param context
	 *            current application context
	 * @param autoUpdate
	 *            describe is updates checker request comes from activity or application launch
	 * @return parsed response, or null if update checks are disabled or the server could not be reached
	 */
	public static UpdateXMLWrapper urlForUpdates(Context context, boolean autoUpdate) {
		// The URL is the QO_UPDATES_URL string plus VersionHelper's parameters, plus "&auto=1"
		// only for launch-time checks.
		UpdateXMLWrapper result = null;
		if (FeatureHelper.hasUpdatesCheck()) {
			allowAllSSL();
			String urlToGo = context.getString(ResourceHelper.getStringId("QO_UPDATES_URL"));
			
			urlToGo += VersionHelper.getAdditionalParametres(context);
			
			if (autoUpdate) {
				urlToGo += "&auto=1";
			}
			StringBuilder outputBuilder = new StringBuilder();
			final int code = getResponseFromServer(context, urlToGo, outputBuilder);
			// Only -1 skips parsing. Any HTTP status, for example 404 with an error body, is
			// parsed, and a body without code 200 and updateReady true is reported as no updates.
			if (code != -1) {
				result = urlFromXML(outputBuilder);
			}
		}
		return result;
	}
	
	public static int getResponseFromServer(Context context, String urlToGo, StringBuilder outputBuilder) {
		Log.debug("urlToGo = " + urlToGo);
		
		NetworkInfo.State networkState = NetworkInfo.State.DISCONNECTED;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			Log.debug("ConnectivityManager unavailable");
		}
		
		NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
		if (activeNetworkInfo != null) {
			// Polls up to five times, 100 ms apart, giving a network that is still connecting
			// about half a second to reach CONNECTED. Null info during polling counts as
			// DISCONNECTED.
			for (int i = 0; i < 5; i++) {
				networkState = activeNetworkInfo != null ? activeNetworkInfo.getState() : NetworkInfo.State.DISCONNECTED;
				Log.debug("networkState [" + i + "] = " + networkState);
				if (networkState != NetworkInfo.State.CONNECTED) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					activeNetworkInfo = manager.getActiveNetworkInfo();
				} else {
					break;
				}
			}
		} else {
			Log.debug("activeNetworkInfo is null");
			return -1;
		}
		
		// Covers the case where all five polls passed without reaching CONNECTED.
		if (networkState != NetworkInfo.State.CONNECTED) {
			return -1;
		}
		Log.debug("networkState final = " + networkState);
		
		// One attempt plus up to three retries, 300 ms apart, made only while pingServer returns
		// -1 (bad URL or I/O failure). Any real status, 500 included, ends the loop.
		int code = pingServer(urlToGo, outputBuilder);
		for (int i = 0; code == -1 && i < 3; i++) {
			Log.debug("sleep 300");
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			code = pingServer(urlToGo, outputBuilder);
		}
		return code;
	}
	
	/**
	 * Returns the HTTP status and appends the body to outputBuilder, each line ended by '\n'. For
	 * a status other than 200 the body comes from the error stream.
	 */
	private static int pingServer(String urlToGo, StringBuilder outputBuilder) {
		int responseCode = -1;
		try {
			URL url = new URL(urlToGo);
			HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
			// A 1 s connect and 10 s read timeout bound each attempt, so four failed attempts at
			// connecting cost about 4 × 1 s + 3 × 0.3 s = 4.9 s.
			urlConnection.setConnectTimeout(1000);// set 1 sec
			urlConnection.setReadTimeout(10000);// set 10 sec
			InputStream in = null;
			try {
				responseCode = urlConnection.getResponseCode();
				Log.debug("responseCode =" + responseCode);
				if (responseCode == HttpURLConnection.HTTP_OK) {
					in = urlConnection.getInputStream();
				} else {
					in = urlConnection.getErrorStream();
				}
				if (in != null) {
					BufferedReader br = new BufferedReader(new InputStreamReader(in), BUFFER_SIZE);
					try {
						String nextLine;
						while ((nextLine = br.readLine()) != null) {
							outputBuilder.append(nextLine).append('\n');
						}
					} catch (IOException e) {
						// A read error keeps the status code and whatever lines were already
						// appended, so the caller still parses a partial body.
						Log.error("Error in readLine:", e);
					}
				}
				Log.debug("outputBuilder after good reading = " + outputBuilder.toString());
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		} catch (MalformedURLException e) {
			Log.error("MalformedURLException: ", e);
			// Both failure kinds return -1, which is the only value getResponseFromServer retries
			// on.
			return -1;
		} catch (IOException e) {
			Log.error("IOException");
			return -1;
		}
		return responseCode;
	}
	
	
	
	/**
	 * Parse xml response and create wrapper for response
	 * 
	 * @param contentBuffer
	 *            xml response from server
	 * @return UpdateXMLWrapper
	 */
	public static UpdateXMLWrapper urlFromXML(StringBuilder contentBuffer) {
		// Holds the name of the element whose text is being read; end tags reset it.
		String tagName = "";
		UpdateXMLWrapper updateXML = new UpdateXMLWrapper();
		UpdateXMLWrapper.AddInfo addInfo = null;
		
		String content = contentBuffer.toString();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlParser = factory.newPullParser();
			xmlParser.setInput(new StringReader(content));
			int eventType = xmlParser.getEventType();
			boolean addInfoMode = false;
			// Fields are read in document order, so version, title, message, url and description
			// are kept only once code 200 and updateReady true have already appeared. For example,
			// <version> placed before <code>200</code> is dropped.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						tagName = xmlParser.getName();
						if ("addInfo".equals(tagName)) {
							addInfoMode = true;
							if (updatesAreOnServer(updateXML)) {
								// An AddInfo is created only when the update is already known to
								// be ready at its start tag, and it is added to the list at the
								// end tag under the same condition.
								addInfo = new UpdateXMLWrapper.AddInfo();
							}
						}
						break;
					case XmlPullParser.END_TAG:
						tagName = xmlParser.getName();
						if ("addInfo".equals(tagName)) {
							addInfoMode = false;
							if (updatesAreOnServer(updateXML)) {
								updateXML.addInfoList.add(addInfo);
							}
						}
						// Cleared so that whitespace text between elements is not assigned to the
						// element just closed.
						tagName = "";
						break;
					case XmlPullParser.TEXT:
						String text = xmlParser.getText();
						if ("version".equals(tagName) && updatesAreOnServer(updateXML)) {
							updateXML.updateVersion = text;
						}
						if ("code".equals(tagName)) {
							// A non-numeric code throws NumberFormatException, which ends parsing
							// through the catch below.
							updateXML.code = Integer.parseInt(text);
						}
						if ("updateTitle".equals(tagName) && updatesAreOnServer(updateXML)) {
							updateXML.updateTitle = text;
						}
						if ("updateMessage".equals(tagName)
								&& updatesAreOnServer(updateXML)) {
							updateXML.updateMessage = text;
						}
						if ("updateReady".equals(tagName)) {
							// parseBoolean yields true only for "true", in any letter case; any
							// other text means not ready.
							updateXML.updateReady = Boolean.parseBoolean(text);
						}
						
						if ("url".equals(tagName) && updatesAreOnServer(updateXML)) {
							// Inside addInfo the url belongs to the current AddInfo; outside it,
							// to the main update.
							if (addInfoMode) {
								addInfo.url = text;
							} else {
								updateXML.url = text;
							}
						}
						
						// A description is kept only inside addInfo; a top-level description is
						// ignored.
						if ("description".equals(tagName) && updatesAreOnServer(updateXML)) {
							if (addInfoMode) {
								addInfo.description = text;
							}
						}
						
						// registration is stored whether or not an update is ready.
						if ("registration".equals(tagName)) {
							updateXML.registration = text;
						}
						
						break;
					default:
						break;
				}
				eventType = xmlParser.next();
			}
		} catch (Exception ex) {
			// Any exception ends parsing, but fields set before it remain, and the method never
			// returns null.
			Log.error("Exception in parsing xml response: ", ex);
		}
		return updateXML;
	}
	
	
	/**
	 * Checks whether the server reported a ready update.
	 * 
	 * @param updateXML
	 *            parsed server response
	 * @return true if the response code is OK and an update is ready
	 */
	public static final boolean updatesAreOnServer(UpdateXMLWrapper updateXML) {
		// For example, code 200 with updateReady true gives true. A wrapper whose code element was
		// missing keeps code 0 and gives false.
		return (updateXML.code == UpdateXMLWrapper.CODE_OK) && updateXML.updateReady;
	}
	
	/**
	 * Used by showDialogForUpdate for the no-updates and cannot-reach-server notices, with an info
	 * icon and an OK button that dismisses.
	 */
	public static final Dialog createAlertDialog(Context context, int id) {
		QOAlertDialogBuilder alertDialogBuilder = new QOAlertDialogBuilder(context);
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		final Dialog dialog = alertDialogBuilder.setText(id)
				.setPosButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).createDlg();
		return dialog;
	}

	
	/** Buffer size for reading the server response in pingServer() */
	private static final int BUFFER_SIZE = 8196;

}
