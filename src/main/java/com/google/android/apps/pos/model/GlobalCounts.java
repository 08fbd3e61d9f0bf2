/*
 * Maps a JSON object with a numeric count and a people array onto two @Key fields, each read back
 * through a plain getter.
 */
package com.google.android.apps.pos.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * The total +1 count of an item and some of the people who +1'd it.
 */
public class GlobalCounts extends GenericJson {

  @Key
  private Double count;

  @Key
  private Person[] people;

  public Double getCount() {
    return count;
  }

  public Person[] getPeople() {
    return people;
  }
}
