package com.google.android.youtube.app.froyo.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.youtube.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The watch page against the stand-ins. */
public class WatchTest extends ScreenTestBase {

  private WatchActivity watch() {
    WatchActivity watch = start(WatchActivity.class, WatchActivity.createIntent(app(), "abc123"));
    waitFor(watch, "Lovely colours!");
    return watch;
  }

  @Test
  public void showsInfoRelatedAndCommentsAndLoadsTheVideo() {
    gdata.clearRequests();
    String screen = screenText(watch());
    assertTrue(screen, screen.contains("Sunset over the bay"));
    assertTrue(screen, screen.contains("Guitar lesson one"));
    assertTrue(screen, screen.contains("Where was this filmed?"));
    waitForRequest("GET", "videos/abc123");
  }

  @Test
  public void rateShareAndFlag() {
    signIn();
    WatchActivity watch = watch();
    watch.getWindow().getDecorView().findViewWithTag("like_button").performClick();
    waitForRequest("POST", "abc123/ratings");

    headerImageButtons(watch).get(1).performClick();
    Intent share = nextStarted(watch);
    assertTrue(share.toString(), share.toString().contains(Intent.ACTION_SEND)
        || share.toString().contains(Intent.ACTION_CHOOSER));

    headerImageButtons(watch).get(2).performClick();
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
    playlists.performItemClick(null, 1, 1);
    waitForRequest("POST", "users/default/favorites");

    headerImageButtons(watch).get(0).performClick();
    playlists = waitForList();
    playlists.performItemClick(null, 3, 3);
    waitForRequest("POST", "playlists/PL");
  }

  @Test
  public void aTooShortCommentIsRefusedAndAGoodOneIsPosted() {
    signIn();
    WatchActivity watch = watch();
    watch.showDialog(19);
    AlertDialog dialog = latestDialog();
    EditText edit = findEdit(dialog.getWindow().getDecorView());
    edit.setText(" a ");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(watch.getString(R.string.comment_too_short), ShadowToast.getTextOfLatestToast());
    assertFalse(requests("POST").toString().contains("abc123/comments"));

    watch.showDialog(19);
    edit.setText("Nice one");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitForRequest("POST", "abc123/comments");
  }

  private static View latestDialogView() {
    return org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
  }

  private static ListView waitForList() {
    for (int i = 0; i < 100; i++) {
      idle();
      ListView list = latestDialog().getListView();
      if (list == null) {
        list = findList(latestDialogView());
      }
      if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 3) {
        return list;
      }
    }
    throw new AssertionError("no playlists");
  }

  private static ListView findList(View view) {
    if (view instanceof ListView) {
      return (ListView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        ListView found = findList(((ViewGroup) view).getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private static EditText findEdit(View view) {
    if (view instanceof EditText) {
      return (EditText) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        EditText found = findEdit(((ViewGroup) view).getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
