/*
 * Holds one page of a paged feed: its entries, links to the neighbouring pages and the paging
 * counters. Builder collects entries in order, and build freezes a copy into an unmodifiable list,
 * so the page is iterable and cannot be changed afterwards.
 */
package com.google.android.youtube.core.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * One page of a feed. Iterates over its entries.
 */
public final class Page<E> implements Iterable<E> {

  /** Never null. */
  public final List<E> entries;
  /** The next page, null on the last page. */
  public final Uri nextUri;
  /** The previous page, null on the first page. */
  public final Uri previousUri;
  /** All entries of the feed, on all pages. */
  public final int totalResults;
  /** 1-based index of the first entry of this page in the feed. */
  public final int startIndex;
  public final int elementsPerPage;

  private Page(Builder<E> builder) {
    // A copy, so entries added to the builder after build do not appear in this page.
    entries = Collections.unmodifiableList(new ArrayList<E>(builder.entries));
    nextUri = builder.nextUri;
    previousUri = builder.previousUri;
    totalResults = builder.totalResults;
    startIndex = builder.startIndex;
    elementsPerPage = builder.elementsPerPage;
  }

  /**
   * Iterates the unmodifiable list, so remove through this iterator throws.
   */
  public Iterator<E> iterator() {
    return entries.iterator();
  }

  @Override
  public String toString() {
    return "Page[" + entries.size() + " of " + totalResults + " from " + startIndex + ", next="
        + nextUri + "]";
  }

  public static final class Builder<E> {
    private final List<E> entries = new ArrayList<E>();
    private Uri nextUri;
    private Uri previousUri;
    private int totalResults;
    /**
     * Defaults to 1 to match the 1-based startIndex; the counters totalResults and elementsPerPage
     * default to 0.
     */
    private int startIndex = 1;
    private int elementsPerPage;

    /**
     * Entries keep the order in which they are added; duplicates and null are kept as given.
     */
    public Builder<E> addEntry(E entry) {
      entries.add(entry);
      return this;
    }

    public Builder<E> nextUri(Uri nextUri) {
      this.nextUri = nextUri;
      return this;
    }

    public Builder<E> previousUri(Uri previousUri) {
      this.previousUri = previousUri;
      return this;
    }

    public Builder<E> totalResults(int totalResults) {
      this.totalResults = totalResults;
      return this;
    }

    public Builder<E> startIndex(int startIndex) {
      this.startIndex = startIndex;
      return this;
    }

    public Builder<E> elementsPerPage(int elementsPerPage) {
      this.elementsPerPage = elementsPerPage;
      return this;
    }

    public Page<E> build() {
      return new Page<E>(this);
    }
  }
}
