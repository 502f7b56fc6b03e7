// Stand-in for the platform's formula interface.
package com.fr.stable;

public interface FormulaProvider {
	String getContent();
}
