package com.qo.android.dialogs.menu;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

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

  
}
