// Stand-in for the platform's signed-in user.
package com.fr.privilege;

public interface Authentication {
	boolean isRoot();
}
