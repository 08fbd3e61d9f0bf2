/*
 * Gives every result type one mutable response id, set after construction through its setter.
 */
package com.google.android.apps.pos.model;

/**
 * Common base of the results of the pos requests: carries the batch item's response id.
 */
public abstract class PlusoneResponse {

  private String responseId;

  public String getResponseId() {
    return responseId;
  }

  public void setResponseId(String responseId) {
    this.responseId = responseId;
  }
}
