package com.torbetix.products.datamasker;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

public class genfunctions {

	static fileFunctions filef = new fileFunctions();
	/**
	 * Cache of loaded seed lists, each mapping an integer key to a value. It is kept for the life
	 * of the process and shared by all callers.
	 */
	static HashMap<String, HashMap<Integer, String>> seedFiles = new HashMap<String, HashMap<Integer, String>>();

	/**
	 * Loads a seed list from a flat file (name contains a dot) or from the seed table for a
	 * category, and returns a map from key to value. An empty list, a missing file or connection,
	 * or a bad parm2 ends the run through FDMExit.
	 */
	static HashMap loadSeedData (String seedfile,String parm2,boolean forHashlov1) {
		if (Datamasker.diags > 1) {
			methodNameDiags("p1=" + seedfile + " p2=" + parm2, false);
		}
		if (parm2 == null) {parm2 = "";}

		// File seeds (names containing a dot) are looked up by name alone, and categories by name
		// plus parm2, so each column of one category is cached separately. New lists are stored
		// under the trimmed name plus parm2.
		if (seedfile.indexOf(".") > 0) {
			if (seedFiles.containsKey(seedfile)) {
				return seedFiles.get(seedfile);
			}
		} else {
			if (seedFiles.containsKey(seedfile + parm2)) {
				return seedFiles.get(seedfile + parm2);
			}
		}
		if (Datamasker.diags >2) {
			memUsage();
		}
		if (seedfile.indexOf(".") > 0) {
			Datamasker.processOutputs("loading seed data file " + seedfile  + " at " +  Datamasker.getdispTime());
		} else {
			if (parm2.length() > 0) {
				Datamasker.processOutputs("loading seed data category " + seedfile + " and column " + parm2 + " at " + Datamasker.getdispTime());
			} else {
				Datamasker.processOutputs("loading seed data category " + seedfile  + " at " +  Datamasker.getdispTime());
			}
		}

		seedfile = seedfile.trim();
		int pos = 0;

		String sql = "";
		HashMap<Integer, String> seedvalues = new HashMap<Integer, String>();

		String test = "";
		String filepath = seedfile;
		pos = seedfile.indexOf(".");
		// **********************************************
		// Flat File Seed data
		// **********************************************
		if (pos > -1) {
			// A directory in the name together with the seeddatadir option ends the run. A bare
			// name with no option is read from seedtables under the local directory; a name with a
			// slash is used as given.
			if (Datamasker.seedfiledir.length() > 0) {
				if (filepath.indexOf("/") > 0) {
					Datamasker.processOutputs("Seed data directory specified in file name as well as seeddatadir option");
					Datamasker.processErrors("Seed data directory specified in file name as well as seeddatadir option");
					Datamasker.FDMExit(1);
				}
				String dir = Datamasker.seedfiledir;
				filepath = dir + "/" + seedfile;
			} else {
				if (filepath.indexOf("/") < 0) {
					filepath = getlocaldirectory() + "seedtables/" + seedfile ;
				}
			}
			fileFunctions filef = genfunctions.filef;
			if (filef.fileExists(filepath) == false) {
				Datamasker.processErrors("Seed data file '" + filepath + "' not found");
				Datamasker.FDMExit(1);
			}
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(filepath);
			} catch (FileNotFoundException ex) {
				Datamasker.processOutputs(ex.getMessage());
				Datamasker.processOutputs("File Path: " + filepath);
				Datamasker.processErrors(ex.getMessage());
				Datamasker.processErrors("File Path: " + filepath);
				Datamasker.FDMExit(1);
			}
			InputStreamReader isr = null;
			try {
				isr = new InputStreamReader(fis, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			new BufferedReader(isr);
			BufferedReader reader = null;
			reader = new BufferedReader(isr);
			// Keys are line numbers from 1, so the first line is key 1. Blank lines are kept as
			// empty values.
			int counter = 1;
			if (reader != null) {
				while (test != null) {
					try {
						test = reader.readLine();
					} catch (IOException ex) {
						Datamasker.processOutputs("line not read from seed data file");
						return null;
					}
					if (test == null) {
						;
					} else {
						try {
							seedvalues.put(counter, test);
						} catch (OutOfMemoryError oom) {
							System.gc();
							Datamasker.processOutputs(oom.getMessage());
							Datamasker.processOutputs("out of available memory when loading seed list: " + filepath);
							Datamasker.FDMExit(1);
						}
						counter++;
					}
				}
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
			if (seedvalues.isEmpty()) {
				Datamasker.processOutputs("Seed data file " + seedfile + " has no entries");
				Datamasker.processErrors("Seed data file " + seedfile + " has no entries");
				Datamasker.FDMExit(1);
			}
		}
			// **********************************************
			// Database table Seed data
			// **********************************************
		else {
			if (Datamasker.seeddb == null) {
				Datamasker.processOutputs("Seed data category " + seedfile + " requires a valid seed data connection");
				Datamasker.processOutputs("Please ensure a valid seedataconnect parameter in your options file");
				Datamasker.processErrors("Seed data category " + seedfile + " requires a valid seed data connection");
				Datamasker.FDMExit(1);
			}
			if (Datamasker.seeddb.connection == null) {
				Datamasker.processOutputs("Seed data category " + seedfile + " requires a valid seed data connection");
				Datamasker.processOutputs("Please ensure a valid seedataconnect parameter in your options file");
				Datamasker.processErrors("Seed data category " + seedfile + " requires a valid seed data connection");
				Datamasker.FDMExit(1);
			}
			sql = "select ";
			String colname = "";
			Integer colno = null;
			// parm2 is a position in seedColumns from 0 to size-1; with four seed columns, 3 is
			// the highest allowed. Without parm2 the first value column, element 1, is read.
			if (parm2.length() > 0) {
				try {
					colno = new Integer(parm2);
				} catch (NumberFormatException nf) {
					Datamasker.processOutputs("parm 2 must be a numeric value for shuffle function");
					Datamasker.FDMExit(1);
				}
				if (colno > Datamasker.seedColumns.size() - 1) {
					Datamasker.processOutputs("parm 2 value greater than number of seed columns");
					Datamasker.processErrors("parm 2 value greater than number of seed columns");
					Datamasker.FDMExit(1);
				}
				colname = Datamasker.seedColumns.elementAt(colno).toString();
			} else {
				colname = Datamasker.seedColumns.elementAt(1).toString();
			}
			String colList = "";
			for (int i=1; i < Datamasker.seedColumns.size();i++) {
				colList = colList + Datamasker.seedColumns.elementAt(i).toString() + ",";
			}
			if (colList.length() > 0) {
				colList = colList.substring(0,colList.length()-1);
			}
			if (Datamasker.seeddefaultschema.length() > 0) {
				// Element 0 of seedColumns is the category column and is bound to the seed name.
				// The remaining columns are all selected, so the index column comes back in the
				// same row.
				sql = sql + colList + " from " + Datamasker.seeddefaultschema + "." + Datamasker.SeedTable + " where " + Datamasker.seedColumns.elementAt(0).toString() + " = ?";
			} else {
				sql = sql + colList + " from " + Datamasker.SeedTable + " where " + Datamasker.seedColumns.elementAt(0).toString() + " = ?";
			}
			// Without an index column, keys follow row order, so this order by decides which value
			// gets which key. If orderseedlists is off, that order is whatever the database
			// returns.
			if (Datamasker.indexcolexists) {
				if (Datamasker.SeedTableIndexColumn.length() > 0) {
					sql = sql + " order by " + Datamasker.SeedTableIndexColumn;
				} else {
					sql = sql + " order by rd_index";
				}
			} else if (Datamasker.lovindexcolexists) {
				if (Datamasker.orderseedlists) {
					if (Datamasker.hashLOV1IndexColumn.length() > 0) {
						sql = sql + " order by " + Datamasker.hashLOV1IndexColumn;
					} else {
						sql = sql + " order by rl_rn1";
					}
				}
			} else {
			// if there is no index order by first value column
				if (Datamasker.orderseedlists) {
					sql = sql + " order by " + Datamasker.seedColumns.elementAt(1).toString();
				}
			}
			int index = 1;
			int rd_index = 0;
			// JDBC columns are 1-based and the select list starts at seedColumns element 1, so
			// seedColumns position i is result column i. For seedColumns [rd_ref_id, val,
			// rd_index], val is column 1 and rd_index is column 2.
			for (int i=1; i < Datamasker.seedColumns.size();i++) {
				String tempcol = Datamasker.seedColumns.elementAt(i).toString();
				if (tempcol.compareToIgnoreCase(colname)==0) {
					index = i;
				}
				if (forHashlov1) {
					if (Datamasker.lovindexcolexists) {
						if (tempcol.compareToIgnoreCase("rl_rn1")==0) {
							rd_index = i;
						} else if (tempcol.compareToIgnoreCase(Datamasker.hashLOV1IndexColumn)==0 && Datamasker.hashLOV1IndexColumn.length()>0) {
							rd_index = i;
						}
					} else {
						if (tempcol.compareToIgnoreCase("rd_index")==0) {
							rd_index = i;
						} else if (tempcol.compareToIgnoreCase(Datamasker.SeedTableIndexColumn)==0 && Datamasker.SeedTableIndexColumn.length()>0) {
							rd_index = i;
						}
					}
				} else {
					if (tempcol.compareToIgnoreCase("rd_index")==0) {
						rd_index = i;
					} else if (tempcol.compareToIgnoreCase(Datamasker.SeedTableIndexColumn)==0 && Datamasker.SeedTableIndexColumn.length()>0) {
						rd_index = i;
					}
				}
			}

			// getInt reads a SQL NULL as 0, so null index values would all land on key 0. Any null
			// in the index column for this category therefore stops the run before loading. An SQL
			// error here leaves the count at 0 and loading goes on.
			if (forHashlov1) {
				if (Datamasker.lovindexcolexists) {
					int indexnullcount = 0;
					String testsql = "";
					String idxCol = Datamasker.hashLOV1IndexColumn;
					if (idxCol.length() < 1) {
						idxCol = "rl_rn1";
					}
					if (Datamasker.seeddefaultschema.length() > 0) {
						testsql = "select count(*) from " + Datamasker.seeddefaultschema + "." + Datamasker.SeedTable + " where " + idxCol + " is null and " + Datamasker.seedColumns.elementAt(0).toString() + " = ?";
					} else {
						testsql = "select count(*) from " + Datamasker.SeedTable + " where " + idxCol + " is null and " + Datamasker.seedColumns.elementAt(0).toString() + " = ?";
					}
					try {
						PreparedStatement stmt = Datamasker.seeddb.connection
								.prepareStatement(testsql);
						stmt.setString(1, seedfile);
						// Teradata connections keep the driver's default fetch size.
						if (Datamasker.fetchsize > 0 && Datamasker.seeddb.DBMS.compareToIgnoreCase("teradata") != 0) {
							stmt.setFetchSize(Datamasker.fetchsize);
						}
						ResultSet results = stmt.executeQuery();
						if (results.next()) {
							indexnullcount = results.getInt(1);
						}
						stmt.close();
						results.close();
					} catch (java.sql.SQLException e) {
						;
					}
					if (indexnullcount > 0) {
						Datamasker.processOutputs("Null values found for HASHLOV1 column " + idxCol + " in seed table for category " + seedfile);
						Datamasker.FDMExit(1);
					}
				} else if (Datamasker.indexcolexists) {
					int indexnullcount = 0;
					String testsql = "";
					String idxCol = Datamasker.SeedTableIndexColumn;
					if (idxCol.length() < 1) {
						idxCol = "rd_index";
					}
					if (Datamasker.seeddefaultschema.length() > 0) {
						testsql = "select count(*) from " + Datamasker.seeddefaultschema + "." + Datamasker.SeedTable + " where " + idxCol + " is null and " + Datamasker.seedColumns.elementAt(0).toString() + " = ?";
					} else {
						testsql = "select count(*) from " + Datamasker.SeedTable + " where " + idxCol + " is null and " + Datamasker.seedColumns.elementAt(0).toString() + " = ?";
					}
					try {
						PreparedStatement stmt = Datamasker.seeddb.connection
								.prepareStatement(testsql);
						stmt.setString(1, seedfile);
						ResultSet results = stmt.executeQuery();
						if (results.next()) {
							indexnullcount = results.getInt(1);
						}
						stmt.close();
						results.close();
					} catch (java.sql.SQLException e) {
						;
					}
					if (indexnullcount > 0) {
						Datamasker.processOutputs("Null values found for column " + idxCol + " in seed table for category " + seedfile);
						Datamasker.FDMExit(1);
					}
				}
			} else {
				if (Datamasker.indexcolexists) {
					int indexnullcount = 0;
					String testsql = "";
					String idxCol = Datamasker.SeedTableIndexColumn;
					if (idxCol.length() < 1) {
						idxCol = "rd_index";
					}
					if (Datamasker.seeddefaultschema.length() > 0) {
						testsql = "select count(*) from " + Datamasker.seeddefaultschema + "." + Datamasker.SeedTable + " where " + idxCol + " is null and " + Datamasker.seedColumns.elementAt(0).toString() + " = ?";
					} else {
						testsql = "select count(*) from " + Datamasker.SeedTable + " where " + idxCol + " is null and " + Datamasker.seedColumns.elementAt(0).toString() + " = ?";
					}
					try {
						PreparedStatement stmt = Datamasker.seeddb.connection
								.prepareStatement(testsql);
						stmt.setString(1, seedfile);
						ResultSet results = stmt.executeQuery();
						if (results.next()) {
							indexnullcount = results.getInt(1);
						}
						stmt.close();
						results.close();
					} catch (java.sql.SQLException e) {
						;
					}
					if (indexnullcount > 0) {
						Datamasker.processOutputs("Null values found for column " + idxCol + " in seed table for category " + seedfile);
						Datamasker.FDMExit(1);
					}
				}
			}
			int counter = 1;
			try {
				PreparedStatement stmt = Datamasker.seeddb.connection.prepareStatement(sql);
				stmt.setString(1, seedfile);
				if (Datamasker.diags > 1) {
					Datamasker.processOutputs("executing seed table sql:"+  sql);
				}
				if (Datamasker.fetchsize > 0 && Datamasker.seeddb.DBMS.compareToIgnoreCase("teradata") != 0) {
					stmt.setFetchSize(Datamasker.fetchsize);
				}
				ResultSet results = stmt.executeQuery();
				boolean reportedinset = false;
				while (results.next()) {
					if (Datamasker.diags > 1) {
						if (reportedinset == false) {
							Datamasker.processOutputs("stepping through seed table cursor...");
							reportedinset = true;
						}
					}
					test = results.getString(index);
					// When an index column applies, the map key is its value, and a repeated value
					// replaces the earlier row. Otherwise keys run 1, 2, 3 in the order the rows
					// arrive.
					if (forHashlov1) {
						if (Datamasker.lovindexcolexists || Datamasker.indexcolexists) {
							counter = results.getInt(rd_index);
						}
					} else {
						if (Datamasker.indexcolexists) {
							counter = results.getInt(rd_index);
						}
					}
					try {
						seedvalues.put(counter, test);
					} catch (OutOfMemoryError oom) {
						Datamasker.processOutputs(oom.getMessage());
						Datamasker.processOutputs("out of available memory when loading seed list: " + seedfile);
						Datamasker.FDMExit(1);
					}
					// With only the HASHLOV1 index column present, counter is still incremented,
					// but the next row overwrites it from rd_index.
					if (Datamasker.indexcolexists) {
						;
					} else {
						counter++;
					}
				}
				stmt.close();
				results.close();
				if (Datamasker.diags > 1) {
					Datamasker.processOutputs("seed list loaded - resultset closed");
				}
			} catch (java.sql.SQLException e) {
				Datamasker.processErrors("Seed SQL:" + sql);
				Datamasker.processErrors(e.getMessage());
				Datamasker.processOutputs("Seed SQL:" + sql);
				Datamasker.processOutputs(e.getMessage());
			}
			if (Datamasker.diags > 3) {
				Datamasker.processOutputs("Seed Values for:" + seedfile);
				for (int i=0; i < seedvalues.size();i++) {
					Datamasker.processOutputs(Integer.toString(i)+":"+seedvalues.get(i));
				}
			}
		}
		if (seedvalues.isEmpty()) {
			// warn when the first seed column is not the usual rd_ref_id
			if (Datamasker.seedColumns.elementAt(0).toString().compareToIgnoreCase("rd_ref_id") != 0) {
				Datamasker.processOutputs("First column for SEEDTABLECOLUMNS in options file is " + Datamasker.seedColumns.elementAt(0).toString());
				Datamasker.processOutputs("Normally this would be rd_ref_id, please check this setting if you are getting no data retrieved errors");
			}
			Datamasker.processOutputs("Seed data category " + seedfile + " has no entries");
			Datamasker.processErrors("Seed data category " + seedfile + " has no entries");
			Datamasker.FDMExit(1);
		}
		Datamasker.processOutputs("Finished loading seed data " + seedfile  + " at " +  Datamasker.getdispTime());
		if (Datamasker.diags > 2) {
			memUsage();
		}

		// add the seed data to the list of seed files
		seedFiles.put(seedfile + parm2, seedvalues);
		if (Datamasker.diags > 2) {
			Datamasker.processOutputs("after adding to seedFiles");
			memUsage();
		}
		return seedvalues;
	}

	/**
	 * Builds an ALTER TRIGGER ... DISABLE script for the table's triggers that are not already
	 * DISABLED, one statement per line, with CRLF endings when iswindows is set. An SQL error is
	 * logged and the text built so far is returned.
	 */
	public static String getOracleDisableTriggers(String table, String owner, boolean iswindows) {

		String name = "";
		String text = "";
		String status = "";

		String sql = "select trigger_name, status from all_triggers where table_name = ? and table_owner = ?";
		try {
			java.sql.PreparedStatement stmt = Datamasker.db.connection.prepareStatement(sql);
			stmt.setString(1, table);
			stmt.setString(2, owner);
        	java.sql.ResultSet results = stmt.executeQuery();
        	while (results.next()) {
        		name = results.getString(1);
        		status = results.getString(2);
        		if (status.compareToIgnoreCase("DISABLED") == 0) {
        			;
        		} else {
	        		if (iswindows) {
	        			text = text + "ALTER TRIGGER " + name + " DISABLE" + ";\r\n";
	        		} else {
	        			text = text + "ALTER TRIGGER " + name + " DISABLE" + ";\n";
	        		}
        		}
        	}
            stmt.close();
            results.close();
		} catch (java.sql.SQLException ex) {
			Datamasker.processOutputs(ex.getMessage());
		}
		return text;
	}

	/**
	 * Triggers already DISABLED are skipped here too, so this script re-enables only the triggers
	 * that are enabled when it is built. It must be generated before the disable script runs, or
	 * every trigger reads as disabled and the result is empty.
	 */
	public static String getOracleEnableTriggers(String table, String owner, boolean iswindows) {

		String name = "";
		String text = "";
		String status = "";

		String sql = "select trigger_name, status from all_triggers where table_name = ? and table_owner = ?";
		try {
			java.sql.PreparedStatement stmt = Datamasker.db.connection.prepareStatement(sql);
			stmt.setString(1, table);
			stmt.setString(2, owner);
        	java.sql.ResultSet results = stmt.executeQuery();
        	while (results.next()) {
        		name = results.getString(1);
        		status = results.getString(2);
        		if (status.compareToIgnoreCase("DISABLED") == 0) {
        			;
        		} else {
	        		if (iswindows) {
	        			text = text + "ALTER TRIGGER " + name + " ENABLE" + ";\r\n";
	        		} else {
	        			text = text + "ALTER TRIGGER " + name + " ENABLE" + ";\n";
	        		}
        		}
        	}
            stmt.close();
            results.close();
		} catch (java.sql.SQLException ex) {
			Datamasker.processOutputs(ex.getMessage());
		}
		return text;
	}

	/**
	 * Returns the source text of the table's enabled triggers, each followed by ";" and CRLF.
	 * Errors go to standard output and an empty or partial string is returned.
	 */
	public static String getSqlserverTriggerCode(String table) {

		String sqlText = "";
		String trigtext = "";

		String SQL =
		"SELECT distinct c.text\r\n" +
		" FROM " +
		"sysobjects S1, " +
		"sysobjects S2, " +
		"sys.triggers t, " +
		"syscomments c \r\n" +
		" WHERE  S1.xtype= 'TR'\r\n" +
		" and s1.parent_obj = s2.id\r\n" +
		" and S2.[name] = ?" +
		" and t.is_disabled = 0\r\n" +
		" and c.id = t.object_id\r\n" +
		" and t.parent_id = S2.[id]\r\n";

		try {
		    java.sql.PreparedStatement stmt = Datamasker.db.connection.prepareStatement(SQL);
		    stmt.setString(1, table);
		    java.sql.ResultSet results = stmt.executeQuery();
		    while (results.next()) {
		    	trigtext = results.getString(1);
		    	sqlText = sqlText + trigtext + ";\r\n";
		    }
		    stmt.close();
		    results.close();
		} catch (java.sql.SQLException ex) {
		    System.out.println(ex.getMessage());
		}
		return sqlText;
	}

	/**
	 * Names of the table's enabled triggers. The result is empty when none match or the query
	 * fails.
	 */
	public static Vector getSqlServerTriggers(String table) {

		String trigname = "";
		Vector trigs = new Vector();


		String SQL =
		"SELECT distinct t.NAME\r\n" +
		" FROM " +
		"sysobjects S1, " +
		"sysobjects S2, " +
		"sys.triggers t \r\n" +
		" WHERE " +
		"S1.xtype='TR' \r\n" +
		" and s1.parent_obj = s2.id\r\n" +
		" and S2.[name] =?\r\n" +
		" and t.is_disabled = 0\r\n" +
		" and t.parent_id = S2.[id]\r\n";

		try {
		    java.sql.PreparedStatement stmt = Datamasker.db.connection.prepareStatement(SQL);
		    stmt.setString(1, table);
		    java.sql.ResultSet results = stmt.executeQuery();
		    while (results.next()) {
		    	trigname = results.getString(1);
		    	trigs.addElement(trigname);
		    }
		    stmt.close();
		    results.close();
		} catch (java.sql.SQLException ex) {
		    System.out.println(ex.getMessage());
		}
		return trigs;
	}
	
	/**
	 * Only triggers with is_disabled = 0 are listed, so the ENABLE script has to be built while
	 * the triggers are still enabled. Each line names one trigger on [schema].[table] and ends in
	 * CRLF. An SQL error goes to standard output and the text built so far is returned.
	 */
	public static String getSqlServerEnableDisableTriggers(String table, String schema, boolean disable) {
		final String SQL = "SELECT distinct t.NAME" +
				 " FROM " + 
				"sysobjects S1, " + 
				 "sysobjects S2, " + 
				 "sys.triggers t" + 
				 " WHERE " + 
				 "S1.xtype='TR' " + 
					" and s1.parent_obj = s2.id" + 
					" and S2.[name] =?" + 
					" and t.is_disabled = 0 " +
					" and t.parent_id = S2.[id]" + 
					" and OBJECT_SCHEMA_NAME(s2.id) = ?";
		StringBuffer ret = new StringBuffer();
		java.sql.PreparedStatement stmt;
		java.sql.ResultSet results;
		try {
		    stmt = Datamasker.db.connection.prepareStatement(SQL);
		    stmt.setString(1, table);
		    stmt.setString(2, schema);
		    results = stmt.executeQuery();
		    while (results.next()) {
		    	ret.append(String.format("ALTER TABLE [%s].[%s] %s TRIGGER %s\r\n", schema, table, (disable?"DISABLE":"ENABLE"), results.getString(1)));
		    }
		    stmt.close();
		    results.close();
		} catch (java.sql.SQLException ex) {
		    System.out.println(ex.getMessage());
		}
		return ret.toString();
	}

	/**
	 * Maps each lowercased, quote-stripped heading to its 0-based column position. Blank headings
	 * are never stored, so positions after them keep their original numbers, and several blank
	 * headings never count as duplicates. A repeated heading ends the run.
	 */
	public static HashMap<String,Integer> labelCSVCols(Vector headerRow) {
		HashMap<String,Integer> csvColLabels = new HashMap<String,Integer>();
		for (int j=0;j<headerRow.size();j++) {
			if (csvColLabels.containsKey(headerRow.elementAt(j).toString().toLowerCase())) {
				System.out.println("mapping file contains duplicate column heading - " + headerRow.elementAt(j).toString().toLowerCase());
				Datamasker.processErrors("mapping file contains duplicate column heading - " + headerRow.elementAt(j).toString().toLowerCase());
				Datamasker.FDMExit(1);
			}
			if (headerRow.elementAt(j).toString().trim().compareTo("") == 0) {
				continue;
			}
			String header = headerRow.elementAt(j).toString().toLowerCase();
			header = header.replaceAll("\"", "");
			csvColLabels.put(header,j);
		}
		return csvColLabels;
	}

}
