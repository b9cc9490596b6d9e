/*
 * Masks one table column by column: each columnMap in the list is handled in order, its rows are
 * selected and sorted by the primary key columns, a replacement value is worked out for each row,
 * and an UPDATE statement is built that pins the row by its key values. Statements are batched and
 * flushed every Datamasker.doCommitAt updated rows, with a final flush per map. A "where" map only
 * sets a filter, and that filter stays in force for every later map in the same call.
 * Datamasker.columnsequences is reset on entry and advanced once per updated row. The method
 * returns the truncations it recorded.
 */
package com.torbetix.products.datamasker;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import oracle.sql.DATE;
import oracle.sql.TIMESTAMP;

public class SQLWhereUpdate
{
    static fileFunctions filef = new fileFunctions();
    static genfunctions genFunctions = new genfunctions();

	/**
	 * maps must hold at least one entry, because the first is read before the loop, and primcols
	 * must be non-empty, because the key list is trimmed of its last comma with substring and an
	 * empty list throws there. Returns a Vector of truncateCol, one for each table and column
	 * whose new value was cut to colsize.
	 */
	public static Vector batchWhereMasking(Vector maps,String tablename,String dbms, ArrayList primcols,boolean canCommit,DBUtils db,boolean doAudit)
	{   //this method will update all rows for a given table and filter (where clause
		//or sql function)
		if (Datamasker.diags  > 0) genFunctions.methodNameDiags("start", false);
		// Filled at most once per table and column, because Datamasker.truncatesExist is checked
		// before each add.
		Vector truncatecolumns = new Vector();
		columnMap map = (columnMap)maps.get(0);
		int seedindex = -1;
		// -1 means no value has been drawn yet; the first map that has a seed list draws one, and
		// every later map in the call reuses it.
		int randomint = -1;
		int Int = 0;
		boolean doneupdates = false;
		int resultcounter = 0;
		int rowcount = 0;
		String column = "";
		String function = "";
		// Never cleared inside the loop, so a "where" map filters the selects of every map that
		// comes after it, but not of the maps before it.
		String wheresql = "";
		// Gathers the UPDATE text of every map when DBUpdates is "s"; it is written out once,
		// after the loop.
		String updateTableSQL = "";
		ResultSet results = null;
		HashMap<Integer,String> seedlist = null;
		String parm1 = "";
		String parm2 = "";
		String parm3 = "";
		String parm4 = "";
		String dateformat = "";
		String keepnulls = "";
		String coltype = "";
		String xpath = "";
		int colsize = 0;
		int precision = 0;
		int pos = 0;
		ArrayList replacelist = null;
		boolean multipart = false;
		// Sequences registered by SEQLOV maps live only for this call, because the shared list is
		// replaced on each entry.
		Datamasker.columnsequences = new Vector();
		Object val = null;
		String SQL = "";
		String updatesql = "";
		Object O = null;
		int totalrows = 0;
		HashMap<String, Integer> seedIndices = null;
        String seedlistName = "";



		for (int z=0; z < maps.size(); z++)
		{
			// Counts updated rows since the last flush; it restarts at zero after each flush and
			// for each map.
			int counter = 0;
			resultcounter = 0;
			rowcount = 0;
			map = (columnMap)maps.get(z);
			column = map.column;
			function = map.function;
			seedlist  = map.seedlist;
			parm1 = map.parm1;
			seedlistName = parm1;
			// Keeps the text before the first dot, so a parm1 of "names.first" gives "names".
			if (parm1.indexOf(".") > -1) seedlistName = parm1.substring(0,parm1.indexOf("."));
 			parm2 = map.parm2;
			parm3 = map.parm3;
			parm4 = map.parm4;
			keepnulls = map.keepnulls;
			dateformat = map.dateformat;
			colsize = map.colsize;
			precision = map.precision;
			coltype =   map.coltype;
			xpath = map.xpath;
			replacelist = map.replacelist;
			String origval = "null";
			String xrefident = map.crossrefdent;
			Object Val = null;
			Object orig = null;

			// Registers a sequence named table name plus column, sized to the seed list, unless
			// one with that name already exists.
			if (function.compareToIgnoreCase("SEQLOV")  == 0)
			{
			    if (Datamasker.sequenceexists(tablename+column) == false)
			    {  intColumnSequence temp = new intColumnSequence(tablename+column,seedlist.size(),seedlist.size());
			       Datamasker.columnsequences.addElement(temp);
			    }
			}
			// Both conditions must pass, so DELETE and TRUNCATE maps are skipped with no select,
			// update or message.
			if (function.compareToIgnoreCase("DELETE") != 0)
			if (function.compareToIgnoreCase("TRUNCATE") != 0)
			{
				// A null or blank keepnulls becomes "Y", and the row filter further down then
				// leaves rows with a null original value untouched.
				if (keepnulls == null) keepnulls = "Y";
				if (keepnulls.length() < 1)    keepnulls = "Y";
				if (xrefident == null) xrefident = "";
				// A "where" map makes no updates; its parm1 becomes the filter for later maps.
				if (function.compareToIgnoreCase("where")== 0)
				{   wheresql = parm1;
				}
				else
			    {   if (Datamasker.doDBUpdates)
				    {   if (wheresql.length() > 0)   Datamasker.processOutputs("updating table "+tablename+" using function "+function+" on column "+column+" using SQL '"+wheresql+"'");
					    else                         Datamasker.processOutputs("updating table "+tablename+" using function "+function+" on column "+column);
		            }
		            else if (Datamasker.DBUpdates.compareToIgnoreCase("N") == 0 || Datamasker.DBUpdates.compareToIgnoreCase("s") == 0)
			        {     if (wheresql.length() > 0)   Datamasker.processOutputs("processing table "+tablename+" using function "+function+" on column "+column+" using SQL '"+wheresql+"'");
					      else                         Datamasker.processOutputs("processing table "+tablename+" using function "+function+" on column "+column);
			        }
				    // Draws a number from 1 to 1000, which the multipart RANDLOV branch multiplies
				    // by counter and hashes.
				    if ((seedlist != null) && (randomint < 0)) randomint = randfunctions.getINTRANGE(1, 1000);

   					Statement upstmt = null;

					try
					{	upstmt = db.connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE,ResultSet.CONCUR_UPDATABLE);
						// For Sybase IQ the statement is replaced by a forward-only one; either
						// way it only takes UPDATE text through addBatch or executeUpdate.
						if (db.DBMS.equalsIgnoreCase("SYBASE IQ")) upstmt = db.connection.createStatement(ResultSet.TYPE_FORWARD_ONLY ,ResultSet.CONCUR_UPDATABLE);
					}
					catch (SQLException ex2)
					{
						System.out.println("Error creating update statement");
						Datamasker.processOutputs(ex2.getMessage());
						System.exit(1);
					}


					// Holds the select-list column names, which getColumnIndex turns into the
					// positions passed to results.getObject.
					Vector allcols = new Vector();
					SQL = "select ";
					String uniquecolnames = "";

					//work out if column being masked is primary col
					int maskedPrimColIdx = 0;
					for (int count=0; count < primcols.size(); count++)
					{   coldata col = (coldata)primcols.get(count);
					    if (col.colname.compareToIgnoreCase(column) == 0) maskedPrimColIdx = count + 1;
					    SQL = SQL+col.colname+",";
					    uniquecolnames = uniquecolnames+col.colname+",";
					    allcols.addElement(col.colname);
					}
					uniquecolnames = uniquecolnames.substring(0,uniquecolnames.length()-1);


					//add on function related columns
					//used when calculating values based on other columns (like CHECKRUT and SQLFUNCTION)
					int sqlFunctionIdx = 0;
					// Both stay 0 unless the masked column is also a key column; row reading uses
					// that to choose where the expression and the original value sit.
					int sqlFunctionOrigIdx = 0;
					String rutcolumn = "";
					// With keys k1,k2 and a non-key column c, the select is k1,k2,<parm1>,c while
					// allcols is [k1,k2,c], so the value read at c's index is the expression and
					// the next one is the original. If c is k2, the select is k1,k2,<parm1> and
					// the indexes are 3 and 2.
					if (function.compareToIgnoreCase("SQLFUNCTION") == 0)
					{   if (!genfunctions.columnSelected(primcols,column))
					    {   SQL = SQL+parm1+","+column;
						    allcols.addElement(column);
				        }
				        else
				        {   SQL=SQL+parm1;     //column already added as primary
						    sqlFunctionIdx = allcols.size() + 1;
						    sqlFunctionOrigIdx = maskedPrimColIdx;
						}
					}
					else if (function.compareToIgnoreCase("CHECKRUT") == 0)
					{   if (parm1.length() < 1)
                        {	Datamasker.processOutputs("No parm1 value supplied for CHECKRUT function");
	                        Datamasker.processErrors("No parm1 value supplied for CHECKRUT function");
	            	        System.exit(1);
	                	}
						// parm1 is replaced by the name Datamasker.columnExists returns; rutcolumn
						// keeps that name because parm1 is overwritten with each row's value
						// later.
						parm1 = Datamasker.columnExists(tablename,parm1);
						rutcolumn = parm1;

			    	    if (!genfunctions.columnSelected(primcols,column))
				        {   allcols.addElement(column);
							SQL = SQL+column+",";
				        }
				        if (!genfunctions.columnSelected(primcols,parm1))
				        {   allcols.addElement(parm1);
							SQL = SQL+parm1+",";
				        }
				        SQL = SQL.substring(0,SQL.length()-1);           //remove last comma
					}
					else
					if (!genfunctions.columnSelected(primcols,column))
					{ SQL = SQL + column;
					  allcols.addElement(column);
					}
					else SQL = SQL.substring(0,SQL.length()-1);           //remove last comma

					// The schema prefix applies only when Datamasker.defaultschema is set; the
					// UPDATE built later uses the same rule.
					if (Datamasker.defaultschema != null)  SQL = SQL + " from "+Datamasker.defaultschema+"."+tablename;
					else                                   SQL = SQL + " from "+tablename;
					if (wheresql.length() > 0) SQL = SQL + " where " + wheresql;

					//sort rows by primary columns
					SQL = SQL +" order by ";
					for (int count=0; count < primcols.size(); count++)
					{   coldata col = (coldata)primcols.get(count);
					    SQL = SQL+col.colname+",";
					}
					SQL = SQL.substring(0,SQL.length()-1);


					Statement stmt = null;
					try
					{  stmt = db.connection.createStatement();
					   results  = stmt.executeQuery(SQL);
					   if(Datamasker.diags == 9) Datamasker.processOutputs("query SQL = "+SQL);

					   // 1-based count of rows read, passed to resolveFunction for every row,
					   // including rows that are then skipped.
					   int rowindex = 0;
					   doneupdates = false;
					   while (results.next())
						{   rowindex = rowindex + 1;
						    Integer ROW = new Integer(rowindex);
						    if (Datamasker.diags >= 3)
						    {   String temptime = Datamasker.getdispTime();
						        Datamasker.processOutputs("Retrieving row "+ROW.toString()+" from batch update cursor"+" at "+temptime);
						    }

						    seedIndices = new HashMap();
                            Vector vals = new Vector();
		                    // The key values of this row are the first primcols.size() select
		                    // columns; they are reused in the WHERE clause and in the audit line.
		                    for (int col=0; col < primcols.size(); col++)    vals.addElement(results.getObject(col+1));
						    Object sqlfuncval = null;

							//get current value
							int colindex = genfunctions.getColumnIndex(allcols,column);
							if (Datamasker.diags >= 3)
							{   String temptime = Datamasker.getdispTime();
						        Datamasker.processOutputs("Getting scrambled value for function "+function+" at "+temptime);
						    }

							if (function.compareToIgnoreCase("SQLFUNCTION") == 0)
							{
								 sqlfuncval = results.getObject(colindex);
							     if (sqlFunctionIdx == 0)
							     {  sqlfuncval = results.getObject(colindex);
								    orig = results.getObject(colindex+1);
							     }
							     else
							     {  sqlfuncval = results.getObject(sqlFunctionIdx);
								    orig = results.getObject(sqlFunctionOrigIdx);
							     }

							     if(Datamasker.diags == 9)
							     {  Datamasker.processOutputs("colindex = "+colindex);
							        Datamasker.processOutputs("sqlfuncval = "+sqlfuncval.toString());
							        Datamasker.processOutputs("orig = "+orig.toString());
							     }
							}
 							else
							{  orig = results.getObject(colindex);
							}

							//if required, ignore null values
							if ((keepnulls.compareToIgnoreCase("N")  == 0) || (orig != null))
							{  if (orig != null) origval = orig.toString(); else origval = "null";
							   updatesql = "";
							   multipart = false;

							   //resolve special columns
							   if (function.compareToIgnoreCase("CHECKRUT") == 0)
							   {  colindex = genfunctions.getColumnIndex(allcols,rutcolumn);
								  Object tempobj = results.getObject(colindex);
							      if (tempobj != null) parm1 = tempobj.toString();
							      else                 parm1 = null;
							   }

							   //if using composite seedfile, set seedindex in map
							   if ((function.compareToIgnoreCase("RANDLOV") == 0) ||
							       (function.compareToIgnoreCase("SEQLOV") == 0))
							   {	//check if extra parms used as a table.column.seedfile lookup
							        pos = parm1.lastIndexOf(".");
								    if (pos > 0)
								    {   String temp = parm1.substring(0,pos);
									    pos = temp.indexOf(".");
									    if (pos > 0)  multipart = true;
								    }
								    if ((multipart == false) && (parm2.length() > 0)) multipart = true;
							   }

							   if ((function.compareToIgnoreCase("SEQLOV") == 0))
							   {   intColumnSequence temp = Datamasker.getSequence(tablename+column);
							       // The value comes from the seed list at this column sequence's
							       // current number, which advances after each updated row.
							       val = randfunctions.getSeedValue(seedlist,temp.seqnumber,column,keepnulls);
							   }
							   if (function.compareToIgnoreCase("SQLFUNCTION") == 0)
							   {   val = sqlfuncval;
							   }
							   else
							   if ((multipart) && (function.compareToIgnoreCase("RANDLOV") == 0))
							   {
								        // Seed lists of 2 to 32767 entries take a hash reduced
								        // modulo size minus one; for example, a hash of 250 with
								        // 100 entries gives 250 % 99 = 52. Larger lists draw a
								        // random index from 0 to size minus 1. For a list of 0 or
								        // 1 entries, seedindex is not reassigned and keeps its
								        // last value, which starts at -1.
								        if (seedlist != null)
									    {
		                  					  if ((seedlist.size() > 1) && (seedlist.size() < 32768))
		                                      {
		                                      	 if (seedIndices.containsKey(seedlistName))
		                                      	 {
		                                      	 	seedindex = seedIndices.get(seedlistName);
		                                      	 }
		                                      	 else
		                                      	 {
			                                      	 seedindex = randfunctions.getHash(randomint*counter);
			                                      	 Int = seedlist.size() - 1;
			                                      	 seedindex = seedindex%Int;
		                                      	 	seedIndices.put(seedlistName, seedindex);
		                                      	 }

		                                      }
		                                      if (seedlist.size() >= 32768)
		                                      {
		                                      	 if (seedIndices.containsKey(seedlistName))
		                                      	  		{
		                                      	 			seedindex = seedIndices.get(seedlistName);
		                                      	 		}
		                                      	 		else
		                                      	 		{
		                                      	 			seedindex = randfunctions.getINTRANGE(0,seedlist.size()-1);
		                                      	 			seedIndices.put(seedlistName, seedindex);
		                                       	  		}

		                                      	}
									    }
									    val = randfunctions.getSeedValue(seedlist,seedindex,column,keepnulls);
							   }
							   //resolve all other functions
							   if ((multipart == false) && (function.compareToIgnoreCase("SEQLOV") != 0) &&
							   	  (function.compareToIgnoreCase("SQLFUNCTION") != 0))
							   {  if (Datamasker.DBUpdates.compareToIgnoreCase("P") != 0) Val = Datamasker.resolveFunction(function,parm1,parm2,parm3,parm4,keepnulls,dateformat,seedlist,orig,colsize,coltype,dbms,replacelist,precision,tablename,column,xpath,rowindex,xrefident,"",null,0,multipart,"","",false,map.substrstart,map.substrlength,null,null,results,null,null);
							      if (Val == null) val = null;
							      else             val = Val.toString();
							   }

							// An UPDATE is built only for a non-null value, or when parm1 is
							// "<NULL>"; the marker "^null^" becomes SQL null.
							if ((val != null) || ("<NULL>".equalsIgnoreCase(parm1)))
						   	{   if ((val != null) && (val.toString().compareToIgnoreCase("^null^") == 0)) val = null;
						   	    // The cross-reference lookup is applied only when xrefident is set
						   	    // and xpath is empty.
						   	    if ((xrefident.length()  > 0) && (xpath.length() < 1) && (val != null)) val = Datamasker.getXref(origval,val.toString(),xrefident,tablename,keepnulls,dbms,false,"","","",false,"");

						   	    // For DB2 timestamp columns, " 00:00:00" is appended when "00:" is
						   	    // missing or found only at position 0.
						   	    if ((dbms.compareToIgnoreCase("DB2") == 0) || (dbms.compareToIgnoreCase("DB2400") == 0))
								if (coltype.compareToIgnoreCase("timestamp") == 0)
								{  if ((val != null) && (val.toString().indexOf("00:") < 1)) val = val+" 00:00:00";
						   	    }

                                //construct SQL
						   	    if (updatesql.length() < 1)
							    {  if (Datamasker.defaultschema != null) updatesql = "update "+Datamasker.defaultschema+"."+tablename+" set ";
								   else                                  updatesql = "update "+tablename+" set ";
						   	    }

						   	    // Set once a SET assignment has been written, so the generic
						   	    // string branch does not write a second one.
						   	    boolean processedsetclause = false;
						   	    if ((dbms.compareToIgnoreCase("oracle") == 0) || (dbms.compareToIgnoreCase("oraclerac") == 0))
						   	    if ((coltype.compareToIgnoreCase("timestamp") == 0) || (coltype.compareToIgnoreCase("date") == 0))
						   	    {   if (orig != null)
						   		    {  if (orig.getClass().getName().compareToIgnoreCase("oracle.sql.TIMESTAMP") == 0)
							           {  TIMESTAMP origt = (TIMESTAMP)orig;
								          // The original value is reformatted as a date string, so
								          // audit lines show a date rather than the driver
								          // object's text.
								          origval = origt.dateValue().toString();
								       }
								       if (orig.getClass().getName().compareToIgnoreCase("oracle.sql.DATE") == 0)
							           {  DATE origt = (DATE)orig;
								          origval = origt.dateValue().toString();
								       }
								       if (orig.getClass().getName().compareToIgnoreCase("java.sql.Date") == 0)
							           {  java.sql.Date origt = (java.sql.Date)orig;
								          origval = origt.toString();
								       }
							        }
						   		    if (val == null)  updatesql = updatesql +  " "+column+" = null,";
								    else
								    {   String dateval = val.toString();
								        // Picks the to_date pattern by length: 8 characters use
								        // yyyymmdd; 19 or more use the first 19 characters with
								        // time, for example "2001-02-03 04:05:06.0"; anything else
								        // uses the first 10 characters as yyyy-mm-dd.
								        if (dateval.length() == 8)
								        {	val = randfunctions.replace(dateval.substring(0,8),"'","''");
								        	val = "to_date('"+val+"','yyyymmdd')";
								        }
									    else if (dateval.length() >= 19)
									    {  val = "to_date('"+randfunctions.replace(dateval.substring(0,19),"'","''")+"','yyyy-mm-dd HH24:MI:SS')";
									    }
									    else
									    {   val = randfunctions.replace(dateval.substring(0,10),"'","''");
										    val = "to_date('"+val+"','yyyy-mm-dd')";

									    }

									    updatesql = updatesql +" "+column+" = "+val;
									    processedsetclause = true;
								    }
								}

							    if (genfunctions.isnumeric(coltype))
							    {   updatesql = updatesql +" "+column+" = "+numericLiteral(val);
							    	processedsetclause = true;
							    }
							    else
							    {   if (val == null)
							        {  updatesql = updatesql+" "+column+" = null";
								       processedsetclause = true;
								    }
							        else
							        {   //truncate over-long non-date values and escape quotes
								        String value = val.toString();
								        // Date-typed values are neither cut nor escaped here.
								        // Other values are cut to colsize before quotes are
								        // doubled; with colsize 5, "Johnson" becomes "Johns". The
								        // first cut for a table and column is also stored with a
								        // sample statement.
								        if (genfunctions.isdate(coltype) == false)
								        {   if (value.length() > colsize)
							            {   if (Datamasker.truncatesExist(truncatecolumns,tablename,column) == false)
							                {   String tempvalue = value.substring(0,colsize);
								                tempvalue = randfunctions.replace(tempvalue,"'","''");
								                String tempql = updatesql +  " "+column+" = '"+tempvalue+"'";
								                truncateCol tcol = new truncateCol(tablename,column,colsize,value,tempql);
							                    truncatecolumns.addElement(tcol);
							                }
							                value = value.substring(0,colsize);
									    }
								        value = randfunctions.replace(value,"'","''");
							         }
									 if (processedsetclause == false) updatesql = updatesql +  " "+column+" = '"+value+"'";
								   }
								}

								updatesql = updatesql + " WHERE ";

								 //add on primary columns to WHERE clause
                                 for (int count2=0; count2 < primcols.size(); count2++)
							     {   coldata col = (coldata)primcols.get(count2);
                                     if (count2 > 0) updatesql = updatesql + " AND ";
                                     O = vals.elementAt(count2);
                                     String value = "";
                                     boolean doneupdatesql = false;
                                 	if (O == null) value = "null";
                                 	else
                                 	{
                                 		if (genfunctions.isnumeric(col.typename))  value = numericLiteral(O);
                                 		else
                                 		{
                                 			String upval = O.toString();
                                 			upval = randfunctions.replace(upval,"'","''");

				  						 	if ((dbms.compareToIgnoreCase("oracle") == 0) || (dbms.compareToIgnoreCase("oraclerac") == 0))
				  						 	{
					   						 // The test uses the masked column's coltype, so on
					   						 // Oracle, when the masked column is a date or
					   						 // timestamp, each non-numeric key is compared through
					   						 // to_char. The pattern depends on the key text's
					   						 // length: 8 characters, 19 or more, 10, or the first
					   						 // 10 of any other text.
					   						 if ((coltype.compareToIgnoreCase("timestamp") == 0) || (coltype.compareToIgnoreCase("date") == 0))
										     {  //where clause for Oracle requires restriction using to_char
                                                if (upval.length() == 8)
							 					{	upval = upval.substring(0,8);
							 						updatesql = updatesql + "to_char("+col.colname+", 'yyyymmdd')"+" = '"+upval+"'";
							 						doneupdatesql = true;
							 					}
                                              	else if (upval.length() >= 19)                                		{  upval = upval.substring(0,19);
                                               		updatesql = updatesql+"to_char("+col.colname+", 'yyyy-mm-dd HH24:MI:SS')"+" = '"+upval+"'";
                                               		doneupdatesql = true;
                                          		}
                                                else if (upval.length() == 10)
                                                {	updatesql = updatesql+"to_char("+col.colname+", 'yyyy-mm-dd')"+" = '"+upval+"'";
                                                	doneupdatesql = true;
                                                }
                                                else
                                                {  upval = upval.substring(0,10);
                                                   updatesql = updatesql+"to_char("+col.colname+", 'yyyy-mm-dd')"+" = '"+upval+"'";
                                                   doneupdatesql = true;
                                                }
                                    		    Val = upval;
					   						 }
                                             else Val = "'"+upval+"'";
				  						 	}
				  						 	else Val = "'"+upval+"'";
                                 			 value = "'"+upval+"'";
					   					}
				     				}

				     				if (doneupdatesql == false) updatesql = updatesql+col.colname+" = "+value;
							     }

								// Counts rows that got an UPDATE for this map; the audit size and
								// sampling below use it.
								resultcounter++;

								//add audit info to audit file
								if (doAudit)
								{   if (val == null) val = "NULL";
									String oldvalue = origval;
								    String newvalue = val.toString();
								    if (Datamasker.auditvalues == false)
								    {	oldvalue = "NOT REQUESTED";
							    	    newvalue = "NOT REQUESTED";
						    	    }
							    	String uniquevals = "";
									for (int d=0; d < vals.size(); d++)
					    			uniquevals = uniquevals + vals.elementAt(d).toString()+",";
						    		uniquevals = uniquevals.substring(0,uniquevals.length()-1);

                                    if (Datamasker.auditrows.compareToIgnoreCase("all")  == 0)
				    				SQLWhereUpdate.filef.appendFile(Datamasker.auditfile,tablename+",\""+uniquecolnames+"\",\""+uniquevals+"\""+",\""+column+"\",\""+function+"\",\""+oldvalue+"\",\""+newvalue+"\"\r\n");
				    			    else
								    {	if (Datamasker.auditsize != null)
								 	    {	int test = Datamasker.auditsize.intValue();
								 	 	    if (Datamasker.auditsample == false)
								 	 	    {	if  (resultcounter < test+1)
							 				    SQLWhereUpdate.filef.appendFile(Datamasker.auditfile,tablename+",\""+uniquecolnames+"\",\""+uniquevals+"\""+",\""+column+"\",\""+function+"\",\""+oldvalue+"\",\""+newvalue+"\"\r\n");
									    }
							      	    else
							 		    {  if (resultcounter % test == 0)
							 				SQLWhereUpdate.filef.appendFile(Datamasker.auditfile,tablename+",\""+uniquecolnames+"\",\""+uniquevals+"\""+",\""+column+"\",\""+function+"\",\""+oldvalue+"\",\""+newvalue+"\"\r\n");
			      					    }
								    }
        						}
								}

								if (Datamasker.doDBUpdates)
								{  if (Datamasker.diags == 3)
								   {  String temptime = Datamasker.getdispTime();
					     			  Datamasker.processOutputs("Adding update SQL to batch "+" at "+temptime);
					     		   }
                                   // For SQL Anywhere, each UPDATE runs at once and nothing is
                                   // batched; other databases queue it until the next flush.
                                   if (dbms.compareToIgnoreCase("sql anywhere")  != 0)
								   upstmt.addBatch(updatesql);                                       //add update to batch
								   else
								   upstmt.executeUpdate(updatesql);
					            }

								// In "s" mode each statement is also appended, followed by a
								// semicolon, to the script written after the loop.
								if (Datamasker.DBUpdates.compareToIgnoreCase("s") == 0) updateTableSQL = updateTableSQL + updatesql + ";\r\n";
								doneupdates = true;

						 // totalrows is not reset between maps, so once a trial run passes
						 // rowlimit, each later map stops after its first updated row. The break
						 // leaves counter above zero, so the remaining rows are still flushed.
						 totalrows = totalrows+1;
						 counter++;
						 if ((Datamasker.isTrial) && (totalrows > Datamasker.rowlimit)) break;
				         // With doCommitAt 1000, the batch is flushed after every 1000 updated
				         // rows.
				         if (counter > Datamasker.doCommitAt-1)  //only allow commit to happen every XXX rows
				         {   if (Datamasker.diags == 3)
						     {  String temptime = Datamasker.getdispTime();
			              	    Datamasker.processOutputs("Commiting updates"+" at "+temptime);
					         }


				             if (dbms.compareToIgnoreCase("sql anywhere")  != 0)
				             {  try
						        {  if (Datamasker.doDBUpdates) upstmt.executeBatch();
								}
							    catch (SQLException e)
							    {   Datamasker.processOutputs(e.getMessage());
							        System.out.println("Error processing updates for "+function);
		                	    	Datamasker.processErrors("Error processing updates for "+function);
			                		System.exit(1);
					            }
					            try
							    {   upstmt.clearBatch();
					            }
					            catch (SQLException e)
							    {   Datamasker.processOutputs(e.getMessage());
							    }
						     }
                             rowcount = rowcount + counter;
                             Integer Rowcount = new Integer(rowcount);

						     if (Datamasker.doDBUpdates) Datamasker.processOutputs("updated "+Rowcount.toString()+" total rows for table "+tablename+" using function "+function+" "+Datamasker.getdispTime());
					         else if (Datamasker.DBUpdates.compareToIgnoreCase("P") != 0)  Datamasker.processOutputs("Processed "+Rowcount.toString()+" total rows for table "+tablename+" using function "+function+" "+Datamasker.getdispTime());
						     // The periodic commit happens only when canCommit is true and updates
						     // are enabled.
						     if (canCommit == true)
				             {   if (Datamasker.doDBUpdates) db.connection.commit();
					         }
					         counter = 0;
				         }
				         // Every registered sequence steps once per updated row, including
				         // sequences from earlier SEQLOV maps, and wraps to 1 after seedsize; with
				         // seedsize 3, the run is 1,2,3,1.
				         for (int v=0; v < Datamasker.columnsequences.size(); v++)
					     {   intColumnSequence temp = (intColumnSequence)Datamasker.columnsequences.elementAt(v);
						     temp.seqnumber = temp.seqnumber + 1;
						     if (temp.seqnumber > temp.seedsize) temp.seqnumber = 1;
						     Datamasker.columnsequences.setElementAt(temp,v);
					     }
							}
						  }
				 	  }

					  stmt.close();
					  results.close();
					}
					catch (SQLException ex1)
					{  Datamasker.processOutputs("Error executing SQL:"+SQL);
					   Datamasker.processOutputs(ex1.getMessage());
					   Datamasker.processOutputs("Error Code:"+ex1.getErrorCode());
					   Datamasker.processErrors("Error executing SQL:"+SQL);
					   System.exit(1);
					}
					finally
					{  try
					   {  if (results != null) results.close();
					      if (stmt != null) stmt.close();
					   }
					   catch (SQLException e)
					   {  Datamasker.processOutputs(e.getMessage());
					   }
					}

					//now commit remaining rows
					if (counter > 0)
				    {  if (dbms.compareToIgnoreCase("sql anywhere") != 0)
				   	   {  if (Datamasker.diags == 3)
					      {  String temptime = Datamasker.getdispTime();
			              	 Datamasker.processOutputs("Commiting updates"+" at "+temptime);
					      }
					      if (upstmt != null)
						  {  try
							 {  if (Datamasker.doDBUpdates) upstmt.executeBatch();
							 }
							 catch (SQLException e)
							 {   Datamasker.processOutputs(e.getMessage());
								 System.out.println("Error processing updates for "+function);
		                     	 Datamasker.processErrors("Error processing updates for "+function);
			                 	 System.exit(1);
			                  }
							  try
					            {   upstmt.clearBatch();
						        }
						        catch (SQLException e)
							    {   Datamasker.processOutputs(e.getMessage());
							    }
					      }
					   }
                       rowcount = rowcount + counter;
                       Integer Rowcount = new Integer(rowcount);


			           if (Datamasker.doDBUpdates)Datamasker.processOutputs("updated "+Rowcount.toString()+" total rows for table "+tablename+" using function "+function+" "+Datamasker.getdispTime());
					   else if (Datamasker.DBUpdates.compareToIgnoreCase("P") != 0) Datamasker.processOutputs("Processed "+Rowcount.toString()+" total rows for table "+tablename+" using function "+function+" "+Datamasker.getdispTime());
					   // This final commit does not check canCommit and is skipped for Informix. A
					   // commit error with code 0 and no SQL state is ignored.
					   try
					    {  if (Datamasker.doDBUpdates)
					       if (dbms.compareToIgnoreCase("informix") != 0)   db.connection.commit();
				        }
				        catch (SQLException e)
					    { if (e.getErrorCode() != 0 || e.getSQLState() != null) e.printStackTrace();
					    }
			  		}

					// doneupdates is reset for each map, so this message reports a map whose rows
					// were all skipped or that had no rows.
					if (doneupdates == false)
					{  if (Datamasker.doDBUpdates)  Datamasker.processOutputs("Updated zero rows for table "+tablename+" for column "+column);
					   else 									   Datamasker.processOutputs("Processed zero rows for table "+tablename+" for column "+column);
				    }
				} //end of else
			} //end of if
		} //end of for loop

        // The script holds the statements of all maps and is written to the file name
        // <tablename>_update.sql.
        if (Datamasker.DBUpdates.compareToIgnoreCase("s") == 0)
        {  filef.writeStringToFile(updateTableSQL,tablename+"_update.sql");
           Datamasker.processOutputs(tablename+"_update.sql written");
        }

		return truncatecolumns;
	}

	/**
	 * Null becomes the SQL keyword null. Text that parses as a BigDecimal after trimming is
	 * returned as it is, for example "12.50" or "1e3". Anything else is quoted with its quotes
	 * doubled, for example "abc" becomes 'abc'.
	 */
	private static String numericLiteral(Object val)
	{   if (val == null) return "null";
	    String text = val.toString();
	    try
	    {   new java.math.BigDecimal(text.trim());
	        return text;
	    }
	    catch (NumberFormatException e)
	    {   return "'"+randfunctions.replace(text,"'","''")+"'";
	    }
	}
}
