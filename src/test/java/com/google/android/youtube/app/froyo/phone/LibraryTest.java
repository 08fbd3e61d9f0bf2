/*
 * Covers the library screens: a playlist, My channel with its playlists, uploads and
 * subscriptions, favorites, watch later, categories, a channel, settings and the options menu.
 * Each test starts a screen with the ScreenTestBase helpers, waits for text from the GDataServer,
 * and acts through rows, toolbars and dialogs. It then checks either the next started intent or
 * the HTTP method and path the server logged. Tests that need an account call signIn first, and
 * the My channel tests also call bindUploadService before starting the activity so its bind to
 * UploadService is answered.
 */
package com.google.android.youtube.app.froyo.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.youtube.R;
import com.google.android.youtube.app.adapter.PlaylistsAdapter;
import com.google.android.youtube.core.transfer.UploadService;
import com.google.android.youtube.core.ui.Workspace;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

/** Playlists, My channel, Favorites, Watch later, Browse, Channel, Settings and the menu. */
public class LibraryTest extends ScreenTestBase {

  @Test
  public void aPlaylistListsItsVideosAndPlaysAllFromARow() {
    PlaylistActivity playlist = start(PlaylistActivity.class, PlaylistActivity.createIntent(app(),
        Uri.parse("http://gdata.youtube.com/feeds/api/playlists/PL1"), false));
    String screen = waitFor(playlist, "Mountain trail run");
    assertTrue(screen, screen.contains("Sunset over the bay"));
    // Clicking the second row should start WatchActivity with the playlist start position set to
    // that row's index.
    clickRow(playlist, R.id.playlist, 1);
    Intent watch = nextStarted(playlist);
    assertEquals(WatchActivity.class.getName(), watch.getComponent().getClassName());
    assertEquals(1, watch.getIntExtra("playlist_start_position", -1));
  }

  /** My channel binds the upload service; Robolectric hands it the real one. */
  private static void bindUploadService() {
    // A sticky broadcast is in place before the service is created, so any receiver registered for
    // battery changes gets a current intent at once.
    app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
    UploadService service = Robolectric.buildService(UploadService.class).create().get();
    // After this, a bindService to UploadService gets the binder the real service returned from
    // onBind.
    org.robolectric.Shadows.shadowOf(app()).setComponentNameAndServiceForBindService(
        new ComponentName(app(), UploadService.class),
        service.onBind(new Intent(app(), UploadService.class)));
  }

  @Test
  public void myChannelTabsCreatePlaylistAndOpenASubscription() {
    signIn();
    bindUploadService();
    MyChannelActivity channel = start(MyChannelActivity.class, MyChannelActivity.createIntent(app()));
    // Each waitFor covers one tab's content: the user name, a playlist and an upload.
    assertTrue(waitFor(channel, "bob").contains("bob"));
    assertTrue(waitFor(channel, "Road trip").contains("Road trip"));
    assertTrue(waitFor(channel, "Bread baking at home").contains("Bread baking at home"));
    // The playlist row gets its videos' thumbnails stacked in place of the placeholder.
    PlaylistsAdapter playlists = ReflectionHelpers.getField(channel, "playlistsAdapter");
    Bitmap placeholder = ReflectionHelpers.getField(playlists, "stackPlaceholder");
    // Thumbnails load in the background, so idle repeats up to 40 times while the row still shows
    // the placeholder bitmap; each thumbnail call builds a fresh row for position 2.
    for (int i = 0; i < 40 && placeholder == thumbnail(playlists, 2); i++) {
      idle();
    }
    // The final image must be neither the placeholder nor the missing-thumbnail bitmap, so the
    // stacked thumbnails were actually produced.
    assertNotSame(placeholder, thumbnail(playlists, 2));
    assertNotSame(ReflectionHelpers.getField(playlists, "missingThumbnail"), thumbnail(playlists, 2));

    // A name of only spaces must be rejected: after confirming, no playlist POST may appear in the
    // log.
    channel.showDialog(20);
    EditText name = (EditText) latestDialog().findViewById(R.id.name);
    name.setText("   ");
    latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertFalse(requests("POST").toString().contains("users/default/playlists"));
    // showDialog reuses the managed dialog, so the name field found earlier is the one shown
    // again.
    channel.showDialog(20);
    name.setText("Holidays");
    latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitForRequest("POST", "users/default/playlists");

    // The subscription row is expected to open the channel on its uploads tab.
    clickRow(channel, R.id.subscriptions, 0);
    Intent open = nextStarted(channel);
    assertEquals(ChannelActivity.class.getName(), open.getComponent().getClassName());
    assertEquals(R.id.uploads, open.getIntExtra("selected_tab_id", 0));
  }

  private static Bitmap thumbnail(PlaylistsAdapter adapter, int position) {
    ImageView view = (ImageView) adapter.getView(position, null, null).findViewById(R.id.thumbnail);
    return ((BitmapDrawable) view.getDrawable()).getBitmap();
  }

  @Test
  public void myChannelDeletesAndEditsAnUpload() {
    signIn();
    bindUploadService();
    MyChannelActivity channel = start(MyChannelActivity.class,
        MyChannelActivity.createIntent(app(), R.id.uploads));
    waitFor(channel, "Bread baking at home");
    clickToolbarItem(channel, R.id.uploads, 0, channel.getString(R.string.delete_upload_button));
    // The delete needs a positive confirmation before the DELETE request is sent.
    latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitForRequest("DELETE", "users/default/uploads/");

    clickToolbarItem(channel, R.id.uploads, 0, channel.getString(R.string.edit_video_button));
    Intent edit = nextStarted(channel);
    // The edit intent is only recorded by Robolectric, so the editor is started from it by hand.
    EditVideoActivity editor = start(EditVideoActivity.class, edit);
    ((EditText) editor.findViewById(R.id.edit_title)).setText("New title");
    editor.findViewById(R.id.save).performClick();
    waitForRequest("PUT", "users/default/uploads/");
    idle();
    // After the PUT, the editor is expected to finish itself.
    assertTrue(editor.isFinishing());
  }

  @Test
  public void myChannelUploadsAPickedVideo() throws Exception {
    signIn();
    org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(
        android.os.Environment.MEDIA_MOUNTED);
    bindUploadService();
    MyChannelActivity channel = start(MyChannelActivity.class,
        MyChannelActivity.createIntent(app(), R.id.uploads));
    waitFor(channel, "Bread baking at home");
    clickText(channel.getWindow().getDecorView(), channel.getString(R.string.upload));
    Intent picker = org.robolectric.Shadows.shadowOf(channel).getNextStartedActivityForResult()
        .intent;
    assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
    java.io.File video = new java.io.File(app().getCacheDir(), "kayak-day.mp4");
    // Writes a non-empty file into the cache directory to serve as the picked video, returned as a
    // file Uri through receiveResult.
    java.nio.file.Files.write(video.toPath(), new byte[123457]);
    org.robolectric.Shadows.shadowOf(channel).receiveResult(picker, android.app.Activity.RESULT_OK,
        new Intent().setData(Uri.fromFile(video)));
    ((android.widget.RadioButton) latestDialog().findViewById(R.id.on_any_network)).setChecked(true);
    latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitForRequest("PUT", "uploads.gdata.youtube.com/upload/");
  }

  @Test
  public void favoritesAndWatchLaterListAndRemove() {
    signIn();
    MyFavoritesActivity favorites = start(MyFavoritesActivity.class,
        MyFavoritesActivity.createIntent(app()));
    // Each list is checked for two titles before the first row's remove action is chosen from its
    // toolbar, which must send a DELETE to the matching feed.
    assertTrue(waitFor(favorites, "Guitar lesson one").contains("Sunset over the bay"));
    clickToolbarItem(favorites, R.id.playlist, 0, favorites.getString(R.string.remove_favorite));
    waitForRequest("DELETE", "users/default/favorites/");

    WatchLaterActivity later = start(WatchLaterActivity.class,
        WatchLaterActivity.createIntent(app()));
    assertTrue(waitFor(later, "Mountain trail run").contains("Sunset over the bay"));
    clickToolbarItem(later, R.id.playlist, 0, later.getString(R.string.remove_watch_later_button));
    waitForRequest("DELETE", "users/default/watch_later/");
  }

  @Test
  public void browseOpensACategorysVideos() {
    CategoriesActivity browse = start(CategoriesActivity.class, CategoriesActivity.createIntent(app()));
    waitFor(browse, "Music");
    // Clicking the first category loads its videos in the same activity, and the request must
    // target that category's most-popular feed.
    clickRow(browse, R.id.categories, 0);
    String screen = waitFor(browse, "Guitar lesson one");
    assertTrue(screen, screen.contains("Guitar lesson one"));
    waitForRequest("GET", "standardfeeds/most_popular_Music");
  }

  @Test
  public void channelShowsTheChosenTab() {
    ChannelActivity channel = start(ChannelActivity.class,
        ChannelActivity.createIntent(app(), "alice", R.id.favorites, null));
    String screen = waitFor(channel, "Guitar lesson one");
    assertTrue(screen, screen.contains("alice"));
    Workspace workspace = (Workspace) channel.findViewById(R.id.workspace);
    // The tab id passed in the intent must be the selected child of the Workspace.
    assertEquals(R.id.favorites, workspace.getChildAt(workspace.getSelectedTabIndex()).getId());
  }

  @Test
  public void settingsWriteThePreferencesTheAppReads() {
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    android.preference.ListPreference policy =
        (android.preference.ListPreference) settings.findPreference("upload_policy");
    // Setting the value through the preference must persist it under upload_policy in the shared
    // preferences file named youtube, the same file signIn writes the account to.
    policy.setValue(settings.getString(R.string.any));
    assertEquals(settings.getString(R.string.any), app().getSharedPreferences("youtube", 0)
        .getString("upload_policy", null));
  }

  @Test
  public void theOptionsMenuGoesToEachTarget() {
    HomeActivity home = start(HomeActivity.class, HomeActivity.createIntent(app()));
    // items and targets are parallel arrays: each menu id must be handled and must start the class
    // at the same index.
    int[] items = {R.id.menu_browse, R.id.menu_my_channel, R.id.menu_settings};
    Class<?>[] targets = {CategoriesActivity.class, MyChannelActivity.class,
        SettingsActivity.class};
    for (int i = 0; i < items.length; i++) {
      MenuItem item = new RoboMenuItem(items[i]);
      assertTrue(home.onOptionsItemSelected(item));
      assertEquals(targets[i].getName(), nextStarted(home).getComponent().getClassName());
    }
    CategoriesActivity browse = start(CategoriesActivity.class, CategoriesActivity.createIntent(app()));
    // Browse's home item must start HomeActivity.
    browse.onOptionsItemSelected(new RoboMenuItem(R.id.menu_home));
    assertEquals(HomeActivity.class.getName(), nextStarted(browse).getComponent().getClassName());
  }
}
