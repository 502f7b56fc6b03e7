/*
 * Turns the result of an MDX query over an XMLA connection (an olap4j CellSet) into an in-memory
 * table served through the AbstractDataModel accessors. Each of the four table accessors first
 * calls the subclass's initData, which fills valueList, colList and columnNum through
 * dealValueList or dealValueListWithCustom. Axis 1 is read as rows and axis 0 as columns, and
 * every output row puts row-dimension values before measure values. The custom path works out
 * whether measures sit on the row axis or are crossed with dimensions on either axis, then hands
 * off to private helpers that append rows themselves.
 */
package com.fr.data.impl.multidimensional.xmla;

import com.fr.data.AbstractDataModel;
import com.fr.file.DatasourceManager;
import com.fr.general.data.TableDataException;

import java.util.ArrayList;
import java.util.List;

import org.olap4j.Cell;
import org.olap4j.CellSet;
import org.olap4j.CellSetAxis;
import org.olap4j.OlapConnection;
import org.olap4j.Position;
import org.olap4j.metadata.Member;

public abstract class XMLADataModel extends AbstractDataModel {
    private String connectionName;
    private String mdxStatement;
    private boolean isCustomMdx = false;
    /**
     * One Object[] of length columnNum per output row; the deal methods and helpers append to it
     * and the accessors read it.
     */
    private List<Object[]> valueList = new ArrayList<Object[]>();
    /**
     * Stays null until dealValueList or getDimensionNames for axis 0 assigns it; holds dimension
     * names first, then measure names.
     */
    private List<String> colList = null;
    /**
     * Dimension count plus measure count, set by the deal methods; while it is 0, getColumnName
     * returns "" and getValueAt returns null for any non-negative index.
     */
    private int columnNum = 0;
    private int axisRows = 1; // 后台默认设定两维数据，维和指标分别在两个轴上
    /**
     * Axis 0 is the olap4j column axis; cells are always addressed as {colPos, rowPos} because
     * coordinates follow axis order.
     */
    private int axisColumn = 0;
    
    public XMLADataModel() {
    }
    
    public XMLADataModel(String connectionName, String mdxStatement, boolean isCustomMdxState) {
        this.setConnectionName(connectionName);
        this.setMdxStatement(mdxStatement);
        this.setCustomMdx(isCustomMdxState);
    }
    
    @Override
    public int getColumnCount() throws TableDataException {
        this.initData();
        return columnNum;
    }
    
    @Override
    public String getColumnName(int columnIndex) throws TableDataException {
        this.initData();
        // An index past the table width gives an empty name instead of an exception; negative
        // indexes are not checked here and reach colList.get.
        if (columnIndex >= columnNum) {
            return "";
        }
        return colList.get(columnIndex);
    }
    
    @Override
    public int getRowCount() throws TableDataException {
        this.initData();
        return valueList.size();
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        this.initData();
        // Only the column index is range-checked; a bad rowIndex fails inside the list lookup.
        if (columnIndex >= columnNum) {
            return null;
        }
        return valueList.get(rowIndex)[columnIndex];
    }
    
    @Override
    public void release() throws Exception {
    }
    
    public OlapConnection getConnection(String connName) throws Exception {
        // The cast fails with ClassCastException if the named datasource connection is not an
        // XMLADatabaseConnection.
        XMLADatabaseConnection connect = (XMLADatabaseConnection) DatasourceManager.getInstance().getConnection(connName);
        return connect.getOlapConnection();
    }
    
    public String getConnectionName() {
        return connectionName;
    }
    
    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }
    
    public String getMdxStatement() {
        return mdxStatement;
    }
    
    public void setMdxStatement(String mdxStatement) {
        this.mdxStatement = mdxStatement;
    }
    
    public boolean isCustomMdx() {
        return isCustomMdx;
    }
    
    public void setCustomMdx(boolean isCustomMdx) {
        this.isCustomMdx = isCustomMdx;
    }
    
    protected void dealColumnName(List<String> colList, String[] dimensionNames) {
        // Inserting at index i shifts existing entries right, so the dimension names end up in
        // order ahead of the measure names; e.g. colList [Sales, Cost] with dimensions [Year,
        // City] becomes [Year, City, Sales, Cost]. colList must be non-null.
        for (int i = 0; i < dimensionNames.length; i++) {
            colList.add(i, dimensionNames[i]);
        }
    }
    
    protected List<Object[]> getValueList() {
        return this.valueList;
    }
    
    protected void clearValueList() {
        this.valueList.clear();
        this.valueList = null;
    }
    
    protected List<String> getColList() {
        return this.colList;
    }
    
    /**
     * 真正执行的地方.
     */
    protected abstract void initData();
    
    /**
     * 将cellSet中获取的数据转换成可展示的数据
     * 前dimensionNum列是维度数据,其后是指标数据
     *
     * @param cellSet 数据源.
     */
    protected void dealValueList(CellSet cellSet) {
        // The width of the row dimensions is read from the first row position only, so an empty
        // row axis makes get(0) fail.
        int dimensionNum = cellSet.getAxes().get(axisRows).getPositions().get(0).getMembers().size();
        int measureNum = cellSet.getAxes().get(axisColumn).getPositionCount();
        
        // One name per column position, taken from its first member; the dimension names are then
        // inserted in front of them.
        this.colList = this.getColAxeNames(cellSet, axisColumn);
        String[] dimensionNames = this.getRowAxeNames(cellSet, dimensionNum);
        this.dealColumnName(this.colList, dimensionNames);
        
        this.columnNum = dimensionNum + measureNum;
        
        // Rows are built in position order, so a position's ordinal indexes its own entry; missing
        // members come back as "".
        List<String[]> rowList = this.getRowAxeDatas(cellSet, dimensionNum);
        for (Position rowPos : cellSet.getAxes().get(axisRows).getPositions()) {
            Object[] objects = new Object[columnNum];
            for (int i = 0; i < dimensionNum; i++) {
                objects[i] = rowList.get(rowPos.getOrdinal())[i];
            }
            for (Position colPos : cellSet.getAxes().get(axisColumn)) {
                // Measure values start after the dimension slots; e.g. with 2 dimensions, column
                // ordinal 1 lands at index 3.
                objects[colPos.getOrdinal() + dimensionNum]
                        = cellSet.getCell(new Position[]{colPos, rowPos}).getValue();
            }
            this.valueList.add(objects);
        }
    }
    
    
    /**
     * 将cellSet中获取的数据转换成普通二维表数据存入到valueList来展示
     *
     * @param cellSet 数据源
     */
    protected void dealValueListWithCustom(CellSet cellSet) {
        // For axis 0 this call also replaces colList with the distinct measure names, so the
        // dealColumnName call below puts the row dimension names ahead of them.
        String[] dimensionNames = this.getDimensionNames(cellSet, axisRows);
        // Distinct names from the column axis, as mapped by getDimensionName; their count sets the
        // measure width.
        String[] measureNames = this.getDimensionNames(cellSet, axisColumn);
        int dimensionNum = dimensionNames.length;
        int measureNum = measureNames.length;
        
        // By this point colList holds the axis-0 names from the call above, so the row dimension
        // names are placed in front of them.
        dealColumnName(this.colList, dimensionNames);
        
        this.columnNum = dimensionNum + measureNum;
        Position firstColPos = cellSet.getAxes().get(axisColumn).getPositions().get(0);
        Position firstRowPos = cellSet.getAxes().get(axisRows).getPositions().get(0);
        
        
        boolean rowMemberIsIncludeMeasure = this.isRowMemberIncludeMeasure(
                cellSet, dimensionNum, measureNum);
        // Columns are treated as carrying dimensions only when rows carry no measures and the
        // first column position has more than one member.
        boolean colMemberIsIncludeDm = !rowMemberIsIncludeMeasure && firstColPos.getMembers().size() > 1;
        // Rows hold nothing but measures when measures are on rows and each row position has a
        // single member.
        boolean rowNotIncludeDm = rowMemberIsIncludeMeasure && firstRowPos.getMembers().size() == 1;
        for (Position rowPos : cellSet.getAxes().get(axisRows).getPositions()) {
            Object[] objects = new Object[columnNum];
            if (!colMemberIsIncludeDm) {
                for (Position colPos : cellSet.getAxes().get(axisColumn).getPositions()) {
                    // Each of these helpers scans the whole row axis for one column position and
                    // adds its own rows, so objects is left unused here.
                    if (rowMemberIsIncludeMeasure) {
                        if (rowNotIncludeDm) {
                            // 行上只有指标
                            dealValuelistRowAxisIncludeOnlyMe(colPos, cellSet, dimensionNum);
                        } else if (this.isMeasureFirst(firstRowPos.getMembers().get(0).getUniqueName())) {
                            // 指标和维度交叉,且指标在第一列
                            dealValuelistRowAxisIncludMeAndDm(colPos, cellSet, dimensionNum);
                        } else {
                            // 指标与维度交叉布局,维度在第一列
                            dealValueIncludeMeAndDmFirst(colPos, cellSet, dimensionNum);
                        }
                    } else {
                        // 维度在行上,指标在列上
                        Cell currentCell = cellSet.getCell(new Position[]{colPos, rowPos});
                        // Plain layout: dimensions on rows, measures on columns, one cell per
                        // measure slot.
                        objects[colPos.getOrdinal() + dimensionNum] = currentCell.getValue();
                    }
                }
            } else {
                // This helper walks every column position for the current rowPos and adds its own
                // rows, so this loop must skip adding objects.
                if (this.isMeasureFirst(firstColPos.getMembers().get(0).getUniqueName())) {
                    // 指标和维度交叉,且指标在前
                    this.dealValuelistColAxisIncludeDm(rowPos, cellSet, dimensionNum);
                } else {
                    // 指标和维度交叉布局,且维度在前
                    this.dealValueIncludeDmFirst(rowPos, cellSet, dimensionNum);
                }
            }
            
            if (rowMemberIsIncludeMeasure) {
                // The row-measure helpers already covered every row position, so running the outer
                // loop again would repeat the same rows.
                break;
            }
            if (colMemberIsIncludeDm) {
                continue;
            }
            // 填充行维度的数据
            for (int i = 0; i < rowPos.getMembers().size(); i++) {
                // Row member names fill the leading slots, matching the dimension names that
                // dealColumnName placed first.
                objects[i] = rowPos.getMembers().get(i).getName();
            }
            this.valueList.add(objects);
        }
    }
    
    
    /**
     * 处理行轴上只有指标的情况
     */
    private void dealValuelistRowAxisIncludeOnlyMe(Position colPos, CellSet cellSet, int dimensionNum) {
        // Produces one output row for the given column position: its member names start at
        // dimensionNum, and each row position's cell is written to the slot equal to that
        // position's ordinal.
        Object[] values = new Object[this.columnNum];
        for (int i = 0; i < colPos.getMembers().size(); i++) {
            values[i + dimensionNum] = colPos.getMembers().get(i).getName();
        }
        for (Position rowPosition : cellSet.getAxes().get(axisRows).getPositions()) {
            Cell currentCell = cellSet.getCell(new Position[]{colPos, rowPosition});
            values[rowPosition.getOrdinal()] = currentCell.getValue();
        }
        this.valueList.add(values);
    }
    
    
    /**
     * 处理指标和维度交叉布局,且指标在前
     */
    private void dealValuelistRowAxisIncludMeAndDm(Position colPos, CellSet cellSet, int dimensionNum) {
        // dmNumAtRow is the number of row members other than the measure; cycleCount is the number
        // of output rows per column position, with a minimum of 1.
        int dmNumAtRow = cellSet.getAxes().get(axisRows).getPositions().get(0).getMembers().size() - 1;
        // e.g. 6 row positions, dimensionNum 4, dmNumAtRow 1 gives 6 / 3 = 2 rows.
        int cycleCount = Math.max(1, cellSet.getAxes().get(axisRows).getPositionCount() / (dimensionNum - dmNumAtRow));
        
        for (int posIndex = 0; posIndex < cycleCount; posIndex++) {
            Object[] values = new Object[this.columnNum];
            //填充维度名称
            for (int i = 0; i < colPos.getMembers().size(); i++) {
                values[i + dimensionNum] = colPos.getMembers().get(i).getName();
            }
            Position rowPos = cellSet.getAxes().get(axisRows).getPositions().get(posIndex);
            Cell currentCell = cellSet.getCell(new Position[]{colPos, rowPos});
            for (int j = 0; j < dmNumAtRow + 1; j++) {
                String uniName = rowPos.getMembers().get(j).getUniqueName();
                // Members whose unique name splits into more than two dot parts are kept by name;
                // the rest are taken as measures (the same test isMeasureFirst uses) and receive
                // the cell value.
                if(uniName.split("\\.").length > 2){
                    values[j] = rowPos.getMembers().get(j).getName();
                }else{
                    values[j] = currentCell.getValue();
                }
            }
            for (int index = 1; index < dimensionNum - dmNumAtRow; index++) {
                // Positions are read with stride cycleCount; in the example above, posIndex 0
                // fills slots 0–1 from position 0, slot 2 from position 2 and slot 3 from position
                // 4.
                int posNum = posIndex + cycleCount * index;
                Position nextPos = cellSet.getAxes().get(axisRows).getPositions().get(posNum);
                Cell nextCell = cellSet.getCell(new Position[]{colPos, nextPos});
                values[index + dmNumAtRow] = nextCell.getValue();
            }
            this.valueList.add(values);
        }
        
    }
    
    /**
     * 处理指标和维度交叉布局，且维度在前
     */
    private void dealValueIncludeMeAndDmFirst(Position colPos, CellSet cellSet, int dimensionNum) {
        int dmNumAtRow = cellSet.getAxes().get(axisRows).getPositions().get(0).getMembers().size() - 1;
        // Walks the row axis in groups of (dimensionNum - dmNumAtRow) consecutive positions,
        // producing one output row per group.
        for (int posIndex = 0; posIndex < cellSet.getAxes().get(axisRows).getPositionCount(); posIndex += (dimensionNum - dmNumAtRow)) {
            Object[] values = new Object[this.columnNum];
            for (int i = 0; i < colPos.getMembers().size(); i++) {
                values[i + dimensionNum] = colPos.getMembers().get(i).getName();
            }
            Position rowPos = cellSet.getAxes().get(axisRows).getPositions().get(posIndex);
            Cell currentCell = cellSet.getCell(new Position[]{colPos, rowPos});
            for (int index = 0; index < dmNumAtRow; index++) {
                values[index] = rowPos.getMembers().get(index).getName();
            }
            // e.g. dimensionNum 4, dmNumAtRow 1, 6 positions: the groups start at 0 and 3; for
            // group 0, slot 0 is a name, slot 1 the cell of position 0, and slots 2–3 the cells of
            // positions 1–2.
            values[dmNumAtRow] = currentCell.getValue();
            for (int num = 1; num < dimensionNum - dmNumAtRow; num++) {
                Position nextPos = (cellSet.getAxes().get(axisRows).getPositions().get(posIndex + num));
                Cell nextCell = cellSet.getCell(new Position[]{colPos, nextPos});
                values[dmNumAtRow + num] = nextCell.getValue();
            }
            this.valueList.add(values);
        }
    }
    
    /**
     * 处理指标和维度交叉，且指标在前
     */
    private void dealValuelistColAxisIncludeDm(Position rowPos, CellSet cellSet, int dimensionNum) {
        // columnNum - dimensionNum is the measure width, so meMembers = measure width - members
        // per column position + 1; e.g. columnNum 6, dimensionNum 2, 2 members gives 3.
        int meMembers = this.columnNum - dimensionNum
                - cellSet.getAxes().get(axisColumn).getPositions().get(0).getMembers().size() + 1;
        
        // With 6 column positions and meMembers 3, two output rows are added for this row
        // position.
        int cycleCount = Math.max(1, cellSet.getAxes().get(axisColumn).getPositionCount() / meMembers);
        for (int i = 0; i < cycleCount; i++) {
            Object[] values = new Object[this.columnNum];
            for (int dmIndex = 0; dmIndex < rowPos.getMembers().size(); dmIndex++) {
                values[dmIndex] = rowPos.getMembers().get(dmIndex).getName();
            }
            Position colPos = cellSet.getAxes().get(axisColumn).getPositions().get(i);
            Cell currentCell = cellSet.getCell(new Position[]{colPos, rowPos});
            for (int index = 0; index < colPos.getMembers().size(); index++) {
                String uniName = colPos.getMembers().get(index).getUniqueName();
                if(uniName.split("\\.").length > 2){
                    values[index+dimensionNum] = colPos.getMembers().get(index).getName();
                }else{
                    values[index + dimensionNum] = currentCell.getValue();
                }
            }
            for (int num = 1; num < meMembers; num++) {
                // Later slots come from positions i + cycleCount·num, so i = 0 reads positions 0,
                // 2 and 4.
                int posNum = i + cycleCount * num;
                Position colNextPos = cellSet.getAxes().get(axisColumn).getPositions().get(posNum);
                Cell nextCell = cellSet.getCell(new Position[]{colNextPos, rowPos});
                // Extra values go after the slots filled by the current position's members.
                values[dimensionNum + colPos.getMembers().size() + num - 1] = nextCell.getValue();
            }
            this.valueList.add(values);
        }
    }
    
    /**
     * 处理指标和维度交叉布局，维度在第一列
     */
    private void dealValueIncludeDmFirst(Position rowPos, CellSet cellSet, int dimensionNum) {
        int meMembers = this.columnNum - dimensionNum
                - cellSet.getAxes().get(axisColumn).getPositions().get(0).getMembers().size() + 1;
        // Walks the column axis in consecutive groups of meMembers positions, producing one output
        // row per group for this row position.
        for (int i = 0; i < cellSet.getAxes().get(axisColumn).getPositionCount(); i += meMembers) {
            Object[] values = new Object[this.columnNum];
            for (int dmIndex = 0; dmIndex < rowPos.getMembers().size(); dmIndex++) {
                values[dmIndex] = rowPos.getMembers().get(dmIndex).getName();
            }
            Position colPos = cellSet.getAxes().get(axisColumn).getPositions().get(i);
            Cell currentCell = cellSet.getCell(new Position[]{colPos, rowPos});
            // columnNum - dimensionNum - meMembers equals members per column position minus one,
            // so every member except the last is written by name.
            for (int index = 0; index < this.columnNum - dimensionNum - meMembers; index++) {
                values[dimensionNum + index] = colPos.getMembers().get(index).getName();
            }
            // In the 6/2/2 example, group 0 writes slot 2 from member 0's name, slot 3 from the
            // cell at position 0, and slots 4–5 from positions 1–2.
            values[dimensionNum + colPos.getMembers().size() - 1] = currentCell.getValue();
            
            for (int num = 1; num < meMembers; num++) {
                Position nextPos = cellSet.getAxes()
                        .get(axisColumn).getPositions().get(i + num);
                Cell nextCell = cellSet.getCell(new Position[]{nextPos, rowPos});
                values[dimensionNum + colPos.getMembers().size() - 1 + num] = nextCell.getValue();
            }
            this.valueList.add(values);
        }
    }
    
    private boolean isMeasureFirst(String name) {
        // The split takes a regex, so the dot is escaped; "[Measures].[Sales]" gives 2 parts
        // (true) and "[Store].[All].[North]" gives 3 (false).
        if(name.split("\\.").length <= 2){
            return true;
        }
        return false;
    }
    
    /**
     * 判断行轴上是否包含指标
     */
    private boolean isRowMemberIncludeMeasure(CellSet cellSet, int dimensionNum, int measureNum) {
        Position firstRowPos = cellSet.getAxes().get(axisRows).getPositions().get(0);
        Position firstColPos = cellSet.getAxes().get(axisColumn).getPositions().get(0);
        String uniqueName = firstRowPos.getMembers().get(0).getUniqueName();
        // Measures count as being on rows in two cases: a single row member that passes the
        // two-part test, or several row members but fewer than dimensionNum while the first column
        // position's member count equals measureNum.
        boolean isSame = firstRowPos.getMembers().size() < dimensionNum
                && firstColPos.getMembers().size() == measureNum;
        if ((firstRowPos.getMembers().size() == 1 && uniqueName.split("\\.").length <= 2)
                || (firstRowPos.getMembers().size() > 1 && isSame)) {
            return true;
        }
        return false;
    }
    
    /**
     * 获取维度名称.
     */
    private String[] getDimensionNames(CellSet cellset, int axisPosition) {
        List<Position> list = cellset.getAxes().get(axisPosition).getPositions();
        List<String> result = new ArrayList<String>();
        for (Position pos : list) {
            for (int i = 0; i < pos.getMembers().size(); i++) {
                // Names are deduplicated in first-seen order across every member of every
                // position; indexOf keeps this quadratic in the member count.
                String memberName = getDimensionName(pos.getMembers().get(i).getUniqueName());
                if (result.indexOf(memberName) == -1) {
                    result.add(memberName);
                }
            }
        }
        if (axisPosition == 0) {
            // The list object itself becomes colList, so a later dealColumnName call inserts into
            // this same list.
            this.colList = result;
        }
        return result.toArray(new String[result.size()]);
    }
    
    /**
     * 从CellSet中得到ColAxis的指标名
     */
    protected List<String> getColAxeNames(CellSet argCellSet, int axisC) {
        List<Position> list = argCellSet.getAxes().get(axisC).getPositions();
        List<String> result = new ArrayList<String>();
        for (Position pos : list) {
            // Only the first member of each position is used, so crossed column members beyond it
            // do not appear in the names.
            result.add(pos.getMembers().get(0).getName());
        }
        return result;
    }
    
    /**
     * 获取表格数据中的数据.
     */
    protected List<String[]> getRowAxeDatas(CellSet argCellSet, int dimensionNum) {
        List<Position> list = argCellSet.getAxes().get(axisRows).getPositions();
        List<String[]> result = new ArrayList<String[]>();
        for (Position pos : list) {
            //number of dimension in RowAxe
            String[] posData = new String[dimensionNum];
            for (int i = 0; i < dimensionNum; i++) {
                // Positions with fewer members than dimensionNum are padded with "", so every
                // array has the same length.
                posData[i] = i < pos.getMembers().size() ? pos.getMembers().get(i).getName() : "";
            }
            result.add(posData);
        }
        return result;
    }
    
    /**
     * 从CellSet中得到RowAxis的维度名称
     */
    protected abstract String[] getRowAxeNames(CellSet cellSet, int dimensionNum);
    
    /**
     * Its result drives the deduplication in getDimensionNames, so two members that map to the
     * same string produce one column.
     */
    protected abstract String getDimensionName(String uniqueName);
}
