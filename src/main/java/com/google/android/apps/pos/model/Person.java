/*
 * Maps a person JSON object onto two @Key string fields, a display name and a thumbnail address,
 * each returned as parsed.
 */
package com.google.android.apps.pos.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * A person who +1'd an item.
 */
public class Person extends GenericJson {

  @Key
  private String displayName;

  @Key
  private String thumbnailUrl;

  public String getDisplayName() {
    return displayName;
  }

  public String getThumbnailUrl() {
    return thumbnailUrl;
  }
}
