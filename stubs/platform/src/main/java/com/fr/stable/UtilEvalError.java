// Stand-in for the platform's formula evaluation error.
package com.fr.stable;

public class UtilEvalError extends Exception {
	public UtilEvalError(String message) {
		super(message);
	}

	public UtilEvalError(String message, Throwable cause) {
		super(message, cause);
	}
}
