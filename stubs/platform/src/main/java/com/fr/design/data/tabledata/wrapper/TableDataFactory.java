// Stand-in for the designer's data set helpers.
package com.fr.design.data.tabledata.wrapper;

import com.fr.file.DatasourceManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TableDataFactory {
	/** The server data sets' names, sorted as Chinese text sorts; never null. */
	public static String[] getSortOfChineseNameOfServerData(DatasourceManager manager) {
		List<String> names = new ArrayList<String>();
		for (Iterator<String> it = manager.getTableDataNameIterator(); it.hasNext(); ) {
			names.add(it.next());
		}
		Collections.sort(names, Collator.getInstance(Locale.CHINA));
		return names.toArray(new String[names.size()]);
	}
}
