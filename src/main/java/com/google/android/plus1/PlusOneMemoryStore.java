package com.google.android.plus1;

import android.net.Uri;

import com.google.android.plus1.PlusOneReader.PlusOneException;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Simple, thread-compatible in-memory store for read-write data related to
 * Google+ stats.
 *
 * This implementation is NOT thread-safe. Use external synchronization or
 * other concurrency controls if this is used from multiple threads.
 *
 * This implementation extends the "base" +1 reader because it can be used in a
 * read-only fashion.
 */
public class PlusOneMemoryStore extends BasePlusOneReader implements PlusOneStore {
    private PlusOneStatus mAccountStatus;

    private final Map<Uri, PlusOne> mPlusOnes;
    /**
     * LinkedHashSet keeps insertion order and holds at most one of any set of equal operations.
     */
    private final Set<PlusOneOperation> mOperations;

    public PlusOneMemoryStore() {
        mPlusOnes = Maps.newHashMap();
        mOperations = Sets.newLinkedHashSet();
    }

    @Override
    public PlusOneStatus getAccountStatus() {
        return mAccountStatus;
    }

    @Override
    public void setAccountStatus(PlusOneStatus status) {
        mAccountStatus = status;
    }

    /**
     * Only a change in the user's state moves the count. For example, true with 10 changes to
     * false with 9, and setting false again leaves 9. A null current value counts as a change, so
     * null with 5, set to false, becomes 4. An unseen URI starts at 1 or 0.
     */
    @Override
    public void setPlusOne(Uri uri, boolean plusOnedByMe) {
        final PlusOne currentData = mPlusOnes.get(uri);
        final PlusOne newData;
        if (currentData == null) {
            // Apparently we've never seen this +1 before.
            final int plusOneCountInc = plusOnedByMe ? 1 : 0;
            newData = new PlusOne.Builder().setUri(uri).setValue(plusOnedByMe)
                    .setTotalPlusOneCount(plusOneCountInc).build();
        } else {
            // The Data transformation depends on if the +1
            // state of the current user changed or not.
            // If the user's +1 state has changed, we apply
            // the same update the current user state applies
            // to the total + count (e.g. a positive update
            // increments the total count).
            // If the user's +1 state does not change, we do
            // nothing.
            final PlusOne.Builder builder = new PlusOne.Builder(currentData);
            final boolean userStateChanged = !Objects.equal(currentData.value,
                    plusOnedByMe);
            if (userStateChanged) {
                final int plusOneCountInc = plusOnedByMe ? 1 : -1;
                builder.setTotalPlusOneCount(currentData.totalPlusOneCount + plusOneCountInc);
            }
            builder.setValue(plusOnedByMe);
            newData = builder.build();
        }
        mPlusOnes.put(uri, newData);
    }

    /**
     * Overwrites as is, with no count adjustment.
     */
    @Override
    public void setPlusOne(Uri uri, PlusOne plusOne) throws IOException, PlusOneException {
        mPlusOnes.put(uri, plusOne);
    }

    @Override
    public Map<Uri, PlusOne> getPlusOnes() {
        // A read-only live view, so later writes show through it. Callers must not iterate it
        // while it is being written.
        return Collections.unmodifiableMap(mPlusOnes);
    }

    @Override
    public List<PlusOneOperation> getOperations() {
        // A copy, so callers can iterate it while operations are added or removed.
        return ImmutableList.copyOf(mOperations);
    }

    @Override
    public void setOperations(List<PlusOneOperation> operations) {
        // Re-adding through addOperation collapses duplicates to their last position. For example,
        // [A, B, A] becomes [B, A].
        mOperations.clear();
        for (final PlusOneOperation operation : operations) {
            addOperation(operation);
        }
    }

    @Override
    public void addOperation(PlusOneOperation data) {
        // Ensure that we keep operations in FIFO order:
        // re-adding an equal operation moves it to the end.
        mOperations.remove(data);
        mOperations.add(data);
    }

    @Override
    public void removeOperation(PlusOneOperation data) {
        mOperations.remove(data);
    }

    @Override
    public PlusOne getPlusOne(Uri uri) throws IOException {
        // Returns null for a URI never set.
        return mPlusOnes.get(uri);
    }
}
