// Stand-in for the platform's listener of environment switches.
package com.fr.stable;

public interface EnvChangedListener {
	void envChanged();
}
