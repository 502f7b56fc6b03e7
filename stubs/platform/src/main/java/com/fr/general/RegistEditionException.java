// Stand-in for the platform's licence refusal: the feature is not in the registered edition.
package com.fr.general;

public class RegistEditionException extends RuntimeException {
	public RegistEditionException(VT4FR feature) {
		super("The licence does not cover " + feature);
	}
}
