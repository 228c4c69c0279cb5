package com.qo.android.quickcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.qo.android.filesystem.FileSystemUtil;
import com.qo.android.quickcommon.zoom.Zoomable;
import com.qo.android.quickoffice.ViewersManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * How a viewer reads its intent, loads the document on the LoaderThread, and ends a save.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficeActivityTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aDocumentFromThePickerIsLoadedFromItsPath() throws Exception
    {
        File card = Environment.getExternalStorageDirectory();
        card.mkdirs();
        File file = new File(card, "letter.txt");
        write(file, "Dear Sir");
        // As ViewersManager.startDefaultApplication sends it: the path as the picker shows it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("document", "Memory card/letter.txt");
        intent.setDataAndType(Uri.fromFile(file), "text/plain");

        Viewer viewer = load(intent);

        assertEquals(file.getPath(), viewer.openedFile.getPath());
        assertEquals("Dear Sir", viewer.text);
        assertEquals(3, viewer.lastMessage);
        assertEquals("letter.txt", viewer.documentFilename);
        assertEquals(file.getPath(), viewer.documentUri.getPath());
        assertEquals(8, viewer.savedStreamSize);
        assertEquals("letter.txt", viewer.getTitle().toString());
    }

    @Test
    public void aMailAttachmentIsReadAsAStreamUnderItsAttachmentName() throws Exception
    {
        Uri uri = Uri.parse("content://com.android.email.attachmentprovider/1/5/RAW");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream("Minutes".getBytes("UTF-8")));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "text/plain");
        intent.putExtra("VIEW_REQUEST", "minutes.txt");

        Viewer viewer = load(intent);

        assertNull(viewer.openedFile);
        assertEquals("Minutes", viewer.text);
        assertEquals("minutes.txt", viewer.documentFilename);
        assertEquals(uri, viewer.documentUri);
        assertEquals(7, viewer.savedStreamSize);
    }

    @Test
    public void aDocumentThatCannotBeReadEndsInTheErrorDialogAndCloses() throws Exception
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("document", new File(folder.getRoot(), "gone.txt").getPath());
        intent.setType("text/plain");

        Viewer viewer = load(intent);

        assertEquals(15, viewer.lastMessage);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(viewer.getString(com.qo.android.gep.R.string.document_cannot_be_opened),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aSaveEndsAsTheFeedbackStateSays() throws Exception
    {
        File file = folder.newFile("letter.txt");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("document", file.getPath());
        intent.setType("text/plain");

        // 0: the viewer stays and shows the toast.
        Viewer viewer = load(intent);
        saved(viewer, "Saved to Memory card");
        assertEquals("Saved to Memory card", ShadowToast.getTextOfLatestToast());
        assertFalse(viewer.isFinishing());

        // 1: the text goes back to the dispatcher, which shows it, and the viewer closes.
        viewer.getFeedbackState().enableSaveFeedbackWithExit();
        saved(viewer, "Saved to Memory card");
        assertTrue(viewer.isFinishing());
        assertEquals(ViewersManager.RESULT_EXIT_FEEDBACK_MESSAGE_FROM_VIEWER, shadowOf(viewer).getResultCode());
        assertEquals("Saved to Memory card", shadowOf(viewer).getResultIntent().getStringExtra("exitFeedback"));

        // 2: the picker opens, and the document chosen there goes back to the dispatcher.
        viewer = load(intent);
        viewer.getFeedbackState().enableSaveFeedbackWithOpenDocument();
        saved(viewer, "Saved to Memory card");
        Intent picker = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals("com.qo.android.filemanager.QuickofficeFileManager", picker.getComponent().getClassName());
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertFalse(viewer.isFinishing());
        Intent chosen = new Intent().putExtra("output", new String[] { "Memory card/plan.doc" });
        shadowOf(viewer).receiveResult(picker, Activity.RESULT_OK, chosen);
        assertTrue(viewer.isFinishing());
        assertEquals(ViewersManager.RESULT_FILEPICKER_FROM_VIEWER, shadowOf(viewer).getResultCode());
        assertEquals("Memory card/plan.doc", shadowOf(viewer).getResultIntent().getStringArrayExtra("output")[0]);
    }

    @Test
    public void aPinchOnTheViewerZoomsItsView() throws Exception
    {
        File file = folder.newFile("letter.txt");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("document", file.getPath());
        intent.setType("text/plain");
        Viewer viewer = load(intent);
        ZoomView view = new ZoomView(viewer);
        viewer.setContentView(view);
        viewer.initMTZoom(view, null);

        viewer.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 200));
        viewer.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
        viewer.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 300));
        assertTrue(viewer.isMultiTouchStarted());
        viewer.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 450));
        viewer.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 450));

        assertEquals(1.5f, view.zoom, 0.001f);
        assertFalse(viewer.isMultiTouchStarted());
        // The views ignore touches for a moment after the pinch ends.
        assertTrue(viewer.isWaitingMultiTouchStop());
    }

    /** Two fingers on one line, span apart. */
    private static MotionEvent fingers(int action, float span)
    {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 400 + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = 400;
        }
        int count = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN ? 1 : 2;
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A save reports back as QSMenuItemAction.sendFeedback sends it. */
    private static void saved(Viewer viewer, String text)
    {
        Message msg = new Message();
        msg.what = 38;
        msg.arg1 = viewer.getFeedbackState().getState();
        msg.obj = text;
        viewer.getHandler().sendMessage(msg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Viewer load(Intent intent) throws InterruptedException
    {
        Viewer viewer = Robolectric.buildActivity(Viewer.class, intent).setup().get();
        assertTrue(viewer.opened.await(10, TimeUnit.SECONDS));
        // The loader posts its outcome after openDocument returns.
        long deadline = System.currentTimeMillis() + 10000;
        while (viewer.lastMessage == -1 && System.currentTimeMillis() < deadline)
        {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return viewer;
    }

    private static void write(File file, String text) throws Exception
    {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private static String read(InputStream in) throws Exception
    {
        byte[] buffer = new byte[100];
        int length = in.read(buffer);
        return new String(buffer, 0, Math.max(length, 0), "UTF-8");
    }

    /** Stands in for an editor's zoomable view. */
    public static class ZoomView extends View implements Zoomable
    {
        float zoom = 1;

        public ZoomView(Context context)
        {
            super(context);
        }

        public float getZoom()
        {
            return zoom;
        }

        public void setPreviewZoom(float zoom)
        {
            this.zoom = zoom;
        }

        public void setFreeZoom(float zoom)
        {
            this.zoom = zoom;
        }

        public float getMinimumZoom()
        {
            return 0.5f;
        }

        public float getMaximumZoom()
        {
            return 4;
        }
    }

    /** Stands in for an editor: reads the document as text. */
    public static class Viewer extends OfficeActivity
    {
        final CountDownLatch opened = new CountDownLatch(1);
        volatile File openedFile;
        volatile String text;
        volatile int lastMessage = -1;

        public Viewer()
        {
            handler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    if (!handleCommonMessage(msg))
                    {
                        if (msg.what == 15)
                        {
                            showErrorDialog();
                        }
                        lastMessage = msg.what;
                    }
                }
            };
        }

        @Override
        public void onCreate(Bundle icicle)
        {
            super.onCreate(icicle);
            onCreate(icicle, handler, "dlg_goto");
        }

        @Override
        public void initOnCreate(Bundle savedInstanceState)
        {
        }

        @Override
        public void setDocumentFilename(Intent intent, String filename)
        {
            documentFilename = "Text1.txt";
        }

        @Override
        public void openDocument(File file) throws Exception
        {
            try
            {
                openedFile = file;
                text = read(new FileInputStream(file));
            }
            finally
            {
                opened.countDown();
            }
        }

        @Override
        public void openDocument(InputStream stream) throws Exception
        {
            text = read(stream);
            opened.countDown();
        }

        @Override
        public String getStringTitle()
        {
            return documentFilename;
        }

        @Override
        public ArrayList<String> getActivityExtensions()
        {
            return FileSystemUtil.wordAllExtensions();
        }

        @Override
        public View getRootFocus()
        {
            return null;
        }

        @Override
        protected void handleExtendedOptionsItemSelected(int selectedItemId)
        {
        }
    }
}
