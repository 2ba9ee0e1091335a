/*
 * Declares an empty public class with no fields or methods.
 */
package com.welnetec.archielesson.view.achievements;

public class achievementsStorageUtil {
}
