// Stand-in for the platform's "no privilege" error.
package com.fr.fs.web;

public class NoPrivilegeException extends Exception {
	public NoPrivilegeException() {
		super("no privilege");
	}
}
