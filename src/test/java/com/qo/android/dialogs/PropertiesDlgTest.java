/*
 * Takes a .doc copied onto external storage through its long-click menu to the Properties dialog,
 * then reads the text that dialog shows. The static setup calls run before the file path is built
 * and before the menu is shown. The test lists the menu's items, clicks Properties by its index
 * and checks the file_properties text view for the file's name, size and two summary fields.
 */
package com.qo.android.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.clipboard.Clipboard;
import com.qo.android.dialogs.menu.LongClickMenuDlg;
import com.qo.android.filesystem.FileExtensions;
import com.qo.android.filesystem.FileObject;
import com.qo.android.filesystem.FileObjectAdapter;
import com.qo.android.filesystem.FileSystemUtil;
import com.qo.android.utils.VersionHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Long-click menu, Properties, on a .doc: the dialog shows name, size, and the author and subject
 * of the document's OLE2 summary information.
 */
@RunWith(RobolectricTestRunner.class)
public class PropertiesDlgTest
{
    @Test
    public void propertiesOfADocShowAuthorAndSubject() throws Exception
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VersionHelper.init(activity);
        FileSystemUtil.setOfficeFileTypes(new FileExtensions(activity));
        FileSystemUtil.updateFSPaths(activity);
        File doc = new File(Environment.getExternalStorageDirectory(), "props.doc");
        // REPLACE_EXISTING lets the copy overwrite a file left behind by an earlier run.
        Files.copy(getClass().getResourceAsStream("/shell/props.doc"), doc.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // FileObject is built from the path that manglePath returns, not from the plain file path.
        FileObject file = new FileObject(FileSystemUtil.manglePath(doc.getPath()));

        new LongClickMenuDlg(file, new FileObjectAdapter(activity), "Memory card", activity,
                new Clipboard(activity, new Handler(Looper.getMainLooper()))).show();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        String[] items = new String[menu.getListView().getCount()];
        for (int i = 0; i < items.length; i++)
        {
            items[i] = String.valueOf(menu.getListView().getItemAtPosition(i));
        }
        // Properties is third in this order, hence clickOnItem(2) below; a change to the menu's
        // order must change both.
        assertEquals("Rename,Delete,Properties,Cut,Copy", String.join(",", items));
        shadowOf(menu).clickOnItem(2);

        // The properties dialog is the latest dialog once the item has been clicked.
        TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getViewId("file_properties"));
        String shown = text.getText().toString();
        assertTrue(shown, shown.contains("props.doc"));
        // The size appears in kilobytes, as 9KB for this fixture.
        assertTrue(shown, shown.contains("9KB"));
        assertTrue(shown, shown.contains("Ada Lovelace"));
        assertTrue(shown, shown.contains("Engine notes"));
    }
}
