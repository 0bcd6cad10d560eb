package garvoro.cmd.sql.tablemodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garvoro.cmd.sql.tablemodel.TableModelConst.TableModelAction;
import garvoro.cmd.utils.SQLUtils;

import sk.ralrevik.exception.GarvoRoException;
import sk.ralrevik.sql.ConnectionObject;
import sk.ralrevik.sql.Row;
import sk.ralrevik.sql.SqlStatement;

/**
 * The table model used to store data of the table specified by tableName
 * property. Insert, update, delete operations are allowed for the table.
 * 
 * 
 */
public class TableDataTableModel extends TableModelBase {
	
	private Map<Integer, Map<String, Object>> keyValues = null;
	private List<String> keyColumns = null;
	private TableModelAction action = null;
	private List<Integer> selIndexes = new ArrayList<>();
	
	public TableDataTableModel() {
	}

	/**
	 * Set the table name
	 * @param tableName
	 */
	public void setTableName(String tableName) {
		if(this.getSqlStatement() == null || !this.getSqlStatement().getTableName().equals(tableName)){
			// A new statement is created only when the table name changes. The same name keeps the
			// current statement.
			this.sqlStatement = new SqlStatement(tableName);
		}
		
	}
	
	public void rollback(){
		this.setAction(null);
		this.keyValues = null;
		this.selIndexes = new ArrayList<>();
	}
	
	/**
	 * Return rows in this table model which indexes are in selIndexes property. Also sets the row index.
	 * @return
	 */
	public List<Row> getSelectedRows(){
		List list = new ArrayList<>(selIndexes.size());
		// Sorts selIndexes in place, so both the stored indexes and the returned rows end up in
		// ascending order.
		Collections.sort(selIndexes, new AscComparator());
		for (int i = 0; i < selIndexes.size(); i++) {
			final int index = selIndexes.get(i);
			Row rr = this.getValues().get(index);
			// Each row records its view position so it can be matched back after sorting.
			rr.setRowIndex(index);
			list.add(rr);
		}
		return list;
	}
	
	public int insertRow(int selectedResultTableRow) throws GarvoRoException {
		// Only a pending update blocks an insert. Further inserts during an insert are accepted
		// and add to the selection.
		if(this.isUpdateAction()){
			throw new GarvoRoException("There is another ongoing insert operation. Use commit or rollback.");
		}
		this.addRow(selectedResultTableRow, new Row(this.getColumnCount(), this.getColumns()));
		// This runs before the action becomes INSERT, so the first insert never shifts earlier
		// indexes.
		this.addToSelectedIndexes(selectedResultTableRow);
		this.setAction(TableModelAction.INSERT);
		return selectedResultTableRow;
	}
	
	/**
	 * Sets selection and fields for PK
	 * @param selectedResultTableRow
	 * @param con
	 * @throws GarvoRoException 
	 */
	public void updateRow(int selectedResultTableRow, ConnectionObject con) throws GarvoRoException {
		if(this.isInsertAction()){
			if (this.getSelIndexes().contains(selectedResultTableRow)) {
				// the row being inserted may still be edited
				return;
			}else{
				throw new GarvoRoException("There is another ongoing edit operation. Use commit or rollback.");
			}
		} else {
			// The action is set before the key lookup. On failure, rollback clears it together
			// with the key values and the selection.
			this.setAction(TableModelAction.UPDATE);
			try {
				this.keyColumns = SQLUtils.getPrimaryKey(con, this.getSqlStatement().getTableName());
				this.setPrimaryKeyValues(selectedResultTableRow);
			} catch (GarvoRoException ex) {
				this.rollback();
				throw ex;
			}
		}
		// Every updated row is added, so several rows can take part in one update.
		this.addToSelectedIndexes(selectedResultTableRow);
	}
	
	protected final void addToSelectedIndexes(int selectedResultTableRow){
		if(selIndexes == null){
			selIndexes = new ArrayList<Integer>();
		}
		
		if(!selIndexes.isEmpty() && TableModelAction.INSERT.equals(this.getAction())){
			// A row inserted at the top shifts the selected indexes down, e.g. {0, 1, 2} --> {1, 2, 3}
			if(selectedResultTableRow == 0){
				List<Integer> temp = new ArrayList<Integer>();
				// Sorted in descending order before adding one, e.g. {0, 1, 2} becomes {3, 2, 1},
				// and the new row 0 is appended after them. Only an insert at row 0 shifts the
				// other indexes.
				Collections.sort(selIndexes, new DescComparator());
				for (Integer ss : selIndexes) {
					temp.add(ss+1);
				}
				selIndexes.clear();
				selIndexes.addAll(temp);
				
			}
			
		}
		
		// Duplicates are ignored, so selecting the same row twice keeps a single entry.
		if(!selIndexes.contains(selectedResultTableRow))
			selIndexes.add(selectedResultTableRow);
	}

	protected void setPrimaryKeyValues(int selectedResultTableRow) throws GarvoRoException {
		if(keyValues == null){
			this.keyValues = new HashMap<>();
		}
		Map<String, Object> values = new HashMap<String, Object>();
		if(this.keyColumns != null){
			for (int i = 0; i < this.keyColumns.size(); i++) {
				final int colIndex = this.getColumnIndex(this.keyColumns.get(i));
				values.put(this.keyColumns.get(i), this.getValueAt(selectedResultTableRow, colIndex));
			}
			
		}
		// Key values are stored per view row index. Without key columns the row maps to an empty
		// map.
		this.keyValues.put(selectedResultTableRow, values);
	}

	public Map<Integer, Map<String, Object>> getKyeValues() {
		return keyValues;
	}

	public String getTableName() {
		return getSqlStatement().getTableName();
	}

	/**
	 * Not editable field: 
	 * if the action isnt insert nor update (Value cannot be edited only under these two conditions;
	 * if the row isnt in selIndexes set.
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Cells are editable only during an insert or update, and only in selected rows.
		if((!isInsertAction() && !isUpdateAction()) || !isRowInSelectedIndexes(rowIndex)){
			return false;
		}
		
		return true;
	}
	
	/**
	 * 
	 * @param rowIndex
	 * @return {@code TRUE} if the row is in the array of selected indexes
	 */
	public boolean isRowInSelectedIndexes(int rowIndex)
	{
		if(selIndexes != null)
		{
			for (int i = 0; i < selIndexes.size(); i++) 
				if(rowIndex == selIndexes.get(i))
					return true;
		}
		return false;
	}
	
	public boolean insertingOrUpdating(){
		return this.isInsertAction() || this.isUpdateAction();
	}
	
	public boolean isInsertAction(){
		return TableModelAction.INSERT.equals(this.getAction());
	}
	
	public boolean isUpdateAction(){
		return TableModelAction.UPDATE.equals(this.getAction());
	}
	
	protected TableModelAction getAction() {
		return action;
	}

	protected void setAction(TableModelAction action) {
		this.action = action;
	}

	public List<Integer> getSelIndexes() {
		return selIndexes;
	}
	
	@Override
	public SqlStatement getSqlStatement() {
		return (SqlStatement)this.sqlStatement;
	}
}
