/*
 * Declares an empty public class with no fields or methods.
 */
package com.pelvania.changxiba.android.utils;

public class DataCleanManager {
}
