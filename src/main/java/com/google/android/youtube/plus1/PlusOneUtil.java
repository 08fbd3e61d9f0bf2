package com.google.android.youtube.plus1;

import android.content.Context;
import android.net.Uri;

import com.google.android.plus1.BasePlusOneStrings;
import com.google.android.plus1.PlusOne;
import com.google.android.plus1.PlusOnePerson;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.R;

/**
 * Manages the static resources needed to fill a +1 view.
 */
public final class PlusOneUtil {

  private static final Uri VIDEOS_PLUS_ONE_URI = Uri.parse("https://market.android.com/details");
  private static final Uri YOUTUBE_PLUS_ONE_URI = Uri.parse("http://www.youtube.com/watch");

  /**
   * String IDs for zero, one and many +1s, in that order.
   */
  private static final BasePlusOneStrings.PlusOneStringResources RESOURCES =
      new BasePlusOneStrings.PlusOneStringResources(
          R.string.no_plus_ones, R.string.one_plus_one, R.string.more_plus_ones);

  private PlusOneUtil() {
  }

  public static CharSequence makeAnnotationString(Context context, PlusOne plusOne) {
    return BasePlusOneStrings.makeAnnotationString(context, RESOURCES, plusOne);
  }

  /**
   * Returns the text that should be displayed for a Badge, built from the number of friends
   * who +1'd and whether the user +1'd. With a single friend, the friend's display name is used.
   *
   * @param context A {@link Context} used to create the strings.
   * @param plusOne The {@link PlusOne} object to use to figure out the return value.
   * @return A string representing the state of the {@link PlusOne} object, or null if neither
   *     the user nor any friend +1'd.
   */
  public static CharSequence makeBadgeAnnotationString(Context context, PlusOne plusOne) {
    // A null friend set counts as zero friends.
    int friendCount = plusOne.plusOneFriends == null ? 0 : plusOne.plusOneFriends.size();
    String formatString;
    if (friendCount == 0) {
      // Returns null when neither the user nor any friend +1'd, so callers must handle null.
      formatString = plusOne.value ? context.getString(R.string.self_plus_one) : null;
    } else if (friendCount == 1) {
      // Takes the only element whatever the collection type.
      PlusOnePerson person = plusOne.plusOneFriends.toArray(new PlusOnePerson[1])[0];
      // Both single-friend strings take the friend's display name as their argument.
      int stringResId = plusOne.value ? R.string.self_and_one_friend_plus_ones
          : R.string.self_plus_one_with_name;
      formatString = context.getString(stringResId, person.displayName);
    } else {
      int formatId = plusOne.value ? R.string.self_and_count_friend_plus_ones
          : R.string.count_friend_plus_ones;
      // The count itself is the format argument, e.g. 3 friends formats with 3.
      formatString = context.getString(formatId, friendCount);
    }
    return formatString;
  }

  public static Uri makePlusOneUri(Video video) {
    return video.isMovie() ?
        VIDEOS_PLUS_ONE_URI.buildUpon().appendQueryParameter("id", "movie-" + video.id).build()
        : YOUTUBE_PLUS_ONE_URI.buildUpon().appendQueryParameter("v", video.id).build();
  }
}
