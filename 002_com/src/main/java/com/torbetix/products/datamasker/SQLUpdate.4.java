package com.torbetix.products.datamasker;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Vector;

public class SQLUpdate implements Runnable {
	static genfunctions genFunctions = new genfunctions();
	Vector maps;
	String tablename;
	String dbms;
	ArrayList primcols;
	boolean canCommit;
	DBUtils db;
	boolean doAudit;
	String ID = "";
	/**
	 * Keyed by table name with quotes and any partition clause removed, so the lookups below must
	 * normalise the name the same way before searching.
	 */
	Vector<tableColumns>tablecols = new Vector<tableColumns>();  //used to cache the sets of columns for each table mapped

	
	/**
	 * Returns false when the name is already present, ignoring case, so "Name" and "NAME" are
	 * added only once.
	 */
	private boolean addColtoSQL(Vector<String> allcols, String colname) {
		//check if column is not already in list	
		boolean result = true;
		for (int cc = 0; cc < allcols.size(); cc++) {
			if (allcols.elementAt(cc).compareToIgnoreCase(colname) == 0 ) {
				return false;
			}
		}
		return result;
	}

	private boolean canAudit(String tablename,  String columnname) {
		//check if column data is to be audited
		if (Datamasker.auditColumns.size() < 1) {
			return true;
		}
		String colname = "";
		String table = "";
		int pos = 0;
		for (int x = 0;x < Datamasker.auditColumns.size();x++) {
			colname = (String)Datamasker.auditColumns.elementAt(x);
			pos = colname.indexOf(".");
			// Entries must be "table.column"; an entry with no dot, or one starting with a dot,
			// never matches.
			if (pos > 0) {
				table = colname.substring(0, pos);
				colname = colname.substring(pos+1, colname.length());
				if (table.compareToIgnoreCase(tablename) == 0) {
					if (colname.compareToIgnoreCase(columnname) == 0) {
						return true;
					}
				}
			}
		}
		return false;
	}	
	/**
	 * Counts user-perceived characters, not chars: "e" followed by a combining accent gives 1
	 * where length() gives 2. An empty string gives 0.
	 */
	public static int getGraphemeCount(String text)
	{
	  int graphemeCount = 0;
	  BreakIterator graphemeCounter = BreakIterator.getCharacterInstance();
	  graphemeCounter.setText(text);
	  while (graphemeCounter.next() != BreakIterator.DONE)
	  {
	    graphemeCount++;
	  }
	  return graphemeCount;
	}
	private Object getOrigVal(String column, Vector<columnData>origvals) {
		//get the data for the column
		for (int x = 0; x < origvals.size(); x++) {
			columnData cd = (columnData)origvals.elementAt(x);
			// A null column yields null only once the list has at least one entry.
			if (column == null) {
				return null;
			}
			if (cd.colname.compareToIgnoreCase(column) == 0) {
				return cd.data;
			}
		}
		return column;
	}
	/**
	 * Returns the type name as gettablecols reports it, or null when the column is null or not in
	 * the table.
	 */
	public String columnDataType(String table, String column) {
		//get the data type of the column in the table
		if (column == null) {
			return null;
		}
		String coltype = "";
		boolean found = false;
		if (Datamasker.diags > 1) {
			genFunctions.methodNameDiags("start", false);
		}
		column = randfunctions.replace(column, "\"", "");	
		//strip any partition clause from the table name
		int pos = table.indexOf("partition(");
		if (pos > 0) {
			table = table.substring(0, pos);
			table = table.trim();
		}		

		table = randfunctions.replace(table, "\"", "");	
		coldata[] cols = null;
		//get columns for table
		for (int x = 0;x < tablecols.size();x++) {
			tableColumns tabcols = (tableColumns)tablecols.elementAt(x);
			//get the columns for the  table
			if (tabcols.tablename.compareToIgnoreCase(table) == 0) {
				cols = tabcols.cols;
			}
		}
		// Only a successful fetch is cached; a null result is fetched again on the next call.
		if (cols == null) {
			cols = db.gettablecols(null, Datamasker.defaultschema, table, null);
			if (cols != null) {
				tableColumns tabcols = new tableColumns(cols, table);
				tablecols.addElement(tabcols);
			}
		}		
		if (cols != null) {
			for (int x = 0; x < cols.length; x++) {
				if (cols[x] != null) {
					coldata colInfo = (coldata) cols[x];
					if (colInfo.colname.compareToIgnoreCase(column) == 0) {
						coltype = colInfo.typename ;
						found = true;
						break;
					}
				}
			}	
		}
		if (found == false) {
			return null;
		} else {
			return coltype;
		}
	}	
	public String columnExists2(String table, String column) {
		//check if column is valid for table
		if (column == null) {
			return null;
		}
		String col = "";
		boolean found = false;
		if (Datamasker.diags > 1) {
			genFunctions.methodNameDiags("start", false);
		}
		column = randfunctions.replace(column, "\"", "");	
		//strip any partition clause from the table name
		int pos = table.indexOf("partition(");
		if (pos > 0) {
			table = table.substring(0, pos);
			table = table.trim();
		}		

		table = randfunctions.replace(table, "\"", "");	
		coldata[] cols = null;
		//get columns for table
		for (int x = 0;x < tablecols.size();x++) {
			tableColumns tabcols = (tableColumns)tablecols.elementAt(x);
			//get the columns for the  table
			if (tabcols.tablename.compareToIgnoreCase(table) == 0) {
				cols = tabcols.cols;
			}
		}
		if (cols == null) {
			cols = db.gettablecols(null, Datamasker.defaultschema, table, null);
			if (cols != null) {
				tableColumns tabcols = new tableColumns(cols, table);
				tablecols.addElement(tabcols);
			}
		}		
		if (cols != null) {
			for (int x = 0; x < cols.length; x++) {
				if (cols[x] != null) {
					coldata colInfo = (coldata) cols[x];
					if (colInfo.colname.compareToIgnoreCase(column) == 0) {
						col = colInfo.colname ;
						found = true;
						break;
					}
				}
			}	
		}
		if (found == false) {
			return null;
		} else {
			return col;
		}
	}
	public String columnExists(String table, String column) {
		//check if column is valid for table
		String col = "";
		boolean found = false;
		if (Datamasker.diags > 1) {
			genFunctions.methodNameDiags("start", false);
		}
		column = randfunctions.replace(column, "\"", "");	
		table = randfunctions.replace(table, "\"", "");	
		//strip any partition clause from the table name
		int pos = table.indexOf("partition(");
		if (pos > 0) {
			table = table.substring(0, pos);
			table = table.trim();
		}		

		coldata[] cols = null;
		//get columns for table
		for (int x = 0;x < tablecols.size();x++) {
			tableColumns tabcols = (tableColumns)tablecols.elementAt(x);
			//get the columns for the  table
			if (tabcols.tablename.compareToIgnoreCase(table) == 0) {
				cols = tabcols.cols;
			}
		}
		if (cols == null) {
			cols = db.gettablecols(null, Datamasker.defaultschema, table, null);
			if (cols != null) {
				tableColumns tabcols = new tableColumns(cols, table);
				tablecols.addElement(tabcols);
			}
		}		
		if (cols != null) {
			for (int x = 0; x < cols.length; x++) {
				if (cols[x] != null) {
					coldata colInfo = (coldata) cols[x];
					if (colInfo.colname.compareToIgnoreCase(column) == 0) {
						col = colInfo.colname ;
						found = true;
						break;
					}
				}
			}	
		}
		if (found == false) {
			Datamasker.processOutputs(Datamasker.formatMessage("m0179-ColNotInSchema", column, table, Datamasker.defaultschema));
			Datamasker.processErrors((Datamasker.formatMessage("m0179-ColNotInSchema", column, table, Datamasker.defaultschema)));
			// Stops the whole process when the column is missing, so callers never see an empty
			// result; columnExists2 returns null instead.
			System.exit(1);
		}
		return col;
	}	
	
	/**
	 * Uses the fields set before the thread starts; nothing is passed in.
	 */
	public void run() {
		batchPreparedMasking(maps, tablename, dbms, primcols, canCommit, doAudit);
		Datamasker.processOutputs("Thread:"+ ID +" -  Finishing at " + Datamasker.getdispTime());
	}
}
