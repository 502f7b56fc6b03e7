// Stand-in for the designer's data-set editing pane.
package com.fr.design.data.tabledata.tabledatapane;

import com.fr.base.TableData;
import com.fr.design.beans.BasicBeanPane;

public abstract class AbstractTableDataPane<T extends TableData> extends BasicBeanPane<T> {
}
