/*
 * Decorates a requester so that a successful answer first clears related cache entries and then
 * reaches the caller; subclasses only choose the predicate. Two predicates over GDataRequest keys
 * are provided: one matches on path equality, the other on a path-segment prefix.
 */
package com.google.android.youtube.core.async;

import com.google.android.youtube.core.cache.Cache;
import com.google.android.youtube.core.utils.Predicate;

import java.util.List;

/**
 * After the target succeeds, drops the cache entries that the filter for that request and
 * response matches, then forwards the response. Errors are only forwarded.
 */
public abstract class EvictingRequester<R, E, K> implements Requester<R, E> {

  private final Cache<K, ?> cache;
  private final Requester<R, E> target;

  public EvictingRequester(Cache<K, ?> cache, Requester<R, E> target) {
    this.cache = cache;
    this.target = target;
  }

  /**
   * Called once per successful answer, with that answer, before the callback; the response may be
   * ignored, as both subclasses here do.
   */
  protected abstract Predicate<K> getFilter(R request, E response);

  @Override
  public void request(R request, final Callback<R, E> callback) {
    target.request(request, new Callback<R, E>() {
      @Override
      public void onResponse(R request, E response) {
        // Runs before forwarding, so the caller already sees the cache without the matched
        // entries.
        cache.filter(getFilter(request, response));
        callback.onResponse(request, response);
      }

      @Override
      public void onError(R request, Exception exception) {
        callback.onError(request, exception);
      }
    });
  }

  /** Drops the cached requests whose URI path equals the request's; the query is ignored. */
  public static class GDataRequestUriPathEvicter<E>
      extends EvictingRequester<GDataRequest, E, GDataRequest> {

    public GDataRequestUriPathEvicter(Cache<GDataRequest, ?> cache,
        Requester<GDataRequest, E> target) {
      super(cache, target);
    }

    @Override
    protected Predicate<GDataRequest> getFilter(GDataRequest request, E response) {
      // Only the path is compared, so cached entries for any account, query or body on that path
      // all match.
      final String path = request.uri.getPath();
      return new Predicate<GDataRequest>() {
        @Override
        public boolean apply(GDataRequest key) {
          // A request with no path matches nothing.
          return path != null && path.equals(key.uri.getPath());
        }
      };
    }
  }

  /** Drops the cached requests whose URI path is a segment-wise prefix of the request's path. */
  public static class GDataRequestUriPrefixEvicter<E>
      extends EvictingRequester<GDataRequest, E, GDataRequest> {

    public GDataRequestUriPrefixEvicter(Cache<GDataRequest, ?> cache,
        Requester<GDataRequest, E> target) {
      super(cache, target);
    }

    @Override
    protected Predicate<GDataRequest> getFilter(GDataRequest request, E response) {
      final List<String> segments = request.uri.getPathSegments();
      return new Predicate<GDataRequest>() {
        @Override
        public boolean apply(GDataRequest key) {
          List<String> keySegments = key.uri.getPathSegments();
          // Example: a request for /feeds/api/users/default/playlists/X drops a cached
          // /feeds/api/users/default/playlists key but not /feeds/api/users/default/favorites. A
          // key with no path segments matches any request.
          return keySegments.size() <= segments.size()
              && keySegments.equals(segments.subList(0, keySegments.size()));
        }
      };
    }
  }
}
