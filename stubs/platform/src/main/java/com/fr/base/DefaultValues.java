// Stand-in for the platform's default values.
package com.fr.base;

import java.text.Format;
import java.text.SimpleDateFormat;

public class DefaultValues {
	public Format getDateTimeFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
}
