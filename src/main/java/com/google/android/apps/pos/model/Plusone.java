/*
 * Carries one item's +1 data in four plain fields. Unlike the GenericJson model classes, these
 * fields have no @Key annotation, so they are set only through the chained setters, each of which
 * returns this. The response id comes from the PlusoneResponse base.
 */
package com.google.android.apps.pos.model;

/**
 * One item's +1 record.
 */
public class Plusone extends PlusoneResponse {

  private String id;
  private String kind;
  private Boolean setByViewer;
  private Metadata metadata;

  public Plusone setId(String id) {
    this.id = id;
    return this;
  }

  public Plusone setKind(String kind) {
    this.kind = kind;
    return this;
  }

  public Plusone setSetByViewer(Boolean setByViewer) {
    this.setByViewer = setByViewer;
    return this;
  }

  public Plusone setMetadata(Metadata metadata) {
    this.metadata = metadata;
    return this;
  }

  /**
   * @return the item URI as a string
   */
  public String getId() {
    return id;
  }

  public String getKind() {
    return kind;
  }

  /**
   * @return whether the viewer +1'd the item, or null when the server did not say
   */
  public Boolean isSetByViewer() {
    return setByViewer;
  }

  public Metadata getMetadata() {
    return metadata;
  }
}
