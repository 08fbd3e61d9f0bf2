/*
 * Plays a remote MP4 or 3GPP stream by downloading it in segments into a temporary file and
 * handing that file to the underlying MediaPlayer, pausing playback while the download falls
 * behind. setDataSource(Context, Uri) must come first, since it creates the main-thread Handler
 * every later step posts to, then prepareAsync(). Download callbacks are re-posted to that
 * Handler, where doDownloadProgress loads the seek table, triggers doPrepare and ends buffering,
 * while a once-a-second playback tick starts buffering or resumes a suspended download.
 * NetworkStateReceiver restarts downloads on reconnect and marks non-Wi-Fi links as conservative.
 */
package com.google.android.youtube.core.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;

import com.google.android.youtube.core.L;
import com.google.android.youtube.core.player.mp4.Mp4Util;
import com.google.android.youtube.core.transfer.DownloadTask;
import com.google.android.youtube.core.transfer.TransferException;
import com.google.android.youtube.core.transfer.TransferTask;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.core.utils.Ranges;
import com.google.android.youtube.core.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A {@link MediaPlayer} that buffers the stream into a file and handles (downloader) network
 * failures.
 */
public class AwfulPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, TransferTask.Listener {
  
  /**
   * The class-load time in the prefix lets the static cleaner below tell this process's buffer
   * files from leftovers.
   */
  private static final String BUFFER_FILE_SESSION_PREFIX = "awf-" + System.currentTimeMillis() + "-";
  /**
   * Codes passed as the extra argument of onError, always together with MEDIA_ERROR_UNKNOWN.
   */
  private static final int ERROR_DOWNLOAD = -4000;
  private static final int ERROR_DECODE = -4001;
  private static final int ERROR_DISK_FULL = -4002;
  private static final int ERROR_VIDEO_TOO_BIG = -4003;
    
  /**
   * 128 KiB per segment; also the free-space threshold below which a download IOException counts
   * as a full disk.
   */
  private static final int DOWNLOAD_SEGMENT_SIZE = 128 * 1024;
  private static final String MIME_TYPE_MP4 = "video/mp4";
  private static final String MIME_TYPE_3GPP = "video/3gpp";
  
  /**
   * Sizes above 96 MiB are rejected in onSize. START_BUFFER_SIZE, 256 KiB, is the first download
   * target before reading the seek table, and the step that target grows by after each failed
   * read.
   */
  static final long MAX_FILE_BUFFER_SIZE = 96 * 1024 * 1024;
  static final long START_BUFFER_SIZE = DOWNLOAD_SEGMENT_SIZE * 2;

  public static final Set<String> SUPPORTED_MIME_TYPES;
  static {
    Set<String> mimeTypes = new HashSet<String>();
    mimeTypes.add(MIME_TYPE_MP4);
    mimeTypes.add(MIME_TYPE_3GPP);
    SUPPORTED_MIME_TYPES = Collections.unmodifiableSet(mimeTypes);
  }

  static {
    // removes buffer files left over from earlier sessions
    Thread cleaner = new Thread() {
      @Override
      public void run() {
        File directory = new File(System.getProperty("java.io.tmpdir"));
        FilenameFilter filter = new FilenameFilter() {
          public boolean accept(File dir, String name) {
            return (name.startsWith("awf") && !name.startsWith(BUFFER_FILE_SESSION_PREFIX) && 
                name.endsWith(".tmp"));
          }  
        };
        // Runs once per class load on a low-priority thread and deletes only
        // default-temp-directory files that start with awf, end with .tmp and lack this session's
        // prefix.
        String[] oldBuffer = directory.list(filter);
        if (oldBuffer != null) {
          for (String file : oldBuffer) {
            new File(directory, file).delete();
          }
        }
      } 
    };
    cleaner.setPriority(Thread.MIN_PRIORITY);
    cleaner.start();
  }

  private static final int MSG_PREPARE = 1;
  private static final int MSG_ERROR = 2;
  private static final int MSG_DOWNLOAD_PROGRESS = 3;
  private static final int MSG_PLAYBACK_PROGRESS = 4;
  
  private static final int PLAYBACK_PROGRESS_TIME_MILLIS = 1000;
  /**
   * With no download running, the playback tick resumes it once less than 30 s of media lies
   * downloaded ahead of the playhead.
   */
  private static final int SHORT_SEEK_AHEAD_MILLIS = 30 * 1000;

  private static final int DELAYED_SHORT_SEEK_MILLIS = 250;

  /**
   * Scheduled by onInfo; goes through the overridden seekTo, so the 50 ms nudge takes the
   * buffering path like any seek.
   */
  private final Runnable delayedShortSeek = new Runnable() {
    public void run() {
      L.w("delayed short seek");
      seekTo(getCurrentPosition() + 50);
    }
  };

  private final int bufferLowMillis;
  private final int bufferFullMillis;

  private Context context;
  private Uri dataSource;
  private String filePath;
  /**
   * size is -1 until onSize reports it; lastOffset is the end of the contiguous downloaded span at
   * the playhead, and downloads resume from there.
   */
  private long size;
  private long lastOffset;
  private int duration;
  private DownloadTask downloadTask;
  private boolean preparing;
  private boolean buffering;
  private boolean paused;
  /**
   * Pending seek target in ms, -1 when none; while set, getCurrentPosition reports it.
   */
  private int seekPosition;
  private Handler uiHandler;

  /**
   * These are written by the seek-table thread as well as the main thread. prepareOffset is the
   * byte count that must be passed before preparing; seekOffsets maps whole seconds of media to
   * byte offsets and stays null until read from the file.
   */
  private final AtomicLong prepareOffset;
  private final AtomicBoolean loadingOffsets;
  private final AtomicReference<SortedMap<Integer, Integer>> seekOffsets;

  /**
   * Records downloaded byte spans so a seek can restart the download at the first missing byte.
   */
  private final Ranges ranges;
  private final NetworkStateReceiver networkStateReceiver;
  
  private OnPreparedListener preparedListener;
  private OnBufferingUpdateListener bufferingListener;
  private OnCompletionListener completionListener;
  private OnInfoListener infoListener;
  private OnErrorListener errorListener;

  public AwfulPlayer(int bufferLowMillis, int bufferFullMillis) {
    Preconditions.checkArgument(bufferLowMillis > 0, "bufferLowMillis must be > 0");
    Preconditions.checkArgument(bufferFullMillis > 0, "bufferFullMillis must be > 0");
    this.bufferLowMillis = bufferLowMillis;
    this.bufferFullMillis = bufferFullMillis;
    // The underlying player reports to this object, so the listener setters below only store the
    // client's listeners and these callbacks filter events first.
    super.setOnInfoListener(this);
    super.setOnCompletionListener(this);
    super.setOnErrorListener(this);
    this.prepareOffset = new AtomicLong(START_BUFFER_SIZE);
    this.loadingOffsets = new AtomicBoolean(false);
    this.seekOffsets = new AtomicReference<SortedMap<Integer,Integer>>();
    this.ranges = new Ranges();
    this.networkStateReceiver = new NetworkStateReceiver();
    L.setVerboseFilter(".*Awful.*");
  }

  @Override
  public void setDataSource(Context context, Uri dataSource) {
    // internalReset nulls context, so it must run before the new context is stored.
    internalReset();
    deleteFileBuffer();
    this.context = context;
    this.dataSource = dataSource;
    // Download and seek-table threads post here, so state changes happen on the main thread in
    // message order.
    uiHandler = new Handler(context.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case MSG_PREPARE:
            doPrepare();
            break;
          case MSG_ERROR:
            onError(AwfulPlayer.this, msg.arg1, msg.arg2);
            break;
          case MSG_DOWNLOAD_PROGRESS:
            doDownloadProgress((Long) msg.obj);
            break;
          // Schedules the next tick before handling this one, giving roughly one tick per second
          // until superPause removes them.
          case MSG_PLAYBACK_PROGRESS:
            listenPlaybackProgress();
            doPlaybackProgress();
            break;
        }
      }
    };
  }

  @Override
  public void reset() {
    internalReset();
    super.reset();
    deleteFileBuffer();
  }
  
  @Override
  public void release() {
    internalReset();
    super.release();
    deleteFileBuffer();
  }

  private void internalReset() {
    // Unregistering needs context, which is cleared at the end of this method.
    networkStateReceiver.unregister();
    dataSource = null;
    duration = -1;
    size = -1;
    cancelDownload();
    if (uiHandler != null) {
      // Drops queued progress, prepare, error and tick messages so none act on the cleared state.
      uiHandler.removeCallbacksAndMessages(null);
    }
    preparing = false;
    buffering = false;
    seekPosition = -1;
    ranges.clear();
    lastOffset = 0;
    loadingOffsets.set(false);
    prepareOffset.set(START_BUFFER_SIZE);
    context = null;
  }
  
  private void deleteFileBuffer() {
    if (!TextUtils.isEmpty(filePath)) {
      L.v("deleting file buffer");
      // filePath is cleared before the thread starts, so a second call does nothing and
      // prepareAsync can create a new file meanwhile.
      final String deletePath = filePath;
      filePath = null;
      Thread deleteFileThread = new Thread() {
        @Override 
        public void run() {
          new File(deletePath).delete();
          L.v("deleted file buffer");
        }
      };
      deleteFileThread.setPriority(Thread.MIN_PRIORITY);
      deleteFileThread.start();
    }
  }
  
  private void setBuffering(boolean isBuffering) {
    this.buffering = isBuffering;
    if (infoListener != null) {
      infoListener.onInfo(this, isBuffering ? MEDIA_INFO_BUFFERING_START
          : MEDIA_INFO_BUFFERING_END, 0);
    }
  }

  @Override
  public void setOnPreparedListener(OnPreparedListener listener) {
    this.preparedListener = listener;
  }

  @Override
  public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    this.bufferingListener = listener;
    // Buffering updates from the underlying player reach the same listener as the percentages sent
    // by doDownloadProgress.
    super.setOnBufferingUpdateListener(bufferingListener);
  }

  @Override
  public void setOnInfoListener(OnInfoListener listener) {
    this.infoListener = listener;
  }

  @Override
  public void setOnCompletionListener(OnCompletionListener listener) {
    this.completionListener = listener;
  }

  @Override
  public void setOnErrorListener(OnErrorListener listener) {
    this.errorListener = listener;
  }

  @Override
  public void prepare() {
    // Only asynchronous preparation is supported; doPrepare calls super.prepare() once enough is
    // buffered.
    throw new UnsupportedOperationException();
  }

  @Override
  public void prepareAsync() {
    Preconditions.checkNotNull(dataSource);
    try {
      // The name matches the cleaner's filter but carries this session's prefix, so the cleaner
      // skips it. Errors are posted, not thrown: a file that cannot be created counts as a full
      // disk, a refused data source as a decode error.
      File file = File.createTempFile(BUFFER_FILE_SESSION_PREFIX, ".tmp", null);
      file.deleteOnExit();
      filePath = file.getAbsolutePath();
      L.v("created file buffer " + filePath);
      super.setDataSource(filePath);
    } catch (IOException e) {
      Message.obtain(uiHandler, MSG_ERROR, MEDIA_ERROR_UNKNOWN, ERROR_DISK_FULL)
          .sendToTarget();
      return;
    } catch (Exception e) {
      Message.obtain(uiHandler, MSG_ERROR, MEDIA_ERROR_UNKNOWN, ERROR_DECODE)
          .sendToTarget();
      return;
    }
    preparing = true;
    // No download starts here; NetworkStateReceiver.onReceive starts one from lastOffset when a
    // broadcast reports a connection.
    networkStateReceiver.register();
  }

  private void cancelDownload() {
    if (downloadTask != null) {
      downloadTask.cancel();
      downloadTask = null;
    }
  }

  private void downloadFrom(long offset) {
    cancelDownload();
    this.lastOffset = offset;
    // Nothing is downloaded once the offset reaches the last byte of a known size: with size 1000,
    // offset 999 starts no task.
    if (size == -1 || offset < size - 1) {
      downloadTask = new DownloadTask(dataSource.toString(), filePath, offset, 0, this,
          DOWNLOAD_SEGMENT_SIZE, true, true);
      new Thread(downloadTask).start();
    }
  }

  @Override
  public void pause() throws IllegalStateException {
    paused = true;
    // While preparing or buffering only the request is recorded; doPrepare or the end of buffering
    // applies it.
    if (preparing || buffering) {
      return;
    }
    superPause();
  }

  @Override
  public void start() throws IllegalStateException {
    paused = false;
    if (preparing || buffering) {
      return;
    }
    superStart();
  }

  @Override
  public boolean isPlaying() {
    // Reports the requested state, not the underlying player's, so it stays true while buffering.
    return !paused;
  }

  @Override
  public int getCurrentPosition() {
    int pos = 0;
    // A pending seek is reported as the position while its data downloads; an underlying player in
    // the wrong state gives 0.
    if (seekPosition > -1) {
      pos = seekPosition;
    } else {
      try {
        pos = super.getCurrentPosition();
      } catch (IllegalStateException e) {
        pos = 0;
      }
    }
    return pos;
  }

  @Override
  public void seekTo(int positionMillis) {
    if (positionMillis == seekPosition) {
      return;
    }
    seekPosition = positionMillis;
    L.d("seek position " + seekPosition);
    // Before preparation the target is only stored; doPrepare applies it.
    if (preparing || duration <= 0) {
      return;
    }
    superPause();
    doSeekTo();
  }
  
  /**
   * Maps the seek position to a byte offset through the seek table, finds the first missing byte
   * at or after it and restarts the download there. lastOffset is set just before that gap and a
   * progress message is posted for it, so if enough data is already on disk doDownloadProgress
   * ends buffering and applies the seek without waiting for the network.
   */
  public void doSeekTo() {
    long seekOffset = getOffset(seekPosition);
    L.v("seek offset " + seekOffset);
    long nextRangeStart = ranges.nextGap(seekOffset);
    L.v("next gap at " + nextRangeStart);
    setBuffering(true);
    lastOffset = nextRangeStart - 1;
    cancelDownload();
    onProgress(filePath, lastOffset);
    downloadFrom(nextRangeStart);
  }

  private void doDownloadProgress(long nextIndex) {
    // If the returned end lies past nextIndex, the download reached data already on disk, so it
    // restarts after that span instead of fetching it again.
    lastOffset = ranges.add(lastOffset, nextIndex);
    if (lastOffset > nextIndex) {
      L.v("filled gap, downloading from " + (lastOffset + 1));
      downloadFrom(lastOffset + 1);
    }

    int progress = percent(lastOffset);
    if (bufferingListener != null) {
      bufferingListener.onBufferingUpdate(this, progress);
    }

    // Preparation waits for more than prepareOffset bytes or the whole file, then reads the seek
    // table once; a later progress past the updated prepareOffset posts MSG_PREPARE.
    if (preparing) {
      if (!loadingOffsets.get() && (lastOffset > prepareOffset.get() ||
          lastOffset >= size - 1)) {
        if (seekOffsets.get() == null) {
          loadSeekOffsets();
        } else {
          L.d("start buffer full " + lastOffset);
          uiHandler.sendEmptyMessage(MSG_PREPARE);
        }
      }
      return;
    }

    if (buffering) {
      // Buffering ends once data reaches bufferFullMillis past the playhead or the end of the
      // file; a stored seek is then applied directly to the underlying player, and playback
      // resumes only if the client has not paused.
      if (lastOffset > getOffset(getCurrentPosition() + bufferFullMillis) ||
          lastOffset >= size - 1) {
        L.d("full buffer at " + lastOffset);
        setBuffering(false);
        if (seekPosition > -1) {
          super.seekTo(seekPosition);
          seekPosition = -1;
        }
        if (!paused) {
          superStart();
        }
      }
      return;
    }

    if (networkStateReceiver.isConservative()) {
      // suspend download if we have too much ahead and can't afford it
      if (lastOffset > getOffset(getCurrentPosition() + 90000)) {
        L.d("long buffer, suspending");
        cancelDownload();
      }
    }
  }

  /**
   * Parses the partial buffer file with Mp4Util on its own thread; loadingOffsets blocks further
   * loads and prepare triggers until it finishes. On success prepareOffset becomes the byte offset
   * of bufferFullMillis of media, and prepare is posted at once if that much is already
   * downloaded. On IOException the target grows by 256 KiB, so the read is retried later, e.g.
   * past 512 KiB after failing at 256 KiB.
   */
  private void loadSeekOffsets() {
    loadingOffsets.set(true);
    new Thread() {
      @Override
      public void run() {
        try {
          InputStream stream = new FileInputStream(filePath);
          try {
            seekOffsets.set(Mp4Util.getOffsetMap(stream));
          } finally {
            stream.close();
          }
          prepareOffset.set(getOffset(bufferFullMillis));
          if (lastOffset < prepareOffset.get()) {
            L.d("loaded offsets, will prepare at offset " + prepareOffset.get());
          } else {
            L.d("loaded offsets");
            uiHandler.sendEmptyMessage(MSG_PREPARE);
          }
        } catch (IOException e) {
          seekOffsets.set(null);
          prepareOffset.addAndGet(START_BUFFER_SIZE);
          L.w("failed to read offsets, will retry");
        } finally {
          loadingOffsets.set(false);
        }
      };
    }.start();
  }
  
  public void doPrepare() {
    // Several progress messages may each have queued a prepare; only the first one prepares.
    if (!preparing) {
      return;
    }
    try {
      super.prepare();
    } catch (Exception exception) {
      onError(this, MEDIA_ERROR_UNKNOWN, ERROR_DECODE);
      return;
    }
    try {
      // A player that prepared but cannot report its duration is released and reported as a decode
      // error.
      duration = getDuration();
    } catch (IllegalStateException e) {
      release();
      onError(this, MEDIA_ERROR_UNKNOWN, ERROR_DECODE);
      return;
    }
    loadingOffsets.set(false);
    preparing = false;
    if (preparedListener != null) {
      preparedListener.onPrepared(this);
    }
    // A seek stored during preparation takes priority over the last pause or start request.
    if (seekPosition > -1) {
      doSeekTo();
    } else if (paused) {
      superPause();
    } else {
      superStart();
    }
  }

  /**
   * With no download running, resumes from lastOffset once less than 30 s is downloaded ahead.
   * Otherwise, if data ends less than bufferLowMillis ahead and the file is incomplete, it enters
   * buffering and pauses, or posts a download error when offline.
   */
  private void doPlaybackProgress() {
    int possibleSeekPosition = getCurrentPosition();
    if (downloadTask == null) {
      possibleSeekPosition += SHORT_SEEK_AHEAD_MILLIS;
      long offset = getOffset(possibleSeekPosition);
      if (lastOffset < offset) {
        L.d("short buffer, resuming");
        downloadFrom(lastOffset);
      }
    } else {
      long offset = getOffset(possibleSeekPosition + bufferLowMillis);
      if (lastOffset < offset && lastOffset < size - 1) {
        L.d("low buffer at " + lastOffset);
        setBuffering(true);
        if (super.isPlaying()) {
          if (networkStateReceiver.isConnected()) {
            superPause();
          } else {
            Message.obtain(uiHandler, MSG_ERROR, MEDIA_ERROR_UNKNOWN, ERROR_DOWNLOAD)
                .sendToTarget();
          }
        }
      }
    }
  }

  public boolean onInfo(MediaPlayer mp, int what, int extra) {
    // This info pair is not passed on; it schedules delayedShortSeek 250 ms later, replacing any
    // pending one, so a burst of events causes one seek.
    if (what == MediaPlayer.MEDIA_INFO_UNKNOWN && extra == 16) {
      uiHandler.removeCallbacks(delayedShortSeek);
      uiHandler.postDelayed(delayedShortSeek, DELAYED_SHORT_SEEK_MILLIS);
      return false;
    }
    if (infoListener != null) {
      return infoListener.onInfo(mp, what, extra);
    }
    return false;
  }

  public void onCompletion(MediaPlayer mp) {
    if (completionListener != null) {
      completionListener.onCompletion(mp);
    }
  }

  public boolean onError(MediaPlayer mp, int what, int extra) {
    // Every error, from the player or posted internally, tears down the session and deletes the
    // buffer before the client listener sees it.
    internalReset();
    deleteFileBuffer();
    if (errorListener != null) {
      return errorListener.onError(mp, what, extra);
    } else {
      return false;
    }
  }

  /**
   * Ticks run only while the underlying player is started: superStart schedules the first,
   * superPause removes pending ones.
   */
  private void superStart() {
    super.start();
    listenPlaybackProgress();
  }

  private void superPause() {
    unlistenPlaybackProgress();
    super.pause();
  }

  private void listenPlaybackProgress() {
    uiHandler.sendMessageDelayed(Message.obtain(uiHandler, MSG_PLAYBACK_PROGRESS),
        PLAYBACK_PROGRESS_TIME_MILLIS);
  }

  private void unlistenPlaybackProgress() {
    uiHandler.removeMessages(MSG_PLAYBACK_PROGRESS);
  }

  /**
   * Percentage relative to the last byte index: size 1001 and progress 500 give 50.
   */
  private int percent(long progress) {
    return (int) (100 * progress / (size - 1));
  }

  /**
   * Returns the byte offset of the last table entry strictly before the position's whole second:
   * entries at 0, 2 and 4 s with position 4500 ms give the 2 s offset. Returns 0 before the table
   * loads or when no entry precedes the position.
   */
  private long getOffset(int position) {
    long offset = 0;
    SortedMap<Integer, Integer> offsets = seekOffsets.get();
    if (offsets != null) {
      SortedMap<Integer, Integer> offsetHead = offsets.headMap(position / 1000);
      if (!offsetHead.isEmpty()) {
        offset = offsets.get(offsetHead.lastKey());
      }
    }
    return offset;
  }

  public void onSize(String filePath, long size) {
    this.size = size;
    L.v("size is " + size);
    // The size is kept, but the posted error resets the player.
    if (size > MAX_FILE_BUFFER_SIZE) {
      Message.obtain(uiHandler, MSG_ERROR, MEDIA_ERROR_UNKNOWN, ERROR_VIDEO_TOO_BIG).sendToTarget();
    }
  }

  public void onProgress(String filePath, long offset) {
    uiHandler.sendMessage(Message.obtain(uiHandler, MSG_DOWNLOAD_PROGRESS,
        Long.valueOf(offset)));
  }

  public void onCanceled(String filePath) {
  }

  public void onCompleted(String filePath, Bundle meta) {
    // Completion is posted as progress up to size, which meets the size - 1 end checks in
    // doDownloadProgress.
    uiHandler.sendMessage(Message.obtain(uiHandler, MSG_DOWNLOAD_PROGRESS,
        Long.valueOf(size)));
  }

  public void onError(String filePath, TransferException e) {
    L.w("download error", e);
    // Clearing the task lets NetworkStateReceiver and the playback tick restart the download.
    downloadTask = null;
    boolean connected = networkStateReceiver != null && networkStateReceiver.isConnected();
    // A fatal error, or one while still connected, is final: an IOException with less than one
    // segment free in the app's files directory counts as a full disk, anything else as a download
    // error. An offline non-fatal error is final only during preparation; otherwise playback
    // continues from the buffer until a reconnect restarts the download.
    if (e.fatal || connected) {
      if (e.getCause() instanceof IOException) {
        StatFs stats = new StatFs(context.getFilesDir().getAbsolutePath());
        long free = stats.getAvailableBlocks() * (long) stats.getBlockSize();
        if (free < DOWNLOAD_SEGMENT_SIZE) {
          // disk full
          Message.obtain(uiHandler, MSG_ERROR, MEDIA_ERROR_UNKNOWN, ERROR_DISK_FULL).sendToTarget();
          return;
        }
      }
      Message.obtain(uiHandler, MSG_ERROR, MEDIA_ERROR_UNKNOWN,
          ERROR_DOWNLOAD).sendToTarget();
    } else if (preparing && !connected) {
      Message.obtain(uiHandler, MSG_ERROR, MEDIA_ERROR_UNKNOWN,
          ERROR_DOWNLOAD).sendToTarget();
    }
  }

  /**
   * Tracks connectivity from CONNECTIVITY_ACTION broadcasts and restarts or ends the download when
   * no task is running.
   */
  private class NetworkStateReceiver extends BroadcastReceiver {

    private boolean registered;
    private boolean connected;
    private boolean conservative;

    public synchronized void register() {
      if (!registered) {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        AwfulPlayer.this.context.registerReceiver(this, intentFilter);
        registered = true;
      }
    }

    public synchronized void unregister() {
      if (registered && AwfulPlayer.this.context != null) {
        AwfulPlayer.this.context.unregisterReceiver(this);
        registered = false;
      }
    }

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
      NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
      connected = info.isConnected();
      L.d("connection " + connected);
      if (connected) {
        // conservative changes only while connected, so it keeps the last network type across a
        // disconnect; any link that Util.isWiFiNetwork rejects is conservative.
        conservative = !Util.isWiFiNetwork(context);
      }
      // Only acts with no running download: a connection resumes from lastOffset, which also
      // starts the first download after prepareAsync, while a disconnect ends playback with a
      // download error.
      if (downloadTask == null) {
        if (connected) {
          downloadFrom(lastOffset);
        } else {
          onError(AwfulPlayer.this, MEDIA_ERROR_UNKNOWN, ERROR_DOWNLOAD);
        }
      }
    }

    public synchronized boolean isConnected() {
      return connected;
    }
    
    public synchronized boolean isConservative() {
      return conservative;
    }
  }

}
