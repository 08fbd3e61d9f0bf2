/*
 * Each lookup delegates to the other. getPlusOne wraps the URI in a one-element set and picks its
 * entry from the returned map, while getPlusOnes calls getPlusOne once per URI. A subclass must
 * override at least one of them, or the two calls keep invoking each other.
 */
package com.google.android.plus1;

import android.net.Uri;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * A {@link PlusOneReader} whose two lookups are written in terms of each other: a subclass
 * overrides one of them. URIs the reader does not know are left out of the map.
 */
public abstract class BasePlusOneReader implements PlusOneReader {

    @Override
    public PlusOne getPlusOne(Uri uri) throws PlusOneException, IOException {
        return getPlusOnes(Collections.singleton(uri)).get(uri);
    }

    @Override
    public Map<Uri, PlusOne> getPlusOnes(Set<Uri> uris) throws PlusOneException, IOException {
        Map<Uri, PlusOne> result = Maps.newHashMap();
        for (Uri uri : uris) {
            PlusOne plusOne = getPlusOne(uri);
            if (plusOne != null) {
                result.put(uri, plusOne);
            }
        }
        return result;
    }
}
