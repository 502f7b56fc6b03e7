package com.fr.data.impl.multidimensional.xmla;

import com.fr.general.FRLogger;

import java.util.List;

import org.olap4j.CellSet;
import org.olap4j.OlapConnection;
import org.olap4j.OlapStatement;
import org.olap4j.metadata.Member;

/**
 * The rows of an MDX query on an XMLA server: the row dimensions, then the measures.
 */
public class SSASQueryXMLADataModel extends XMLADataModel {

	/**
	 * Index of the rows axis in CellSet.getAxes(); index 0 is the columns axis.
	 */
	private int axisRows = 1;

	public SSASQueryXMLADataModel(String connectionName, String mdxStatement, boolean isCustomMdxState) {
		super(connectionName, mdxStatement, isCustomMdxState);
	}

	@Override
	public void release() throws Exception {
		if (this.getValueList() != null) {
			clearValueList();
		}
	}

	@Override
	protected void initData() {
		// Rows already loaded are reused. release() empties the list, so the next call runs the
		// query again.
		if (!this.getValueList().isEmpty()) {
			return;
		}
		try (OlapConnection conn = this.getConnection(this.getConnectionName());
				OlapStatement stmt = conn.createStatement()) {
			CellSet cellSet = stmt.executeOlapQuery(this.getMdxStatement());
			if (this.isCustomMdx()) {
				this.dealValueListWithCustom(cellSet);
			} else {
				this.dealValueList(cellSet);
			}
		} catch (Exception e) {
			// A failed query is only logged, and the value list stays empty.
			FRLogger.getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * The level name of each member of the first row, cut to its first two parts.
	 */
	@Override
	protected String[] getRowAxeNames(CellSet cellSet, int dimensionNum) {
		List<Member> members = cellSet.getAxes().get(axisRows).getPositions().get(0).getMembers();
		String[] names = new String[dimensionNum];
		for (int i = 0; i < dimensionNum; i++) {
			names[i] = getDimensionName(members.get(i).getLevel().getName());
		}
		return names;
	}

	/**
	 * A name of fewer than three dotted parts (a measure) stays whole, a longer one gives its
	 * first two parts.
	 */
	@Override
	protected String getDimensionName(String uniqueName) {
		// For example, "[D].[H].[L]" gives "[D].[H]", while "[Measures].[M]" is returned whole.
		String[] names = uniqueName.split("\\.");
		if (names.length < 3) {
			return uniqueName;
		}
		return names[0] + "." + names[1];
	}
}
