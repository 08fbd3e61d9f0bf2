/*
 * Maps a JSON error object onto @Key code and message fields; only the code has a getter, and it
 * unboxes the code so callers get a plain int.
 */
package com.google.android.apps.pos.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * The JSON-RPC "error" object of a batch response item.
 */
public class PlusoneError extends GenericJson {

  @Key
  private Integer code;

  @Key
  private String message;

  /**
   * @return the error code, 0 when missing
   */
  public int getCode() {
    return code == null ? 0 : code;
  }
}
