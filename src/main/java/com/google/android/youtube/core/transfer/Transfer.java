/*
 * Carries a transfer's file path, source URI, status, byte counts and extras. isActive treats
 * PENDING and RUNNING as active. equals and hashCode use only filePath, so status and byte counts
 * never make two snapshots unequal.
 */
package com.google.android.youtube.core.transfer;

import android.os.Bundle;

/**
 * Immutable snapshot of one transfer. Two transfers are equal when their file paths match, so a
 * newer snapshot replaces an older one in lists and maps.
 */
public final class Transfer {

  public enum Status {
    PENDING, RUNNING, COMPLETED, FAILED
  }

  public final String filePath;
  public final String networkUri;
  public final Status status;
  public final long bytesTransfered;
  public final long bytesTotal;
  public final Bundle inputExtras;
  public final Bundle outputExtras;

  public Transfer(String filePath, String networkUri, Status status, long bytesTransfered,
      long bytesTotal, Bundle inputExtras, Bundle outputExtras) {
    this.filePath = filePath;
    this.networkUri = networkUri;
    this.status = status;
    this.bytesTransfered = bytesTransfered;
    this.bytesTotal = bytesTotal;
    this.inputExtras = inputExtras;
    this.outputExtras = outputExtras;
  }

  public boolean isActive() {
    return status != Status.COMPLETED && status != Status.FAILED;
  }

  @Override
  public boolean equals(Object o) {
    // filePath must be non-null, or equals and hashCode throw NullPointerException.
    return o instanceof Transfer && filePath.equals(((Transfer) o).filePath);
  }

  @Override
  public int hashCode() {
    return filePath.hashCode();
  }

  @Override
  public String toString() {
    // Prints bytesTransfered/bytesTotal, for example 500/1000.
    return "Transfer[" + filePath + " " + status + " " + bytesTransfered + "/" + bytesTotal + "]";
  }
}
