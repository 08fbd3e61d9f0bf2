package com.google.android.plus1;

import android.net.Uri;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * Reader for PlusOne data. Implementations may choose to vend PlusOne data from
 * an arbitrary source.
 */
public interface PlusOneReader {

    /**
     * The checked failure that every reader method may raise alongside IOException. Callers in
     * this package catch both and treat them the same way: log, then report through onError or a
     * callback.
     */
    public static class PlusOneException extends Exception {
        public PlusOneException(String message, Throwable e) {
            super(message, e);
        }

        /**
         * Used when there is no underlying cause to chain.
         */
        public PlusOneException(String message) {
            super(message);
        }
    }

    /**
     * Returns the PlusOneStatus.
     *
     * @throws PlusOneException
     * @throws IOException
     */
    public abstract PlusOneStatus getAccountStatus() throws IOException,
            PlusOneException;

    /**
     * Returns the PlusOne for the given item ID. Returns null if no PlusOne
     * exists for the given item ID.
     *
     * @throws PlusOneException
     * @throws IOException
     *
     * @param uri The URL of the item to query for its PlusOne.
     */
    public abstract PlusOne getPlusOne(Uri uri) throws PlusOneException, IOException;

    /**
     * Returns all PlusOne(s) resolved for the given identifiers. The PlusOne
     * for any ID not known in the PlusOne data source will not be returned.
     *
     * @throws PlusOneException
     * @throws IOException
     *
     * @param uris The identifiers for which to query PlusOne(s).
     */
    public abstract Map<Uri, PlusOne> getPlusOnes(Set<Uri> uris) throws PlusOneException,
            IOException;

}
