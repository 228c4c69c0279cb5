/*
 * Stateless static helpers for the viewer: alert and password dialogs, a short toast, hand-offs to
 * the update and about dialogs, first-occurrence token replacement in strings, the external
 * storage path, and centred message drawing. The alert and password dialogs can finish the calling
 * activity, but only when the context passed in is an Activity. The password dialog writes into
 * the RenderView's render state and then asks it to load the document again.
 */
package com.qo.android.am.pdflib.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.AboutDlg;
import com.qo.android.updates.UpdateManager;

/**
 * Dialogs, messages and string helpers of the PDF viewer.
 */
public class Utils {

    /**
     * An alert with one OK button; with finishOnClose the activity ends when it is dismissed.
     */
    static void showAlertDlg(Context ctx, int msgId, boolean finishOnClose) {
        // Resolves the id through the context and delegates, so both overloads show the same
        // dialog.
        showAlertDlg(ctx, ctx.getString(msgId), finishOnClose);
    }

    static void showAlertDlg(final Context ctx, String msg, final boolean finishOnClose) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(ResourceHelper.getStringId("cer_app_name"));
        builder.setMessage(msg);
        builder.setPositiveButton(ResourceHelper.getStringId("cer_misc_ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // With no cancel listener, Back just cancels the dialog; cancelling also dismisses it, so
        // the dismiss listener below still finishes the activity, as OK does.
        builder.setOnCancelListener(null);
        AlertDialog dialog = builder.create();
        // Finishing is possible only when ctx is an Activity; any other context gets a plain alert
        // that finishes nothing.
        if (finishOnClose && ctx instanceof Activity) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface d) {
                    ((Activity) ctx).finish();
                }
            });
        }
        dialog.show();
    }

    /**
     * Tells the user that the page is still loading.
     */
    static void showWaitPageLoad(Context ctx) {
        Toast.makeText(ctx, ResourceHelper.getStringId("cer_wait_page_load"), Toast.LENGTH_SHORT).show();
    }

    static void showUpdatesDlg(Context ctx) {
        // The focused view is passed only when ctx is an Activity; otherwise null is passed.
        UpdateManager.processUpdate(ctx instanceof Activity ? ((Activity) ctx).getCurrentFocus() : null, ctx, false);
    }

    static void showAboutDlg(Context ctx) {
        new AboutDlg(ctx, false).show();
    }

    /**
     * Asks for the document's password and opens it again with it.
     */
    static void showPasswordDlg(final Context ctx, final RenderView rv) {
        View view = LayoutInflater.from(ctx).inflate(ResourceHelper.getLayoutId("cer_password"), null);
        TextView label = (TextView) view.findViewById(ResourceHelper.getViewId("cer_password_label"));
        if (label != null) {
            label.setText(ResourceHelper.getStringId("cer_password_instructions"));
        }
        final EditText edit = (EditText) view.findViewById(ResourceHelper.getViewId("cer_password_edit"));
        new AlertDialog.Builder(ctx)
                .setTitle(ResourceHelper.getStringId("cer_app_name"))
                .setView(view)
                .setPositiveButton(ResourceHelper.getStringId("cer_misc_ok"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed text is stored in the view's render state, then the same path
                        // is loaded again with it.
                        RenderState rs = rv.getRenderState();
                        rs.password = edit.getText().toString();
                        rv.loadDoc(rs.pathName, rs.password);
                    }
                })
                .setNegativeButton(ResourceHelper.getStringId("cer_misc_cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel closes the activity when ctx is one; otherwise only the dialog
                        // closes.
                        if (ctx instanceof Activity) {
                            ((Activity) ctx).finish();
                        }
                    }
                })
                .show();
    }

    /**
     * The string resource resName with token replaced by value.
     */
    static String replace(Context ctx, String resName, String token, String value) {
        return replace(ctx.getString(ResourceHelper.getStringId(resName)), token, value);
    }

    static String replace(String src, String token, String value) {
        int i = src.indexOf(token);
        // Only the first occurrence is replaced, and a missing token leaves src unchanged: "Page
        // %1 of %1" with token "%1" and value "3" gives "Page 3 of %1". An empty token matches at
        // 0, so value is prepended.
        return i < 0 ? src : src.substring(0, i) + value + src.substring(i + token.length());
    }

    static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Draws msg centred in rect, in grey on the current background.
     */
    public static void drawMsg(Canvas canvas, Rect rect, String msg) {
        // A new Paint is made on every call; nothing is cached between draws.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
        // setTextSize takes pixels, so the size is not scaled for screen density.
        paint.setTextSize(18);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative and descent positive, so half their sum is the offset from the
        // baseline to the text's middle. Subtracting it centres the text vertically: with ascent
        // -17 and descent 5, y = centreY + 6.
        float y = rect.exactCenterY() - (fm.ascent + fm.descent) / 2;
        canvas.drawText(msg, rect.exactCenterX(), y, paint);
    }
}
