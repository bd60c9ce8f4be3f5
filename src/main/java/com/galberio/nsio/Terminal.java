/*
 * Declares an empty public class with no fields or methods.
 */
package com.galberio.nsio;

public class Terminal {
}
