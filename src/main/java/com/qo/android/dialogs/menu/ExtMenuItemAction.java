package com.qo.android.dialogs.menu;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;

import com.qo.android.utils.VersionHelper;

/**
 * Processes all possible menu events and runs needed actions.
 * 
 */
public class ExtMenuItemAction {

  /**
   * Static, so every new instance replaces the shared action object, and all instances then act
   * with the context passed most recently.
   */
  private static MenuItemAction menuItemAction;
  
  public ExtMenuItemAction(Context context) {
    menuItemAction = new MenuItemAction(context);
    // Initialised here so the version helper is ready before Register or Help append its
    // parameters to their URLs.
    VersionHelper.init(context);
  }

  /**
   * Process 'About' menu item. Shows 'About' dialog.
   */
  public void processAbout() {
    menuItemAction.processAbout();
  }

  /**
   * Process 'Update' menu item. Does nothing.
   */
  public void processUpdate() {
    
  }

  /**
   * Process 'Register' menu item. Opens the registration URL in a browser.
   */
  public void processRegister() {
    menuItemAction.processRegister();
  }
  
  public void processSave(Uri documentUri, String documentFilename, Handler handler) {
    menuItemAction.processAttachmentSave(documentUri, documentFilename, handler);
  }
  
  /**
   * new Handler() binds to the calling thread's Looper and throws if that thread has none, so call
   * this from the UI thread.
   */
  public void processSave(Uri documentUri, String documentFilename) {
    Handler handler = new Handler();
    menuItemAction.processAttachmentSave(documentUri, documentFilename, handler);
  }
  
  public void processOpen(Activity activity) {
    menuItemAction.processOpen(activity);
  }
  
  public void processGoTo(Activity activity) {
    menuItemAction.processGoTo(activity);
  }

  public void processProperties(Uri documentUri, String documentFilename, String subject, String author) {
    menuItemAction.processProperties(documentUri, documentFilename, subject, author);
  }

  public void processHelp() {
    menuItemAction.processHelp();
  }

  /**
   * 'Open' shows the file picker, which browses the memory card.
   */
  public boolean canOpen(Uri documentUri) {
    String state = Environment.getExternalStorageState();
    return state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
  }

  /**
   * 'Save' stores a copy of a document that is not a file yet, e.g. a mail attachment (see
   * processSave).
   */
  public boolean canSave(Uri documentUri) {
    return documentUri != null && !"file".equals(documentUri.getScheme());
  }

  /** True while the document is shown in night colours. */
  private static boolean nightColors = false;

  /**
   * Process 'Settings' menu item. Switches the document colours between the default ones
   * (result 1) and night colours, light text on black (result 2 with the colours "BG" and "FG").
   */
  public void processSettings(ResultReceiver receiver) {
    nightColors = !nightColors;
    if (nightColors) {
      Bundle colors = new Bundle();
      colors.putInt("BG", 0x000000);
      colors.putInt("FG", 0xFFFFFF);
      receiver.send(2, colors);
    } else {
      receiver.send(1, null);
    }
  }

  
}
