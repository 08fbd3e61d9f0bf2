/*
 * Holds what every client needs and builds the pieces that clients stack into request pipelines.
 * Asynchronous and HTTP requesters are created with unchecked value types, caching requesters are
 * given the shared clock, and evicters clear a cache by a fixed predicate. Caches are either
 * in-memory LRU maps or PersistentCache, which serialises each value to a file in cachePath.
 */
package com.google.android.youtube.core.client;

import com.google.android.youtube.core.async.AsyncRequester;
import com.google.android.youtube.core.async.EvictingRequester;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.HttpRequester;
import com.google.android.youtube.core.async.Requester;
import com.google.android.youtube.core.async.Timestamped;
import com.google.android.youtube.core.async.TimestampedCachingRequester;
import com.google.android.youtube.core.cache.Cache;
import com.google.android.youtube.core.cache.InMemoryLruCache;
import com.google.android.youtube.core.converter.ResponseConverter;
import com.google.android.youtube.core.converter.XmlParser;
import com.google.android.youtube.core.converter.http.GDataRequestConverter;
import com.google.android.youtube.core.utils.Clock;
import com.google.android.youtube.core.utils.Predicate;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Shared parts of the clients: the executor, HTTP client, XML parser, cache folder and clock, and
 * helpers that layer requesters and caches. Only the caching requester stamps values, so the
 * helpers take targets of any value type.
 */
public abstract class BaseClient {

  protected final Executor executor;
  protected final HttpClient httpClient;
  protected final XmlParser xmlParser;
  /**
   * The folder for PersistentCache files; it is created on the first write.
   */
  protected final String cachePath;
  protected final Clock clock;

  protected BaseClient(Executor executor, HttpClient httpClient, XmlParser xmlParser,
      String cachePath, Clock clock) {
    this.executor = executor;
    this.httpClient = httpClient;
    this.xmlParser = xmlParser;
    this.cachePath = cachePath;
    this.clock = clock;
  }

  protected <K, V> InMemoryLruCache<K, V> newInMemoryCache(int maxSize) {
    return new InMemoryLruCache<K, V>(maxSize);
  }

  /** A cache that serialises its values to {@code <cachePath>/<hash of key>.cache}. */
  protected <K, V> Cache<K, V> newPersistentCache() {
    return new PersistentCache<K, V>(cachePath);
  }

  @SuppressWarnings("unchecked")
  protected <R, E> AsyncRequester<R, E> newAsyncRequester(Requester<R, ?> target) {
    // The target's value type is cast to E without a check, so a mismatch appears only where the
    // value is used.
    return AsyncRequester.create(executor, (Requester<R, E>) target);
  }

  @SuppressWarnings("unchecked")
  protected <E> HttpRequester<GDataRequest, E> newHttpRequester(
      GDataRequestConverter requestConverter, ResponseConverter<HttpResponse, ?> responseConverter) {
    // The same unchecked cast as above, applied to the converter's result type.
    return new HttpRequester<GDataRequest, E>(httpClient, requestConverter,
        (ResponseConverter<HttpResponse, E>) responseConverter);
  }

  /**
   * For calls where only success matters, the response is converted to null without reading it.
   */
  protected HttpRequester<GDataRequest, Void> newHttpRequester(
      GDataRequestConverter requestConverter) {
    return new HttpRequester<GDataRequest, Void>(httpClient, requestConverter,
        new ResponseConverter<HttpResponse, Void>() {
          @Override
          public Void convertResponse(HttpResponse response) {
            return null;
          }
        });
  }

  protected <K, V> TimestampedCachingRequester<K, V> newCachingRequester(
      Cache<K, Timestamped<V>> cache, Requester<K, Timestamped<V>> target, long maxAgeMillis) {
    // The shared clock gives every caching requester the same time source for comparing ages
    // against maxAgeMillis.
    return TimestampedCachingRequester.create(cache, target, clock, maxAgeMillis);
  }

  protected <V> Requester<GDataRequest, V> newEvicter(final Predicate<GDataRequest> predicate,
      Cache<GDataRequest, ?> cache, Requester<GDataRequest, V> target) {
    // getFilter returns the same predicate whatever the request or response.
    return new EvictingRequester<GDataRequest, V, GDataRequest>(cache, target) {
      @Override
      protected Predicate<GDataRequest> getFilter(GDataRequest request, V response) {
        return predicate;
      }
    };
  }

  /**
   * Values go to files named by the key's hash code. The keys written in this process are kept,
   * so {@link #filter} can find their files.
   */
  private static final class PersistentCache<K, V> implements Cache<K, V> {
    private final String path;
    /**
     * Only keys written in this process are recorded. Files from earlier runs can still be read
     * with get, but filter cannot reach them.
     */
    private final Set<K> keys = new HashSet<K>();

    PersistentCache(String path) {
      this.path = path;
    }

    private File file(K key) {
      // Named by the key's hash code in hex, so a hash of 255 gives ff.cache. Keys with equal hash
      // codes share one file, and the last write wins.
      return new File(path, Integer.toHexString(key.hashCode()) + ".cache");
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized V get(K key) {
      File file = file(key);
      if (!file.exists()) {
        return null;
      }
      try {
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
        try {
          return (V) in.readObject();
        } finally {
          in.close();
        }
      } catch (Exception e) {
        // An unreadable or unloadable file is deleted, so later gets miss quickly.
        file.delete();
        return null;
      }
    }

    @Override
    public synchronized void put(K key, V value) {
      File file = file(key);
      try {
        file.getParentFile().mkdirs();
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
        try {
          out.writeObject(value);
        } finally {
          out.close();
        }
        // The key is recorded only after the value is fully written; a failed write deletes the
        // partial file.
        keys.add(key);
      } catch (Exception e) {
        file.delete();
      }
    }

    @Override
    public synchronized void remove(K key) {
      keys.remove(key);
      file(key).delete();
    }

    @Override
    public synchronized void filter(Predicate<? super K> predicate) {
      // A copy is iterated, because remove changes keys.
      for (K key : new ArrayList<K>(keys)) {
        if (predicate.apply(key)) {
          remove(key);
        }
      }
    }
  }
}
