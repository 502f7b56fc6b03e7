/*
 * Registers XMLA as a table data type in the designer: it names the data class to recognise, the
 * class to create for new instances, the pane that edits it, and the localized name, prefix and
 * icon to show for it.
 */
package com.fr.design.plugin.mdnl;

import com.fr.base.TableData;
import com.fr.data.impl.multidimensional.xmla.SSASQueryXMLATableData;
import com.fr.data.impl.multidimensional.xmla.XMLATableData;
import com.fr.design.data.tabledata.tabledatapane.AbstractTableDataPane;
import com.fr.design.fun.TableDataDefineProvider;
import com.fr.general.Inter;

public class XMLATableDataDefineImpl implements TableDataDefineProvider {

    @Override
    public Class<? extends TableData> classForTableData() {
        return XMLATableData.class;
    }

    @Override
    public Class<? extends TableData> classForInitTableData() {
        // New instances are created as this SSAS query class rather than the class
        // classForTableData returns.
        return SSASQueryXMLATableData.class;
    }

    @Override
    public Class<? extends AbstractTableDataPane> appearanceForTableData() {
        return XMLATableDataPane.class;
    }

    @Override
    public String nameForTableData() {
        return Inter.getLocText("XMLA");
    }

    @Override
    public String prefixForTableData() {
        return "XMLA";
    }

    @Override
    public String iconPathForTableData() {
        return "/com/fr/design/images/data/cube.png";
    }
}
