package com.torbetix.products.datamasker;

import java.util.ArrayList;
import java.util.HashMap;

/**
Class which describes a column to be masked
 */

public class columnMap {
 	/**
 	 * Describes one column to be masked and how. seedlist, uniquecols and replacelist are stored
 	 * as passed, not copied, so later changes by the caller show through here.
 	 */
 	String column;					// the column name
 	String function;				// the masking function to apply to this column
 	String parm1;						// any function parameters provided by user (could be <column> if multiple columns fed to function)
 	String parm2;						// see above...  
 	String parm3;						// see above...  
 	String parm4;						// see above...
 	String keepnulls;				// Y or N...   Y=keep null values unchanged 
 	String dateformat;			// java date format string for date functions
 	HashMap<Integer,String> seedlist;	// used if seed provided as list of column names to hash together
 	ArrayList uniquecols;			// list of columns involved in unique processing
 	ArrayList replacelist; 		// holds list of searches made for use by the function
 	String coltype;					// holds java.sql column type for column
 	String crossrefdent;		// cross reference big data set token
 	/**
 	 * Both constructors overwrite overidesql and xpath, so the "" start values only matter if a
 	 * caller passes "".
 	 */
 	String overidesql = "";			// Function-only overide for ProcessData
 	String xpath = ""; 					// xpath expression to locate function parameter
 	int substrstart;				// starting position to use
 	int substrlength; 			// length to replace by function
 	int colsize;						// size of the column if type is character
 	int precision;						// precision for character columns
 	int multifunctions;			// count of functions to be applied to a single column
 	int functionno;					// current function number
 	boolean isShuffle = false;	// function is part of a shuffle column set
	fileDef def = null;				// definition when column is from a file type connector
  String preformat = "";		// format of specioal data for function
  String notes = "";				// used on csv maps for user notes
  String update = "";				// Y or N or blank.   Y=update the source table with the masked value
  String use_masked_values = "";		// Y or N or blank.   Y=use the masked value rather than plain text in function
  String restart_col = "";			// used on reset.. holds last frm col used during masking
  String from_occurance = "";		// any over-all date limit on masking
  String to_occurance = "";			// any over-all date limit on masking   
	/*
	 *  Constructors
	 */
	public columnMap(String column, String function, String parm1, String parm2, String parm3, String parm4, String keepnulls, String dateformat, HashMap<Integer,String> seedlist, 
			ArrayList uniquecols, String coltype, int colsize, ArrayList replacelist, String crossrefdent, String overidesql, String xpath,
			int precision, int substrstart, int substrlength, String preformat, String notes, String update, String useMaskedValues,
			String restart, String from, String to) {
		// Constructor used when def stays null. multifunctions and functionno always start at 0
		// whatever the caller has, so counting functions per column is left to later code.
		this.column=column;
		this.function=function;
		this.parm1=parm1;
		this.parm2=parm2;
		this.parm3=parm3;
		this.parm4=parm4;
		this.keepnulls=keepnulls;
		this.dateformat=dateformat;
		this.seedlist=seedlist;
		this.uniquecols=uniquecols;
		this.coltype = coltype;
		this.colsize = colsize;
		this.replacelist=replacelist;
		this.crossrefdent=crossrefdent;
		this.precision = precision;
		this.overidesql = overidesql;
		this.xpath = xpath;
		this.substrstart = substrstart;
		this.substrlength = substrlength;
		this.multifunctions = 0;
		this.functionno = 0;
		this.preformat = preformat;
		this.notes = notes;
		this.update = update;
		this.use_masked_values = useMaskedValues;
		this.restart_col = restart;
		this.from_occurance = from;
		this.to_occurance = to;
	}
	/**
	 * File-connector constructor: sets def. preformat, notes, update and restart_col are not
	 * parameters here, so they keep their "" start values.
	 */
	public columnMap(String column, String function, String parm1, String parm2, String parm3, String parm4, String keepnulls, String dateformat, HashMap<Integer,String> seedlist, 
			ArrayList uniquecols, String coltype, int colsize, ArrayList replacelist, String crossrefdent, String overidesql, String xpath,
			int precision, int substrstart, int substrlength, fileDef fDef, String useMaskedValues, String from, String to) {
		this.column=column;
		this.function=function;
		this.parm1=parm1;
		this.parm2=parm2;
		this.parm3=parm3;
		this.parm4=parm4;
		this.keepnulls=keepnulls;
		this.dateformat=dateformat;
		this.seedlist=seedlist;
		this.uniquecols=uniquecols;
		this.coltype = coltype;
		this.colsize = colsize;
		this.replacelist=replacelist;
		this.crossrefdent=crossrefdent;
		this.precision = precision;
		this.overidesql = overidesql;
		this.xpath = xpath;
		this.substrstart = substrstart;
		this.substrlength = substrlength;
		// Like the other constructor, the function counters always start at 0.
		this.multifunctions = 0;
		this.functionno = 0;
		this.def = fDef;
		this.use_masked_values = useMaskedValues;
		this.from_occurance = from;
		this.to_occurance = to;
	}
	
	public String getColumn() {
		return column;
	}
	public String getDateformat() {
		return dateformat;
	}
	public String getCrossrefdent() {
		return crossrefdent;
	}
	public String getParm1() {
		return parm1;
	}
	public String getParm2() {
		return parm2;
	}
	public String getParm3() {
		return parm3;
	}
	public String getParm4() {
		return parm4;
	}
	public String getFunction() {
		return function;
	}
	public String getXpath() {
		return xpath;
	}
	
	public String getKeepnulls() {
		return keepnulls;
	}	
	public HashMap<Integer, String> getSeedlist() {
		return seedlist;
	}
	public String getOveridesql() {
		return overidesql;
	}
	public int getSubstrstart() {
		return substrstart;
	}
	public int getSubstrlength() {
		return substrlength;
	}
	public String getFrom_occurance() {
		return from_occurance;
	}
	public String getTo_occurance() {
		return to_occurance;
	}
	/**
	 * substrlength is the only field with a setter, so it is the only one that can change after
	 * construction through this class.
	 */
	public void setSubstrlength(int substrlength) {
		this.substrlength = substrlength;
	}
}
