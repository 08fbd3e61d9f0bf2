/*
 * Holds one item's +1 state in four final public fields, compared and hashed by all four together.
 * One public constructor sets only the URI and a possibly null value, with no friends and a count
 * of 0. The other takes a primitive flag that is boxed, so a null value can only come from the
 * first constructor or from Builder. Builder copies a PlusOne's fields so one field can be changed
 * and a new instance built.
 */
package com.google.android.plus1;

import android.net.Uri;

import com.google.common.base.Objects;

import java.util.Set;

/**
 * Immutable +1 data of one item: whether the viewer +1'd it, some of the people who did, and the
 * total count.
 */
public class PlusOne {
    public final Uri uri;
    /**
     * Whether the viewer has +1'd the item; may be null when unknown.
     */
    public final Boolean value;
    /**
     * Some of the people who +1'd the item; may be null.
     */
    public final Set<PlusOnePerson> plusOneFriends;
    /**
     * Taken as given; BasePlusOneStrings clamps negative values to 0 when showing it.
     */
    public final int totalPlusOneCount;

    public PlusOne(Uri uri, Boolean value) {
        this(uri, value, null, 0);
    }

    public PlusOne(Uri uri, boolean value, Set<PlusOnePerson> plusOneFriends,
            int totalPlusOneCount) {
        this(uri, Boolean.valueOf(value), plusOneFriends, totalPlusOneCount);
    }

    /**
     * Every path, including Builder's, ends in this private constructor, so a null value passes
     * straight through.
     */
    private PlusOne(Uri uri, Boolean value, Set<PlusOnePerson> plusOneFriends,
            int totalPlusOneCount) {
        this.uri = uri;
        this.value = value;
        this.plusOneFriends = plusOneFriends;
        this.totalPlusOneCount = totalPlusOneCount;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(uri, value, plusOneFriends, totalPlusOneCount);
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof PlusOne) {
            PlusOne that = (PlusOne) object;
            // Objects.equal is null-safe, so two instances with null friends and null values
            // compare equal when the URI and count match.
            return Objects.equal(this.uri, that.uri) && Objects.equal(this.value, that.value)
                    && Objects.equal(this.plusOneFriends, that.plusOneFriends)
                    && this.totalPlusOneCount == that.totalPlusOneCount;
        }
        return false;
    }

    @Override
    public String toString() {
        return "URI=" + uri + ",+1=" + value + ",count=" + totalPlusOneCount + ",friends="
                + plusOneFriends;
    }

    public static class Builder {
        Uri uri;
        Boolean value;
        Set<PlusOnePerson> plusOneFriends;
        int totalPlusOneCount;

        public Builder() {
        }

        /**
         * Copies the friends set reference; Builder has no setter for it, so friends reach a built
         * PlusOne only through this constructor.
         */
        public Builder(PlusOne plusOne) {
            uri = plusOne.uri;
            value = plusOne.value;
            plusOneFriends = plusOne.plusOneFriends;
            totalPlusOneCount = plusOne.totalPlusOneCount;
        }

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setValue(Boolean value) {
            this.value = value;
            return this;
        }

        public Builder setTotalPlusOneCount(int totalPlusOneCount) {
            this.totalPlusOneCount = totalPlusOneCount;
            return this;
        }

        public PlusOne build() {
            return new PlusOne(uri, value, plusOneFriends, totalPlusOneCount);
        }
    }
}
