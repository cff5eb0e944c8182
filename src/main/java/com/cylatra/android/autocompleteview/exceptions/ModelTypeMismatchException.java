/*
 * Checked exception that only carries a message, passed straight to Exception.
 */
package com.cylatra.android.autocompleteview.exceptions;

public class ModelTypeMismatchException extends Exception {

	public ModelTypeMismatchException(String string) {
		
		super(string);
	}
}
