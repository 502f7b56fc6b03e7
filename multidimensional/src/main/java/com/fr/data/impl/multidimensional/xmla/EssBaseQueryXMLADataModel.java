/*
 * Provides an XMLA data model for Essbase. initData checks a license flag that is computed once at
 * class load. It then runs the MDX statement over an olap4j connection and fills the inherited
 * value list, taking the custom or default path according to isCustomMdx. If the query throws,
 * initData rewrites the row set so each member keeps only its last two dot-separated parts and
 * runs it once more. Row-axis and dimension names with three or more dot-separated parts are cut
 * to their first two.
 */
package com.fr.data.impl.multidimensional.xmla;

import com.fr.general.FRLogger;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;

import org.olap4j.CellSet;
import org.olap4j.OlapConnection;
import org.olap4j.OlapStatement;
import org.olap4j.Position;

public class EssBaseQueryXMLADataModel extends XMLADataModel {
    private  static boolean supportEssbase = true;
    
    static {
        // Evaluated once when the class loads, and the result holds for the life of the class.
        supportEssbase = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.ESSBASE.support();
    }
    
    /**
     * In olap4j, axis ordinal 1 is the rows axis; 0 is columns.
     */
    private int axisRows = 1;

    public EssBaseQueryXMLADataModel(String connectionName, String mdxStatement, boolean isCustomMdxState) {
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
    	if (!supportEssbase) {
    		throw new RegistEditionException(VT4FR.ESSBASE);
    	}
    	// A non-empty value list means the data was already loaded, so the query is not run again.
    	if (!this.getValueList().isEmpty()) {
    		return;
    	}
    	// try-with-resources closes the statement and the connection even on failure. Any error is
    	// logged, and the value list is left as it is.
    	try (OlapConnection conn = this.getConnection(super.getConnectionName());
    		OlapStatement stmt = conn.createStatement()) {
    		String mdx = this.getMdxStatement();
    		CellSet cellSet;
			try{
				cellSet = stmt.executeOlapQuery(mdx);
			} catch (Exception e) {
				// 如果某一个可能涉及到没有父子的字段，就取小的,保存起来
				// 重新执行mdx
				mdx = this.getNoParentMemberMdx(mdx, e);
				// A failure here also reaches the outer catch and is logged.
				cellSet = stmt.executeOlapQuery(mdx);
			}
			if (this.isCustomMdx()) {

			    this.dealValueListWithCustom(cellSet);
			} else {

			    this.dealValueList(cellSet);
			}
		} catch(Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
    }
    
    /**
     * Rewrites the text between the two markers, which must match exactly, including case. For
     * example, "[A].[B].[C],[D]" becomes "[B].[C],[D]", because members without a dot are kept as
     * they are. If either marker is missing, the original query exception is rethrown.
     */
    private String getNoParentMemberMdx(String mdx, Exception e) throws Exception {
		String startStr = "on columns, {";
		String endStr = "} on rows";
		int start = mdx.indexOf(startStr);
		int end = mdx.indexOf(endStr);
		if (start != -1 && end != -1) {
			// 前缀
			String prefix = mdx.substring(0, start + startStr.length());
			// 后缀
			String suffix = mdx.substring(end);
			// 截取行成员
			String rowMember = mdx.substring(start + startStr.length(), end);
			String mems[] = rowMember.split(",");
			// 没有父子就替换为小的
			StringBuilder newRowMem = new StringBuilder();
			for (int i = 0, len = mems.length; i < len; i++) {
				String mem = mems[i];
				String[] memParts = mem.split("\\.");
				if (ArrayUtils.getLength(memParts) > 1) {
					newRowMem.append(memParts[memParts.length - 2]);
					newRowMem.append(".");
					newRowMem.append(memParts[memParts.length - 1]);
				} else {
					newRowMem.append(mem);
				}
				if (i != len - 1) {
					newRowMem.append(",");
				}
			}
			return prefix + newRowMem.toString() + suffix;
		} else {
			throw e;
		}
	}
    
    @Override
	protected String[] getRowAxeNames(CellSet argCellSet, int dimensionNum) {
		// Names are taken from the members of the first row position only, one per dimension.
		// "Sets.TTT5400.DP" stays whole, while "Sets.TTT5400.X.DP" becomes "Sets.TTT5400".
		Position pos = argCellSet.getAxes().get(axisRows).getPositions().get(0);
		String dimensionData[] = new String[dimensionNum];
		for (int i = 0; i < dimensionNum; i++) {
			StringBuilder colName = new StringBuilder();
			String dmName = pos.getMembers().get(i).getLevel().getName();
			String[] dmNames = dmName.split("\\.");
			if (dmNames.length < 3) {
				dimensionData[i] = colName.append(dmName).toString();
			} else {
				dimensionData[i] = colName.append(dmNames[0]).append(".").append(dmNames[1]).toString();
			}
		}
		return dimensionData;
	}
    
    @Override
    protected String getDimensionName(String name) {
    	StringBuilder colName = new StringBuilder();
    	// Uses the same two-part rule as getRowAxeNames, so both produce matching names.
    	String[] names = name.split("\\.");
		if (names.length < 3) {
			// 如Sets.TTT5400.DP
			return name;
		} else {
			// 如Sets.TTT5400.TTTTTTT.DP
			return colName.append(names[0]).append(".").append(names[1]).toString();
		}
    }
    
}
