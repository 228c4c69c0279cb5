/*
 * Manages the banner WebView "wv1" of the file manager screen. updateWebView hides it, matches its
 * background to the file list, attaches touch and key handlers and loads the banner URL from
 * resources plus the VersionHelper parameters. Its WebViewClient shows the banner only when the
 * page finishes without an error while the manager is at the memory card root. A tap or a
 * DPAD_CENTER release stores the initial settings and opens a second resource URL through
 * openBrowser, which is static and works with any Context.
 */
package com.qo.android.filemanager;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.utils.VersionHelper;
import com.qo.logger.Log;

import java.net.URISyntaxException;

/**
 * Responsible for management of webView and logic related to it.
 */
public class WebViewManager
{
    private QuickofficeFileManager context;
    
    public WebViewManager(QuickofficeFileManager context)
    {
        this.context = context;
    }

    /**
     * Hides and disables the banner view.
     */
    public void disableWebView()
    {
        WebView wv = (WebView) context.findViewById(ResourceHelper.getViewId("wv1"));
        wv.setVisibility(View.INVISIBLE);
        wv.setEnabled(false);
    }

    /**
     * Update view with banner.
     */
    public void updateWebView()
    {
        final WebView wv = (WebView) context.findViewById(ResourceHelper.getViewId("wv1"));
        ListView fileListView = (ListView) context.findViewById(ResourceHelper.getViewId("filelist"));

        // The banner stays hidden while loading; only a successful onPageFinished shows and
        // enables it again.
        disableWebView();
  
        // use the file list's color as the banner background
        int colorBack = fileListView.getSolidColor();
        wv.setBackgroundColor(colorBack);

        // Pressing up from the banner moves focus back to the file list.
        wv.setNextFocusUpId(ResourceHelper.getViewId("filelist"));
        wv.setVerticalScrollbarOverlay(true);
        wv.setVerticalScrollBarEnabled(false);
        wv.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // A tap opens the banner link once, when the finger lifts; returning true keeps the
                // WebView from handling the touch itself.
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    context.storeInitialSettings();
                    openBrowser(context);
                }
                return true;
            }
        });
        wv.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                boolean catchThisClick = false;
                // Only DPAD_CENTER is consumed, and it opens the link once, when released; other
                // keys keep their normal behaviour.
                switch (keyCode)
                {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (event.getAction() == KeyEvent.ACTION_UP)
                    {
                        context.storeInitialSettings();
                        openBrowser(context);
                    }
                    catchThisClick = true;
                    break;
                }
                return catchThisClick;
            }
        });

        wv.setWebViewClient(new WebViewClient()
        {
            // Set by onReceivedError and never reset, so if onPageFinished runs after an error the
            // banner stays hidden; each updateWebView call installs a new client with a fresh
            // flag.
            boolean error = false;

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);

                // The root-folder check means a banner that finishes loading after the user has
                // left the root is not shown.
                if (!error && context.isMemoryCardRootFolder())
                {
                    wv.setVisibility(View.VISIBLE);
                    wv.setEnabled(true);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                error = true;
                Log.debug("no banner " + description + " " + failingUrl);
                wv.setVisibility(View.INVISIBLE);
                wv.setEnabled(false);                
            }
        });

        String url = context.getResources().getString(ResourceHelper.getStringId("QO_BANNER_URL"));
        url += VersionHelper.getAdditionalParametres(context);
        wv.loadUrl(url);
    }

    /**
     * Open banner URL
     */
    public static void openBrowser(Context context)
    {

        Intent openBrowser;
        try
        {
            String url = context.getResources().getString(ResourceHelper.getStringId("QO_BANNER_URL_TO_GO"));
            // The URL is parsed into an Intent; a malformed one raises URISyntaxException, which
            // is only logged, so no activity starts.
            openBrowser = Intent.getIntent(url + VersionHelper.getAdditionalParametres(context));
            context.startActivity(openBrowser);
        }
        catch (URISyntaxException e)
        {
            Log.error(e);
        }
    }  
}
