// Stand-in for the platform's error of a calculation that refers back to itself.
package com.fr.stable;

public class DeathCycleException extends RuntimeException {
	public DeathCycleException(String message) {
		super(message);
	}
}
