/*
 * Drives the file manager activity the way a user would and checks the files on disk, the list
 * rows, toasts, dialogs and result intents. Each test starts from a fresh folder on the card that
 * makeFiles creates and deleteFiles removes. start() builds activity instances. rows() waits until
 * the asynchronous folder refresh has set the expected title before it reads the list adapter, and
 * every other helper that picks a row by name goes through it. Recent documents and the sort
 * preference outlive a single instance, and some tests start several instances to check that.
 */
package com.qo.android.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.qo.android.updates.StandIns.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.dialogs.ProgressDlg;
import com.qo.android.quickoffice.QuickofficeDispatcher;
import com.qo.android.quickoffice.ViewersManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The file manager's jobs as the user does them: tap, Back, check boxes, long click and the
 * options menu, on files in a folder of the card of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest
{
    /**
     * The title the file manager shows for the test folder, the card's label followed by the
     * folder name, in the form that setCurrentPath and rows take.
     */
    private static final String FOLDER = "Memory card/fmjobs-test";

    private File folder;

    @Before
    public void makeFiles() throws Exception
    {
        // Robolectric's storage is pointed at /sdcard and marked mounted before any activity
        // starts, so the card is listed under the root.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers stats for /sdcard of 1<<20 blocks, with 1<<19 of them free and 1<<19
        // available, so free-space queries for the card return these figures.
        ShadowStatFs.registerStats("/sdcard", 1 << 20, 1 << 19, 1 << 19);
        folder = new File("/sdcard/fmjobs-test");
        // The fixture holds two folders, files of 1, 6 and 3000 bytes and a zip, so name order and
        // size order differ: b.doc comes before c.txt by name but last by size.
        new File(folder, "empty").mkdirs();
        new File(folder, "dest").mkdirs();
        Files.write(new File(folder, "a.txt").toPath(), "a".getBytes(StandardCharsets.US_ASCII));
        Files.write(new File(folder, "c.txt").toPath(), "cccccc".getBytes(StandardCharsets.US_ASCII));
        Files.write(new File(folder, "b.doc").toPath(), new byte[3000]);
        // The zip holds one six-byte text entry that the zip test opens and extracts.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "pack.zip")));
        zip.putNextEntry(new ZipEntry("inner.txt"));
        zip.write("inside".getBytes(StandardCharsets.US_ASCII));
        zip.closeEntry();
        zip.close();
    }

    @After
    public void deleteFiles()
    {
        delete(folder);
    }

    /**
     * Deletes depth-first, children before the folder, because a folder is deleted only once it is
     * empty; listFiles returns null for a plain file, which ends the recursion.
     */
    private static void delete(File file)
    {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
        {
            delete(files[i]);
        }
        file.delete();
    }

    private static QuickofficeFileManager start()
    {
        // Each call builds and resumes a new activity on an empty intent.
        return Robolectric.buildActivity(QuickofficeFileManager.class, new Intent()).setup().get();
    }

    /** The names the list shows once the refresh thread has set the folder's title. */
    private static List<String> rows(QuickofficeFileManager fm, String title) throws InterruptedException
    {
        // The list is refreshed off the main thread, so the title is polled first, then the main
        // looper is idled to run whatever the refresh posted before the adapter is read.
        waitFor(() -> title.equals(String.valueOf(fm.getTitle())));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(title, String.valueOf(fm.getTitle()));
        ListAdapter adapter = fm.getFileListView().getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            // Each adapter item is a File, and only its last path element is kept.
            names.add(((File) adapter.getItem(i)).getName());
        }
        return names;
    }

    private static void tap(QuickofficeFileManager fm, String title, String name) throws InterruptedException
    {
        ListView list = fm.getFileListView();
        // Finds the row by name once the list has settled, then clicks it as the ListView would,
        // passing the row's id.
        int position = rows(fm, title).indexOf(name);
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }

    private static void longClick(QuickofficeFileManager fm, String name) throws InterruptedException
    {
        ListView list = fm.getFileListView();
        int position = rows(fm, FOLDER).indexOf(name);
        // Calls the long-click listener directly with the position as the id, then idles so the
        // menu dialog it opens is shown.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ticks the check box of the row the adapter draws for the name. */
    private static void mark(QuickofficeFileManager fm, String title, String name) throws InterruptedException
    {
        ListView list = fm.getFileListView();
        int position = rows(fm, title).indexOf(name);
        // The row view is built by the adapter rather than taken from the list, and the first
        // CheckBox found in it is clicked.
        View row = list.getAdapter().getView(position, null, list);
        find(row, CheckBox.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches the view tree depth-first: returns the view itself if it has the type, otherwise
     * the first match among its children in order, or null.
     */
    private static <T extends View> T find(View v, Class<T> type)
    {
        if (type.isInstance(v))
        {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
        {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    private static void menu(Activity activity, String item)
    {
        // Clicks the options-menu item by its resource name, then runs the main looper so the
        // dialogs and jobs the click posts take effect.
        shadowOf(activity).clickMenuItem(ResourceHelper.getMenuItemId(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickItem(String text)
    {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getCount(); i++)
        {
            // Clicks every item with this text, not just the first; idling afterwards lets the
            // dialog the click opens appear.
            if (text.equals(String.valueOf(dialog.getListView().getItemAtPosition(i))))
            {
                shadowOf(dialog).clickOnItem(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String waitForToast(int count) throws InterruptedException
    {
        // count is the total number of toasts shown so far, so callers pass the count read before
        // the action plus the number it adds.
        waitFor(() -> ShadowToast.shownToastCount() >= count);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void backLeavesAFolderAndAnEmptyFolderSaysSo() throws Exception
    {
        QuickofficeFileManager fm = start();
        // Walks down from the root by taps: Office lists Memory card, and the card lists the test
        // folder.
        tap(fm, "Office", "Memory card");
        tap(fm, "Memory card", "fmjobs-test");
        tap(fm, FOLDER, "empty");
        assertEquals(new ArrayList<String>(), rows(fm, FOLDER + "/empty"));
        // Opening an empty folder shows an empty list and a toast saying so.
        assertEquals("This folder is empty", ShadowToast.getTextOfLatestToast());

        fm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back returns to the test folder, which lists folders first and then files by name.
        assertEquals(Arrays.asList("dest", "empty", "a.txt", "b.doc", "c.txt", "pack.zip"), rows(fm, FOLDER));
    }

    @Test
    public void aTextInAZipIsExtractedAndHandedOnAndTheOpenedFileIsRecent() throws Exception
    {
        QuickofficeFileManager fm = start();
        // Opens the folder directly by its title path, skipping the taps from the root.
        fm.setCurrentPath(FOLDER, 0);
        tap(fm, FOLDER, "pack.zip");
        // Inside a zip the title gains the zip's name. Tapping an entry extracts it to temp/zip
        // under the card, finishes the activity with RESULT_OK and returns the extracted path in
        // the output array with the type text/plain.
        tap(fm, FOLDER + "/pack.zip", "inner.txt");

        assertTrue(fm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fm).getResultCode());
        Intent result = shadowOf(fm).getResultIntent();
        File extracted = new File(result.getStringArrayExtra("output")[0]);
        assertEquals("/sdcard/.quickoffice/temp/zip/inner.txt", extracted.getPath());
        assertEquals("inside", new String(Files.readAllBytes(extracted.toPath()), StandardCharsets.US_ASCII));
        assertEquals("text/plain", result.getType());

        // Each file is opened from its own instance: the zip entry, then c.txt, then a.txt. Recent
        // documents lists a.txt before c.txt, newest first, and does not list the extracted zip
        // entry.
        QuickofficeFileManager again = start();
        again.setCurrentPath(FOLDER, 0);
        tap(again, FOLDER, "c.txt");
        QuickofficeFileManager third = start();
        third.setCurrentPath(FOLDER, 0);
        tap(third, FOLDER, "a.txt");
        QuickofficeFileManager fourth = start();
        tap(fourth, "Office", "Recent documents");
        assertEquals(Arrays.asList("a.txt", "c.txt"), rows(fourth, "Recent documents"));
    }

    @Test
    public void sortBySizeIsAppliedAndKeptInThePreferences() throws Exception
    {
        ActivityController<QuickofficeFileManager> controller =
                Robolectric.buildActivity(QuickofficeFileManager.class, new Intent()).setup();
        QuickofficeFileManager fm = controller.get();
        fm.setCurrentPath(FOLDER, 0);
        rows(fm, FOLDER);
        menu(fm, "menu_quickoffice_sort");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choice 2 of the sort dialog is by size, and the same index is what sort_order_mode holds
        // afterwards.
        shadowOf(dialog).clickOnItem(2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Folders still come first, and the files go by size: a.txt at 1 byte, c.txt at 6, then
        // the zip, then b.doc at 3000.
        List<String> bySize = Arrays.asList("dest", "empty", "a.txt", "c.txt", "pack.zip", "b.doc");
        // The list is re-sorted asynchronously, so it is polled up to 500 times with a 2 ms pause
        // before the final assert.
        for (int tries = 0; tries < 500 && !bySize.equals(rows(fm, FOLDER)); tries++)
        {
            Thread.sleep(2);
        }
        assertEquals(bySize, rows(fm, FOLDER));
        // Back twice to the root, then the activity is torn down before the preference is checked.
        fm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        rows(fm, "Memory card");
        fm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        rows(fm, "Office");
        controller.pause().stop().destroy();

        assertEquals(2, QuickofficeFileManager.getSharedPreferences(fm).getInt("sort_order_mode", 0));
        // A new instance lists the folder by size without being told to, from the stored
        // preference.
        QuickofficeFileManager again = start();
        tap(again, "Office", "Memory card");
        tap(again, "Memory card", "fmjobs-test");
        assertEquals(bySize, rows(again, FOLDER));
    }

    @Test
    public void checkedRowsAreCopiedAndCutAndPastedWithProgress() throws Exception
    {
        QuickofficeFileManager fm = start();
        fm.setCurrentPath(FOLDER, 0);
        // Two rows are checked before Copy, so the clipboard holds both.
        mark(fm, FOLDER, "a.txt");
        mark(fm, FOLDER, "b.doc");
        menu(fm, "menu_copy");
        tap(fm, FOLDER, "dest");
        rows(fm, FOLDER + "/dest");
        // Toasts are counted before Paste so the wait is for exactly one more.
        int toasts = ShadowToast.shownToastCount();
        menu(fm, "menu_paste");
        // Paste shows a ProgressDlg at once; the "Paste finished" toast arrives when the job ends.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDlg);
        assertEquals("Paste finished", waitForToast(toasts + 1));
        assertTrue(new File(folder, "dest/a.txt").exists());
        assertTrue(new File(folder, "dest/b.doc").exists());
        // Copy leaves the source in place.
        assertTrue(new File(folder, "a.txt").exists());

        // Back returns to the test folder for the cut; this time the source must be gone after the
        // paste.
        fm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mark(fm, FOLDER, "c.txt");
        menu(fm, "menu_cut");
        tap(fm, FOLDER, "dest");
        rows(fm, FOLDER + "/dest");
        menu(fm, "menu_paste");
        assertEquals("Paste finished", waitForToast(toasts + 2));
        assertTrue(new File(folder, "dest/c.txt").exists());
        assertFalse(new File(folder, "c.txt").exists());
    }

    @Test
    public void aFolderIsPastedIntoASiblingWhoseNameBeginsWithItsName() throws Exception
    {
        // The target's name begins with the copied folder's name, and the paste must still go
        // ahead and produce dest2/dest.
        new File(folder, "dest2").mkdirs();
        QuickofficeFileManager fm = start();
        fm.setCurrentPath(FOLDER, 0);
        mark(fm, FOLDER, "dest");
        menu(fm, "menu_copy");
        tap(fm, FOLDER, "dest2");
        rows(fm, FOLDER + "/dest2");
        int toasts = ShadowToast.shownToastCount();
        menu(fm, "menu_paste");
        assertEquals("Paste finished", waitForToast(toasts + 1));
        assertTrue(new File(folder, "dest2/dest").isDirectory());
    }

    @Test
    public void pasteIsOfferedOnlyWithAFullClipboardInAFolderOutsideZips() throws Exception
    {
        QuickofficeFileManager fm = start();
        // At the root Copy and Cut are offered but not Sort or Paste. In a folder with a checked
        // row Sort is added, and once Copy fills the clipboard Paste is added too, but not inside
        // a zip.
        rows(fm, "Office");
        assertEquals(Arrays.asList("menu_copy", "menu_cut"), offered(fm));
        fm.setCurrentPath(FOLDER, 0);
        mark(fm, FOLDER, "a.txt");
        assertEquals(Arrays.asList("menu_quickoffice_sort", "menu_copy", "menu_cut"), offered(fm));
        menu(fm, "menu_copy");
        assertEquals(Arrays.asList("menu_quickoffice_sort", "menu_copy", "menu_cut", "menu_paste"), offered(fm));
        tap(fm, FOLDER, "pack.zip");
        rows(fm, FOLDER + "/pack.zip");
        assertEquals(Arrays.asList("menu_quickoffice_sort", "menu_copy", "menu_cut"), offered(fm));
    }

    /** The sort, copy, cut and paste items the options menu shows as it opens. */
    private static List<String> offered(QuickofficeFileManager fm)
    {
        // A RoboMenu filled only by onPrepareOptionsMenu shows the items as they would be when the
        // menu opens; the result follows this list's order, not the menu's.
        Menu menu = new RoboMenu(fm);
        fm.onPrepareOptionsMenu(menu);
        List<String> items = new ArrayList<String>();
        for (String name : Arrays.asList("menu_quickoffice_sort", "menu_copy", "menu_cut", "menu_paste"))
        {
            if (menu.findItem(ResourceHelper.getMenuItemId(name)) != null)
            {
                items.add(name);
            }
        }
        return items;
    }

    @Test
    public void cancelOfThePasteStopsIt() throws Exception
    {
        // A folder holding a pipe: its copy waits for the pipe's writer, so the cancel comes
        // while the paste is at work.
        File slow = new File(folder, "slow");
        slow.mkdirs();
        File pipe = new File(slow, "pipe");
        // mkfifo must exist and succeed on the machine that runs the test.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        QuickofficeFileManager fm = start();
        fm.setCurrentPath(FOLDER, 0);
        // Both the folder holding the pipe and a.txt are copied, and a.txt must not arrive once
        // the paste is cancelled.
        mark(fm, FOLDER, "slow");
        mark(fm, FOLDER, "a.txt");
        menu(fm, "menu_copy");
        tap(fm, FOLDER, "dest");
        rows(fm, FOLDER + "/dest");
        int toasts = ShadowToast.shownToastCount();
        menu(fm, "menu_paste");

        ProgressDlg progress = (ProgressDlg) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Cancel is pressed while the copy waits on the pipe.
        progress.findViewById(ResourceHelper.getViewId("cancel")).performClick();
        // Writing one byte and closing the pipe releases the copy that waits on it.
        try (OutputStream out = new FileOutputStream(pipe))
        {
            out.write(1);
        }
        // The clipboard emptying marks the end of the job; idling lets the dialog's dismissal run.
        waitFor(fm.clipboard::isEmpty);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertTrue(fm.clipboard.isEmpty());
        assertFalse(new File(folder, "dest/a.txt").exists());
        // A cancelled paste shows no toast.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void longClickMenuDeletesAndRenamesUnderTheExtensionRules() throws Exception
    {
        QuickofficeFileManager fm = start();
        fm.setCurrentPath(FOLDER, 0);

        longClick(fm, "c.txt");
        clickItem("Delete");
        // The count is taken before the positive button of the delete confirmation, so the wait is
        // for that one toast.
        int toasts = ShadowToast.shownToastCount();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("File deleted", waitForToast(toasts + 1));
        assertFalse(new File(folder, "c.txt").exists());

        longClick(fm, "a.txt");
        clickItem("Rename");
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = (EditText) rename.findViewById(ResourceHelper.getViewId("new_name"));
        // The rename field offers the name without its extension.
        assertEquals("a", name.getText().toString());
        View ok = rename.findViewById(ResourceHelper.getViewId("ok_rename"));

        // An empty name keeps the dialog open and shows a message.
        name.setText("");
        ok.performClick();
        assertTrue(rename.isShowing());
        assertEquals("Please enter a name.", message(ShadowDialog.getLatestDialog()));

        // A name with a different extension is refused as well, with a message that ends in that
        // extension.
        name.setText("b.doc");
        ok.performClick();
        assertTrue(rename.isShowing());
        assertTrue(message(ShadowDialog.getLatestDialog()), message(ShadowDialog.getLatestDialog()).endsWith(".doc!"));

        // A bare name keeps the old extension, so renamed becomes renamed.txt.
        name.setText("renamed");
        ok.performClick();
        assertFalse(rename.isShowing());
        assertTrue(new File(folder, "renamed.txt").exists());
        assertFalse(new File(folder, "a.txt").exists());
    }

    @Test
    public void aRenameThatFailsKeepsTheFileRecentUnderItsName() throws Exception
    {
        // A folder named b.txt blocks the rename of a.txt to b.
        new File(folder, "b.txt").mkdirs();
        QuickofficeFileManager opened = start();
        opened.setCurrentPath(FOLDER, 0);
        // a.txt is opened once so that it is in Recent documents before the rename.
        tap(opened, FOLDER, "a.txt");

        QuickofficeFileManager fm = start();
        fm.setCurrentPath(FOLDER, 0);
        longClick(fm, "a.txt");
        clickItem("Rename");
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(ResourceHelper.getViewId("new_name"))).setText("b");
        rename.findViewById(ResourceHelper.getViewId("ok_rename")).performClick();
        // b.txt is a folder: the file can't take its name.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(new File(folder, "a.txt").isFile());

        QuickofficeFileManager again = start();
        tap(again, "Office", "Recent documents");
        // After the failed rename the recent list still names a.txt.
        assertEquals(Arrays.asList("a.txt"), rows(again, "Recent documents"));
    }

    private static String message(Dialog dialog)
    {
        View text = dialog.findViewById(android.R.id.message);
        // Returns an empty string when the dialog has no message view.
        return text == null ? "" : String.valueOf(((TextView) text).getText());
    }

    @Test
    public void aboutOpensItsSiteOnceATapAndHelpOpensTheHelpPage() throws Exception
    {
        QuickofficeFileManager fm = start();
        menu(fm, "menu_about");
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        View url = about.findViewById(ResourceHelper.getViewId("about_url"));
        // Down, move and up at one point and one time make one tap; exactly one activity must
        // start, on the site URL.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            url.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
        }
        Intent site = shadowOf(fm).getNextStartedActivity();
        assertTrue(site.getDataString(), site.getDataString().startsWith(fm.getString(ResourceHelper.getStringId("QO_ABOUT_URL"))));
        assertNull(shadowOf(fm).getNextStartedActivity());

        menu(fm, "menu_help");
        Intent help = shadowOf(fm).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // Help starts a view intent on the help URL with an app query parameter.
        assertTrue(help.getDataString(), help.getDataString().startsWith(fm.getString(ResourceHelper.getStringId("QO_HELP_URL")) + "?app="));
    }

    @Test
    public void pickerModeReturnsTheChosenFileToTheCaller() throws Exception
    {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        QuickofficeDispatcher dispatcher = Robolectric.buildActivity(QuickofficeDispatcher.class, pick).setup().get();
        // Asked for content of any type, the dispatcher starts the file manager for a result, and
        // that intent is used to build the file manager.
        IntentForResult picker = shadowOf(dispatcher).getNextStartedActivityForResult();
        QuickofficeFileManager fm = Robolectric.buildActivity(QuickofficeFileManager.class, picker.intent).setup().get();
        fm.setCurrentPath(FOLDER, 0);
        tap(fm, FOLDER, "b.doc");
        // The file manager's result is handed back to the dispatcher by hand, as the platform
        // would deliver it.
        shadowOf(dispatcher).receiveResult(picker.intent, shadowOf(fm).getResultCode(), shadowOf(fm).getResultIntent());

        assertEquals(ViewersManager.REQUEST_FILEPICKER, picker.requestCode);
        assertTrue(dispatcher.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dispatcher).getResultCode());
        Intent result = shadowOf(dispatcher).getResultIntent();
        // The dispatcher returns the chosen file as a file URI with the MIME type for .doc.
        assertEquals("file:///sdcard/fmjobs-test/b.doc", result.getDataString());
        assertEquals("application/msword", result.getType());
    }
}
