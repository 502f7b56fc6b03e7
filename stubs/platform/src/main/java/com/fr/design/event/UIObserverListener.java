// Stand-in for the designer's change listener.
package com.fr.design.event;

public interface UIObserverListener {
	void doChange();
}
