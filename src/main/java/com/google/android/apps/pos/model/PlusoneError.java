package com.google.android.apps.pos.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * The JSON-RPC "error" object of a batch response item.
 */
public class PlusoneError extends GenericJson {

  @Key
  private Integer code;

  @Key
  private String message;

  @Key
  private List<ErrorData> data;

  /**
   * @return the error code, 0 when missing
   */
  public int getCode() {
    return code == null ? 0 : code;
  }

  public String getMessage() {
    return message;
  }

  /**
   * One entry of the error's "data" list.
   */
  public static class ErrorData extends GenericJson {
    @Key
    public String domain;

    @Key
    public String reason;

    @Key
    public String message;
  }
}
