/*
 * Runs a queue of file transfers inside a long-lived Android service. Each transfer's state is
 * saved through a database helper, and a worker thread is started for a transfer when network,
 * storage, charging and preference conditions allow. Task callbacks from worker threads are not
 * applied directly; they are posted as messages to a handler on the main looper. ping() is the
 * scheduling pass that starts or pauses work, and receivers, preference changes, retries and state
 * changes all call it. Nothing is scheduled until the stored transfers are restored, and the
 * service stops itself once no transfer is active.
 */
package com.google.android.youtube.core.transfer;

import static com.google.android.youtube.core.utils.Preconditions.checkState;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;

import com.google.android.youtube.core.BaseApplication;
import com.google.android.youtube.core.L;
import com.google.android.youtube.core.transfer.Transfer.Status;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class TransferService extends Service implements TransferTask.Listener {

  /**
   * Receives immutable copies of transfers. onRestored fires once the stored transfers are loaded,
   * or at once on registration if that has already happened.
   */
  public interface Listener {
    void onRestored();
    void onStatusChanged(Transfer transfer);
    void onSize(Transfer transfer);
    void onProgress(Transfer transfer);
    void onRemoved(Transfer transfer);
  }

  /**
   * Re-reads a policy preference when its key changes and reschedules only if the value actually
   * flips.
   */
  private class PreferencesListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      if (key.equals(getTransferNetworkPolicyPreference())) {
        boolean preference = getTransferOnWifiOnlyPreferenceValue();
        if (preference != transferOnWifiOnly) {
          transferOnWifiOnly = preference;
          ping();
        }
      } else if (key.equals(getTransferWhenChargingOnlyPreference())) {
        boolean preference = getTransferWhenChargingOnlyPreferenceValue();
        if (preference != transferWhenChargingOnly) {
          transferWhenChargingOnly = preference;
          ping();
        }
      }
    }
  }

  /**
   * Tracks whether external storage is mounted. The value is read at construction and then updated
   * by broadcasts, and ping() treats an unmounted card like a lost connection.
   */
  private class MediaMountedReceiver extends BroadcastReceiver {
    private boolean mediaMounted;

    public MediaMountedReceiver() {
      mediaMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public boolean isMediaMounted() {
      return mediaMounted;
    }

    public void register() {
      IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
      filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
      // Media broadcasts carry a file: URI as data, so the filter needs this scheme or it would
      // not match them.
      filter.addDataScheme("file");
      registerReceiver(this, filter);
    }

    public void unregister() {
      unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      // Any other action, meaning unmounted, reads as not mounted.
      mediaMounted = Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction());
      L.d("media mounted " + mediaMounted);
      ping();
    }
  }

  public class ChargingReceiver extends BroadcastReceiver {
    private boolean charging;

    @Override
    public void onReceive(Context context, Intent intent) {
      charging = Intent.ACTION_POWER_CONNECTED.equals(intent.getAction());
      ping();
    }

    public void register() {
      // Registering a null receiver for the sticky battery broadcast just returns its last intent,
      // which gives the plug state before any power event arrives.
      Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
      int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
      // Only AC and USB plugs count as charging. Any other EXTRA_PLUGGED value, including -1 when
      // the extra is absent, reads as not charging.
      charging = (plugged == BatteryManager.BATTERY_PLUGGED_AC) || (plugged == BatteryManager.BATTERY_PLUGGED_USB);
      IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_POWER_CONNECTED);
      filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
      registerReceiver(this, filter);
    }

    public void unregister() {
      unregisterReceiver(this);
    }

    public boolean isCharging() {
      return charging;
    }
  }

  /**
   * Keeps the current connectivity and Wi-Fi flags and owns a Wi-Fi lock that is held while
   * transfers run over Wi-Fi.
   */
  private class NetworkStateReceiver extends BroadcastReceiver {
    private boolean connected;
    private boolean wifi;
    private boolean shouldLockWifi;
    private WifiLock wifiLock;

    public NetworkStateReceiver() {
      ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
      update(cm.getActiveNetworkInfo());
    }

    public boolean isConnected() {
      return connected;
    }

    public void register() {
      IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
      registerReceiver(this, filter);
    }

    public void unregister() {
      releaseWifi();
      unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      update(intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO));
      L.d("connection " + connected);
      ping();
    }

    private void update(NetworkInfo networkInfo) {
      // A broadcast without network info leaves the previous flags unchanged.
      if (networkInfo != null) {
        connected = networkInfo.isConnected();
        wifi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        // If a transfer asked for the lock while on mobile data, the lock is taken as soon as
        // Wi-Fi becomes the active network.
        if (wifi && shouldLockWifi) {
          acquireWifiLock();
        }
      }
    }

    /**
     * Called on every transfer start. It records the request so that a later switch to Wi-Fi also
     * takes the lock.
     */
    public void lockWifi() {
      shouldLockWifi = true;
      if (wifi) {
        acquireWifiLock();
      }
    }

    /**
     * Clearing shouldLockWifi first stops update() from taking the lock again on the next Wi-Fi
     * broadcast.
     */
    public void releaseWifi() {
      shouldLockWifi = false;
      if (wifiLock != null && wifiLock.isHeld()) {
        wifiLock.release();
      }
    }

    private void acquireWifiLock() {
      // The lock is created lazily and reused, and acquire is guarded by isHeld so repeated calls
      // do not stack acquisitions.
      if (wifiLock == null) {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(getClass().getName());
      }
      if (!wifiLock.isHeld()) {
        wifiLock.acquire();
      }
    }
  }

  /**
   * In-process handle returned from onBind. Clients use it to watch, list, add and remove
   * transfers.
   */
  public class TransferBinder extends Binder {

    public boolean addTransferListener(Listener listener) {
      // Duplicate listeners are ignored. A new listener gets onRestored at once if restoration
      // already happened, because it missed the call made to earlier listeners.
      boolean changed = listeners.add(Preconditions.checkNotNull(listener));
      if (changed && restored) {
        listener.onRestored();
      }
      return changed;
    }

    public boolean removeTransferListener(Listener listener) {
      return listeners.remove(listener);
    }

    /**
     * Returns a fresh map of immutable copies keyed by file path, including completed and failed
     * transfers as well as active ones.
     */
    public Map<String, Transfer> getSnapshot() {
      Map<String, Transfer> snapshot = new HashMap<String, Transfer>(transfers.size());
      for (MutableTransfer transfer : transfers.values()) {
        snapshot.put(transfer.filePath, transfer.getImmutable());
      }
      return snapshot;
    }

    public void addTransfer(String filePath, String networkUri, Bundle inputExtras) {
      Preconditions.checkNotEmpty(filePath, "filePath may not be empty");
      Preconditions.checkNotEmpty(networkUri, "networkUri may not be empty");
      Preconditions.checkNotNull(inputExtras, "inputExtras may not be null");
      // A file path may be queued only once; adding a path that is already present throws.
      checkState(!transfers.containsKey(filePath));
      // Dropping a queued idle message and restarting the service keep an already-scheduled stop
      // from ending the service under the new transfer.
      mainHandler.removeMessages(MSG_IDLE);
      startService(createIntent(TransferService.this, TransferService.this.getClass()));
      L.d("adding transfer " + filePath);
      MutableTransfer transfer = new MutableTransfer(filePath, networkUri, inputExtras);
      // The record is written to the store before it enters the map, and then ping() decides
      // whether to start it now.
      store.insert(transfer.getImmutable());
      transfers.put(filePath, transfer);
      ping();
    }

    public void removeTransfer(String filePath) {
      checkState(transfers.containsKey(filePath));
      mainHandler.removeMessages(MSG_IDLE);
      startService(createIntent(TransferService.this, TransferService.this.getClass()));
      // Removal is deferred. The path is marked here, and the actual deletion happens in
      // cancelTransfer once the task reports back, or through a posted cancel message when no task
      // exists.
      toBeRemoved.add(filePath);
      TransferTask task = tasks.get(filePath);
      if (task != null) {
        task.cancel();
      } else {
        onCanceled(filePath);
      }
    }

  }

  /**
   * Runs on the main looper, so task callbacks and retries are applied to the maps on one thread
   * in arrival order.
   */
  private class MainHandler extends Handler {
    public MainHandler() {
      super(getMainLooper());
    }

    @Override
    public void handleMessage(Message message) {
      switch (message.what) {
        case MSG_RESTORED:
          restore((List<Transfer>) message.obj);
          break;
        case MSG_SIZE:
          MutableTransfer transferSize = transfers.get(message.obj);
          // Rebuilds the 64-bit count from the two ints split in onSize: the high part times 2^31,
          // plus the low 31 bits.
          transferSize.bytesTotal = ((long) message.arg1 << 31) + message.arg2;
          Transfer immutableTransferSize = transferSize.getImmutable();
          for (Listener listener : listeners) {
            listener.onSize(immutableTransferSize);
          }
          store.update(immutableTransferSize);
          break;
        case MSG_PROGRESS:
          MutableTransfer transferProgress = transfers.get(message.obj);
          // Progress shows the transfer is working again, so its failure count is cleared and
          // later errors restart backoff from the first step.
          failures.remove(transferProgress.filePath);
          transferProgress.bytesTransfered = ((long) message.arg1 << 31) + message.arg2;
          Transfer immutableTransferProgress = transferProgress.getImmutable();
          for (Listener listener : listeners) {
            listener.onProgress(immutableTransferProgress);
          }
          store.update(immutableTransferProgress);
          break;
        case MSG_CANCELED:
          cancelTransfer(transfers.get(message.obj));
          break;
        case MSG_COMPLETED:
          Pair completed = (Pair) message.obj;
          String filePathComplete = (String) completed.first;
          Bundle outputExtras = (Bundle) completed.second;
          MutableTransfer transferComplete = transfers.get(filePathComplete);
          // A null result from the task becomes an empty bundle, so completed transfers always
          // carry output extras.
          transferComplete.outputExtras = outputExtras == null ? new Bundle() : outputExtras;
          // Completion wins over a pending removal, and the transfer stays in the map as
          // completed.
          toBeRemoved.remove(transferComplete.filePath);
          completeTransfer(transferComplete);
          break;
        case MSG_ERROR:
          MutableTransfer transferError = transfers.get(message.obj);
          // An error on a transfer that is being removed is handled as its cancellation, so the
          // removal still finishes.
          if (toBeRemoved.contains(transferError.filePath)) {
            cancelTransfer(transferError);
          } else {
            // arg1 is 1 when onError received a fatal exception.
            failTransfer(transferError, message.arg1 == 1);
          }
          break;
        // Queued by ping() when nothing is active. addTransfer and removeTransfer drop it if it is
        // still waiting.
        case MSG_IDLE:
          networkStateReceiver.releaseWifi();
          stopSelf();
          break;
        case MSG_RETRY:
          String filePathRetry = (String) message.obj;
          // The retry reschedules only if the path is still backed off. Pause, cancel, failure and
          // completion clear that mark, which turns a stale retry into a no-op.
          if (backedOff.remove(filePathRetry)) {
            ping();
          }
          break;
      }
    }
  }

  /**
   * Handler-side working copy of a transfer. getImmutable() produces the Transfer value that is
   * handed to listeners and the store.
   */
  protected static final class MutableTransfer {
    public String filePath;
    public String networkUri;
    public Status status;
    public long bytesTransfered;
    public long bytesTotal;
    public Bundle inputExtras;
    public Bundle outputExtras;

    public MutableTransfer(String filePath, String networkUri, Bundle inputExtras) {
      this.filePath = Preconditions.checkNotEmpty(filePath, "filePath may not be empty");
      this.networkUri = Preconditions.checkNotEmpty(networkUri, "networkUri may not be empty");
      this.inputExtras = Preconditions.checkNotNull(inputExtras, "inputExtras may not be null");

      status = Status.PENDING;
      bytesTransfered = 0;
      bytesTotal = 0;
      this.inputExtras = inputExtras;
      this.outputExtras = new Bundle();
    }

    public MutableTransfer(Transfer immutableTransfer) {
      this.filePath = immutableTransfer.filePath;
      this.networkUri = immutableTransfer.networkUri;
      this.status = immutableTransfer.status;
      this.bytesTransfered = immutableTransfer.bytesTransfered;
      this.bytesTotal = immutableTransfer.bytesTotal;
      this.inputExtras = immutableTransfer.inputExtras;
      this.outputExtras = immutableTransfer.outputExtras;
    }

    public Transfer getImmutable() {
      return new Transfer(filePath, networkUri, status, bytesTransfered, bytesTotal, inputExtras,
          outputExtras);
    }

    /**
     * PENDING and RUNNING count as active; COMPLETED and FAILED are terminal.
     */
    public boolean isActive() {
      return status != Status.COMPLETED && status != Status.FAILED;
    }

  }

  private static final int MSG_RESTORED = 1;
  private static final int MSG_SIZE = 2;
  private static final int MSG_PROGRESS = 3;
  private static final int MSG_CANCELED = 4;
  private static final int MSG_COMPLETED = 5;
  private static final int MSG_ERROR = 6;
  private static final int MSG_IDLE = 7;
  private static final int MSG_RETRY = 8;

  /**
   * Once more than 20 consecutive non-fatal errors occur without progress in between, the transfer
   * is failed permanently.
   */
  private static final int MAX_RETRY_COUNT = 20;
  private static final long MAX_RETRY_DELAY = DateUtils.MINUTE_IN_MILLIS * 10;
  private static final long INITIAL_RETRY_DELAY = DateUtils.SECOND_IN_MILLIS;

  /**
   * All of these are keyed by file path. transfers holds every known transfer, finished ones
   * included; tasks holds those with a live worker; backedOff holds those waiting for a retry
   * message; toBeRemoved holds those whose removal awaits the task's cancel; failures holds the
   * consecutive error count.
   */
  private Map<String, MutableTransfer> transfers;
  private Map<String, TransferTask> tasks;
  private NetworkStateReceiver networkStateReceiver;
  private MediaMountedReceiver mediaMountedReceiver;
  private ChargingReceiver chargingReceiver;
  private HashSet<String> backedOff;
  private HashSet<String> toBeRemoved;
  private Map<String, Integer> failures;
  private Random random;
  private boolean restored;
  private MainHandler mainHandler;
  private Set<Listener> listeners;
  private TransferBinder binder;
  private SharedPreferences preferences;
  private SharedPreferences.OnSharedPreferenceChangeListener preferencesListener;
  private boolean transferOnWifiOnly;
  private boolean transferWhenChargingOnly;

  private TransfersDbHelper store;

  protected static Intent createIntent(Context context, Class<? extends TransferService> clazz) {
    return new Intent(context, clazz);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    L.d("creating transfer service");

    random = new Random();
    transfers = new HashMap<String, MutableTransfer>();
    tasks = new HashMap<String, TransferTask>();
    failures = new HashMap<String, Integer>();
    backedOff = new HashSet<String>();
    toBeRemoved = new HashSet<String>();

    // A copy-on-write set lets the listener loops iterate while listeners are added or removed.
    listeners = new CopyOnWriteArraySet<Listener>();
    mainHandler = new MainHandler();
    binder = new TransferBinder();

    mediaMountedReceiver = new MediaMountedReceiver();
    mediaMountedReceiver.register();

    networkStateReceiver = new NetworkStateReceiver();
    networkStateReceiver.register();

    chargingReceiver = new ChargingReceiver();
    chargingReceiver.register();

    // Preferences are consulted only when the subclass names at least one policy key; otherwise
    // both policies read as off.
    if (!TextUtils.isEmpty(getTransferNetworkPolicyPreference()) || !TextUtils.isEmpty(getTransferWhenChargingOnlyPreference())) {
      preferences = ((BaseApplication) getApplication()).getPreferences();
      preferencesListener = new PreferencesListener();
      preferences.registerOnSharedPreferenceChangeListener(preferencesListener);
    }
    transferOnWifiOnly = getTransferOnWifiOnlyPreferenceValue();
    transferWhenChargingOnly = getTransferWhenChargingOnlyPreferenceValue();

    // Starting itself keeps the service running after clients unbind, until MSG_IDLE calls
    // stopSelf.
    startService(createIntent(this, getClass()));

    store = TransfersDbHelper.getInstance(getApplicationContext(), getDatabaseName());
    // Restoration posts MSG_RESTORED to the handler. Until that message is handled, restored is
    // false and ping() does nothing.
    store.restore(mainHandler, MSG_RESTORED);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Returning sticky makes the system recreate the service if it is killed, and onCreate then
    // restores the stored transfers again.
    return Service.START_STICKY;
  }

  /**
   * A transfer stored as RUNNING has no worker now, so it is reset to PENDING and saved before
   * ping() restarts it. Completed and failed transfers are loaded too, so they appear in
   * snapshots.
   */
  private void restore(List<Transfer> transfers) {
    int active = 0;

    for (Transfer transfer : transfers) {
      MutableTransfer mutableTransfer = new MutableTransfer(transfer);
      this.transfers.put(mutableTransfer.filePath, mutableTransfer);
      if (mutableTransfer.isActive()) {
        if (mutableTransfer.status != Status.PENDING) {
          mutableTransfer.status = Status.PENDING;
          store.update(mutableTransfer.getImmutable());
        }
        active++;
      }
    }

    L.d("restored " + active + " transfers");

    restored = true;
    for (Listener listener : listeners) {
      listener.onRestored();
    }

    ping();
  }

  /**
   * Compares each active transfer's desired state with whether it has a task or a pending retry.
   * Example: with Wi-Fi-only set and a move to mobile data, should is false and running is true,
   * so the transfer is paused. When Wi-Fi returns, should is true, and the transfer starts again
   * once the task's cancel has cleared it from tasks.
   */
  protected final void ping() {
    if (restored) {
      boolean hasConnection = networkStateReceiver.isConnected() && mediaMountedReceiver.isMediaMounted();
      int active = 0;
      for (MutableTransfer transfer : transfers.values()) {
        if (transfer.isActive()) {
          active++;
          boolean should = hasConnection && shouldRun(transfer);
          // A backed-off transfer counts as running, so it is not restarted until its retry
          // message clears backedOff.
          boolean running = tasks.containsKey(transfer.filePath) || backedOff.contains(transfer.filePath);
          if (should && !running) {
            startTransfer(transfer);
          } else if (!should && running) {
            pauseTransfer(transfer);
          }
        }
      }
      // With nothing pending or running, an idle message is queued that releases the Wi-Fi lock
      // and stops the service.
      if (active == 0) {
        mainHandler.sendMessage(Message.obtain(mainHandler, MSG_IDLE));
      }
    }
  }

  /**
   * Subclasses may override this to add conditions. Network presence and mounted storage are
   * checked separately in ping().
   */
  protected boolean shouldRun(MutableTransfer transfer) {
    return (!transferOnWifiOnly || isWifi()) && (!transferWhenChargingOnly || chargingReceiver.isCharging());
  }

  private void startTransfer(MutableTransfer transfer) {
    String filePath = transfer.filePath;
    // ping() starts only transfers that have no task entry, so a duplicate start throws here.
    checkState(!tasks.containsKey(filePath));
    TransferTask task = createTask(transfer, this);
    tasks.put(filePath, task);
    transfer.status = Status.RUNNING;
    Transfer immutableTransfer = transfer.getImmutable();
    store.update(immutableTransfer);
    // The task runs on its own thread and reports back through this service's
    // TransferTask.Listener methods.
    new Thread(task).start();
    networkStateReceiver.lockWifi();
    for (Listener listener : listeners) {
      listener.onStatusChanged(immutableTransfer);
    }
  }

  /**
   * Example of the non-fatal delay: the first failure waits 1 s × 2^1 = 2 s and the third waits 8
   * s. From the tenth failure on, 1,024 s exceeds the 600 s cap. Each delay adds 0 to 4,999 ms of
   * jitter.
   */
  private void failTransfer(MutableTransfer transfer, boolean fatal) {
    String filePath = transfer.filePath;
    Integer failuresBoxed = failures.get(filePath);
    int count = failuresBoxed == null ? 0 : failuresBoxed;
    count++;
    if (fatal || count > MAX_RETRY_COUNT) {
      L.e("transfer fatal fail " + filePath);
      transfer.status = Status.FAILED;
      Transfer immutableTransfer = transfer.getImmutable();
      store.update(immutableTransfer);
      tasks.remove(filePath);
      failures.remove(filePath);
      backedOff.remove(filePath);
      for (Listener listener : listeners) {
        listener.onStatusChanged(immutableTransfer);
      }
    } else {
      L.w("transfer fail " + filePath);
      failures.put(filePath, count);
      tasks.remove(filePath);
      // Being in backedOff keeps ping() from restarting the transfer until MSG_RETRY arrives after
      // the delay.
      backedOff.add(filePath);
      // exponential backoff with random jitter
      int delay = (int) Math.min(INITIAL_RETRY_DELAY * (1 << count), MAX_RETRY_DELAY);
      delay += random.nextInt((int) DateUtils.SECOND_IN_MILLIS * 5);
      mainHandler.sendMessageDelayed(Message.obtain(mainHandler, MSG_RETRY, filePath), delay);
    }
    ping();
  }

  private void completeTransfer(MutableTransfer transfer) {
    String filePath = transfer.filePath;
    transfer.status = Status.COMPLETED;
    Transfer immutableTransfer = transfer.getImmutable();
    store.update(immutableTransfer);
    tasks.remove(filePath);
    failures.remove(filePath);
    backedOff.remove(filePath);
    for (Listener listener : listeners) {
      listener.onStatusChanged(immutableTransfer);
    }
    ping();
  }

  /**
   * Handles a cancel reported after either a pause or a removal. Only a path marked in toBeRemoved
   * is deleted from the map and the store and reported as removed. A paused transfer stays PENDING
   * for ping() to restart.
   */
  private void cancelTransfer(MutableTransfer transfer) {
    String filePath = transfer.filePath;
    Transfer immutableTransfer = transfer.getImmutable();
    tasks.remove(filePath);
    failures.remove(filePath);
    backedOff.remove(filePath);
    if (toBeRemoved.remove(filePath)) {
      transfers.remove(filePath);
      store.remove(immutableTransfer);
      for (Listener listener : listeners) {
        listener.onRemoved(immutableTransfer);
      }
    }
    ping();
  }

  /**
   * The task entry stays until the task's cancel callback arrives, so ping() still sees the
   * transfer as running and will not start a second task meanwhile. Clearing backedOff turns any
   * queued retry into a no-op.
   */
  private void pauseTransfer(MutableTransfer transfer) {
    String filePath = transfer.filePath;
    transfer.status = Status.PENDING;
    Transfer immutableTransfer = transfer.getImmutable();
    store.update(immutableTransfer);
    TransferTask task = tasks.get(filePath);
    if (task != null) {
      task.cancel();
    }
    failures.remove(filePath);
    backedOff.remove(filePath);
    for (Listener listener : listeners) {
      listener.onStatusChanged(immutableTransfer);
    }
  }

  /**
   * Closes the store and unregisters the receivers and the preference listener set up in onCreate.
   * Unregistering the network receiver also releases the Wi-Fi lock.
   */
  @Override
  public void onDestroy() {
    L.d("destroying transfer service");
    store.close();
    mediaMountedReceiver.unregister();
    networkStateReceiver.unregister();
    chargingReceiver.unregister();
    if (preferencesListener != null) {
      preferences.unregisterOnSharedPreferenceChangeListener(preferencesListener);
    }

    super.onDestroy();
  }

  /**
   * Reflects the network type from the last update that carried network info.
   */
  protected final boolean isWifi() {
    return networkStateReceiver.wifi;
  }

  /**
   * Message args are ints, so the size is split into the bits from 31 up (arg1) and the low 31
   * bits (arg2). Example: 3,000,000,000 gives arg1 = 1 and arg2 = 852,516,352, which MSG_SIZE
   * joins back as 2,147,483,648 + 852,516,352.
   */
  @Override
  public void onSize(String filePath, long size) {
    mainHandler.sendMessage(Message.obtain(mainHandler, MSG_SIZE,
       (int) (size >> 31), (int) (size & 0x7FFFFFFF), filePath));
  }

  @Override
  public void onProgress(String filePath, long bytesTransfered) {
    mainHandler.sendMessage(Message.obtain(mainHandler, MSG_PROGRESS,
       (int) (bytesTransfered >> 31), (int) (bytesTransfered & 0x7FFFFFFF), filePath));
  }

  /**
   * These worker-thread callbacks only post messages, and MainHandler makes the state changes.
   */
  @Override
  public void onCanceled(String filePath) {
    mainHandler.sendMessage(Message.obtain(mainHandler, MSG_CANCELED, filePath));
  }

  @Override
  public void onCompleted(String filePath, Bundle outputExtras) {
    mainHandler.sendMessage(Message.obtain(mainHandler, MSG_COMPLETED, Pair.create(filePath, outputExtras)));
  }

  @Override
  public void onError(String filePath, TransferException e) {
    // The fatal flag travels as arg1, set to 1 or 0.
    mainHandler.sendMessage(Message.obtain(mainHandler, MSG_ERROR, e.fatal ? 1 : 0, 0, filePath));
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  /**
   * A missing value defaults to the Wi-Fi choice, so once a policy key is set, transfers are
   * Wi-Fi-only until the user picks otherwise.
   */
  private boolean getTransferOnWifiOnlyPreferenceValue() {
    if (getTransferNetworkPolicyPreference() == null) {
      return false;
    }

    String wifiValue = getString(R.string.wifi);

    return preferences.getString(getTransferNetworkPolicyPreference(), wifiValue)
        .equals(wifiValue);
  }

  private boolean getTransferWhenChargingOnlyPreferenceValue() {
    String key = getTransferWhenChargingOnlyPreference();
    // A null key means the charging policy is off.
    return key != null ? preferences.getBoolean(key, false) : false;
  }

  /**
   * Supplies the worker for one transfer; the worker reports back through the given listener.
   */
  protected abstract TransferTask createTask(MutableTransfer transfer, TransferTask.Listener listener);
  
  /**
   * Keys for the two policy preferences, where null disables that policy, followed by the database
   * name passed to the store.
   */
  protected abstract String getTransferNetworkPolicyPreference();
  protected abstract String getTransferWhenChargingOnlyPreference();
  protected abstract String getDatabaseName();

}
