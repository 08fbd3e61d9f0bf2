package stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the program as its host would, on this machine: the stand-ins (GDataServer with the
 * stored data of stubs/data, PosServer) on free ports, the rewrite.&lt;host&gt; settings pointed at
 * them, then the launcher activity under Robolectric; prints what the first screen shows. Run with
 * {@code mvn -q -B test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false}. The static helpers
 * are shared with the screen tests.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

  private static GDataServer gdata;
  private static PosServer pos;

  /** Starts both stand-ins and points every stored host, uploads and the +1 server at them. */
  public static GDataServer startStandIns() throws IOException {
    gdata = GDataServer.start(0);
    pos = PosServer.start(0);
    File[] hosts = new File("stubs/data").listFiles();
    if (hosts != null) {
      for (File host : hosts) {
        if (host.isDirectory()) {
          System.setProperty("rewrite." + host.getName(), gdata.getBase(host.getName()));
        }
      }
    }
    // Uploads go to their own host, which the GData stand-in serves too.
    System.setProperty("rewrite.uploads.gdata.youtube.com",
        gdata.getBase("uploads.gdata.youtube.com"));
    System.setProperty("rewrite.www.googleapis.com", pos.getBase());
    return gdata;
  }

  public static void stopStandIns() {
    if (gdata != null) {
      gdata.stop();
    }
    if (pos != null) {
      pos.stop();
    }
  }

  /** Runs the main looper until the activity's screen shows {@code text} or 10 s pass. */
  public static String waitFor(Activity activity, String text) {
    String shown = "";
    for (int i = 0; i < 200; i++) {
      ShadowLooper.idleMainLooper();
      shown = screenText(activity);
      if (shown.contains(text)) {
        break;
      }
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
    return shown;
  }

  /** The texts of the visible views, one a line; each list row as "  row i: texts". */
  public static String screenText(Activity activity) {
    List<String> lines = new ArrayList<String>();
    texts(activity.getWindow().getDecorView(), lines);
    StringBuilder out = new StringBuilder();
    for (String line : lines) {
      out.append(line).append('\n');
    }
    return out.toString();
  }

  private static void texts(View view, List<String> texts) {
    if (view == null || view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof AdapterView) {
      AdapterView<?> list = (AdapterView<?>) view;
      Adapter adapter = list.getAdapter();
      for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
        List<String> row = new ArrayList<String>();
        texts(adapter.getView(i, null, list), row);
        texts.add("  row " + i + ": " + String.join(" | ", row));
      }
    } else if (view instanceof TextView) {
      CharSequence text = ((TextView) view).getText();
      if (text != null && text.length() > 0) {
        texts.add(text.toString());
      }
    } else if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        texts(group.getChildAt(i), texts);
      }
    }
  }

  @BeforeClass
  public static void setUpClass() throws IOException {
    startStandIns();
  }

  @AfterClass
  public static void tearDownClass() {
    stopStandIns();
  }

  @Test
  public void run() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    @SuppressWarnings("unchecked")
    Class<? extends Activity> launcher =
        (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
    Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
    waitFor(activity, "row 0");
    System.out.println("First screen (" + launcher.getSimpleName() + "):");
    System.out.print(screenText(activity));
  }
}
