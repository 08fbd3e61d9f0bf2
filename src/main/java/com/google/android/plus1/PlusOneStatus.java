/*
 * Carries the account's opt-in flag and display name as an immutable value with field-wise
 * equality, hashing and a debug string; the nested Builder collects both fields before
 * construction.
 */
package com.google.android.plus1;

import com.google.common.base.Objects;

/**
 * Immutable data class containing information about the current G+ account status, including
 * whether the current user has opted into G+ and the current user's name.
 */
public class PlusOneStatus {
    /**
     * Boxed, so it may be null, for instance when a Builder never set it.
     */
    public final Boolean optedIntoPlusOne;
    public final String displayName;

    public PlusOneStatus(Boolean optedIntoPlusOne, String displayName) {
        this.optedIntoPlusOne = optedIntoPlusOne;
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        // For example, a status built from true and a null name prints "+1 opt-in=true;
        // name=null".
        return "+1 opt-in=" + optedIntoPlusOne + "; name=" + displayName;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(optedIntoPlusOne, displayName);
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof PlusOneStatus) {
            PlusOneStatus that = (PlusOneStatus) object;
            return Objects.equal(this.optedIntoPlusOne, that.optedIntoPlusOne)
                    && Objects.equal(this.displayName, that.displayName);
        }

        // Any other type or null falls to Object's identity check, which cannot match here, so the
        // result is false.
        return super.equals(object);
    }

    public static class Builder {
        public String builderDisplayName;
        public Boolean builderOptedIntoPlusOne;

        public Builder setOptedIntoPlusOne(Boolean optedIntoPlusOne) {
            this.builderOptedIntoPlusOne = optedIntoPlusOne;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            this.builderDisplayName = displayName;
            return this;
        }

        /**
         * Fields never set stay null, so an empty Builder yields a status with both fields null.
         */
        public PlusOneStatus build() {
            return new PlusOneStatus(builderOptedIntoPlusOne, builderDisplayName);
        }
    }
}
