package com.google.android.plus1;

/**
 * A source of +1 data that can also change it.
 */
public interface PlusOneModel extends PlusOneReader, PlusOneEditor {
}
