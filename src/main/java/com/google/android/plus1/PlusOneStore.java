package com.google.android.plus1;

import android.net.Uri;

import com.google.android.plus1.PlusOneReader.PlusOneException;
import com.google.common.base.Objects;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Defines the functionality needed by a store of PlusOne-related data.
 *
 * Implementations of PlusOneStore track two types of data:
 * 1) PlusOne data: The last-read PlusOne value for a given item.
 * 2) PlusOneOperation data: The last-requested change to an item.
 *
 * The former is needed in order to properly show the user the total
 * PlusOne count, the number of PlusOne(s) each of their connections
 * has added for a given item, and the identity of those connections.
 *
 * The latter is needed in order to properly calculate what diff to apply
 * to server-originated PlusOne data, so that we show the user the expected
 * PlusOne count as soon as they update an item.
 */
public interface PlusOneStore extends PlusOneModel {
    /**
     * Represents an operation that can be applied to a +1 store.
     */
    public abstract class PlusOneOperation {
        /**
         * The same operation is applied to the remote model, to the persistent store and to the
         * memory cache, so it may depend only on PlusOneEditor.
         */
        public abstract void apply(PlusOneEditor plusOneEditor) throws IOException,
                PlusOneException;
    }

    /**
     * Represents a +1 or -1 operation applied to a given item.
     */
    public static class UpdatePlusOne extends PlusOneOperation {
        /**
         * Package-private so the reader wrapper can overlay pending updates.
         */
        final Uri uri;
        /**
         * Boxed from a primitive in the constructor, so it is never null and update.value.equals
         * is always callable.
         */
        final Boolean value;

        public UpdatePlusOne(Uri uri, boolean value) {
            this.uri = uri;
            this.value = value;
        }

        @Override
        public void apply(PlusOneEditor plusOneEditor) throws IOException, PlusOneException {
            plusOneEditor.setPlusOne(uri, value);
        }

        /**
         * Equality uses both the URI and the value. Two +1s on one item are equal, and the memory
         * store keeps only the later one. A +1 and a -1 on the same item stay distinct.
         */
        @Override
        public int hashCode() {
            return Objects.hashCode(uri, value);
        }

        @Override
        public boolean equals(Object object) {
            if (object instanceof UpdatePlusOne) {
                UpdatePlusOne that = (UpdatePlusOne) object;
                return Objects.equal(this.uri, that.uri) && Objects.equal(this.value, that.value);
            }

            // Identity fallback, which is always false for other operation types.
            return super.equals(object);
        }

        @Override
        public String toString() {
            return "URI=" + uri + ",+1=" + value;
        }
    }

    /** Removes the given PlusOneOperation from the store. */
    public abstract void removeOperation(PlusOneOperation operation);

    /** Adds the given PlusOneOperation to the store. */
    public abstract void addOperation(PlusOneOperation operation);

    /** Get a snapshot of all PlusOne values applied to this store, by ID */
    public Map<Uri, PlusOne> getPlusOnes();

    /** Gets the current operations saved within this store. */
    public abstract List<PlusOneOperation> getOperations();

    /**
     * Replaces the set of operations saved within this store.
     */
    public void setOperations(List<PlusOneOperation> operations);

    /**
     * Set the account status for this store.
     *
     * @param status
     */
    public void setAccountStatus(PlusOneStatus status);

    /**
     * Set the PlusOne data for an item associated with this store.
     *
     * @param uri The URI of the item to set.
     * @param plusOne The new PlusOne data for the item.
     */
    public void setPlusOne(Uri uri, PlusOne plusOne) throws IOException, PlusOneException;
}
