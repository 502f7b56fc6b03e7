// Stand-in for the platform's date helpers.
package com.fr.general;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DateUtils {
	/** Date and time, to the second. */
	public static final DateFormat DATEFORMAT2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
}
