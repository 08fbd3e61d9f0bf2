/*
 * Drives one Android MediaPlayer on its own looper thread and reports its state to registered
 * Handlers as integer message codes. Public calls such as loadVideo, playVideo, pauseVideo, seekTo
 * and stopVideo post messages to MediaPlayerThread, whose synchronized handleMessage runs the
 * matching blocking method one at a time. A second looper thread, ProgressNotifier, polls position
 * and duration once a second during non-live playback. The current player lives in mediaPlayerRef,
 * which both threads and the MediaPlayer callbacks share, and the volatile flags prepared,
 * videoSizeKnown and playing decide what each step may do. Loading waits for the surface to exist,
 * and errors are retried by reloading the same stream up to a limit.
 */
package com.google.android.youtube.core.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.google.android.youtube.core.BaseApplication;
import com.google.android.youtube.core.Config;
import com.google.android.youtube.core.L;
import com.google.android.youtube.core.model.Stream;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.core.utils.UriRewriter;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Glue layer that does the heavy lifting to manipulate a MediaPlayer and present the state of
 * the embedded MediaPlayer to a PlayerView object. Encapsulates all operations with a MediaPlayer
 * but not the PlayerView.
 */
public class YouTubePlayer {

  private final Context context;
  private final PlayerView playerView;
  private final SurfaceHolder surfaceHolder;

  /**
   * Holds the current player or null. It is set in blockingPrepare and cleared by
   * blockingStopVideoInternal; the progress thread stops polling when it finds null.
   */
  private final AtomicReference<MediaPlayer> mediaPlayerRef;

  private final InternalListener internalListener;
  private final ArrayList<Handler> listeners;

  private final MediaPlayerThread mediaPlayerThread;
  private final ProgressNotifier progressNotifier;

  private MediaPlayerFactory mediaPlayerFactory;
  private volatile boolean prepared;
  private volatile boolean playing;
  /**
   * The last buffering state reported; setBuffering notifies only on a change.
   */
  private volatile boolean buffering;
  /**
   * These mark which phase onError is retrying. While either is set, the prepared and stopped
   * events are suppressed, and retryingPlay also suppresses the playing event, so listeners do not
   * see the reload.
   */
  private volatile boolean retryingPrepare;
  private volatile boolean retryingPlay;
  /**
   * Counts consecutive non-fatal errors. It is reset when an error is reported or when polled
   * progress moves past the saved position.
   */
  private volatile int retries;
  private Stream source;
  private volatile boolean live;
  /**
   * When true, the factory builds an AwfulPlayer with buffer thresholds taken from Config; onError
   * and loadLiveVideo turn it off.
   */
  private boolean enableAwfulPlayer;
  private boolean disconnectAtHighWaterMark;
  private boolean surfaceCreated;
  /**
   * A stream requested before the surface existed; surfaceCreated loads it and then clears it.
   */
  private Stream pendingStream;
  /**
   * Stays true across reloads of the same non-live stream, so playback need not wait for a new
   * size callback.
   */
  private volatile boolean videoSizeKnown;
  /**
   * Set while loading and cleared on prepare or on a reported error; setInternalForceScreenOn ORs
   * it with screenAlwaysOn.
   */
  private boolean internalForceScreenOn;
  private boolean screenAlwaysOn;

  /**
   * When an error's what is MEDIA_ERROR_UNKNOWN, an extra found in this set is reported at once
   * instead of retried.
   */
  private static final Set<Integer> FATAL_ERROR_CODES;
  public static final Set<String> DEFAULT_MIME_TYPES;

  static {
    Set<Integer> fatalErrorCodes = new HashSet<Integer>();
    fatalErrorCodes.add(-16001);
    fatalErrorCodes.add(-1010);
    fatalErrorCodes.add(-2002);
    fatalErrorCodes.add(-2001);
    fatalErrorCodes.add(-3000);
    fatalErrorCodes.add(-3001);
    fatalErrorCodes.add(-3002);
    fatalErrorCodes.add(-3003);
    fatalErrorCodes.add(-3004);
    fatalErrorCodes.add(-3005);
    fatalErrorCodes.add(-3006);
    fatalErrorCodes.add(31);
    FATAL_ERROR_CODES = Collections.unmodifiableSet(fatalErrorCodes);

    Set<String> defaultMimeTypes = new HashSet<String>();
    defaultMimeTypes.add("video/mp4");
    defaultMimeTypes.add("video/3gpp");
    DEFAULT_MIME_TYPES = Collections.unmodifiableSet(defaultMimeTypes);
  }

  public interface MediaPlayerFactory {
    public MediaPlayer newMediaPlayer(Stream source);
  }

  public YouTubePlayer(PlayerView playerView) {
    this.context = playerView.getContext();
    this.playerView = playerView;
    this.surfaceHolder = this.playerView.getSurfaceView().getHolder();
    this.mediaPlayerRef = new AtomicReference<MediaPlayer>();
    this.internalListener = new InternalListener();
    this.listeners = new ArrayList<Handler>(8);
    this.mediaPlayerThread = new MediaPlayerThread();
    this.progressNotifier = new ProgressNotifier();

    init(context);
  }
  
  public PlayerView getPlayerView() {
    return playerView;
  }

  /**
   * Config and enableAwfulPlayer are read on each call, so a change takes effect on the next load.
   */
  private MediaPlayerFactory getDefaultMediaPlayerFactory() {
    return new MediaPlayerFactory() {
      public MediaPlayer newMediaPlayer(Stream source) {
        Config config = ((BaseApplication) context.getApplicationContext()).getConfig();

        return enableAwfulPlayer ? new AwfulPlayer(config.getAwfulPlayerBufferLowMillis(),
            config.getAwfulPlayerBufferFullMillis()) : new MediaPlayer();
      }
    };
  }

  public void enableAwfulPlayer(boolean enabled) {
    this.enableAwfulPlayer = enabled;
  }

  private void init(Context context) {
    this.mediaPlayerFactory = getDefaultMediaPlayerFactory();
    surfaceHolder.addCallback(internalListener);
    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    playerView.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View view, MotionEvent event) {
        // screen tapped
        notifyListeners(11);
        return true;
      }
    });

    mediaPlayerThread.start();
    progressNotifier.start();
    // Both threads make their Handlers in run(); wait for them, so a call right after construction
    // finds them.
    mediaPlayerThread.ready.block();
    progressNotifier.ready.block();
  }

  /**
   * @see android.media.MediaPlayer.prepareAsync
   * @param source a Stream instance specifying the video to be loaded
   * @param time The time offset, in milliseconds, in the stream that playback should start
   */
  public void loadVideo(Stream source, int time) {
    // A different stream forgets the known video size, so playback waits for onVideoSizeChanged;
    // reloading the same stream, as onError does, keeps it.
    videoSizeKnown = videoSizeKnown && source.equals(this.source);
    live = false;
    this.source = source;
    // The start offset becomes the current position, and blockingPlayVideo seeks there once ready.
    progressNotifier.currentPosition.set(time);
    load(source);
  }

  /**
   * @see android.media.MediaPlayer.prepareAsync
   * @param source a Stream instance specifying the video to be loaded
   */
  public void loadVideo(Stream source) {
    boolean sourceChanged = !source.equals(this.source);
    // Example: reloading the stream already loaded at 42000 ms resumes at 42000, while a different
    // stream starts at 0.
    int position = sourceChanged ? 0 : progressNotifier.currentPosition.get();
    loadVideo(source, position);
  }

  public void loadLiveVideo(Stream source) {
    live = true;
    videoSizeKnown = false;
    // Live streams always use the platform MediaPlayer.
    enableAwfulPlayer = false;
    this.source = source;
    progressNotifier.currentPosition.set(0);
    load(source);
  }

  private void load(Stream source) {
    L.t();
    // stopVideo only posts a message, and it is queued before the PREPARE posted below, so the old
    // player is released first.
    stopVideo();
    if (!surfaceCreated) {
      // Load it the next time the surface is made available
      this.pendingStream = source;
    } else {
      // Keeps the screen on while preparing, until onPrepared or a reported error clears it.
      setInternalForceScreenOn(true);
      mediaPlayerFactory = mediaPlayerFactory != null ? mediaPlayerFactory
          : getDefaultMediaPlayerFactory();
      MediaPlayer mediaPlayer = mediaPlayerFactory.newMediaPlayer(source);
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mediaPlayer.setOnPreparedListener(internalListener);
      mediaPlayer.setOnVideoSizeChangedListener(internalListener);
      mediaPlayer.setOnBufferingUpdateListener(internalListener);
      mediaPlayer.setOnSeekCompleteListener(internalListener);
      mediaPlayer.setOnCompletionListener(internalListener);
      mediaPlayer.setOnErrorListener(internalListener);
      mediaPlayer.setOnInfoListener(internalListener);
      // Listeners are attached on the calling thread, but setDataSource and prepareAsync run on
      // the media thread.
      mediaPlayerThread.prepare(mediaPlayer, source.uri);
    }
  }

  private void blockingPrepare(MediaPlayer mediaPlayer, Uri uri) {
    // The player is stored even when uri is null, so a later stop still releases it.
    mediaPlayerRef.set(mediaPlayer);
    if (mediaPlayer != null && uri != null) {
      try {
        mediaPlayer.setDisplay(surfaceHolder);
        Map<String, String> headers = new HashMap<String, String>();

        // The header goes only to the platform player. An empty map makes setDataSource use the
        // plain two-argument call.
        if (disconnectAtHighWaterMark && !enableAwfulPlayer) {
          headers.put("x-disconnect-at-highwatermark", "1");
        }

        // The stream host is a setting too: a rewrite.<host> property sends it elsewhere.
        setDataSource(mediaPlayer, context,
            new UriRewriter(context.getContentResolver()).rewrite(uri), headers);

        mediaPlayer.prepareAsync();
        mediaPlayer.setScreenOnWhilePlaying(true);
        // Buffering is reported until onPrepared clears it.
        setBuffering(true);
      } catch (IOException e) {
        L.w("Media Player error preparing video", e);
        // An IOException is reported to listeners; an IllegalStateException below is only logged.
        notifyError(e);
      } catch (IllegalStateException e) {
        L.w("Error calling mediaPlayer", e);
      }
    } else {
      L.w("Media Player null pointer preparing video " + mediaPlayer + " " + uri);
      notifyError(new NullPointerException());
    }
  }

  public boolean isPlaying() {
    // True only while a player is held and it has been started without a later pause, stop or
    // completion.
    return mediaPlayerRef.get() != null && playing;
  }

  public int getCurrentPosition() {
    return progressNotifier.currentPosition.get();
  }

  public void playVideo() {
    mediaPlayerThread.playVideo();
  }

  private void blockingPlayVideo() {
    MediaPlayer mediaPlayer = mediaPlayerRef.get();

    if (mediaPlayer != null) {
      L.t();
      try {
        // A live stream starts as soon as it is prepared, without waiting for the video size, and
        // it never seeks. Only the playing event waits for readyToPlay.
        if (live) {
          // Play is posted from both onPrepared and onVideoSizeChanged, and this guard keeps start
          // from running twice.
          if (!playing && prepared) {
            mediaPlayer.start();
            playing = true;
          }
          if (!retryingPlay && readyToPlay()) {
            // playing
            notifyListeners(2);
          }
        } else if (readyToPlay()) {
          int currentPosition = progressNotifier.currentPosition.get();
          // Resumes at the saved offset, for example a load at 42000 ms or the position reached
          // before an error retry.
          if (currentPosition != 0) {
            mediaPlayer.seekTo(currentPosition);
          }
          mediaPlayer.start();
          playing = true;
          if (!retryingPlay) {
            // playing
            notifyListeners(2);
          }
          // Starts the one-second progress polling.
          progressNotifier.startNotifying();
        }
        // Cleared on every play attempt, ready or not, which ends the event suppression for a
        // playback retry.
        retryingPlay = false;
      } catch (IllegalStateException e) {
        L.w("Error calling mediaPlayer", e);
      }
    }
  }

  public void pauseVideo() {
    mediaPlayerThread.pauseVideo();
  }

  private void blockingPauseVideo() {
    MediaPlayer mediaPlayer = mediaPlayerRef.get();

    // A pause before the player is prepared and the size is known is ignored.
    if (mediaPlayer != null && readyToPlay()) {
      L.t();
      try {
        mediaPlayer.pause();
        playing = false;
        // paused
        notifyListeners(3);
        setBuffering(false);
      } catch (IllegalStateException e) {
        L.w("Error calling mediaPlayer", e);
      }
    }
  }

  public void seekTo(int timeMillis) {
    // Live streams cannot seek, and a seek to the current position is dropped. The target is
    // clamped to the range 0 to duration, so with duration 60000, 75000 becomes 60000 and -500
    // becomes 0. Before the first poll the duration is 0, so every seek becomes 0.
    if (!live && progressNotifier.currentPosition.get() != timeMillis) {
      timeMillis = Math.max(0, Math.min(timeMillis, progressNotifier.duration.get()));
      mediaPlayerThread.seekTo(timeMillis);
    }
  }

  private void blockingSeekTo(int timeMillis) {
    MediaPlayer mediaPlayer = mediaPlayerRef.get();

    if (mediaPlayer != null && readyToPlay()) {
      try {
        // Listeners hear the new position before the player seeks.
        notifySeekTo(timeMillis);
        mediaPlayer.seekTo(timeMillis);
        // Stored at once, so progress and a later resume use the target and not the old position.
        progressNotifier.currentPosition.set(timeMillis);
      } catch (IllegalStateException e) {
        L.w("Error calling mediaPlayer", e);
      }
    }
  }

  public void stopVideo() {
    mediaPlayerThread.stopVideo();
  }

  /**
   * Synchronizes on the thread object, the same monitor handleMessage holds. A direct call from
   * another thread, such as surfaceDestroyed, therefore cannot overlap a queued operation.
   */
  public void blockingStopVideo() {
    synchronized (mediaPlayerThread) {
      blockingStopVideoInternal();
    }
  }

  private void blockingStopVideoInternal() {
    L.t();
    prepared = false;
    playing = false;
    setBuffering(false);

    // getAndSet hands the player to only one caller, so two stops release it once.
    MediaPlayer mediaPlayer = mediaPlayerRef.getAndSet(null);
    if (mediaPlayer != null) {
      progressNotifier.stopNotifying();

      // Stops that come from an error-retry reload are not reported.
      if (!retryingPrepare && !retryingPlay) {
        // stopped
        notifyListeners(4);
      }

      mediaPlayer.release();
    }
  }

  private boolean readyToPlay() {
    return prepared && videoSizeKnown;
  }

  private void setDataSource(MediaPlayer mediaPlayer, Context context, Uri uri,
      Map<String, String> headers) throws IOException {

    // The headers overload is reached by reflection, and only from API 14 onward when there are
    // headers. In other cases, or when the method is missing or inaccessible, the two-argument
    // call below is used.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !headers.isEmpty()) {
      try {
        Method setDataSource = mediaPlayer.getClass().getDeclaredMethod("setDataSource",
            Context.class, Uri.class, Map.class);
        setDataSource.invoke(mediaPlayer, context, uri, headers);
        return;
      } catch (InvocationTargetException e) {
        // An IOException thrown inside the call is rethrown as it is; any other cause falls
        // through to the plain setDataSource.
        if (e.getCause() instanceof IOException) {
          throw (IOException) e.getCause();
        }
      } catch (NoSuchMethodException e) {
        L.w("invoke failed", e);
      } catch (IllegalAccessException e) {
        L.w("invoke failed", e);
      }
    }
    mediaPlayer.setDataSource(context, uri);
  }

  private void setBuffering(boolean buffering) {
    // Live playback never reports buffering, and repeating the current state sends nothing.
    if (!live && this.buffering != buffering) {
      this.buffering = buffering;
      // buffering / buffered
      notifyListeners(buffering ? 6 : 7);
    }
  }

  public void release() {
    // Both threads quit through queued messages, so work already queued runs first, and the media
    // thread releases the player.
    progressNotifier.quit();
    mediaPlayerThread.quit();
  }

  public void addListener(Handler listener) {
    this.listeners.add(listener);
  }

  private void notifyListeners(int event) {
    for (Handler listener : listeners) {
      listener.sendEmptyMessage(event);
    }
  }

  private void notifyError(Exception ex) {
    for (Handler listener : listeners) {
      // The exception travels as obj; the int overload below sends MediaPlayer's what and extra as
      // arg1 and arg2.
      listener.sendMessage(Message.obtain(listener, 9, ex));
    }
  }

  private void notifyError(int what, int extra) {
    for (Handler listener : listeners) {
      listener.sendMessage(Message.obtain(listener, 9, what, extra));
    }
  }

  private void notifyProgress(int currentPosition, int bufferPercentage, int duration) {
    for (Handler listener : listeners) {
      // Position and buffer percentage go in arg1 and arg2, and the duration is boxed into obj.
      listener.sendMessage(Message.obtain(listener, 5, currentPosition,
          bufferPercentage, duration));
    }
  }

  private void notifySeekTo(int newPosition) {
    for (Handler listener : listeners) {
      listener.sendMessage(Message.obtain(listener, 10, newPosition, 0));
    }
  }

  private void setInternalForceScreenOn(boolean enabled) {
    internalForceScreenOn = enabled;
    // The screen stays on if either the caller's flag or the internal flag is true.
    playerView.setKeepScreenOn(screenAlwaysOn || internalForceScreenOn);
  }

  private class InternalListener implements MediaPlayer.OnBufferingUpdateListener,
      MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
      MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
      MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

    /**
     * Starts any load that was deferred because the surface did not exist yet.
     */
    public void surfaceCreated(SurfaceHolder holder) {
      L.t();
      surfaceCreated = true;
      if (pendingStream != null) {
        load(pendingStream);
        pendingStream = null;
      }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      L.t();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
      L.t();
      // Stops synchronously under the media thread's lock, so the player is released before the
      // surface goes away.
      blockingStopVideo();
      surfaceCreated = false;
    }

    public void onPrepared(MediaPlayer mp) {
      L.t();
      prepared = true;
      if (!retryingPrepare && !retryingPlay) {
        // prepared
        notifyListeners(1);
      }
      retryingPrepare = false;
      setBuffering(false);
      setInternalForceScreenOn(false);

      // Posts a play. A non-live stream starts only if its size is known; otherwise
      // onVideoSizeChanged posts another.
      playVideo();
    }

    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
      L.t();
      // A non-positive width or height fails these checks before the view is sized.
      Preconditions.checkArgument(width > 0, "video width must be positive " + width);
      Preconditions.checkArgument(height > 0, "video height must be positive " + height);

      playerView.setVideoSize(width, height);

      // Only the first size after a new stream triggers play; later changes just resize the view.
      if (!videoSizeKnown) {
        videoSizeKnown = true;
        playVideo();
      }
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
      int bufferPercentage = progressNotifier.bufferedPercent.get();

      // Treat a percentage above 90 that has stopped moving as fully buffered
      if (percent > 90 &&
          (bufferPercentage == percent || bufferPercentage == 100)) {
        // Example: a last value of 95 and a new 95 give 100, and once at 100 it stays 100 while
        // updates stay above 90. A 95 after an 80 is stored as 95.
        bufferPercentage = 100;
      } else {
        bufferPercentage = percent;
      }
      progressNotifier.bufferedPercent.set(bufferPercentage);
    }

    public void onSeekComplete(MediaPlayer mp) {
    }

    public void onCompletion(MediaPlayer mp) {
      L.t();
      // Polling stops and the saved position returns to 0, so a later play does not seek.
      // Listeners get a final progress at the full duration with 100 percent buffered.
      progressNotifier.stopNotifying();
      progressNotifier.currentPosition.set(0);
      int duration = progressNotifier.duration.get();
      notifyProgress(duration, 100, duration);

      playing = false;
      // completion
      notifyListeners(8);
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
      // The phase comes from prepared: an error before it counts as a prepare retry, and an error
      // after it as a playback retry.
      if (!prepared) {
        retryingPrepare = true;
        retryingPlay = false;
        L.w("MediaPlayer error during prepare [what=" + what + ", extra=" + extra + "]");
      } else {
        retryingPrepare = false;
        retryingPlay = true;
        L.w("MediaPlayer error during playback [what=" + what + ", extra=" + extra + "]");
      }

      boolean fatalError = what == MediaPlayer.MEDIA_ERROR_UNKNOWN
          && FATAL_ERROR_CODES.contains(extra);

      // retries is compared before it is incremented, so three errors are retried and the fourth
      // is reported, while a fatal code skips retries. Example: with retries at 3, the error is
      // reported and the count reset to 0.
      if (fatalError || retries++ >= 3) {
        L.w("Reporting MediaPlayer error");

        setInternalForceScreenOn(false);
        retryingPrepare = false;
        retryingPlay = false;
        retries = 0;

        // The retry flags were cleared first, so the queued stop is reported to listeners.
        stopVideo();
        notifyError(what, extra);
        return true;
      } else {
        L.w("Retrying MediaPlayer error [retry=" + retries + ", max=" + 3 + "]");
      }

      // Use the default media player on the next retry.
      enableAwfulPlayer = false;
      // Reloading keeps a non-live stream's known size and resumes it at the last polled position;
      // a live stream starts over.
      if (live) {
        loadLiveVideo(source);
      } else {
        loadVideo(source, progressNotifier.currentPosition.get());
      }

      return true;
    }

    public boolean onInfo(MediaPlayer mp, int what, int extra) {
      L.i("media player info " + Integer.toHexString(what) + " " + Integer.toHexString(extra));
      if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
        L.i("Buffering data from " + String.valueOf(source));
        setBuffering(true);
      }
      if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
        setBuffering(false);
      }
      // Returning false leaves the info marked as unhandled.
      return false;
    }

  }

  /**
   * Runs every player operation on one looper thread, in the order it was posted.
   */
  private class MediaPlayerThread extends Thread implements Handler.Callback {
    private Handler handler;
    private final ConditionVariable ready = new ConditionVariable();

    public void run() {
      Looper.prepare();
      handler = new Handler(this);
      // Opened only after the handler exists; init blocks on it.
      ready.open();
      Looper.loop();
    }

    public void prepare(MediaPlayer mediaPlayer, Uri uri) {
      Object[] args = { mediaPlayer, uri };
      handler.sendMessage(Message.obtain(handler, PREPARE, args));
    }

    public void playVideo() {
      handler.sendEmptyMessage(PLAY_VIDEO);
    }

    public void pauseVideo() {
      handler.sendEmptyMessage(PAUSE_VIDEO);
    }

    public void seekTo(int timeMs) {
      handler.sendMessage(Message.obtain(handler, SEEK_TO, timeMs, 0));
    }

    public void stopVideo() {
      handler.sendEmptyMessage(STOP_VIDEO);
    }

    public void quit() {
      handler.sendEmptyMessage(QUIT);
    }

    /**
     * Holds the same monitor as blockingStopVideo.
     */
    public synchronized boolean handleMessage(Message msg) {
      switch (msg.what) {
      case PREPARE:
        Object[] args = (Object[]) msg.obj;
        blockingPrepare((MediaPlayer) args[0], (Uri) args[1]);
        return true;
      case PLAY_VIDEO:
        blockingPlayVideo();
        return true;
      case PAUSE_VIDEO:
        blockingPauseVideo();
        return true;
      case SEEK_TO:
        blockingSeekTo(msg.arg1);
        return true;
      case STOP_VIDEO:
        blockingStopVideoInternal();
        return true;
      case QUIT:
        blockingStopVideoInternal();
        Looper.myLooper().quit();
        // Messages queued after QUIT are dropped without being handled.
        handler.removeCallbacksAndMessages(null);
        return true;
      }
      return false;
    }

    private static final int PREPARE = 1;
    private static final int PLAY_VIDEO = 2;
    private static final int PAUSE_VIDEO = 3;
    private static final int SEEK_TO = 4;
    private static final int STOP_VIDEO = 5;
    private static final int QUIT = 6;
  }

  /**
   * Polls the player on its own looper thread and holds the position, buffer percentage and
   * duration that other code reads.
   */
  private class ProgressNotifier extends Thread implements Handler.Callback {
    private Handler handler;

    /**
     * Written by load, seek, completion and buffering callbacks on other threads, hence atomics.
     */
    private final AtomicInteger currentPosition;
    private final AtomicInteger bufferedPercent;
    private final AtomicInteger duration;

    public ProgressNotifier() {
      this.currentPosition = new AtomicInteger();
      this.bufferedPercent = new AtomicInteger();
      this.duration = new AtomicInteger();
    }

    private final ConditionVariable ready = new ConditionVariable();

    public void run() {
      Looper.prepare();
      handler = new Handler(this);
      ready.open();
      Looper.loop();
    }

    public void startNotifying() {
      if (!live) {
        // Removing first keeps a single polling chain even when this is called repeatedly.
        handler.removeMessages(UPDATE_PROGRESS);
        handler.sendEmptyMessage(UPDATE_PROGRESS);
      }
    }

    public void stopNotifying() {
      if (!live) {
        handler.removeMessages(UPDATE_PROGRESS);
      }
    }

    public void quit() {
      handler.sendEmptyMessage(QUIT);
    }

    public boolean handleMessage(Message msg) {
      switch (msg.what) {
      case UPDATE_PROGRESS:
        MediaPlayer mediaPlayer = mediaPlayerRef.get();
        if (mediaPlayer != null) {
          try {
            int newPosition = mediaPlayer.getCurrentPosition();
            int newDuration = mediaPlayer.getDuration();

            duration.set(newDuration);
            // A zero reading is neither stored nor reported, so an early poll does not overwrite
            // the saved offset.
            if (newPosition > 0) {

              // Reset the retry count once playback has progressed past the
              // current time.
              if (newPosition > currentPosition.get()) {
                retries = 0;
              }
              currentPosition.set(newPosition);
              notifyProgress(newPosition, bufferedPercent.get(), newDuration);
            }
            // Reschedules itself every 1000 ms until stopNotifying removes it or the player is
            // gone. An IllegalStateException ends the chain because nothing is reposted.
            handler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 1000);
          } catch (IllegalStateException e) {
            L.w("Error calling mediaPlayer", e);
          }
        } else {
          stopNotifying();
        }

        return true;
      case QUIT:
        handler.removeCallbacksAndMessages(null);
        Looper.myLooper().quit();
        return true;
      }
      return false;
    }

    private static final int UPDATE_PROGRESS = 1;
    private static final int QUIT = 2;
  }

}
