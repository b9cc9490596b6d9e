/*
 * Masks the rows of one table on a worker thread. run passes the constructor's fields to
 * batchPreparedMasking, which takes a source connection and a cross-reference connection from the
 * Datamasker pool and splits the column maps into groups at each "where" map. For each group it
 * selects the needed columns, resolves a masked value per map and row through
 * Datamasker.resolveFunction, binds those values with setupdate followed by the original key
 * values, and runs the UPDATE in JDBC batches with periodic commits. Cross-reference maps go
 * through getXref, which keeps original-to-masked pairs in a shared table so one original always
 * yields one masked value. Column metadata is cached in tablecols, and getXref reuses two prepared
 * statements held in fields, so db and xrefdb must be set by batchPreparedMasking before either
 * helper runs. Fatal errors end the JVM through System.exit(1); otherwise the method returns the
 * columns whose values were cut to fit and puts both connections back in the pool.
 */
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
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Timestamp;
import java.util.Calendar;
import oracle.sql.CLOB;
import oracle.xdb.XMLType;
import org.apache.commons.codec.binary.Base64;
import java.sql.BatchUpdateException;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import oracle.sql.ROWID;
import oracle.sql.TIMESTAMP;
import java.text.BreakIterator;

/**
 * Binds masked values to prepared statement parameters, choosing the setter from the Java class
 * name of the data. Fatal problems end the whole process with exit code 1.
 *
 * Masks rows of one table per batchPreparedMasking call. For each group of column maps it builds a
 * SELECT of every column the maps need plus the key columns, and an UPDATE with one placeholder
 * per masked column followed by one per key column. Each fetched row is masked in memory and added
 * to a JDBC batch.
 */
@SuppressWarnings({"deprecation", "rawtypes", "unchecked"})
public class SQLUpdate implements Runnable
{

 // Shared by every instance; used to append lines to the cross-reference log and, in script mode
 // (DBUpdates "s"), to the per-table file of UPDATE statements.
 static fileFunctions filef = new fileFunctions();
 // Helper used only by getXref, for diagnostic method tracing and for deciding whether a column
 // type is a date.
 static genfunctions genfunctions_2 = new genfunctions();

 // Column maps for this table, stored by the constructor and read only by run;
 // batchPreparedMasking regroups its own maps parameter and leaves this field untouched.
 Vector maps = null;
 String tablename = null;
 String dbms = null;
 // Key columns as coldata entries; their original values identify each row in the UPDATE's WHERE
 // clause, and at least one entry is required because the key list is built by cutting a trailing
 // comma.
 ArrayList primcols = null;
 // Copied from the constructor and passed unchanged to batchPreparedMasking by run.
 boolean canCommit = true;
 // Source connection for the current call of batchPreparedMasking; taken from the pool at its
 // start and returned at its end, and also used by setupdate to build XMLType values and by the
 // column lookups to read metadata.
 DBUtils db;
 // Cross-reference connection, taken from and returned to the pool with db; getXref replaces it
 // with a fresh DBUtils copy if its connection is null.
 DBUtils xrefdb;
 boolean doAudit = false;
 // Thread identifier shown in progress and error messages and used to ask the pool for this
 // thread's connections.
 String ID = "";
 boolean ISPARTITIONED = false;
 // Lookup statement prepared on the first getXref call and then only rebound, so the SQL text
 // chosen on that first call (schema prefix, case handling, DBMS hints) governs every later lookup
 // made through this instance.
 PreparedStatement xrefselectstmt = null;
 // Insert statement for new cross-reference pairs, prepared lazily once and reused like the lookup
 // statement.
 PreparedStatement xrefupdatestmt = null;
 
  // Per-instance cache of column metadata by table name; columnExists, columnExists2 and
  // columnDataType fill it on a miss, and batchPreparedMasking passes it on to resolveFunction.
  Vector<tableColumns> tablecols = new Vector<tableColumns>();

// Only stores its arguments; no connection is opened until run calls batchPreparedMasking.
public SQLUpdate(Vector Maps,String Tablename,String Dbms,ArrayList Primcols,boolean CanCommit,boolean   DoAudit, String id, boolean isPartitioned)
{maps = Maps;tablename = Tablename;dbms = Dbms;primcols = Primcols;canCommit = CanCommit ;doAudit = DoAudit ;ID=id;ISPARTITIONED=isPartitioned;}


    /**
     * This reformats a date string into tgtparseformat. Source formats are tried in the order
     * shown, and the process exits if none parses. Null and "<NULL>" pass through unchanged. For
     * java.sql.Timestamp, " HH:mm:ss" is appended to both source and target patterns.
     */
    String convertDateFormat (String date,String coltype,String tgtparseformat) {
	// Null and the "<NULL>" marker are not dates; returning them unchanged lets callers pass
	// cross-reference null markers through without a parse failure.
	if (date == null) return(date);
	if (date.compareToIgnoreCase("<NULL>") == 0) return(date);
	// SimpleDateFormat reads m as minutes, Y as week year and D as day of year, so these swaps
	// turn a user pattern such as "DD/mm/YYYY" into "dd/MM/yyyy"; with that target "2024-01-15"
	// yields "15/01/2024".
	tgtparseformat = randfunctions.replace(tgtparseformat,"m","M");
	tgtparseformat = randfunctions.replace(tgtparseformat,"Y","y");
	tgtparseformat = randfunctions.replace(tgtparseformat,"D","d"); 
	String srcparseformat = "yyyy-MM-dd";
	String timebit = "";
	// Only the exact class name java.sql.Timestamp adds a time part; the same suffix goes on both
	// the source and target patterns so a time that is read is also written.
	if (coltype.compareToIgnoreCase("java.sql.Timestamp") == 0	)  {
	    timebit += " HH:mm:ss";
	} 
	srcparseformat += timebit;
	tgtparseformat += timebit;
 	// DateFormat.parse(String) stops at the end of the pattern and ignores any text after it, so
 	// "2024-01-15 10:30:00" given for a non-timestamp column still parses under "yyyy-MM-dd" and
 	// loses its time.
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
		  // Reaching here means all five patterns failed; the value is reported and the process
		  // exits, so callers never receive a null date from this method.
		  Datamasker.processOutputs(Datamasker.formatMessage("m0430-Format"));
		  Datamasker.processOutputs(Datamasker.formatMessage("m0429-Value",date));
		  System.exit(1);
	 } } } } }
	 String tgt = tgtdf.format(dt);
 	 return(tgt);
    } 

	// Steps a database sequence back by one so its last number is handed out again: the increment
	// is set to -1, one NEXTVAL is drawn, and the increment is restored to 1. If the last value
	// issued was 41, the draw returns 40 and the next NEXTVAL after this method returns 41 again.
	// All three statements run on the shared Datamasker.xrefdb connection, not on this instance's
	// xrefdb.
	private void decrementSequence(String seqName) {
        Statement stmt = null;
        Object result = null;
        String returnval = "";
		// A sequence name is an identifier, which JDBC cannot bind as a parameter, so it is
		// concatenated into the DDL text.
		String sql = "alter sequence "+seqName+" increment by -1";
		Datamasker.xrefdb.Update(sql,false);
		sql = "select "+seqName+".NEXTVAL from dual";
		Datamasker.xrefdb.testQuery(sql);
		sql = "alter sequence "+seqName+" increment by 1";
		Datamasker.xrefdb.Update(sql,false);
	}

	// Returns the masked value to store for oldval, keeping old-to-new pairs in the
	// cross-reference table under the key refid so the same original maps to the same masked value
	// in every row, table and run. A stored pair wins over newval. When no pair is stored, ignore
	// returns ignoreval or the original; otherwise newval (or a NEXTVAL when function is
	// "nextval") is inserted, committed and returned. The method is synchronized on the instance
	// because both cached statements and xrefdb are fields that each call rebinds.
	public synchronized String getXref (String oldval, String newval, String refid, String  tablename,String keepnulls,String  DBMS, boolean ignore, String ignoreval,String refidval, String keyvals, boolean isAddress1, String coltype, String dateformat,String function, String parm1,String colname) {
	    if (Datamasker.diags > 1)  {  genfunctions_2.methodNameDiags("start",false);  }
	    if (Datamasker.diags > 2)   {
		Datamasker.processOutputs("Processing xref"); 
		Datamasker.processOutputs("Old value:"+oldval); 
		Datamasker.processOutputs("New Value;"+newval); 
	    }
    // Dates are normalised to yyyy-MM-dd on both sides so the table holds one layout whatever the
    // source format; the column's own dateformat is reapplied only to the value returned.
    if (genfunctions_2.isdate(coltype) || dateformat.length() > 0) {
		if (oldval != null && oldval.compareToIgnoreCase("null") != 0  && oldval.compareToIgnoreCase("<NULL>") != 0)
	        {oldval = convertDateFormat(oldval,coltype,"yyyy-MM-dd"); }
		if (newval != null && newval.compareToIgnoreCase("null") != 0  && newval.compareToIgnoreCase("<NULL>") != 0)
	        {newval = convertDateFormat(newval,coltype,"yyyy-MM-dd"); }
    } 
	//Address parameters
	//Isolate the parameters for the address
	int pos1 = refid.indexOf(",");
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
		// Both positions must be integers; either one failing to parse ends the run with a
		// cross-reference parameter message.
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
		  // Positions are 1-based and inclusive, hence start-1 and end as the substring bounds;
		  // the prefix turns equal originals under different prefix values into separate
		  // cross-reference keys.
		  refidval = refidval.substring(first.intValue()-1,second.intValue());
		  oldval = refidval+" "+oldval;
  		  //remove parms from refid
		  int pos = refid.indexOf("(");
		  if (pos > 0)  {refid = refid.substring(0,pos);
				 refid = refid.trim();
		  }
       }
       // With blanksAsNulls and keepnulls "Y", a whitespace-only original is returned as it is and
       // never stored, so blanks stay blank instead of receiving a masked value.
       if (Datamasker.blanksAsNulls && keepnulls.compareToIgnoreCase("Y") == 0  && oldval != null && oldval.trim().length() < 1 )  {
		return(oldval); 
	}
       // Same rule for emptyAsNull, but only a zero-length original qualifies; "  " still goes on
       // to the lookup.
       if (Datamasker.emptyAsNull && keepnulls.compareToIgnoreCase("Y") == 0 && oldval != null && oldval.length()  < 1)  {
		return(oldval); 
	}
	// A Java null or the text "null" is either kept (keepnulls "Y" returns null) or turned into
	// the "<NULL>" marker, so all nulls of one refid share a single stored pair and receive one
	// consistent masked value.
	if (oldval == null) {
	  if (keepnulls.compareToIgnoreCase("Y") == 0) return(null) ;
	   oldval = "<NULL>";}
	if (oldval.compareToIgnoreCase("null") == 0) {
	  if (keepnulls.compareToIgnoreCase("Y") == 0) return(null) ;
	   oldval = "<NULL>";}
	// Under TRIMMEDXREF a whitespace-only original is stored as "<BLANK>"; only when emptyAsNull
	// and keepnulls "Y" are both set is it returned unchanged.
	if (Datamasker.TRIMMEDXREF && oldval.trim().length() < 1)  { if (Datamasker.emptyAsNull) {
				if (keepnulls.compareToIgnoreCase("Y") == 0) return(oldval);
	   			oldval = "<BLANK>";
			} else {
	   			oldval = "<BLANK>";
			}
		}
	// Any empty original still left becomes "<BLANK>", so the stored old value is never an empty
	// string.
	if (oldval.length() < 1) oldval = "<BLANK>";
	//Reconnect if the cross reference connection is missing
	if (xrefdb.connection == null)  {
                Datamasker.processOutputs("Re Connecting to cross reference for thread id:"+ID);
                DBUtils tempdb = new DBUtils(xrefdb.getJDBCDriver(),xrefdb.getURL(),xrefdb.getUser(),xrefdb.getPassword(),xrefdb.Profile);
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
		// compareval is the value bound for the old-value comparison, while oldvalsql is the
		// column expression it is compared with; both may be wrapped below so the two sides are
		// normalised the same way.
		String compareval=oldval;
		String oldvalsql="rx_old_value";
		// For ADDRESS1 maps the comparison value carries the refidval prefix, matching how such
		// originals are keyed.
		if (isAddress1) compareval=refidval+" "+oldval;
		// Trimming applies to both sides: the Java value here, and the stored column through rtrim
		// for "SQLSERVER" or trim elsewhere, so "Smith " matches a stored "Smith".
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

        // The cross-reference table is prefixed with the connection's default schema unless its
        // configured name already contains the cross-reference default schema, so "XREF" on a
        // connection with schema "MASK" is queried as "MASK.XREF".
        if (xrefdb.defaultschema.length()>0 && Datamasker.CrossRefTable.indexOf(Datamasker.xrefdefaultschema) < 0) {
			tempCrossRefTable=xrefdb.defaultschema+"."+tempCrossRefTable;
        }

		// Case-sensitive lookup: a plain equality on the key and the old value. For xrefdb.DBMS
		// "adabas" the {nooptimizeoperator} marker is added to the comparison, and for "sqlserver"
		// a case- and accent-sensitive collation is appended so the match does not depend on the
		// database's default collation.
		if (!Datamasker.CASEINSENSITIVEXREF) {
			// Adabas comparison uses the nooptimizeoperator hint
        	if (xrefdb.DBMS.compareToIgnoreCase("adabas") == 0) {
				sql = "select " +Datamasker.rx_new_value+ " from "+tempCrossRefTable+" where " + Datamasker.rx_ref_id +" = ? and " +  oldvalsql + " = {nooptimizeoperator} ? ";
      		} else  {
				sql = "select " +Datamasker.rx_new_value+ " from "+tempCrossRefTable+" where " + Datamasker.rx_ref_id +" = ? and " +  oldvalsql + " = ?";
			}
			if (xrefdb.DBMS.compareToIgnoreCase("sqlserver") == 0) {
				// Force case sensitive compare
				sql += " COLLATE Latin1_General_CS_AS";
			}
			if (Datamasker.diags > 2) { Datamasker.processOutputs("Checking for existing value..");Datamasker.processOutputs("Checking SQL:"+sql);  }
		}  else   {
			// Case-insensitive lookup: both sides are upper-cased, the Java side with the JVM's
			// default locale and the column through upper().
			String temp = "";
			String temp2 = "";
			//AS/400: replace non-ASCII characters with spaces
			if (DBMS.compareToIgnoreCase("DB2400") == 0 && oldval.trim().length() > 0)   { 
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
			compareval = compareval.toUpperCase(Locale.getDefault());
			if (Datamasker.encryptxref)  {
				compareval = randfunctions.encrypt(compareval, "XREF_ENCRYPTION_KEY", 254,colname);
			}
			oldvalsql = "upper("+oldvalsql+")";
			// For "db2" and "ORACLE" this rewrites the static Datamasker.CrossRefTable with the
			// cross-reference default schema, which every later call and thread sees; the query
			// built here still uses tempCrossRefTable computed earlier.
			if ((DBMS.compareToIgnoreCase("db2") == 0 || DBMS.compareToIgnoreCase("ORACLE") == 0)  && Datamasker.CrossRefTable.indexOf(Datamasker.xrefdefaultschema) < 0)  Datamasker.CrossRefTable = Datamasker.xrefdefaultschema+"."+Datamasker.CrossRefTable;
            if (xrefdb.DBMS.compareToIgnoreCase("adabas") == 0) {
				sql = "select " +Datamasker.rx_new_value+ " from "+tempCrossRefTable+" where " + Datamasker.rx_ref_id +" = ? and " +  oldvalsql + " = {nooptimizeoperator} ? ";
      		} else  {
	    		sql = "select " +Datamasker.rx_new_value+ " from "+tempCrossRefTable+" where rx_ref_id = ? and " + oldvalsql + " = ?";
			}
			if (Datamasker.diags > 2) { Datamasker.processOutputs("Checking for existing value..");Datamasker.processOutputs("Checking SQL:"+sql);  }
		}
		if (Datamasker.diags > 2) {Datamasker.processOutputs("rx_ref_id:");Datamasker.processOutputs(oldvalsql+":"+compareval);}
		// processed is never set before this test, so the lookup always runs.
		if (!processed) { 
  		  // Preparation happens only while the field is still null; later calls rebind the
  		  // statement from the first call, and the sql built on those calls is not prepared.
  		  if (xrefselectstmt == null)  {
	  		try {xrefselectstmt = xrefdb.connection.prepareStatement(sql);
	  	    	} catch (SQLException ex) {
               		     Datamasker.processErrors(Datamasker.formatMessage("m0316-PrepareErr"));
               		     Datamasker.processOutputs(Datamasker.formatMessage("m0316-PrepareErr"));
               		     Datamasker.processOutputs(ex.getMessage());
				System.exit(1);
          	     }
  		}
		// Case-sensitive lookups encrypt here, just before binding; the case-insensitive path
		// encrypted after upper-casing, so compareval is encrypted exactly once on either path.
		if (Datamasker.encryptxref && !Datamasker.CASEINSENSITIVEXREF)  {
		    compareval = randfunctions.encrypt(compareval, "XREF_ENCRYPTION_KEY", 254, colname);
		}
   		try 	{
		  // Parameter 1 is the reference identifier with any "(...)" spec removed; parameter 2 is
		  // the normalised old value.
		  xrefselectstmt.setString(1,refid);
		  xrefselectstmt.setString(2,compareval);
	      } catch (SQLException ex1) {
               Datamasker.processErrors(Datamasker.formatMessage("m0317-PrepareErr"));
               Datamasker.processOutputs(Datamasker.formatMessage("m0317-PrepareErr"));
               Datamasker.processOutputs(ex1.getMessage());
			System.exit(1);
          }
      		// With Xrefsql "y" every lookup statement is appended to the cross-reference log
      		// together with the table being masked.
      		if (Datamasker.Xrefsql.compareToIgnoreCase("y") == 0)  {
	  		String line = "\r\nTABLE:"+tablename+" LOOKUPSQL:"+sql;
	  		filef.appendFile(Datamasker.xreflogfile,line+"\r\n");
	        }
      		try    {
		    results = xrefselectstmt.executeQuery();
		    // Only the first matching row is used; a stored pair always wins over the newval
		    // passed in.
		    if (results.next())     {
			xrefval  = results.getString(1);
			// For "adabas" trailing spaces are stripped one at a time, so a stored "ABC  " is
			// returned as "ABC".
			if (xrefdb.DBMS.compareToIgnoreCase("adabas") == 0) {     //Strip trailing padding from Adabas string values
				int len = xrefval.length();
				while (xrefval.charAt(len-1) == ' ' ) {
					xrefval = xrefval.substring(0,len-1);
					len = len-1;
				}
			}
            if (Datamasker.diags > 2) Datamasker.processOutputs("Existing value found in xref returning "+xrefval);
			// A stored empty or null new value returns oldval, which at this point is the
			// normalised original, for example "<NULL>" or "987 Smith" for a prefixed key.
			if (DBMS.compareToIgnoreCase("oracle") == 0 && xrefval != null &&  xrefval.length() < 1) {
				return(oldval);	
			}
			if (xrefval  == null) return(oldval);
			// Stored dates are in yyyy-MM-dd; the column's dateformat is applied on the way out.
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
	  // Falling through to here means no row matched, since every found value has already been
	  // returned.
	  if (xrefval  == null) xrefval="";
      if (xrefval.length() < 1)     {
	  // IGNORE maps never insert: the not-found message names the refid and the row's key values,
	  // and the caller receives ignoreval if one is given (callers pass parm1) or else the
	  // original.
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
	  // The old value is stored encrypted when encryptxref is set, while newval is stored as
	  // given.
	  if (Datamasker.encryptxref)  {
	     oldval = randfunctions.encrypt(oldval, "XREF_ENCRYPTION_KEY", 254, colname);
	  }
  	// A "nextval" function replaces the masked value with the next number from the sequence named
  	// in parm1, so new pairs receive sequence numbers instead of the function's output.
  	if (function.compareToIgnoreCase("nextval") == 0) {
	   newval = randfunctions.NEXTVAL(parm1);
	}
	if (Datamasker.diags > 2) {Datamasker.processOutputs("refid:"+refid);Datamasker.processOutputs("oldval:"+oldval);Datamasker.processOutputs("newval:"+newval);}
  	try 	{
	  xrefupdatestmt.setString(1,refid);
	  xrefupdatestmt.setString(2,oldval);
	  xrefupdatestmt.setString(3,newval);
	  // Each insert is committed at once on the cross-reference connection, so the pair is visible
	  // to lookups on other connections straight away.
	  xrefupdatestmt.executeUpdate();
	       xrefdb.connection.commit();
	      } catch (SQLException ex1) {
		  String error = ex1.getMessage();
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
          			// The read-back value goes through the column dateformat just like a normal
          			// lookup result.
          			if (dateformat.length() > 0) retryval = convertDateFormat(retryval,coltype,dateformat);
			   	return(retryval);
		 	}
	   } // end else
	// With Xrefsql "y" the insert is also logged as literal SQL text, under the static table name
	// rather than tempCrossRefTable.
	if (Datamasker.Xrefsql.compareToIgnoreCase("y") == 0)  {
	  sql = "insert into "+Datamasker.CrossRefTable+"("+Datamasker.rx_ref_id+","+Datamasker.rx_old_value+","+Datamasker.rx_new_value+")"+" values('"+refid+"', '"+oldval+"', '"+newval+"')";
	  String line = "TABLE:"+tablename+" XREFSQL:"+sql;
	  filef.appendFile(Datamasker.xreflogfile,line+"\r\n");
	}
     }
	// Closes the lookup's result set; reaching here means a new pair was inserted.
	try {results.close();} catch (SQLException e) {
	   e.printStackTrace();
	}
	// The returned newval is converted from yyyy-MM-dd to the column's dateformat when one is set.
	if (dateformat.length() > 0) newval = convertDateFormat(newval,coltype,dateformat);
	return(newval);
}

// Sets the value for colname in place when an entry matches case-insensitively, otherwise appends
// one; the same vector is returned, so callers may ignore the result. Keeping one entry per name
// lets later passes overwrite values collected in the first pass.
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


// Returns the value stored for colname, matching case-insensitively, or null; a stored null and a
// missing column look the same to the caller.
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


// True when any map targets colname, ignoring case; a null name is never in a map.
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
	

    // Shared helper used for column positions, CSV splitting, type mapping, CLOB reading and
    // combined values throughout the masking pass.
    static genfunctions    genFunctions = new genfunctions();



    //-----------------------------------------------------------------------------------------------
    boolean isLinked(String colname, Vector maps) {
        //returns true if column is part of a linked column set.
        String dataCategory = "";
        // parm1 holds the column's data category and parm2 its number within a linked set; the
        // loop below finds the first map for colname and keeps its index so the later scans skip
        // it.
        String colno        = "";
        int foundindex = -1;
        for (int x = 0; x < maps.size(); x++) {
            columnMap map = (columnMap) maps.get(x);
            if (colname == null) {
                return false;
            }
            if (map.column.compareToIgnoreCase(colname) == 0) {
                dataCategory = map.parm1;
                colno        = map.parm2;
                foundindex   = x;
                break;
            }
        }
        //if this is linked...
        if (dataCategory.length() > 0) {
            //parm1 now contains the Datacategory to check.
            //eg: OE.100.size or CUSTOMER.100.column
            //now check all the maps for any other columns with same category
            int pos1 = dataCategory.indexOf(".");
            // With a dotted category "FILE.NUM.rest", the column is linked when another map has
            // the same FILE and a different NUM: "OE.100.size" and "OE.200.col" are linked, while
            // "OE.100.size" and "OE.100.col" are not. Maps whose parm1 has fewer than two dots are
            // passed over in the scan.
            if (pos1 > 0) {
                String file1 = dataCategory.substring(0, pos1);
                int pos2 = dataCategory.indexOf(".", pos1+1);
                // A category with only one dot, such as "OE.100", has no delimited number part and
                // is treated as unlinked.
                if (pos2 < 0) return false;
                String fileNumber1 = dataCategory.substring(pos1+1, pos2);

                for (int x = 0; x < maps.size(); x++) {
                    columnMap map = (columnMap) maps.get(x);
                    int pos3 = map.parm1.indexOf(".");
                    if (pos3 > 0) {
                        String file2 = map.parm1.substring(0, pos3);
                        int pos4 = map.parm1.indexOf(".", pos3+1);
                        if (pos4 > 0) {
                            String fileNumber2 = map.parm1.substring(pos3+1, pos4);
                            //dont want to look at itself
                            if (x != foundindex) {
                                if ((file1.compareToIgnoreCase(file2) == 0) && (fileNumber1.compareToIgnoreCase(fileNumber2) != 0)) {
                                    return true;
                                }
                            }
                        }
                    }
                }

            } else {
                //parm1 now contains the Datacategory to check.
                //eg: CUSTOMERID.100.column
                for (int x = 0; x < maps.size(); x++) {
                    // Without a dot, the column is linked when another map has the same category
                    // in parm1 and a different parm2: "CUSTOMERID" with parm2 "1" and "CUSTOMERID"
                    // with parm2 "2" form a linked set.
                    columnMap map = (columnMap) maps.get(x);
                    //dont want to look at itself
                    if (x != foundindex) {
                        if ((map.parm1.compareToIgnoreCase(dataCategory) == 0) && (map.parm2.compareToIgnoreCase(colno) != 0)) {
                            return true;
                        }
                    }
                }
            }
        }
        // Also returned when the column has no map or its map has an empty parm1.
        return false;
    }
    //-----------------------------------------------------------------------------------------------
    void runSQLfunctionStep(String SQL) {
        //runs each ;-separated statement, exiting on the first failure
        String[] sqls = SQL.split(";");
        // Statements are split at every ";" and blank pieces, such as the one after a trailing ";
        // ", are skipped; the first statement whose Update returns a negative count ends the run.
        for (int x = 0; x < sqls.length; x++) {
            String sql = sqls[x];
            if (sql.trim().length() >= 1) {
                Datamasker.processOutputs("Exectuting SQLFUNCTION update sql...");
                Datamasker.processOutputs("SQL:" + sql);
                if (db.Update(sql, false) < 0) {
                    Datamasker.processOutputs(Datamasker.formatMessage("m0198-SQLErr", sql));
                    Datamasker.processErrors(Datamasker.formatMessage("m0198-SQLErr", sql));
                    System.exit(1);
                }

            }
        }

    }
    //-----------------------------------------------------------------------------------------------
    Vector<String> getSQLFunctionColumns(Vector maps, String parm1, coldata[] cols) {
        //scan all the columns on a table and see what is referenced in the parm1 of the SQLFUNCTION 
        Vector<String> columns = new Vector<String>();

        int pos = 0;
        parm1 = randfunctions.expandSpecialChars(parm1);
        //loop over the columns
        //if it is in the SQLFUNCTION Parm1 and also not already in the maps then add add it to the list.
        for (int c = 0; c<cols.length; c++) {
            coldata col = cols[c];
            String colname = col.colname;
            String coltype = col.typename;
            String test = " " + colname + " ";
            // A column counts as referenced only when it appears with a space on each side,
            // ignoring case: parm1 "upper( NAME )" finds NAME, but "upper(NAME)" does not.
            pos = parm1.toLowerCase().indexOf(test.toLowerCase());
            if (pos > -1) {
                //check if it is already a map, if not addelement
                //we dont want to mess with SQL Function columns that have been specified as columns in MAP
                if (! isInMap(colname, maps)) {
                    // Columns that already have their own map are left out, so each such column is
                    // selected through its own map and not added again here.
                    columns.addElement(colname);
                }
            }
        }
        // Returned names keep the metadata spelling from cols, in table column order.
        return columns;
    }
    //-----------------------------------------------------------------------------------------------
    @SuppressWarnings("deprecation")
    void setupdate(PreparedStatement updatestmt, String dataname, String valasstring, Object val, Object ValObject, int precision, int colsize, String column, String function, int updateindex, String coltype, String xrefident, Object orig, String notes, String dateformat)  throws SQLException  {
        // Binds one value to parameter updateindex, picking the setter from dataname, the Java
        // class name of the original value or one derived from the column type. The type branches
        // are tested one after another; dataIsSet only guards the second CLOB branch and the final
        // setObject fallback. Nothing is bound when Datamasker.doDBUpdates is false.
        int pos = 0;

        boolean dataIsSet = false;
        if (Datamasker.doDBUpdates) {


            // Decimal values go through three steps on their text: exponent expansion, fraction
            // trimming by precision, and a width check on the integer digits.
            if (dataname.compareToIgnoreCase("java.math.BigDecimal") == 0) {

                BigDecimal temp = null;

                if (val != null) {
                    //an exponent in the value is expanded back to plain decimal form
                    //if exponent negative the move decimal left side exponent spots
                    //if exponent positive then move decimal right side exponent spots
                    int posE      = valasstring.indexOf("E");
                    if (posE > 0) {
                        String exponent = valasstring.substring(posE+1);
                        int exp = 0;
                        if (exponent.length() > 0) {
                            exp = Integer.parseInt(exponent);
                        }

                        valasstring = valasstring.substring(0, posE);
                        pos = valasstring.indexOf(".");
                        if (pos> 0) {
                            String left  = valasstring.substring(0, pos);
                            String right = valasstring.substring(pos+1);

                            if (exp < 0) {
                                //pad left side with zeros
                                while (left.length() < (-1 * exp)) {
                                    left = "0" + left;
                                }    
                            }
                            while (right.length() < exp) {
                                right = right + "0";
                            }
                            if (exp > 0) {
                                valasstring = left;
                                int j = 0;
                                for (j = 0; j < exp; j++) {
                                    //move value from right to left
                                    valasstring = valasstring + right.substring(j, j+1);
                                }    
                                if (j < right.length()) {
                                    valasstring = valasstring + "." + right.substring(j);
                                }
                            } else {
                                valasstring = "0." + left + right;
                            }    
                        }
                    }
                    // A precision below 1 keeps only the integer part, so "12.75" becomes "12"; a
                    // positive precision truncates the fraction without rounding, so precision 1
                    // gives "12.7".
                    if (precision <1) {
                        //test if contains . 
                        pos = valasstring.indexOf(".");
                        if (pos > 0) {
                            val = valasstring.substring(0, pos);
                        }
                    }
                    if (precision > 0) {
                        //test if contains . 
                        pos = valasstring.indexOf(".");
                        if (pos > 0) {
                            String left  = valasstring.substring(0, pos+1);
                            String right = valasstring.substring(pos+1, valasstring.length());
                            if (right.length() > precision ) {
                                right = right.substring(0, precision);
                            }
                            val = left + right;
                        }
                    }
                    // The width check counts the characters before the point, a minus sign
                    // included; with colsize 5 the value "123456.7" has six and ends the run with
                    // the value, column, function and width reported.
                    String numvalue = "";
                    if (val != null) {
                        numvalue = val.toString();
                    }
                    pos = numvalue.indexOf(".");
                    if (pos > -1 ) {
                        numvalue = numvalue.substring(0, pos);
                    }
                    if (numvalue.toString().length() > colsize) {
                        Datamasker.processOutputs(Datamasker.formatMessage("m0339-wide"), ID);
                        Datamasker.processErrors(Datamasker.formatMessage("m0339-wide"), ID);

                        Datamasker.processOutputs(Datamasker.formatMessage("m0340-MaskVal", val.toString()), ID);
                        Datamasker.processErrors(Datamasker.formatMessage("m0340-MaskVal", val.toString()), ID);

                        Datamasker.processErrors(Datamasker.formatMessage("m0075-ColumnHeader", column), ID);
                        Datamasker.processErrors(Datamasker.formatMessage("m0076-FunctionHeader", function), ID);
                        Integer SIZE = new Integer(colsize);
                        Datamasker.processErrors(Datamasker.formatMessage("m0133-ColWidth", SIZE.toString()), ID);
                        System.exit(1);
                    }

                    // The text is parsed into a BigDecimal; anything that is not a number is
                    // reported as such and ends the run.
                    try {
                        temp = new BigDecimal(val.toString());
                        updatestmt.setBigDecimal(updateindex, temp);
                    } catch (Exception ex) {
                        Datamasker.processOutputs(Datamasker.formatMessage("m0416-ValNotNumeric", val.toString(), column));
                        Datamasker.processErrors(Datamasker.formatMessage("m0416-ValNotNumeric", val.toString(), column));

                        Datamasker.processOutputs(Datamasker.formatMessage("m0340-MaskVal",val.toString()));
                        Datamasker.processErrors(Datamasker.formatMessage("m0340-MaskVal",val.toString()));
                        System.exit(1);
                    }
                } else {
                    // A failing setNull is reported and processing continues.
                    try {
                        updatestmt.setNull(updateindex, java.sql.Types.NUMERIC);
                    } catch (SQLException s) {
                        Datamasker.processOutputs(Datamasker.formatMessage("m0341-SetNULL", column), ID);
                        Datamasker.processOutputs(s.getMessage(), ID);
                    }
                }
                dataIsSet = true;
            }    

            // Long and BigInteger values drop any fractional part before parsing, so "42.9" is
            // bound as 42.
            if ((dataname.compareToIgnoreCase("java.lang.Long") == 0) || (dataname.compareToIgnoreCase("java.math.BigInteger") == 0)) {

                Long temp = null;


                if (val != null) {


                    String longvalue = val.toString();

                    //drop any decimal part
                    int intpos = longvalue.indexOf(".");
                    if (intpos > 0 ) {
                        longvalue = longvalue.substring(0, intpos);
                    }

                    Long longval =  new Long(longvalue);
                    updatestmt.setLong(updateindex, longval);		
                    dataIsSet = true;
                } else {
                    updatestmt.setNull(updateindex, java.sql.Types.BIGINT);
                    dataIsSet = true;
                }
            }		

            // Integer values drop their fraction and, read as a long first, are capped at the int
            // maximum: "3000000000" is bound as 2147483647. For a "smallint" column the cap is
            // 32767 and the value is bound with setShort.
            if (dataname.compareToIgnoreCase("java.lang.Integer") == 0) {

                Integer temp = null;


                if (val != null) {


                    String intvalue = val.toString();

                    //drop any decimal part
                    int intpos = intvalue.indexOf(".");
                    if (intpos > 0 ) {
                        intvalue = intvalue.substring(0, intpos);
                    }
                    Long testlong = new Long(intvalue);
                    //clamp to the largest int
                    if (testlong > 2147483647) {
                        //assume value meaningless anyway
                        intvalue = "2147483647";
                    }
                    if (coltype. compareToIgnoreCase("smallint") == 0) {
                        if (testlong > 32767) {
                            //assume value meaningless anyway
                            intvalue = "32767";
                        }
                        Integer integerval =  new Integer(intvalue);
                        short s = integerval.shortValue();

                        updatestmt.setShort(updateindex, s);                
                    } else {
                        Integer integerval =  new Integer(intvalue);
                        updatestmt.setInt(updateindex, integerval);
                    }
                } else {
                    updatestmt.setNull(updateindex, java.sql.Types.INTEGER);
                }
                dataIsSet = true;
            }	

            // Values for oracle.sql.Clob columns are bound as text: a String is used directly and
            // a Clob is read into a String first. An "xmltype" column gets an XMLType built on the
            // source connection; other columns get a session-duration temporary CLOB created on
            // the statement's connection and filled from position 1.
            if (dataname.compareToIgnoreCase("oracle.sql.Clob") == 0) {
                if (ValObject == null ) {
                    updatestmt.setNull(updateindex, java.sql.Types.CLOB);
                } else {
                    CLOB tempclob = CLOB.createTemporary(updatestmt.getConnection(), false, CLOB.DURATION_SESSION);
                    String clobstring = "";
                    String valClass = ValObject.getClass().getName();
                    if (valClass.compareToIgnoreCase("java.lang.string")==0) {
                        clobstring = ValObject.toString();
                    } else {
                        clobstring = genFunctions.clobToString((java.sql.Clob)ValObject);
                    }
                    if (coltype.compareToIgnoreCase("xmltype")==0) {
                        XMLType xt=null;
                        xt= XMLType.createXML(db.connection , clobstring);
                        try {
                            updatestmt.setObject(updateindex, xt);
                        } catch (SQLException ex) {
                            Datamasker.processOutputs(ex.getMessage(), ID);
                            System.exit(1);
                        }
                    } else {
                        try {
                            tempclob.setString(1, clobstring);
                        } catch (SQLException ex) {
                            Datamasker.processOutputs(ex.getMessage(), ID);
                            System.exit(1);
                        }    

                        updatestmt.setClob(updateindex, tempclob);
                    }
                    dataIsSet = true;
                }    
            }        

            // Other CLOB-like classes land here: java.sql.Clob, any name containing "clob" after
            // its first character, or the com.ibm.db2.jcc.b.dc class. With an original Clob
            // present, a jTDS Clob is passed through, a String on targets other than "db2" and
            // "db2400" is written into the original Clob object, those two targets get setObject,
            // and anything else is bound as a Clob; without an original the value goes in through
            // setObject.
            if (!dataIsSet && ((dataname.compareToIgnoreCase("java.sql.Clob") == 0) || 
                               (dataname.toLowerCase().indexOf("clob") > 0) || 
                               (dataname.compareToIgnoreCase("com.ibm.db2.jcc.b.dc") == 0))) {
                if (ValObject != null) {
                    if (orig != null) {
                        Clob c = (Clob)orig;
                        boolean processed = false;
                        String className = ValObject.getClass().getName();
                        //jTDS clobs are passed straight through
                        if  (dataname.compareToIgnoreCase("net.sourceforge.jtds.jdbc.ClobImpl") == 0) {
                            updatestmt.setObject(updateindex, ValObject);
                            processed = true;
                        }
                        if ((processed == false) && (className.compareToIgnoreCase("java.lang.string")== 0) && 
                           (dbms.compareToIgnoreCase("db2400") != 0) && (dbms.compareToIgnoreCase("db2") != 0)) {
                            c.setString(1, ValObject.toString());
                            processed = true;
                        }
                        if ((dbms.compareToIgnoreCase("db2400") == 0) || (dbms.compareToIgnoreCase("db2") == 0)) {
                            updatestmt.setObject(updateindex, ValObject);
                            processed = true;
                        }
                        if (processed == false) {
                            c = (Clob)ValObject;                    
                            updatestmt.setClob(updateindex, c);
                        }    
                    } else {
                        //no original clob, so set the value directly
                        updatestmt.setObject(updateindex, ValObject);
                    }    
                } else {
                    updatestmt.setNull(updateindex, java.sql.Types.CLOB);
                }
                dataIsSet = true;
            }        


            // Strings with notes "base64" are encoded again, mirroring the decode done when the
            // row was read, so the column keeps its encoded form.
            if (dataname.compareToIgnoreCase("java.lang.String") == 0) {
                if (val != null) {
                    String valstring = val.toString();
                    //special test
                    if (notes.trim().compareToIgnoreCase("base64") == 0 ) {
                        valstring = Base64.encodeBase64String(valstring.getBytes());
                    }
                    // Non-CLOB strings longer than colsize bytes in UTF-8 are cut to colsize
                    // bytes: with colsize 5, "Zürich" (7 bytes, ü taking two) becomes "Züri".
                    if (colsize > 0) {
                        //truncate to the column size in UTF-8 bytes unless the column is a clob
                        int test =0;
                        try {
                            test = valstring.getBytes("UTF8").length;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        if ((test > colsize) && (coltype.toLowerCase().indexOf("clob")<=-1)) {
                            try {
                                valstring = new String(valstring.getBytes("UTF8"), 0, colsize, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    updatestmt.setString(updateindex, valstring);
                } else {
                    updatestmt.setNull(updateindex, java.sql.Types.VARCHAR);        
                }
                dataIsSet = true;
            }
            // The date pattern defaults to yyyy-MM-dd. A map's dateformat is normalised letter by
            // letter, so "YYYY-MM-DD hh:mm:SS" becomes "yyyy-MM-dd HH:mm:ss": m turns into M
            // first, and ":MM" afterwards restores minutes that follow a colon.
            String parseformat = "yyyy-MM-dd";
            if (dateformat.length() > 0) {
                parseformat = dateformat;
               	//normalise mixed case pattern letters
                parseformat = randfunctions.replace (parseformat, "Y", "y");
                parseformat = randfunctions.replace (parseformat, "m", "M");
                parseformat = randfunctions.replace (parseformat, "D", "d");
                parseformat = randfunctions.replace (parseformat, "h", "H");
                parseformat = randfunctions.replace (parseformat, ":MM", ":mm");
                parseformat = randfunctions.replace (parseformat, "S", "s");

            }
            // For the "fixed" function the default is yyyyMMdd, and a given dateformat is used as
            // written, without the normalisation above.
            if (function.compareToIgnoreCase("fixed") == 0 ) {
                parseformat="yyyyMMdd";
                if (dateformat!=null) {
                    if (dateformat.length() > 0 ) {
                        parseformat = dateformat;
                    }
                }
            }
            // Timestamp values: a "fixed" value of at most 10 characters gets " 00:00:00"
            // appended, and any value longer than 10 characters is parsed with " HH:mm:ss" added
            // to the pattern, so "20240115" becomes "20240115 00:00:00" read as "yyyyMMdd
            // HH:mm:ss".
            if (dataname.compareToIgnoreCase("java.sql.Timestamp") == 0) {
                if (function.compareToIgnoreCase("fixed") == 0) {
                    //no time is passed
                    if (val != null) {
                        if (val.toString().length() < 11) {
                            val = val+" "+"00:00:00";
                        }
                    }    
                }        

                if (val != null) {

                    // Any value longer than 10 characters is parsed with " HH:mm:ss" appended.
                    if (val.toString().length() > 10)  {
                        parseformat = parseformat + " HH:mm:ss";
                    }
                    Timestamp temp = null;
                    // String results are parsed with the pattern; a cross-referenced value is
                    // parsed from its text unless it is "<NULL>", which binds null. Without
                    // cross-reference a java.sql.Date is widened to a Timestamp and any other
                    // object is used as a Timestamp directly. Parse failures report the value and
                    // pattern and end the run.
                    if (ValObject.getClass().getName().compareToIgnoreCase("java.lang.string")==0) {
                        SimpleDateFormat df = new SimpleDateFormat(parseformat);	


                        Date tempdate = null;
                        try {
                            tempdate = df.parse(val.toString());
                        } catch (ParseException e) {
                            Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr", val.toString(), function), ID);
                            Datamasker.processOutputs(Datamasker.formatMessage("m0342-Dateformat", parseformat), ID);
                            Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr", val.toString(), function), ID);
                            System.exit(1);
                        } 
                        temp = new Timestamp(tempdate.getTime());
                    } else {
                        if (xrefident.length() > 0) {
                            if (val.toString().compareToIgnoreCase("<NULL>") == 0) {
                                updatestmt.setNull(updateindex, java.sql.Types.TIMESTAMP);
                            } else {    
                                SimpleDateFormat df = new SimpleDateFormat(parseformat);
                                Date tempdate = null;
                                try {
                                    tempdate = df.parse(val.toString());
                                } catch (ParseException e) {
                                    Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr", val.toString(), function), ID);
                                    Datamasker.processOutputs(Datamasker.formatMessage("m0342-Dateformat", parseformat), ID);
                                    Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr", val.toString(), function), ID);
                                    System.exit(1);
                                } 

                                temp = new Timestamp(tempdate.getTime());
                            }    
                        } else {    
                            if (ValObject.getClass().getName().compareToIgnoreCase("java.sql.Date")==0) {

                                Date tempdate = null;
                                tempdate = (java.sql.Date) ValObject;
                                temp = new Timestamp(tempdate.getTime());
                            } else {    
                                temp = (Timestamp)ValObject;

                            }    
                        }   
                    }    
                    updatestmt.setTimestamp(updateindex, temp);
                    dataIsSet = true;
                } else {
                    updatestmt.setNull(updateindex, java.sql.Types.TIMESTAMP); 
                    dataIsSet = true;
                }
            }

            // Date values: a Timestamp is reduced to its text; a String is parsed only for
            // "fixed", otherwise ValObject must already be a java.sql.Date. A "year" column is
            // bound as the year number, so 2024-01-15 is written as 2024.
            if (dataname.compareToIgnoreCase("java.sql.Date") == 0) {

                java.sql.Date temp = null;

                if (val != null) {
                    //timestamps are handled through their string form
                    if (val.getClass().getName().compareToIgnoreCase("java.sql.timestamp")==0) {
                        String tempstring = val.toString();
                        val = tempstring;
                    }

                    if (val.getClass().getName().compareToIgnoreCase("java.lang.string")==0) {
	
                        if (function.compareToIgnoreCase("fixed") == 0) {
                            SimpleDateFormat df = new SimpleDateFormat(parseformat);
                            Date tempdate = null;
                            try {
                                tempdate = df.parse(val.toString());
                            } catch (ParseException e) {
                                Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr", val.toString(), function), ID);
                                Datamasker.processOutputs(Datamasker.formatMessage("m0342-Dateformat", parseformat), ID);
                                Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr", val.toString(), function), ID);
                                System.exit(1);
                            } 
                            temp = new java.sql.Date(tempdate.getTime());
                        } else {
                            temp = (java.sql.Date)ValObject;
                        }    
                    } else {
                       	temp = (java.sql.Date)ValObject;
                    }    
                    if (coltype.compareToIgnoreCase("year") == 0) {
                       	Calendar calendar = Calendar.getInstance();
                       	calendar.setTime(temp);
                       	updatestmt.setInt(updateindex, calendar.get(Calendar.YEAR));
                    } else {
                       	updatestmt.setDate(updateindex, temp);
                    }
                    dataIsSet = true;
                } else {
                    updatestmt.setNull(updateindex, java.sql.Types.DATE);        
                    dataIsSet = true;
                }
            }
            // For binary columns only a "sqlserver" source is handled here, streaming the file
            // that val refers to; other databases fall through to setObject.
            if ((dataname.compareToIgnoreCase("java.sql.Blob") == 0) || (dataname.equalsIgnoreCase("[B"))) {
                if (db.DBMS.compareToIgnoreCase("sqlserver") == 0) {
                    File f = (File)val;

                    FileInputStream inStream = null;
                    try {
                        inStream = new FileInputStream(f);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    updatestmt.setBinaryStream(updateindex, inStream);
                    dataIsSet       = true;
                }
            }
            // Any type not handled above is bound with setObject; a null needs an SQL type, FLOAT
            // for java.lang.Float and OTHER for everything else.
            if (dataIsSet == false ) {
                //floats need a typed null
                if (val != null) {
                    updatestmt.setObject(updateindex, val);
                } else {
                    if ( dataname.compareToIgnoreCase("java.lang.float") == 0 ) {
                        updatestmt.setNull(updateindex, java.sql.Types.FLOAT);
                    } else {
                        updatestmt.setNull(updateindex, java.sql.Types.OTHER);            
                    }
                }    
            }
        }
    }



    //-----------------------------------------------------------------------------------------------
    public String readInputStream(InputStream es) {
        // Reads the stream line by line with the platform default charset and joins the lines
        // without a separator, so "a\nb" comes back as "ab".
        InputStreamReader is   = new InputStreamReader(es);
        StringBuilder     sb   = new StringBuilder();
        BufferedReader    br   = new BufferedReader(is);
        String            read = null;

        try {
            read = br.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }

        while(read != null) {
            sb.append(read);
            try {
                read = br.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }   
    //-----------------------------------------------------------------------------------------------
    private static String getTableColType(String column, coldata[] cols) {
        //returns the type name of the named column, or an empty string if not found
        for (int x = 0; x < cols.length; x++) {
            // Linear, case-insensitive scan of the table's columns; an empty string means the name
            // was not found.
            coldata col = cols[x];
            if (col.colname.compareToIgnoreCase(column) == 0) {
                return col.typename;
            }
        }
        return "";
    }
    // True when current appears at or after the first COMBINEVALS map in list order: for maps [A,
    // COMBINEVALS X, B], B and the COMBINEVALS map qualify and A does not.
    boolean partOfCombined(Vector<columnMap> maps, columnMap current) {
        boolean combined = false;
        for (int x = 0; x < maps.size(); x++) {
            columnMap map = maps.elementAt(x);
            if (map.function.compareToIgnoreCase("COMBINEVALS") == 0) {
                combined = true;
            }
            if (combined == true) {
                if (map.equals(current) == true) {
                    return true;
                }
            }
        }
        return false;
    } 
						

	/* Process a set of batch updates at the same time for the given table	*/
	/* This is where the update is actually performed						*/
	/* @param Vector<columnMap> maps - columns to mask						*/
	/* @param tablename														*/
	/* @param dbms - Database Engine Name									*/
	/* @param primcols - Primary key columns								*/
	/* @param canCommit - commit flag										*/
	/* @param doAudit - true if auditing is required   						*/
	
	@SuppressWarnings({ "unchecked" })
	public Vector batchPreparedMasking(Vector maps, String tablename, String dbms, ArrayList primcols, boolean canCommit, boolean doAudit)
	{
		if (Datamasker.diags > 0) genFunctions.methodNameDiags("Thread:" + ID);
		// Identifier of this call's row in the control table; assigned from the shared
		// Datamasker.SrcControlID on the first commit and used by every later control update.
		int controlid = 0;															// Counter for control id
		// Ensures the null-key-value message is written at most once per call, however many rows
		// have a null key.
		boolean m0440Written = false;
		Process proc = null;
		DesEncrypter encrypter = null;
		
		FileInputStream FStream = null;

		String auditstring = "";

		String startMessage = "";
		// Recorded as rc_start in the control table.
		long startTime = System.currentTimeMillis();
		startMessage = Datamasker.formatMessage("m0432-thread", ID, Datamasker.getdispTime());
		Datamasker.processOutputs(startMessage);

		// Both connections go back to the pool through addToPools only when the method reaches its
		// end.
		db = Datamasker.getsourceConnection(ID);										// Get Connections from connection Pool
		xrefdb = Datamasker.getxrefConnection(ID);

		// In script mode ("s") the per-table file is deleted first, since statements are appended
		// to it row by row.
		if (Datamasker.DBUpdates.compareToIgnoreCase("s") == 0)
		{
			File tempfile = new File(tablename + "_update.sql");
			if (tempfile.exists())  tempfile.delete();
		}

		// Collects set-based UPDATE statements for sqlfunction maps with parm2 "Y"; they run once
		// after every group has been processed.
		String sqlfunctionSQL = "";

		// Full column metadata of the table, used to find the columns that sqlfunction expressions
		// refer to and to look up types for hash columns.
		coldata cols[] = db.gettablecols(null, Datamasker.defaultschema, tablename, null); // Get column details

		Vector <Vector<columnMap>> allmaps = new Vector <Vector<columnMap>>();							// Vector to hold masking details - original
		Vector <columnMap> submap = new Vector <columnMap>();							// Duplicate Vector to hold masking details       
		String function = "";

		String updateTableSQL = "";

		String functionSequence = "";
		
		boolean isSubstrLengthProvided = true;            // check if length parameter provided for substring column conversion

		// Splits the maps into groups, starting a new group at each "where" map: [A, B, WHERE w1,
		// C, WHERE w2, D] gives [A, B], [WHERE w1, C] and [WHERE w2, D]. Each group becomes its
		// own SELECT and UPDATE pass over the table, filtered by the where map it starts with.
		for (int p = 0; p < maps.size(); p++)										// Check for where col
		{
			columnMap tempmap = (columnMap) maps.get(p);
			function = tempmap.function;

			if (function.compareToIgnoreCase("where") == 0)
			{
				if (submap.size() > 0)
				{
					allmaps.addElement(submap);
					submap = new Vector <columnMap>();
				}

				submap.addElement(tempmap);
			}
			else submap.addElement(tempmap);
		}
			
		if (submap.size() > 0) allmaps.addElement(submap);

		String SQL = "";
		String updatesql = "";
		String column = "";
		String wheresql = "";

		PreparedStatement selectstmt = null;
		PreparedStatement updatestmt = null;
		ResultSet results = null;

		HashMap seedlist = null;

		// For each HASHLOV column, the columns whose row values are concatenated into its hash
		// input.
		HashMap <String, Vector <String>> hashlovmaps = new HashMap <String, Vector <String>>();

		String parm1 = "";       String parm2= "";         String parm3= "";          String parm4= "";                   // Parms from function string
		String dateformat = "";  String preformat =""; 

		String keepnulls = "";
		String coltype = "";
		String xpath = "";
		String Colsize = "";
		String overidesql = "";
		String notes = "";

		// Restart flag column; a map with restart_col set overrides it, and the last such map in a
		// group wins.
		String restartcol = Datamasker.restartcol;

		int colsize = 0;

		int substrstart = 0;
		int substrlength = 0;

		int combinesubstrstart = 0;
		int combinesubstrlength = 0;

		int precision = 0;

		int pos = 0;

		ArrayList replacelist = null;

		Vector <columnData> origvals = new Vector <columnData>();
		Vector <columnData> maskedvals = new Vector <columnData>();

		ArrayList uniquecols = null;

		boolean multipart = false;// Is the lov table in multiple parts

		boolean wherefunction = false;

		int seedindex = -1;

		Object val = null;

		// Columns whose masked values were cut to fit, one entry per table and column; this is the
		// method's return value.
		Vector <truncateCol> truncatecolumns = new Vector <truncateCol>();

		String crossrefdent = "";

		// One full select-mask-update pass per map group.
		for (int y = 0; y < allmaps.size(); y++)												// main loop round column maps
		{
			int counter = 0;	
			int rowcount = 0;
			int resultcounter = 0;
			// Decides whether the source connection without Unicode support prepares and commits
			// this group's statements; it is not used when none exists, under diags 5, or when any
			// map or key column is nchar, nvarchar or ntext or any map uses xpath.
			boolean noUnicodeConnection = true;

			if (db.connectionNoUnicode == null) noUnicodeConnection = false;
			if (Datamasker.diags == 5) noUnicodeConnection = false;

			maps = allmaps.elementAt(y);

			genFunctions.countMultiFunctions(maps);

			// With FASTXREF, cross-referenced maps are dropped from this pass; a group left empty
			// or holding only its where map is skipped entirely.
			if (Datamasker.FASTXREF)						// Check for any remaining fastxref needs
			{
				Vector<columnMap> newmaps = new Vector <columnMap>();

				for (int x = 0; x < maps.size(); x++)
				{
					columnMap tempmap = (columnMap) maps.get(x);

					String testxref = tempmap.crossrefdent;

					if (testxref.length() <= 0) newmaps.addElement(tempmap);
				}

				if ((newmaps.size() == 1 && (newmaps.elementAt(0).function.compareToIgnoreCase("where") == 0)) || newmaps.size() < 1) continue;

				maps = newmaps;
			}

			// With FASTIGNORE, maps that are both IGNORE and cross-referenced are dropped, with
			// the same skip rule for an emptied group.
			if (Datamasker.FASTIGNORE)						// Check for any remaining fastignore needs
			{
				Vector<columnMap> newmaps = new Vector <columnMap>();

				for (int x = 0; x < maps.size(); x++)
				{
					columnMap tempmap = (columnMap) maps.get(x);
					String testxref = tempmap.crossrefdent;
					if (testxref.length() <= 0 || (tempmap.function.compareToIgnoreCase("IGNORE") != 0)) newmaps.addElement(tempmap);
				}

				if ((newmaps.size() == 1 && (newmaps.elementAt(0).function.compareToIgnoreCase("where") == 0)) || newmaps.size() < 1) continue;

				maps = newmaps;
			}

			// Later maps for a COMBINEVALS column are marked update "N": their values feed the
			// combined value and are not written on their own.
			for (int x = 0; x < maps.size(); x++)								// Mark combine values as already processed
			{
				columnMap tempmap1 = (columnMap) maps.get(x);
				
				if (tempmap1.function.compareToIgnoreCase("combinevals") == 0)
				{
					String comcol = tempmap1.column;

					for (int yy = x + 1 ; yy < maps.size(); yy++)
					{
						columnMap tempmap2 = (columnMap) maps.get(yy);	

						if (tempmap2.column.compareToIgnoreCase(comcol) == 0)
						{
							tempmap2.update = "N";
							maps.setElementAt(tempmap2, yy); 
						}
					}
				}
			}

			String combinecol = "";

			// Validation: a column may have only one function chain per group. funccount =
			// multifunctions + 1 skips the chain's own maps, so for a map with multifunctions 2 at
			// index 0 the duplicate search starts at index 3. Any later map for the same column
			// without xpath ends the run.
			for (int x = 0; x < maps.size(); x++)								// Loop round maps for the given table
			{
				String column1 = "";
				String function1 = "";
				String xpath1 = "";

				int funccount = 0;

				columnMap tempmap1 = (columnMap) maps.get(x);

				column1 = tempmap1.column;
				function1 = tempmap1.function;
				xpath1 = tempmap1.xpath;
				funccount = tempmap1.multifunctions + 1;

				if (tempmap1.restart_col != null)
				{
					if (tempmap1.restart_col.length() > 0) restartcol = tempmap1.restart_col;
				}

				if (tempmap1.update.compareToIgnoreCase("N") != 0)		// Only process not marked as update = N
				{
					if (tempmap1.function.compareToIgnoreCase("combinevals") == 0) combinecol = column1;	// Dont check combine vals twice

					else if (tempmap1.function.compareToIgnoreCase("where") != 0)
					{
						for (int h = x + funccount; h < maps.size(); h++)					// Loop round to check for same column
						{
							String column2 = "";
							String function2 = "";
							String xpath2 = "";

							columnMap tempmap2 = (columnMap) maps.get(h);

							column2 = tempmap2.column;
							function2 = tempmap2.function;
							xpath2 = tempmap2.xpath;

							if (column1.compareToIgnoreCase(column2) == 0 && xpath2.length() < 1)
							{
								Datamasker.processOutputs(Datamasker.formatMessage("m0332-SameTable", tablename, ID));
								Datamasker.processErrors(Datamasker.formatMessage("m0332-SameTable", tablename, ID));
								Datamasker.processOutputs(Datamasker.formatMessage("m0075-ColumnHeader", column1, ID));
								Datamasker.processOutputs(Datamasker.formatMessage("m0076-FunctionHeader", function2, ID));
								System.exit(1);
							}
						}
					}
				}
			}

			// The SELECT and UPDATE are built side by side; allcols records the SELECT's columns
			// and updatecols the UPDATE's SET placeholders.
			SQL = "select ";															// build up select SQL
			updatesql = "update ";														// and update SQL												
					
			if (Datamasker.defaultschema != null)
			{
				// A table name with a partition clause keeps the clause outside the quotes: "EMP
				// partition(p1)" in schema S becomes "S"."EMP" partition(p1).
				pos = tablename.indexOf("partition(");								// Check for partition clause
				if (pos > 0)
				{
					String tab = tablename.substring(0, pos);
					String part = tablename.substring(pos, tablename.length());
					tab = tab.trim();
					updatesql += "\"" + Datamasker.defaultschema + "\".\"" + tab + "\" "+ part;
				}
				else 
				{
					// For "mysql" and "MARIADB" names are left unquoted; other databases get
					// double-quoted identifiers, which standard SQL matches case-sensitively.
					if (dbms.equalsIgnoreCase("mysql") || dbms.equalsIgnoreCase("MARIADB"))
					{
						updatesql += Datamasker.defaultschema + "." + tablename + "";
					}
					else updatesql += "\"" + Datamasker.defaultschema + "\".\"" + tablename + "\"";
				}
			}
			else
			{
				pos = tablename.indexOf("partition(");								// Check for partition clause
				if (pos > 0)
				{
					String tab = tablename.substring(0, pos);
					String part = tablename.substring(pos, tablename.length());
					tab = tab.trim();
					updatesql += "\"" +tab + "\" "+ part;
				}
				else 
				{
					if (dbms.equalsIgnoreCase("mysql") || dbms.equalsIgnoreCase("MARIADB")) updatesql += tablename;
					else updatesql += "\"" + tablename + "\"";
				}
			}

			// COMBINEVALS target columns seen so far in the build loop.
			Vector<String> combinecols = new Vector<String>();

			// The first SET placeholder is written with " SET " and later ones with only the
			// column, each followed by a comma that is trimmed at the end.
			boolean setdone = false;

			// The position of a name here is its column number in the result set, so every
			// addition to SQL must be matched by one addElement in the same order.
			Vector<String> allcols = new Vector<String>();			// Holds the cols included in the SQL string
			Vector<String> lov1cols = new Vector<String>();			// Holds the update cols for an lov1 type lov
			// The order must match the order of SET placeholders, since getColumnIndex over this
			// vector gives each column's parameter index.
			Vector<String> updatecols = new Vector<String>();		// Holds just the update cols
			Vector<String> subcols = new Vector<String>();			// Holds subselect cols
			Vector <String> sqlcolumns = new Vector<String>();

			String update = "";

			int sqlfunccount = 0;

			// HASHLOV columns are linked when parm2 has two dots or isLinked says so. Hash inputs
			// come from parm3 as a CSV list when it is given; otherwise an unlinked column hashes
			// its own value, and a linked one uses the column getHashlovParm3 finds for its
			// category, falling back to itself.
			for (int p = 0; p < maps.size(); p++)									// Need to check maps for hashlov in parameter 3 cols rather than columm being processed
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

					pos = parm2.indexOf(".");
					if (pos > 0)
					{	
						pos = parm2.indexOf(".", pos+1);
						if (pos > -1) linked = true;

					}
					else linked = isLinked(column, maps);	

					Vector<String> hashcols = new Vector <String>();

					if (!linked)
					{
						if (parm3.length() > 0)
						{
							hashcols = genFunctions.splitCSVline(parm3);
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
							hashcols = genFunctions.splitCSVline(parm3);
							hashlovmaps.put(column, hashcols);
						}
						else
						{
							String hashcol = genFunctions.getHashlovParm3(maps, parm1);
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

			for (int p = 0; p < maps.size(); p++)									// Loop round maps to build up sql select statement ************************
			{	
				columnMap tempmap = (columnMap) maps.get(p);	
	
				column = tempmap.column;
				function = tempmap.function;
				parm1 = tempmap.parm1;
				parm2 = tempmap.parm2;
				parm3 = tempmap.parm3;
				parm4 = tempmap.parm4;
				xpath = tempmap.xpath;
				update = tempmap.update;

				if (update == null)update = "";

				crossrefdent = tempmap.crossrefdent;
				overidesql = tempmap.overidesql;

				// Unicode column types need the Unicode connection.
				if (tempmap.coltype.toLowerCase().indexOf("nchar") > -1 ||
					tempmap.coltype.toLowerCase().indexOf("nvarchar") > -1 ||
					tempmap.coltype.toLowerCase().indexOf("ntext") > -1) noUnicodeConnection = false;

				if (!(xpath == null))
				{
					if (xpath.length() > 0) noUnicodeConnection = false;
				}

				precision = tempmap.precision;

				boolean iscombinecol = false;

				// A COMBINEVALS target column is selected only through its COMBINEVALS map; later
				// maps for it skip the duplicate check.
				for (int cc = 0; cc < combinecols.size(); cc++)
				{
					if (column.compareToIgnoreCase(combinecols.elementAt(cc)) == 0 && function.compareToIgnoreCase("COMBINEVALS") != 0) iscombinecol = true;
				}

				if (function.compareToIgnoreCase("DELETE") != 0)
				{ 
					// A sqlfunction with parm2 "Y" runs as one set-based statement instead of per
					// row: column NAME with parm1 "upper(NAME)" in schema S and table T gives
					// update S."T" set NAME = upper(NAME); . On "oracle" a parm3 of 4 adds a
					// parallel hint for alias a, and keepnulls "Y" adds where NAME is not null.
					if (function.compareToIgnoreCase("sqlfunction") == 0 && parm2.compareToIgnoreCase("Y") == 0)
					{
						sqlfunctionSQL += "update ";
						if (parm3.length() > 0 && dbms.compareToIgnoreCase("oracle") == 0) sqlfunctionSQL += "/*+ parallel(a, " + parm3 + ") */ ";
						if (Datamasker.defaultschema != null) sqlfunctionSQL += Datamasker.defaultschema + ".\"" + tablename + "\"";

						if (parm3.length() > 0 && dbms.compareToIgnoreCase("oracle") == 0) sqlfunctionSQL += " a ";

						sqlfunctionSQL += " set " + column + " = " + parm1;

						if (tempmap.keepnulls.compareToIgnoreCase("Y") == 0) sqlfunctionSQL += " where " + column + " is not null";

						sqlfunctionSQL += "; ";
					}
					else if (function.compareToIgnoreCase("TRUNCATE") != 0)				// Dont want truncates
					{
						// The where text replaces wheresql for this group.
						if (function.compareToIgnoreCase("where") == 0)
						{
							wheresql = parm1;
						}
						else
						{
							if (function.compareToIgnoreCase("COMBINEVALS") == 0) combinecols.addElement(column);

							if (!iscombinecol)
							{
								boolean colprocessed = false;
	
								// A column already in updatecols is skipped, with two exceptions:
								// a column first added as the driving column of an lov1 map may be
								// processed once more, and use_masked_values "Y" allows a repeat
								// unless the map uses xpath.
								for (int s = 0; s < updatecols.size(); s++)
								{
									if ((updatecols.elementAt(s)).toString().compareToIgnoreCase(column) == 0)
									{
										boolean lov1col = false;
										for (int z = 0; z < lov1cols.size(); z++)
										{
											if ((lov1cols.elementAt(z)).toString().compareToIgnoreCase(column) == 0)
											{
												lov1col = true;
												lov1cols.remove(z);
												break;
											}
										}
										if (!lov1col)
										{
											colprocessed = true;
											break;
										}
	
									}
								}
	
								boolean processed = (colprocessed && tempmap.use_masked_values.compareToIgnoreCase("Y") != 0);
	
								if (colprocessed && tempmap.xpath.length() > 0) processed = true;
	
								if (processed) continue;		// Skip is already processed
							}

							// HASHLOV1 needs its hash columns in overidesql; each must exist in
							// the table (columnExists ends the run otherwise) and is selected
							// once.
							if (function.compareToIgnoreCase("HASHLOV1") == 0)
							{
								if (overidesql.length() > 0) 
								{
									String hashcol = "";
									Vector <String> hashcols = genFunctions.splitCSVline(overidesql);
									for (int c = 0; c < hashcols.size(); c++)
									{
										hashcol = hashcols.elementAt(c);
										hashcol = hashcol.trim();
										hashcol = columnExists(tablename, hashcol);

										if (addColtoSQL(allcols, hashcol)) 
										{
											SQL +=  (hashcol) + ",";
											allcols.addElement(hashcol);
										}
									}
								}
								else
								{
									Datamasker.processOutputs(Datamasker.formatMessage("m0433a-hashlov1"));
									Datamasker.processOutputs(Datamasker.formatMessage("m0433b-hashlov1"));
									System.exit(1);
								}

							}

							// HASHLOV's parm3 columns are selected so their values can be hashed
							// for each row.
							if (function.compareToIgnoreCase("HASHLOV") == 0 && parm3.length() > 0) 
							{
								String hashcol = "";
								Vector <String> hashcols3 = genFunctions.splitCSVline(parm3);

								for (int c = 0; c < hashcols3.size(); c++)
								{
									hashcol = hashcols3.elementAt(c);
									hashcol = hashcol.trim();
									hashcol = columnExists(tablename, hashcol);
									if (addColtoSQL(allcols, hashcol)) 
									{
										SQL +=  (hashcol) + ",";
										allcols.addElement(hashcol);
									}
								}
							}

							String test = "";

							// CONCAT and MASKBELGIANID parms may name columns, optionally followed
							// by "~~" and more text, which is cut off before the check: "FIRST~~ "
							// is checked as FIRST. Parms that are not columns of the table are
							// treated as literals and not selected.
							if (function.compareToIgnoreCase("CONCAT") == 0 || function.equalsIgnoreCase("MASKBELGIANID"))
							{
								if (tempmap.use_masked_values.compareToIgnoreCase("Y") != 0)
								{
									String col1 = parm1;
									pos = col1.indexOf("~~");
									if (pos > 0) col1 = col1.substring(0, pos);
									test = columnExists2(tablename, col1);
									if (!(test == null))
									{
										if (addColtoSQL(allcols, col1)) 
										{
											SQL +=  (col1) + ",";
											allcols.addElement(col1);
										}
									}

									String col2 = parm2;
									pos = col2.indexOf("~~");
									if (pos > 0) col2 = col2.substring(0, pos);

									test = columnExists2(tablename, col2);
									if (!(test == null))
									{
										if (addColtoSQL(allcols, col2)) 
										{
											SQL +=  (col2) + ",";
											allcols.addElement(col2);
										}
									}

									String col3 = parm3;			
									pos = col3.indexOf("~~");
									if (pos > 0) col3 = col3.substring(0, pos);

									test = columnExists2(tablename, col3);
									if (!(test == null))
									{
										if (addColtoSQL(allcols, col3)) 
										{
											SQL +=  (col3) + ",";
											allcols.addElement(col3);	
										}
									}

									String col4 = parm4;
									pos = col4.indexOf("~~");
									if (pos > 0) col4 = col4.substring(0, pos);
									test = columnExists2(tablename, col4);
									if (!(test == null))
									{
										if (addColtoSQL(allcols, col4)) 
										{
											SQL += col4 + ",";
											allcols.addElement(col4);	
										}
									}						
								}

								// Parms that name unmapped columns are selected as well, also when
								// use_masked_values is "Y".
								if (!(isInMap(parm1, maps)))
								{
									test = columnExists2(tablename, parm1);
									if (!(test == null))
									{
										if (addColtoSQL(allcols, parm1)) 
										{
											SQL += parm1 +  ",";
											allcols.addElement(parm1);		
										}
									}
								}

								if (!(isInMap(parm2, maps)))
								{
									test = columnExists2(tablename, parm2);
									if (!(test == null))
									{
										if (addColtoSQL(allcols, parm2)) 
										{
											SQL += parm2 +  ",";
											allcols.addElement(parm2);		
										}
									}
								}

								if (!(isInMap(parm3, maps)))
								{
									test = columnExists2(tablename, parm3);
									if (!(test == null))
									{
										if (addColtoSQL(allcols, parm3)) 
										{
											SQL += parm3 +  ",";
											allcols.addElement(parm3);		
										}
									}
								}

								if (!(isInMap(parm4, maps)))
								{
									test = columnExists2(tablename, parm4);
									if (!(test == null))
									{
										if (addColtoSQL(allcols, parm4)) 
										{
											SQL += parm4 +  ",";
											allcols.addElement(parm4);		
										}
									}
								}
							}						

							// A cross-reference identifier such as "XREF(COLB)" or
							// "XREF(COLB,1,5)" names a column whose value feeds the
							// cross-reference key; that column is checked and selected.
							pos = crossrefdent.indexOf("(");
							if (pos > 0)
							{
								String crossrefcol = "";
								int pos2 = crossrefdent.indexOf(",");
								if (pos2 > 0) crossrefcol = crossrefdent.substring(pos + 1, pos2);
								else crossrefcol = crossrefdent.substring(pos + 1, crossrefdent.length());
								crossrefcol = randfunctions.replace(crossrefcol, ")", "");
								crossrefcol = crossrefcol.trim();

								crossrefcol = columnExists(tablename, crossrefcol);

								if (addColtoSQL(allcols, crossrefcol))
								{
									SQL += crossrefcol + ",";
									allcols.addElement(crossrefcol);					// add sub col to list of cols
								}
							}

							boolean processed = false;

							// A row-wise sqlfunction (parm2 not "Y") on source values selects
							// parm1 as an expression followed by the column, so the expression
							// value sits just before it. An expression containing "select" is
							// treated as a subquery, and the columns it references are selected
							// instead.
							if (function.compareToIgnoreCase("SQLFUNCTION") == 0 && parm2.compareToIgnoreCase("Y") != 0)
							{
								if (tempmap.use_masked_values.compareToIgnoreCase("Y") != 0)
								{
									if (parm1.toLowerCase().indexOf("select") < 0)
									{
										sqlfunccount++;
										if (column.compareToIgnoreCase("rowid") == 0)
										{
											SQL += parm1 +  "," + column + ","; 
										}
										else SQL += parm1 +  ",\"" + column + "\","; 
										allcols.addElement(parm1);
										allcols.addElement(column);

										if (update.compareToIgnoreCase("N") != 0)	
										{
											if (!setdone)
											{
												if (dbms.equalsIgnoreCase("mysql") || dbms.equalsIgnoreCase("MARIADB")) updatesql += " SET " + column + " = ?,";
												else updatesql += " SET \"" + column + "\" = ?,";
												setdone = true;
											}
											else
											{		
												if (dbms.equalsIgnoreCase("mysql") || dbms.equalsIgnoreCase("MARIADB")) updatesql += column + " = ?,";
												else updatesql += "\"" + column + "\" = ?,";
											}
										}
									}
									else
									{
										subcols = genFunctions.getColumnsFromSQL(parm1, tablename);
										for (int a = 0; a < subcols.size(); a++)							// Build arraylist of sub select columns
										{
											String subcol = (String)subcols.elementAt(a);
											if (addColtoSQL(allcols, subcol))
											{
												SQL += subcol +  ",";
												allcols.addElement(subcol);					// add sub col to list of cols
											}
										}

										if (addColtoSQL(allcols,column))							// Add update col if required
										{
											if (column.compareToIgnoreCase("rowid") == 0)
											{
												SQL += "" + column + ","; 	
											}
											else if (Datamasker.db.DBMS.equalsIgnoreCase("mysql") || Datamasker.db.DBMS.equalsIgnoreCase("MARIADB")) SQL += column + ","; 
											else SQL += "\"" + column + "\","; 
											allcols.addElement(column);					// add update col to list of cols
										}

										if (update.compareToIgnoreCase("N") != 0)	
										{
											if (!setdone)
											{
												if (dbms.equalsIgnoreCase("mysql") || dbms.equalsIgnoreCase("MARIADB")) updatesql += " SET " + column + " = ?,";
												else updatesql += " SET \"" + column + "\" = ?,";
												setdone = true;
											}
											else
											{		
												if (dbms.equalsIgnoreCase("mysql") || dbms.equalsIgnoreCase("MARIADB"))updatesql += column + " = ?,";
												else updatesql += "\"" + column + "\" = ?,";
											}
										}
									}
									processed = true;
								}
								else
								{
									// With use_masked_values "Y" the function is evaluated later
									// from masked values, so only the columns it refers to are
									// selected here; the column itself and its SET placeholder
									// come from the generic step below.
									sqlcolumns = getSQLFunctionColumns(maps, parm1, cols);	// Get colunms in sqlfunction not already in list
									for (int ss = 0; ss < sqlcolumns.size(); ss++)
									{
										String sqlcolumn = sqlcolumns.elementAt(ss);
										if (addColtoSQL(allcols,sqlcolumn))
										{
											// On "oracle" and "oraclerac", xmltype columns are
											// selected through getClobVal() so they arrive as CLOB
											// text.
											if (dbms.compareToIgnoreCase("oracle") != 0 && dbms.compareToIgnoreCase("oraclerac") != 0)
											{
												if (sqlcolumn.compareToIgnoreCase("rowid") == 0)
												{
													SQL += "" + sqlcolumn + ",";
												}
												else if (dbms.equalsIgnoreCase("mysql") || dbms.equalsIgnoreCase("MARIADB")) SQL += sqlcolumn + ",";
												else SQL += "\"" + sqlcolumn + "\",";												
											}
											else
											{
												if (tempmap.coltype.compareToIgnoreCase("xmltype") == 0)
												{
													SQL += "(" + sqlcolumn + ").getClobVal(),";	
												}
												else
												{
													if (sqlcolumn.compareToIgnoreCase("rowid") == 0)
													{
														SQL += "" + sqlcolumn + ",";
													}
													else SQL += "\"" + sqlcolumn + "\",";
												}												
											}
											allcols.addElement(sqlcolumn);					// add lov col to list of cols
										}
									}
								}
							}

							//*****************************************************************************************************************************************

							if  (!processed && (function.compareToIgnoreCase("RANDLOV1") == 0 || 	// Is it a lov type that required record data driving finding the list to use ?
									function.compareToIgnoreCase("SEQLOV1") == 0 || 
									function.compareToIgnoreCase("HASHLOV1") == 0))
							{		
								if (update.compareToIgnoreCase("N") != 0)	
								{
									if (!setdone)
									{
										if (dbms.equalsIgnoreCase("mysql") || dbms.equalsIgnoreCase("MARIADB")) updatesql += " SET " + column + " = ?,";
										else updatesql += " SET \"" + column + "\" = ?,";
										setdone = true;
									}
									else
									{		
										if (dbms.equalsIgnoreCase("mysql") || dbms.equalsIgnoreCase("MARIADB")) updatesql += column + " = ?,";
										else updatesql += "\"" + column + "\" = ?,";
									}
								}

								if (xpath.length() < 1)
								{
									if (addColtoSQL(allcols,parm3))							// Add lov col if required
									{
										SQL += parm3 + ","; 
										allcols.addElement(parm3);
										lov1cols.addElement(parm3);							// Add lov cols to list to avoid process second time
									}
								}

								if (addColtoSQL(allcols,column))							// Add update col if required
								{
									// Names containing a space are always double-quoted.
									if (column.indexOf(" ") > 0)
									{
										SQL += "\"" + column + "\","; 
									}
									else if (dbms.compareTo("oracle") != 0 && dbms.compareToIgnoreCase("oraclerac") != 0)
									{
										SQL += column + ","; 
									}
									else
									{
										if (tempmap.coltype.compareToIgnoreCase("xmltype") == 0) SQL += "(" + column + ").getClobVal(),";
										else SQL += column + ","; 
									}
									allcols.addElement(column);					// add lov col to list of cols
								}
								processed = true;
							}
							
							// ADDRESS1 selects the parm1 column just before the masked column;
							// parm1's value is the prefix used for the cross-reference key.
							if (function.compareToIgnoreCase("ADDRESS1") == 0) 
							{
								if (update.compareToIgnoreCase("N") != 0)	
								{
									if (!setdone)
									{
										if (dbms.equalsIgnoreCase("mysql") || dbms.equalsIgnoreCase("MARIADB")) updatesql += " SET " + column + " = ?,";
										else updatesql += " SET \"" + column + "\" = ?,";
										setdone = true;
									}
									else
									{		
										if (dbms.equalsIgnoreCase("mysql") || dbms.equalsIgnoreCase("MARIADB")) updatesql += column + " = ?,";
										else updatesql += "\"" + column + "\" = ?,";
									}
								}
								if (column.compareToIgnoreCase("rowid") == 0)
								{
									SQL += parm1 +  "," + column + ","; 
								}
								else if (dbms.equalsIgnoreCase("mysql") || dbms.equalsIgnoreCase("MARIADB")) SQL += parm1 + "," + column + ",";
								else SQL += parm1+ ",\"" + column + "\","; 
								
								allcols.addElement(parm1);
								allcols.addElement(column);
								processed = true;
							}
							
							// FORMATMASK with parm4 "Y" works on part of the column: parm2 and
							// parm3 are the start and end positions, and a start greater than the
							// end ends the run. When the start is 1 the SELECT reads only that
							// prefix, for example SUBSTR("ACCT",1,4) for parm3 "4" (SUBSTRING on
							// "sqlserver" and "progress openedge").
							if (function.compareToIgnoreCase("FORMATMASK") == 0)
							{
								String tempcolumn = column;

								if (parm4.compareToIgnoreCase("Y") == 0) 
								{ 		
									Integer SUBTO = null; 
									Integer SUBFROM = null;

									if (parm2.length() > 0)
									{
										try { SUBFROM = new Integer(parm2.trim()); }
										catch (NumberFormatException ex)
										{
											Datamasker.processErrors(Datamasker.formatMessage("m0400-DbConvError", parm2, "integer"));
											Datamasker.processOutputs(Datamasker.formatMessage("m0400-DbConvError", parm2, "integer"));
											System.exit(1);
										}

										try { SUBTO = new Integer(parm3.trim()); }
										catch (NumberFormatException ex)
										{ 
											Datamasker.processErrors(Datamasker.formatMessage("m0400-DbConvError", parm3, "integer"));
											Datamasker.processOutputs(Datamasker.formatMessage("m0400-DbConvError", parm3, "integer"));
											System.exit(1);
										}

										if (SUBFROM.intValue() > SUBTO.intValue())
										{
											Datamasker.processOutputs(Datamasker.formatMessage("m0434-parmgreater", "2", "3", "FORMATMASK"));
											Datamasker.processErrors(Datamasker.formatMessage("m0434-parmgreater", "2", "3", "FORMATMASK"));
											System.exit(1);
										}
									}

									if (SUBFROM != null && SUBFROM.intValue() == 1)
									{							
										String func = "SUBSTR";
										if (dbms.compareToIgnoreCase("sqlserver") == 0 || dbms.compareToIgnoreCase("progress openedge") == 0) func= "SUBSTRING";
										tempcolumn = func + "(" + "\"" + column + "\"" + "," + parm2 + "," + parm3 + ")";
									}					
								} 
								
								if (addColtoSQL(allcols,column))							// Add update col if required
								{
									SQL += tempcolumn + ","; 
									allcols.addElement(column);					// add lov col to list of cols
								}

								if (update.compareToIgnoreCase("N") != 0)	
								{
									if (!setdone)
									{
										if (dbms.equalsIgnoreCase("mysql") || dbms.equalsIgnoreCase("MARIADB")) updatesql += " SET " + column + " = ?,";
										else updatesql += " SET \"" + column + "\" = ?,";
										setdone = true;
									}
									else
									{
										if (dbms.equalsIgnoreCase("mysql") || dbms.equalsIgnoreCase("MARIADB")) updatesql += "" + column + " = ?,";
										else updatesql += "\"" + column + "\" = ?,";
									}
								}
								processed = true;
							}

							// Maps not handled above select their column and add a SET placeholder
							// for it; xmltype columns on "oracle" and "oraclerac" are read through
							// getClobVal().
							if (!processed)
							{
								if (function.compareToIgnoreCase("WHERE") == 0)
								{
									wheresql = parm1;
									continue;
								}
								else
								{
									if (addColtoSQL(allcols,column))					// Add update col if required
									{
										if (dbms.compareToIgnoreCase("oracle") != 0 && dbms.compareToIgnoreCase("oraclerac") != 0)
										{
											if (column.compareToIgnoreCase("rowid") == 0)
											{
												SQL += "" + column + ","; 
											}
											else if (dbms.equalsIgnoreCase("mysql") || dbms.equalsIgnoreCase("MARIADB")) SQL += column + ",";
											else SQL += "\"" + column + "\",";
										}
										else
										{
											if (tempmap.coltype.compareToIgnoreCase("xmltype") == 0)
											{
												SQL += "(" + column + ").getClobVal(),";
											} 
											else
											{
												if (column.compareToIgnoreCase("rowid") == 0)
												{
													SQL += "" + column + ","; 
												}
												else SQL += "\"" + column + "\",";
											}	
										}
	
										allcols.addElement(column);
									}
	
									if (update.compareToIgnoreCase("N") != 0)	
									{
										if (!setdone)
										{
											if (dbms.equalsIgnoreCase("mysql") || dbms.equalsIgnoreCase("MARIADB")) updatesql += " SET " + column + " = ?,";
											else updatesql += " SET \"" + column + "\" = ?,";
											setdone = true;
										}
										else
										{
											if (dbms.equalsIgnoreCase("mysql") || dbms.equalsIgnoreCase("MARIADB")) updatesql += column + " = ?,";
											else updatesql += "\"" + column + "\" = ?,";
										}
									}
								}
							}

							// Every map that reaches here with update not "N" records its column,
							// matching the SET placeholder added for it.
							if (update.compareToIgnoreCase("N") != 0) updatecols.addElement(column);
						}
					}
				}
			}

			// In restart mode a flag column is updated after the masked columns, and only rows
			// whose flag is still null are selected, so a rerun skips rows already written.
			if (Datamasker.restart) 
			{
				updatesql += restartcol + " = ?,";
				updatecols.addElement(restartcol);
			}

			// Number of SET placeholders; key values are bound from lastmaskedindex + 1 onward, so
			// with three masked columns and a restart flag the first key goes to parameter 5.
			int lastmaskedindex = updatecols.size();

			// Key columns are selected too, unless already present, so their original values can
			// be bound in the WHERE clause.
			for (int count2 = 0; count2 < primcols.size(); count2++)							// Append the primary cols
			{		
				coldata col = (coldata) primcols.get(count2);

				if (col.typename.toLowerCase().indexOf("nchar") > -1 ||
					col.typename.toLowerCase().indexOf("nvarchar") > -1 ||
					col.typename.toLowerCase().indexOf("ntext") > -1) noUnicodeConnection = false;

				boolean add = true;

				for (int t = 0; t < allcols.size(); t++)
				{
					if (((allcols.elementAt(t)).toString().compareToIgnoreCase(col.colname) == 0))
					{
						add = false;
						break;
					}
				}

				if (addColtoSQL(allcols,col.colname))		// Add update col if required
				{
					if (col.colname.indexOf("RRN(") > -1) SQL += col.colname +  ",";
					else if (col.colname.compareToIgnoreCase("rowid") == 0)
					{
						SQL += col.colname +  ",";  
					}
					else if (dbms.equalsIgnoreCase("mysql") || dbms.equalsIgnoreCase("MARIADB")) SQL += col.colname +  ",";
					else SQL += "\"" + col.colname +  "\",";

					allcols.addElement(col.colname);					// add update col to list of cols
				}
			}

			// Drops the trailing comma left by the column loop.
			SQL = SQL.substring(0, SQL.length() - 1) + " from ";						// Add table name to select SQL

			if (Datamasker.defaultschema != null)
			{
				pos = tablename.indexOf("partition(");								// Check for partition clause
				if (pos > 0)
				{
					String tab = tablename.substring(0, pos);
					String part = tablename.substring(pos, tablename.length());
					tab = tab.trim();
					SQL += "\"" + Datamasker.defaultschema + "\".\"" + tab + "\" "+ part;
				}
				else 
				{
					if (dbms.equalsIgnoreCase("mysql") || dbms.equalsIgnoreCase("MARIADB")) SQL +=Datamasker.defaultschema + "." + "" + tablename;
					else SQL+= "\"" + Datamasker.defaultschema + "\"." + "\"" + tablename + "\"";
				}
			}
				else
			{
				pos = tablename.indexOf("partition(");								// Check for partition clause
				if (pos > 0)
				{
					String tab = tablename.substring(0, pos);
					String part = tablename.substring(pos, tablename.length());
					tab = tab.trim();
					SQL += "\"" +tab + "\" "+ part;
				}
				else 
				{
					if (dbms.equalsIgnoreCase("mysql") || dbms.equalsIgnoreCase("MARIADB")) SQL += tablename;
					else SQL += "\"" + tablename + "\"";
				}
			}
			String withClause = "";
			// For "db2" a trailing " WITH ..." clause is moved to the end of the statement so it
			// follows the ORDER BY: "STATUS='A' WITH UR" gives ... WHERE STATUS='A' order by "ID"
			// WITH UR.
			if (wheresql.length() > 0)
			{
				// Extract WITH clause for DB2
				if (dbms.compareToIgnoreCase("db2") == 0) {
					int withIdx = wheresql.toUpperCase().lastIndexOf(" WITH ");
					if (withIdx > 0) {
						withClause = wheresql.substring(withIdx);
						wheresql = wheresql.substring(0, withIdx);
						if (Datamasker.diags > 3) Datamasker.processOutputs("With clause: " + withClause);
					}
				}
				SQL += " WHERE " + wheresql;
				Datamasker.processOutputs(Datamasker.formatMessage("m0335-WhereSQL", tablename, wheresql), ID);
				// In restart mode the flag test is appended to the where text with " and ".
				if (Datamasker.restart) SQL += " and " + restartcol + " is null";
			}
			else if (Datamasker.restart) SQL += " where " + restartcol + " is null";

			// Key column list, quoted like the SELECT, used for ORDER BY and in the "(keys)values"
			// label passed to masking functions and written to audit rows.
			String uniquecolnames = "";
			for (int col = 0; col < primcols.size(); col++)
			{
				coldata primcolumn = (coldata) primcols.get(col);					// Primary key (unique) column
				if (primcolumn.colname.indexOf("RRN(") > -1 ) 
				{
					uniquecolnames += primcolumn.colname + ",";					// add to col list 
				}
				else if (primcolumn.colname.compareToIgnoreCase("rowid") == 0)
				{
					uniquecolnames += primcolumn.colname + ","; 
				}
				else if (dbms.equalsIgnoreCase("mysql") || dbms.equalsIgnoreCase("MARIADB")) uniquecolnames += primcolumn.colname + ",";
				else uniquecolnames += "\"" + primcolumn.colname + "\","; 
			}

			uniquecolnames = uniquecolnames.substring(0, uniquecolnames.length() - 1);

			if (Datamasker.ORDERBY) SQL += " order by " + uniquecolnames;
			// Append WITH clause if found (for DB2)
			if (withClause.length() > 0) SQL += withClause;
			if (Datamasker.diags > 3) Datamasker.processOutputs("SQL: " + SQL);

			// If the source connection is missing, a new DBUtils with the same settings replaces
			// db before statements are prepared.
			if (db.connection == null)
			{
				Datamasker.processOutputs("Re Connecting to target for thread id:" + ID);
				DBUtils tempdb = new DBUtils(db.getJDBCDriver(), db.getURL(), db.getUser(), db.getPassword(), db.Profile);
				tempdb.DBMS = db.DBMS;
				tempdb.Profile = db.Profile;
				tempdb.defaultschema = db.defaultschema;
				tempdb.database = db.database;
				db = tempdb;
			}

			try 
			{	
				if (noUnicodeConnection) 
				{
					if (Datamasker.diags > 1) Datamasker.processOutputs("Unicode=false" + " selectstmt=" + SQL);
					selectstmt = db.connectionNoUnicode.prepareStatement(SQL);
				}
				else selectstmt = db.connection.prepareStatement(SQL);

				// A query timeout of 0 means no limit in JDBC; the fetch size is set only when
				// configured above zero.
				selectstmt.setQueryTimeout(0);				// Set select Query timeout
				if (Datamasker.fetchsize > 0) selectstmt.setFetchSize(Datamasker.fetchsize);
			}
			catch (SQLException ex4)
			{
				Datamasker.processOutputs(Datamasker.formatMessage("m0333-SelStmt"), ID);
				Datamasker.processOutputs(ex4.getMessage(), ID);
				Datamasker.processOutputs("SQL:" + SQL, ID);
				System.exit(1);
			}

			try
			{
				Datamasker.processOutputs("Cursor Fetchsize:" + selectstmt.getFetchSize());
				Datamasker.processOutputs("Autocommit:" + db.connection.getAutoCommit());
			}
			catch (SQLException ex4){}

			try
			{
				// A closed source connection is replaced from the pool before the query runs.
				if (db.connection.isClosed()) db = Datamasker.getsourceConnection(ID);
			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}

			try
			{
				results = selectstmt.executeQuery();								// Execute query string
			}
			catch (SQLException ex5)
			{
				Datamasker.processOutputs(Datamasker.formatMessage("m0334-ExecStmt"), ID);
				Datamasker.processOutputs(ex5.getMessage(), ID);
				Datamasker.processOutputs("SQL:" + SQL, ID);
				Datamasker.processErrors(ex5.getMessage(), ID);
				System.exit(1);

			}

			// The UPDATE ends with one "= ?" per key column joined by AND, for example update
			// "S"."T" SET "A" = ?,"B" = ? WHERE "ID" = ?. RRN( and rowid keys and
			// "mysql"/"MARIADB" names stay unquoted.
			updatesql = updatesql.substring(0, updatesql.length() - 1);
			updatesql += " WHERE ";
			for (int count2 = 0; count2 < primcols.size(); count2++)							// Append the primary cols
			{		
				coldata col = (coldata) primcols.get(count2);			// Primary key (unique) columns
				String indColname = col.colname;
				if (indColname.indexOf("RRN(") < 0 && indColname.compareToIgnoreCase("rowid") != 0 && !dbms.equalsIgnoreCase("mysql") && !dbms.equalsIgnoreCase("MARIADB"))
				{
					indColname = "\"" + indColname + "\"";
				}
				if (count2 > 0)
				{
					updatesql += " AND " + indColname + " = ?";
				}
				else updatesql += indColname + " = ?";
			}

			try 
			{
				if (noUnicodeConnection) 
				{
					if (Datamasker.diags > 1) Datamasker.processOutputs("Unicode=false" + " updatestmt=" + updatesql);
					updatestmt =  db.connectionNoUnicode.prepareStatement(updatesql);
				}
				else updatestmt =  db.connection.prepareStatement(updatesql);

				updatestmt.setQueryTimeout(0);                           // Set update Query timeout	
			}
			catch (SQLException ex6)
			{
				Datamasker.processOutputs(Datamasker.formatMessage("m0336-UpStmt"), ID);
				Datamasker.processOutputs(ex6.getMessage(), ID);
				Datamasker.processOutputs("SQL:" + updatesql, ID);
				Datamasker.processErrors(ex6.getMessage(), ID);
				System.exit(1);
			}

			int rowindex = 0;
			resultcounter = 0;
			int batchCounter = 0;

			boolean processcursor = false;

			// The cursor is read only if some map needs per-row work; a group holding only a where
			// map and set-based sqlfunction maps closes its statements unread.
			for (int col = 0; col < maps.size(); col++)
			{
				columnMap map = (columnMap) maps.get(col);		
				column = map.column;
				function = map.function;

				if (function.compareToIgnoreCase("where") != 0)
				{
					if (function.compareToIgnoreCase("sqlfunction") == 0)
					{
						parm2 = map.parm2;
						if (parm2.compareToIgnoreCase("Y") == 0)
						{ }
						else
						{
							processcursor = true;
							break;
						}
					}
					else
					{
						processcursor = true;
						break;
					}
				}

			}

			if (!processcursor)
			{
				try
				{
					results.close();
					selectstmt.close();
					updatestmt.close();
				}
				catch (SQLException e)
				{
					Datamasker.processOutputs(e.getMessage(), ID);
				}
			}

			if (processcursor)
			{

				try 
				{
					while (results.next())												// Process each result
					{ 

						resultcounter++;
						// For "netezza" progress goes to standard output every 10,000 rows.
						if (dbms.compareToIgnoreCase("netezza") == 0 && (resultcounter % 10000) == 0) 
						{
							System.out.println("Processed " + Integer.toString(resultcounter) + " rows at " + Datamasker.getdispTime());
						}

						// Row audit selection: auditrows "all" audits every row; otherwise, with
						// auditsize N, the first N rows, or every Nth row when auditsample is set
						// (N of 100 audits rows 100, 200, ...).
						boolean auditReqd = false;
						if (Datamasker.auditrows.compareToIgnoreCase("all") == 0) auditReqd = true;
						else if (!(Datamasker.auditsize == null))
						{
							int test = Datamasker.auditsize.intValue();
							if (!Datamasker.auditsample)
							{
								if (resultcounter < test + 1) auditReqd = true;
							}
							else
							{
								if (resultcounter % test == 0) auditReqd = true;
							}
						}

						String valRandlovID = "";
						// Trial and processcount limits stop reading; rows past the limit are left
						// untouched, and what has been batched so far is still flushed and
						// committed after the loop.
						if (Datamasker.isTrial && resultcounter > Datamasker.rowlimit) break;
						if (Datamasker.processcount > 0 && resultcounter > Datamasker.processcount) break;

						// In script mode each row starts its own UPDATE text.
						if (Datamasker.DBUpdates.compareToIgnoreCase("s") == 0)
						{
							updateTableSQL += "update ";
							if (!(Datamasker.defaultschema == null)) updateTableSQL += Datamasker.defaultschema + "." + tablename;
							else updateTableSQL += tablename;
							updateTableSQL += " set ";
						}

						// seedindex is reset per row; the first RANDLOV map of a row chooses it
						// and later maps reuse it, so columns drawn from one multi-part list stay
						// on the same entry.
						seedindex = -1;
						rowindex++;
						Integer ROW = new Integer(rowindex);								// Current row 

						if (Datamasker.diags == 3)
						{
							String temptime = Datamasker.getdispTime();
							Datamasker.processOutputs(Datamasker.formatMessage("m0289a-GetRowAt", ROW.toString(), temptime),ID);
						}

						// First pass over the row: one entry per selected column, in allcols
						// order.
						origvals = new Vector <columnData>();											// Vector to hold original values for each processed row 
						for (int col = 0; col < allcols.size(); col++)
						{
							String colname =  (String) allcols.get(col);
							int colindex = genFunctions.getColumnIndex(allcols, colname);
							Object test = results.getObject(colindex);
							columnData cd = new columnData(colname, results.getObject(colindex));
							origvals.addElement(cd);
						}

/* vals holds the original values of the primary key columns */
						Vector vals = new Vector();		

						for (int col = 0; col < primcols.size(); col++)
						{
							coldata primcolumn = (coldata) primcols.get(col);		
							int colindex = genFunctions.getColumnIndex(allcols, primcolumn.colname);
							Object orig = results.getObject(colindex);
							vals.addElement(orig);
						}

						int colindex = 0;
						int updateindex = 0;

						/**************** Use the maps to process each row    **************************************************************************************** */
						for (int col = 0; col < maps.size(); col++)
						{
							columnMap map = (columnMap) maps.get(col);		
							column = map.column;
							function = map.function;
							parm1 = map.parm1;
							parm2 = map.parm2;
							parm3 = map.parm3;
							parm4 = map.parm4;
							xpath = map.xpath;
							notes = map.notes;
							crossrefdent = map.crossrefdent;
							keepnulls = map.keepnulls; 

							// Second pass: overwrites or adds the entries that specific functions
							// need, such as cross-reference columns, CONCAT inputs converted from
							// CLOB, and list driver values.
							if (function.compareToIgnoreCase("WHERE") != 0)						//Where functions processed above
							{
								String crossrefcol = "";
								pos = crossrefdent.indexOf("(");
								if (pos > 0)
								{
									crossrefcol = "";
									int pos2 = crossrefdent.indexOf(",");
									if (pos2 > 0) crossrefcol = crossrefdent.substring(pos + 1, pos2);
									else crossrefcol = crossrefdent.substring(pos + 1, crossrefdent.length());

									crossrefcol = randfunctions.replace(crossrefcol, ")", "");
									crossrefcol = crossrefcol.trim();

									crossrefcol = columnExists(tablename, crossrefcol);

									colindex = genFunctions.getColumnIndex(allcols, crossrefcol);

									addToOrigvals(origvals, crossrefcol, results.getObject(colindex));

								}

								// Only the first map of an xpath column collects its value; later
								// xpath maps for the same column reuse it.
								if (xpath.length() > 0)
								{
									boolean processedxmlcolumn = false;

									for (int q = 0; q < col; q++)
									{
										columnMap xmlmap = (columnMap) maps.get(q);									
										if (xmlmap.xpath.length() > 0 && xmlmap.column.compareToIgnoreCase(column) == 0)
										{
											processedxmlcolumn = true;
											break;
										}
									}

									if (processedxmlcolumn) continue;	// skip if already processed
								}

								if (function.compareToIgnoreCase("CONCAT") == 0 || function.equalsIgnoreCase("MASKBELGIANID"))
								{
									String test = "";
									if (map.use_masked_values.compareToIgnoreCase("Y") != 0)
									{
										pos = parm1.indexOf("~~");

										test = columnExists2(tablename, parm1);
										if (!(test == null))
										{
											String dtype = columnDataType(tablename, parm1);
											parm1 = test;
											colindex = genFunctions.getColumnIndex(allcols, parm1);
											Object concatval = results.getObject(colindex);
											if (dtype.compareToIgnoreCase("CLOB") == 0)
											{
												concatval = genFunctions.clobToString((Clob)concatval);
											}

											addToOrigvals(origvals, parm1, concatval);		
										}

										test = columnExists2(tablename, parm2);
										if (!(test == null))
										{
											parm2 = test;
											colindex = genFunctions.getColumnIndex(allcols, parm2);
											Object concatval = results.getObject(colindex);
											String dtype = columnDataType(tablename, parm2);
											if (dtype.compareToIgnoreCase("CLOB") == 0)
											{
												concatval = genFunctions.clobToString((Clob)concatval);
											}
											addToOrigvals(origvals, parm2, concatval);
										}

										test = columnExists2(tablename, parm3);
										if (!(test == null))
										{
											parm3 = test;
											colindex = genFunctions.getColumnIndex(allcols, parm3);
											Object concatval = results.getObject(colindex);
											String dtype = columnDataType(tablename, parm3);
											if (dtype.compareToIgnoreCase("CLOB") == 0)
											{
												concatval = genFunctions.clobToString((Clob)concatval);
											}

											addToOrigvals(origvals, parm3, concatval);
										}

										test = columnExists2(tablename, parm4);
										if (!(test == null))
										{
											parm4 = test;
											colindex = genFunctions.getColumnIndex(allcols, parm4);
											Object concatval = results.getObject(colindex);
											String dtype = columnDataType(tablename, parm4);
											if (dtype.compareToIgnoreCase("CLOB") == 0)
											{
												concatval = genFunctions.clobToString((Clob)concatval);
											}

											addToOrigvals(origvals, parm4, concatval);
										}
									}

									if (!(isInMap(parm1, maps)))
									{
										test = columnExists2(tablename, parm1);
										if (!(test == null))
										{
											colindex = genFunctions.getColumnIndex(allcols, parm1);
											columnData cd = new columnData(parm1, results.getObject(colindex));
											origvals.addElement(cd);
										}
									}

									if (!(isInMap(parm2, maps)))
									{
										test = columnExists2(tablename, parm2);
										if (!(test == null))
										{
											colindex = genFunctions.getColumnIndex(allcols, parm2);
											columnData cd = new columnData(parm2, results.getObject(colindex));
											origvals.addElement(cd);
										}
									}

									if (!(isInMap(parm3, maps))) 
									{
										test = columnExists2(tablename, parm3);
										if (!(test == null))
										{
											colindex = genFunctions.getColumnIndex(allcols, parm3);
											columnData cd = new columnData(parm3, results.getObject(colindex));
											origvals.addElement(cd);
										}
									}

									if (!(isInMap(parm4, maps)))
									{
										test = columnExists2(tablename, parm4);
										if (!(test == null))
										{
											colindex = genFunctions.getColumnIndex(allcols, parm4);
											columnData cd = new columnData(parm4, results.getObject(colindex));
											origvals.addElement(cd);
										}
									}
								}

								if (function.compareToIgnoreCase("SQLFUNCTION") == 0)
								{
									if (parm2.compareToIgnoreCase("Y") != 0)	
									{
										// With keepnulls "Y", a null original (or a blank one
										// under blanksAsNulls, or under emptyAsNull when
										// blanksAsNulls is off) is recorded as the column's own
										// value and the expression value is not collected, so the
										// masking pass keeps it null.
										if (map.use_masked_values.compareToIgnoreCase("Y") != 0 && parm1.toLowerCase().indexOf("select") < 0)
										{
											boolean passedfornull = false;
											if (keepnulls.compareToIgnoreCase("Y") == 0)
											{
												int nullcolindex = genFunctions.getColumnIndex(allcols, column);
												Object nullobj = results.getObject(nullcolindex);
												if (nullobj == null) 
												{
													addToOrigvals(origvals, column, nullobj);	
													passedfornull = true;
												}
												else if (!passedfornull && Datamasker.blanksAsNulls)
												{
													if (nullobj.toString().trim().length() < 1) 
													{
														addToOrigvals(origvals, column, nullobj);	
														passedfornull = true;
													}
												}
												else if (!passedfornull && Datamasker.emptyAsNull)
												{
													if (nullobj.toString().trim().length() < 1) 
													{															
														addToOrigvals(origvals, column, nullobj);	
														passedfornull = true;
													}
												}
											}
											if (!passedfornull)
											{
												colindex = genFunctions.getColumnIndex(allcols, parm1);
												addToOrigvals(origvals, parm1, results.getObject(colindex));
											}
										}

										/* add sub select select columns to collection of all values	 */
										for (int su = 0; su < subcols.size(); su++)
										{
											colindex = genFunctions.getColumnIndex(allcols, subcols.elementAt(su));
											addToOrigvals(origvals, subcols.elementAt(su), results.getObject(colindex));
										}
										for (int su = 0; su < sqlcolumns.size(); su++)
										{
											colindex = genFunctions.getColumnIndex(allcols, sqlcolumns.elementAt(su));
											addToOrigvals(origvals, sqlcolumns.elementAt(su), results.getObject(colindex));
										}
										// The column's own original is recorded last, so
										// getOrigVal(column) returns it and not an expression
										// value.
										colindex = genFunctions.getColumnIndex(allcols, column);
										addToOrigvals(origvals, column, results.getObject(colindex));
									}
								}
								else
								{
									if ((function.compareToIgnoreCase("RANDLOV1") == 0 ||							  /* Get the value of the col used as parm3 to drive the list to be used */
											function.compareToIgnoreCase("SEQLOV1") == 0 || 
											function.compareToIgnoreCase("HASHLOV1") == 0) && xpath.length() < 1)														
									{
										colindex = genFunctions.getColumnIndex(allcols, parm3);
										Object valcoltomaskdata = null;
										valcoltomaskdata = results.getObject(colindex);
										addToOrigvals(origvals, parm3, valcoltomaskdata);
									}
									
									if (function.compareToIgnoreCase("ADDRESS1") == 0)	/* Get the value of the col used as parm1 in the Address1 function */
									{
										colindex = genFunctions.getColumnIndex(allcols, parm1);
										Object valcoltomaskdata = null;
										valcoltomaskdata = results.getObject(colindex);
										addToOrigvals(origvals, parm1, valcoltomaskdata);
									}
									
									colindex = genFunctions.getColumnIndex(allcols, column);
									Object coltomaskdata = null;
									coltomaskdata = results.getObject(colindex);
									// Except on "netezza", CLOB columns are read into Strings here
									// so masking functions see text.
									if	(dbms.compareToIgnoreCase("netezza") != 0) 
									{
										String dtype = columnDataType(tablename, column);
										if (dtype.compareToIgnoreCase("CLOB") == 0)
										{
											coltomaskdata = genFunctions.clobToString((Clob)coltomaskdata);
										}									
									}

									// Notes "BASE64" decode the original, using the platform
									// charset for the bytes, so masking works on the decoded text;
									// setupdate encodes the result again.
									if ((notes.compareToIgnoreCase("BASE64") == 0))
									{
										String base64 = coltomaskdata.toString();
										byte[] decoded = Base64.decodeBase64(base64.getBytes());
										String test = new String(decoded);
										coltomaskdata = test;
									}
									
									addToOrigvals(origvals, column, coltomaskdata);
								}
							}
						}
						//******************************************************* Do masking for this row **********************************************
						Object orig = null;
						// origval starts as the text "null" and keeps it until an original is
						// read; it is the old value given to cross-reference lookups.
						String origval = "null";
						Object multiorig = null;
						Object substrorig = null;
						update = "";
						String use_masked_values = "";

						maskedvals = new Vector <columnData>();

						// Per-row collection of COMBINEVALS parts, written after all maps.
						Vector <combineData> combinevals = new Vector <combineData>();

						// Restart mode: whether any bound value differs from its original.
						boolean maskingTookPlace = false;

						for (int z = 0; z < maps.size(); z++)
						{
							isSubstrLengthProvided = true;                     // flag indicating whether length parameter provided for substring column conversion  
							String crossRefColumnValue = "";                   // Variable to hold actual column value to be treated as key of crossref column
							columnMap map = (columnMap) maps.get(z);	

							column = map.column;
							function = map.function;
							seedlist = map.seedlist;
							parm1 = map.parm1;
							parm2 = map.parm2;
							parm3 = map.parm3;
							parm4 = map.parm4;
							preformat = map.preformat;
							keepnulls = map.keepnulls; 
							dateformat = map.dateformat; 
							substrstart = map.substrstart;
							substrlength = map.substrlength;
							overidesql = map.overidesql;
							notes = map.notes;
							xpath = map.xpath;
							update = map.update;
							use_masked_values = map.use_masked_values;

							// A substring start without a length means "to the end": start 3 on
							// "ABCDEFG" gives length 5 and the part "CDEFG".
							if((map.substrstart > 0) && (map.substrlength == 0)) {
								isSubstrLengthProvided = false;
							}

							int multifunc = map.multifunctions;
							int funcno = map.functionno;

							// funcno below 2 starts a column's function chain, so the original and
							// the chain's audit label are reset; later functions in the chain keep
							// orig, which then holds the previous function's result.
							if (funcno < 2)
							{
								functionSequence = "";
								orig = null;
								origval = "null";
							}

							precision = map.precision;
							uniquecols = map.uniquecols;							// Unique columns to identify Rows							
							coltype = map.coltype;								// coltype from coldata

							replacelist = map.replacelist;

							String xrefident = map.crossrefdent;

							Object ValObject = null;

							boolean isShuffle = false;
							String crossrefcol = "";
							boolean ignore = false;
							boolean isAddress1 = false;

							if (function.compareToIgnoreCase("ADDRESS1") == 0) isAddress1 = true;

							if (function.compareToIgnoreCase("COMBINEVALS") == 0) 
							{		
								combinesubstrstart = map.substrstart;
								combinesubstrlength = map.substrlength;
							}
							else 
							{
								// "XREF(COL)" yields crossrefcol COL and identifier "XREF". With a
								// comma, as in "XREF(COL,1,5)", crossrefcol is COL but the
								// identifier keeps its spec, which getXref parses itself.
								pos = xrefident.indexOf("(");
								if (pos > 0)
								{
									crossrefcol = "";
									int pos2 = xrefident.indexOf(",");
									if (pos2 > 0) crossrefcol = xrefident.substring(pos + 1, pos2);
									else 
									{
										crossrefcol = xrefident.substring(pos + 1, xrefident.length());
										crossrefcol = randfunctions.replace(crossrefcol, ")", "");
										crossrefcol = crossrefcol.trim();
										xrefident = xrefident.substring(0, pos);
										xrefident = xrefident.trim(); 
									}
								}

								// Shuffle is run as a list function: SEQLOV or RANDLOV, chosen by
								// parm2 when parm1 contains a dot and by parm3 otherwise, with
								// "seq" when empty; nulls are always masked.
								if (function.compareToIgnoreCase("shuffle") == 0)							// Process shuffle functions
								{
									if (parm1.indexOf(".") > 0)
									{
										if (parm2 == null) parm2 = "seq";
										if (parm2.length() < 1) parm2 = "seq"; 

										isShuffle = true;					

										if (parm2.compareToIgnoreCase("seq") == 0) function = "SEQLOV";
										else function = "RANDLOV";

									}
									else
									{
										if (parm3 == null) parm3 = "seq";
										if (parm3.length() < 1) parm3 = "seq"; 

										isShuffle = true;					

										if (parm3.compareToIgnoreCase("seq") == 0) function = "SEQLOV";
										else function = "RANDLOV";
									}

									keepnulls = "N";
								}	

								Object parmtest = null;
								String coltest = "";

								if (function.compareToIgnoreCase("CONCAT") == 0 || function.equalsIgnoreCase("MASKBELGIANID"))
								{
									// Parms are replaced by this row's values. getOrigVal returns
									// any name it does not know, so literal text passes through; a
									// column whose value is null makes the parm null.
									if (use_masked_values.compareToIgnoreCase("Y") != 0)
									{
										parmtest = getOrigVal(parm1, origvals);
										if (!(parmtest == null)) parm1 = parmtest.toString();	// Get actual value of col if available
										else
										{
											coltest = columnExists2(tablename, parm1);
											if (!(coltest == null)) parm1 = null;	// Dont process if col value not known yet							
										}

										parmtest = getOrigVal(parm2, origvals);

										if (!(parmtest == null)) parm2 = parmtest.toString();	// Get actual value of col if available
										else
										{
											coltest = columnExists2(tablename, parm2);
											if (!(coltest == null)) parm2 = null;	// Dont process if col value not known yet							
										}

										parmtest = getOrigVal(parm3, origvals);

										if (!(parmtest == null)) parm3 = parmtest.toString();	// Get actual value of col if available
										else
										{
											coltest = columnExists2(tablename, parm3);
											if (!(coltest == null)) parm3 = null;	// Dont process if col value not known yet							
										}

										parmtest = getOrigVal(parm4, origvals);

										if (!(parmtest == null)) parm4 = parmtest.toString();	// Get actual value of col if available
										else
										{
											coltest = columnExists2(tablename, parm4);
											if (!(coltest == null)) parm4 = null;	// Dont process if col value not known yet							
										}
									}

									if (!(isInMap(parm1, maps)))
									{
										parmtest = getOrigVal(parm1, origvals);

										if (!(parmtest == null)) parm1 = parmtest.toString();	// Get actual value of col if available
										else
										{
											coltest = columnExists2(tablename, parm1);
											if (!(coltest == null)) parm1 = null;	// Dont process if col value not known yet							
										}
									}

									if (!(isInMap(parm2, maps))) 
									{
										parmtest = getOrigVal(parm2, origvals);

										if (!(parmtest == null)) parm2 = parmtest.toString();	// Get actual value of col if available
										else
										{
											coltest = columnExists2(tablename, parm2);
											if (!(coltest == null)) parm2 = null;	// Dont process if col value not known yet							
										}
									}

									if (!(isInMap(parm3, maps))) 
									{
										parmtest = getOrigVal(parm3, origvals);

										if (!(parmtest == null)) parm3 = parmtest.toString();	// Get actual value of col if available
										else
										{
											coltest = columnExists2(tablename, parm3);
											if (!(coltest == null)) parm3 = null;	// Dont process if col value not known yet							
										}
									}

									if (!(isInMap(parm4, maps))) 
									{
										parmtest = getOrigVal(parm4, origvals);

										if (!(parmtest == null)) parm4 = parmtest.toString();	// Get actual value of col if available
										else
										{
											coltest = columnExists2(tablename, parm4);
											if (!(coltest == null)) parm4 = null;	// Dont process if col value not known yet							
										}
									}

									orig = getOrigVal(column, origvals);

								}
								// With use_masked_values "Y", parms take the masked value of the
								// named column where one exists. A parm containing "~~" is not
								// looked up and passes on unchanged; a mapped column with no value
								// yet becomes null.
								if (use_masked_values.compareToIgnoreCase("Y") == 0)				// Use masked value for parms if available
								{
									String col1 = parm1;
									parmtest = null;
									pos = col1.indexOf("~~"); 
									if (pos > 0) col1 = col1.substring(0, pos);
									else parmtest = Datamasker.getMaskedVal(col1, maskedvals, origvals, use_masked_values);

									if (!(parmtest == null)) parm1 = parmtest.toString();	// Get masked value of col if available
									else
									{
										parmtest = columnExists2(tablename, parm1);	// Dont process if col value not known yet							
										if ((!(parmtest == null)) && (isInMap(parm1, maps))) parm1 = null; 
									}

									String col2 = parm2;
									parmtest = null;
									pos = col2.indexOf("~~"); 
									if (pos > 0) col2 = col2.substring(0, pos);
									else parmtest = Datamasker.getMaskedVal(col2, maskedvals, origvals, use_masked_values);

									if (!(parmtest == null)) parm2 = parmtest.toString();	// Get masked value of col if available
									else
									{
										parmtest = columnExists2(tablename, parm2);	// Dont process if col value not known yet							
										if ((!(parmtest == null)) && (isInMap(parm2, maps))) parm2 = null; 
									}

									String col3 = parm3;
									parmtest = null;
									pos = col3.indexOf("~~"); 
									if (pos > 0) col3 = col3.substring(0, pos);
									else parmtest = Datamasker.getMaskedVal(col3, maskedvals, origvals, use_masked_values);

									if (!(parmtest == null)) parm3 = parmtest.toString();	// Get masked value of col if available
									else
									{
										parmtest = columnExists2(tablename, parm3);	// Dont process if col value not known yet							
										if ((!(parmtest == null)) && (isInMap(parm3, maps))) parm3 = null; 
									}

									String col4 = parm4;
									parmtest = null;
									pos = col4.indexOf("~~"); 
									if (pos > 0) col4 = col4.substring(0, pos);
									else parmtest = Datamasker.getMaskedVal(col4, maskedvals, origvals, use_masked_values);

									if (!(parmtest == null)) parm4 = parmtest.toString();	// Get masked value of col if available
									else
									{
										parmtest = columnExists2(tablename, parm4);	// Dont process if col value not known yet							
										if ((!(parmtest == null)) && (isInMap(parm4, maps))) parm4 = null; 
									}
								}

								boolean dataIsSet = false;

								if (function.compareToIgnoreCase("WHERE") != 0)	// Where functions processed above
								{
									// IGNORE is passed to getXref, which then never inserts.
									if (function.compareToIgnoreCase("IGNORE") == 0) ignore = true;
									// Set-based sqlfunction maps have no per-row work.
									if (function.compareToIgnoreCase("sqlfunction") == 0 && parm2.compareToIgnoreCase("Y") == 0) dataIsSet = true;
									else
									{	
										if (xpath.length() > 0)
										{
											boolean processedxmlcolumn = false;

											for (int q = 0; q < z; q++)
											{
												columnMap xmlmap = (columnMap) maps.get(q);									
												if (xmlmap.xpath.length() > 0 && xmlmap.column.compareToIgnoreCase(column) == 0)
												{
													processedxmlcolumn = true;
													break;
												}
											}

											if (processedxmlcolumn) continue;	// skip if already processed
										}

										colindex = genFunctions.getColumnIndex(allcols, column);

										if (funcno < 2)
										{
											// An oracle.sql.TIMESTAMP original is converted to
											// java.sql.Timestamp so the class-name dispatch in
											// setupdate picks the Timestamp branch.
											orig = getOrigVal(column, origvals);

											if (!(orig == null))
											{
												String classname = orig.getClass().getName();
												if (classname.compareToIgnoreCase("oracle.sql.timestamp") == 0)
												{
													TIMESTAMP tempTS = (TIMESTAMP)orig;
													orig = tempTS.timestampValue();
												}
											}
											multiorig = orig;
										}

										// The full original is kept so a masked substring can be
										// put back into it.
										if (substrstart > 0) substrorig = orig;
										
										if (!(orig == null))
										{
											String origvalue = orig.toString();

											// preformat rewrites the original before masking, for
											// both the whole value and the substring source.
											if (preformat.length() > 0)		// Perform preformat - will usually be used to remove spaces from input data
											{
												origvalue = randfunctions.preformat(origvalue, preformat);
												orig = origvalue;
												substrorig = orig;
											}
										}

										colsize = map.colsize;

										if (!(orig == null))
										{

											String className = orig.getClass().getName();

											// CLOB originals are read into text for origval, the
											// value used as the cross-reference key and the audit
											// old value.
											if (className.compareTo("oracle.sql.CLOB")== 0)
											{
												CLOB tempclob = (CLOB)orig;
												origval = genFunctions.clobToString(tempclob);
											}
											else if ((className.compareTo("java.sql.Clob")== 0) || (className.compareTo("net.sourceforge.jtds.jdbc.ClobImpl")== 0))
											{
												Clob tempclob = (Clob)orig;
												origval = genFunctions.clobToString(tempclob);
											}
											else origval = orig.toString();

											if (xpath.length() > 0)						// Process xpath in node if required
											{
												colsize = map.colsize;
											}
											else
											{
												if (substrstart > 0 && isSubstrLengthProvided==false && origval != null){												
													substrlength = (origval.toString().length() - substrstart + 1);
												}

												if (substrlength > 0) colsize = substrlength; else colsize = map.colsize;
											}

											if (xpath.length() < 1)
											{
												// The masked part: start 2 and length 3 on "ABCDEF"
												// give "BCD"; an original shorter than the start is
												// masked whole.
												if (substrstart > 0 && substrlength > 0)
												{
													int j = substrstart - 1;

													if (origval == null) {
														orig = null;
													} else {
														String tempval = origval;

														if (tempval.length() > j) 
														{
															int k = j + substrlength;
															k = Math.min(k, tempval.length());
															tempval = tempval.substring(j, k);
														}

														orig = tempval;
													}
												}
											}
										}
										else colsize = map.colsize;

										if (! ((function.compareToIgnoreCase("sqlfunction") == 0) || (function.compareToIgnoreCase("where") == 0)))
										{
											// Variables are expanded in parm1 and parm2 for every
											// function except sqlfunction and where, which handle
											// them themselves.
											parm1 = genFunctions.getPathWithVariables(parm1);	// Only sqlfunction and where can directly process variables
											parm2 = genFunctions.getPathWithVariables(parm2);
										}

										// Sequence state lives in Datamasker and is shared by
										// every thread: SEQLOV keeps one counter per table+column
										// running from 1 up to the list size, and SEQLOV1 keeps
										// one per table+column and list id, topped at that list's
										// size minus one.
										if (function.compareToIgnoreCase("SEQLOV") == 0 || function.compareToIgnoreCase("SEQLOV1") == 0) 		// Create Sequence for LOV functions
										{
											int seedSize = 0;
											if (function.compareToIgnoreCase("SEQLOV") == 0)
											{
												seedSize = seedlist.size() -1;
												if (!Datamasker.sequenceexists(tablename + column))
												{
													intColumnSequence temp = new intColumnSequence(tablename + column, 1, seedlist.size());
													Datamasker.columnsequences.addElement(temp);
												}
											}

											if (function.compareToIgnoreCase("SEQLOV1") == 0)
											{
												Object valobj = getOrigVal(parm3, origvals);

												if (!(valobj == null))	valRandlovID = valobj.toString();

												// Find the size of the list for this lov id
												for (int xx = 0; xx < Datamasker.seedValues.size(); xx++)
												{
													seedValue seedval = (seedValue) Datamasker.seedValues.get(xx);
													if (seedval.ID.compareToIgnoreCase(valRandlovID) == 0)
													{
														seedSize = seedval.values.size() - 1;
														break;
													} 
												}

												if (!Datamasker.sequence1exists(tablename + column, valRandlovID))
												{
													intColumnSequence1 temp = new intColumnSequence1(tablename + column, 1, seedSize, valRandlovID);
													Datamasker.columnsequences1.addElement(temp);
												}
											}
										}

										if (function.compareToIgnoreCase("DELETE") == 0 || function.compareToIgnoreCase("TRUNCATE") == 0) 
										{}
										else
										{
											// An empty or missing keepnulls means "Y".
											if (keepnulls == null) keepnulls = "Y";
											if (keepnulls.length() < 1) keepnulls = "Y";
											if (xrefident == null) xrefident = "";

											multipart = false;										

											/*********************************************************************************************************
											 * Is it a lov type that requires record data driving finding the list to use ?							 *
											 * This is used to find the key for the list of lovs to use for the given record with               	 *
											 * this columns value in as a key                                                                  	 *
											 ********************************************************************************************************/

											if (function.compareToIgnoreCase("RANDLOV1") == 0 ||
												function.compareToIgnoreCase("HASHLOV1") == 0)
											{
												multipart = true;
											    if (xpath.length() < 1)
											    {
													Object valobj = getOrigVal(parm3, origvals);

													if (!(valobj == null))
													{
														// The list id is the trimmed value of the parm3
														// column; a value shorter than parm4 characters, or
														// a null, selects the "DEFAULT" list, so with parm4
														// "3" the value "12" uses DEFAULT.
														valRandlovID = valobj.toString().trim();

														if (parm4.length() > 0) 
														{
															if (valRandlovID.length() < Integer.parseInt(parm4)) valRandlovID = "DEFAULT";		// Use default list if values does not have enough digits
														}
													}
													else valRandlovID = "DEFAULT";	// if no value found for the column then use default list
											    }
											}

											// ADDRESS1 takes its list id from the parm1 column,
											// the same value that prefixes its cross-reference
											// key.
											if (function.compareToIgnoreCase("ADDRESS1") == 0)	
											{
												Object valobj = getOrigVal(parm1, origvals);
												if (!(valobj == null))	valRandlovID = valobj.toString();
											}

											/*********************************************************************************************************
											 * find out if this function uses multiple list files		 *
											 ********************************************************************************************************/

											if (function.compareToIgnoreCase("RANDLOV") == 0 ||
													function.compareToIgnoreCase("SEQLOV") == 0 ||
													function.compareToIgnoreCase("HASHLOV") == 0)
											{
												// A parm1 with at least two dots, as in
												// "lists.names.txt", or a parm1 without dots plus a
												// non-empty parm2, is multi-part; with one dot and a
												// parm2, isMultiPart decides.
												pos = parm1.lastIndexOf(".");
												if (pos > 0)
												{
													String temp = parm1.substring(0, pos);
													pos = temp.indexOf(".");
													if (pos > 0) multipart = true;
												}
												else if (parm2.length() > 0) multipart = true;

												if (!multipart  && parm2.length() > 0)
												{
													multipart = genFunctions.isMultiPart(maps, parm1, parm2);
												}
											}

											if (Datamasker.diags == 3)
											{	
												String temptime = Datamasker.getdispTime();
												Datamasker.processOutputs(Datamasker.formatMessage("m0337-RetVal",function, temptime),ID);
											}

											// Key values joined by commas, for example "7,AB"; a
											// ROWID uses its string form, and a null key adds an
											// empty item and a one-time warning. Prefixed with
											// "(keys)", this label identifies the row to masking
											// functions and audit rows.
											String uniquevals = "";

											for (int d = 0; d < vals.size(); d++)							// Build up columns of unique values
											{
												String dataname = "";

												val = vals.elementAt(d);

												if (!(val == null)) dataname = val.getClass().getName();

												if (dataname.compareToIgnoreCase("oracle.sql.rowid") == 0)
												{
													ROWID r = (ROWID)val;
													uniquevals += r.stringValue() + ",";
												}
												else
												{
													if (!(val == null)) uniquevals += val.toString() + ",";
													else
													{
														if (m0440Written == false)
														{
															m0440Written = true;
															coldata primcolumn = (coldata) primcols.get(d);														
															Datamasker.processOutputs(Datamasker.formatMessage("m0440-UniqueColNull", primcolumn.colname), ID);
														}
														uniquevals += ",";
													}
												}
											}

											// Assumes at least one key column; the last comma is
											// cut.
											uniquevals = uniquevals.substring(0, uniquevals.length() - 1);

											String dataname = "";

											// The setter type follows the original's class; a null
											// original, "adabas" or a "varbinary" column derives
											// it from the column type instead.
											if (orig != null && !dbms.equalsIgnoreCase("adabas") && coltype.compareToIgnoreCase("varbinary") != 0) 
											{
												dataname = orig.getClass().getName();
											}

											else dataname = genFunctions.getJavaDatatype(coltype);

											// SEQLOV hands out the current number and then
											// advances it, wrapping after the list size: with 3
											// entries rows get 1, 2, 3, 1, ...
											if (function.compareToIgnoreCase("SEQLOV") == 0 || function.compareToIgnoreCase("SEQLOV1") == 0)
											{
												intColumnSequence temp = null;
												intColumnSequence1 temp2 = null;

												if (function.compareToIgnoreCase("SEQLOV") == 0) 
												{
													temp = Datamasker.getSequence(tablename + column);

													ValObject = Datamasker.resolveFunction(function, parm1, parm2, parm3, 
															parm4, keepnulls, dateformat, seedlist, orig, colsize,
															coltype, dbms, replacelist, precision, tablename,
															column, xpath, rowindex, xrefident, "", maps, temp.seqnumber, multipart, 
															valRandlovID, "(" + uniquecolnames + ")" + uniquevals, auditReqd, map.substrstart, 
															map.substrlength, origvals, allcols, results, tablecols, maskedvals);

													maskedvals = Datamasker.addtomasked(maskedvals, column, ValObject);

													if (combinecols.size() > 0)
													{
														if (partOfCombined(maps, map)) genFunctions.addtocombined(combinevals, column, ValObject, dataname, precision,
																colsize,coltype, xrefident, orig, notes, dateformat, function, combinesubstrstart, combinesubstrlength);
													}

													for (int v = 0; v < Datamasker.columnsequences.size(); v++)
													{
														temp = (intColumnSequence)Datamasker.columnsequences.elementAt(v);

														if (temp.colname.compareToIgnoreCase(tablename + column) == 0)
														{
															temp.seqnumber++;
															if (temp.seqnumber > temp.seedsize) temp.seqnumber = 1;
															Datamasker.columnsequences.setElementAt(temp, v);
															break;
														}
													}
												}

												if (function.compareToIgnoreCase("SEQLOV1") == 0) 
												{
													temp2 = Datamasker.getSequence1(tablename + column, valRandlovID);
													ValObject = Datamasker.resolveFunction(function, parm1, parm2, parm3, 
															parm4, keepnulls, dateformat, seedlist, orig, colsize,
															coltype, dbms, replacelist, precision, tablename,
															column, xpath, rowindex, xrefident, "", maps, temp2.seqnumber, multipart, 
															valRandlovID, "(" + uniquecolnames + ")" + uniquevals, auditReqd, map.substrstart, 
															map.substrlength, origvals, allcols, results, tablecols, maskedvals);

													maskedvals = Datamasker.addtomasked(maskedvals, column, ValObject);

													if (combinecols.size() > 0)
													{
														if (partOfCombined(maps, map)) genFunctions.addtocombined(combinevals, column, ValObject, dataname, precision,
																colsize,coltype, xrefident, orig, notes, dateformat, function, combinesubstrstart, combinesubstrlength);
													}

													for (int v = 0; v < Datamasker.columnsequences1.size(); v++)
													{
														temp2 = (intColumnSequence1)Datamasker.columnsequences1.elementAt(v);

														if (temp2.colname.compareToIgnoreCase(tablename + column) == 0 && temp2.value.compareToIgnoreCase(valRandlovID) == 0)
														{
															temp2.seqnumber++;
															if (temp2.seqnumber > temp2.seedsize) temp2.seqnumber = 1;
															Datamasker.columnsequences1.setElementAt(temp2, v);
															break;
														}
													}
												}

												if (ValObject == null) val = null;
												else val = ValObject.toString();
											}
											/* For sqlfunctions use the source values unless masked values are requested
											 * or the column is part of a combine, in which case create the sqlfunction values
											 */
											if (function.compareToIgnoreCase("SQLFUNCTION") == 0 && parm2.compareToIgnoreCase("Y") != 0)	
											{
												// A sqlfunction column counts as part of a combine
												// when a COMBINEVALS map appears at or after its
												// first map.
												boolean incombinevals = false;
												boolean foundcurrent = false;
												for (int m = 0; m < maps.size(); m++)
												{
													columnMap tempmap1 = (columnMap) maps.get(m);									
													if (tempmap1.column.compareToIgnoreCase(column) == 0) foundcurrent = true; 
													if (foundcurrent)
													{
														if (tempmap1.function.compareToIgnoreCase("combinevals") == 0)
														{
															incombinevals = true;
															break;
														}
													}
												}

												// From source values: a kept null stays null,
												// otherwise the value is the expression selected
												// with the row, or the subquery result.
												if (use_masked_values.compareToIgnoreCase("Y") != 0 && incombinevals == false)	
												{
													if (keepnulls.compareToIgnoreCase("y") == 0 && orig == null)
													{
														val = null;
													}
													else
													{
														if (parm1.toLowerCase().indexOf("select") < 0)
														{
															val = getOrigVal(parm1, origvals);
														}
														else val = genFunctions.getSQLSubselect(parm1, origvals, tablename, allcols);
														ValObject = val; 

														maskedvals = Datamasker.addtomasked(maskedvals, column, ValObject);

														if (combinecols.size() > 0)
														{
															if (partOfCombined(maps, map)) genFunctions.addtocombined(combinevals, column, orig, dataname, precision,
																	colsize,coltype, xrefident, orig , notes, dateformat, function, combinesubstrstart, combinesubstrlength);
														}
													}
												}
												else	/* create the sqlfunction values */
												{
													// From masked values: the function is evaluated with
													// randfunctions.getSqlFunction over this row's
													// masked and original values.
													val = randfunctions.getSqlFunction(tablename, parm1, db, cols, maskedvals, origvals, dbms);
													orig = getOrigVal(column, origvals);
													ValObject = val;

													if (combinecols.size() > 0)
													{
														if (partOfCombined(maps, map)) genFunctions.addtocombined(combinevals, column, ValObject, dataname, precision,
																colsize,coltype, xrefident, orig , notes, dateformat, function, combinesubstrstart, combinesubstrlength);
													}

													maskedvals = Datamasker.addtomasked(maskedvals, column, ValObject);
												}
											}

											if (function.compareToIgnoreCase("RANDOMBLOB") == 0)
											{
												// RANDOMBLOB picks an entry of the shared blob list
												// by a random index from 0 to size-1.
												int size = Datamasker.bloblist.size();
												int index = randfunctions.getINTRANGE(0, size - 1);
												val = Datamasker.bloblist.elementAt(index);
											}

											/* Get the LOV value required if the LOV function is being processed */

											if (multipart && (function.compareToIgnoreCase("RANDLOV") == 0 ||
													function.compareToIgnoreCase("RANDLOV1") == 0 ||
													function.compareToIgnoreCase("HASHLOV1") == 0 ||
													function.compareToIgnoreCase("HASHLOV") == 0))
											{
												// A multi-part list function with no list entries
												// ends the run.
												if (seedlist == null)
												{
													Datamasker.processOutputs(Datamasker.formatMessage("m0435-noentries", parm1));
													System.exit(1);
												}

												if (seedlist.size() < 1) 
												{
													Datamasker.processOutputs(Datamasker.formatMessage("m0435-noentries", parm1));
													System.exit(1);						
												}

												// Get a random key for lov, this random key will be passed to the resolve function and used by all columns table using this lov

												if (function.compareToIgnoreCase("RANDLOV") == 0)
												{ 
													// The row's shared random entry is chosen once, in
													// 1..size, and reused by the row's other RANDLOV
													// maps.
													if (seedlist != null && (seedindex < 0 || seedindex > seedlist.size()))
													{ 
														seedindex = randfunctions.getINTRANGE(1, seedlist.size());
													}
												}

												// Get a value from a random list in a multi-list lov type (used when the key is supplied by another column for this row)

												if (function.compareToIgnoreCase("RANDLOV") == 0)
												{
													ValObject = Datamasker.resolveFunction(function, parm1, parm2, parm3, 
															parm4, keepnulls, dateformat, seedlist, orig, colsize,
															coltype, dbms, replacelist, precision, tablename,
															column, xpath, rowindex, xrefident, "", maps, seedindex, multipart, 
															valRandlovID, "(" + uniquecolnames + ")" + uniquevals, auditReqd, map.substrstart, 
															map.substrlength, origvals, allcols, results, tablecols, maskedvals);

													maskedvals = Datamasker.addtomasked(maskedvals, column, ValObject);

													if (combinecols.size() > 0)
													{
														if (partOfCombined(maps, map)) genFunctions.addtocombined(combinevals, column, ValObject, dataname, precision,
																colsize,coltype, xrefident, orig, notes, dateformat, function, combinesubstrstart, combinesubstrlength);
													}

													if (ValObject == null) val = null;
													else val = ValObject.toString();
												}

												// HASHLOV's hash input is the concatenated text of
												// its hash columns for this row, with CLOBs read as
												// text; the result replaces parm3 in the call.
												if (function.compareToIgnoreCase("HASHLOV") == 0) 
												{
													Vector <String> hashcols = hashlovmaps.get(column);
													String parm3value = "";

													for (int c = 0; c < hashcols.size(); c++)									/* Build parameter 3 from the colums listed to use as hash */
													{
														String hashcol = hashcols.elementAt(c);
														hashcol = hashcol.trim();
														colindex = genFunctions.getColumnIndex(allcols, hashcol); 
														Object o = results.getObject(colindex);

														if (o == null) parm3value = "";
														else
														{
															String testdataname ="";

															if (dbms.compareToIgnoreCase("adabas") != 0 && coltype.compareToIgnoreCase("varbinary") != 0) 
															{
																testdataname = o.getClass().getName();
															}
															else 
															{
																String testcoltype =  getTableColType(hashcol, cols);
																testdataname = genFunctions.getJavaDatatype(testcoltype);
															}

															if (testdataname.toLowerCase().indexOf("clob") > -1)
															{
																CLOB tempclob = (CLOB)o;
																parm3value = genFunctions.clobToString(tempclob);
															}
															else if (!(o == null)) parm3value+= o.toString();
														}
													}

													ValObject = Datamasker.resolveFunction(function, parm1, parm2, parm3value, 
															parm4, keepnulls, dateformat, seedlist, orig, colsize,
															coltype, dbms, replacelist, precision, tablename, 
															column, xpath, rowindex, xrefident, "", maps, seedindex, multipart, 
															valRandlovID, "(" + uniquecolnames + ")" + uniquevals, auditReqd, map.substrstart, 
															map.substrlength, origvals, allcols, results, tablecols, maskedvals);	

													maskedvals = Datamasker.addtomasked(maskedvals, column, ValObject);

													if (combinecols.size() > 0)
													{
														if (partOfCombined(maps, map)) genFunctions.addtocombined(combinevals, column, ValObject, dataname, precision,
																colsize,coltype, xrefident, orig, notes, dateformat, function, combinesubstrstart, combinesubstrlength);
													}

													if (ValObject == null) val = null;
													else val = ValObject.toString();
												}

												boolean mask = true;

												// Get the direct LOV value instead if RANDLOV1 which is used when a value is to be use as crreate a crossref lov

												if (function.compareToIgnoreCase("RANDLOV1") == 0 || function.compareToIgnoreCase("HASHLOV1") == 0)
												{ 
													if (xpath.length() < 1)				// If xpath is required we need to get the existing xml 
													{
														// The list id is cut to its first parm4 characters
														// unless it is already "DEFAULT".
														if (parm4.length() > 0) 
														{
															if (!(valRandlovID.compareToIgnoreCase("DEFAULT") == 0))
															{
																if (valRandlovID.length() >= Integer.parseInt(parm4))	valRandlovID = valRandlovID.substring(0, Integer.parseInt(parm4));			// Use only first portion of column to find list to use
															}
														}

														seedValue svalue = new seedValue("", valRandlovID, null);

														@SuppressWarnings("unused")
														ArrayList<seedValue> test;

														test = Datamasker.seedValues;

														// The list is found by binary search of
														// Datamasker.seedValues with Datamasker.comparator,
														// so that list must be sorted by the same
														// comparator.
														int i = Collections.binarySearch(Datamasker.seedValues, svalue, Datamasker.comparator);

														// A found list with entries sets seedindex: randomly
														// in 0..size-1 for RANDLOV1, or from the hash of the
														// overidesql columns for HASHLOV1. An empty list
														// leaves the original unmasked.
														if (i >= 0)											// Key value found
														{
															seedValue seedval = (seedValue)Datamasker.seedValues.get(i);
															if (seedindex < 0 || seedindex > seedval.values.size() - 1)
															{
																if (seedval.values.size() > 0)		/* to cope with no values in lists */
																{
																	if (function.compareToIgnoreCase("RANDLOV1") == 0)
																	{ 
																		seedindex = randfunctions.getINTRANGE(0, seedval.values.size() - 1);	// Get random index to be used by all columns processed by the rest of this maps statement
																	}
																	else
																	{
																		String parm3value = "";

																		if (overidesql.length() > 0) 
																		{
																			Vector <String> hashcols = genFunctions.splitCSVline(overidesql);

																			for (int c = 0; c < hashcols.size(); c++)									/* Build parameter 3 from the colums listed to use as hash */
																			{
																				String hashcol = hashcols.elementAt(c);
																				hashcol = hashcol.trim();
																				colindex = genFunctions.getColumnIndex(allcols, hashcol); 
																				Object o = results.getObject(colindex);
																				if (!(o == null)) parm3value+= o.toString();
																			}
																		}

																		seedindex = randfunctions.getHashval(parm3value, seedval.values.size() - 1, parm4, Datamasker.MD5HASHLOV, Datamasker.MD5HASHCHARSET);
																	}
																}
																else mask = false;
															}
														}
														else
														{
															// An unknown list id falls back to the "DEFAULT"
															// list with index 0 only when all seed data is
															// loaded; otherwise the original is kept.
															if (Datamasker.LOADALLSEEDDATA)						// If all seeds loaded then use the default key data (which may not exist - could have another default id !)
															{
																svalue = new seedValue("", "DEFAULT", null);

																i = Collections.binarySearch(Datamasker.seedValues, svalue, Datamasker.comparator);

																if (i >= 0)											// Key value found
																{
																	seedValue seedval = (seedValue)Datamasker.seedValues.get(i);
																	seedindex = 0;
																	valRandlovID = "DEFAULT";
																}
																else mask = false;
															}
															else mask = false;
														}
													}

													// With mask false the original is written back
													// unchanged.
													if (!mask) ValObject = orig;
													else
													{

														ValObject = Datamasker.resolveFunction(function, parm1, parm2, parm3, parm4, 
																keepnulls, dateformat, seedlist, orig, colsize, coltype, dbms, replacelist, 
																precision, tablename, column, xpath, rowindex, xrefident, "", maps, seedindex,
																multipart, valRandlovID, "(" + uniquecolnames + ")" + uniquevals, auditReqd,
																map.substrstart, map.substrlength, origvals, allcols, results, tablecols, maskedvals);
													}

													maskedvals = Datamasker.addtomasked(maskedvals, column, ValObject);

													if (combinecols.size() > 0)
													{
														if (partOfCombined(maps, map)) genFunctions.addtocombined(combinevals, column, ValObject, dataname, precision,
																colsize,coltype, xrefident, orig, notes, dateformat, function, combinesubstrstart, combinesubstrlength);
													}

													if (ValObject == null) val = null;
													else val = ValObject.toString();
												}
											}

											// Single-list and non-list functions are resolved
											// here; index matters only for list functions and
											// stays 0 for the others.
											if (!(multipart) && !(function.compareToIgnoreCase("SEQLOV") == 0)
													&& !(function.compareToIgnoreCase("SQLFUNCTION") == 0)
													&& !(function.compareToIgnoreCase("RANDOMBLOB") == 0))
											{											

												int index = 0;											

												int size = 0;

												// RANDLOV1 and HASHLOV1 without multi-part: a found
												// list gives a random index in 1..size (HASHLOV1
												// sets seedindex from the hash instead); a missing
												// or empty list gives -1.
												if (function.compareToIgnoreCase("RANDLOV1") == 0 || function.compareToIgnoreCase("HASHLOV1") == 0)
												{
													seedValue svalue = new seedValue("", valRandlovID, null);

													@SuppressWarnings("unused")
													ArrayList<seedValue> test;

													test = Datamasker.seedValues;

													int i = Collections.binarySearch(Datamasker.seedValues, svalue, Datamasker.comparator);

													if (i >= 0)											// Key value found
													{
														seedValue seedval = (seedValue)Datamasker.seedValues.get(i);
														size = seedval.values.size();

														if (function.compareToIgnoreCase("HASHLOV1") == 0)
														{
															Vector <String> hashcols = genFunctions.splitCSVline(overidesql);
															String parm3value = "";

															for (int c = 0; c < hashcols.size(); c++)									/* Build parameter 3 from the colums listed to use as hash */
															{
																String hashcol = hashcols.elementAt(c);
																hashcol = hashcol.trim();
																colindex = genFunctions.getColumnIndex(allcols, hashcol); 
																Object o = results.getObject(colindex);
																if (!(o == null)) parm3value+= o.toString();
															}

															seedindex = randfunctions.getHashval(parm3value, seedval.values.size() - 1, parm4, Datamasker.MD5HASHLOV, Datamasker.MD5HASHCHARSET);
														}
														else if (size > 0) index = randfunctions.getINTRANGE(1, size);			// Get random index to use for this row/column and use to resolve function
														else index = -1;
													}
													else index = -1;
												}

												if (function.compareToIgnoreCase("RANDLOV") == 0)
												{
													index = -1;

													if (!(seedlist == null))
													{
														size = seedlist.size();										
														if (size > 0) index = randfunctions.getINTRANGE(1, size);			// Get random index to use for this row/column and use to resolve function
													}

												}

												// HASHLOV's parm3 is replaced by this row's
												// concatenated hash input.
												if (function.compareToIgnoreCase("HASHLOV") == 0)								// get data from multiple columns defined in parm3 to create hash to find lov to be used
												{
													Vector <String> hashcols = hashlovmaps.get(column);
													String parm3value = "";

													for (int c = 0; c < hashcols.size(); c++)									/* Build parameter 3 from the columns listed to use as hash */
													{
														String hashcol = hashcols.elementAt(c);
														hashcol = hashcol.trim();
														colindex = genFunctions.getColumnIndex(allcols, hashcol); 
														Object o = results.getObject(colindex);

														if (!(o == null)) parm3value+= o.toString();
													}

													parm3 = parm3value;						
												}

												ValObject = Datamasker.resolveFunction(function, parm1, parm2, parm3, parm4,
														keepnulls, dateformat, seedlist, orig, colsize, coltype, dbms, replacelist,
														precision, tablename, column, xpath, rowindex, xrefident, "", maps, index,
														multipart, valRandlovID, "(" + uniquecolnames + ")" + uniquevals, auditReqd,
														map.substrstart, map.substrlength, origvals, allcols, results, tablecols, maskedvals);

												maskedvals = Datamasker.addtomasked(maskedvals, column, ValObject);

												if (combinecols.size() > 0)
												{
													if (partOfCombined(maps, map)) genFunctions.addtocombined(combinevals, column, ValObject, dataname, precision,
															map.colsize,coltype, xrefident, orig, notes, dateformat, function, map.substrstart, map.substrlength);
												}

												if (ValObject == null) val = null;
												else val = ValObject.toString();
											}

											if (!(val == null))
											{
												// A "^null^" result is turned into a real null.
												if (val.toString().compareToIgnoreCase("^null^") == 0) val = null;
											}

											// For substring masks the cross-reference works on the
											// original part, and the masked part is then spliced
											// back into the full original; TRIM uses the trimming
											// helper. colsize returns to the column width
											// afterwards.
											if (substrstart > 0)
											{
												if (xpath.length() < 1)
												{
													String xrefoldvalue = "";

													if (!(orig == null))
													{
														xrefoldvalue = orig.toString();
													}
													else xrefoldvalue = null;

													if (crossrefcol.length() > 0 && !(function.compareToIgnoreCase("IGNORE") == 0))
													{
														colindex = genFunctions.getColumnIndex(allcols, crossrefcol);
														Object o = (Object)origvals.elementAt(colindex - 1);

														int pos2 = xrefident.indexOf(",");
														if (pos2 > 0) 
														{
															crossRefColumnValue = "null";
															if (!(o == null)) crossRefColumnValue = o.toString();	// if provided value is null - use null in xref
														}
														else 
														{
															xrefoldvalue = "null";
															if (!(o == null)) xrefoldvalue = o.toString();				// if provided value is null - use null in xref
														}
													}

													if (xrefident.length() > 0)
													{
														if (val == null)
														{
															val =  getXref(xrefoldvalue, "<NULL>", xrefident, tablename, keepnulls, xrefdb.DBMS, 
																	ignore, parm1, crossRefColumnValue, "(" + uniquecolnames + ")" + uniquevals, 
																	isAddress1, coltype, dateformat, function, parm1, column);

															if (!(val == null))
															{
																if (val.toString().compareToIgnoreCase("<NULL>") == 0) val = null;
															}
														}
														else val =  getXref(xrefoldvalue, val.toString(), xrefident, tablename, keepnulls, xrefdb.DBMS, 
																ignore, parm1, crossRefColumnValue, "(" + uniquecolnames + ")" + uniquevals, 
																isAddress1, coltype, dateformat, function, parm1, column);
													}

													if (!(function.equalsIgnoreCase("TRIM"))) val = genFunctions.isrtSubstrFromMaskValue(substrstart, substrlength, substrorig, val);
													else val = genFunctions.getSubstrFromMaskValueWithTrimSpaces(substrstart, substrlength, substrorig);

													maskedvals = Datamasker.addtomasked(maskedvals, column, val);

													if (substrlength > 0) colsize = map.colsize;
												}
											}

											// In a function chain a null or empty result skips the
											// chain's remaining maps; otherwise, while functions
											// remain, the result becomes orig for the next one and
											// nothing is bound yet. For funcno 1 of multifunc 2, a
											// value "X" is handed on.
											if (multifunc > 0)
											{
												functionSequence += function;

												if (substrstart > 0 && substrlength > 0) functionSequence += "("+ Integer.toString(substrstart) + ":" + Integer.toString(substrlength) + ") ";

												if (val == null)
												{
													z = z + multifunc - funcno;
												}
												else if (val.toString().length() < 1)
												{
													z = z + multifunc - funcno;
												}
												else if (multifunc > funcno)
												{
													orig = val;
													continue;
												}
											}

											// After a substring mask the full original is restored
											// for the cross-reference old value and the audit.
											if (substrstart > 0 && substrlength > 0)
											{
												orig = multiorig;
												if (!(orig == null)) origval = orig.toString();
											}

											String xrefoldvalue = origval;

											// A cross-reference column feeds the key: with the
											// "(col,start,end)" form its value becomes the prefix
											// source passed as refidval; otherwise it replaces the
											// old value, so the masked value is keyed on another
											// column's original.
											if (crossrefcol.length() > 0 && substrstart < 1 && !(function.compareToIgnoreCase("IGNORE") == 0))
											{
												colindex = genFunctions.getColumnIndex(allcols, crossrefcol);
												Object o = (Object)getOrigVal(crossrefcol, origvals);

												int pos2 = xrefident.indexOf(",");
												if (pos2 > 0) crossRefColumnValue = (o == null) ? "null" : o.toString();
												else
													if (!(o == null)) xrefoldvalue = o.toString();
													else xrefoldvalue = null;
											}

											// Numeric columns: cross-reference when configured,
											// and in script mode the value is written unquoted.
											if (genFunctions.isnumeric(coltype)) 
											{
												if (xpath.length() < 1 && !(function.compareToIgnoreCase("ADDRESS1") == 0))
												{
													if (xrefident.length() > 0 && substrstart < 1)
													{
														if (!(val == null))
														{
															val =  getXref(xrefoldvalue, val.toString(), xrefident, tablename, keepnulls, xrefdb.DBMS, 
																	ignore, parm1, crossRefColumnValue, "(" + uniquecolnames + ")" + uniquevals, isAddress1,
																	coltype, dateformat, function, parm1, column);
														}
														else 
														{
															val = getXref(xrefoldvalue, "<NULL>", xrefident, tablename, keepnulls, xrefdb.DBMS, ignore, 
																	parm1, crossRefColumnValue, "(" + uniquecolnames + ")" + uniquevals, isAddress1, coltype,
																	dateformat, function, parm1, column);
															if (!(val == null))
															{
																if (val.toString().compareToIgnoreCase("<NULL>") == 0) val = null;
															}
														}			
													}
												}

												if (!(val == null)) 
												{
													if (Datamasker.DBUpdates.compareToIgnoreCase("s") == 0) updateTableSQL += column + " = " + val + ",";
												}
											}
											else
											{
												if (xpath.length() < 1)									// Dont process with xpath
												{
													if ((xrefident.length() > 0) && substrstart < 1 && !(function.compareToIgnoreCase("ADDRESS1") == 0))
													{
														// Old values longer than rx_old_length are cut
														// before the lookup so they fit the cross-reference
														// column.
														if (xrefoldvalue != null && xrefoldvalue.length() > Datamasker.rx_old_length) 
														{
															xrefoldvalue = xrefoldvalue.substring(0, Datamasker.rx_old_length);
														}

														if (!(val == null))
														{
															val =  getXref(xrefoldvalue, val.toString(), xrefident, tablename, keepnulls, xrefdb.DBMS, ignore, parm1, crossRefColumnValue, "(" + uniquecolnames + ")" + uniquevals, isAddress1, coltype, dateformat, function, parm1, column);

														}
														else
														{	
															val = getXref(xrefoldvalue, "<NULL>", xrefident, tablename, keepnulls, xrefdb.DBMS, ignore, parm1, crossRefColumnValue, "(" + uniquecolnames + ")" + uniquevals, isAddress1, coltype, dateformat, function, parm1, column);
															if (!(val == null))
															{
																if (val.toString().compareToIgnoreCase("<NULL>") == 0) val = null;
															}
														}
													}
												}

												if (!(val == null))
												{
													String value = val.toString();

													if (!(genFunctions.isdate(coltype))) // dont process dates here
													{
														if (coltype.toLowerCase().indexOf("clob") > -1)
														{	}
														else
														{
															// Text longer than colsize characters is cut; the
															// first cut per table and column is recorded with a
															// sample UPDATE, quotes doubled, for the returned
															// report. With colsize 5, "ABCDEFG" becomes "ABCDE".
															if (value.length() > colsize)
															{
																if (!Datamasker.truncatesExist(truncatecolumns, tablename, column))
																{
																	String tempvalue = value.substring(0, colsize);
																	tempvalue = randfunctions.replace(tempvalue, "'", "''");
																	String tempsql = updatesql + " " + column + " = '" + tempvalue + "'";															
																	truncateCol tcol = new truncateCol(tablename, column, colsize, value, tempsql);
																	truncatecolumns.addElement(tcol);
																}		

																value = value.substring(0, colsize);
															}

															if (Datamasker.DBUpdates.compareToIgnoreCase("s") == 0) 
															{
																value = randfunctions.replace(value, "'", "''");
																updateTableSQL += column + " = '" + value + "',";
															}
														}
													}

													// Script mode writes dates as literals per database.
													// For "db2" and "db2400", "20240115" is first split
													// into "2024-01-15" and written as
													// DATE('2024-01-15'), while 19 or more characters
													// use TIMESTAMP. "sqlserver" uses convert styles 112
													// and 120, and "oracle"/"oraclerac" use to_date with
													// a matching mask.
													if (Datamasker.DBUpdates.compareToIgnoreCase("s") == 0)
													{
														if (genFunctions.isdate(coltype)) 
														{
															String datevalue = value;

															if (dbms.compareToIgnoreCase("db2") == 0 || dbms.compareToIgnoreCase("db2400") == 0) 
															{
																if (datevalue.length() > 7 && datevalue.indexOf("-") < 0)
																{
																	datevalue = datevalue.substring(0, 4) + "-" + datevalue.substring(4, datevalue.length());
																	datevalue = datevalue.substring(0, 7) + "-" + datevalue.substring(7, datevalue.length());
																}

																if (datevalue.length() == 8) 
																{
																	datevalue = datevalue.substring(0, 8);
																	updateTableSQL += column + " = DATE('" + datevalue + "'),";
																}
																else if (datevalue.length() >= 19)
																{
																	updateTableSQL +=  column + " = TIMESTAMP('" + datevalue + "'),";
																}
																else if (datevalue.length() == 10)
																{
																	updateTableSQL += column + " = DATE('" + datevalue + "'),";
																}
															}

															if (dbms.toLowerCase().indexOf("sql anywhere") > -1) 
															{
																updateTableSQL += column + " = convert(char(8), '" + datevalue + "', 112),";						
															}

															if (dbms.compareToIgnoreCase("sqlserver") == 0)
															{
																if (datevalue.length() == 8) 
																{
																	datevalue = datevalue.substring(0, 8);
																	updateTableSQL += column + " = convert(char, '" + datevalue + "', 112),";						
																}
																else if (datevalue.length() >= 19)
																{
																	datevalue = datevalue.substring(0, 19);
																	updateTableSQL += column + " = convert(char, '" + datevalue + "', 120),";						
																}
																else if (datevalue.length() == 10)
																{
																	updateTableSQL += column + " = convert(char, '" + datevalue + "', 120),";						
																}
																else
																{
																	datevalue = datevalue.substring(0, 10);
																	updateTableSQL += column + " = convert(char, '" + datevalue + "', 120),";						
																}
															}

															if ((dbms.compareToIgnoreCase("oracle") == 0 || dbms.compareToIgnoreCase("oraclerac") == 0) &&
																(coltype.compareToIgnoreCase("timestamp") == 0 || coltype.compareToIgnoreCase("date") == 0)
																) 
															{
																if (datevalue.length() == 8) 
																{
																	datevalue = datevalue.substring(0, 8);
																	updateTableSQL += column + " = to_date('" + datevalue + "', 'yyyymmdd'),";						
																}
																else if (datevalue.length() >= 19)
																{
																	datevalue = datevalue.substring(0, 19);
																	updateTableSQL += column + " = to_date('" + datevalue + "', 'yyyy-mm-dd HH24:MI:SS'),";						
																}
																else if (datevalue.length() == 10)
																{
																	updateTableSQL += column + " = to_date('" + datevalue + "', 'yyyy-mm-dd'),";						
																}
																else
																{
																	datevalue = datevalue.substring(0, 10);
																	updateTableSQL += column + " = to_date('" + datevalue + "', 'yyyy-mm-dd'),";						
																}
															}
														}
													}						
												}
											}

											/**************************************************************************************
											 * Build CSV record with row data for audit purposes
											 *************************************************************************************/


											if (Datamasker.diags == 3)
											{
												String temptime = Datamasker.getdispTime();
												Datamasker.processOutputs(Datamasker.formatMessage("m0098-CreateUpdate", temptime), ID);
											}

											// Audit rows go only to columns canAudit allows. The
											// function label is the chain sequence when there is
											// one, gets "(start:length)" for substrings, and is
											// SHUFFLE for shuffles.
											if (doAudit && canAudit(tablename, column))
											{
												String auditfunction = function;
												if (functionSequence.length() > 0) auditfunction = functionSequence;
												else if (substrstart > 0 && substrlength > 0) auditfunction += "("+ Integer.toString(substrstart) + ":" + Integer.toString(substrlength) + ")";
												if (isShuffle) auditfunction = "SHUFFLE";

												String origvalue = "NULL";
												if (!(orig == null)) origvalue = orig.toString();
												// CLOB originals are read through their ASCII stream
												// so the audit shows their text; line breaks are
												// dropped.
												if (dataname.compareToIgnoreCase("java.sql.Clob") == 0 || dataname.toLowerCase().indexOf("clob") > 0 || dataname.compareToIgnoreCase("com.ibm.db2.jcc.b.dc") == 0)
												{
													if (orig == null) origvalue = "NULL";
													else 
													{
														Clob c = (Clob)orig;
														InputStream i;
														try {
															i = c.getAsciiStream();
															BufferedReader br = new BufferedReader(new InputStreamReader(i));
															StringBuilder sb = new StringBuilder();
															String cline=null;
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
															origvalue = sb.toString();
														} catch (SQLException e) {
														}
													}
												}

												String newvalue = "NULL";

												if (!(val == null)) newvalue = val.toString();
												if (dataname.toLowerCase().indexOf("clob") > 0)
												{
													if (!(ValObject == null))
													{
														if (ValObject.getClass().getName().toUpperCase().indexOf("CLOB") > -1)
														{
															newvalue = genFunctions.clobToString((Clob)ValObject);
														}
													}
												}

												String oldvalue = origvalue;

												// With auditvalues off both values are replaced by a
												// not-required message, so the audit lists columns
												// and keys only.
												if (!Datamasker.auditvalues)	
												{
													oldvalue = Datamasker.formatMessage("m0338-NotReq");
													newvalue = Datamasker.formatMessage("m0338-NotReq");
												}

												if (xpath.length() < 1)		// Dont process if xpath as audit will be done elsewhere
												{	
													String unicols = uniquecolnames;
													unicols = randfunctions.replace(unicols, "\"", ""); 

													// In restart mode audit rows are buffered in
													// auditstring and written at each commit, so the
													// file only describes rows that were committed.
													if (Datamasker.auditrows.compareToIgnoreCase("all") == 0)
													{
														if (Datamasker.restart) auditstring +=  tablename + ",\"" + unicols + "\",\"" + uniquevals + "\"" + ",\"" +  column  + "\",\"" +  auditfunction + "\",\"" + oldvalue+ "\",\"" + newvalue + "\"\r\n";
														else Datamasker.filef.appendFile(Datamasker.auditfile, tablename + ",\"" + unicols + "\",\"" + uniquevals + "\"" + ",\"" +  column  + "\",\"" +  auditfunction + "\",\"" + oldvalue+ "\",\"" + newvalue + "\"\r\n");
													}
													else if (!(Datamasker.auditsize== null))
													{
														int test = Datamasker.auditsize.intValue();
														if  (!Datamasker.auditsample)
														{
															if (resultcounter < test + 1) 
															{
																String auditrow = tablename + ",\"" + unicols + "\",\"" + uniquevals + "\"" + ",\"" +  column  + "\",\"" +  auditfunction + "\",\"" + oldvalue + "\",\"" + newvalue + "\"\r\n";
																if (Datamasker.restart) auditstring +=  tablename + ",\"" + unicols + "\",\"" + uniquevals + "\"" + ",\"" +  column  + "\",\"" +  auditfunction + "\",\"" + oldvalue+ "\",\"" + newvalue + "\"\r\n";
																else Datamasker.filef.appendFile(Datamasker.auditfile, auditrow);
															}
														}
														else
														{
															if ((resultcounter % test) == 0)
															{
																String auditrow = tablename + ",\"" + unicols + "\",\"" + uniquevals + "\"" + ",\"" +  column  + "\",\"" +  auditfunction + "\",\"" + oldvalue + "\",\"" + newvalue.toString() + "\"\r\n";															
																if (Datamasker.restart) auditstring +=  tablename + ",\"" + unicols + "\",\"" + uniquevals + "\"" + ",\"" +  column  + "\",\"" +  auditfunction + "\",\"" + oldvalue+ "\",\"" + newvalue.toString() + "\"\r\n";
																else Datamasker.filef.appendFile(Datamasker.auditfile, auditrow);
															}
														}
													}
												}
											}

											// The parameter index is the column's position among
											// the SET placeholders.
											updateindex = genFunctions.getColumnIndex(updatecols, column);

											String valasstring = "";

											if (!(val == null)) 
											{
												valasstring = val.toString();
												// The "<NULL>" marker from cross-reference lookups
												// is bound as a database null.
												if (valasstring.compareToIgnoreCase("<NULL>") == 0) val = null;
											}

											// COMBINEVALS maps, their target columns and update
											// "N" maps are not bound here; combine targets are
											// bound after the loop.
											if (update.compareToIgnoreCase("N") != 0 && function.compareToIgnoreCase("combinevals") != 0)												
											{
												boolean iscombinecol = false;

												for (int cc = 0; cc < combinecols.size(); cc++)
												{
													if (column.compareToIgnoreCase(combinecols.elementAt(cc)) == 0 && function.compareToIgnoreCase("COMBINEVALS") != 0) iscombinecol = true;
												}

												if (!iscombinecol) 
												{
													setupdate(updatestmt, dataname, valasstring, val, ValObject,
															precision, colsize, column, function, updateindex, coltype, xrefident, orig, notes, dateformat);

													if (Datamasker.restart)
													{
														if (!(val == null) && !(orig == null))
														{
															// Masking counts as having taken place when the
															// bound value is not equal to the original by
															// equals, which also compares object types.
															if (!orig.equals(val)) maskingTookPlace = true;	// Mark if any masking took place
														}
													}
												}
											}
										}
									}
								}
							}
						}


						// The restart flag uses the last map's values: unchanged values null the
						// flag, anything else writes "P", and a null value or original always
						// writes "P".
						if (Datamasker.restart)
						{
							updateindex = genFunctions.getColumnIndex(updatecols, restartcol);

							if (!(val == null) && !(orig == null))
							{
								if (!maskingTookPlace) 
								{
									updatestmt.setNull(updateindex, 0);
									if (Datamasker.diags > 1)
									{
										Datamasker.processOutputs("Setting flag to null");
										Datamasker.processOutputs("orig value:" + orig);
										Datamasker.processOutputs("Masked value:" + val);
									}
								}
								else 
								{
									updatestmt.setString(updateindex, "P");
									if (Datamasker.diags > 1) Datamasker.processOutputs("Setting flag to 'P'");
								}
							}
							else
							{
								if (Datamasker.diags > 1) Datamasker.processOutputs("Setting flag to 'P'");
								updatestmt.setString(updateindex, "P");
							}
						}

						// Each combined value concatenates its parts in map order, and any null
						// part makes the whole value null: "AB" and "12" give "AB12".
						for (int cc = 0; cc < combinevals.size(); cc++)
						{
							combineData cdata = combinevals.elementAt(cc);

							updateindex =  genFunctions.getColumnIndex(updatecols, cdata.colname);

							String combined = "";

							for (int d = 0; d < cdata.datas.size(); d++)
							{
								if (cdata.datas.elementAt(d) == null)
								{
									combined = null;
									break;
								}
								combined += cdata.datas.elementAt(d).toString();					
							}

							setupdate(updatestmt,  cdata.dataname, combined, combined, combined,
									cdata.precision, cdata.colsize, cdata.colname, cdata.function, updateindex, 
									cdata.coltype, cdata.xrefident, cdata.orig, cdata.notes, cdata.dateformat);

						}

						// Key values are bound after the masked ones, from this row's originals,
						// so the update targets exactly the row that was read; updatewheresql
						// builds the same condition as literal text for script mode.
						String updatewheresql = "";
						for (int count2 = 0; count2 < primcols.size(); count2++)							// Set the primary cols
						{		
							updateindex = count2 + lastmaskedindex + 1;

							Object orig1 = null;

							coldata col = (coldata) primcols.get(count2);		// Primary key (unique) columns

							String primcolname = col.colname;

							colindex = genFunctions.getColumnIndex(allcols, col.colname);

							orig1 = results.getObject(colindex);
							String dataname = "";

							val = orig1;

							if (!(val == null)) dataname = val.getClass().getName();
							else dataname = genFunctions.getJavaDatatype(col.typename);

							boolean dataIsSet = false;

							if (dataname.compareToIgnoreCase("java.math.BigDecimal") == 0)
							{
								BigDecimal temp = null;						

								if (Datamasker.doDBUpdates)
								{ 
									if (!(val == null))  
									{
										temp = new BigDecimal(val.toString());
										updatestmt.setBigDecimal(updateindex, temp);
									}
									else updatestmt.setNull(updateindex, Types.DECIMAL);
								}

								// Numeric keys are written as bare literals in the script.
								if (updatewheresql.length() < 1) updatewheresql += " WHERE " + col.colname + " = " + val;
								else updatewheresql += " AND " + col.colname + " = " + val;

								dataIsSet = true;
							}

							if (dataname.compareToIgnoreCase("java.lang.Long") == 0)
							{
								Long temp = null;						

								if (Datamasker.doDBUpdates)
								{ 			

									if (!(val == null))
									{
										temp = new Long(val.toString());
										updatestmt.setLong(updateindex, temp);
										dataIsSet = true;
									}
									else
									{
										updatestmt.setNull(updateindex, Types.BIGINT);
										dataIsSet = true;
									}
								}

								if (updatewheresql.length() < 1) updatewheresql += " WHERE " + col.colname + " = " + val;
								else updatewheresql += " AND " + col.colname + " = " + val;

								dataIsSet = true;
							}

							if (dataname.compareToIgnoreCase("java.lang.Integer") == 0)
							{
								Integer temp = null;

								if (Datamasker.doDBUpdates)
								{
									if (!(val == null))
									{
										temp = new Integer(val.toString());
										updatestmt.setInt(updateindex, temp);
										dataIsSet = true;
									}
									else
									{
										updatestmt.setNull(updateindex, Types.INTEGER);
										dataIsSet = true;
									}						
								}

								if (updatewheresql.length() < 1) updatewheresql += " WHERE " + col.colname + " = " + val;
								else updatewheresql += " AND " + col.colname + " = " + val;

								dataIsSet = true;

							}

							if (dataname.compareToIgnoreCase("java.lang.String") == 0)
							{
								if (!(val == null))
								{
									if (Datamasker.doDBUpdates)
									{
										updatestmt.setString(updateindex, val.toString());
									}

									// String keys are quoted with inner quotes doubled: O'Neil
									// becomes 'O''Neil'.
									if (updatewheresql.length() < 1) updatewheresql += " WHERE " + col.colname + " = '" + randfunctions.replace(val.toString(), "'", "''") + "'";
									else updatewheresql += " AND " + col.colname + " = '" + randfunctions.replace(val.toString(), "'", "''") + "'";
								}
								else
								{
									if (Datamasker.doDBUpdates)
									{
										updatestmt.setNull(updateindex, Types.VARCHAR);
									}
								}

								dataIsSet = true;
							}

							if (dataname.compareToIgnoreCase("java.sql.Timestamp") == 0)
							{
								if (!(val == null))
								{
									Timestamp temp = null;

									if (val.getClass().getName().compareToIgnoreCase("java.lang.string") == 0)
									{
										// String timestamp keys must be in yyyy-MM-dd; anything
										// else ends the run.
										SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

										Date tempdate = null;
										try
										{
											tempdate = df.parse(val.toString());
										}
										catch (java.text.ParseException e)
										{
											Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr", val.toString(), function));
											Datamasker.processOutputs(Datamasker.formatMessage("m0342-Dateformat", "yyyy-mm-dd"));
											Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr", val.toString(), function));
											System.exit(1);
										}

										temp = new Timestamp(tempdate.getTime());

										if (Datamasker.doDBUpdates)
										{ 
											updatestmt.setTimestamp(updateindex, temp);
											dataIsSet = true;
										}
									}
									else
									{
										temp = (Timestamp)val;

										if (Datamasker.doDBUpdates)	updatestmt.setTimestamp(updateindex, temp);
										dataIsSet = true;
									}

								}
								else
								{
									if (Datamasker.doDBUpdates) updatestmt.setNull(updateindex, Types.TIMESTAMP);
									dataIsSet = true;
								}
							}

							if (dataname.compareToIgnoreCase("java.sql.Date") == 0)
							{
								java.sql.Date temp = null;

								if (!(val == null))
								{
									if ((val.getClass().getName().compareToIgnoreCase("java.lang.string") == 0))
									{
										SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
										Date tempdate = null;
										try
										{
											tempdate = df.parse(val.toString());
										}
										catch (java.text.ParseException e)
										{
											Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr", val.toString(), function));
											Datamasker.processOutputs(Datamasker.formatMessage("m0342-Dateformat", "yyyy-mm-dd"));
											Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr", val.toString(), function));
											System.exit(1);						
										}

										temp = new java.sql.Date(tempdate.getTime());	

										if (Datamasker.doDBUpdates) updatestmt.setDate(updateindex, temp);
										dataIsSet = true;
									}
									else
									{
										if (Datamasker.doDBUpdates)
										{
											temp = (java.sql.Date)val;
											updatestmt.setDate(updateindex, temp);
										}

										dataIsSet = true;
									}
								}
								else
								{
									if (Datamasker.doDBUpdates) updatestmt.setNull(updateindex, Types.DATE);
									dataIsSet = true;
								}

							}

							// Any other datatype is set as an object
							if (Datamasker.doDBUpdates && !dataIsSet) 
							{		
								if (!(val == null)) updatestmt.setObject(updateindex, val);
								else updatestmt.setNull(updateindex, Types.OTHER);
							}
						}

						if (Datamasker.doDBUpdates)
						{
							// One batch entry per processed row.
							updatestmt.addBatch();
							batchCounter++;
						}

						if (Datamasker.diags == 3)
						{
							String temptime = Datamasker.getdispTime();
							Datamasker.processOutputs(Datamasker.formatMessage("m0099-ExecUpdate", ROW.toString(), temptime), ID);
						}

						counter++;

						// The batch is executed each time batchCounter reaches a multiple of
						// batchSize; for "netezza" it is not cleared afterwards.
						if (batchCounter % Datamasker.batchSize == 0 && Datamasker.doDBUpdates)
						{
							try
							{
								@SuppressWarnings("unused")
								int[] updres = updatestmt.executeBatch();
								if (!(dbms.compareToIgnoreCase("netezza") == 0)) updatestmt.clearBatch();
							}
							catch (BatchUpdateException be)
							{
								Datamasker.processOutputs(be.getMessage());

								Datamasker.processOutputs("Table causing error:" + tablename, ID);

								Datamasker.processOutputs("Select SQL:" + SQL, ID);

								Datamasker.processOutputs("Update SQL:" + updatesql, ID);

								System.exit(1);
							}
							catch (ClassCastException c)
							{
								Datamasker.processOutputs(Datamasker.formatMessage("m0343-UpdateErr"), ID);
								Datamasker.processOutputs(c.getMessage(), ID);
								Datamasker.processOutputs("SQL:" + updatesql, ID);
								Datamasker.processErrors(c.getMessage(), ID);
								System.exit(1);
							}
						}

						// Commits after every doCommitAt rows: with 1000 the commits follow rows
						// 1000, 2000 and so on; in restart mode the buffered audit rows are
						// written first.
						if (counter > Datamasker.doCommitAt - 1)
						{
							if (Datamasker.doDBUpdates) 
							{
								if (Datamasker.restart && doAudit)
								{
									Datamasker.filef.appendFile(Datamasker.auditfile, auditstring);
									auditstring = "";
								} 


								// No interval commit is issued for "netezza".
								if (dbms.compareToIgnoreCase("netezza") != 0)
								{
									if (noUnicodeConnection) db.connectionNoUnicode.commit();
									else db.connection.commit();
								}

								// For "adabas" the update statement is closed and prepared again
								// after each commit.
								if (dbms.compareToIgnoreCase("adabas") == 0)
								{
									try 
									{
										updatestmt.clearBatch();
										updatestmt.close();
									} 
									catch (SQLException e) 
									{
										Datamasker.processOutputs(e.getMessage());
									}

									try
									{
										updatestmt = db.connection.prepareStatement(updatesql);
									}
									catch (SQLException ex6)
									{
										Datamasker.processOutputs(Datamasker.formatMessage("m0336-UpStmt"));
										Datamasker.processOutputs(ex6.getMessage());
										Datamasker.processOutputs("SQL:" + updatesql);
										Datamasker.processErrors(ex6.getMessage());
										System.exit(1);
									}

								}
							}

							rowcount = rowcount + counter;

							if (Datamasker.controldb != null)
							{
								String controlsql = "";
								PreparedStatement controlstmt = null;

								// rowcount equals counter only at the first commit, which inserts
								// this call's control row; later commits update its end time and
								// row count.
								if (rowcount == counter)					// first commit
								{
									controlsql = "insert into " + Datamasker.controldefaultschema + "." + Datamasker.SrcControlTable
											+ "(rc_id, rc_ident, rc_table, rc_start, rc_end, rc_thread, rc_rows, rc_commit_freq) " + "values(?,?,?,?,?,?,?,?)";

									try {
										controlstmt = Datamasker.controldb.connection.prepareStatement(controlsql);
									} catch (SQLException e) {
										Datamasker.processOutputs(e.getMessage());

									}
									long current = System.currentTimeMillis();
									Timestamp currtime = new Timestamp(current);
									Timestamp start = new Timestamp(startTime);

									// The id counter is shared by all threads, so it is read and
									// advanced under the Datamasker class lock to keep ids unique.
									synchronized (Datamasker.class)
									{
										controlid = Datamasker.SrcControlID;
										Datamasker.SrcControlID++;
									}

									try
									{
										if (controlstmt == null) throw new SQLException(controlsql);
										controlstmt.setInt(1, controlid);
										controlstmt.setString(2, Datamasker.mapcsv);
										controlstmt.setString(3, tablename);
										controlstmt.setTimestamp(4, start);
										controlstmt.setTimestamp(5,currtime);
										controlstmt.setString(6,ID);
										controlstmt.setLong(7,rowcount);
										controlstmt.setLong(8, Datamasker.doCommitAt);
										controlstmt.executeUpdate();
										Datamasker.controldb.connection.commit();
										controlstmt.close();
										controlstmt = null;
									}
									catch (SQLException ex1)
									{
										Datamasker.processOutputs(ex1.getMessage());
									}

								}
								else
								{
									controlsql = "update " + Datamasker.controldefaultschema + "."+ Datamasker.SrcControlTable 
											+ " set rc_end = ?, rc_rows = ?" 
											+ " where rc_id = " + Integer.toString(controlid); 

									if (controlstmt == null)
									{
										try
										{
											controlstmt = Datamasker.controldb.connection.prepareStatement(controlsql);
										}
										catch (SQLException ex)
										{
											Datamasker.processOutputs(ex.getMessage());
										}
									}

									long current = System.currentTimeMillis();
									Timestamp currtime = new Timestamp(current);

									try
									{
										controlstmt.setTimestamp(1,currtime);
										controlstmt.setLong(2,rowcount);
										controlstmt.executeUpdate();
										Datamasker.controldb.connection.commit();

										controlstmt.close();
									}
									catch (SQLException ex1)
									{
										Datamasker.processOutputs(ex1.getMessage());
									}
								}
							}

							Integer Rowcount = new Integer(rowcount);
							if (Datamasker.doDBUpdates)
							{
								Datamasker.processOutputs(Datamasker.formatMessage("m0283a-UpdatedRows", Rowcount.toString(), tablename, Datamasker.getdispTime()), ID);
							}
							else if (!(Datamasker.DBUpdates.compareToIgnoreCase("P") == 0)) Datamasker.processOutputs("Processed " + Rowcount.toString() + " rows at " + Datamasker.getdispTime(), ID);
							counter = 0;
						}

						// Script mode writes one statement per row: the SET list without its last
						// comma, plus the key condition.
						if  (Datamasker.DBUpdates.compareToIgnoreCase("s") == 0 && updateTableSQL.length() > 0)
						{
							updateTableSQL = updateTableSQL.substring(0, updateTableSQL.length() - 1);
							updateTableSQL += updatewheresql + ";\r\n";
							filef.appendFile(tablename + "_update.sql", updateTableSQL);
							updateTableSQL = "";
						}
					}

					if (dbms.compareToIgnoreCase("netezza") == 0) 
					{
						System.out.println("Processed " + Integer.toString(resultcounter) + " rows at " + Datamasker.getdispTime());
					}

					if (resultcounter < 1)
						Datamasker.processOutputs(Datamasker.formatMessage("m0283a-UpdatedRows", "0", tablename, Datamasker.getdispTime()), ID);

					if (Datamasker.diags == 3)
					{
						String temptime = Datamasker.getdispTime();
						Datamasker.processOutputs(Datamasker.formatMessage("m0100-DoCommits", Datamasker.getdispTime()), ID);
					}

					if (dbms.compareToIgnoreCase("netezza") == 0) 
					{
						System.out.println("Starting batch update at " + Datamasker.getdispTime());
					}

					// Flushes rows still in the batch after the last interval.
					if (Datamasker.doDBUpdates && resultcounter > 0)
					{

						try
						{
							@SuppressWarnings("unused")
							int[] updres = updatestmt.executeBatch();
						}
						catch (ClassCastException c)
						{
							Datamasker.processOutputs(Datamasker.formatMessage("m0343-UpdateErr"), ID);
							Datamasker.processOutputs(c.getMessage(), ID);
							Datamasker.processOutputs("SQL:" + updatesql, ID);
							Datamasker.processErrors(c.getMessage(), ID);
							System.exit(1);
						}
						catch (BatchUpdateException be)
						{
							Datamasker.processOutputs(be.getMessage());

							Datamasker.processOutputs("Table causing error:" + tablename, ID);

							Datamasker.processOutputs("Select SQL:" + SQL, ID);

							Datamasker.processOutputs("Update SQL:" + updatesql, ID);

							System.exit(1);
						}
					}

					// Commits whatever the last interval left and writes any buffered restart
					// audit rows.
					if (counter > 0) 
					{
						if (Datamasker.doDBUpdates)
						{
							if (noUnicodeConnection) db.connectionNoUnicode.commit();
							else 
							{
								try
								{
									db.connection.commit();
								}
								catch (SQLException ex7c)
								{
									Datamasker.processOutputs("error processing commit");
									Datamasker.processOutputs(ex7c.getMessage());
								}
							}
						}

						if (Datamasker.restart && doAudit)
						{
							Datamasker.filef.appendFile(Datamasker.auditfile, auditstring);
							auditstring = "";
						} 

						rowcount = rowcount + counter;
						Integer Rowcount = new Integer(rowcount);

						if (Datamasker.doDBUpdates)
						{
							Datamasker.processOutputs(Datamasker.formatMessage("m0283a-UpdatedRows", Rowcount.toString(), tablename, Datamasker.getdispTime()), ID);
						}
						else if (!(Datamasker.DBUpdates.compareToIgnoreCase("P") == 0)) Datamasker.processOutputs("Processed " + Rowcount.toString() + " rows at " + Datamasker.getdispTime(), ID);
						counter = 0;
					}

					if (resultcounter < 1)
						Datamasker.processOutputs(Datamasker.formatMessage("m0283a-UpdatedRows", "0", tablename, Datamasker.getdispTime()), ID);

					updatestmt.close();
					selectstmt.close();

					if (dbms.compareToIgnoreCase("adabas") == 0) 
					{
						try {
							results.close();
						} 
						catch (SQLException e) {
						}
					}
					else results.close();
				}
				catch (SQLException ex7)
				{
					// Any SQL error while reading or updating ends the run after reporting the row
					// count, the SQL and the chained exception.
					Datamasker.processOutputs(Datamasker.formatMessage("m0334-ExecStmt"), ID);
					Datamasker.processOutputs(ex7.getMessage(), ID);
					Datamasker.processOutputs("CURSOR COUNT:" + resultcounter, ID);
					Datamasker.processOutputs("SQL:" + SQL, ID);
					Datamasker.processErrors(ex7.getMessage(), ID);
					SQLException temp = ex7.getNextException();
					if (!(temp == null)) Datamasker.processOutputs(temp.getMessage(), ID);
					System.exit(1);
				}
			}
		}

		if (doAudit)
		{
			encrypter = new DesEncrypter("PASSPHRASE_PLACEHOLDER");					
		}

		// Set-based sqlfunction statements run after all groups, and only when updates are
		// enabled.
		if (sqlfunctionSQL.length() > 0  && Datamasker.doDBUpdates) 
		{
			runSQLfunctionStep(sqlfunctionSQL);
		}

		Datamasker.addToPools(db, xrefdb);																		// Put connections back in pool

		// Callers receive the truncated columns for reporting.
		return truncatecolumns;
	}


	
	// True when colname is not yet in allcols, ignoring case.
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

	// With no audit list every column is audited; entries are "TABLE.COLUMN" compared ignoring
	// case, and entries without a dot match nothing.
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
	// Counts user-perceived characters with a character BreakIterator, so "e" followed by a
	// combining accent counts as 1 and an empty string as 0.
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
	// Case-insensitive lookup; when no entry matches, the name itself is returned, so a literal
	// parm passes through. A null result comes only from a null name or a stored null.
	private Object getOrigVal(String column, Vector<columnData>origvals) {
		//get the data for the column
		for (int x = 0; x < origvals.size(); x++) {
			columnData cd = (columnData)origvals.elementAt(x);
			if (column == null) {
				return null;
			}
			if (cd.colname.compareToIgnoreCase(column) == 0) {
				return cd.data;
			}
		}
		return column;
	}
	// Returns the type name from cached metadata, loading it on first use; quotes and any
	// partition clause are removed from the names first, and null means the column is not in the
	// table.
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
	// Like columnDataType, but returns the column's name as spelled in the metadata, so
	// "cust_name" may come back as "CUST_NAME"; null when absent, which callers use to tell
	// columns from literals.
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
	// Same lookup, but a missing column ends the run, so the return value is always a real column
	// name.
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
			System.exit(1);
		}
		return col;
	}	
	
	// Entry point for the worker thread; runs with the constructor's values and reports when the
	// thread finishes.
	public void run() {
		batchPreparedMasking(maps, tablename, dbms, primcols, canCommit, doAudit);
		Datamasker.processOutputs("Thread:"+ ID +" -  Finishing at " + Datamasker.getdispTime());
	}
} // end class
