/*
 * Masks the rows of one table in place and writes the masked values back through the same cursor.
 * DB2400Masking splits the column maps into sets, one per WHERE entry. For each set it builds a
 * SELECT ... FOR UPDATE OF cursor and a positioned UPDATE ... WHERE CURRENT OF that cursor, then
 * walks the rows. For each row it reads the originals, converts them between the column's
 * character set and UTF-8, and resolves each map's function through Datamasker. It also applies
 * cross-references and auditing, binds each result by its Java type, and commits in batches. The
 * constructor stores what run() passes to DB2400Masking, so the work can run on its own thread.
 */
package com.torbetix.products.datamasker;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public class db2Update implements Runnable {
	/**
	 * Only stores the arguments; no connection or query is made until run() passes them to
	 * DB2400Masking.
	 */
	public db2Update(Vector Maps, String Tablename, String Dbms, String id) {
		maps = Maps;
		tablename = Tablename;
		dbms = Dbms;
		ID = id;
	}

	/**
	 * Static, so every instance, including ones running on other threads, shares these helper
	 * objects.
	 */
	static fileFunctions filef = new fileFunctions();
	static genfunctions genHelper = new genfunctions();
	/**
	 * Maps database character-set names to Java charset names. populateEncodingConversions
	 * replaces it wholesale and getEncodingOfTableColumns is its only reader, so it stays empty on
	 * a new instance if the properties file cannot be read.
	 */
	public Map<String, String> DatabaseToJAVAEncodingMap = new HashMap<String, String>();

	/**
	 * The constructor's arguments, used only by run(); inside DB2400Masking the parameters of the
	 * same names shadow these fields.
	 */
	Vector maps;
	String tablename;
	String dbms;
	/**
	 * Set at the start of DB2400Masking from the source connection for ID and returned to the pool
	 * at its end. getEncodingOfTableColumns reads it, so it must be set before that method is
	 * called.
	 */
	DBUtils db;
	/**
	 * Passed to getsourceConnection and to the processOutputs calls that report progress for this
	 * run.
	 */
	String ID = "";

	/**
	 * Returns the truncateCol records gathered over all map sets; truncatesExist is consulted
	 * before each one is added. A failure to prepare or run the select, the update or the catalog
	 * query prints the message and SQL text and ends the program through FDMExit(1).
	 */
	public Vector DB2400Masking(Vector maps, String tablename, String dbms) {
		if (Datamasker.diags > 0) {
			genHelper.methodNameDiags("start", false);
		}
		String SQL = "";
		String updatesql = "";
		String column = "";
		String function = "";
		String wheresql = "";
		PreparedStatement selectstmt = null;
		PreparedStatement updatestmt = null;
		ResultSet results = null;
		HashMap<Integer, String> seedlist = null;
		String parm1 = "";
		String parm2 = "";
		String parm3 = "";
		String parm4 = "";
		String dateformat = "";
		String keepnulls = "";
		String coltype = "";
		String xpath = "";
		String Colsize = "";
		int colsize = 0;
		int precision = 0;
		int pos = 0;
		int substrstart = 0;
		int substrlength = 0;
		ArrayList replacelist = null;
		int counter = 0;
		Vector subcols = new Vector();
		Vector allcols = new Vector();
		ArrayList uniquecols = null;
		boolean multipart = false;
		boolean wherefunction = false;
		int seedindex = -1;
		Object val = null;		
		String valueBeforeEncode = "";
		Vector<truncateCol> truncatecolumns = new Vector<truncateCol>();		
		int rowcount = 0;
		String cursorname = "";
		// The connection is taken once and serves every map set below; it is handed back to the
		// pool only after the last set.
		db = Datamasker.getsourceConnection(ID);
		Vector allmaps = new Vector();
		Vector submap = new Vector();

		// each where function starts its own set of maps - split
		// the maps out on the where function into separate sets
		for (int p = 0; p < maps.size(); p++) {
			columnMap tempmap = (columnMap) maps.get(p);
			function = tempmap.function;
			if (function.compareToIgnoreCase("where") == 0) {
				// A WHERE entry closes the current set and opens a new one. Example: maps A, WHERE
				// x, B, C, WHERE y, D give the sets [A], [WHERE x, B, C] and [WHERE y, D]. Each
				// set gets its own cursor and update, and maps before the first WHERE run without
				// a filter.
				if (submap.size() > 0) {
					allmaps.addElement(submap);
					submap = new Vector();
				}
				submap.addElement(tempmap);
			} else {
				submap.addElement(tempmap);
			}
		}
		// Flushes the last open set, which the loop above never adds on its own.
		if (submap.size() > 0) {
			allmaps.addElement(submap);
		}
		// Within this loop the select text, update text, column lists and cursor are rebuilt for
		// each set.
		for (int y = 0; y < allmaps.size(); y++) {
			maps = (Vector) allmaps.elementAt(y);
			
			genfunctions genHelper = db2Update.genHelper;
			genHelper.countMultiFunctions(maps);
			
	//Filter out internal cross references (XREF) so they are skipped in select
			if (Datamasker.FASTXREF) {
				// Drops every map that carries a cross-reference identifier. If only a WHERE entry
				// remains, or nothing at all, the set has no column to update and is skipped.
				Vector<columnMap> newmaps = new Vector<columnMap>();
				for (int x = 0; x < maps.size(); x++) {
					columnMap tempmap = (columnMap) maps.get(x);
					String testxref = tempmap.crossrefdent;
					if (testxref.length() <= 0) {
						newmaps.addElement(tempmap);
					}
				}
				if ((newmaps.size() == 1 && ((columnMap) newmaps
						.elementAt(0)).function
						.compareToIgnoreCase("where") == 0)
						|| newmaps.size() < 1) {
					continue;
				}
				maps = newmaps;
			}
			
			//Filter out Ignore function so they are skipped in select
			if (Datamasker.FASTIGNORE) {
				Vector<columnMap> newmaps = new Vector<columnMap>();
				for (int x = 0; x < maps.size(); x++) {
					columnMap tempmap = (columnMap) maps.get(x);
					String testxref = tempmap.crossrefdent;
					// Keeps a map unless it both carries a cross-reference identifier and uses
					// IGNORE, so IGNORE maps without a cross-reference still reach the select.
					if(testxref.length() <= 0 || tempmap.function.compareToIgnoreCase("IGNORE") != 0)
					{
						newmaps.addElement(tempmap);
					}
					
				}
				if ((newmaps.size() == 1 && ((columnMap) newmaps
						.elementAt(0)).function
						.compareToIgnoreCase("where") == 0)
						|| newmaps.size() < 1) {
					continue;
				}
				maps = newmaps;
			}
			
	//set up the select and update statements
			SQL = "select ";
			// The table name is double-quoted so its case is kept; the schema, when set, is
			// prefixed without quotes.
			updatesql = "update ";
			if (Datamasker.defaultschema != null) {
				updatesql = updatesql + Datamasker.defaultschema + ".\""
						+ tablename + "\"";				
			} else {
				updatesql = updatesql + "\"" + tablename + "\"";
			}
			
			// Retrieve encoding of the columns w.r.t table and schema of table
			populateEncodingConversions();
			// populateEncodingConversions must run first, because getEncodingOfTableColumns
			// translates the catalog's character-set names through the map it loads. A column
			// missing from the result gets no conversion.
			Map<String, String> columnEnodingsMap = getEncodingOfTableColumns(tablename,Datamasker.defaultschema);
			
			//create the list of columns for the select
			boolean setdone = false;
			// allcols holds the select-list order, so a column's 1-based position there is its
			// index in the result set. updatecols holds the SET-list order, which gives each
			// column's parameter number in the update.
			allcols = new Vector();
			Vector updatecols = new Vector();
			subcols = new Vector();
			for (int p = 0; p < maps.size(); p++) {
				columnMap tempmap = (columnMap) maps.get(p);
				column = tempmap.column;
				function = tempmap.function;
				parm1 = tempmap.parm1;
				coltype = tempmap.coltype;
				boolean colprocessed = false;
				// A column already in the select list, for instance one added earlier as a CONCAT
				// source, is not selected or set a second time.
				for (int s = 0; s < allcols.size(); s++) {
					if (allcols.elementAt(s).toString()
							.compareToIgnoreCase(column) == 0) {
						colprocessed = true;
						break;
					}
				}
				if (colprocessed) {
					continue;
				}
				// DELETE and TRUNCATE maps neither read nor write a column in this method.
				if (function.compareToIgnoreCase("DELETE") == 0
						|| function.compareToIgnoreCase("TRUNCATE") == 0) {
					continue;
				}
				if (function.compareToIgnoreCase("where") == 0) {
					wheresql = parm1;
				} else {
					if (function.compareToIgnoreCase("CONCAT") == 0) {
						parm1 = tempmap.parm1;
						parm2 = tempmap.parm2;
						parm3 = tempmap.parm3;
						parm4 = tempmap.parm4;
						String test = "";
						// CONCAT selects up to four source columns named by its parameters. A
						// parameter that columnExists2 does not find in the table is left out, and
						// addColtoSQL decides whether a found one still needs to be added.
						test = Datamasker.columnExists2(tablename, parm1);
						if (test != null) {
							if (Datamasker.addColtoSQL(allcols, parm1)) {
									// Bit-data columns are cast to varchar(2000) with ccsid 37 so
									// the driver returns character data. The test uses the mapped
									// column's type even for the CONCAT sources, and indexOf > 0
									// means a type text that starts with FOR BIT DATA does not
									// match.
									if(coltype.toUpperCase().indexOf("FOR BIT DATA") > 0)
									{										
										SQL = SQL + "cast(\"" + parm1 + "\" as varchar(2000) ccsid 37),";
									}
									else{
										SQL = SQL + parm1 + ",";
									}
								allcols.addElement(parm1);
							}
						}
						test = Datamasker.columnExists2(tablename, parm2);
						if (test != null) {
							if (Datamasker.addColtoSQL(allcols, parm2)) {
								
									if(coltype.toUpperCase().indexOf("FOR BIT DATA") > 0)
										{										
											SQL = SQL + "cast(\"" + parm2 + "\" as varchar(2000) ccsid 37),";
										}
										else{
											SQL = SQL + parm2 + ",";
										}								
								allcols.addElement(parm2);
							}
						}
						test = Datamasker.columnExists2(tablename, parm3);
						if (test != null) {
							if (Datamasker.addColtoSQL(allcols, parm3)) {
								
									if(coltype.toUpperCase().indexOf("FOR BIT DATA") > 0)
										{										
											SQL = SQL + "cast(\"" + parm3 + "\" as varchar(2000) ccsid 37),";
										}
										else{
											SQL = SQL + parm3 + ",";
										}
								allcols.addElement(parm3);
							}
						}
						test = Datamasker.columnExists2(tablename, parm4);
						if (test != null) {
							if (Datamasker.addColtoSQL(allcols, parm4)) {
								
									if(coltype.toUpperCase().indexOf("FOR BIT DATA") > 0)
									{										
										SQL = SQL + "cast(\"" + parm4 + "\" as varchar(2000) ccsid 37),";
									}
									else{
										SQL = SQL + parm4 + ",";
									}
								allcols.addElement(parm4);								
							}
						}
					}
					if (function.compareToIgnoreCase("SQLFUNCTION") == 0) {
						// Without a subselect, parm1 names a single column whose value is later
						// copied into this column, so both are selected.
						if (parm1.toLowerCase().indexOf("select") < 0) // subselect
						// not
						// found
						{							
								if(coltype.toUpperCase().indexOf("FOR BIT DATA") > 0)
									{										
										SQL = SQL + "cast(\"" + parm1 + "\" as varchar(2000) ccsid 37),cast(\"" + column + "\" as varchar(2000) ccsid 37),";
									}
									else{
										SQL = SQL + parm1 + "," + column + ",";
									}
							allcols.addElement(parm1);
							allcols.addElement(column);
							if (!setdone) {
								updatesql = updatesql + " SET \"" + column
										+ "";
								setdone = true;
							} else {
								updatesql = updatesql + "\"" + column + "";
							}
						} else {
							// With a subselect, every column the SQL references is selected once
							// so getSQLSubselect can substitute this row's values. subcols keeps
							// the last such list and is read again for every row.
							subcols = genHelper.getColumnsFromSQL(parm1,
									tablename); // get the columns used in the statement 
													// and add them to the select list
							for (int a = 0; a < subcols.size(); a++) {
								String subcol = subcols.elementAt(a)
										.toString();
								boolean add = true;
								for (int t = 0; t < allcols.size(); t++) {
									if (allcols.elementAt(t).toString()
											.compareToIgnoreCase(subcol) == 0) {
										add = false;
										break;
									}
								}
								if (add) {
									
										if(coltype.toUpperCase().indexOf("FOR BIT DATA") > 0)
											{										
												SQL = SQL + "cast(\"" + subcol + "\" as varchar(2000) ccsid 37),";
											}
											else{
												SQL = SQL + subcol + ",";
											}
									allcols.addElement(subcol);
								}
							}
							
								if(coltype.toUpperCase().indexOf("FOR BIT DATA") > 0)
								{										
									SQL = SQL + "cast(\"" + column + "\" as varchar(2000) ccsid 37),";
								}
								else{
									SQL = SQL + column + ",";
								}
							allcols.addElement(column);
							if (!setdone) {
								updatesql = updatesql + " SET " + column
										+ " = ?,";

								setdone = true;
							} else {
								updatesql = updatesql + column + " = ?,";
							}
						}
					} else {
						if (function.compareToIgnoreCase("WHERE") == 0) {
							wheresql = parm1;
							continue;
						} else {
							
								if(coltype.toUpperCase().indexOf("FOR BIT DATA") > 0)
								{										
									SQL = SQL + "cast(\"" + column + "\" as varchar(2000) ccsid 37),";
								}
								else{
									SQL = SQL + "\"" + column + "\",";
								}
							if (!setdone) {
								updatesql = updatesql + " SET \"" + column
										+ "";
								setdone = true;
							} else {
								updatesql = updatesql + "\"" + column + "";
							}

							allcols.addElement(column);
						}
					}
					// Appended in the same order as the SET text, so this position matches the
					// column's placeholder in the update.
					updatecols.addElement(column);
				}
			}
			// Drops the trailing comma left by the select-list loop.
			SQL = SQL.substring(0, SQL.length() - 1);
			if (Datamasker.defaultschema != null) {

				SQL = SQL + " from " + Datamasker.defaultschema + ".\""
						+ tablename + "\"";
			} else {
				SQL = SQL + " from \"" + tablename + "\"";
			}
			if (wheresql.length() > 0) {
				SQL = SQL + " WHERE " + wheresql;
			}
			// FOR UPDATE OF lists the masked columns so the cursor can drive the positioned
			// update. DELETE, WHERE and TRUNCATE maps are left out.
			SQL = SQL + " FOR UPDATE OF ";
			for (int p = 0; p < maps.size(); p++) {
				columnMap tempmap = (columnMap) maps.get(p);
				column = tempmap.column;
				function = tempmap.function;
				parm1 = tempmap.parm1;
				boolean processedxmlcolumn = false;
				// A column with several XPath maps is listed only for its first map; any earlier
				// map with an XPath and the same column name marks it as done.
				for (int q = 0; q < p; q++) {
					columnMap xmlmap = (columnMap) maps.get(q);
					if (xmlmap.xpath.length() > 0
							&& xmlmap.column.compareToIgnoreCase(column) == 0) {
						processedxmlcolumn = true;
						break;
					}
				}
				if (processedxmlcolumn) {
					continue;
				} else if (function.compareToIgnoreCase("DELETE") == 0
						|| function.compareToIgnoreCase("WHERE") == 0
						|| function.compareToIgnoreCase("TRUNCATE") == 0) {
					// skip
				} else {
					SQL = SQL + column + ",";
				}
			}
			// Drops the trailing comma of the FOR UPDATE OF list.
			SQL = SQL.substring(0, SQL.length() - 1);

			try {
				selectstmt = db.connection.prepareStatement(SQL);
			} catch (SQLException ex4) {
				Datamasker.processOutputs(Datamasker.formatMessage("m0094-CreateSelectErr"));
				Datamasker.processOutputs(ex4.getMessage());
				Datamasker.processOutputs("SQL:" + SQL);
				Datamasker.FDMExit(1);
			}
			try {
				results = selectstmt.executeQuery();
				// The cursor name exists only once the query has run, which is why the update is
				// prepared after the select executes.
				cursorname = results.getCursorName();
			} catch (SQLException ex5) {
				Datamasker.processOutputs(Datamasker.formatMessage("m0311-ExecSelectErr"));
				Datamasker.processOutputs(ex5.getMessage());
				Datamasker.processOutputs("SQL:" + SQL);
				Datamasker.processErrors(ex5.getMessage());
				Datamasker.FDMExit(1);
			}
			// Removes the last character of the SET text and adds WHERE CURRENT OF the cursor, so
			// each execute changes the row the cursor is on.
			updatesql = updatesql.substring(0, updatesql.length() - 1);
			updatesql = updatesql + " WHERE CURRENT OF " + cursorname;
			try {
				updatestmt = db.connection.prepareStatement(updatesql);
			} catch (SQLException ex6) {
				Datamasker.processOutputs(Datamasker.formatMessage("m0095-PrepareErr"));
				Datamasker.processOutputs(ex6.getMessage());
				Datamasker.processOutputs("SQL:" + updatesql);
				Datamasker.processErrors(ex6.getMessage());
				Datamasker.FDMExit(1);
			}
			int rowindex = 0;
			try {
				while (results.next()) {
					// reset the multipart seed index for each row
					seedindex = -1;
					rowindex++;
					// In trial mode the loop stops once rowlimit rows have been read; the later
					// rows are neither masked nor updated.
					if (Datamasker.isTrial && rowindex > Datamasker.rowlimit) {
						break;
					}

					Integer ROW = new Integer(rowindex);
					if (Datamasker.diags == 3) {
						String temptime = Datamasker.getdispTime();
						Datamasker.processOutputs(Datamasker.formatMessage("m0096-GetRowAt",
								ROW.toString(), cursorname, temptime), ID);
					}
					// allvals gathers this row's values in map order. The SQLFUNCTION maps read
					// from it later by select-list position minus one or through getSQLSubselect.
					Vector allvals = new Vector();
					int colindex = 0;
					for (int col = 0; col < maps.size(); col++) {
						columnMap map = (columnMap) maps.get(col);
						column = map.column;
						function = map.function;
						xpath = map.xpath;
						parm1 = map.parm1;
						if (function.compareToIgnoreCase("WHERE") == 0) {
							continue;
						}
						if (xpath.length() > 0) {
							boolean processedxmlcolumn = false;
							for (int q = 0; q < col; q++) {
								columnMap xmlmap = (columnMap) maps.get(q);
								if (xmlmap.xpath.length() > 0
										&& xmlmap.column
												.compareToIgnoreCase(column) == 0) {
									processedxmlcolumn = true;
									break;
								}
							}
							if (processedxmlcolumn) {
								continue;
							}
						}
						colindex = 0;
						if (function.compareToIgnoreCase("SQLFUNCTION") == 0) {
							if (parm1.toLowerCase().indexOf("select") < 0) // subselect
							// not found
							{
								colindex = genHelper.getColumnIndex(allcols,
										parm1);
								allvals.addElement(results
										.getObject(colindex));
							} else {
								for (int su = 0; su < subcols.size(); su++) {
									colindex = genHelper.getColumnIndex(
											allcols, subcols.elementAt(su)
													.toString());
									allvals.addElement(results
											.getObject(colindex));
								}
							}
							colindex = genHelper.getColumnIndex(allcols,
									column);
							allvals.addElement(results.getObject(colindex));
						}
						else
						{
							colindex = genHelper.getColumnIndex(allcols,column);
							
							// String.valueOf turns a null into the text null, so the getObject
							// null test decides whether conversion runs. A non-empty value of a
							// column with a known encoding is encoded in that charset and the
							// bytes are decoded as UTF-8.
							String value =  String.valueOf((results.getObject(colindex)));
							try {
								String columnEncoding = columnEnodingsMap.get(column);
								if(columnEncoding!=null && columnEncoding!=""){
									
									if(!value.matches("") && results.getObject(colindex) != null){
									String resultedEbcdicText1 = new String(value.getBytes(columnEncoding),"UTF-8");
									allvals.addElement(resultedEbcdicText1);}
									else {
										allvals.addElement(results.getObject(colindex));
									}
								}
								else {
									allvals.addElement(results
											.getObject(colindex));
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}

					// create masked value comparator vector from unmasked data
					// (if there are embedded columns in the functions)

					Object orig = null;
					String origval = "";
					Object multiorig = null;
					Object substrorig = null;
					String functionSequence = "";
					Vector<columnData> origvals = null;
					// maskedvals is new for each row and grows as maps are resolved, so a later
					// map can use an earlier column's masked value from the same row; the order of
					// the maps therefore matters.
					Vector<columnData> maskedvals = new Vector<columnData>();
					for (int z = 0; z < maps.size(); z++) {
						columnMap map = (columnMap) maps.get(z);
						origvals = new Vector<columnData>();
						column = map.column;
						function = map.function;
						seedlist = map.seedlist;
						parm1 = map.parm1;
						parm2 = map.parm2;
						parm3 = map.parm3;
						parm4 = map.parm4;
						keepnulls = map.keepnulls;
						dateformat = map.dateformat;
						colsize = map.colsize;
						precision = map.precision;
						uniquecols = map.uniquecols;
						coltype = map.coltype;
						replacelist = map.replacelist;
						xpath = map.xpath;
						String xrefident = map.crossrefdent;
						Object ValObject = null;
						boolean ignore = false;
						substrstart = map.substrstart;
						substrlength = map.substrlength;
						// With a substring, the function works on a value substrlength long, so
						// colsize is swapped for that length until the masked part is spliced
						// back.
						if (substrlength > 0) {
							colsize = substrlength;
						} else {
							colsize = map.colsize;
						}
						int multifunc = map.multifunctions;
						int funcno = map.functionno;
						// A functionno below 2 marks the first function on a column and resets the
						// chained state. Later functions on the same column keep orig, which the
						// chaining code below sets to the previous result.
						if (funcno < 2) {
							functionSequence = "";
							orig = null;
							origval = "null";
						}
						if (function.compareToIgnoreCase("WHERE") == 0) {
							continue;
						}
						if (function.compareToIgnoreCase("IGNORE") == 0) {
							ignore = true;
						}
						if (xpath.length() > 0) {
							boolean processedxmlcolumn = false;
							for (int q = 0; q < z; q++) {
								columnMap xmlmap = (columnMap) maps.get(q);
								if (xmlmap.xpath.length() > 0
										&& xmlmap.column
												.compareToIgnoreCase(column) == 0) {
									processedxmlcolumn = true;
									break;
								}
							}
							if (processedxmlcolumn) {
								continue;
							}
						}

						// Both indexes are 1-based: colindex reads the result set and updateindex
						// binds the update parameter.
						colindex = genHelper.getColumnIndex(allcols, column);
						int updateindex = genHelper.getColumnIndex(updatecols,
								column);
						if (funcno < 2) {
							
							String value =  String.valueOf((results.getObject(colindex)));
							try {
								String columnEncoding = columnEnodingsMap.get(column);
								// For character columns with a known encoding, non-null originals
								// are re-decoded from that charset into UTF-8 text. Bit-data
								// columns and nulls keep the driver's object. multiorig keeps this
								// full value so it can be restored after substring work.
								if(columnEncoding!=null && columnEncoding!="" && results.getObject(colindex) != null && coltype.toUpperCase().indexOf("FOR BIT DATA") < 0){
									String resultedEbcdicText1 = new String(value.getBytes(columnEncoding),"UTF-8");
									orig = resultedEbcdicText1;
								}
								else {
									orig = results.getObject(colindex);
								}
								multiorig = orig;
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}							
						}
						// substrorig keeps the whole original so the masked fragment can be
						// written back into it later.
						if (substrstart > 0) {
							substrorig = orig;
						}
						// Cuts the substring at the 1-based start and pads it with spaces to
						// substrlength. Example: with start 3 and length 4, orig ABCDEFG gives
						// CDEF, orig ABCD gives CD plus two spaces, and orig AB, which is no
						// longer than start - 1, gives four spaces.
						if (orig != null && substrstart > 0) {
							int j = substrstart - 1;
							// Pad space at end if string length is less than its
							// mentioned length.
							int stringOrigLength = (orig.toString()).length();							
							
							String tempval = " ";
							if (stringOrigLength > j) {
								int k = j + substrlength;
								// in case substring length is more than actual length of source string
								k = Math.min(k, stringOrigLength);
								tempval = orig.toString().substring(j,k);
							}
							for (int counterVar = tempval.length(); counterVar < substrlength; counterVar++) {
								tempval = tempval +  " ";
							}
							orig = tempval;

						}
						// Parameters go through getPathWithVariables for every function except
						// SQLFUNCTION, whose parm1 is SQL text, and WHERE.
						if (function.compareToIgnoreCase("sqlfunction") != 0
								&& function.compareToIgnoreCase("where") != 0) {
							parm1 = genHelper.getPathWithVariables(parm1);
							parm2 = genHelper.getPathWithVariables(parm2);
						}
						boolean isShuffle = false;
						// SHUFFLE is rerouted. A missing or empty parm2, or seq, selects
						// sequential SEQLOV; anything else selects random RANDLOV. keepnulls is
						// cleared, and isShuffle keeps SHUFFLE as the audit label.
						if (function.compareToIgnoreCase("shuffle") == 0) {
							if (parm2 == null) {
								parm2 = "seq";
							}
							if (parm2.length() < 1) {
								parm2 = "seq";
							}
							isShuffle = true;
							if (parm2.compareToIgnoreCase("seq") == 0) {
								function = "SEQLOV";
							} else {
								function = "RANDLOV";
							}
							keepnulls = "";

						}
						// A SEQLOV sequence is created once per name, built from table, column,
						// parm1 and parm4. It starts at 1 with the seed list size as its bound and
						// is advanced after every row below.
						if (function.compareToIgnoreCase("SEQLOV") == 0) {
							if (!Datamasker
									.sequenceexists(Datamasker.sequenceName(
											tablename + column, parm1, parm4))) {
								intColumnSequence temp = new intColumnSequence(
										Datamasker.sequenceName(tablename
												+ column, parm1, parm4), 1,
										seedlist.size());
								Datamasker.columnsequences.addElement(temp);
							}
						}
						// DELETE and TRUNCATE skip the rest of the loop, so they bind no update
						// parameter.
						if (function.compareToIgnoreCase("DELETE") == 0
								|| function.compareToIgnoreCase("TRUNCATE") == 0) {
							continue;
						}
						if (keepnulls == null) {
							keepnulls = "";
						}
						if (keepnulls.length() < 1) {
							keepnulls = "";
						}
						if (xrefident == null) {
							xrefident = "";
						}
						if (orig != null) {
							origval = orig.toString();
						}
						multipart = false;
						String checkuse = "";
						if (function.compareToIgnoreCase("RANDLOV") == 0
								|| function.compareToIgnoreCase("SEQLOV") == 0
								|| function.compareToIgnoreCase("SHUFFLE") == 0) {
							// A parm1 with at least two dots, such as a.b.c, is multipart because
							// the part before its last dot still holds a dot. A value like a.b
							// falls back to isMultiPart with parm2, and a dot at position 0 does
							// not count.
							pos = parm1.lastIndexOf(".");
							if (pos > 0) {
								String temp = parm1.substring(0, pos);
								pos = temp.indexOf(".");
								if (pos > 0) {
									multipart = true;
								}
							}
							if (multipart == false) {
								if (parm2.length() > 0) {
									multipart = genHelper.isMultiPart(maps,
											parm1, parm2);
								}
							}
						}
						if (Datamasker.diags == 3) {
							String temptime = Datamasker.getdispTime();
							Datamasker.processOutputs(Datamasker.formatMessage("m0097-GetScrambleAt",
									function, temptime));
						}
						// SEQLOV passes the sequence's current seqnumber as the seed index, so
						// consecutive rows take consecutive seed entries.
						if (function.compareToIgnoreCase("SEQLOV") == 0) {
							intColumnSequence temp = Datamasker.getSequence(Datamasker
									.sequenceName(tablename + column, parm1,
											parm4));
							ValObject = Datamasker.resolveFunction(function,
									parm1, parm2, parm3, parm4, keepnulls,
									dateformat, seedlist, orig, colsize,
									coltype, dbms, replacelist, precision,
									tablename, column, xpath, rowindex,
									xrefident, checkuse, maps, temp.seqnumber,
									multipart, "", "", false,
									map.substrstart, map.substrlength, null, // for
									// sql
									// function
									// only
									allcols, results, null, maskedvals); // for
																			// sql
																			// function
																			// only
							if (ValObject == null) {
								val = null;
							} else {
								val = ValObject.toString();
							}
							maskedvals = Datamasker.addtomasked( maskedvals,column, val);
						}
						if (function.compareToIgnoreCase("SQLFUNCTION") == 0) {
							// SQLFUNCTION writes NULL for a null original unless keepnulls is set.
							// Otherwise it copies another column's value from allvals, or
							// evaluates the subselect with this row's values.
							if (orig == null && keepnulls.compareToIgnoreCase("") == 0) {
								val = null;
							} else if (parm1.toLowerCase().indexOf("select") < 0) // subselect
							// not
							// found
							{
								colindex = genHelper.getColumnIndex(allcols,
										parm1);
								val = allvals.elementAt(colindex - 1); // since
								// arrays
								// are 0
								// based
							} else {
								val = genHelper.getSQLSubselect(parm1, allvals,
										tablename, allcols);

							}
							maskedvals = Datamasker.addtomasked( maskedvals,column, val);
						}
						// The seed index is drawn only while it is below 0 or past the list's end.
						// The first multipart RANDLOV in a row therefore chooses the entry, and
						// the rest of the row reuses it.
						if (multipart == true
								&& function.compareToIgnoreCase("RANDLOV") == 0) {
							if (seedlist != null
									&& (seedindex < 0 || seedindex > (seedlist
											.size() - 1))) {
								seedindex = randfunctions.getINTRANGE(0,
										seedlist.size() - 1);
							}
							ValObject = Datamasker.resolveFunction(function,
									parm1, parm2, parm3, parm4, keepnulls,
									dateformat, seedlist, orig, colsize,
									coltype, dbms, replacelist, precision,
									tablename, column, xpath, rowindex,
									xrefident, checkuse, maps, seedindex,
									multipart, "", "", false,
									map.substrstart, map.substrlength, null, // for
									// sql
									// function
									// only
									allcols, results, null, maskedvals); // for
																			// sql
																			// function
																			// only
							if (ValObject == null) {
								val = null;
							} else {
								val = ValObject.toString();
							}
							maskedvals = Datamasker.addtomasked( maskedvals,column, val);
						}

						// RANDOMBLOB takes a random entry from the shared blob list; the
						// single-part branch below leaves it alone.
						if (function.compareToIgnoreCase("RANDOMBLOB") == 0) {
							int size = Datamasker.bloblist.size();
							int index = randfunctions.getINTRANGE(0, size - 1);
							val = Datamasker.bloblist.elementAt(index);
							maskedvals = Datamasker.addtomasked( maskedvals,column, val);
						}

						if (function.compareToIgnoreCase("CONCAT") == 0) {
							// When use_masked_values is non-empty, the originals of the source
							// columns are read from this row into origvals, with CLOBs turned into
							// strings. The concatenation then works on unmasked data.
							String test = "";
							// get the ORIGINAL fields

							if (map.use_masked_values
									.compareToIgnoreCase("") != 0) // may
							// have
							// embedded
							// values
							{
								test = Datamasker.columnExists2(tablename,
										parm1);
								if (test != null) {
									String dtype = getColumnDataType(db,
											tablename, parm1);
									parm1 = test;
									colindex = genHelper.getColumnIndex(
											allcols, parm1);
									Object concatval = results
											.getObject(colindex);

									if (dtype.compareToIgnoreCase("CLOB") == 0) {
										concatval = genfunctions
												.clobToString((Clob) concatval);
									}
									Datamasker.addToOrigvals(origvals, parm1,
											concatval);

								}
								test = Datamasker.columnExists2(tablename,
										parm2);
								if (test != null) {
									parm2 = test;
									colindex = genHelper.getColumnIndex(
											allcols, parm2);
									Object concatval = results
											.getObject(colindex);
									String dtype = getColumnDataType(db,
											tablename, parm2);
									if (dtype.compareToIgnoreCase("CLOB") == 0) {
										concatval = genfunctions
												.clobToString((Clob) concatval);
									}
									Datamasker.addToOrigvals(origvals, parm2,
											concatval);

								}
								test = Datamasker.columnExists2(tablename,
										parm3);
								if (test != null) {
									parm3 = test;
									colindex = genHelper.getColumnIndex(
											allcols, parm3);
									Object concatval = results
											.getObject(colindex);
									String dtype = getColumnDataType(db,
											tablename, parm3);
									if (dtype.compareToIgnoreCase("CLOB") == 0) {
										concatval = genfunctions
												.clobToString((Clob) concatval);
									}
									Datamasker.addToOrigvals(origvals, parm3,
											concatval);
								}
								test = Datamasker.columnExists2(tablename,
										parm4);
								if (test != null) {
									parm4 = test;
									colindex = genHelper.getColumnIndex(
											allcols, parm4);
									Object concatval = results
											.getObject(colindex);
									String dtype = getColumnDataType(db,
											tablename, parm4);
									if (dtype.compareToIgnoreCase("CLOB") == 0) {
										concatval = genfunctions
												.clobToString((Clob) concatval);
									}
									Datamasker.addToOrigvals(origvals, parm4,
											concatval);
								}

							}
							// add the unprocessed
							if (!Datamasker.isInMap(parm1, maps)) {
								// Source columns that no map in this set handles are added to
								// origvals as read, whatever use_masked_values holds.
								test = Datamasker.columnExists2(tablename,
										parm1);
								if (test != null) {

									colindex = genHelper.getColumnIndex(
											allcols, parm1);
									columnData columnData1 = new columnData(
											parm1, results.getObject(colindex));
									origvals.addElement(columnData1);
								}
							}
							if (!Datamasker.isInMap(parm2, maps)) {
								test = Datamasker.columnExists2(tablename,
										parm2);
								if (test != null) {

									colindex = genHelper.getColumnIndex(
											allcols, parm2);
									columnData columnData1 = new columnData(
											parm2, results.getObject(colindex));
									origvals.addElement(columnData1);
								}
							}
							if (!Datamasker.isInMap(parm3, maps)) {
								test = Datamasker.columnExists2(tablename,
										parm3);
								if (test != null) {

									colindex = genHelper.getColumnIndex(
											allcols, parm3);
									columnData columnData1 = new columnData(
											parm3, results.getObject(colindex));
									origvals.addElement(columnData1);
								}
							}
							if (!Datamasker.isInMap(parm4, maps)) {
								test = Datamasker.columnExists2(tablename,
										parm4);
								if (test != null) {

									colindex = genHelper.getColumnIndex(
											allcols, parm4);
									columnData columnData1 = new columnData(
											parm4, results.getObject(colindex));
									origvals.addElement(columnData1);
								}
							}
						}

						if (function.compareToIgnoreCase("CONCAT") == 0) {
							// Each CONCAT parameter that has a value in origvals is replaced by
							// that original. A parameter that names a column but has no stored
							// value becomes null, and anything else stays as literal text.
							String coltest = "";
							Object parmtest = null;
							if (map.use_masked_values
									.compareToIgnoreCase("") != 0) // may
							// have
							// embedded
							// values
							{
								parmtest = Datamasker.getOrigVal(parm1,
										origvals);
								if (parmtest != null) {
									parm1 = parmtest.toString(); // replace with
									// original
									// value
								} else {
									coltest = Datamasker.columnExists(
											tablename, parm1);
									if (coltest != null) // parm IS a column!
									{
										parm1 = null;
									}
								}
								parmtest = Datamasker.getOrigVal(parm2,
										origvals);
								if (parmtest != null) {
									parm2 = parmtest.toString(); // replace with
									// original
									// value
								} else {
									coltest = Datamasker.columnExists(
											tablename, parm2);
									if (coltest != null) // parm IS a column!
									{
										parm2 = null;
									}
								}
								parmtest = Datamasker.getOrigVal(parm3,
										origvals);
								if (parmtest != null) {
									parm3 = parmtest.toString(); // replace with
									// original
									// value
								} else {
									coltest = Datamasker.columnExists(
											tablename, parm3);
									if (coltest != null) // parm IS a column!
									{
										parm3 = null;
									}
								}
								parmtest = Datamasker.getOrigVal(parm4,
										origvals);
								if (parmtest != null) {
									parm4 = parmtest.toString(); // replace with
									// original
									// value
								} else {
									coltest = Datamasker.columnExists(
											tablename, parm4);
									if (coltest != null) // parm IS a column!
									{
										parm4 = null;
									}
								}
							}
							if (!Datamasker.isInMap(parm1, maps)) {
								parmtest = Datamasker.getOrigVal(parm1,
										origvals);
								if (parmtest != null) {
									parm1 = parmtest.toString(); // replace with
									// original
									// value
								} else {
									coltest = Datamasker.columnExists(
											tablename, parm1);
									if (coltest != null) // parm IS a column!
									{
										parm1 = null;
									}
								}
							}
							if (!Datamasker.isInMap(parm2, maps)) {
								parmtest = Datamasker.getOrigVal(parm2,
										origvals);
								if (parmtest != null) {
									parm2 = parmtest.toString(); // replace with
									// original
									// value
								} else {
									coltest = Datamasker.columnExists(
											tablename, parm2);
									if (coltest != null) // parm IS a column!
									{
										parm2 = null;
									}
								}
							}
							if (!Datamasker.isInMap(parm3, maps)) {
								parmtest = Datamasker.getOrigVal(parm3,
										origvals);
								if (parmtest != null) {
									parm3 = parmtest.toString(); // replace with
									// original
									// value
								} else {
									coltest = Datamasker.columnExists(
											tablename, parm3);
									if (coltest != null) // parm IS a column!
									{
										parm3 = null;
									}
								}
							}
							if (!Datamasker.isInMap(parm4, maps)) {
								parmtest = Datamasker.getOrigVal(parm4,
										origvals);
								if (parmtest != null) {
									parm4 = parmtest.toString(); // replace with
									// original
									// value
								} else {
									coltest = Datamasker.columnExists(
											tablename, parm4);
									if (coltest != null) // parm IS a column!
									{
										parm4 = null;
									}
								}
							}

							// The column's own original comes from origvals, or is null when
							// absent there, so repeated CONCAT maps on one column each start from
							// the unmasked value.
							orig = Datamasker.getOrigVal(column, origvals);

							// HOWEVER if THIS column is being processed, we
							// MUST fix the original value to return to the
							// original so that instances > 1 of the function do
							// not stack

						}

						String use_masked_values = map.use_masked_values;
						// With an empty use_masked_values, parameters that name columns already
						// masked in this row take the masked value. A column handled by a map but
						// not yet masked becomes null rather than passing its original.
						if (use_masked_values.compareToIgnoreCase("") == 0) // may
						// have
						// embedded
						// values
						{
							Object parmtest = null;
							parmtest = Datamasker.getMaskedVal(parm1,
									maskedvals, origvals, use_masked_values);
							if (parmtest != null) {
								parm1 = parmtest.toString(); // replace with
								// masked value
							} else {
								parmtest = Datamasker.columnExists2(tablename,
										parm1);
								// is the column already
								// processed?
								if (parmtest != null
										&& Datamasker.isInMap(parm1, maps)) {
									parm1 = null;
								}
							}
							parmtest = Datamasker.getMaskedVal(parm2,
									maskedvals, origvals, use_masked_values);
							if (parmtest != null) {
								parm2 = parmtest.toString(); // replace with
								// masked value
							} else {
								parmtest = Datamasker.columnExists2(tablename,
										parm2);
								if (parmtest != null
										&& Datamasker.isInMap(parm2, maps)) // is
								// the
								// column
								// already
								// processed?
								{
									parm2 = null;
								}
							}
							parmtest = Datamasker.getMaskedVal(parm3,
									maskedvals, origvals, use_masked_values);
							if (parmtest != null) {
								parm3 = parmtest.toString(); // replace with
								// masked value
							} else {
								parmtest = Datamasker.columnExists2(tablename,
										parm3);
								if (parmtest != null
										&& Datamasker.isInMap(parm3, maps)) // is
								// the
								// column
								// already
								// processed?
								{
									parm3 = null;
								}
							}
							parmtest = Datamasker.getMaskedVal(parm4,
									maskedvals, origvals, use_masked_values);
							if (parmtest != null) {
								parm4 = parmtest.toString(); // replace with
								// masked value
							} else {
								parmtest = Datamasker.columnExists2(tablename,
										parm4);
								if (parmtest != null
										&& Datamasker.isInMap(parm4, maps)) // is
								// the
								// column
								// already
								// processed?
								{
									parm4 = null;
								}
							}

						}
						// resolve the function for single-part columns
						if (multipart == false) {

							// Single-part functions are resolved here, except SEQLOV, SQLFUNCTION
							// and RANDOMBLOB, which were resolved above.
							if (function.compareToIgnoreCase("SEQLOV") != 0
									&& function
											.compareToIgnoreCase("SQLFUNCTION") != 0
									&& function
											.compareToIgnoreCase("RANDOMBLOB") != 0) {
								int index = 0;
								if (seedlist != null) {
									int size = seedlist.size();
									// The seed index is drawn with bounds 1 and the seed list
									// size; without a seed list it stays 0.
									index = randfunctions.getINTRANGE(1, size);
								}

								ValObject = Datamasker
										.resolveFunction(function, parm1,
												parm2, parm3, parm4, keepnulls,
												dateformat, seedlist, orig,
												colsize, coltype, dbms,
												replacelist, precision,
												tablename, column, xpath,
												rowindex, xrefident, checkuse,
												maps, index, multipart, "", "",
												false, map.substrstart,
												map.substrlength, null, // for
												// sql
												// function
												// only
												allcols, results, null,
												maskedvals); // for sql function
								// only
								if (ValObject == null) {
									val = null;
								} else {
									
									// valueBeforeEncode keeps the masked text for the audit. For a
									// column with a known encoding, the value is encoded as UTF-8
									// and decoded with that charset, the reverse of the read
									// conversion. If that fails, the text is kept as it was.
									String value =  String.valueOf(ValObject);
									valueBeforeEncode = value;
									try {
										String columnEncoding = columnEnodingsMap.get(column);
										if(columnEncoding!=null && columnEncoding!=""){
											if(!value.matches("")){
											String convertedResValue = new String(value.getBytes("UTF-8"), columnEncoding);
											val = convertedResValue;
											}
											else {
												val = value;
											}
											}
										else {
											val = value;
										}
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
										val = value;
									}
								}
								maskedvals = Datamasker.addtomasked( maskedvals,column, val);
							}
						}

							if (substrstart > 0) {
								if (!function.equalsIgnoreCase("TRIM")) {
									// The masked fragment is written back into the full original
									// at the substring position; TRIM uses its own helper, which
									// works from the original alone.
									val = genHelper.isrtSubstrFromMaskValue(
											substrstart, substrlength,
											substrorig, val);
								} else {
									val = genHelper
											.getSubstrFromMaskValueWithTrimSpaces(
													substrstart, substrlength,
													substrorig);
								}
								// colsize returns to the column size once the full value is
								// rebuilt, so the length checks below measure the column and not
								// the fragment.
								if (substrlength > 0) {
									colsize = map.colsize;
								}

							}
							if (multifunc > 0) // need to keep going through
												// functions using each one as
												// the orig
							{
								// When several functions act on one column, a null or empty result
								// skips the remaining ones by advancing z. Example: with three
								// functions, if the first yields null, z moves on by 3 - 1 = 2 and
								// the loop leaves the column. A non-empty result while more
								// functions remain becomes the next function's orig.
								functionSequence = functionSequence + function;
								if (substrstart > 0) {
									functionSequence = functionSequence + "("
											+ Integer.toString(substrstart)
											+ ":"
											+ Integer.toString(substrlength)
											+ ") ";
								}
								if (val == null) {
									z = z + multifunc - funcno;
								} else if (val.toString().length() < 1) {
									z = z + multifunc - funcno;
								} else if (multifunc > funcno) {
									orig = val;
									continue;
								}
							}

							// After substring work, orig is restored to the full original so the
							// cross-reference and the audit see the whole old value.
							if (substrstart > 0) {
								orig = multiorig;
								if (orig != null) {
									origval = orig.toString();
								}

							}
							// The ^null^ marker returned by a function becomes a real NULL.
							if (val != null
									&& val.toString().compareToIgnoreCase(
											"^null^") == 0) {
								val = null;
							}
							// Cross-references apply only to non-XML columns that have an
							// identifier; getXref receives the original and masked values, and its
							// result replaces val.
							if (genHelper.isnumeric(coltype)) {
								if (val != null && xpath.length() < 1
										&& xrefident.length() > 0) {
									val = Datamasker.getXref(origval,
											val.toString(), xrefident,
											tablename, keepnulls,
											Datamasker.xrefdb.DBMS, ignore,
											parm1, "", "", false, column);

								}
							} else {
								if (val != null && xpath.length() < 1
										&& xrefident.length() > 0) {

									// Non-numeric originals are cut to rx_old_length before the
									// cross-reference lookup.
									if (origval.length() > Datamasker.rx_old_length) {
										origval = origval.substring(0,
												Datamasker.rx_old_length);
									}
									val = Datamasker.getXref(origval,
											val.toString(), xrefident,
											tablename, keepnulls,
											Datamasker.xrefdb.DBMS, ignore,
											parm1, "", "", false, column);
								}
								// record columns whose masked value is
								// longer than the column size
								if (val != null) {
									// A non-date value longer than colsize is recorded with a
									// sample update statement that carries its first colsize
									// characters, single quotes doubled. The String binder below
									// also cuts the bound value to colsize.
									String value = val.toString();
									if (!genHelper.isdate(coltype)
											&& value.length() > colsize) {

										if (Datamasker.truncatesExist(truncatecolumns,
												tablename, column) == false) {
											String tempvalue = value.substring(
													0, colsize);
											tempvalue = randfunctions.replace(
													tempvalue, "'", "''");
											String tempsql = updatesql + " "
													+ column + " = '"
													+ tempvalue + "'";
											truncateCol tcol = new truncateCol(
													tablename, column, colsize,
													value, tempsql);
											truncatecolumns.addElement(tcol);
										}
										value = value.substring(0, colsize);
									}

								}
							}
							if (Datamasker.diags == 3) {
								String temptime = Datamasker.getdispTime();
								Datamasker.processOutputs(Datamasker.formatMessage(
										"m0098-CreateUpdate", temptime));
							}

							// dataname chooses the binder below: the Java class of the original
							// value, or a class derived from the column type when the original is
							// null.
							String dataname = "";
							if (orig != null) {
								dataname = orig.getClass().getName();
							} else {
								dataname = genHelper.getJavaDatatype(coltype);
							}

							// Auditing appends a CSV line of table, column, function, old value
							// and new value; canAudit limits it to the listed columns when a list
							// exists.
							if (Datamasker.doAudit) {
								// if auditing has been requested for specific columns
								// and this column is NOT one of them - skip the audit
								
								if(canAudit(tablename,column))
								{
								String auditfunction = function;

									// The label is the chained function sequence when several
									// functions ran, or the function followed by start:length for
									// a substring.
									if (functionSequence.length() > 0) {
										auditfunction = functionSequence;
									} else if (substrstart > 0) {
										auditfunction = auditfunction
												+ "("
												+ Integer
														.toString(substrstart)
												+ ":"
												+ Integer
														.toString(substrlength)
												+ ")";
									}

									if (isShuffle) {
										auditfunction = "SHUFFLE";
									}
									String oldvalue = "NULL";
									if (orig != null) {
										oldvalue = orig.toString();
									}

									// Clob originals are read through their ASCII stream line by
									// line and joined without line breaks. If the stream cannot be
									// opened, the object's toString text from above stays as the
									// old value.
									if (orig == null) {
										oldvalue = "NULL";
									} else if (dataname
											.compareToIgnoreCase("java.sql.Clob") == 0
											|| dataname.toLowerCase()
													.indexOf("clob") > 0
											|| dataname.compareToIgnoreCase("") == 0) {
										Clob c = (Clob) orig;
										try {
											InputStream i = c
													.getAsciiStream();
											BufferedReader br = new BufferedReader(
													new InputStreamReader(i));
											StringBuilder sb = new StringBuilder();
											String cline = null;
											try {
												while ((cline = br.readLine()) != null) {
													sb.append(cline);
												}
											} catch (IOException e) {
											}
											try {
												br.close();
											} catch (IOException e) {
											}
											oldvalue = sb.toString();
										} catch (SQLException e) {
										}
									}

									// newvalue is the masked text from before the charset
									// conversion, so the audit shows the value as the function
									// produced it.
									String newvalue = "NULL";
									if (val != null) {
										newvalue = valueBeforeEncode;
									}
									if (Datamasker.auditvalues == false) {
										oldvalue = "NOT REQUESTED";
										newvalue = "NOT REQUESTED";
									}
									// With auditrows set to all, every row is written. Otherwise
									// auditsize N writes rows 1 to N when auditsample is false,
									// and every Nth row when it is true. Example: with N = 10,
									// that is rows 1-10, or rows 10, 20, 30 and so on.
									if (Datamasker.auditrows
											.compareToIgnoreCase("all") == 0) {
										String auditrow = "\"" + tablename + "\",\"" + column + "\",\"" + auditfunction + "\",\"" + oldvalue + "\",\""
												+ newvalue + "\"\r\n";
										Datamasker.filef.appendFile(Datamasker.auditfile,
												auditrow);
									} else if (Datamasker.auditsize != null) {
										int test = Datamasker.auditsize;
										if (Datamasker.auditsample == false) {
											if (rowindex < (test + 1)) {
												String auditrow = "\"" + tablename + "\",\"" + column
														+ "\",\"" + auditfunction
														+ "\",\"" + oldvalue
														+ "\",\"" + newvalue
														+ "\"\r\n";
												Datamasker.filef.appendFile(
														Datamasker.auditfile,
														auditrow);
											}
										} else {
											if (rowindex % test == 0) {
												String auditrow = "\"" + tablename + "\",\"" + column
														+ "\",\"" + auditfunction
														+ "\",\"" + oldvalue
														+ "\",\"" + newvalue.toString() 
														+ "\"\r\n";
												Datamasker.filef.appendFile(
														Datamasker.auditfile,
														auditrow);
											}
										}
									}
								}
							}

							// dataIsSet lets the later binders skip a parameter an earlier branch
							// has already bound.
							boolean dataIsSet = false;							
							if (Datamasker.doDBUpdates) {								
								// Bit-data columns are bound through their own branch and marked
								// as set even when binding reports an error, so no other binder
								// touches them.
								if (coltype.toUpperCase().indexOf("FOR BIT DATA") > 0) {
									try {
										val = val == null ? null : val.toString().getBytes("");
									} catch (UnsupportedEncodingException e) {
										Datamasker.processOutputs(e.getMessage());
										Datamasker.processErrors(e.getMessage());

									}
									try {
										updatestmt.setObject(updateindex, val);
									} catch (Exception ex) {
										Datamasker.processOutputs(ex.getMessage());
										Datamasker.processErrors(ex.getMessage());								
									}
									dataIsSet = true;
								}								
							}							

							if (!dataIsSet) {
								// Decimal originals are bound as a BigDecimal built from the
								// masked text, or as a DECIMAL NULL.
								if (Datamasker.doDBUpdates
										&& dataname
												.compareToIgnoreCase("java.math.BigDecimal") == 0) {
									BigDecimal temp = null;
									if (val != null) {
										temp = new BigDecimal(val.toString());
										updatestmt.setBigDecimal(updateindex,
												temp);
									} else {
										updatestmt.setNull(updateindex,
												java.sql.Types.DECIMAL);
									}
									dataIsSet = true;
								}

								// Long and BigInteger originals drop any fraction before binding.
								// Example: 123.45 is bound as 123.
								if (Datamasker.doDBUpdates
										&& (dataname
												.compareToIgnoreCase("java.lang.Long") == 0 || dataname
												.compareToIgnoreCase("java.math.BigInteger") == 0)) {
									Long temp = null;
									if (val != null) {
										String longvalue = val.toString();
										int intpos = longvalue.indexOf(".");
										if (intpos > 0) // a period has been
														// found
										{
											longvalue = longvalue.substring(0,
													intpos);
										}
										Long longval = new Long(longvalue);
										updatestmt.setLong(updateindex, longval);
										dataIsSet = true;
									} else {
										updatestmt.setNull(updateindex,
												java.sql.Types.BIGINT);
										dataIsSet = true;
									}
								}
								if (Datamasker.doDBUpdates
										&& dataname
												.compareToIgnoreCase("java.lang.Integer") == 0) {
									Integer temp = null;
									if (val != null) {
										String intvalue = val.toString();
										int intpos = intvalue.indexOf(".");
										if (intpos > 0) // a period has been
														// found
										{
											intvalue = intvalue.substring(0,
													intpos);
										}
										// Integer originals also drop any fraction. For smallint
										// columns, a value above 32767 is clamped to 32767;
										// example: 40000 is bound as 32767.
										Long testlong = new Long(intvalue);
										if (testlong > Integer.MAX_VALUE) {
											intvalue = "";
										}
										if (coltype.compareToIgnoreCase("smallint") == 0) {
											if (testlong > Short.MAX_VALUE) {
												intvalue = "32767";
											}
										}

										Integer integerval = new Integer(
												intvalue);
										updatestmt.setInt(updateindex, integerval);
										dataIsSet = true;

									} else {
										updatestmt.setNull(updateindex,
												java.sql.Types.INTEGER);
										dataIsSet = true;
									}
								}

								if (Datamasker.doDBUpdates
										&& dataname
												.compareToIgnoreCase("java.lang.String") == 0) {

									if (val != null)
									{
										String valstring = val.toString();
										// Strings are cut to colsize when colsize is positive, so
										// an overlong masked value is written truncated.
										if (colsize > 0) {
											if (valstring.length() > colsize) {
												valstring = valstring.substring(
														0, colsize);
											}
										}
										updatestmt.setString(updateindex,
												valstring);
									} else {
										updatestmt.setNull(updateindex,
												java.sql.Types.VARCHAR);
									}
									dataIsSet = true;
								}

								// Date strings are parsed as yyyy-MM-dd, except for FIXED, which
								// uses the map's dateformat.
								String parseformat = "yyyy-MM-dd";
								if (function.compareToIgnoreCase("fixed") == 0) {
									parseformat = "";
									if (dateformat != null
											&& dateformat.length() > 0) {
										parseformat = dateformat;
										parseformat = randfunctions.replace(
												parseformat, "", "");
										parseformat = randfunctions.replace(
												parseformat, "", "");
										parseformat = randfunctions.replace(
												parseformat, "", "");
									}

								}

								if (Datamasker.doDBUpdates
										&& dataname
												.compareToIgnoreCase("java.sql.Timestamp") == 0) {
									if (function.compareToIgnoreCase("fixed") == 0) {
										if (val != null && val.toString().length() < 11) {
											val = val + "";
										}
									}
									if (val != null) {
										if (val.toString().length() > 10) {
											parseformat = parseformat + "";
										}
										Timestamp temp = null;
										// Only String values are parsed here; the class-name
										// comparison ignores case, so it matches java.lang.String.
										// A parse failure ends the program. A non-String value
										// stays unbound here and falls through to the generic
										// binder.
										if (val.getClass().getName()
												.compareToIgnoreCase(
														"java.lang.string") == 0) {
											SimpleDateFormat df = new SimpleDateFormat(parseformat);
											Date tempdate = null;
											try {
												tempdate = df.parse(val.toString());
											} catch (ParseException e) {
												Datamasker.processErrors(Datamasker.formatMessage("m0277-DateParseErr", val.toString()));
												Datamasker.processOutputs(Datamasker.formatMessage("m0277-DateParseErr", val.toString()));
												Datamasker.FDMExit(1);
											}
											temp = new Timestamp(tempdate.getTime());
											updatestmt.setTimestamp(updateindex,temp);
											dataIsSet = true;
										}
									} else {
										updatestmt.setNull(updateindex,java.sql.Types.TIMESTAMP);
										dataIsSet = true;
									}
								}

								// java.sql.Date works like Timestamp: String values are parsed
								// with parseformat, and nulls become a DATE NULL.
								if (Datamasker.doDBUpdates
										&& dataname
												.compareToIgnoreCase("java.sql.Date") == 0) {
									java.sql.Date temp = null;
									if (val != null) {
										if (val.getClass().getName()
												.compareToIgnoreCase(
														"java.lang.string") == 0) {
											
											SimpleDateFormat df = new SimpleDateFormat(parseformat);
											Date tempdate = null;
											try {
												tempdate = df.parse(val.toString());
											} catch (ParseException e) {
												Datamasker.processErrors(Datamasker.formatMessage(
														"m0277-DateParseErr",
														val.toString()));
												Datamasker.processOutputs(Datamasker.formatMessage("m0231-c-DateformatErr"));
												Datamasker.processOutputs(Datamasker.formatMessage(
														"m0277-DateParseErr",
														val.toString()));
												Datamasker.FDMExit(1);
											}
											temp = new java.sql.Date(
													tempdate.getTime());											
											updatestmt.setDate(updateindex, temp);
											dataIsSet = true;
										}
									} else {
										updatestmt.setNull(updateindex,java.sql.Types.DATE);
										dataIsSet = true;
									}
								}
								// Anything not yet bound goes through setObject as text, converted
								// to the column's encoding like the masked value above, or is
								// bound as an OTHER NULL.
								if (Datamasker.doDBUpdates && !dataIsSet) {
									if (val != null)
									{
										try {
											String valstring = String.valueOf(val);
											String columnEncoding = columnEnodingsMap.get(column);
											if(columnEncoding!=null && columnEncoding!=""){
												if(!valstring.matches("")){
												String convertedResValue = new String(valstring.getBytes("UTF-8"), columnEncoding);
												valstring = convertedResValue;
												}
											}
											updatestmt.setObject(updateindex, valstring);
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
									}									
									else {
										updatestmt.setNull(updateindex, java.sql.Types.OTHER);
									}
								}
							}

					}

					// Each row is updated right after its parameters are bound. counter counts
					// rows since the last commit, and a commit happens when it reaches doCommitAt.
					// Example: with doCommitAt 500, commits follow rows 500, 1000 and so on, and
					// the remainder is committed after the loop.
					if (Datamasker.doDBUpdates) {
						if (Datamasker.diags == 3) {
							String temptime = Datamasker.getdispTime();
							Datamasker.processOutputs(Datamasker.formatMessage("m0099-ExecUpdate",ROW.toString(), temptime));
						}
						updatestmt.execute();
						counter++;
						if (counter > (Datamasker.doCommitAt - 1)) {
							db.connection.commit();
							rowcount = rowcount + counter;
							Integer Rowcount = new Integer(rowcount);			
							Datamasker.getProgressNotifier().add("rowsMasked", counter);
							if (Datamasker.doDBUpdates) {
								Datamasker.processOutputs(Datamasker.formatMessage("m0283-UpdatedRows",
										Rowcount.toString(), tablename)
										+ " "
										+ Datamasker.formatMessage("", Datamasker.getdispTime()), ID);							
							
							} else {
								if (Datamasker.DBUpdates.compareToIgnoreCase("") != 0) {
									Datamasker.processOutputs(Datamasker.formatMessage(
											"m0284-ProcessedRows",
											Rowcount.toString(), tablename), ID);
								}
							}
							counter = 0;
						}
					}
					
					// update the sequence numbers if needed
					for (int v = 0; v < Datamasker.columnsequences.size(); v++) {
						// Every sequence in columnsequences, including those of other tables,
						// advances once per row and wraps to 0 after passing its seed size.
						// Example: a sequence with seed size 3, starting at 1, yields 1, 2, 3, 0,
						// 1 across rows.
						intColumnSequence temp = (intColumnSequence) Datamasker.columnsequences
								.elementAt(v);
						temp.seqnumber++;
						if (temp.seqnumber > temp.seedsize) // sequence
						// restart
						{
							temp.seqnumber = 0;

						}
						Datamasker.columnsequences.setElementAt(temp, v);
					}
				}
				// The update statement is closed once the cursor is exhausted; rows from the last
				// partial batch are committed and reported below.
				updatestmt.close();
				if (Datamasker.doDBUpdates) {
					if (Datamasker.diags == 3) {
						String temptime = Datamasker.getdispTime();
						Datamasker.processOutputs(Datamasker.formatMessage("m0100-DoCommits", temptime), ID);
					}
					if (counter > 0) {
						if (Datamasker.doDBUpdates) {
							
								db.connection.commit();
							
						}
						rowcount = rowcount + counter;
						Integer Rowcount = new Integer(rowcount);						
						Datamasker.getProgressNotifier().add("rowsMasked", counter);
						if (Datamasker.doDBUpdates) {
							Datamasker.processOutputs(Datamasker.formatMessage("m0283-UpdatedRows",Rowcount.toString(), tablename)			           
									+ " " + Datamasker.formatMessage("", Datamasker.getdispTime()),ID);

						} else {
							if (Datamasker.DBUpdates.compareToIgnoreCase("") != 0) {
								Datamasker.processOutputs(Datamasker.formatMessage("m0284-ProcessedRows",Rowcount.toString(), tablename),ID);
							}
						}
						counter = 0;

					}

				}

				selectstmt.close();
				results.close();
			} catch (SQLException ex7) {
				Datamasker.processOutputs(Datamasker.formatMessage("m0101-UpdateErr"));
				Datamasker.processOutputs(ex7.getMessage());
				Datamasker.processOutputs("SQL:" + updatesql);
				Datamasker.processErrors(ex7.getMessage());
				Datamasker.FDMExit(1);
			}
		}

		// The connection goes back to the pool only after every map set has run.
		Datamasker.addToPools(db,null);
		return truncatecolumns;
	}

	/**
	 * Entries have the form table.column. An empty list audits everything, and entries without a
	 * dot after the first character are ignored. Example: ORDERS.EMAIL matches table orders and
	 * column email, both compared without case.
	 */
	private boolean canAudit(String tablename, String columnname) {
		
		if(Datamasker.auditColumns.size() < 1)
		{
			return true;
		}
		
		String colname = "";
		String table = "";
		int pos = 0;
		for(int x=0;x<Datamasker.auditColumns.size();x++)
		{
			colname = Datamasker.auditColumns.elementAt(x); // table.column
			pos = colname.indexOf(".");
			if(pos>0)
			{
				table = colname.substring(0,pos);
				colname = colname.substring(pos+1,colname.length());
				if(table.compareToIgnoreCase(tablename)==0)
				{
					if(colname.compareToIgnoreCase(columnname)==0)
					{
						return true;
					}
				}
			}
			
		}
		return false;
	}

	/**
	 * Runs the masking with the constructor's values; the returned truncation list is discarded.
	 */
	@Override
	public void run() 
	{
		DB2400Masking(maps, tablename, dbms);
	}
	
	/**
	 * Returns the catalog type name of the column, or null when the column name is null or the
	 * column is not found among the table's columns.
	 */
	public String getColumnDataType(DBUtils db, String tablename,
			String columnName)
	{
		if (columnName == null) {
			return null;
		}
		
		String coltype = "";
		boolean found = false;
		if (Datamasker.diags > 1) {
			genHelper.methodNameDiags("start", false);
		}
		// Quotes are stripped from both names, and a partition( suffix is cut from the table name.
		// Example: ORDERS partition(p1) becomes ORDERS.
		columnName = randfunctions.replace(columnName,"\"","");
		
		// for partitions get just the table name
		int pos = tablename.indexOf("partition(");
		if(pos > 0)
		{
			tablename = tablename.substring(0, pos);
			tablename = tablename.trim();
		}
		tablename = randfunctions.replace(tablename,"\"","");
		coldata[] cols = db.gettablecols(null, Datamasker.defaultschema,
				tablename, null);
		if (cols != null) {
			for (int x = 0; x < cols.length; x++) {
				if (cols[x] != null) {
					coldata cola = cols[x];
					if (cola.colname.compareToIgnoreCase(columnName) == 0) {
						coltype = cola.typename;
						found = true;
						break;
					}
				}
			}
		}
		if (found == false) {
			return null;
		}
		return coltype;
	}
	
	/**
	 * Reads each column's character set from SYSIBM.COLUMNS for the table and schema. A name is
	 * translated through DatabaseToJAVAEncodingMap when a mapping exists; otherwise it is kept,
	 * trimmed, and null character sets stay null.
	 */
	public Map<String, String> getEncodingOfTableColumns(String tableName,String tableSchema){
		
		String queryCharSet = "select  column_name, character_set_name from SYSIBM.COLUMNS where table_name=? and table_schema=?";
		Map<String, String> columnsEncodingMap = new HashMap<String, String>();
		PreparedStatement selectstmt = null;
		ResultSet results = null;
		try {
			selectstmt = db.connection.prepareStatement(queryCharSet);
			// String.valueOf turns a null schema into the text null.
			selectstmt.setString(1, String.valueOf(tableName));
			selectstmt.setString(2, String.valueOf(tableSchema));
			results = selectstmt.executeQuery();
			int columnIndex = 1;
			int encodingIndex = 2;
			while (results.next()) {
			String columnName = results.getObject(columnIndex).toString();
			String columnEncoding = results.getString(encodingIndex);
				if (columnEncoding != null) {
					columnEncoding = columnEncoding.trim();
					if (DatabaseToJAVAEncodingMap.containsKey(columnEncoding)) {
						columnEncoding = DatabaseToJAVAEncodingMap
								.get(columnEncoding);
					}
				}
				columnsEncodingMap.put(columnName, columnEncoding);
			}
		} catch (SQLException ex) {
			Datamasker.processOutputs(Datamasker.formatMessage("GET_COLUMN_ENCODING_ERROR"));
			Datamasker.processOutputs(ex.getMessage());
			Datamasker.processOutputs("SQL:" + queryCharSet);
			Datamasker.FDMExit(1);
		}

		finally {
			// The result set is closed before its statement.
			try {
				results.close();
				selectstmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

		return columnsEncodingMap;
	}
	
	/**
	 * Loads the mapping from JavaSupportedEncodeMapping.properties in the local directory and
	 * replaces the whole map. A missing or unreadable file only prints a stack trace and leaves
	 * the previous map in place.
	 */
	public void populateEncodingConversions() {
		FileInputStream fileInput = null;
		try {
			fileInput = new FileInputStream(genHelper.getlocaldirectory()
					+ "/JavaSupportedEncodeMapping.properties");
			Properties properties = new Properties();
			
			properties.load(fileInput);
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Map<String,String> temp = (Map) properties;
			DatabaseToJAVAEncodingMap = temp;
			
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (fileInput != null) {
				fileInput.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	}
