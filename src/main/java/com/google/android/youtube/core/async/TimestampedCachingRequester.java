/*
 * Puts a time-bounded cache in front of a target requester. A fresh hit answers synchronously
 * without touching the target. A miss or a stale entry goes to the target, and its answer replaces
 * the cache entry. Errors are forwarded and never cached, and a stale entry is not served when the
 * target fails.
 */
package com.google.android.youtube.core.async;

import com.google.android.youtube.core.cache.Cache;
import com.google.android.youtube.core.utils.Clock;

/**
 * Answers from the cache while the stored value is younger than the age limit; otherwise asks the
 * target, stores the value stamped with the current time and delivers the bare value. This is the
 * only layer that stamps values: the target may hand back bare values.
 */
public final class TimestampedCachingRequester<K, V> implements Requester<K, V> {

  private final Cache<K, Timestamped<V>> cache;
  private final Requester<K, ?> target;
  private final Clock clock;
  private final long maxAgeMillis;

  private TimestampedCachingRequester(Cache<K, Timestamped<V>> cache, Requester<K, ?> target,
      Clock clock, long maxAgeMillis) {
    this.cache = cache;
    this.target = target;
    this.clock = clock;
    this.maxAgeMillis = maxAgeMillis;
  }

  /**
   * The public factory requires a target that answers with Timestamped values, while the private
   * constructor accepts any target; the callback below handles both kinds of answer.
   */
  public static <K, V> TimestampedCachingRequester<K, V> create(Cache<K, Timestamped<V>> cache,
      Requester<K, Timestamped<V>> target, Clock clock, long maxAgeMillis) {
    return new TimestampedCachingRequester<K, V>(cache, target, clock, maxAgeMillis);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void request(K request, final Callback<K, V> callback) {
    Timestamped<V> cached = cache.get(request);
    // Only strictly younger entries count: with a limit of 60000 and an entry stamped at 1000, a
    // read at 60999 hits and one at 61000 refetches.
    if (cached != null && clock.currentMillis() - cached.timestamp < maxAgeMillis) {
      callback.onResponse(request, cached.element);
      return;
    }
    ((Requester<K, Object>) target).request(request, new Callback<K, Object>() {
      @Override
      public void onResponse(K request, Object response) {
        // A stamped answer keeps its own timestamp; a bare one is stamped with the current time.
        Timestamped<V> value = response instanceof Timestamped
            ? (Timestamped<V>) response
            : new Timestamped<V>((V) response, clock.currentMillis());
        cache.put(request, value);
        callback.onResponse(request, value.element);
      }

      @Override
      public void onError(K request, Exception exception) {
        callback.onError(request, exception);
      }
    });
  }
}
