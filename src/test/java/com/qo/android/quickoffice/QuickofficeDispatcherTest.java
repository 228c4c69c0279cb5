/*
 * Drives QuickofficeDispatcher and the file manager it starts, under Robolectric, on an emulated
 * card. Each test gets a mounted /sdcard folder holding one empty subfolder and two files, which
 * are removed after the test. For launcher starts, the test builds the file manager from the
 * intent the dispatcher started for a result. rows waits for the list by watching the title, and
 * tap clicks a row by its shown name.
 */
package com.qo.android.quickoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.filemanager.QuickofficeFileManager;
import com.qo.logger.Logger;
import com.qo.logger.PropertiesHelper;
import com.qo.logger.TestBotLogger;
import com.qo.logger.UdpLogger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The start: the launcher path to the file manager, browsing a folder, and VIEW of a document. */
@RunWith(RobolectricTestRunner.class)
public class QuickofficeDispatcherTest {

  private File folder;

  @Before
  public void mountCard() throws Exception {
    ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // One folder and two files of different types give the listing something to order.
    folder = new File("/sdcard/dispatcher-test");
    Files.createDirectories(new File(folder, "zeta").toPath());
    Files.write(new File(folder, "a.doc").toPath(), new byte[] {1});
    Files.write(new File(folder, "b.txt").toPath(), "b".getBytes());
  }

  @After
  public void cleanCard() {
    // Only one level is deleted; this works because zeta stays empty, and any file a test writes
    // here, such as the log file, is removed too.
    for (File f : folder.listFiles()) {
      f.delete();
    }
    folder.delete();
  }

  private QuickofficeFileManager startFromLauncher() {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    QuickofficeDispatcher dispatcher =
        Robolectric.buildActivity(QuickofficeDispatcher.class, main).setup().get();
    // The dispatcher does not list files itself; it starts the file manager for a result.
    IntentForResult picker = shadowOf(dispatcher).getNextStartedActivityForResult();
    assertEquals(QuickofficeFileManager.class.getName(), picker.intent.getComponent().getClassName());
    assertEquals(ViewersManager.REQUEST_FILEPICKER, picker.requestCode);
    // The started intent is replayed by hand, so the file manager gets the same extras.
    return Robolectric.buildActivity(QuickofficeFileManager.class, picker.intent).setup().get();
  }

  /**
   * The names the list shows once the file manager's refresh thread has posted its result, which
   * ends with the folder's path in the title (the application's name at the root).
   */
  private static List<String> rows(QuickofficeFileManager fm, String folder) throws InterruptedException {
    String title = folder.isEmpty() ? fm.getString(ResourceHelper.getStringId("app_name1")) : folder;
    // Polls up to 500 times, at least a second in all, until the title names the folder, the sign
    // that the background listing was posted.
    for (int tries = 0; tries < 500 && !title.equals(String.valueOf(fm.getTitle())); tries++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(2);
    }
    // One last idle so that the adapter update posted with the title is applied.
    shadowOf(Looper.getMainLooper()).idle();
    ListAdapter adapter = fm.getFileListView().getAdapter();
    List<String> names = new ArrayList<>();
    for (int i = 0; i < adapter.getCount(); i++) {
      names.add(((File) adapter.getItem(i)).getName());
    }
    return names;
  }

  /** Taps the row that shows the name, as the user does. */
  private static void tap(QuickofficeFileManager fm, List<String> rows, String name) {
    ListView list = fm.getFileListView();
    // The index in rows is used as the list position, so rows must come from the listing currently
    // shown.
    int position = rows.indexOf(name);
    list.performItemClick(null, position, list.getItemIdAtPosition(position));
  }

  @Test
  public void launcherShowsTheFileManagerAtTheStorageRoot() throws Exception {
    QuickofficeFileManager fm = startFromLauncher();
    assertEquals(List.of("Memory card", "Recent documents"), rows(fm, ""));
  }

  @Test
  public void openingAFolderListsFoldersFirst() throws Exception {
    QuickofficeFileManager fm = startFromLauncher();
    tap(fm, rows(fm, ""), "Memory card");
    tap(fm, rows(fm, "Memory card"), "dispatcher-test");
    // Folders come first whatever their names: zeta is listed ahead of a.doc.
    assertEquals(List.of("zeta", "a.doc", "b.txt"), rows(fm, "Memory card/dispatcher-test"));
  }

  @Test
  public void theUdpLoggerTheLaunchAsksForSendsEachLineToItsPort() throws Exception {
    // Port 0 lets the system pick a free loopback port, which is then passed to the logger.
    try (DatagramSocket bot = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
      // The five-second limit makes receive fail the test instead of hanging if no packet comes.
      bot.setSoTimeout(5000);
      Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
          .putExtra(Logger.PROP_LOGGER_CLASS_NAME, UdpLogger.class.getName())
          .putExtra(UdpLogger.KEY_UDP_PORT, String.valueOf(bot.getLocalPort()))
          .putExtra(TestBotLogger.PROP_FILE, new File(folder, "bot.log").getPath());
      Robolectric.buildActivity(QuickofficeDispatcher.class, main).setup();
      Logger.getLogger("start").info("hello");

      DatagramPacket line = new DatagramPacket(new byte[256], 256);
      bot.receive(line);
      // Only the end of the packet is checked, so any prefix the logger adds does not matter.
      assertTrue(new String(line.getData(), 0, line.getLength()).endsWith(" hello"));
    } finally {
      // Resets the logger properties with an empty bundle, so later tests do not keep the UDP
      // logger.
      PropertiesHelper.initProperties(new Bundle());
    }
  }

  @Test
  public void viewOfATextFileAsksForTheWordProcessor() {
    Intent view = new Intent(Intent.ACTION_VIEW);
    Uri uri = Uri.fromFile(new File(folder, "b.txt"));
    view.setData(uri);
    QuickofficeDispatcher dispatcher =
        Robolectric.buildActivity(QuickofficeDispatcher.class, view).setup().get();
    IntentForResult viewer = shadowOf(dispatcher).getNextStartedActivityForResult();
    assertNotNull(viewer);
    assertEquals("com.qo.android.quickword.Quickword", viewer.intent.getComponent().getClassName());
    assertEquals(uri, viewer.intent.getData());
    // The VIEW intent carried no type, so the dispatcher supplies one for the file it forwards.
    assertEquals("text/plain", viewer.intent.getType());
    assertEquals(ViewersManager.REQUEST_VIEWER_EXTERNAL, viewer.requestCode);
  }
}
