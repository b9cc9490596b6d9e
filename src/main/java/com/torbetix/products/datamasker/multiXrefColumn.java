/*
 * Carries one column's state for cross-referenced masking: original and masked values, table,
 * null-keeping and ignore settings, key and reference values, column type, size, precision and
 * date format, the function and its sequence, and a substring start and length.
 */
package com.torbetix.products.datamasker;

public class multiXrefColumn
{
    String colname;
 	String xrefident;
 	Object origdata;
 	Object maskeddata;
 	String tablename;
 	String keepnulls;
 	String DBMS;
 	boolean ignore;
    String ignoreval;
    String refidval;
    String keyvals;
    boolean isAddress1;
    String coltype;
    int precision;
    int colsize;
    String dateformat;
    String function;
    String functionSequence;
    int substrstart;
    int substrlength;
 	
 	
 	/**
 	 * Every argument is copied straight into the matching field. Nothing is validated or derived,
 	 * so origdata and maskeddata keep whatever object types the caller passes.
 	 */
 	public multiXrefColumn (String col, String xref, Object orig,
 			Object masked, String tab, String nulls, String dbms, boolean ign,
 			String ignval, String refval, String Keyvals, boolean IsAddress1,
 			String Coltype, int Precision, int Colsize,String Dateformat,
 			String Function,String FunctionSequence,
 			int Substrstart,int Substrlength) {
 		colname = col;
 		xrefident = xref;
 		origdata = orig;
 		maskeddata = masked;
 		tablename = tab;
 		keepnulls = nulls;
 		DBMS = dbms;
 		ignore = ign;
 		ignoreval = ignval;
 		refidval = refval;
 		keyvals = Keyvals;
 		isAddress1 = IsAddress1;
 		coltype = Coltype;
 		precision = Precision;
 		colsize = Colsize;
 		dateformat = Dateformat;
 		function = Function;
 		functionSequence = FunctionSequence;
 		substrstart = Substrstart;
 		substrlength = Substrlength;
 	}
}
