/*
 * Declares an empty class with no fields or methods.
 */
package com.welnetec.archielesson.view.ilessonsection.decorator;

public class AbstractVideoFragment {
}
