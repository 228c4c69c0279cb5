package com.qo.android.dialogs;

import android.content.Context;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.qo.android.utils.FeatureHelper;
import com.qo.logger.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Factory that creates the appropriate dialog for the platform.
 */
public class DialogFactory {

    /**
     * Instantiates a new IAlertDialogBuilder object, based on the build type
     * 
     * @param context
     *            current context
     * @return IAlertDialogBuilder implementation class
     */
    public static IAlertDialogBuilder createAlertDialogBuilder(Context context) {

        // The HTC builder is loaded by class name, so there is no compile-time reference to it. If
        // lookup fails, QOAlertDialogBuilder is used. If the constructor throws, createObject
        // yields null and QOAlertDialogBuilder is used as well.
        IAlertDialogBuilder alertDialogBuilder;
        if (FeatureHelper.hasHTCAlertDialog()) {
            Class[] argsClass = { Context.class };
            Object[] args = { context };
            try {
                Class<?> htcDlgBuilder = Class.forName("com.qo.android.dialogs.htc.HtcAlertDialogBuilder");
                Constructor argsConstructor = htcDlgBuilder.getConstructor(argsClass);
                alertDialogBuilder = (IAlertDialogBuilder)createObject(argsConstructor, args);
                if (alertDialogBuilder == null) {
                    alertDialogBuilder = new QOAlertDialogBuilder(context);
                }
            } catch (Exception ex) {
                // For some reason we couldn't load the class;
                Log.error(ex);
                alertDialogBuilder = new QOAlertDialogBuilder(context);
            }
        } else {
            alertDialogBuilder = new QOAlertDialogBuilder(context);
        }
        return alertDialogBuilder;
    }

    /**
     * Returns null instead of throwing when newInstance fails. The error is logged.
     */
    private static Object createObject(Constructor constructor, Object[] arguments) {
        Object object = null;
        try {
            object = constructor.newInstance(arguments);
        } catch (Exception ex) {
            Log.error(ex);
        }
        return object;
    }

    /**
     * Invoke soft keyboard
     * <p>
     * Things are done through reflection.
     * 
     * @param w -
     *            window of dialog with edittext, which needs sip
     */
    public static void invokeSIP(Window w) {
        WindowManager.LayoutParams lp = w.getAttributes();
        try {
            // The field and method are looked up by name. Any failure is logged at debug level and
            // the soft input mode is left unchanged.
            Field sipModeFld = WindowManager.LayoutParams.class.getField("SOFT_INPUT_STATE_VISIBLE");
            int sipModeVal = sipModeFld.getInt(lp);
            Method meth = Window.class.getMethod("setSoftInputMode", int.class);
            meth.invoke(w, sipModeVal);
        } catch (Exception e) {
            Log.debug("failed to set up SIP" + e);
        }
    }

    /**
     * Hide soft keyboard
     * <p>
     * Things are done through reflection.
     */
    public static void hideKeyboard(View v, Window w) {
        try {
            Class<?> inputMethodManager = Class.forName("android.view.inputmethod.InputMethodManager");
            // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
            Object fCMM = w.getContext().getSystemService("input_method");
            fCMM = inputMethodManager.cast(fCMM);
            Method meth = inputMethodManager.getDeclaredMethod("hideSoftInputFromWindow", IBinder.class, int.class);
            Field fld = inputMethodManager.getDeclaredField("HIDE_NOT_ALWAYS");
            int hna = fld.getInt(fCMM);
            meth.invoke(fCMM, v.getWindowToken(), hna);
        } catch (Exception e) {
            Log.debug("failed to hide SIP" + e);
        }
    }

    public static void showkeyb(final View v) {
        // After 200 ms, sends key code 23 as a down event followed by an up event to the view.
        v.getRootView().postDelayed(new Runnable() {
            public void run() {
                KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN, 23);
                v.dispatchKeyEvent(keyDown);

                KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP, 23);
                v.dispatchKeyEvent(keyUp);
            }
        }, 200);
    }

    /**
     * Sets EditText for removing extra characters that could be inserted instead of content, for keyboard keys:
     * <li> TAB
     * <li> ENTER
     * <p>
     * Hides keyboard after pressing ENTER
     * 
     * @param v -
     *            edittext to be shrinked
     * @param w -
     *            window with that editext, used to hide SIP
     */
    public static void setReturnKeyAsHidingKeyboard(final EditText v, final Window w) {
        v.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // TAB is consumed on both down and up, and tabs are stripped only on up.
                if (keyCode == KeyEvent.KEYCODE_TAB) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        String replaceAll = v.getText().toString().replaceAll("\t", "");
                        v.setText(replaceAll);
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Newlines are stripped on both down and up. Focus is cleared and the keyboard
                    // hidden only on up.
                    String replaceAll = v.getText().toString().replaceAll("\n", "");
                    v.setText(replaceAll);
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        v.clearFocus();
                        hideKeyboard(v, w);
                    }
                    return true;
                }
                return false;
            }
        });
    }
}
