/*
 * Holds a category term paired with the label shown to users, and is serializable for caching.
 */
package com.google.android.youtube.core.model;

import java.io.Serializable;

/**
 * A video category (term and its display label). Serializable for the disk cache.
 */
public final class Category implements Serializable {

  /**
   * Fixed so cached instances still read back after compatible changes to the class.
   */
  private static final long serialVersionUID = 1L;

  public final String term;
  public final String label;

  public Category(String term, String label) {
    this.term = term;
    this.label = label;
  }

  /** The label, as a row of a category picker shows it. */
  @Override
  public String toString() {
    return label;
  }
}
