package com.google.android.plus1;

import android.net.Uri;

import java.io.IOException;

/**
 * Changes the viewer's +1 of an item.
 */
public interface PlusOneEditor {

    /**
     * Sets whether the viewer +1's the item.
     *
     * @param uri The URL of the item.
     * @param value true to +1 the item, false to take the +1 back.
     */
    void setPlusOne(Uri uri, boolean value) throws IOException, PlusOneReader.PlusOneException;
}
