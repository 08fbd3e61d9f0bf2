/*
 * Maps the metadata JSON object onto one @Key field whose value is parsed as a GlobalCounts and
 * returned unchanged by its getter.
 */
package com.google.android.apps.pos.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * The "metadata" object of a +1 result.
 */
public class Metadata extends GenericJson {

  @Key
  private GlobalCounts globalCounts;

  public GlobalCounts getGlobalCounts() {
    return globalCounts;
  }
}
