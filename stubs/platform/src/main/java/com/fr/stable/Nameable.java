// Stand-in for the platform's named item.
package com.fr.stable;

public interface Nameable {
	String getName();
}
