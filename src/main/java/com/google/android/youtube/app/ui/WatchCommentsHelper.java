/*
 * Shows a video's comments with an add-comment field as the list header, and posts new comments.
 * The constructor wires that field either as a click target that authenticates and then shows
 * dialog 19, or as an inline editor that submits on a key-event editor action. reset(Video) loads
 * the video's comments, shows a comments-disabled message, or empties the list. submitComment
 * needs at least two characters after trimming, then authenticates, and AddCommentVideoAction
 * posts to the current video's comments URI and inserts the returned comment at the top. The video
 * field is state shared with that posting path, so reset(video) has to come before any submit.
 */
package com.google.android.youtube.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.app.Requesters;
import com.google.android.youtube.app.adapter.CommentListAdapter;
import com.google.android.youtube.core.Analytics;
import com.google.android.youtube.core.ErrorHelper;
import com.google.android.youtube.core.async.ActivityCallback;
import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.GDataRequests;
import com.google.android.youtube.core.async.Requester;
import com.google.android.youtube.core.async.UserAuthorizer;
import com.google.android.youtube.core.model.Comment;
import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.model.UserAuth;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.ui.DefaultAuthenticatee;
import com.google.android.youtube.core.ui.PagedListView;
import com.google.android.youtube.core.ui.PagedViewHelper;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.R;

import org.apache.http.HttpStatus;

public class WatchCommentsHelper implements View.OnClickListener, TextView.OnEditorActionListener {

  private final Activity activity;
  private final EditText commentEdit;
  private final PagedViewHelper<Comment> commentsHelper;
  private final CommentListAdapter commentsAdapter;
  private final Requester<GDataRequest, Comment> addCommentRequester;
  private final Requester<GDataRequest, Page<Comment>> commentsRequester;
  private final PagedListView comments;

  private final UserAuthorizer userAuthorizer;
  private final Analytics analytics;

  /**
   * Set by reset; AddCommentVideoAction reads commentsUri from it when the post is sent, not when
   * the text was typed.
   */
  private Video video;

  public WatchCommentsHelper(Activity activity, PagedListView commentsView, Requesters requesters,
      UserAuthorizer userAuthorizer, Analytics analytics, boolean showCommentDialog) {
    this.activity = Preconditions.checkNotNull(activity);
    this.commentsRequester = Preconditions.checkNotNull(requesters.getCommentsRequester());
    this.addCommentRequester = Preconditions.checkNotNull(requesters.getAddCommentRequester());
    this.userAuthorizer = Preconditions.checkNotNull(userAuthorizer);
    this.analytics = Preconditions.checkNotNull(analytics);
    this.comments = commentsView;

    // Inflated with the list as parent for layout params but not attached; it becomes the list
    // header below.
    View addCommentButton = activity.getLayoutInflater().inflate(R.layout.add_comment_button,
        commentsView, false);
    commentEdit = (EditText) addCommentButton.findViewById(R.id.add_comment);
    // In dialog mode a tap starts authentication; in inline mode the field is edited in place and
    // its keyboard is hidden when focus leaves.
    if (showCommentDialog) {
      commentEdit.setOnClickListener(this);
    } else {
      commentEdit.setOnEditorActionListener(this);
      commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
          // Hide the soft keyboard when the field loses focus.
          if (!hasFocus) {
            InputMethodManager mgr =
                (InputMethodManager) WatchCommentsHelper.this.activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(commentEdit.getApplicationWindowToken(), 0);
          }
        }
      });
    }
    commentsView.addHeaderView(addCommentButton);
    commentsAdapter = new CommentListAdapter(activity);
    commentsHelper = new PagedViewHelper<Comment>(activity, commentsView,
        commentsAdapter, commentsRequester);
  }

  public void reset() {
    reset(null);
  }

  public void reset(Video video) {
    this.video = video;
    if (video != null) {
      // A video without a comments URI hides the field and shows the disabled message in place of
      // loading.
      if (video.commentsUri != null) {
        commentEdit.setVisibility(View.VISIBLE);
        commentsHelper.init(GDataRequests.getCommentsRequest(video.commentsUri));
      } else {
        commentEdit.setVisibility(View.GONE);
        comments.showEmpty(activity.getString(R.string.comments_disabled));
      }

    } else {
      // With no video the field is hidden and the list is set empty.
      commentEdit.setVisibility(View.GONE);
      commentsHelper.initEmpty();
    }
  }

  public Dialog onCreateDialog() {
    LayoutInflater inflater = activity.getLayoutInflater();
    // The same edit box serves each showing of this dialog; Post submits its text, and Cancel
    // clears it.
    final EditText editBox = (EditText) inflater.inflate(R.layout.add_comment_dialog, null, false);
    AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.comment_dialog_title)
        .setPositiveButton(activity.getString(R.string.comment_post_button),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                submitComment(editBox);
              }
            }).setNegativeButton(activity.getString(android.R.string.cancel),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                editBox.setText(null);
              }
            }).create();
    // Sets the edit box as the dialog's content with 5 pixels of spacing on each side.
    dialog.setView(editBox, 5, 5, 5, 5);
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {

      public void onShow(DialogInterface dialog) {
        // On show, focuses the box and asks for the soft keyboard, if the input service is
        // available.
        editBox.requestFocus();
        InputMethodManager imm =
            (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
          imm.showSoftInput(editBox, InputMethodManager.SHOW_IMPLICIT);
        }
      }
    });

    return dialog;
  }

  public void onClick(View v) {
    // The dialog is shown only after authentication succeeds; DefaultAuthenticatee supplies the
    // other outcomes.
    userAuthorizer.authenticate(activity, new DefaultAuthenticatee(activity) {
      @Override
      public void onAuthenticated(UserAuth auth) {
        activity.showDialog(19);
      }
    });
  }

  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    boolean handled = false;
    // Only actions that come with a KeyEvent submit; an IME action with a null event returns false
    // and is left to default handling.
    if (event != null) {
      submitComment(commentEdit);
      commentEdit.clearFocus();
      handled = true;
    }

    return handled;
  }

  private void submitComment(EditText editText) {
    String comment = editText.getText().toString().trim();

    // Example: " a " trims to "a", length 1, so a toast is shown and the field is set to "a"; "ok"
    // has length 2 and is posted.
    if (comment.length() >= 2) {
      userAuthorizer.authenticate(activity, new AddCommentVideoAction(comment));
      // The field is cleared at once, before authentication or the post finish, so a failed post
      // does not bring the text back.
      editText.setText(null);
    } else {
      ErrorHelper.showToast(activity, R.string.comment_too_short);
      editText.setText(comment);
    }
  }

  /**
   * Serves as both authentication target and request callback, so one object carries the comment
   * text through both steps.
   */
  private class AddCommentVideoAction extends DefaultAuthenticatee implements
      Callback<GDataRequest, Comment> {
    private final String comment;

    public AddCommentVideoAction(String comment) {
      super(activity);
      this.comment = comment;
      // Tracked on construction, so it counts each accepted submit, whatever the outcome of
      // authentication or posting.
      analytics.trackEvent("Comment");
    }

    @Override
    public void onAuthenticated(UserAuth auth) {
      // Builds the post from the current video and the fresh auth; the ActivityCallback wraps this
      // object for the result.
      addCommentRequester.request(GDataRequests.getAddCommentRequest(video.commentsUri, auth,
          comment), new ActivityCallback<GDataRequest, Comment>(activity, this));
    }

    public void onError(GDataRequest request, Exception exception) {
      // HTTP 403 shows the "cannot post now" message; any other error, or a null exception, shows
      // the generic one.
      if (exception != null && ErrorHelper.isHttpException(exception, HttpStatus.SC_FORBIDDEN)) {
        ErrorHelper.showToast(activity, R.string.error_posting_comment_now);
      } else {
        ErrorHelper.showToast(activity, R.string.error_posting_comment);
      }
    }

    public void onResponse(GDataRequest request, Comment response) {
      Toast.makeText(activity, R.string.comment_done, Toast.LENGTH_SHORT).show();
      // The new comment goes to the adapter's first position without reloading the list.
      commentsAdapter.insert(0, response);
    }

  }

}
