// Stand-in for the platform's cell style: only its display format.
package com.fr.base;

import java.io.Serializable;
import java.text.Format;

public class Style implements Serializable {
	private final Format format;

	public Style() {
		this(null);
	}

	public Style(Format format) {
		this.format = format;
	}

	/** The display format, or null when the cell has none. */
	public Format getFormat() {
		return format;
	}
}
