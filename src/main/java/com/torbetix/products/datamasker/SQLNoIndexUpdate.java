/*
 * Masks a table that has no unique index by reading it through an updatable cursor and writing
 * masked values back row by row. nonUniqueMasking filters the column maps, builds one select whose
 * column order is mirrored in the allcols vector, then for each row works out a value per mapped
 * column and passes it to setupdate, which picks a JDBC update call from the value's Java type.
 * Temporary CLOBs and file streams made for a row collect in rowResources and are released once
 * the row has been written. Batches are committed as rows are counted, and strings that are too
 * long come back as truncateCol entries. columnExists and columnDataType share a per-table column
 * cache in tablecols.
 */
package com.torbetix.products.datamasker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import java.util.Vector;

import oracle.sql.CLOB;

/**
 * Instances keep state between calls: the column cache, the last row count, the db handle and
 * per-row resources. Within this class db is assigned only by nonUniqueMasking, and columnExists
 * and columnDataType read it.
 */
public class SQLNoIndexUpdate
{
	/**
	 * Cache of column metadata per table, matched by table name ignoring case. columnExists and
	 * columnDataType fill it on first use, and nothing here removes entries.
	 */
	Vector <tableColumns> tablecols = new Vector <tableColumns>();

	/**
	 * Set by getRowCountforTable. It stays 0 when counting isn't requested, and that zero selects
	 * the shorter m0283a progress message.
	 */
	long tableRowCount = 0;

	/**
	 * Counts rows using the same where clause and restart filter as the masking select, so the
	 * total matches the rows the cursor will visit. Example: table T, whereclause "a>1", restart
	 * on, restartcol R gives "select count(*) from T where a>1 and R is null". On an SQLException
	 * it logs the query and carries on with the previous tableRowCount.
	 */
	void getRowCountforTable (String table, String whereclause,String restartcol)
	{
		String sql = "select count(*) from " + table;
		// whereclause must not be null, and an empty string means no filter. The restart filter
		// joins with "and" or opens its own "where" depending on which case applies.
		if (whereclause.length() > 0)
		{
			sql = sql + " where "+ whereclause;
			if (Datamasker.restart) sql = sql + " and " + restartcol + " is null";
		}
		else if (Datamasker.restart) sql = sql + " where " + restartcol + " is null";
		try
		{
			Statement stmt = Datamasker.db.connection.createStatement();
			ResultSet results = stmt.executeQuery(sql);
			// If the query returns no row, tableRowCount keeps its previous value.
			if (results.next()) tableRowCount = results.getLong(1);
			stmt.close();
			results.close();

			Datamasker.processOutputs("table: "+ table+ " tableRowCount: "+ tableRowCount);
			// Reports the total to the progress notifier, which later receives rowsMasked
			// increments per batch.
			Datamasker.getProgressNotifier().add("totalRows", tableRowCount);
		}
		catch (SQLException e)
		{
			Datamasker.processOutputs ("Error getting row count: "+ sql);
			Datamasker.processErrors ("Error getting row count: "+ sql);
		}
	}

	/**
	 * Connection wrapper used for column metadata and for opening the cursor. nonUniqueMasking
	 * overwrites it on every call.
	 */
	DBUtils db = null;

	long getTableRowCount()
	{
		return tableRowCount;
	}

	/**
	 * Returns false when colname is already in allcols, ignoring case. This keeps each column in
	 * the select list once, so select positions stay aligned with allcols. Example: allcols [NAME]
	 * and "name" gives false.
	 */
	private boolean addColtoSQL(Vector <String>allcols, String colname)
	{
		boolean addparm3 = true;
		for (int cc = 0; cc < allcols.size(); cc++)
		{
			if (allcols.elementAt(cc).compareToIgnoreCase(colname) == 0)
				return false;
		}
		return true;
	}
	/**
	 * Finds a column in the row's original values, ignoring case, and returns its data, which may
	 * be null. When no entry matches it returns the column name itself. Example: origvals
	 * [(CITY,"Paris")] gives "Paris" for "city", but "zip" for "zip", so literal text passes
	 * through unchanged.
	 */
	private Object getOrigVal(String column, Vector<columnData> origvals)
	{
		for (int x = 0; x < origvals.size(); x++)
		{
			columnData cd = origvals.elementAt(x);
			if (cd.colname.compareToIgnoreCase(column) == 0)
				return cd.data;
		}
		return column;
	}


	/**
	 * Returns the column name as spelled in the schema metadata for defaultschema. It first strips
	 * double quotes from both names and cuts any "partition(" suffix from the table. A missing
	 * column logs m0179 and calls FDMExit(1).
	 */
	public String columnExists (String table, String column)
	{
		String col = "";
		boolean found = false;

		if (Datamasker.diags > 1) genfunctions.methodNameDiags ("start", false);

		column = randfunctions.replace(column, "\"", "");
		table = randfunctions.replace(table, "\"", "");

		// Only a "partition(" found after position 0 is cut. Example: "SALES partition(p1)"
		// becomes "SALES". The check is case-sensitive.
		int pos = table.indexOf("partition(");
		if (pos > 0)
		{
			table = table.substring(0, pos);
			table = table.trim();
		}

		coldata[] cols = null;

		// The loop doesn't stop at the first match, so if the cache held two entries for one table
		// the later one would win.
		for (int x = 0; x < tablecols.size(); x++)
		{
			tableColumns tabcols = tablecols.elementAt(x);
			if (tabcols.tablename.compareToIgnoreCase(table) == 0)
				cols = tabcols.cols;
		}

		if (cols == null)
		{
			// A null metadata result isn't cached, so the next call for that table queries again.
			cols = db.gettablecols(null, Datamasker.defaultschema, table, null);
			if (cols != null)
			{
				tableColumns tabcols = new tableColumns(cols, table);
				tablecols.addElement(tabcols);
			}
		}

		if (cols != null)
			for (int x = 0; x < cols.length; x++)
			{
				if (cols[x] != null)
				{
					coldata cola = cols[x];
					if (cola.colname.compareToIgnoreCase(column) == 0)
					{
						col = cola.colname;
						found = true;
						break;
					}
				}
			}

		if (!found)
		{
			Datamasker.processOutputs(Datamasker.formatMessage("m0179-ColNotInSchema", column, table,Datamasker.defaultschema));
			Datamasker.processErrors(Datamasker.formatMessage("m0179-ColNotInSchema", column, table,Datamasker.defaultschema));
			Datamasker.FDMExit(1);
		}

		return col;
	}





	/**
	 * Decides whether a column's seed category is shared with another mapping. It takes parm1
	 * (category) and parm2 (number) from the first map for colname. In dotted form "file.n.x" it
	 * is linked when another map has the same file prefix but a different n. Otherwise it is
	 * linked when another map has the same parm1 but a different parm2. Example: "names.1.first"
	 * and "names.2.last" are linked, and so are "ADDR"/"1" and "ADDR"/"2".
	 */
	boolean isLinked(String colname, Vector maps)
	{

		String dataCategory = "";
		String colno = "";
		int foundindex = -1;
		for (int x = 0; x < maps.size(); x++)
		{
			columnMap map = (columnMap) maps.get(x);
			if (colname == null) return false;
			if (map.column.compareToIgnoreCase(colname) == 0)
			{
				dataCategory = map.parm1;
				colno = map.parm2;
				foundindex = x;
				break;
			}
		}

		if (dataCategory.length() > 0)
		{
			int pos1 = dataCategory.indexOf(".");
			if (pos1 > 0)
			{
				String file1 = dataCategory.substring(0, pos1);
				int pos2 = dataCategory.indexOf(".", pos1 + 1);
				// A category with only one dot, such as "names.1", is never treated as linked.
				if (pos2 < 0) return false;
				String fileNumber1 = dataCategory.substring(pos1 + 1, pos2);
				for (int x = 0; x < maps.size(); x++)
				{
					columnMap map = (columnMap) maps.get(x);
					// In the dotted branch, other maps whose parm1 lacks two dots are ignored.
					int pos3 = map.parm1.indexOf(".");
					if (pos3 > 0)
					{
						String file2 = map.parm1.substring(0, pos3);
						int pos4 = map.parm1.indexOf(".", pos3 + 1);
						if (pos4 > 0)
						{
							String fileNumber2 = map.parm1.substring(pos3 + 1, pos4);
							if (x != foundindex && file1.compareToIgnoreCase(file2) == 0 && fileNumber1.compareToIgnoreCase(fileNumber2) != 0)
								return true;
						}
					}
				}
			}
			else
			{
				for (int x = 0; x < maps.size(); x++)
				{
					columnMap map = (columnMap) maps.get(x);
					if (x != foundindex && map.parm1.compareToIgnoreCase(dataCategory) == 0 && map.parm2.compareToIgnoreCase(colno) != 0)
						return true;
				}
			}

		}
		return false;
	}

	/**
	 * Returns the metadata type name for a column, ignoring case, or "" when it isn't listed. It
	 * is used for HASHLOV sources whose runtime class can't be trusted for the type.
	 */
	private String getTableColType(String column, coldata[] cols)
	{
		for (int x = 0; x < cols.length; x++)
		{
			coldata col = (coldata) cols[x];
			if (col.colname.compareToIgnoreCase(column) == 0)
				return col.typename;
		}
		return "";
	}

	/**
	 * Masks every selected row of tablename. It filters the maps, builds the select across three
	 * passes over the maps, adds the from and where clauses, and optionally counts the rows. It
	 * then opens an updatable cursor and, per row, resolves each map's value, writes it with
	 * setupdate, and calls updateRow. It commits in batches and returns the truncateCol records
	 * for values cut to the column size. canCommit governs only the batch commits inside the loop.
	 */
	public Vector nonUniqueMasking(Vector maps, String tablename, String dbms, boolean canCommit, DBUtils DB)
	{

		if (Datamasker.diags > 0) 		genfunctions.methodNameDiags ("start", false);

		db = DB;

		String SQL = "";
		String wheresql = "";
		String updatesql = "";
		String column = "";
		String function = "";
		HashMap<Integer, String> seedlist = null;
		String parm1 = "";
		String parm2 = "";
		String parm3 = "";
		String parm4 = "";
		String dateformat = "";
		String keepnulls = "";
		String coltype = "";
		String xpath = "";
		String preformat = "";
		int substrstart = 0;
		int substrlength = 0;
		int colsize = 0;
		int precision = 0;
		int pos = 0;
		ArrayList replacelist = null;
		boolean multipart = false;
		// Resets the shared sequence list for this table. SEQLOV entries are registered again in
		// the row loop and advanced after each row.
		Datamasker.columnsequences = new Vector();

		int seedindex = 0;
		Object val = null;

		// Collects truncateCol records, one per table and column whose masked string exceeded its
		// size. This is the method's return value.
		Vector truncatecolumns = new Vector();

		int resultcounter = 0;

		int counter = 0;
		int rowcount = 0;

		String crossrefdent = "";
		String restartcol = Datamasker.restartcol;
		// Mirrors the select list in order. Each name's position here is what
		// genfunctions.getColumnIndex turns into the cursor index, so every append to SQL must be
		// matched by one addElement here, in the same order.
		Vector allcols = new Vector();

		HashMap<String, Integer> seedIndices = null;

		// Columns whose final value is built from several maps. A COMBINEVALS map registers its
		// column here, and the other maps for that column feed addtocombined.
		Vector <String>combinecols = new Vector <String>();




		// With FASTXREF, every map that carries a cross-reference identifier is dropped, leaving
		// only maps whose crossrefdent is empty.
		if (Datamasker.FASTXREF)
		{
			Vector<columnMap> newmaps = new Vector<columnMap>();
			for (int x = 0; x < maps.size(); x++)
			{
				columnMap tempmap = (columnMap) maps.get(x);
				String testxref = tempmap.crossrefdent;
				if (testxref.length() <= 0)
					newmaps.addElement(tempmap);
			}
			maps = newmaps;
		}

		// Column metadata fetched once, used by getTableColType in the HASHLOV branch for adabas
		// and varbinary sources.
		coldata[] cols = db.gettablecols(null, Datamasker.defaultschema, tablename, null);

		// FASTIGNORE drops only maps that both have a cross-reference identifier and use IGNORE. A
		// map with an empty crossrefdent, or with any other function, is kept.
		if (Datamasker.FASTIGNORE)
		{
			Vector<columnMap> newmaps = new Vector<columnMap>();
			for (int x = 0; x < maps.size(); x++)
			{
				columnMap tempmap = (columnMap) maps.get(x);
				String testxref = tempmap.crossrefdent;
				if (testxref.length() <= 0 || tempmap.function.compareToIgnoreCase("IGNORE") != 0)
					newmaps.addElement(tempmap);

			}
			maps = newmaps;
		}

		// With nothing left to mask, no query runs and an empty vector is returned.
		if (maps.size() < 1) return truncatecolumns;

		// A lone WHERE map has no column to update.
		if (maps.size() == 1)
		{
			columnMap tempmap = (columnMap) maps.get(0);
			if (tempmap.function.compareToIgnoreCase("where") == 0)
				return truncatecolumns;
		}

		// Maps each HASHLOV column to the source columns whose values are joined and hashed for
		// each row.
		HashMap<String, Vector <String>> hashlovmaps = new HashMap<String, Vector <String>> ();

		for (int p = 0; p < maps.size(); p++)
		{
			columnMap tempmap = (columnMap) maps.get(p);
			column = tempmap.column;
			function = tempmap.function;
			parm1 = tempmap.parm1;
			parm2 = tempmap.parm2;
			parm3 = tempmap.parm3;
			if (function.compareToIgnoreCase("HASHLOV") == 0)
			{
				boolean linked = false;
				// A parm2 with at least two dots, such as "a.b.c", counts as linked outright.
				// Without a dot after position 0, isLinked asks the other maps.
				pos = parm2.indexOf(".");
				if (pos > 0)
				{
					pos = parm2.indexOf(".", pos + 1);
					if (pos > -1) linked = true;
				}
				else
					linked = isLinked(column, maps);

				Vector <String> hashcols = new Vector <String> ();
				if (!linked)
				{
					// When parm3 is given, linked and unlinked columns both hash the CSV list in
					// parm3. Otherwise an unlinked column hashes itself.
					if (parm3.length() > 0)
					{
						hashcols = genfunctions.splitCSVline(parm3);
						hashlovmaps.put(column, hashcols);
					}
					else
					{
						hashcols.addElement(column);
						hashlovmaps.put(column, hashcols);
					}
				}
				if (linked)
				{
					if (parm3.length() > 0)
					{
						hashcols = genfunctions.splitCSVline(parm3);
						hashlovmaps.put(column, hashcols);
					}
					else
					{
						// A linked column without parm3 takes its hash source from
						// genfunctions.getHashlovParm3 for its seed category. It falls back to
						// hashing itself when that returns an empty name.
						String hashcol = genfunctions.getHashlovParm3(maps, parm1);
						if (hashcol.length() < 1)
						{
							linked = false;
							hashcols.addElement(column);
							hashlovmaps.put(column, hashcols);
						}
						else
						{
							hashcols.add(hashcol);
							hashlovmaps.put(column, hashcols);
						}
					}
				}
			}
		}
		// First pass: the masked columns, plus any expression or helper column each function reads
		// first.
		SQL = "select ";

		for (int p = 0; p < maps.size(); p++)
		{
			columnMap tempmap = (columnMap) maps.get(p);
			column = tempmap.column;
			function = tempmap.function;
			function = function.trim();
			crossrefdent = tempmap.crossrefdent;


			// A WHERE map on any Sybase variant stops the run, because this path can't filter
			// Sybase tables.
			if (function.compareToIgnoreCase("WHERE") == 0 && (dbms.compareToIgnoreCase("sybase") == 0 || dbms.compareToIgnoreCase("sybase native") == 0 || dbms.equalsIgnoreCase("SYBASE DATADIRECT")))
			{
				System.out.println("where clauses not supported for Sybase for tables with no unique indexes");
				System.out.println("Please add an entry in the 'Unique Columns' column in your masking CSV and try again");
				Datamasker.processErrors("where clauses not supported for Sybase for tables with no unique indexes");
				Datamasker.FDMExit(1);
			}

			// A column already registered by COMBINEVALS isn't selected again for its other maps,
			// so the COMBINEVALS map must come before them in the list.
			boolean iscombinecol = false;
			for (int cc = 0; cc < combinecols.size(); cc++)
			{
				if (column.compareToIgnoreCase(combinecols.elementAt(cc)) == 0 && function.compareToIgnoreCase("COMBINEVALS") != 0)
					iscombinecol = true;
			}

			if (!iscombinecol)
			{
				if (function.compareToIgnoreCase("COMBINEVALS") == 0)
					combinecols.addElement(column);

				parm1 = tempmap.parm1;
				parm3 = tempmap.parm3;

				// DELETE and TRUNCATE maps contribute nothing to the select.
				if (function.compareToIgnoreCase("DELETE") == 0 || function.compareToIgnoreCase("TRUNCATE") == 0)
				{
				}
				else if (function.compareToIgnoreCase("WHERE") == 0)
				{
					// If several WHERE maps exist, the last one's parm1 becomes the filter.
					wheresql = parm1;
				}
				else
				{
					if (function.compareToIgnoreCase("SQLFUNCTION") == 0)
					{
						// Identifiers are double-quoted except on MySQL and MariaDB. For
						// SQLFUNCTION, parm1 is an SQL expression selected just before the column,
						// and the row loop reads that expression's result back by the parm1
						// position.
						if (!Datamasker.db.DBMS.equalsIgnoreCase("mysql") && !Datamasker.db.DBMS.equalsIgnoreCase("MARIADB"))
							SQL = SQL + parm1 + ",\"" + column + "\",";
						else
							SQL = SQL + parm1 + "," + column + ",";
						allcols.addElement(parm1);
					}
					else if (tempmap.function.compareToIgnoreCase("CHECKRUT") == 0)
					{
						// CHECKRUT needs parm1 to name a second column, which is selected before
						// the masked column and read per row.
						if (parm1.length() < 1)
						{
							Datamasker.processOutputs("No parm1 value supplied for CHECKRUT function");
							Datamasker.processErrors("No parm1 value supplied for CHECKRUT function");
							Datamasker.FDMExit(1);
						}
						parm1 = Datamasker.columnExists(tablename, column);
						if (!Datamasker.db.DBMS.equalsIgnoreCase("mysql") && !Datamasker.db.DBMS.equalsIgnoreCase("MARIADB"))
							SQL = SQL + tempmap.parm1 + ",\"" + column + "\",";
						else
							SQL = SQL + tempmap.parm1 + "," + column + ",";
						allcols.addElement(tempmap.parm1);
					}
					else
					{
						if (!Datamasker.db.DBMS.equalsIgnoreCase("mysql") && !Datamasker.db.DBMS.equalsIgnoreCase("MARIADB"))
							SQL = SQL + "\"" + column + "\",";
						else
							SQL = SQL + column + ",";
					}
					// Every non-skipped map's column goes in after any leading expression, keeping
					// allcols in select order.
					allcols.addElement(column);

					// Cross-reference identifiers shaped like "ident(col)" or "ident(col, ...)"
					// also select the column inside the brackets, so its original value can key
					// the lookup. Example: "CUSTX(CUSTID)" selects CUSTID, and "X(A,B)" selects A.
					// This column is added unquoted.
					pos = crossrefdent.indexOf("(");
					if (pos > 0)
					{
						String crossrefcol = "";
						int pos2 = crossrefdent.indexOf(",");
						if (pos2 > 0)
							crossrefcol = crossrefdent.substring(pos + 1, pos2);
						else
							crossrefcol = crossrefdent.substring(pos + 1, crossrefdent.length());
						crossrefcol = randfunctions.replace(crossrefcol, ")", "");
						crossrefcol = crossrefcol.trim();
						crossrefcol = columnExists(tablename, crossrefcol);
						if (addColtoSQL(allcols, crossrefcol))
						{
							SQL = SQL + crossrefcol + ",";
							allcols.addElement(crossrefcol);
						}
					}
				}
			}
		}

		// Second pass: helper columns that functions read per row. The last map with a non-empty
		// restart_col also sets the restart column.
		for (int p = 0; p < maps.size(); p++)
		{
			columnMap tempmap = (columnMap) maps.get(p);
			column = tempmap.column;
			function = tempmap.function;
			function = function.trim();
			parm3 = tempmap.parm3;
			if (tempmap.restart_col != null && tempmap.restart_col.length() > 0)
				restartcol = tempmap.restart_col;
			String overidesql = tempmap.overidesql;

			// xpath is still empty during this pass, so only the function name decides. RANDLOV1
			// and SEQLOV1 select parm3, the column whose value chooses a seed group.
			if ((function.compareToIgnoreCase("RANDLOV1") == 0 || function.compareToIgnoreCase("SEQLOV1") == 0) && xpath.length() < 1)
			{
				parm3 = Datamasker.columnExists(tablename, parm3);
				if (addColtoSQL(allcols, parm3))
				{
					if (!Datamasker.db.DBMS.equalsIgnoreCase("mysql") && !Datamasker.db.DBMS.equalsIgnoreCase("MARIADB"))
					{
						SQL = SQL + "\"" + parm3 + "\",";
					}
					else
					{
						SQL = SQL + parm3 + ",";
					}

					allcols.addElement(parm3);
				}
			}
			// HASHLOV1 selects the column named in overidesql, whose value is hashed to choose a
			// seed entry. Without it the run exits.
			if (function.compareToIgnoreCase("HASHLOV1") == 0)
			{
				if (overidesql.length() > 0)
				{
					overidesql = Datamasker.columnExists(tablename, overidesql);
					if (addColtoSQL(allcols, overidesql))
					{
						if (!Datamasker.db.DBMS.equalsIgnoreCase("mysql") && !Datamasker.db.DBMS.equalsIgnoreCase("MARIADB"))
							SQL = SQL + "\"" + overidesql + "\",";
						else
							SQL = SQL + overidesql + ",";

						allcols.addElement(overidesql);
					}
				}
				else
				{
					Datamasker.processOutputs("Function HASHLOV1 requires a value for overide sql");
					Datamasker.processOutputs("This should be a column in the same table to hash to get the value in the seed table");
					Datamasker.FDMExit(1);
				}
			}
			if (function.compareToIgnoreCase("HASHLOV") == 0)
			{
				if (parm3.length() > 0)
				{
					String hashcol = "";
					Vector <String> hashcols = genfunctions.splitCSVline(parm3);
					for (int c = 0; c < hashcols.size(); c++)
					{
						hashcol = hashcols.elementAt(c);
						hashcol = hashcol.trim();
						hashcol = columnExists(tablename, hashcol);
						// DB2 columns typed FOR BIT DATA are cast to varchar with ccsid 37 so the
						// hash input is read as text.
						if ((dbms.compareToIgnoreCase("db2400") == 0 || dbms.compareToIgnoreCase("db2") == 0) && tempmap.coltype.toUpperCase().indexOf("FOR BIT DATA") > 0)
							hashcol = "cast(" + hashcol + " as varchar(2000) ccsid 37)";

						if (addColtoSQL(allcols, hashcol))
						{
							SQL = SQL + hashcol + ",";
							allcols.addElement(hashcol);
						}
					}
				}
			}
			// CONCAT and MASKBELGIANID may reference up to four columns through parm1 to parm4.
			// The helper appends those that exist to the shared StringBuilder and returns the
			// updated allcols.
			if ((function.compareToIgnoreCase("CONCAT") == 0) || (function.equalsIgnoreCase("MASKBELGIANID")))
			{
				parm1 = tempmap.parm1;
				parm2 = tempmap.parm2;
				parm3 = tempmap.parm3;
				parm4 = tempmap.parm4;
				StringBuilder sql_query = new StringBuilder(SQL);
				allcols = identifyAndgetColumnNames(parm1, parm2, parm3, parm4, tablename, sql_query, allcols);
				SQL = sql_query.toString();
			}
		}

		genfunctions.countMultiFunctions(maps);

		// Drops the trailing comma left by the last appended column.
		SQL = SQL.substring(0, SQL.length() - 1);

		ArrayList unicols = null;
		String fromTable = tablename;

		if (dbms.compareToIgnoreCase("informix") == 0)
		{
			unicols = Datamasker.db.getRowIdentifiers(null, null, tablename, "informix");
		}

		// fromTable holds the same qualified name so the row count query matches the cursor's
		// table.
		if (!dbms.equalsIgnoreCase("mysql") && !dbms.equalsIgnoreCase("MARIADB"))
		{
			SQL = SQL + " from \"" + Datamasker.defaultschema + "\"" + ".\"" + tablename + "\"";
			fromTable = "\"" + Datamasker.defaultschema + "\"" + "." + "\"" + tablename + "\"";
		}
		else
		{
			SQL = SQL + " from " + Datamasker.defaultschema + "." + tablename + "";
			fromTable = Datamasker.defaultschema + "." + "" + tablename + "";
		}

		// The restart filter keeps only rows whose restart column is null, combined with any WHERE
		// map's clause.
		if (wheresql.length() > 0)
		{
			SQL = SQL + " where " + wheresql;
			if (Datamasker.restart)
				SQL = SQL + " and " + restartcol + " is null";
		}
		else
		{
			if (Datamasker.restart)
				SQL = SQL + " where " + restartcol + " is null";
		}

		if (Datamasker.getRowcounts)
			getRowCountforTable(fromTable, wheresql,restartcol);

		try
		{
			// A scroll-sensitive updatable cursor lets each row be changed in place. Sybase IQ
			// gets a forward-only updatable cursor instead.
			Statement stmt = db.connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			if (db.DBMS.equalsIgnoreCase("SYBASE IQ"))
			{
				stmt.close();
				stmt = db.connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
			}

			ResultSet resultSet = stmt.executeQuery(SQL);

			int rowcounter = 0;
			int totalrows = 0;

			try
			{

				while (resultSet.next())
				{
					// Per-row state. seedIndices remembers the index drawn for each seed list
					// name, so multipart RANDLOV columns on one list take values from the same
					// seed row. Example: parm1 "people.first" and "people.last" both use list
					// "people".
					Vector<combineData> combinevals = new Vector<combineData>();

					seedIndices = new HashMap<String, Integer>();

					rowcounter++;
					totalrows++;
					seedindex = -1;
					String seedlistName = "";
					int previousseedlistsize = 0;
					Object orig = null;
					String origvalue = "null";
					Object multiorig = null;
					String functionSequence = "";
					Object substrorig = null;
					String valRandlovID = "";

					Vector <columnData>maskedvals = new Vector <columnData>();

					// z can jump forward inside the loop to skip the rest of a multi-function
					// chain.
					for (int z = 0; z < maps.size(); z++)
					{
						Vector<columnData> origvals = new Vector<columnData>();

						columnMap map = (columnMap) maps.get(z);
						column = map.column;
						function = map.function;
						seedlist = map.seedlist;
						parm1 = map.parm1;
						seedlistName = parm1;

						// The seed list name is parm1 up to its first dot.
						if (parm1.indexOf(".") > -1)
							seedlistName = parm1.substring(0, parm1.indexOf("."));

						parm2 = map.parm2;
						parm3 = map.parm3;
						parm4 = map.parm4;
						keepnulls = map.keepnulls;
						dateformat = map.dateformat;
						coltype = map.coltype;
						valRandlovID = "";

						preformat = map.preformat;

						String overidesql = map.overidesql;

						boolean isShuffle = false;

						// For RANDLOV1 and HASHLOV1, the value of the parm3 column picks the seed
						// group. A null value selects the "DEFAULT" group.
						if ((function.compareToIgnoreCase("RANDLOV1") == 0 || function.compareToIgnoreCase("HASHLOV1") == 0) && xpath.length() < 1)
						{
							parm3 = Datamasker.columnExists(tablename, parm3);
							int valcolindex = genfunctions.getColumnIndex(allcols, parm3);
							Object valobj = resultSet.getObject(valcolindex);
							if (valobj != null)
								valRandlovID = valobj.toString();
							else
								valRandlovID = "DEFAULT";
						}
						substrstart = map.substrstart;
						substrlength = map.substrlength;
						xpath = map.xpath;

						// A substring length replaces the column size as the limit for the
						// generated value.
						if (map.substrlength > 0 && xpath.length() < 1)
							colsize = map.substrlength;

						else colsize = map.colsize;

						int multifunc = map.multifunctions;
						int funcno = map.functionno;
						// Only the first function of a chain resets orig and the recorded
						// sequence. Later functions in the chain start from the previous
						// function's output.
						if (funcno < 2)
						{
							functionSequence = "";
							orig = null;
							origvalue = "null";
						}

						precision = map.precision;
						replacelist = map.replacelist;
						String xrefident = map.crossrefdent;
						boolean ignore = false;

						String crossrefcol = "";
						// Parses the cross-reference column the same way as the select build.
						// Without a comma, xrefident is also cut back to the bare identifier, and
						// with one it keeps its full text.
						pos = xrefident.indexOf("(");
						if (pos > 0)
						{
							crossrefcol = "";
							int pos2 = xrefident.indexOf(",");
							if (pos2 > 0)
								crossrefcol = xrefident.substring(pos + 1, pos2);
							else
							{
								crossrefcol = xrefident.substring(pos + 1, xrefident.length());
								crossrefcol = randfunctions.replace(crossrefcol, ")", "");
								crossrefcol = crossrefcol.trim();
								xrefident = xrefident.substring(0, pos);
								xrefident = xrefident.trim();
							}

							int valcolindex = genfunctions.getColumnIndex(allcols, crossrefcol);
							Object valobj = resultSet.getObject(valcolindex);
							columnData cd = new columnData(crossrefcol, valobj);

							origvals.addElement(cd);
						}

						// SHUFFLE becomes SEQLOV when parm2 is empty or "seq", and RANDLOV
						// otherwise, with nulls not kept. isShuffle only changes the audit label.
						if (function.compareToIgnoreCase("shuffle") == 0)
						{
							if (parm2 == null) parm2 = "seq";
							if (parm2.length() < 1) parm2 = "seq";
							isShuffle = true;
							if (parm2.compareToIgnoreCase("seq") == 0)
								function = "SEQLOV";
							else
								function = "RANDLOV";
							keepnulls = "N";
						}

						if (function.compareToIgnoreCase("DELETE") == 0 || function.compareToIgnoreCase("TRUNCATE") == 0 || function.compareToIgnoreCase("WHERE") == 0 || function.compareToIgnoreCase("COMBINEVALS") == 0)
						{
						}
						else
						{
							if (function.compareToIgnoreCase("IGNORE") == 0)
								ignore = true;

							int colindex = genfunctions.getColumnIndex(allcols, column);

							// Only the first function in a chain reads the column from the cursor.
							// multiorig keeps that raw value for auditing.
							if (funcno < 2)
							{
								orig = resultSet.getObject(colindex);
								multiorig = orig;
							}
							if (substrstart > 0)
								substrorig = orig;

							if (orig != null)
							{
								origvalue = orig.toString();
								// A substring with no length runs to the end of the value.
								// Example: "ABCDEFG" with start 3 gives length 7-3+1=5, that is
								// "CDEFG".
								if (xpath.length() < 1 && substrstart > 0 && substrlength < 1)
								{
									substrlength = origvalue.length() - substrstart + 1;
									if (substrlength > 0)
										colsize = substrlength;
									else
										colsize = map.colsize;
								}

								if (preformat.length() > 0)
								{
									origvalue = randfunctions.preformat(origvalue, preformat);
									orig = origvalue;
									substrorig = orig;
								}

								// Cuts the 1-based substring and pads it with "~" to substrlength.
								// Example: "AB" with start 2 and length 3 gives "B~~". A start
								// past the end gives "~" padded to the length.
								if (substrstart > 0 && xpath.length() < 1)
								{
									int j = substrstart - 1;
									String tempval = origvalue;
									if (tempval.length() > j)
									{
										int k = j + substrlength;
										k = Math.min(k, tempval.length());
										tempval = tempval.substring(j, k);
									}
									else
									{
										tempval = "~";
									}
									while (tempval.length() < substrlength)
										tempval = tempval + "~";

									orig = tempval;
								}
							}

							columnData cd = new columnData(column, orig);
							origvals.addElement(cd);

							// CHECKRUT's parm1 becomes the current row's value of the helper
							// column, or null.
							if (function.compareToIgnoreCase("CHECKRUT") == 0)
							{
								int rutindex = genfunctions.getColumnIndex(allcols, parm1);
								Object tempobj = resultSet.getObject(rutindex);
								if (tempobj != null)
									parm1 = tempobj.toString();
								else
									parm1 = null;
							}
							// Registers a SEQLOV sequence for this table, column and parameter
							// combination, starting at 1 and sized to the seed list.
							if (function.compareToIgnoreCase("SEQLOV") == 0)
							{
								if (!Datamasker.sequenceexists(Datamasker.sequenceName((tablename + column), parm1, parm4)))
								{
									intColumnSequence temp = new intColumnSequence(Datamasker.sequenceName((tablename + column), parm1, parm4), 1, seedlist.size());
									Datamasker.columnsequences.addElement(temp);
								}
							}
							multipart = false;

							// A seed function is multipart when parm1 has at least two dots or
							// parm2 is set. Example: "names.1.first" leaves "names.1" before the
							// last dot, which still contains a dot, so it is multipart.
							// "names.first" depends on parm2.
							if (function.compareToIgnoreCase("RANDLOV") == 0 || function.compareToIgnoreCase("SEQLOV") == 0 || function.compareToIgnoreCase("SEQLOV1") == 0 || function.compareToIgnoreCase("RANDLOV1") == 0 || function.compareToIgnoreCase("HASHLOV1") == 0)

							{
								pos = parm1.lastIndexOf(".");
								if (pos > 0)
								{
									String temp = parm1.substring(0, pos);
									pos = temp.indexOf(".");
									if (pos > 0)
										multipart = true;
								}
								if (!multipart)
								{
									if (parm2.length() > 0) multipart = true;
								}
							}
							boolean processed = false;

							// SEQLOV takes the seed value at the sequence's current number.
							// Sequences advance after each row.
							if (function.compareToIgnoreCase("SEQLOV") == 0)
							{
								intColumnSequence temp = Datamasker.getSequence(Datamasker.sequenceName((tablename + column), parm1, parm4));
								val = randfunctions.getSeedValue(seedlist, temp.seqnumber, column, keepnulls);
							}

							if (multipart && function.compareToIgnoreCase("RANDLOV") == 0)
							{
								if (seedlist != null)
								{
									if (seedIndices.containsKey(seedlistName))
										seedindex = (Integer) seedIndices.get(seedlistName);
									else
									{
										if (seedlist.size() < 1)
										{
											Datamasker.processOutputs("No data found for seedlist "+ parm1);
											Datamasker.processErrors("No data found for seedlist "+ parm1);
											Datamasker.FDMExit(1);
										}

										// The draw uses a 0-based range here. The general path
										// further down draws from 1 to size.
										seedindex = randfunctions.getINTRANGE(0, seedlist.size() - 1);
										seedIndices.put(seedlistName, seedindex);
									}
								}
								// Any keepnulls other than n or N is treated as "y".
								if (keepnulls == null)
									keepnulls = "y";

								if (keepnulls.length() < 1)
									keepnulls = "y";

								if (keepnulls.compareToIgnoreCase("n") != 0)
									keepnulls = "y";

								if (keepnulls.compareToIgnoreCase("y") == 0 && orig == null)
								{
									val = null;
									processed = true;
								}

								// orig isn't null here, because a null orig with keepnulls "y" was
								// already handled. An all-space value exactly colsize long is kept
								// as is.
								if (!processed && keepnulls.compareToIgnoreCase("y") == 0 && Datamasker.blanksAsNulls)
								{
									if (!genfunctions.isdate(coltype) && !genfunctions.isnumeric(coltype))
										if (orig.toString().length() == colsize)
										{
											String temp = randfunctions.replace(orig.toString(), " ", "");
											if (temp.length() == 0)
											{
												val = orig;
												processed = true;
											}
										}
								}

								if (!processed)
									val = randfunctions.getSeedValue(seedlist, seedindex, column, keepnulls);
								if (combinecols.size() > 0)
									addtocombined(combinevals, column, val, coltype, precision, colsize, coltype, xrefident, orig, "", dateformat, function);

								maskedvals = Datamasker.addtomasked(maskedvals, column, val);

							}
							// Seed values are grouped by key. A binary search with
							// Datamasker.comparator finds this row's group, so the list from
							// getSeedValues must be sorted by that comparator.
							if (function.compareToIgnoreCase("RANDLOV1") == 0 || (function.compareToIgnoreCase("HASHLOV1") == 0 && xpath.length() < 1))
							{
								boolean mask = true;
								seedValue svalue = new seedValue(parm1, valRandlovID, null);
								ArrayList tempvar = Datamasker.getSeedValues(parm1);

								int i = Collections.binarySearch(tempvar, svalue, Datamasker.comparator);

								if (i >= 0)
								{
									seedValue seedval = (seedValue) tempvar.get(i);
									// HASHLOV1 hashes the overidesql column's value to an index
									// within the group's values.
									if (function.compareToIgnoreCase("HASHLOV1") == 0)
									{
										colindex = genfunctions.getColumnIndex(allcols, overidesql);
										Object o = resultSet.getObject(colindex);
										if (o != null)
											overidesql = o.toString();
										else
											overidesql = null;
										seedindex = randfunctions.getHashval(overidesql, seedval.values.size() - 1, parm4, Datamasker.MD5HASHLOV, Datamasker.MD5HASHCHARSET);
									}
									else
										if (seedindex < 0 || seedindex > (seedval.values.size() - 1))
										{
											if (seedval.values.size() > 0)
												seedindex = randfunctions.getINTRANGE(0, seedval.values.size() - 1);
											else
											{
												seedindex = -1;
												mask = false;
											}
										}
								}
								else
								{
									// With no group for the key, LOADALLSEEDDATA falls back to the
									// DEFAULT group at index 0. Otherwise the original value is
									// kept.
									if (Datamasker.LOADALLSEEDDATA)
									{
										svalue = new seedValue("", "DEFAULT", null);
										ArrayList tempvar2 = Datamasker.getSeedValues(parm1);
										i = Collections.binarySearch(tempvar2, svalue, Datamasker.comparator);
										if (i >= 0)
										{
											seedValue seedval = (seedValue) tempvar2.get(i);
											seedindex = 0;
											valRandlovID = "DEFAULT";
										}
										else
											mask = false;
									}
									else
										mask = false;
								}

								if (mask)
									val = Datamasker.resolveFunction(function, parm1, parm2, parm3, parm4, keepnulls, dateformat, seedlist, orig, colsize, coltype, dbms, replacelist, precision, tablename, column, xpath,
											rowcounter, xrefident, "", maps, seedindex, multipart, valRandlovID, "", false, map.substrstart, map.substrlength, origvals, allcols, resultSet, null, null);
								else
									val = orig;
								if (combinecols.size() > 0)
									addtocombined(combinevals, column, val, coltype, precision, colsize, coltype, xrefident, orig, "", dateformat, function);

								maskedvals = Datamasker.addtomasked(maskedvals, column, val);

							}
							// Picks a random entry from the shared blob list.
							if (function.compareToIgnoreCase("RANDOMBLOB") == 0)
							{
								int size = Datamasker.bloblist.size();
								int index = randfunctions.getINTRANGE(0, size - 1);
								val = (Object) Datamasker.bloblist.elementAt(index);

							}

							// Builds the hash input from this row's source columns, skipping
							// nulls. adabas sources and varbinary columns take their type from
							// metadata rather than from the returned object's class.
							if (function.compareToIgnoreCase("HASHLOV") == 0)
							{
								Vector <String> hashcols = (Vector <String>) hashlovmaps.get(column);
								String parm3value = "";
								for (int c = 0; c < hashcols.size(); c++)
								{
									String hashcol = (String) hashcols.elementAt(c);
									hashcol = hashcol.trim();
									colindex = genfunctions.getColumnIndex(allcols, hashcol);
									Object o = resultSet.getObject(colindex);
									if (o == null)
									{
										// a null column adds nothing to the joined hash input
									}
									else
									{
										String testdataname = "";
										if (dbms.compareToIgnoreCase("adabas") != 0 && coltype.compareToIgnoreCase("varbinary") != 0)
											testdataname = o.getClass().getName();
										else
										{
											String testcoltype = getTableColType(hashcol, cols);
											testdataname = genfunctions.getJavaDatatype(testcoltype);
										}
										if (testdataname.toLowerCase().indexOf("clob") > -1)
										{
											CLOB tempclob = (CLOB) o;
											parm3value = genfunctions.clobToString(tempclob);
										}
										else
										if (o != null)
											parm3value = parm3value + o.toString();

									}
								}
								parm3 = parm3value;
							}
							// When masked values aren't requested, the original values of the
							// referenced columns are collected into origvals, with CLOBs turned
							// into strings. Referenced columns without a map of their own are also
							// added as raw objects.
							if ((function.compareToIgnoreCase("CONCAT") == 0) || (function.equalsIgnoreCase("MASKBELGIANID")))
							{
								String test = "";
								if (map.use_masked_values.compareToIgnoreCase("Y") != 0)
								{
									test = Datamasker.columnExists2(tablename, parm1);
									if (test != null)
									{
										String dtype = columnDataType(tablename,parm1);
										parm1 = test;
										colindex = genfunctions.getColumnIndex(allcols, parm1);
										Object concatval = resultSet.getObject(colindex);
										if (dtype.compareToIgnoreCase("CLOB") == 0)
											concatval = genfunctions.clobToString((Clob) concatval);

										Datamasker.addToOrigvals(origvals, parm1, concatval);
									}
									test = Datamasker.columnExists2(tablename, parm2);
									if (test != null)
									{
										parm2 = test;
										colindex = genfunctions.getColumnIndex(allcols, parm2);
										Object concatval = resultSet.getObject(colindex);
										String dtype = columnDataType(tablename,parm2);
										if (dtype.compareToIgnoreCase("CLOB") == 0)
											concatval = genfunctions.clobToString((Clob) concatval);

										Datamasker.addToOrigvals(origvals, parm2, concatval);
									}
									test = Datamasker.columnExists2(tablename, parm3);
									if (test != null)
									{
										parm3 = test;
										colindex = genfunctions.getColumnIndex(allcols, parm3);
										Object concatval = resultSet.getObject(colindex);
										String dtype = columnDataType(tablename,parm3);
										if (dtype.compareToIgnoreCase("CLOB") == 0)
											concatval = genfunctions.clobToString((Clob) concatval);

										Datamasker.addToOrigvals(origvals, parm3, concatval);
									}
									test = Datamasker.columnExists2(tablename, parm4);
									if (test != null)
									{
										parm4 = test;
										colindex = genfunctions.getColumnIndex(allcols, parm4);
										Object concatval = resultSet.getObject(colindex);
										String dtype = columnDataType(tablename,parm4);
										if (dtype.compareToIgnoreCase("CLOB") == 0)
											concatval = genfunctions.clobToString((Clob) concatval);

										Datamasker.addToOrigvals(origvals, parm4, concatval);
									}
								}
								if (!Datamasker.isInMap(parm1, maps))
								{
									test = Datamasker.columnExists2(tablename, parm1);
									if (test != null)
									{
										colindex = genfunctions.getColumnIndex(allcols, parm1);
										columnData columnData1 = new columnData(parm1, resultSet.getObject(colindex));
										origvals.addElement(columnData1);
									}
								}
								if (!Datamasker.isInMap(parm2, maps))
								{
									test = Datamasker.columnExists2(tablename, parm2);
									if (test != null)
									{
										colindex = genfunctions.getColumnIndex(allcols, parm2);
										columnData columnData1 = new columnData(parm2, resultSet.getObject(colindex));
										origvals.addElement(columnData1);
									}
								}
								if (!Datamasker.isInMap(parm3, maps))
								{
									test = Datamasker.columnExists2(tablename, parm3);
									if (test != null)
									{
										colindex = genfunctions.getColumnIndex(allcols, parm3);
										columnData columnData1 = new columnData(parm3, resultSet.getObject(colindex));
										origvals.addElement(columnData1);
									}
								}
								if (!Datamasker.isInMap(parm4, maps))
								{
									test = Datamasker.columnExists2(tablename, parm4);

									if (test != null)
									{
										colindex = genfunctions.getColumnIndex(allcols, parm4);
										columnData columnData1 = new columnData(parm4, resultSet.getObject(colindex));
										origvals.addElement(columnData1);
									}
								}
							}

							// Turns each parm from a column name into that column's original
							// value. Literal text that isn't a column passes through, because
							// getOrigVal returns the name itself. A matched column whose value is
							// null becomes null.
							if ((function.compareToIgnoreCase("CONCAT") == 0) || (function.equalsIgnoreCase("MASKBELGIANID")))
							{
								String coltest = "";
								Object parmtest = null;

								if (map.use_masked_values.compareToIgnoreCase("Y") != 0)
								{
									parmtest = getOrigVal(parm1, origvals);
									if (parmtest != null)
										parm1 = parmtest.toString();
									else
									{
										coltest = columnExists(tablename, parm1);
										if (coltest != null)
											parm1 = null;
									}

									parmtest = getOrigVal(parm2, origvals);
									if (parmtest != null)
										parm2 = parmtest.toString();
									else
									{
										coltest = columnExists(tablename, parm2);
										if (coltest != null)
											parm2 = null;
									}

									parmtest = getOrigVal(parm3, origvals);
									if (parmtest != null)
										parm3 = parmtest.toString();
									else
									{
										coltest = columnExists(tablename, parm3);
										if (coltest != null)
											parm3 = null;
									}

									parmtest = getOrigVal(parm4, origvals);
									if (parmtest != null)
										parm4 = parmtest.toString();
									else
									{
										coltest = columnExists(tablename, parm4);
										if (coltest != null)
											parm4 = null;
									}
								}

								if (parm1 != null && !Datamasker.isInMap(parm1, maps))
								{
									parmtest = getOrigVal(parm1, origvals);
									if (parmtest != null)
										parm1 = parmtest.toString();
									else
									{
										coltest = columnExists(tablename, parm1);
										if (coltest != null)
											parm1 = null;
									}
								}
								if (parm2 != null && !Datamasker.isInMap(parm2, maps))
								{
									parmtest = getOrigVal(parm2, origvals);
									if (parmtest != null)
										parm2 = parmtest.toString();
									else
									{
										coltest = columnExists(tablename, parm2);
										if (coltest != null)
											parm2 = null;
									}
								}
								if (parm3 != null && !Datamasker.isInMap(parm3, maps))
								{
									parmtest = getOrigVal(parm3, origvals);
									if (parmtest != null)
										parm3 = parmtest.toString();
									else
									{
										coltest = columnExists(tablename, parm3);
										if (coltest != null)
											parm3 = null;
									}
								}
								if (parm4 != null && !Datamasker.isInMap(parm4, maps))
								{
									parmtest = getOrigVal(parm4, origvals);
									if (parmtest != null)
										parm4 = parmtest.toString();
									else
									{
										coltest = columnExists(tablename, parm4);
										if (coltest != null)
											parm4 = null;
									}
								}

								orig = getOrigVal(column, origvals);
							}

							String use_masked_values = map.use_masked_values;

							// With masked values requested, each parm is resolved through
							// getMaskedVal against this row's results. Only maps earlier in the
							// list have entries, so order matters. A mapped column that resolves
							// to nothing becomes null.
							if (use_masked_values.compareToIgnoreCase("Y") == 0)
							{
								Object parmtest = null;
								parmtest = Datamasker.getMaskedVal(parm1, maskedvals, origvals, use_masked_values);
								if (parmtest != null)
									parm1 = parmtest.toString();
								else
								{
									parmtest = Datamasker.columnExists2(tablename, parm1);
									if (parmtest != null)
									{
										if (Datamasker.isInMap(parm1, maps))
											parm1 = null;
									}
								}

								parmtest = Datamasker.getMaskedVal(parm2, maskedvals, origvals, use_masked_values);
								if (parmtest != null)
									parm2 = parmtest.toString();
								else
								{
									parmtest = Datamasker.columnExists2(tablename, parm2);
									if (parmtest != null)
									{
										if (Datamasker.isInMap(parm2, maps))
											parm2 = null;
									}
								}

								parmtest = Datamasker.getMaskedVal(parm3, maskedvals, origvals, use_masked_values);
								if (parmtest != null)
									parm3 = parmtest.toString();
								else
								{
									parmtest = Datamasker.columnExists2(tablename, parm3);
									if (parmtest != null)
									{
										if (Datamasker.isInMap(parm3, maps))
											parm3 = null;
									}
								}

								parmtest = Datamasker.getMaskedVal(parm4, maskedvals, origvals, use_masked_values);
								if (parmtest != null)
									parm4 = parmtest.toString();
								else
								{
									parmtest = Datamasker.columnExists2(tablename, parm4);

									if (parmtest != null)
									{
										if (Datamasker.isInMap(parm4, maps))
											parm4 = null;
									}
								}

							}

							// Every other function goes through resolveFunction with a random
							// 1-based seed index. An empty seed list stops the run.
							if (!multipart && function.compareToIgnoreCase("SEQLOV") != 0 && function.compareToIgnoreCase("RANDLOV1") != 0 && function.compareToIgnoreCase("SQLFUNCTION") != 0
									&& function.compareToIgnoreCase("RANDOMBLOB") != 0)
							{
								int index = 0;
								if (seedlist != null)
								{
									int size = seedlist.size();
									if (size < 1)
									{
										Datamasker.processOutputs("No data found for seedlist "+ parm1);
										Datamasker.processErrors("No data found for seedlist "+ parm1);
										Datamasker.FDMExit(1);
									}
									index = randfunctions.getINTRANGE(1, size);
								}

								val = Datamasker.resolveFunction(function, parm1, parm2, parm3, parm4, keepnulls, dateformat, seedlist, orig, colsize, coltype, dbms, replacelist, precision, tablename, column, xpath,
										rowcounter, xrefident, "", maps, index, multipart, "", "", false, map.substrstart, map.substrlength, origvals, allcols, resultSet, null, null);

								if (combinecols.size() > 0)
									addtocombined(combinevals, column, val, coltype, precision, colsize, coltype, xrefident, orig, "", dateformat, function);
								maskedvals = Datamasker.addtomasked(maskedvals, column, val);
							}

							String datatype = "";
							if (orig != null)
								datatype = orig.getClass().getName();

							// SQLFUNCTION writes back the database-computed expression. With
							// keepnulls "Y", a null value is kept, and so is a blank or empty one
							// when blanksAsNulls or emptyAsNull apply.
							if (function.compareToIgnoreCase("SQLFUNCTION") == 0)
							{
								boolean passedfornull = false;
								if (keepnulls.compareToIgnoreCase("Y") == 0)
								{
									int nullcolindex = genfunctions.getColumnIndex(allcols, column);
									Object nullobj = resultSet.getObject(nullcolindex);
									if (nullobj == null)
									{
										val = (Object) nullobj;
										passedfornull = true;
									}
									if (nullobj != null && !passedfornull && Datamasker.blanksAsNulls)
									{
										if (nullobj.toString().trim().length() < 1)
										{
											val = nullobj;
											passedfornull = true;
										}
									}
									if (nullobj != null && !passedfornull && Datamasker.emptyAsNull)
									{
										if (nullobj.toString().length() < 1)
										{
											val = nullobj;
											passedfornull = true;
										}
									}
								}
								if (!passedfornull)
								{
									colindex = genfunctions.getColumnIndex(allcols, parm1);
									val = resultSet.getObject(colindex);
								}
								if (combinecols.size() > 0)
									addtocombined(combinevals, column, val, coltype, precision, colsize, coltype, xrefident, orig, "", dateformat, function);

								maskedvals = Datamasker.addtomasked(maskedvals, column, val);
							}

							// "^null^" returned by a function means store null.
							if (val != null && val.toString().compareToIgnoreCase("^null^") == 0)
								val = null;

							// The cross-reference key is the bracketed source column's original
							// value when there is one, otherwise this column's original value.
							String xrefoldvalue = "";
							if (crossrefcol.length() > 0)
								xrefoldvalue = Objects.toString(getOrigVal(crossrefcol, origvals), null);
							else
							{
								if (orig != null)
									xrefoldvalue = orig.toString();
								else
									xrefoldvalue = null;
							}

							boolean isAddress1 = false;
							if (function.compareToIgnoreCase("ADDRESS1") == 0)
								isAddress1 = true;

							// For substring masking, the cross-reference is looked up on the
							// extracted piece. The result is then spliced back into the full
							// original held in substrorig, and TRIM uses the trim-aware helper
							// instead.
							if (substrstart > 0 && xpath.length() < 1)
							{
								xrefoldvalue = "";
								if (orig != null)
									xrefoldvalue = orig.toString();
								else
									xrefoldvalue = null;

								if (xrefident.length() > 0)
								{
									if (val == null)
									{
										// A null value goes to getXref as "<NULL>" and is turned
										// back into null afterwards.
										val = Datamasker.getXref(xrefoldvalue, "<NULL>", xrefident, tablename, keepnulls, dbms,
												ignore, parm1, "", "", false, column);
										if (val != null)
											if (val.toString().compareToIgnoreCase("<NULL>") == 0)
												val = null;
									}
									else
										val = Datamasker.getXref(xrefoldvalue, val.toString(), xrefident, tablename, keepnulls,
												dbms, ignore, parm1, "", "", isAddress1, column);
								}

								if (!function.equalsIgnoreCase("TRIM"))
									val = genfunctions.isrtSubstrFromMaskValue(substrstart, substrlength, substrorig, val);
								else
									val = genfunctions.getSubstrFromMaskValueWithTrimSpaces(substrstart, substrlength, substrorig);

								if (combinecols.size() > 0)
									addtocombined(combinevals, column, val, coltype, precision, colsize, coltype, xrefident, orig, "", dateformat, function);
								maskedvals = Datamasker.addtomasked(maskedvals, column, val);

								if (substrlength > 0) colsize = map.colsize;
							}

							// Whole-column masking applies any cross-reference to the final value.
							if (substrstart < 1 && xpath.length() < 1)
							{
								if (xrefident.length() > 0)
								{
									if (val != null)
										val = Datamasker.getXref(xrefoldvalue, val.toString(), xrefident, tablename, keepnulls, dbms,
												ignore, parm1, "", "", isAddress1, column);
									else
									{
										val = Datamasker.getXref(xrefoldvalue, "<NULL>", xrefident, tablename, keepnulls, dbms,
												ignore, parm1, "", "", isAddress1, column);
										if (val != null)
											if (val.toString().compareToIgnoreCase("<NULL>") == 0)
												val = null;
									}
									if (combinecols.size() > 0)
										addtocombined(combinevals, column, val, coltype, precision, colsize, coltype, xrefident, orig, "", dateformat, function);

									maskedvals = Datamasker.addtomasked(maskedvals, column, val);

								}
							}

							// In a chain, a null or empty result skips the remaining functions:
							// with multifunc 3 at funcno 1, z grows by 2. Otherwise, while
							// functions remain, orig takes the result and the loop continues
							// without writing, so only the last function updates the column.
							if (multifunc > 0)
							{
								functionSequence = functionSequence + function;
								if (substrstart > 0)
									functionSequence = functionSequence + "(" + Integer.toString(substrstart) + ":" + Integer.toString(substrlength) + ") ";
								if (val == null)
									z = z + multifunc - funcno;
								else
									if (val.toString().length() < 1)
										z = z + multifunc - funcno;
									else
									{
										if (multifunc > funcno)
										{
											orig = val;
											continue;
										}
									}

							}
							// Restores the unsplit original for the audit record.
							if (substrstart > 0)
							{
								orig = multiorig;
								if (orig != null)
									origvalue = orig.toString();
							}
							// When the original was null, the Java type comes from the column
							// type.
							if (datatype.length() < 1) datatype = genfunctions.getJavaDatatype(coltype);

							String parseformat = "yyyy-MM-dd";
							if (function.compareToIgnoreCase("fixed") == 0)
							{
								parseformat = "yyyyMMdd";
								if (dateformat != null)
									if (dateformat.length() > 0)
									{
										parseformat = dateformat;
										parseformat = randfunctions.replace(parseformat, "m", "M");
										parseformat = randfunctions.replace(parseformat, "Y", "y");
										parseformat = randfunctions.replace(parseformat, "D", "d");
									}
							}

							boolean iscombinecol = false;
							for (int cc = 0; cc < combinecols.size(); cc++)
							{
								if (column.compareToIgnoreCase(combinecols.elementAt(cc)) == 0 && function.compareToIgnoreCase("COMBINEVALS") != 0)
									iscombinecol = true;
							}

							// Combined columns are written after the map loop from their joined
							// parts.
							if (!iscombinecol)
							{
								setupdate(resultSet, datatype, val, precision, colsize, column, function, colindex, coltype, xrefident, orig, dateformat, truncatecolumns, tablename, updatesql);

								// The audit label is the chain sequence if there is one, otherwise
								// the function name, with the substring range added when one
								// applies.
								if ((Datamasker.doAudit) && (canAudit(tablename, column)))
								{
									String auditfunction = function;
									if (isShuffle) auditfunction = "SHUFFLE";
									if (functionSequence.length() > 0)
										auditfunction = functionSequence;
									else
										if (substrstart > 0)
											auditfunction = auditfunction + "(" + Integer.toString(substrstart) + ":" + Integer.toString(substrlength) + ")";
									if (Datamasker.auditvalues)
										Datamasker.addToAudit(tablename, column, auditfunction, orig, val, resultcounter);
									else
										Datamasker.addToAudit(tablename, column, auditfunction, "NOT REQUESTED", "NOT REQUESTED", resultcounter);
								}

								if (seedlist != null)
									previousseedlistsize = seedlist.size();
							}
						}
					}

					// resultcounter counts completed rows. Once it reaches processcount, the
					// current row's values are set but the loop breaks before updateRow.
					if (Datamasker.processcount > 0)
						if (resultcounter >= Datamasker.processcount)
							break;

					// Parts are joined in map order, and any null part makes the whole value null.
					for (int cc = 0; cc < combinevals.size(); cc++)
					{
						combineData cdata = combinevals.elementAt(cc);
						int colindex = genfunctions.getColumnIndex(allcols, cdata.colname);
						String combined = "";
						for (int d = 0; d < cdata.datas.size(); d++)
						{
							if (cdata.datas.elementAt(d) == null)
							{
								combined = null;
								break;
							}
							combined = combined + cdata.datas.elementAt(d).toString();
						}

						setupdate(resultSet, cdata.dataname, combined, cdata.precision, cdata.colsize, cdata.colname, cdata.function, colindex, cdata.coltype, cdata.xrefident, cdata.orig, cdata.dateformat,
								truncatecolumns, tablename, updatesql);

					}

					// Without doDBUpdates nothing is written, so the run only reports.
					if (Datamasker.doDBUpdates)
						resultSet.updateRow();
					// Resources are released only after updateRow, because the row update still
					// reads the temporary CLOBs and streams.
					releaseRowResources();

					counter++;

					// The trial limit is checked after the write. With rowlimit 100, the loop
					// stops after the 101st row.
					if (Datamasker.isTrial)
						if (totalrows > Datamasker.rowlimit)
							break;

					// Commits once counter reaches doCommitAt. Example: 500 commits every 500
					// rows. When canCommit is false, commits are left to the caller.
					if (counter > (Datamasker.doCommitAt - 1))
					{
						if (canCommit && Datamasker.doDBUpdates)
							db.connection.commit();

						rowcount = rowcount + counter;
						Integer Rowcount = new Integer(rowcount);
						Datamasker.getProgressNotifier().add("rowsMasked", counter);



						if (Datamasker.doDBUpdates)
						{
							if (tableRowCount > 0)
								Datamasker.processOutputs(Datamasker.formatMessage("m0283b-UpdatedRows", Rowcount.toString(), Long.toString(tableRowCount), tablename,Datamasker.getdispTime()));
							else
								Datamasker.processOutputs(Datamasker.formatMessage("m0283a-UpdatedRows", Rowcount.toString(), tablename,Datamasker.getdispTime()));
						}
						else
						{
							// DBUpdates "P" suppresses the processed-row message in report-only
							// runs.
							if (Datamasker.DBUpdates.compareToIgnoreCase("P") != 0) Datamasker.processOutputs ("Processed "+ Rowcount.toString() +" rows for table "+ tablename);
						}
						counter = 0;
					}

					// advance every column sequence, wrapping back to the first seed value
					for (int v = 0; v < Datamasker.columnsequences.size(); v++)
					{
						intColumnSequence temp = (intColumnSequence) Datamasker.columnsequences.elementAt(v);
						temp.seqnumber++;
						// Example: with seedsize 3, seqnumber runs 1, 2, 3, 1.
						if (temp.seqnumber > temp.seedsize)
							temp.seqnumber = 1;
						Datamasker.columnsequences.setElementAt(temp, v);
					}

					resultcounter++;
				}
			}
			catch (SQLException e2)
			{
				// An error code of 0 with no SQL state ends the row loop with a diagnostic message only. Rows
				// already updated in the open batch are still committed below.
				if (e2.getErrorCode() != 0 || e2.getSQLState() != null)
				{
					// Any other error is reported, with a hint about duplicate rows when the
					// message contains "row update failed" after its first character, and the run
					// exits.
					Datamasker.processOutputs ("error processing updateable cursor");
					Datamasker.processOutputs (e2.getMessage());
					if (e2.getNextException() != null)
						Datamasker.processOutputs (e2.getNextException().getMessage());
					else
					{
						if (e2.getMessage() != null)
						{
							if (e2.getMessage().toLowerCase().indexOf("row update failed") > 0)
							{
								System.out.println("Possible cause duplicate rows in data set");
							}
						}
					}
					Datamasker.processErrors (e2.getMessage());
					Datamasker.FDMExit(1);
				}
				else
				{
					if (Datamasker.diags > 0)
					Datamasker.processOutputs (e2.getMessage());
				}
			}

			// Releases anything left over when the loop ended early.
			releaseRowResources();

			// Sybase IQ closes its cursor and statement before the final commit.
			if (db.DBMS.equalsIgnoreCase("SYBASE IQ"))
			{
				resultSet.close();
				resultSet = null;
				stmt.close();
				stmt = null;
			}

			// Commits and reports the final partial batch.
			if (counter > 0)
			{
				if (Datamasker.doDBUpdates)
					db.connection.commit();

				rowcount = rowcount + counter;
				Integer Rowcount = new Integer(rowcount);
				Datamasker.getProgressNotifier().add("rowsMasked", counter);
				if (Datamasker.doDBUpdates)
				{
					if (tableRowCount > 0)
						Datamasker.processOutputs(Datamasker.formatMessage("m0283b-UpdatedRows", Rowcount.toString(), Long.toString(tableRowCount), tablename,Datamasker.getdispTime()));
					else
						Datamasker.processOutputs(Datamasker.formatMessage("m0283a-UpdatedRows", Rowcount.toString(), tablename,Datamasker.getdispTime()));
				}
				else
				{
					if (Datamasker.DBUpdates.compareToIgnoreCase("P") != 0) Datamasker.processOutputs ("Processed "+ Rowcount.toString() +" rows for table "+ tablename);
				}
				counter = 0;
			}

			if (null != resultSet)
			{
				if (!resultSet.isClosed())
				{
					resultSet.close();
					resultSet = null;
				}
			}

			if (null != resultSet)
			{
				if (!resultSet.isClosed())
				{
					resultSet.close();
					resultSet = null;
				}
			}

			if (null != stmt)
			{
				if (!stmt.isClosed())
				{
					stmt.close();
					stmt = null;
				}
			}


		}
		catch (SQLException e)
		{
			// Errors from building the cursor, or from the final commit and close, are classified
			// the same way as inside the row loop.
			if (e.getErrorCode() != 0 || e.getSQLState() != null)
			{
				Datamasker.processOutputs ("error processing updateable cursor");
				Datamasker.processOutputs (e.getMessage());
				if (e.getNextException() != null)
					Datamasker.processOutputs (e.getNextException().getMessage());
				else
				{
					if (e.getMessage() != null)
					{
						if (e.getMessage().toLowerCase().indexOf("row update failed") > 0)
						{
							System.out.println("Possible cause duplicate rows in data set");
						}
					}
				}
				Datamasker.processErrors (e.getMessage());
				Datamasker.FDMExit(1);
			}
			else
			{
				if (Datamasker.diags > 0)
				Datamasker.processOutputs (e.getMessage());
			}
		}


		return truncatecolumns;
	}


	/**
	 * Joins all lines from the stream with no separators, so "a\nb" becomes "ab". A read error is
	 * printed and reading continues.
	 */
	public String readInputStream(InputStream es)
	{
		InputStreamReader is = new InputStreamReader(es);
		StringBuilder sb = new StringBuilder();
		BufferedReader br = new BufferedReader(is);
		String read = null;
		try
		{
			read = br.readLine();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		while (read != null)
		{
			sb.append(read);
			try
			{
				read = br.readLine();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return sb.toString();
	}



	/**
	 * Groups values by column name, ignoring case, appending val to an existing entry. Metadata
	 * comes from the first call for that column. Callers pass coltype as Dataname, and setupdate
	 * later receives it as the datatype.
	 */
	Vector <combineData> addtocombined(Vector <combineData> combinedvals, String colname, Object val, String Dataname, int Precision, int Colsize,
			String Coltype, String Xrefident, Object Orig, String Notes, String Dateformat, String function)

	{

		if (combinedvals.size() < 1)
		{
			Vector vals = new Vector ();
			vals.addElement(val);
			combineData cd = new combineData(colname, vals, Dataname, Precision, Colsize, Coltype, Xrefident, Orig, Notes, Dateformat, function, 0,0);
			combinedvals.addElement(cd);
		}
		else

		{
			for (int x = 0; x < combinedvals.size(); x++)
			{
				combineData cd = combinedvals.elementAt(x);
				if (cd.colname.compareToIgnoreCase(colname) == 0)
				{
					cd.datas.addElement(val);
					combinedvals.setElementAt(cd, x);
					return combinedvals;
				}
			}
			Vector vals = new Vector ();
			vals.addElement(val);
			combineData cd = new combineData(colname, vals, Dataname, Precision, Colsize, Coltype, Xrefident, Orig, Notes, Dateformat, function,0,0);

			combinedvals.addElement(cd);
		}
		return combinedvals;

	}

	/**
	 * Temporary CLOBs and file streams handed to the current row, kept until the row is written.
	 */
	private Vector<Object> rowResources = new Vector<Object>();

	/**
	 * Frees the temporary CLOBs and closes the file streams held for the current row.
	 */
	private void releaseRowResources() throws SQLException
	{
		// Temporary Oracle CLOBs are freed and streams closed, with close errors logged. An
		// SQLException from freeTemporary reaches the caller's handlers.
		for (int r = 0; r < rowResources.size(); r++)
		{
			Object res = rowResources.elementAt(r);
			if (res instanceof CLOB)
				((CLOB) res).freeTemporary();
			else if (res instanceof InputStream)
			{
				try
				{
					((InputStream) res).close();
				}
				catch (IOException e)
				{
					Datamasker.processOutputs (e.getMessage());
				}
			}
		}
		// Clearing here leaves the next row starting with no held resources.
		rowResources.clear();
	}

	/**
	 * Writes one value into the cursor's current row, choosing the update call from datatype, the
	 * Java class of the original or one derived from coltype. Date column types go through the two
	 * date branches, and everything else through the numeric, string, LOB and fallback branches.
	 * Most writes only happen when doDBUpdates is set. Over-long strings are recorded in
	 * truncatecolumns.
	 */
	void setupdate(ResultSet resultSet, String datatype, Object val, int precision, int colsize, String column, String function, int colindex, String coltype,
			String xrefident, Object orig, String dateformat, Vector truncatecolumns, String tablename, String updatesql) throws SQLException

		{

		// FIXED values parse as yyyyMMdd, or as the map's date format with m, Y and D mapped to M,
		// y and d. Example: "DD/mm/YYYY" becomes "dd/MM/yyyy".
		String parseformat = "yyyy-MM-dd";
		if (function.compareToIgnoreCase("fixed") == 0)
		{
			parseformat = "yyyyMMdd";
			if (dateformat != null)
				if (dateformat.length() > 0)
				{
					parseformat = dateformat;
					parseformat = randfunctions.replace(parseformat, "m", "M");
					parseformat = randfunctions.replace(parseformat, "Y", "y");
					parseformat = randfunctions.replace(parseformat, "D", "d");
				}
		}

		if (genfunctions.isdate(coltype))
		{
			if (datatype.compareToIgnoreCase("java.sql.timestamp") == 0)
			{
				if (val == null)
				{
					if (Datamasker.doDBUpdates)
						resultSet.updateNull(column);
				}
				else
				{
					if (function.compareToIgnoreCase("fixed") == 0)
					{
						// A FIXED value of at most 10 characters gets " 00:00:00" added. Any value
						// over 10 characters then parses with " HH:mm:ss" added to the pattern.
						if (val.toString().length() < 11)
						{
							val = val + " 00:00:00";
						}
					}

					if (val.toString().length() > 10)
						parseformat = parseformat + " HH:mm:ss";

					Timestamp temp = null;
					// Only string values are parsed, and anything else is taken to already be a
					// Timestamp.
					if (val.getClass().getName().compareToIgnoreCase("java.lang.string") == 0)
					{
						SimpleDateFormat df = new SimpleDateFormat(parseformat);
						Date tempdate = null;

						try
						{
							tempdate = df.parse(val.toString());
						}
						catch (ParseException e)
						{
							Datamasker.processOutputs (Datamasker.formatMessage("m0154b-DateParseErr", val.toString(), function));
							Datamasker.processOutputs (Datamasker.formatMessage("m0342-Dateformat", parseformat));
							Datamasker.processErrors (Datamasker.formatMessage("m0154b-DateParseErr", val.toString(), function));
							Datamasker.FDMExit(1);
						}

						temp = new java.sql.Timestamp(tempdate.getTime());
					}
					else
					{
						temp = (java.sql.Timestamp) val;
					}
					if (Datamasker.doDBUpdates)
						resultSet.updateTimestamp(column, temp);
				}
			}
			if (datatype.compareToIgnoreCase("java.sql.Date") == 0)
			{
				if (val == null)
				{
					if (Datamasker.doDBUpdates)
						resultSet.updateNull(column);
				}
				else
				{
					java.sql.Date temp = null;
					String valtype = val.getClass().getName();
					// Timestamps are parsed from their text with the date pattern, so trailing
					// time text is ignored by SimpleDateFormat.parse.
					if (valtype.compareToIgnoreCase("java.lang.string") == 0 || valtype.compareToIgnoreCase("java.sql.Timestamp") == 0)
					{

						SimpleDateFormat df = new SimpleDateFormat(parseformat);
						Date tempdate = null;
						try
						{
							tempdate = df.parse(val.toString());
						}
						catch (ParseException e)
						{
							Datamasker.processOutputs (Datamasker.formatMessage("m0154b-DateParseErr", val.toString(), function));
							Datamasker.processOutputs (Datamasker.formatMessage("m0342-Dateformat", parseformat));
							Datamasker.processErrors (Datamasker.formatMessage("m0154b-DateParseErr", val.toString(), function));
							Datamasker.FDMExit(1);
						}

						temp = new java.sql.Date(tempdate.getTime());
					}
					else
					{
						try
						{
							temp = (java.sql.Date) val;
						}
						catch (ClassCastException c)
						{
							Datamasker.processErrors(c.getMessage());
							Datamasker.processOutputs(c.getMessage());
							Datamasker.processOutputs("Function:" + function);
							Datamasker.processOutputs("Value from function:" + val);
							Datamasker.FDMExit(1);
						}
					}
					if (Datamasker.doDBUpdates)
						resultSet.updateDate(column, temp);
				}
			}
		}

		if (!genfunctions.isdate(coltype))
		{

			if (Datamasker.relaxnonindexvalidation)
			{
				if (datatype.compareToIgnoreCase("java.lang.String") == 0)
				{

				}
			}

			// "<NULL>" from earlier steps means store null.
			if (val != null)
				if (val.toString().compareToIgnoreCase("<NULL>") == 0)
					val = null;
			boolean processed = false;
			if (datatype.compareToIgnoreCase("java.math.BigDecimal") == 0)
			{
				if (val == null)
				{
					if (Datamasker.doDBUpdates)
						resultSet.updateNull(column);
				}
				else
				{
					BigDecimal Val = null;
					try
					{
						Val = new BigDecimal(val.toString());
					}
					catch (NumberFormatException n)
					{
						System.out.println("error converting "+ val.toString()+ " to an decimal");
						Datamasker.processErrors("error converting "+ val.toString()+ " to an decimal");
						Datamasker.FDMExit(1);
					}
					if (Datamasker.doDBUpdates)
					{

						try
						{
							resultSet.updateBigDecimal(column, Val);
						}
						catch (SQLException ex)
						{
							Datamasker.processOutputs (ex.getMessage());
							Datamasker.processErrors (ex.getMessage());
							Datamasker.FDMExit(1);
						}
					}
				}

				processed = true;
			}

			if (datatype.compareToIgnoreCase("java.lang.Double") == 0)
			{

				if (val == null)
				{
					if (Datamasker.doDBUpdates)
						resultSet.updateNull(column);
				}
				else
				{
					Double Val = null;
					try
					{
						Val = new Double(val.toString());
					}
					catch (NumberFormatException n)
					{
						System.out.println("error converting "+ val.toString()+ " to an double");
						Datamasker.processErrors("error converting "+ val.toString()+ " to an double");
						Datamasker.FDMExit(1);
					}
					if (Datamasker.doDBUpdates)
					{

						try
						{
							resultSet.updateDouble(column, Val.doubleValue());
						}
						catch (SQLException ex)
						{
							Datamasker.processOutputs (ex.getMessage());
							Datamasker.processErrors (ex.getMessage());
							Datamasker.FDMExit(1);
						}
					}
				}

				processed = true;
			}
			if (datatype.compareToIgnoreCase("java.lang.Float") == 0)
			{
				if (val == null)
				{
					if (Datamasker.doDBUpdates)
						resultSet.updateNull(column);
				}
				else
				{
					Float Val = null;
					try
					{
						Val = new Float(val.toString());
					}
					catch (NumberFormatException n)
					{
						System.out.println("error converting "+ val.toString()+ " to an float");
						Datamasker.processErrors("error converting "+ val.toString()+ " to an float");
						Datamasker.FDMExit(1);
					}

					if (Datamasker.doDBUpdates)
					{

						try
						{
							resultSet.updateFloat(column, Val.floatValue());
						}
						catch (SQLException ex)
						{
							Datamasker.processOutputs (ex.getMessage());
							Datamasker.processErrors (ex.getMessage());
							Datamasker.FDMExit(1);
						}
					}
				}

				processed = true;
			}
			if (datatype.compareToIgnoreCase("java.lang.Long") == 0)
			{
				if (val == null)
				{
					if (Datamasker.doDBUpdates)
						resultSet.updateNull(column);
				}
				else
				{
					Long Val = null;
					try
					{
						Val = new Long(val.toString());
					}
					catch (NumberFormatException n)
					{
						System.out.println("error converting "+ val.toString()+ " to an long");
						Datamasker.processErrors("error converting "+ val.toString()+ " to an long");
						Datamasker.FDMExit(1);
					}

					if (Datamasker.doDBUpdates)
					{

						try
						{
							resultSet.updateLong(column, Val.longValue());
						}
						catch (SQLException ex)
						{
							Datamasker.processOutputs (ex.getMessage());
							Datamasker.processErrors (ex.getMessage());
							Datamasker.FDMExit(1);
						}
					}
				}

				processed = true;
			}
			if (datatype.compareToIgnoreCase("java.lang.Integer") == 0)
			{
				if (val == null)
				{
					if (Datamasker.doDBUpdates)
						resultSet.updateNull(column);
				}
				else
				{
					// Drops any decimal part, so "12.7" becomes "12". It caps at
					// Integer.MAX_VALUE, and smallint columns cap at 32767 before being written as
					// a short.
					String intvalue = val.toString();
					int intpos = intvalue.indexOf(".");
					if (intpos > 0)
					{
						intvalue = intvalue.substring(0, intpos);
					}
					Long testlong = new Long(intvalue);
					if (testlong > Integer.MAX_VALUE)
					{
						intvalue = Integer.toString(Integer.MAX_VALUE);
					}

					if (coltype.compareToIgnoreCase("smallint") == 0)
					{
						if (testlong > 32767)
							intvalue = "32767";

						Integer integerval = new Integer(intvalue);
						short s = integerval.shortValue();
						if (Datamasker.doDBUpdates)
							resultSet.updateShort(column, s);
					}
					else
					{
						Integer integerval = new Integer(intvalue);
						if (Datamasker.doDBUpdates)
							resultSet.updateInt(column, integerval.intValue());
					}

				}

				processed = true;
			}
			if (datatype.compareToIgnoreCase("java.lang.String") == 0)
			{

				boolean nullxrefdone = false;
				if (val == null)
				{
					if (Datamasker.doDBUpdates)
						resultSet.updateNull(column);
				}
				else
				{
					String valuestring = val.toString();
					// A string longer than colsize is cut to colsize. The first cut for a table
					// and column also records an update fragment with quotes doubled. Example:
					// colsize 5 and "O'Brien" gives "O'Bri" and the literal 'O''Bri'. A colsize of
					// 0 or less cuts nothing.
					if (valuestring.length() > colsize)
					{
						if (!Datamasker.truncatesExist(truncatecolumns, tablename, column))
						{
							if (colsize > 0)
							{
								String tempvalue = valuestring.substring(0, colsize);
								tempvalue = randfunctions.replace(tempvalue, "'", "''");
								String tempql = updatesql + " " + column + " = " + "'" + tempvalue + "'";
								truncateCol tcol = new truncateCol(tablename, column, colsize, valuestring, tempql);
								truncatecolumns.addElement(tcol);
							}
						}
						if (colsize > 0)
							val = (Object) valuestring.substring(0, colsize);
					}

					if (Datamasker.doDBUpdates)
					{

						try
						{
							resultSet.updateString(column, val.toString());
						}
						catch (SQLException ex)
						{
							Datamasker.processOutputs (ex.getMessage());
							Datamasker.processErrors (ex.getMessage());
							Datamasker.FDMExit(1);
						}
					}

				}

				processed = true;
			}

			if (datatype.compareToIgnoreCase("oracle.sql.Clob") == 0)
			{
				if (val == null)
				{
					if (Datamasker.doDBUpdates)
						resultSet.updateNull(column);
				}
				else
				{
					// The temporary CLOB goes into rowResources so it is freed after the row is
					// written.
					CLOB tempclob = CLOB.createTemporary(Datamasker.db.connection, false, 10);
					rowResources.addElement(tempclob);
					try
					{
						tempclob.setString(1, val.toString());
					}
					catch (SQLException ex2)
					{
						Datamasker.processOutputs (ex2.getMessage());
						Datamasker.FDMExit(1);
					}

					if (Datamasker.doDBUpdates)
					{

						try
						{
							resultSet.updateClob(column, tempclob);
						}
						catch (SQLException ex)
						{
							Datamasker.processOutputs (ex.getMessage());
							Datamasker.processErrors (ex.getMessage());
							Datamasker.FDMExit(1);
						}
					}

				}

				processed = true;
			}

			if (datatype.compareToIgnoreCase("java.sql.Clob") == 0)
			{
				if (val == null)
				{
					if (Datamasker.doDBUpdates)
						resultSet.updateNull(column);
				}
				else
				{
					// Reuses the original CLOB locator. Outside DB2, a string is written over it,
					// truncated to the new length and saved with an immediate updateRow. DB2, or a
					// missing original, falls back to updateObject.
					Clob c = null;
					if (orig != null)
					{
						c = (Clob) orig;

						processed = false;
						if (val.getClass().getName().compareToIgnoreCase("java.lang.string") == 0 && db.DBMS.compareToIgnoreCase("db2400") != 0
								&& db.DBMS.compareToIgnoreCase("db2") != 0 && Datamasker.doDBUpdates)
						{
							c.setString(1, val.toString());
							c.truncate(val.toString().length());
							resultSet.updateClob(colindex, c);
							resultSet.updateRow();
							processed = true;
						}
						if (db.DBMS.compareToIgnoreCase("db2400") == 0 || db.DBMS.compareToIgnoreCase("db2") == 0)
						{
							resultSet.updateObject(colindex, (Object) val);
							processed = true;
						}
					}
					if (!processed)
						resultSet.updateObject(colindex, (Object) val);

				}
				processed = true;
			}

			if ((datatype.compareToIgnoreCase("java.sql.Blob") == 0 || datatype.equalsIgnoreCase("[B")) && (db.DBMS.compareToIgnoreCase("sqlserver") == 0 || db.DBMS.compareToIgnoreCase("sqlserver jtds") == 0))
			{
				// On SQL Server, binary values are expected to be File objects, streamed into the
				// column. The stream is registered so it is closed after the row.
				File f = (File) val;
				FileInputStream inStream = null;
				try
				{
					inStream = new FileInputStream(f);
					rowResources.addElement(inStream);
				}
				catch (FileNotFoundException e)
				{
					Datamasker.processOutputs (e.getMessage());
					Datamasker.processErrors (e.getMessage());
					Datamasker.FDMExit(1);
				}
				resultSet.updateBinaryStream(column, inStream);
				processed = true;
			}

			if (!processed)
			{
				if (val != null)
				{
					if (Datamasker.doDBUpdates)
					{
						try
						{
							resultSet.updateObject(column, val);
						}
						catch (SQLException ex)
						{
							Datamasker.processOutputs (ex.getMessage());
							Datamasker.processErrors (ex.getMessage());
							Datamasker.FDMExit(1);
						}
					}
				}
				else if (Datamasker.doDBUpdates)
					resultSet.updateNull(column);
			}
		}

	}


		/**
		 * With no audit columns listed, every column is audited. Otherwise entries of the form
		 * "TABLE.COLUMN" match ignoring case, and entries without a dot after position 0 never
		 * match. Example: "EMP.SAL" matches table emp and column sal.
		 */
		private static boolean canAudit(String tablename, String columnname)
		{
			if (Datamasker.auditColumns.size() < 1)
				return true;
			String colname = "";
			String table = "";
			int pos = 0;

			for (int x = 0; x < Datamasker.auditColumns.size(); x++)
			{
				colname = (String) Datamasker.auditColumns.elementAt(x);
				pos = colname.indexOf(".");
				if (pos > 0)
				{
					table = colname.substring(0, pos);
					colname = colname.substring(pos + 1, colname.length());
					if (table.compareToIgnoreCase(tablename) == 0 && colname.compareToIgnoreCase(columnname) == 0)
						return true;
				}
			}
			return false;
		}

		/**
		 * Appends each of the four names that columnExists2 reports as a table column and that
		 * isn't already selected. Each goes in unquoted with a trailing comma and is added to
		 * allcols. Literal text that isn't a column is skipped, and the same allcols vector is
		 * returned.
		 */
		public Vector<String> identifyAndgetColumnNames(String column1, String column2, String column3, String column4,
				String tableName, StringBuilder SQL, Vector allcols)
			{
		  String test = "";

		  test = Datamasker.columnExists2(tableName, column1);
		  if (test != null)
		  {
		    if (addColtoSQL(allcols, column1))
		    {
		       SQL.append(column1 + ",");
		       allcols.addElement(column1);
		     }
		   }

		   test = Datamasker.columnExists2(tableName, column2);
		   if (test != null)
		   {
			   if (addColtoSQL(allcols, column2))
		       {
		    	   SQL.append(column2 + ",");
		         allcols.addElement(column2);
		       }
		    }

		    test = Datamasker.columnExists2(tableName, column3);
		    if (test != null)
		    {
		    if (addColtoSQL(allcols, column3))
		    {
		    	SQL.append(column3 + ",");
		       allcols.addElement(column3);
		    }
		    }

		   test = Datamasker.columnExists2(tableName, column4);
		   if (test != null)
		   {
			   if (addColtoSQL(allcols, column4))
		       {
		    	   SQL.append(column4 + ",");
		         allcols.addElement(column4);
		       }
		    }

		    return allcols;
			}


		 /**
		  * Uses the same cache and metadata lookup as columnExists but returns the column's type
		  * name. A null or unknown column gives null instead of stopping the run. The partition
		  * suffix is cut before quotes are removed here.
		  */
		 public String columnDataType(String table, String column)
		 {
		    if (column == null)
		      return null;

		    String coltype = "";
		    boolean found = false;

		    if (Datamasker.diags > 1)
		      genfunctions.methodNameDiags ("start", false);

		    column = randfunctions.replace(column, "\"", "");

		    int pos = table.indexOf("partition(");
		    if (pos > 0)
		    {
		      table = table.substring(0, pos);
		      table = table.trim();
		    }

		    table = randfunctions.replace(table, "\"", "");

		    coldata[] cols = null;

		    for (int x = 0; x < tablecols.size(); x++)
		    {
		      tableColumns tabcols = (tableColumns) tablecols.elementAt(x);
		      if (tabcols.tablename.compareToIgnoreCase(table) == 0)
		        cols = tabcols.cols;
		    }

		    if (cols == null)
		    {
		      cols = db.gettablecols(null, Datamasker.defaultschema, table, null);
		      if (cols != null)
		      {
		        tableColumns tabcols = new tableColumns(cols, table);
		        tablecols.addElement(tabcols);
		      }
		    }

		    if (cols != null)
		    {
		      for (int x = 0; x < cols.length; x++)
		      {
		        if (cols[x] != null)
		        {
		          coldata cola = (coldata) cols[x];

		          if (cola.colname.compareToIgnoreCase(column) == 0)
		          {
		            coltype = cola.typename;
		            found = true;
		            break;
		          }
		        }
		      }
		    }

		    if (!found)
		    {
		      return null;
		    }

		    return coltype;
		 }
}
