/*
 * Holds one fixed-width column's trimmed name and line, its width, type and format. For the type
 * "date", compared ignoring case, it also builds a SimpleDateFormat; decimalFormat always stays
 * null here.
 */
package com.torbetix.products.datamasker;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class fixedCol{
	String	colname;
	String	line;
	int		colwidth;
	String	coltype;
	String	format;
	DecimalFormat decimalFormat;
	SimpleDateFormat simpleDateFormat;
	
	public fixedCol(String Colname, String Line, int Colwidth, String Coltype, String Format){
		colname = Colname.trim();
		line =Line.trim();
		colwidth = Colwidth;
		coltype = Coltype;
		format =Format;
		decimalFormat=null;
		simpleDateFormat = null;
		if (coltype.compareToIgnoreCase("date") == 0){
			// map the configured pattern letters to SimpleDateFormat ones
			format=randfunctions.replace(format, "Y", "y");
			// In SimpleDateFormat, Y means week year, m minutes and D day in year, so without
			// these swaps a pattern like YYYYmmDD would misread dates.
			format=randfunctions.replace(format, "m", "M");
			format=randfunctions.replace(format, "D", "d");
			try {
				simpleDateFormat = new SimpleDateFormat(format);
			} catch (IllegalArgumentException iae ) {
				iae.printStackTrace();
				Datamasker.FDMExit(1);
			}
		} 
	}
}
