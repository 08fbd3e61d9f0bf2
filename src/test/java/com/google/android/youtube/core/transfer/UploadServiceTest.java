package com.google.android.youtube.core.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.google.android.youtube.R;
import com.google.android.youtube.app.YouTubeApplication;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.utils.ExternalIntents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubs.GDataServer;

/**
 * Uploads picked videos through UploadService and its upload task against the GData stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YouTubeApplication.class)
public class UploadServiceTest {

  /**
   * The request code passed to ExternalIntents.onActivityResult to make it treat the result as a
   * picked video.
   */
  private static final int REQUEST_PICK_VIDEO = 902;
  /**
   * Every existing test file is this many zero bytes, so the size and final progress events must
   * equal it.
   */
  private static final int SIZE = 200000;

  private GDataServer server;
  private YouTubeApplication app;
  private Activity activity;
  private ServiceController<UploadService> controller;
  private TransferService.TransferBinder binder;
  private final List<String> events = new ArrayList<String>();
  private final List<Transfer> seen = new ArrayList<Transfer>();

  /**
   * Registered on each new binder in startService, so events and seen keep accumulating across
   * service restarts.
   */
  private final TransferService.Listener recorder = new TransferService.Listener() {
    @Override
    public void onRestored() {
    }

    @Override
    public void onStatusChanged(Transfer transfer) {
      record(transfer.status.name(), transfer);
    }

    @Override
    public void onSize(Transfer transfer) {
      record("size " + transfer.bytesTotal, transfer);
    }

    @Override
    public void onProgress(Transfer transfer) {
      record("progress " + transfer.bytesTransfered, transfer);
    }

    @Override
    public void onRemoved(Transfer transfer) {
      record("removed", transfer);
    }
  };

  private void record(String event, Transfer transfer) {
    // Events are keyed by the file's name only, for example "holiday.mp4 RUNNING".
    events.add(new File(transfer.filePath).getName() + " " + event);
    seen.add(transfer);
  }

  @Before
  public void setUp() throws Exception {
    server = GDataServer.start(0);
    System.setProperty("rewrite.gdata.youtube.com", server.getBase("gdata.youtube.com"));
    System.setProperty("rewrite.uploads.gdata.youtube.com",
        server.getBase("uploads.gdata.youtube.com"));
    app = (YouTubeApplication) RuntimeEnvironment.getApplication();
    Account account = new Account("user@example.com", "com.google");
    AccountManager accountManager = AccountManager.get(app);
    shadowOf(accountManager).addAccount(account);
    // The token set here is what the first test expects in the GoogleLogin header of the upload
    // PUT.
    accountManager.setAuthToken(account, "youtube", "token");
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // The broadcast is sticky, so a battery receiver registered later still gets an intent at
    // once.
    app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
    setNetwork(ConnectivityManager.TYPE_WIFI);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    startService();
  }

  @After
  public void tearDown() {
    // The service is destroyed before the server stops, so no upload is left pointing at a stopped
    // server.
    controller.destroy();
    server.stop();
    System.clearProperty("rewrite.gdata.youtube.com");
    System.clearProperty("rewrite.uploads.gdata.youtube.com");
  }

  private void startService() {
    // The service is only created, not started, and its binder is taken from onBind directly.
    controller = Robolectric.buildService(UploadService.class).create();
    binder = (TransferService.TransferBinder) controller.get().onBind(new Intent());
    // Any bindService for UploadService through the application now receives this same binder.
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, UploadService.class), binder);
    binder.addTransferListener(recorder);
  }

  private NetworkInfo setNetwork(int type) {
    // Builds a connected NetworkInfo of the given type and makes it the active one. It is returned
    // so a test can later put it into a connectivity broadcast.
    NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
        true, NetworkInfo.State.CONNECTED);
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(info);
    return info;
  }

  private void skipPolicyDialog(int policy) {
    // Marks the dialog as shown and stores the policy as that resource's text, the same form the
    // dialog saves, so a pick starts without asking.
    app.getPreferences().edit().putBoolean("upload_policy_dialog_shown", true)
        .putString("upload_policy", app.getString(policy)).commit();
  }

  private File video(String name, boolean exists) throws Exception {
    File file = new File(app.getExternalFilesDir(null), name);
    // With exists false, the file is never written, so the upload fails because the file is
    // missing.
    if (exists) {
      FileOutputStream out = new FileOutputStream(file);
      out.write(new byte[SIZE]);
      out.close();
    }
    return file;
  }

  private void pick(File file) {
    // Simulates the picker returning the file's URI, which is how an upload is queued.
    ExternalIntents.onActivityResult(activity, REQUEST_PICK_VIDEO, Activity.RESULT_OK,
        new Intent().setData(Uri.fromFile(file)));
  }

  private void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Tries up to 1000 rounds of about 10 ms, idling the main looper before each check; on timeout
    // the failure message includes the recorded events.
    for (int i = 0; i < 1000; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      Thread.sleep(10);
    }
    fail("timed out; events " + events);
  }

  private Transfer last(File file) {
    // Returns the latest snapshot recorded for the file, or null if the listener never mentioned
    // it.
    Transfer result = null;
    for (Transfer transfer : seen) {
      if (transfer.filePath.equals(file.getPath())) {
        result = transfer;
      }
    }
    return result;
  }

  private boolean hasStatus(File file, Transfer.Status status) {
    Transfer transfer = last(file);
    return transfer != null && transfer.status == status;
  }

  private int count(String prefix) {
    int n = 0;
    for (GDataServer.Request request : server.getRequests()) {
      // Counts requests whose string form starts with the prefix.
      if (request.toString().startsWith(prefix)) {
        n++;
      }
    }
    return n;
  }

  private String uploadsFeed() throws Exception {
    InputStream in = new URL(server.getBase("gdata.youtube.com")
        + "/feeds/api/users/default/uploads").openStream();
    try {
      // With "\\A" as the delimiter, Scanner returns the whole stream as one token.
      return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    } finally {
      in.close();
    }
  }

  @Test
  public void pickedVideoIsUploadedInTheBackgroundWithProgress() throws Exception {
    final File file = video("holiday.mp4", true);
    pick(file);
    waitFor(() -> ShadowDialog.getLatestDialog() != null);
    // The first upload asks for the network policy; Wi-Fi only is chosen, and this is Wi-Fi.
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
        .performClick();
    // Choosing Wi-Fi only on a Wi-Fi network lets the upload run straight through to completion.
    waitFor(() -> hasStatus(file, Transfer.Status.COMPLETED));

    // The positive button stored the Wi-Fi option's text as the policy.
    assertEquals(app.getString(R.string.wifi), app.getPreferences().getString("upload_policy", ""));
    assertEquals("holiday.mp4 RUNNING", events.get(0));
    assertTrue(events.toString(), events.contains("holiday.mp4 size " + SIZE));
    assertTrue(events.toString(), events.contains("holiday.mp4 progress " + SIZE));
    assertEquals("holiday.mp4 COMPLETED", events.get(events.size() - 1));
    Transfer done = last(file);
    // The account set up in setUp is recorded in the transfer's input extras.
    assertEquals("user@example.com", done.inputExtras.getString("authAccount"));
    Video video = (Video) done.outputExtras.getSerializable("video");
    assertEquals("holiday.mp4", video.title);
    assertTrue(uploadsFeed().contains("<title>holiday.mp4</title>"));
    // Passes only if at least one PUT carried the token from setUp in a GoogleLogin header.
    boolean signed = false;
    for (GDataServer.Request request : server.getRequests()) {
      signed |= request.method.equals("PUT") && "GoogleLogin auth=token".equals(request.authorization);
    }
    assertTrue(signed);
  }

  @Test
  public void failedUploadCanBeRetriedOrRemoved() throws Exception {
    // Any network is allowed, so no policy dialog appears and the pick goes straight to the
    // service.
    skipPolicyDialog(R.string.any);
    // The file is gone: a fatal error, so the upload fails at once.
    final File file = video("lost.mp4", false);
    pick(file);
    waitFor(() -> hasStatus(file, Transfer.Status.FAILED));
    // The binder's snapshot agrees with what the listener reported.
    assertEquals(Transfer.Status.FAILED, binder.getSnapshot().get(file.getPath()).status);

    // Picking it again, once it is there, replaces the failed upload.
    video("lost.mp4", true);
    pick(file);
    waitFor(() -> hasStatus(file, Transfer.Status.COMPLETED));
    // Re-picking the same path first removes the failed transfer, then uploads the file anew.
    assertTrue(events.toString(), events.contains("lost.mp4 removed"));
    assertTrue(uploadsFeed().contains("<title>lost.mp4</title>"));

    final File other = video("other.mp4", false);
    pick(other);
    waitFor(() -> hasStatus(other, Transfer.Status.FAILED));
    // An explicit removal through the binder is reported to listeners like any other removal.
    binder.removeTransfer(other.getPath());
    waitFor(() -> events.contains("other.mp4 removed"));
    assertFalse(binder.getSnapshot().containsKey(other.getPath()));
  }

  @Test
  public void wifiOnlyUploadWaitsForWifiAndSurvivesRestart() throws Exception {
    skipPolicyDialog(R.string.wifi);
    // The Wi-Fi info is kept for the connectivity broadcast at the end.
    NetworkInfo wifi = setNetwork(ConnectivityManager.TYPE_WIFI);
    setNetwork(ConnectivityManager.TYPE_MOBILE);
    // The service is recreated after the switch, so it comes up with mobile as the active network.
    controller.destroy();
    startService();
    final File file = video("trip.mp4", true);
    pick(file);
    waitFor(() -> binder.getSnapshot().containsKey(file.getPath()));
    // The pause gives a wrongly started upload time to show up before PENDING and zero PUTs are
    // asserted.
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Transfer.Status.PENDING, binder.getSnapshot().get(file.getPath()).status);
    assertEquals(0, count("PUT"));

    // The service is destroyed and created again: the queue comes back from its store.
    controller.destroy();
    startService();
    waitFor(() -> binder.getSnapshot().containsKey(file.getPath()));
    Transfer restored = binder.getSnapshot().get(file.getPath());
    assertEquals(Transfer.Status.PENDING, restored.status);
    assertEquals("trip.mp4", restored.inputExtras.getString("upload_title"));
    // The network URI survives the restart along with the status and extras.
    assertNotNull(restored.networkUri);

    setNetwork(ConnectivityManager.TYPE_WIFI);
    // The broadcast carries the saved Wi-Fi info and follows the switch of the active network;
    // together they let the pending upload run. Exactly one PUT follows.
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
        .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
    waitFor(() -> hasStatus(file, Transfer.Status.COMPLETED));
    assertEquals(1, count("PUT"));
  }
}
