package com.google.android.youtube.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.GDataRequests;
import com.google.android.youtube.core.cache.InMemoryLruCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContainsPathSegmentTest {

  @Test
  public void filteringACacheDropsOnlyRequestsWithTheSegment() {
    InMemoryLruCache<GDataRequest, String> cache = new InMemoryLruCache<GDataRequest, String>(10);
    GDataRequest uploads = GDataRequests.getUploadsRequest("someone");
    GDataRequest favorites = GDataRequests.getFavoritesRequest("someone");
    GDataRequest video = GDataRequests.getVideoRequest("myuploads");
    cache.put(uploads, "u");
    cache.put(favorites, "f");
    cache.put(video, "v");

    cache.filter(new ContainsPathSegment("uploads"));

    assertNull(cache.get(uploads));
    assertEquals("f", cache.get(favorites));
    // Only whole segments match.
    assertEquals("v", cache.get(video));
  }
}
