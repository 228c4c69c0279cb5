package com.qo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.qo.android.base.ResourceHelper;
import com.qo.android.filesystem.FileSystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * The start: does the system's part, and no more, for the program running in Robolectric.
 * It starts QuickofficeDispatcher as the launcher does (or with VIEW on -Ddoc=FILE, or on -Dattachment=FILE
 * as another app hands on an attachment, or with -Daction=GET_CONTENT|PICK), starts every activity and
 * service the program asks for, hands each result back to the activity that asked for it, runs the main
 * looper and moves its clock on while the program's own threads work and between steps, plays the
 * user's steps of -Dsteps (see {@link #step}) and prints the toast each shows, prints which activity
 * is on top and saves a screenshot of the top window to -Dshot (default target/screenshot.png).
 * The memory card is /sdcard; -Dcard=DIR copies DIR's files onto it first.
 * Run with: mvn -q test -Dtest=StartRunner [-Ddoc=...] [-Dcard=...] [-Dsteps="click:Memory card;back"]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

  /** One running activity, who asked for it and with which request code. */
  private static class Running {
    ActivityController<? extends Activity> controller;
    Activity activity;
    Running caller;
    Intent intent;
    int requestCode;
  }

  private final List<Running> stack = new ArrayList<>();
  private final Map<Object, Boolean> seen = new IdentityHashMap<>();
  private Context context;
  /** The edit field a tap gave focus to. */
  private View tapped;

  @Test
  public void start() throws Exception {
    context = RuntimeEnvironment.getApplication();
    // The memory card sits at /sdcard, as on the devices the program was written for.
    ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
    Files.createDirectories(Paths.get("/sdcard"));
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    ShadowStatFs.registerStats("/sdcard", 1 << 20, 1 << 19, 1 << 19);
    String card = System.getProperty("card");
    if (card != null && !card.isEmpty()) {
      copyTree(new File(card).toPath(), Environment.getExternalStorageDirectory().toPath());
    }
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    String doc = System.getProperty("doc", "");
    String attachment = System.getProperty("attachment", "");
    String action = System.getProperty("action");
    if (!doc.isEmpty() || !attachment.isEmpty()) {
      File file = new File(doc.isEmpty() ? attachment : doc).getAbsoluteFile();
      Uri uri = Uri.fromFile(file);
      if (doc.isEmpty()) {
        // The app that hands the attachment on (this runner) serves its bytes at a content: URI, as
        // the platform's Email app does, and names the file in the VIEW_REQUEST extra.
        uri = Uri.parse("content://com.android.email.attachmentprovider/1/1/RAW");
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
          try {
            return new FileInputStream(file);
          } catch (IOException e) {
            throw new UncheckedIOException(e);
          }
        });
      }
      FileSystemUtil.initExtMappingTable(context);
      intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(uri, FileSystemUtil.getMIMEType(file.getPath()));
      if (doc.isEmpty()) {
        intent.putExtra("VIEW_REQUEST", file.getName());
      }
    } else if (action != null && !action.isEmpty()) {
      intent = new Intent("android.intent.action." + action);
      intent.setType("*/*");
    }
    intent.setClassName(context, "com.qo.android.quickoffice.QuickofficeDispatcher");
    launch(intent, null, -1);
    pump();
    String steps = System.getProperty("steps", "");
    for (String s : steps.split(";")) {
      if (!s.trim().isEmpty()) {
        System.out.println("STEP: " + s.trim());
        int toasts = ShadowToast.shownToastCount();
        step(s.trim());
        pump();
        if (ShadowToast.shownToastCount() > toasts) {
          System.out.println("TOAST: " + ShadowToast.getTextOfLatestToast());
        }
      }
    }
    report();
  }

  /**
   * One user step: click:TEXT, longclick:TEXT (a view or list row showing TEXT), mark:TEXT (the
   * check box of the row showing TEXT), tap:X,Y, doubletap:X,Y, drag:X1,Y1,X2,Y2, pinch:X,Y,FROM,TO
   * (touches at screenshot pixels), type:TEXT (into the field a tap focused, else the first empty
   * edit field, else the first), menu:ITEM (its id name or its title), back, key:NAME (a key such
   * as ENTER), broadcast:ACTION, notification (taps the latest notification); the system's part:
   * alarm (fires the next scheduled alarm), web (the web engine loads the page the activity's WebView
   * asked for).
   */
  private void step(String s) throws Exception {
    String arg = s.contains(":") ? s.substring(s.indexOf(':') + 1) : "";
    View root = topWindow();
    if (s.startsWith("click:") || s.startsWith("longclick:") || s.startsWith("mark:")) {
      Predicate<View> shows = x -> x instanceof TextView && arg.equals(String.valueOf(((TextView) x).getText()));
      // A button showing TEXT before a title showing the same.
      View v = find(root, x -> shows.test(x) && x.isClickable());
      if (v == null) {
        v = find(root, shows);
      }
      if (v == null) {
        throw new AssertionError("nothing shows \"" + arg + "\"");
      }
      View row = v;
      while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
        row = (View) row.getParent();
      }
      if (s.startsWith("mark:")) {
        find(row, x -> x instanceof CheckBox).performClick();
      } else if (row.getParent() instanceof AdapterView) {
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int pos = list.getPositionForView(row);
        long id = list.getItemIdAtPosition(pos);
        if (s.startsWith("click:")) {
          list.performItemClick(row, pos, id);
        } else if (list.getOnItemLongClickListener() != null) {
          list.getOnItemLongClickListener().onItemLongClick(list, row, pos, id);
        }
      } else if (s.startsWith("click:")) {
        v.performClick();
      } else {
        v.performLongClick();
      }
    } else if (s.matches("(tap|doubletap|drag|pinch):.*")) {
      String[] parts = arg.split(",");
      float[] a = new float[parts.length];
      for (int k = 0; k < a.length; k++) {
        a[k] = Float.parseFloat(parts[k]);
      }
      boolean pinch = s.startsWith("pinch:");
      float[][] frames = new float[pinch || s.startsWith("drag:") ? 12 : 2][];
      for (int k = 0; k < frames.length; k++) {
        // A drag moves in ten small steps; a pinch's two fingers go from FROM apart to TO apart.
        float t = Math.min(k, 10) / 10f;
        float apart = pinch ? a[2] + (a[3] - a[2]) * t : 0;
        frames[k] = pinch ? new float[] {a[0] - apart / 2, a[1], a[0] + apart / 2, a[1]}
            : frames.length == 2 ? new float[] {a[0], a[1]}
            : new float[] {a[0] + (a[2] - a[0]) * t, a[1] + (a[3] - a[1]) * t};
      }
      gesture(root, frames);
      if (s.startsWith("doubletap:")) {
        gesture(root, frames);
      }
      tapped = root.findFocus() instanceof EditText ? root.findFocus() : null;
    } else if (s.startsWith("type:")) {
      // Into the field the user tapped, else the user taps the first empty edit field (else the first).
      View empty = find(root, x -> x instanceof EditText && ((EditText) x).length() == 0);
      EditText field = (EditText) (tapped != null && tapped.isFocused() && tapped.isShown() ? tapped
          : empty != null ? empty : find(root, x -> x instanceof EditText));
      field.requestFocus();
      field.setText("");
      for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(arg.toCharArray())) {
        field.dispatchKeyEvent(key);
      }
    } else if (s.startsWith("menu:")) {
      Activity activity = top().activity;
      int id = ResourceHelper.getMenuItemId(arg);
      if (id <= 0) {
        // The item as the options menu shows it, by its title.
        Menu menu = new PopupMenu(activity, root).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        for (int k = 0; k < menu.size(); k++) {
          MenuItem item = menu.getItem(k);
          id = arg.equals(String.valueOf(item.getTitle())) ? item.getItemId() : id;
        }
      }
      if (id <= 0) {
        throw new AssertionError("no menu item \"" + arg + "\"");
      }
      shadowOf(activity).clickMenuItem(id);
    } else if (s.equals("back") || s.startsWith("key:")) {
      Dialog dialog = showingDialog();
      int code = s.equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.keyCodeFromString("KEYCODE_" + arg);
      if (code >= KeyEvent.KEYCODE_DPAD_UP && code <= KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER) {
        // As on a device, the key leaves touch mode and gives focus to the window's first focusable
        // view if none has it.
        (root.findFocus() != null ? root.findFocus() : root).requestFocusFromTouch();
      }
      KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code);
      KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, code);
      if (dialog != null) {
        dialog.dispatchKeyEvent(down);
        dialog.dispatchKeyEvent(up);
      } else {
        Activity activity = top().activity;
        activity.dispatchKeyEvent(down);
        activity.dispatchKeyEvent(up);
        if (code == KeyEvent.KEYCODE_BACK && activity.isFinishing()) {
          // Robolectric's Back finishes the activity past its own finish(); on a device it reaches it.
          shadowOf(activity).resetIsFinishing();
          activity.finish();
        }
      }
    } else if (s.startsWith("broadcast:")) {
      Intent broadcast = new Intent(arg);
      if (arg.startsWith("android.intent.action.MEDIA_")) {
        // The card itself changes state, and the system tells with the card's file: URI.
        ShadowEnvironment.setExternalStorageState(arg.endsWith("MOUNTED") && !arg.endsWith("UNMOUNTED")
            ? Environment.MEDIA_MOUNTED : Environment.MEDIA_UNMOUNTED);
        broadcast.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
      }
      context.sendBroadcast(broadcast);
    } else if (s.equals("web")) {
      // The web engine's part: fetch the page the activity's WebView asked for, report it loaded or failed.
      WebView web = webView(top().activity.getWindow().getDecorView());
      String url = shadowOf(web).getLastLoadedUrl();
      int code = -1;
      try {
        code = ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
      } catch (IOException e) {
        // no answer: reported below as a failed load
      }
      WebViewClient client = shadowOf(web).getWebViewClient();
      if (code == 200) {
        client.onPageFinished(web, url);
      } else {
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "HTTP " + code, url);
      }
      System.out.println("WEB: " + url + " -> " + code + (web.getVisibility() == View.VISIBLE ? ", shown" : ", hidden"));
    } else if (s.equals("alarm")) {
      ShadowAlarmManager.ScheduledAlarm alarm =
          shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
      if (alarm == null) {
        throw new AssertionError("no alarm is scheduled");
      }
      alarm.operation.send();
    } else if (s.equals("notification")) {
      List<Notification> shown = notifications();
      if (shown.isEmpty()) {
        throw new AssertionError("no notification is shown");
      }
      shown.get(shown.size() - 1).contentIntent.send();
    } else {
      throw new IllegalArgumentException("unknown step " + s);
    }
  }

  /**
   * Runs the main looper and hands on the program's requests until it and its threads are idle. Its
   * clock moves on as time passes while they work, and two seconds in all, with the wall clock, while
   * they are idle.
   */
  private void pump() throws InterruptedException {
    long end = System.currentTimeMillis() + 60000;
    int quiet = 0;
    while (quiet < 9 && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(quiet > 0 ? 250 : 20));
      drawTopWindow();
      boolean changed = handOn();
      if (changed || programThreadsAlive()) {
        quiet = 0;
        Thread.sleep(20);
      } else {
        // The wall clock moves on with the looper's, for what the program times with it (a Timer).
        quiet++;
        Thread.sleep(250);
      }
    }
    if (quiet < 9) {
      System.out.println("STILL WORKING after 60 s: " + programThreads());
    }
  }

  /** The system draws the top window now and then; some views start their work on the first draw. */
  private void drawTopWindow() {
    if (!stack.isEmpty()) {
      View root = top().activity.getWindow().getDecorView();
      if (root.getWidth() > 0 && root.getHeight() > 0) {
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
      }
    }
  }

  private boolean programThreadsAlive() {
    return !programThreads().isEmpty();
  }

  /** The program's own threads that are working (running its code, not waiting). */
  private List<String> programThreads() {
    List<String> names = new ArrayList<>();
    for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
      Thread t = e.getKey();
      if (t != Thread.currentThread() && t.getState() == Thread.State.RUNNABLE
          && Stream.of(e.getValue()).anyMatch(f -> f.getClassName().startsWith("com.qo.")
              || f.getClassName().startsWith("org.apache.poi."))) {
        names.add(t.getName());
      }
    }
    return names;
  }

  /** Starts what was asked for, and hands back the results of finished activities. */
  private boolean handOn() {
    boolean changed = false;
    if (!stack.isEmpty()) {
      IntentForResult r;
      while ((r = shadowOf(top().activity).getNextStartedActivityForResult()) != null) {
        if (seen.put(r.intent, true) == null) {
          launch(r.intent, top(), r.requestCode);
          changed = true;
        }
      }
    }
    Intent i;
    while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
      if (seen.put(i, true) == null) {
        launch(i, null, -1);
        changed = true;
      }
    }
    while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
      startService(i);
      changed = true;
    }
    for (int k = stack.size() - 1; k >= 0; k--) {
      Running run = stack.get(k);
      if (run.activity.isFinishing()) {
        stack.remove(k);
        System.out.println("FINISHED: " + run.activity.getClass().getName()
            + " result=" + shadowOf(run.activity).getResultCode()
            + " data=" + describe(shadowOf(run.activity).getResultIntent()));
        if (run.caller != null && stack.contains(run.caller) && run.requestCode >= 0) {
          shadowOf(run.caller.activity).receiveResult(run.intent,
              shadowOf(run.activity).getResultCode(), shadowOf(run.activity).getResultIntent());
          if (top() == run.caller) {
            run.caller.controller.restart().resume();
          }
        }
        run.controller.pause().stop().destroy();
        changed = true;
      }
    }
    return changed;
  }

  private void launch(Intent intent, Running caller, int requestCode) {
    ComponentName component = intent.getComponent();
    if (component == null) {
      ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
      if (info == null || info.activityInfo == null
          || !context.getPackageName().equals(info.activityInfo.packageName)) {
        System.out.println("EXTERNAL: " + describe(intent) + " (handed to another app)");
        return;
      }
      component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }
    System.out.println("STARTED: " + component.getClassName() + " " + describe(intent)
        + (requestCode >= 0 ? " request=" + requestCode : ""));
    Class<? extends Activity> cls;
    try {
      cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
    } catch (ClassNotFoundException e) {
      System.out.println("NOT IN THE BUILD: " + component.getClassName());
      return;
    }
    if (!stack.isEmpty()) {
      top().controller.pause();
    }
    Running run = new Running();
    run.caller = caller;
    run.intent = intent;
    run.requestCode = requestCode;
    stack.add(run);
    run.controller = Robolectric.buildActivity(cls, intent);
    run.activity = run.controller.get();
    run.controller.setup();
    if (stack.size() > 1) {
      stack.get(stack.size() - 2).controller.stop();
    }
  }

  private void startService(Intent intent) {
    System.out.println("SERVICE: " + describe(intent));
    try {
      Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
      Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    } catch (Exception e) {
      System.out.println("SERVICE FAILED: " + e);
    }
  }

  /**
   * Touches the window at screenshot pixels with real touch events: each frame holds the fingers'
   * x,y pairs; the fingers go down at the first frame, move through the others and lift at the last.
   */
  private void gesture(View window, float[][] frames) {
    View screen = top().activity.getWindow().getDecorView();
    float dx = (screen.getWidth() - window.getWidth()) / 2f;
    float dy = (screen.getHeight() - window.getHeight()) / 2f;
    long downTime = SystemClock.uptimeMillis();
    int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    for (int k = 0; k < frames.length; k++) {
      int n = frames[k].length / 2;
      int[] actions = k == 0 ? new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second}
          : k < frames.length - 1 ? new int[] {MotionEvent.ACTION_MOVE}
          : new int[] {MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
      for (int action : actions) {
        if ((action & MotionEvent.ACTION_MASK) >= MotionEvent.ACTION_POINTER_DOWN && n < 2) {
          continue;
        }
        int count = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : n;
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int p = 0; p < count; p++) {
          fingers[p] = new MotionEvent.PointerProperties();
          fingers[p].id = p;
          fingers[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
          at[p] = new MotionEvent.PointerCoords();
          at[p].x = frames[k][2 * p] - dx;
          at[p].y = frames[k][2 * p + 1] - dy;
          at[p].pressure = 1;
          at[p].size = 1;
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, fingers, at,
            0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
        // Fingers move about 40 ms apart: a double tap's second touch comes within its time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
      }
    }
  }

  private Running top() {
    return stack.get(stack.size() - 1);
  }

  private Dialog showingDialog() {
    List<Dialog> shown = ShadowDialog.getShownDialogs();
    for (int k = shown.size() - 1; k >= 0; k--) {
      if (shown.get(k).isShowing()) {
        return shown.get(k);
      }
    }
    return null;
  }

  private View topWindow() {
    Dialog dialog = showingDialog();
    if (dialog != null) {
      return dialog.getWindow().getDecorView();
    }
    return stack.isEmpty() ? null : top().activity.getWindow().getDecorView();
  }

  private List<Notification> notifications() {
    return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
  }

  private void report() throws Exception {
    for (Notification n : notifications()) {
      System.out.println("NOTIFICATION: " + shadowOf(n).getContentTitle() + ": " + shadowOf(n).getContentText());
    }
    String name = stack.isEmpty() ? "none" : top().activity.getClass().getName();
    System.out.println("TOP: " + name + (showingDialog() != null ? " (with a dialog)" : ""));
    if (stack.isEmpty()) {
      return;
    }
    View root = top().activity.getWindow().getDecorView();
    File shot = new File(System.getProperty("shot", "target/screenshot.png"));
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    root.draw(canvas);
    Dialog dialog = showingDialog();
    if (dialog != null) {
      View view = dialog.getWindow().getDecorView();
      canvas.translate((root.getWidth() - view.getWidth()) / 2f, (root.getHeight() - view.getHeight()) / 2f);
      view.draw(canvas);
    }
    try (FileOutputStream out = new FileOutputStream(shot)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("SCREENSHOT: " + shot.getAbsolutePath());
  }

  private static String describe(Intent intent) {
    if (intent == null) {
      return "null";
    }
    return "action=" + intent.getAction() + " data=" + intent.getData() + " type=" + intent.getType()
        + (intent.getExtras() != null ? " extras=" + new TreeSet<>(intent.getExtras().keySet()) : "");
  }

  /** The first WebView under v, shown or not. */
  private static WebView webView(View v) {
    if (v instanceof WebView) {
      return (WebView) v;
    }
    for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
      WebView found = webView(((ViewGroup) v).getChildAt(k));
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** The first visible view under v that matches. */
  private static View find(View v, Predicate<View> match) {
    if (v == null || v.getVisibility() != View.VISIBLE) {
      return null;
    }
    if (match.test(v)) {
      return v;
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int k = 0; k < g.getChildCount(); k++) {
        View found = find(g.getChildAt(k), match);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static void copyTree(Path from, Path to) throws Exception {
    try (Stream<Path> paths = Files.walk(from)) {
      for (Path p : (Iterable<Path>) paths::iterator) {
        Path target = to.resolve(from.relativize(p).toString());
        if (Files.isDirectory(p)) {
          Files.createDirectories(target);
        } else {
          Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }
}
