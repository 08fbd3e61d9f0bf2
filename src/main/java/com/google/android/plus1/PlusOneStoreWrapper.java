/*
 * Presents a PlusOneStore whose writes and operation-queue calls pass straight to the wrapped
 * store. getPlusOnes returns the stored +1 values with the pending UpdatePlusOne operations from
 * mOperationStore laid over them, so a read reflects queued updates.
 */
package com.google.android.plus1;

import android.net.Uri;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * A light wrapper around a {@link PlusOneStore}.
 */
public class PlusOneStoreWrapper extends PlusOneReaderWrapper implements PlusOneStore {
  protected final PlusOneStore mStore;

  public PlusOneStoreWrapper(PlusOneStore plusOneStore, PlusOneStore operationStore) {
    super(plusOneStore, operationStore);
    mStore = plusOneStore;
  }

  @Override
  public void addOperation(PlusOneOperation operation) {
    mStore.addOperation(operation);
  }

  @Override
  public List<PlusOneOperation> getOperations() {
    return mStore.getOperations();
  }

  @Override
  public Map<Uri, PlusOne> getPlusOnes() {
    // Copies the stored values into a new HashMap so the overlay below never alters the map the
    // store returned.
    Map<Uri, PlusOne> ret = Maps.newHashMap(mStore.getPlusOnes());
    // Operations are applied in list order, so the last UpdatePlusOne for a Uri wins. For example,
    // stored A=false with queued [A=true, A=false] yields A=false. Other operation types are
    // skipped.
    for (PlusOneOperation operation : mOperationStore.getOperations()) {
      if (operation instanceof UpdatePlusOne) {
        UpdatePlusOne u = (UpdatePlusOne) operation;
        Uri uri = u.uri;
        Boolean value = u.value;
        PlusOne plusOne = ret.get(uri);
        // A Uri with no stored entry gets a fresh PlusOne holding only the Uri and the value. An
        // existing entry is rebuilt with just its value replaced.
        ret.put(uri, plusOne == null ? new PlusOne(uri, value)
            : new PlusOne.Builder(plusOne).setValue(value).build());
      }
    }
    return ret;
  }

  @Override
  public void setAccountStatus(PlusOneStatus plusOneStatus) {
    mStore.setAccountStatus(plusOneStatus);
  }

  @Override
  public void removeOperation(PlusOneOperation operation) {
    mStore.removeOperation(operation);
  }

  @Override
  public void setOperations(List<PlusOneOperation> operations) {
    mStore.setOperations(operations);
  }

  @Override
  public void setPlusOne(Uri uri, boolean plusOne) throws IOException, PlusOneReader.PlusOneException {
    mStore.setPlusOne(uri, plusOne);
  }

  @Override
  public void setPlusOne(Uri uri, PlusOne firstPartyPlusOne)
      throws IOException, PlusOneReader.PlusOneException {
    mStore.setPlusOne(uri, firstPartyPlusOne);
  }
}
