/*
 * Builds every shared client once in onCreate, and the getters return those same instances. Two
 * thread pools back them: a four-thread request pool used by the HTTP-based clients and
 * authorizers, and a single background thread handed only to the +1 client, together with an
 * executor that runs work on the main thread. Order matters: the HTTP client and UriRewriter come
 * first, the user authorizer is built before the requesters and the +1 client that take it, and
 * requesters.init runs before the remaining clients are created.
 */
package com.google.android.youtube.app;

import android.accounts.AccountManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.SearchRecentSuggestions;

import com.google.android.youtube.core.Analytics;
import com.google.android.youtube.core.BaseApplication;
import com.google.android.youtube.core.async.DeviceAuthorizer;
import com.google.android.youtube.core.async.UserAuthorizer;
import com.google.android.youtube.core.client.AdsClient;
import com.google.android.youtube.core.client.DefaultAdsClient;
import com.google.android.youtube.core.client.DefaultImageClient;
import com.google.android.youtube.core.client.DefaultMusicClient;
import com.google.android.youtube.core.client.DefaultStatsClient;
import com.google.android.youtube.core.client.DefaultSubtitlesClient;
import com.google.android.youtube.core.client.GDataClient;
import com.google.android.youtube.core.client.ImageClient;
import com.google.android.youtube.core.client.MusicClient;
import com.google.android.youtube.core.client.StatsClient;
import com.google.android.youtube.core.client.SubtitlesClient;
import com.google.android.youtube.core.converter.XmlParser;
import com.google.android.youtube.core.player.YouTubePlayer;
import com.google.android.youtube.core.utils.SystemClock;
import com.google.android.youtube.core.utils.UriRewriter;
import com.google.android.youtube.core.utils.Util;
import com.google.android.youtube.plus1.PlusOneClient;
import com.google.android.youtube.plus1.SignedInListenerPlusOneClient;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The application: creates the app-wide clients once and joins them. Creating them sends no
 * request; every outgoing address goes through the {@link UriRewriter}.
 */
public class YouTubeApplication extends BaseApplication {

  private static final String DEVELOPER_KEY = "";
  private static final String CLIENT_ID = "android-phone";
  private static final String REV_SHARE_CLIENT_ID = "mvapp-android-phone";
  private static final String PLUS_ONE_DEVELOPER_KEY = "";

  private Analytics analytics;
  private UserAuthorizer userAuthorizer;
  private DefaultRequesters requesters;
  private MusicClient musicClient;
  private AdsClient adsClient;
  private StatsClient statsClient;
  private SubtitlesClient subtitlesClient;
  private PlusOneClient plusOneClient;
  private SearchRecentSuggestions recentSuggestions;
  private YouTubePlatformUtil platformUtil;

  @Override
  public void onCreate() {
    super.onCreate();
    analytics = new Analytics.LoggingAnalytics();
    platformUtil = new YouTubePlatformUtil();
    // Posts to the main looper, so work given to uiExecutor runs on the UI thread in posting
    // order.
    final Handler handler = new Handler(Looper.getMainLooper());
    Executor uiExecutor = new Executor() {
      public void execute(Runnable command) {
        handler.post(command);
      }
    };
    // Daemon threads do not keep the JVM from exiting; all pool threads share the name
    // app-background.
    ThreadFactory daemons = new ThreadFactory() {
      public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "app-background");
        thread.setDaemon(true);
        return thread;
      }
    };
    // Up to four requests run at once; further tasks wait in the pool's unbounded queue.
    ExecutorService requestExecutor = Executors.newFixedThreadPool(4, daemons);
    // Tasks on this executor run one at a time in submission order.
    ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor(daemons);
    HttpParams params = new BasicHttpParams();
    // Both timeouts are in milliseconds: 20 seconds to connect and 20 seconds of silence while
    // reading.
    HttpConnectionParams.setConnectionTimeout(params, 20000);
    HttpConnectionParams.setSoTimeout(params, 20000);
    SchemeRegistry schemes = new SchemeRegistry();
    schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
    // The thread-safe connection manager lets this one HttpClient be shared by the image client,
    // device authorizer and requesters across the pool threads.
    HttpClient httpClient =
        new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
    UriRewriter uriRewriter = new UriRewriter(getContentResolver());

    DeviceAuthorizer deviceAuthorizer =
        new DeviceAuthorizer(httpClient, requestExecutor, getPreferences(), uriRewriter);
    userAuthorizer = new UserAuthorizer(AccountManager.get(this), getPreferences(), requestExecutor);

    SystemClock clock = new SystemClock();
    // The image client is handed to the requesters rather than kept as a field, so it is reached
    // only through them.
    ImageClient imageClient = new DefaultImageClient(this, requestExecutor, httpClient, clock);
    // The 720p flag is read from the display once at startup: true when the longer side has at
    // least 1280 pixels.
    requesters = new DefaultRequesters(this, requestExecutor, httpClient, clock,
        new XmlParser(), platformUtil.screenMayPlay720P(this), false,
        YouTubePlayer.DEFAULT_MIME_TYPES, imageClient);
    // init hands the developer key and the client id to the DeviceAuthorizer.
    requesters.init(deviceAuthorizer, userAuthorizer,
        new AtomicReference<String>(DEVELOPER_KEY), CLIENT_ID);

    // An empty system country code falls back to US for the music client only; the other clients
    // take no country.
    String country = Util.getSystemCountryCode(this);
    musicClient = new DefaultMusicClient(requestExecutor, uriRewriter,
        country.length() == 0 ? "US" : country);
    adsClient = new DefaultAdsClient(requestExecutor, uriRewriter);
    statsClient = new DefaultStatsClient(requestExecutor, uriRewriter);
    subtitlesClient = new DefaultSubtitlesClient(requestExecutor, uriRewriter);
    // The +1 client gets both the main-thread executor and the single background executor, not the
    // request pool.
    plusOneClient = new SignedInListenerPlusOneClient(getPackageName(), PLUS_ONE_DEVELOPER_KEY,
        AccountManager.get(this), userAuthorizer, uiExecutor, backgroundExecutor);
    // Uses the provider's own authority and mode so saved queries land where the provider reads
    // them.
    recentSuggestions = new SearchRecentSuggestions(this, RecentSuggestionsProvider.AUTHORITY,
        RecentSuggestionsProvider.MODE);
  }

  public Analytics getAnalytics() {
    return analytics;
  }

  @Override
  public UserAuthorizer getUserAuthorizer() {
    return userAuthorizer;
  }

  public Requesters getRequesters() {
    return requesters;
  }

  /**
   * Returns the same object as getRequesters, since DefaultRequesters also serves as the
   * GDataClient.
   */
  public GDataClient getGDataClient() {
    return requesters;
  }

  public MusicClient getMusicClient() {
    return musicClient;
  }

  public AdsClient getAdsClient() {
    return adsClient;
  }

  public StatsClient getStatsClient() {
    return statsClient;
  }

  public SubtitlesClient getSubtitlesClient() {
    return subtitlesClient;
  }

  public PlusOneClient getPlusOneClient() {
    return plusOneClient;
  }

  public SearchRecentSuggestions getRecentSuggestions() {
    return recentSuggestions;
  }

  public String getRevShareClientId() {
    return REV_SHARE_CLIENT_ID;
  }

  public YouTubePlatformUtil getYouTubePlatformUtil() {
    return platformUtil;
  }
}
