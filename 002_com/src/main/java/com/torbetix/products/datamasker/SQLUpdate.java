package com.torbetix.products.datamasker;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class SQLUpdate implements Runnable
{

 static fileFunctions filef = new fileFunctions();
 static genfunctions genfunctions_2 = new genfunctions();

 Vector maps = null;
 String tablename = null;
 String dbms = null;
 ArrayList primcols = null;
 boolean canCommit = true;
 DBUtils db;
 DBUtils xrefdb;
 boolean doAudit = false;
 String ID = "";
 boolean ISPARTITIONED = false;
 PreparedStatement xrefselectstmt = null;
 PreparedStatement xrefupdatestmt = null;
 
  Vector<tableColumns> tablecols = new Vector<tableColumns>();

public SQLUpdate(Vector Maps,String Tablename,String Dbms,ArrayList Primcols,boolean CanCommit,boolean   DoAudit, String id, boolean isPartitioned)
{maps = Maps;tablename = Tablename;dbms = Dbms;primcols = Primcols;canCommit = CanCommit ;doAudit = DoAudit ;ID=id;ISPARTITIONED=isPartitioned;}


    /**
     * This reformats a date string into tgtparseformat. Source formats are tried in the order
     * shown, and the process exits if none parses. Null and "<NULL>" pass through unchanged. For
     * java.sql.Timestamp, " hh:mm:ss" is appended to both source and target patterns.
     */
    String convertDateFormat (String date,String coltype,String tgtparseformat) {
	if (date == null) return(date);
	if (date.compareToIgnoreCase("<NULL>") == 0) return(date);
	// Letters are normalized for SimpleDateFormat. Every "m" becomes month "M", so the target
	// pattern cannot express minutes.
	tgtparseformat = randfunctions.replace(tgtparseformat,"m","M");
	tgtparseformat = randfunctions.replace(tgtparseformat,"Y","y");
	tgtparseformat = randfunctions.replace(tgtparseformat,"D","d"); 
	String srcparseformat = "yyyy-MM-dd";
	String timebit = "";
	if (coltype.compareToIgnoreCase("java.sql.Timestamp") == 0	)  {
	    timebit += " hh:mm:ss";
	} 
	srcparseformat += timebit;
	tgtparseformat += timebit;
 	SimpleDateFormat df = new SimpleDateFormat(srcparseformat); 
	SimpleDateFormat tgtdf = new SimpleDateFormat(tgtparseformat); 
	// Try each known source format in turn
 	Date dt = null; try {dt = df.parse(date);} catch (ParseException e) {
	   srcparseformat = "yyyyMMdd";   
       srcparseformat += timebit;   
	   df = new SimpleDateFormat(srcparseformat);
       try {dt = df.parse(date);} catch (ParseException e1) {
	   srcparseformat = "yyyy/MM/dd";
       srcparseformat += timebit;   
	   df = new SimpleDateFormat(srcparseformat);
       try {dt = df.parse(date);} catch (ParseException e2) {
	   srcparseformat = "dd/MM/yyyy";
       srcparseformat += timebit;   
	   df = new SimpleDateFormat(srcparseformat);
       try {dt = df.parse(date);} catch (ParseException e3) {
	   srcparseformat = "ddMMyyyy";
       srcparseformat += timebit;   
	   df = new SimpleDateFormat(srcparseformat);
	 try {dt = df.parse(date);} catch (ParseException e4) {
		  Datamasker.processOutputs(Datamasker.formatMessage("m0430-Format"));
		  Datamasker.processOutputs(Datamasker.formatMessage("m0429-Value",date));
		  System.exit(1);
	 } } } } }
	 String tgt = tgtdf.format(dt);
 	 return(tgt);
    } 

	/**
	 * This moves the sequence back by one. It sets the step to -1, draws one value, then restores
	 * the step to 1, so the next NEXTVAL repeats the last value handed out.
	 */
	private void decrementSequence(String seqName) {
        Statement stmt = null;
        Object result = null;
        String returnval = "";
		String sql = "alter sequence "+seqName+" increment by -1";
		Datamasker.xrefdb.Update(sql,false);
		sql = "select "+seqName+".NEXTVAL from dual";
		Datamasker.xrefdb.testQuery(sql);
		sql = "alter sequence "+seqName+" increment by 1";
		Datamasker.xrefdb.Update(sql,false);
	}

	/**
	 * Looks up the stored replacement for oldval under refid in the cross reference table. If none
	 * is stored, it inserts the pair (refid, oldval, newval) and returns newval, so the same input
	 * keeps getting the same masked value. It is synchronized because the prepared statements and
	 * xrefdb are shared instance state.
	 */
	public synchronized String getXref (String oldval, String newval, String refid, String  tablename,String keepnulls,String  DBMS, boolean ignore, String ignoreval,String refidval, String keyvals, boolean isAddress1, String coltype, String dateformat,String function, String parm1,String colname) {
	    if (Datamasker.diags > 1)  {  genfunctions_2.methodNameDiags("start",false);  }
	    if (Datamasker.diags > 2)   {
		Datamasker.processOutputs("Processing xref"); 
		Datamasker.processOutputs("Old value:"+oldval); 
		Datamasker.processOutputs("New Value;"+newval); 
	    }
    // Dates are brought to yyyy-MM-dd first, so the same date written in different source formats
    // maps to one cross reference row.
    if (genfunctions_2.isdate(coltype) || dateformat.length() > 0) {
		if (oldval != null && oldval.compareToIgnoreCase("null") != 0  && oldval.compareToIgnoreCase("<NULL>") != 0)
	        {oldval = convertDateFormat(oldval,coltype,"yyyy-MM-dd"); }
		if (newval != null && newval.compareToIgnoreCase("null") != 0  && newval.compareToIgnoreCase("<NULL>") != 0)
	        {newval = convertDateFormat(newval,coltype,"yyyy-MM-dd"); }
    } 
	//Address parameters
	//Isolate the parameters for the address
	int pos1 = refid.indexOf(",");
	// A refid such as "name(x, first, second)" carries two numbers after its first two commas.
	// oldval is then prefixed with the characters first..second (1-based, inclusive) of refidval
	// and a space. For example, refidval "AB12345" with 3 and 5 gives "123 " + oldval. Only the
	// text before "(" is kept as the refid.
	int pos2 = refid.indexOf(",",pos1+1);
	if (oldval != null && pos2 > 0)  {
	  //get two parameters
	  String int1 = refid.substring(pos1+1,pos2);
          int1 = int1.trim();
	  String int2 = refid.substring(pos2+1,refid.length());
	  int2 = randfunctions.replace(int2,")","");
          int2 = int2.trim();
	  Integer first = null;
	  Integer second = null;
	  try  {
		first = new Integer(int1);
	      } catch (NumberFormatException  ex)  {
                       Datamasker.processOutputs(Datamasker.formatMessage("m0428-CrossRefParm"));
                       Datamasker.processOutputs(Datamasker.formatMessage("m0429-Value",int2));
			System.exit(1);
          }
	  try  {
		second = new Integer(int2);
	      } catch (NumberFormatException  ex) {
               Datamasker.processOutputs(Datamasker.formatMessage("m0428-CrossRefParm"));
               Datamasker.processOutputs(Datamasker.formatMessage("m0429-Value",int2));
	       System.exit(1);
          }
		  refidval = refidval.substring(first.intValue()-1,second.intValue());
		  oldval = refidval+" "+oldval;
  		  //remove parms from refid
		  int pos = refid.indexOf("(");
		  if (pos > 0)  {refid = refid.substring(0,pos);
				 refid = refid.trim();
		  }
       }
       // The order matters here. With keepnulls "Y", null and blank values are returned untouched
       // before any lookup. Otherwise they become the markers "<NULL>" or "<BLANK>", so the lookup
       // key is never null or empty.
       if (Datamasker.blanksAsNulls && keepnulls.compareToIgnoreCase("Y") == 0  && oldval != null && oldval.trim().length() < 1 )  {
		return(oldval); 
	}
       if (Datamasker.emptyAsNull && keepnulls.compareToIgnoreCase("Y") == 0 && oldval != null && oldval.length()  < 1)  {
		return(oldval); 
	}
	if (oldval == null) {
	  if (keepnulls.compareToIgnoreCase("Y") == 0) return(null) ;
	   oldval = "<NULL>";}
	if (oldval.compareToIgnoreCase("null") == 0) {
	  if (keepnulls.compareToIgnoreCase("Y") == 0) return(null) ;
	   oldval = "<NULL>";}
	if (Datamasker.TRIMMEDXREF && oldval.trim().length() < 1)  { if (Datamasker.emptyAsNull) {
				if (keepnulls.compareToIgnoreCase("Y") == 0) return(oldval);
	   			oldval = "<BLANK>";
			} else {
	   			oldval = "<BLANK>";
			}
		}
	if (oldval.length() < 1) oldval = "<BLANK>";
	//Reconnect if the cross reference connection is missing
	if (xrefdb.connection == null)  {
                Datamasker.processOutputs("Re Connecting to cross reference for thread id:"+ID);
                DBUtils tempdb = new DBUtils(xrefdb.JDBCDriver,xrefdb.URL,xrefdb.User,xrefdb.Password,xrefdb.Profile);
                tempdb.DBMS = xrefdb.DBMS;
                tempdb.Profile = xrefdb.Profile;
				tempdb.defaultschema = xrefdb.defaultschema;
                tempdb.database = xrefdb.database;
                xrefdb = tempdb;
	}
	    String insertsql = "";
	    ResultSet results = null;
	    String xrefval = "";
	    String sql = "";
		String compareval=oldval;
		String oldvalsql="rx_old_value";
		if (isAddress1) compareval=refidval+" "+oldval;
		// With the trimmed option, both sides of the compare are trimmed. SQL Server gets rtrim,
		// so only trailing spaces are dropped there.
		if (Datamasker.TRIMMEDXREF) {    // If trimmed option, trim the compare
			    compareval=compareval.trim();
            	if (xrefdb.DBMS.compareToIgnoreCase("SQLSERVER") == 0) {
					oldvalsql="rtrim("+oldvalsql+")";
            	} else  {
					oldvalsql= "trim("+oldvalsql+")";
				}
		}
		boolean processed = false;
 		String tempCrossRefTable = Datamasker.CrossRefTable;    // Might have to be altered based on currently connected user

        // The schema is prefixed when the table name does not already contain the default cross
        // reference schema.
        if (xrefdb.defaultschema.length()>0 && Datamasker.CrossRefTable.indexOf(Datamasker.xrefdefaultschema) < 0) {
			tempCrossRefTable=xrefdb.defaultschema+"."+tempCrossRefTable;
        }

		if (!Datamasker.CASEINSENSITIVEXREF) {
			// Adabas comparison uses the nooptimizeoperator hint
        	if (xrefdb.DBMS.compareToIgnoreCase("adabas") == 0) {
				sql = "select " +Datamasker.rx_new_value+ " from "+tempCrossRefTable+" where " + Datamasker.rx_ref_id +" = ? and " +  oldvalsql + " = {nooptimizeoperator} ? ";
      		} else  {
				sql = "select " +Datamasker.rx_new_value+ " from "+tempCrossRefTable+" where " + Datamasker.rx_ref_id +" = ? and " +  oldvalsql + " = ?";
			}
			// The collation makes the SQL Server compare case sensitive even when the database
			// default is not.
			if (xrefdb.DBMS.compareToIgnoreCase("sqlserver") == 0) {
				// Force case sensitive compare
				sql += " COLLATE Latin1_General_CS_AS";
			}
			if (Datamasker.diags > 2) { Datamasker.processOutputs("Checking for existing value..");Datamasker.processOutputs("Checking SQL:"+sql);  }
		}  else   {
			String temp = "";
			String temp2 = "";
			//AS/400: replace non-ASCII characters with spaces
			if (DBMS.compareToIgnoreCase("DB2400") == 0 && oldval.trim().length() > 0)   { 
				// Characters with code 127 or above become spaces in both compareval and oldval,
				// so the value stored at insert matches the key used for lookup.
				for (int x=0;x<compareval.length();x++) {
					char token = compareval.charAt(x);
					temp = compareval.substring(x,x+1);
					int charval = (int) token;
					if (charval < 127) {
						temp2 += temp;
					} else  {
						temp2 += " ";
					}
				}
				compareval = temp2;
				oldval = temp2;
			}
			// On the case-insensitive path, both the key and the stored column are upper-cased.
			compareval = compareval.toUpperCase(Locale.getDefault());
			if (Datamasker.encryptxref)  {
				compareval = randfunctions.encrypt(compareval, "XREF_ENCRYPTION_KEY", 254,colname);
			}
			oldvalsql = "upper("+oldvalsql+")";
			if ((DBMS.compareToIgnoreCase("db2") == 0 || DBMS.compareToIgnoreCase("ORACLE") == 0)  && Datamasker.CrossRefTable.indexOf(Datamasker.xrefdefaultschema) < 0)  Datamasker.CrossRefTable = Datamasker.xrefdefaultschema+"."+Datamasker.CrossRefTable;
            if (xrefdb.DBMS.compareToIgnoreCase("adabas") == 0) {
				sql = "select " +Datamasker.rx_new_value+ " from "+tempCrossRefTable+" where " + Datamasker.rx_ref_id +" = ? and " +  oldvalsql + " = {nooptimizeoperator} ? ";
      		} else  {
	    		sql = "select " +Datamasker.rx_new_value+ " from "+tempCrossRefTable+" where rx_ref_id = ? and " + oldvalsql + " = ?";
			}
			if (Datamasker.diags > 2) { Datamasker.processOutputs("Checking for existing value..");Datamasker.processOutputs("Checking SQL:"+sql);  }
		}
		if (Datamasker.diags > 2) {Datamasker.processOutputs("rx_ref_id:");Datamasker.processOutputs(oldvalsql+":"+compareval);}
		if (!processed) { 
  		  // The select is prepared only on the first call and then reused. Its SQL text must
  		  // therefore come out the same on every call of one instance.
  		  if (xrefselectstmt == null)  {
	  		try {xrefselectstmt = xrefdb.connection.prepareStatement(sql);
	  	    	} catch (SQLException ex) {
               		     Datamasker.processErrors(Datamasker.formatMessage("m0316-PrepareErr"));
               		     Datamasker.processOutputs(Datamasker.formatMessage("m0316-PrepareErr"));
               		     Datamasker.processOutputs(ex.getMessage());
				System.exit(1);
          	     }
  		}
		if (Datamasker.encryptxref)  {
		    compareval = randfunctions.encrypt(compareval, "XREF_ENCRYPTION_KEY", 254, colname);
		}
   		try 	{
		  xrefselectstmt.setString(1,refid);
		  xrefselectstmt.setString(2,compareval);
	      } catch (SQLException ex1) {
               Datamasker.processErrors(Datamasker.formatMessage("m0317-PrepareErr"));
               Datamasker.processOutputs(Datamasker.formatMessage("m0317-PrepareErr"));
               Datamasker.processOutputs(ex1.getMessage());
			System.exit(1);
          }
      		if (Datamasker.Xrefsql.compareToIgnoreCase("y") == 0)  {
	  		String line = "\r\nTABLE:"+tablename+" LOOKUPSQL:"+sql;
	  		filef.appendFile(Datamasker.xreflogfile,line+"\r\n");
	        }
      		try    {
		    results = xrefselectstmt.executeQuery();
		    if (results.next())     {
			xrefval  = results.getString(1);
			if (xrefdb.DBMS.compareToIgnoreCase("adabas") == 0) {     //Strip trailing padding from Adabas string values
				int len = xrefval.length();
				// Adabas returns padded strings, so trailing spaces are removed before the value
				// is used.
				while (xrefval.charAt(len-1) == ' ' ) {
					xrefval = xrefval.substring(0,len-1);
					len = len-1;
				}
			}
            if (Datamasker.diags > 2) Datamasker.processOutputs("Existing value found in xref returning "+xrefval);
			// A stored value that is null, or empty on Oracle, leaves the column at its original
			// value.
			if (DBMS.compareToIgnoreCase("oracle") == 0 && xrefval != null &&  xrefval.length() < 1) {
				return(oldval);	
			}
			if (xrefval  == null) return(oldval);
			if (dateformat.length() > 0) xrefval = convertDateFormat(xrefval,coltype,dateformat);
			return(xrefval);	
	           }
	      } catch (SQLException ex2) {
               Datamasker.processErrors(Datamasker.formatMessage("m0318-PrepareErr"));
               Datamasker.processOutputs(Datamasker.formatMessage("m0318-PrepareErr"));
               Datamasker.processOutputs(ex2.getMessage());
	       System.exit(1);
          }
        }
	  if (xrefval  == null) xrefval="";
      if (xrefval.length() < 1)     {
	  // With ignore set, nothing is inserted. ignoreval is returned if given, otherwise the
	  // possibly marked or prefixed oldval.
	  if (ignore)   {
		try {results.close();} catch (SQLException e) {
		   e.printStackTrace();
		}
	    Datamasker.processOutputs(Datamasker.formatMessage("m0431-xrefvalue",refid,keyvals));
           if (ignoreval.length() > 0) {
                return(ignoreval);
           } else  {
                return(oldval);
          }
           }
	  //Insert value into xref
	  insertsql = "insert into "+tempCrossRefTable+"("+Datamasker.rx_ref_id+","+Datamasker.rx_old_value+","+Datamasker.rx_new_value+")"+" VALUES (" + "?, ?, ? )";
	  if (Datamasker.diags > 2) {Datamasker.processOutputs("Inserting new value in xref ");Datamasker.processOutputs("Insert SQL: "+insertsql);  }
	  if (xrefupdatestmt == null)   {
        	try { xrefupdatestmt = xrefdb.connection.prepareStatement(insertsql);
	        } catch (SQLException ex) {
               Datamasker.processErrors(Datamasker.formatMessage("m0319-PrepareErr"));
               Datamasker.processOutputs(Datamasker.formatMessage("m0319-PrepareErr"));
               Datamasker.processOutputs(ex.getMessage());
			   System.exit(1);
          }
	    }
	  if (Datamasker.encryptxref)  {
	     oldval = randfunctions.encrypt(oldval, "XREF_ENCRYPTION_KEY", 254, colname);
	  }
  	// For the nextval function, the generated sequence value replaces the newval passed in and is
  	// what gets stored.
  	if (function.compareToIgnoreCase("nextval") == 0) {
	   newval = randfunctions.NEXTVAL(parm1);
	}
	if (Datamasker.diags > 2) {Datamasker.processOutputs("refid:"+refid);Datamasker.processOutputs("oldval:"+oldval);Datamasker.processOutputs("newval:"+newval);}
  	try 	{
	  xrefupdatestmt.setString(1,refid);
	  xrefupdatestmt.setString(2,oldval);
	  xrefupdatestmt.setString(3,newval);
	  xrefupdatestmt.executeUpdate();
	       // Each insert is committed at once, so the mapping is visible to later lookups on other
	       // connections.
	       xrefdb.connection.commit();
	      } catch (SQLException ex1) {
		  String error = ex1.getMessage();
		  // When the old value is too long for the column, the pair is not stored, but newval is
		  // still returned for this row.
		  if (error.toLowerCase().indexOf("ora-12899") > -1) {
		       Datamasker.processOutputs(ex1.getMessage());
		       Datamasker.processOutputs("Old value NOT inserted");
               return(newval);
		  } else if (error.indexOf("ORA-01031:") > -1) {
                       Datamasker.processOutputs("ORA-01031: insufficient privileges");
                       Datamasker.processOutputs("cross reference user does not have insert privileges");
                       Datamasker.processErrors("cross reference user does not have insert privileges");
                       System.exit(1);
               } else if (error.compareToIgnoreCase("String or binary data would be truncated.") == 0) { 
                    Datamasker.processOutputs("Old Value length too large for cross reference table");
                    Datamasker.processOutputs("Old value NOT inserted");
                    return(newval);
               } else {
					// Last ditch check to see if it's there
			   		String retrysql = "select "+Datamasker.rx_new_value+" from "+tempCrossRefTable+" where "+Datamasker.rx_ref_id+" = ? and " + oldvalsql + " = ?";
			   		String retryval = "";
			   		try    {
				   		PreparedStatement stmt = xrefdb.connection.prepareStatement(retrysql);
				   		stmt.setString(1,refid);
				   		stmt.setString(2,compareval);
				   	     	results = stmt.executeQuery();
				   	     	if (results.next())     {
				   		  retryval = results.getString(1);
				   	        }
				   		stmt.close();
				   		results.close();
			    	    } catch (SQLException ex2) {
					Datamasker.processOutputs(ex2.getMessage());
			  	   }
          			if (dateformat.length() > 0) retryval = convertDateFormat(retryval,coltype,dateformat);
			   	return(retryval);
		 	}
	   } // end else
	// The SQL logged here has the values inlined and is written to the log only. It is never
	// executed.
	if (Datamasker.Xrefsql.compareToIgnoreCase("y") == 0)  {
	  sql = "insert into "+Datamasker.CrossRefTable+"("+Datamasker.rx_ref_id+","+Datamasker.rx_old_value+","+Datamasker.rx_new_value+")"+" values('"+refid+"', '"+oldval+"', '"+newval+"')";
	  String line = "TABLE:"+tablename+" XREFSQL:"+sql;
	  filef.appendFile(Datamasker.xreflogfile,line+"\r\n");
	}
     }
	try {results.close();} catch (SQLException e) {
	   e.printStackTrace();
	}
	// The returned value is converted to the column's configured date format.
	if (dateformat.length() > 0) newval = convertDateFormat(newval,coltype,dateformat);
	return(newval);
}

/**
 * This sets val on the first entry whose name matches case-insensitively, or appends a new entry.
 * The same vector is returned.
 */
Vector<columnData> addToOrigvals(Vector<columnData> origvals,String colname,Object val)    {
		  columnData data = null;
		  for (int x = 0;x<origvals.size();x++)   {
			data = (columnData) origvals.elementAt(x);
			if (data.colname.compareToIgnoreCase(colname)==0)   {
				data.data = val;
				origvals.setElementAt(data,x);
				return(origvals);
			}
		  } 
		  data = new columnData(colname,val);
		  origvals.addElement(data);
		  return(origvals);
}


/**
 * Returns null both when the column is absent and when its stored value is null.
 */
Object getfrommasked(Vector<columnData> maskedvals,String colname)   {
		  columnData data = null;
		  for (int x = 0;x<maskedvals.size();x++)   {
			data = (columnData) maskedvals.elementAt(x);
			if (data.colname.compareToIgnoreCase(colname)==0)   {
				return(data.data);
			}
		  } 
		  return(null);
}


/**
 * Returns true if any map entry's column matches colname, ignoring case.
 */
boolean isInMap(String colname,Vector maps)	{
	  for (int x = 0;x<maps.size();x++) {
	       columnMap map = (columnMap) maps.get(x);
	       if (colname == null) return(false);
	       if (map.column.compareToIgnoreCase(colname) == 0)  {
		 return(true);
	       }
	    }
	    return(false);
}  // end method
	
} // end class
