// Stand-in for the platform's data-set error.
package com.fr.general.data;

public class TableDataException extends Exception {
	public TableDataException(String message) {
		super(message);
	}

	public TableDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
