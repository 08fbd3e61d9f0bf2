package com.google.android.plus1;

import android.net.Uri;
import android.util.Log;

import com.google.android.plus1.PlusOneStore.PlusOneOperation;
import com.google.android.plus1.PlusOneStore.UpdatePlusOne;

import java.io.IOException;

/**
 * Wrapper around a +1 reader that applies unsynced operations from a
 * PlusOneStore as necessary to the values returned from the reader.
 *
 * This implementation extends the "base" +1 reader because it can be used in a
 * read-only fashion.
 */
public class PlusOneReaderWrapper extends BasePlusOneReader implements PlusOneReader {
    private static final String TAG = "PlusOneReaderWrapper";

    protected final PlusOneReader mReader;
    protected final PlusOneStore mOperationStore;

    /**
     * Creates a new wrapper that applies the latest set of operations from a
     * PlusOneStore before returning results from an underlying
     * PlusOneReader.
     *
     * @param reader
     * @param operationStore
     */
    public PlusOneReaderWrapper(PlusOneReader reader, PlusOneStore operationStore) {
        mReader = reader;
        mOperationStore = operationStore;
    }

    /**
     * Walks the pending operations in order and applies only UpdatePlusOne entries for this URI
     * that flip the current state, so repeated equal updates are skipped. The first match always
     * applies when the base state is null. For example, a server value of false with 4 and
     * operations [true, false] gives true with 5, then false with 4. A server total of -2 with
     * [true] gives max(0, -2) + 1 = 1.
     */
    @Override
    public PlusOne getPlusOne(Uri uri) throws PlusOneException, IOException {
        final PlusOne delegateData = mReader.getPlusOne(uri);
        Boolean lastState = delegateData == null ? null : delegateData.value;
        PlusOne.Builder plusOneBuilder = null;
        // Operation types other than UpdatePlusOne are ignored.
        for (PlusOneOperation data : mOperationStore.getOperations()) {
            if (data instanceof UpdatePlusOne) {
                final UpdatePlusOne update = (UpdatePlusOne) data;
                // Only apply updates for this item that change its current
                // +1 state.
                if (update.uri.equals(uri) && (lastState == null || !update.value.equals(lastState))) {
                    lastState = update.value;

                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Applying operation +1=" + lastState + " to item "
                                + uri.toString());
                    }
                    if (plusOneBuilder == null) {
                        if (delegateData == null) {
                            plusOneBuilder = new PlusOne.Builder();
                            plusOneBuilder.setUri(uri);
                        } else {
                            plusOneBuilder = new PlusOne.Builder(delegateData);
                        }
                    }
                    plusOneBuilder.setValue(lastState);

                    /*
                     * Rather than trying to apply the user's +1 count for the
                     * item that will result from a pending add or remove
                     * operation, we assume the user will see their +1 count
                     * increment (or decrement) by 1. To ensure we cannot
                     * present ourselves with a -1 result, we substitute 0 as
                     * our starting total if the current total is negative,
                     * and the total after a decrement stops at 0.
                     */
                    final int delta = (lastState ? 1 : -1);
                    final int plusOneCountFromServer = plusOneBuilder.totalPlusOneCount;
                    final int newTotalPlusOneCount =
                            Math.max(0, Math.max(0, plusOneCountFromServer) + delta);
                    plusOneBuilder.setTotalPlusOneCount(newTotalPlusOneCount);
                }
            }
        }

        // With no applicable operation, the reader's own object, or null, is returned unchanged.
        return plusOneBuilder != null ? plusOneBuilder.build() : delegateData;
    }

    @Override
    public PlusOneStatus getAccountStatus() throws IOException, PlusOneException {
        // Pending operations never affect the account status.
        return mReader.getAccountStatus();
    }
}
