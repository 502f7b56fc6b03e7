// Stand-in for the platform's parameter interface.
package com.fr.stable;

public interface ParameterProvider {
	String getName();

	Object getValue();
}
