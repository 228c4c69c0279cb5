package com.qo.android.quickoffice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.qo.android.filesystem.FileExtensions;
import com.qo.android.filesystem.FileSystemUtil;
import com.qo.android.filesystem.StorageHelper;
import com.qo.android.protect.QOProtect;
import com.qo.android.utils.FeatureHelper;
import com.qo.android.utils.VersionHelper;
import com.qo.logger.Log;
import com.qo.logger.PropertiesHelper;

import java.util.Locale;

/** This class is main engine for whole Quickoffice application. It handles
 * request from various source (file browser, cd2.0, etc) and starts chosen
 * application after some extra work. It starts the file picker and
 * the viewer for the chosen document.
 * 
 * 
 */
public class QuickofficeDispatcher extends Activity {
    
    /**
     * True only until the first picker launched from startCustomActivity. Every later launch
     * passes false, so the splash is shown once.
     */
    private boolean needSplash = true;
    
    /** Meta-data key of the activity that enables the PDF premier features.
     */
    private final static String KEY_PDFPREMIER = "pdfpremier";

    /** Used for picker only
     */
    protected boolean modePicker;

    /** Starts the viewers and stops their processes.
     */
    private ViewersManager serviceConnectionManager;
    
    
    /**
     * Counts results against pauses. It starts at 1, the picker launch pauses it to 0, and the
     * picker's result raises it to 1 again before onResume, because Android delivers
     * onActivityResult first. A resume that comes with no result leaves it at 0 or below.
     */
    private int startActivityCount = 1; 
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        Intent callingIntent = getIntent();
        // Must run before any viewer starts, because startDefaultApplication passes
        // PropertiesHelper.getProperties() on to the viewers.
        PropertiesHelper.initProperties(callingIntent.getExtras());

        VersionHelper.init(this);
        
        QOProtect.initProtectionAPI(this);

        Intent intent = getIntent();

        FileSystemUtil.setOfficeFileTypes(new FileExtensions(this));

        // initialization of file system (if it needed)
        FileSystemUtil.updateFSPaths(this);
        FileSystemUtil.initExtMappingTable(this);

        // each application saves PID process there to get possibility of closing later
        StorageHelper.init(this, "qo");

        String action = intent.getAction();

        // Must exist before startCustomActivity, which uses it on every path.
        serviceConnectionManager = new ViewersManager(this);
        
        startCustomActivity(action, intent);        
    }
    
    /** Starts some specific activity for given action
     * 
     * @param action specifies activity to start
     * @param intent additional parameters - documents location, extras
     */
    protected void startCustomActivity(String action, Intent intent) {
        QOProtect.bomb();

        // check if start activity is file picker
        if (Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action)) {
            modePicker = true;
        }

        // A VIEW request goes straight to a viewer; no picker is shown and needSplash stays true.
        if (Intent.ACTION_VIEW.equals(action)) {
            serviceConnectionManager.startActivityForViewExternal();
        }
        else {
            Bundle options = null;
            try {
                PackageManager pm = getPackageManager();
                ActivityInfo activityInfo = pm.getActivityInfo(getComponentName(),
                        PackageManager.GET_META_DATA);
                options = activityInfo.metaData;
                if (options != null) {
                    // Stored on the dispatcher's own intent because ViewersManager reads
                    // "enablePremier" from context.getIntent(). Without meta-data the extra is
                    // absent and is read as false.
                    getIntent().putExtra("enablePremier", options.getBoolean(KEY_PDFPREMIER));
                }
            }
            catch (Exception e) {
                Log.error("getPackageInfo: ", e);
            }

            // options may be null here if the meta-data lookup failed; it is then ignored by
            // startPicker.
            FilePickerHelper.startPicker(this, FeatureHelper.hasQOAllFilesList() 
                    ? FileSystemUtil.allExtensions() : FileSystemUtil.knownExtensions(),
                options, false, needSplash);
            
            needSplash = false;
        }
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        QOProtect.open();
        startActivityCount++;

        Log.debug("!!!onActivityResult Picker: " + "request=" + requestCode
                + " result=" + resultCode + " data=" + data);

        // Read before the request code is checked, because the viewer branches also take the next
        // document from this result.
        String documentToOpen = FilePickerHelper.getDocumentName(data);

        if (requestCode == ViewersManager.REQUEST_FILEPICKER) {
            // Viewers are stopped for this result code even when the result has no data.
            if (resultCode == ViewersManager.RESULT_FILEPICKER_FROM_VIEWER) {
                // picker was called from a viewer, so the viewers are stopped
                serviceConnectionManager.onActivityResult(requestCode);
            }

            if (data == null) {
                // the user has hit Back from file picker
                finish();
            }
            else if (documentToOpen != null) {
                if (resultCode == ViewersManager.RESULT_FILEPICKER_FROM_VIEWER) {
                    // return the selected document to the caller
                    setResult(ViewersManager.RESULT_FILEPICKER_FROM_VIEWER, data);

                    finish();
                }
                else if (modePicker) {
                    // If this is the picker than package selected file to result
                    Intent intent = new Intent();
                    // The path goes through demanglePath before it becomes a file URI. The MIME
                    // type comes from the name as returned by the picker.
                    intent.setDataAndType(Uri.parse("file://" + FileSystemUtil.demanglePath(documentToOpen)),
                        FileSystemUtil.getMIMEType(documentToOpen));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else {
                    // normal scenario from file picker
                    serviceConnectionManager.startDefaultApplication(documentToOpen, ViewersManager.REQUEST_VIEWER);
                }
            }
            else {
                // A result without a selected file ends the dispatcher just like Back.
                finish();
            }
        }
        else if (requestCode == ViewersManager.REQUEST_VIEWER
                || requestCode == ViewersManager.REQUEST_3RDPARTY_APP) {
            serviceConnectionManager.onActivityResult(requestCode);

            // if the viewer returned an exit feedback message, it is shown
            if (resultCode == ViewersManager.RESULT_EXIT_FEEDBACK_MESSAGE_FROM_VIEWER){
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String exitFeedBackMessage = bundle.getString("exitFeedback");
                    final Toast toast = Toast.makeText(getApplicationContext(), exitFeedBackMessage, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }

            // a document was chosen from the viewer, so it is opened;
            // otherwise the file picker is shown again
            if (resultCode == ViewersManager.RESULT_FILEPICKER_FROM_VIEWER) {
                serviceConnectionManager.startDefaultApplication(documentToOpen, ViewersManager.REQUEST_VIEWER);
            }
            else {
                // Any other viewer result returns to the picker, without the splash and without
                // extra properties.
                FilePickerHelper.startPicker(this, 
                        FeatureHelper.hasQOAllFilesList() ? FileSystemUtil.allExtensions()
                                : FileSystemUtil.knownExtensions(), null, false, false);
            }
        }
        else if (requestCode == ViewersManager.REQUEST_VIEWER_EXTERNAL) {
            // Reopening keeps REQUEST_VIEWER_EXTERNAL, so later results from a viewer chosen this
            // way come back to this branch.
            if (resultCode == ViewersManager.RESULT_FILEPICKER_FROM_VIEWER) {
                serviceConnectionManager.startDefaultApplication(documentToOpen, ViewersManager.REQUEST_VIEWER_EXTERNAL);
            }
            else {
                serviceConnectionManager.onActivityResult(requestCode);
                finish();
            }
        }
    }

    @Override
    protected void onStop() {
        QOProtect.deinitProtectionAPI();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Ends the viewer processes whose pids were saved, so none outlive the dispatcher.
        serviceConnectionManager.killAllApps();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        startActivityCount--;
        
        Log.debug("onPause, count=" + startActivityCount);
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        Log.debug("onResume, count=" + startActivityCount);
                
        // At 0 or below the dispatcher was resumed without a result, so there is nothing on top of
        // it.
        if (startActivityCount <= 0) {
            //in VIEW case simply paused Quickoffice should be 'finished' to destroy that Activity
            
            if ( Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                finish();
            } else {
                //in picker case the file picker is started again
                Log.error("QO dispatch: emergency start of file picker");
                FilePickerHelper.startPicker(this, FeatureHelper.hasQOAllFilesList() 
                        ? FileSystemUtil.allExtensions()
                        : FileSystemUtil.knownExtensions(),
                    null,
                    false, false);
                // Back to 1 so that the pause for this new picker brings it to 0, as in the first
                // launch.
                startActivityCount = 1;
            }
        }
    }    
    
    private void printDeviceInfo() {
        TelephonyManager tManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        String content = "phone info: \n";
        content += "\ngetDeviceId " + tManager.getDeviceId();
        content += "\ngetDeviceSoftwareVersion " + tManager.getDeviceSoftwareVersion();
        content += "\ngetLine1Number " + tManager.getLine1Number();
        content += "\ngetNetworkCountryIso " + tManager.getNetworkCountryIso();
        content += "\ngetNetworkOperator " + tManager.getNetworkOperator();
        content += "\ngetNetworkOperatorName " + tManager.getNetworkOperatorName();
        content += "\ngetNetworkType " + tManager.getNetworkType();
        content += "\ngetPhoneType " + tManager.getPhoneType();
        content += "\ngetSimCountryIso " + tManager.getSimCountryIso();
        content += "\ngetSimOperator " + tManager.getSimOperator();
        content += "\ngetSimOperatorName " + tManager.getSimOperatorName();
        content += "\ngetSimSerialNumber " + tManager.getSimSerialNumber();
        content += "\ngetSimState " + tManager.getSimState();
        content += "\ngetSubscriberId " + tManager.getSubscriberId();
        
        content += "\nLocale.getDefault() " + Locale.getDefault().toString();
        Locale[]locales = Locale.getAvailableLocales();
        for (int i = 0; i < locales.length; i++) {
            Locale locale = locales[i];
            content += "\nLocale " + i + " =  " + locale;
        }
                
        Log.debug(content);
    }

}
