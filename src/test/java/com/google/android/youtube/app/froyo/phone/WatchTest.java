/*
 * Drives WatchActivity end to end under Robolectric. watch() records every MediaPlayer the page
 * creates in players, fakes the surface becoming available and waits until the page shows its
 * loaded text. play(n) then pushes the n-th player through prepare and a size report and returns
 * the URI it plays, so tests can check which media was fetched. Tests that post, delete or rate
 * first sign in, act through header buttons or dialogs, and then wait for the matching HTTP
 * request recorded by the gdata server from the base class. Dialog steps rely on latestDialogView
 * and waitForList always picking the newest dialog.
 */
package com.google.android.youtube.app.froyo.phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.youtube.R;
import com.google.android.youtube.core.player.AwfulPlayer;
import com.google.android.youtube.core.player.PlayerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The watch page against the stand-ins. */
public class WatchTest extends ScreenTestBase {

  /** The MediaPlayers the page creates, in order; Robolectric's shadow plays 10 s of anything. */
  private final List<MediaPlayer> players =
      Collections.synchronizedList(new ArrayList<MediaPlayer>());

  /**
   * The default page is for video id "abc123", which the tests later look for in request paths and
   * media URIs.
   */
  private WatchActivity watch() {
    return watch(WatchActivity.createIntent(app(), "abc123"));
  }

  private WatchActivity watch(Intent intent) {
    // Both hooks are static on ShadowMediaPlayer, so they are set before start; otherwise the
    // page's first player could be created without being recorded in players.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
    WatchActivity watch = start(WatchActivity.class, intent);
    SurfaceView surface = ((PlayerView) watch.findViewById(R.id.player)).getSurfaceView();
    // Robolectric never creates a surface by itself, so every callback registered on the fake
    // holder is told surfaceCreated by hand. This runs after start so the page's own callbacks are
    // already registered.
    for (SurfaceHolder.Callback callback
        : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
      callback.surfaceCreated(surface.getHolder());
    }
    // Every test therefore begins from a fully loaded page rather than one still fetching.
    waitFor(watch, "Lovely colours!");
    return watch;
  }

  /** Lets the n-th player (from 1) prepare and report its size; its URI source once it plays. */
  private String play(int n) {
    // Players are created asynchronously, so the looper is idled until the n-th one exists and is
    // prepared. waitUntil gives up without an error, so the lines below then fail if it never
    // happens.
    waitUntil(() -> players.size() >= n && shadowOf(players.get(n - 1)).isPrepared());
    MediaPlayer mp = players.get(n - 1);
    // The shadow never reports a size, so the listener the page registered is read from
    // MediaPlayer's private field and called with 640 by 360, as a device would report it.
    ReflectionHelpers.<MediaPlayer.OnVideoSizeChangedListener>getField(mp,
        "mOnVideoSizeChangedListener").onVideoSizeChanged(mp, 640, 360);
    waitUntil(mp::isPlaying);
    assertTrue(mp.isPlaying());
    // String.valueOf turns a null source into "null", so the callers' startsWith and contains
    // checks fail with a readable message instead of throwing.
    return String.valueOf(shadowOf(mp).getSourceUri());
  }

  @Test
  public void showsInfoRelatedAndCommentsAndPlaysTheVideo() {
    // Requests are cleared first so that waitForRequest only matches fetches made by this page.
    gdata.clearRequests();
    String screen = screenText(watch());
    assertTrue(screen, screen.contains("Sunset over the bay"));
    assertTrue(screen, screen.contains("Guitar lesson one"));
    assertTrue(screen, screen.contains("Where was this filmed?"));
    waitForRequest("GET", "videos/abc123");
    String source = play(1);
    // The URI must start with the local server's base for that host followed by the media path for
    // abc123.
    assertTrue(source, source.startsWith(gdata.getBase("gdata.youtube.com") + "/media/abc123/"));
  }

  @Test
  public void withTheFileBackedPlayerTheStreamIsFetchedIntoAFileAndPlayed() throws Exception {
    // commit writes the flag synchronously, so it is stored before the page starts.
    app().getSharedPreferences("youtube", 0).edit().putBoolean("enableAwfulPlayer", true).commit();
    ConnectivityManager network =
        (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    // A sticky broadcast carrying the current network info also reaches receivers registered
    // later, so the page gets the connection state as soon as it registers.
    app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
        .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network.getActiveNetworkInfo()));
    gdata.clearRequests();
    watch();
    play(1);
    assertTrue(players.get(0) instanceof AwfulPlayer);
    // filePath is a private field of the player, so it is read by reflection.
    String file = ReflectionHelpers.getField(players.get(0), "filePath");
    // The first media request is reduced to a path: the regex strips "GET /" and everything from
    // the first "?". For example, "GET /media/abc123/a.mp4?x=1" becomes "media/abc123/a.mp4",
    // which is resolved under stubs/data to find the bytes that were served.
    String stream = requests("/media/abc123/").get(0).replaceAll("GET /|\\?.*", "");
    // Byte-for-byte equality shows the player's file holds the whole stream that was requested.
    assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data", stream)),
        Files.readAllBytes(Paths.get(file)));
  }

  @Test
  public void aRememberedAccountSeesThePlusOneButton() {
    signIn();
    // The token is stored for the remembered account under this token type before any screen
    // opens.
    AccountManager.get(app()).setAuthToken(new Account(ACCOUNT, "com.google"), "Manage your +1's",
        "token");
    // The home screen is opened and fully loaded before the watch page.
    waitFor(start(HomeActivity.class, HomeActivity.createIntent(app())), "Sunset over the bay");
    View button = watch().findViewById(R.id.plus1_button);
    assertEquals(View.VISIBLE, button.getVisibility());
  }

  @Test
  public void playAllPlaysThePlaylistInTurn() {
    // The playlist starts at index 0. The entries played are abc123 first and ghi789 second.
    watch(WatchActivity.createPlaylistIntent(app(),
        Uri.parse("http://gdata.youtube.com/feeds/api/playlists/PL1"), 0, false));
    String first = play(1);
    assertTrue(first, first.contains("/media/abc123/"));
    // Firing completion on the first player makes the page move on and create a second
    // MediaPlayer, hence play(2).
    shadowOf(players.get(0)).invokeCompletionListener();
    String next = play(2);
    assertTrue(next, next.contains("/media/ghi789/"));
  }

  @Test
  public void aFavoriteIsRemovedFromFavorites() {
    signIn();
    WatchActivity watch = watch(WatchActivity.createFavoriteIntent(app(), "abc123",
        Uri.parse("http://gdata.youtube.com/feeds/api/users/default/favorites/f1")));
    // Header image button 0 opens the list dialog. On a page opened from favorites, item 1 issues
    // the DELETE for that favorite's entry.
    headerImageButtons(watch).get(0).performClick();
    // The click passes position 1 and id 1, the same row the add test uses for favorites.
    waitForList().performItemClick(null, 1, 1);
    waitForRequest("DELETE", "users/default/favorites/f1");
  }

  @Test
  public void rateShareAndFlag() {
    signIn();
    WatchActivity watch = watch();
    // The like control is found by its view tag rather than by an id.
    watch.getWindow().getDecorView().findViewWithTag("like_button").performClick();
    waitForRequest("POST", "abc123/ratings");

    // Header image buttons are used by index: 1 starts a share intent, and 2 opens a dialog whose
    // flag entry starts an ACTION_VIEW intent.
    headerImageButtons(watch).get(1).performClick();
    Intent share = nextStarted(watch);
    // Either a direct send or a chooser wrapping it is accepted.
    assertTrue(share.toString(), share.toString().contains(Intent.ACTION_SEND)
        || share.toString().contains(Intent.ACTION_CHOOSER));

    headerImageButtons(watch).get(2).performClick();
    // The looper is idled so the dialog is showing before its text is searched and clicked.
    idle();
    clickText(latestDialogView(), watch.getString(R.string.flag));
    assertEquals(Intent.ACTION_VIEW, nextStarted(watch).getAction());
  }

  @Test
  public void addToFavoritesAndToAPlaylist() {
    signIn();
    WatchActivity watch = watch();
    headerImageButtons(watch).get(0).performClick();
    ListView playlists = waitForList();
    // Position 1 adds the video to favorites. Position 3 below adds it to a playlist, whose
    // request path contains "playlists/PL".
    playlists.performItemClick(null, 1, 1);
    waitForRequest("POST", "users/default/favorites");

    // The button is clicked again because the list dialog closed after the first choice.
    headerImageButtons(watch).get(0).performClick();
    playlists = waitForList();
    playlists.performItemClick(null, 3, 3);
    waitForRequest("POST", "playlists/PL");
  }

  @Test
  public void aTooShortCommentIsRefusedAndAGoodOneIsPosted() {
    signIn();
    WatchActivity watch = watch();
    // The dialog with id 19 holds the comment field.
    watch.showDialog(19);
    AlertDialog dialog = latestDialog();
    EditText edit =
        (EditText) find(dialog.getWindow().getDecorView(), view -> view instanceof EditText);
    // " a " is rejected: the too-short toast shows and no POST to the comments path is recorded.
    edit.setText(" a ");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertTrue(ShadowToast.showedToast(watch.getString(R.string.comment_too_short)));
    assertFalse(requests("POST").toString().contains("abc123/comments"));

    // Managed dialogs are cached by id, so showDialog(19) reshows the same dialog and the edit and
    // dialog references stay valid.
    watch.showDialog(19);
    edit.setText("Nice one");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitForRequest("POST", "abc123/comments");
  }

  /** Runs the main looper until {@code condition} holds or 10 s pass. */
  private static void waitUntil(BooleanSupplier condition) {
    // The condition is checked before each idle, so a condition that already holds costs no
    // idling. When the rounds run out the loop ends silently and leaves the failure to the caller.
    for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
      idle();
    }
  }

  private static View latestDialogView() {
    // Takes the most recently created dialog, so it follows whichever dialog the last click
    // opened.
    return org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
  }

  private static ListView waitForList() {
    // The list is looked up again on each of up to 100 idles, because the dialog's list view or
    // its adapter can appear or fill later.
    for (int i = 0; i < 100; i++) {
      idle();
      ListView list = (ListView) find(latestDialogView(), view -> view instanceof ListView);
      // More than three rows are required because the tests click positions up to 3.
      if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 3) {
        return list;
      }
    }
    throw new AssertionError("no playlists");
  }
}
