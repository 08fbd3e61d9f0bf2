/*
 * Holds one person's display name and thumbnail URL as an immutable value with field-wise equality
 * and hashing.
 */
package com.google.android.plus1;

import com.google.common.base.Objects;

/**
 * Immutable +1'ing person information,including display name and thumbnail URL.
 */
public class PlusOnePerson {
    public final String displayName;
    public final String thumbnailUrl;

    public PlusOnePerson(String displayName, String thumbnailUrl) {
        this.displayName = displayName;
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal persons hash alike; null
        // fields are allowed.
        return Objects.hashCode(displayName, thumbnailUrl);
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof PlusOnePerson) {
            PlusOnePerson that = (PlusOnePerson) object;
            return Objects.equal(this.displayName, that.displayName)
                    && Objects.equal(this.thumbnailUrl, that.thumbnailUrl);
        }

        // Reached only for non-PlusOnePerson arguments, including null, where Object's identity
        // check yields false.
        return super.equals(object);
    }
}
