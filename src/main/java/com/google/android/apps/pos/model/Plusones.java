/*
 * Holds a batch's records; items starts as an empty array, so getItems returns null only after
 * setItems(null).
 */
package com.google.android.apps.pos.model;

/**
 * The +1 records of a batch, in response order.
 */
public class Plusones extends PlusoneResponse {

  private Plusone[] items = new Plusone[0];

  public Plusones setItems(Plusone[] items) {
    this.items = items;
    return this;
  }

  public Plusone[] getItems() {
    return items;
  }
}
