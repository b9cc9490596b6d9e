package com.torbetix.products.datamasker;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import oracle.sql.DATE;
import oracle.sql.TIMESTAMP;

/* randfunctions
 * This class includes code for the various methods used
 * by Datamasker to generate random and pseudorandom values.
 *
 */

@SuppressWarnings("deprecation")
public class randfunctions {
	
	/**
	 * This generator is shared and unseeded, so masked values differ from one run to the next.
	 */
	static Random generator = new Random();

// RANDOMDAYS: keeps the month and year and replaces the day of the month with a random day.
// For String columns the format of the input String must match the date format parameter.

    static String RANDOMDAYS(String oldval, String dateformat) {
		if (oldval == null) {
			return null;
		}
		SimpleDateFormat sdf = null;	
		Date date = null;
		String val = "";
		boolean isCenturyFormat = false;
		String century = "";

		// The match ignores case, so "cyymmdd" also takes this path. The format is then replaced
		// by "YYYYMMDD", which the mapping below turns into yyyyMMdd.
		if (dateformat.compareToIgnoreCase("CYYMMDD") == 0) {
			// This format spans centuries; values that are not 7 characters long
			// are returned unchanged
			if (oldval.length() != 7)  {
				return oldval;
			}
			// Digits 0, 1 and 2 become the prefixes 18, 19 and 20. Example: 1230415 is parsed as
			// 19230415.
			century = oldval.substring(0, 1);
			isCenturyFormat = true;
			if (century.compareTo("0") == 0) {
				oldval = oldval.substring(1, oldval.length());
				oldval = "18" + oldval;
			}
			if (century.compareTo("1") == 0) {
				oldval = oldval.substring(1, oldval.length());
				oldval = "19" + oldval;
			}
			if (century.compareTo("2") == 0) {
				oldval = oldval.substring(1, oldval.length());
				oldval = "20" + oldval;
			}
			dateformat = "YYYYMMDD";
		}

		// An empty format falls back to yyyyMMdd. The ADDRANDOMDAYS String overload has no such
		// fallback.
		if (dateformat.length() < 1) {
			sdf = new SimpleDateFormat("yyyyMMdd");
		} else {
			// Order matters. "m" turns into "M" before ":MM" turns into ":mm", so a minute field
			// written ":mm" or ":MM" ends up as minutes, and a bare "mm" ends up as month.
			// Example: "YYYY-MM-DD hh:MM:SS" becomes "yyyy-MM-dd HH:mm:ss".
			dateformat = replace(dateformat, "Y", "y");
			dateformat = replace(dateformat, "m", "M");
			dateformat = replace(dateformat, "D", "d");
			dateformat = replace(dateformat, "h", "H");
			dateformat = replace(dateformat, ":MM", ":mm");
			dateformat = replace(dateformat, ":SS", ":ss");
			sdf = new SimpleDateFormat(dateformat);
		}
		try {
			date = sdf.parse(oldval);
		} catch (ParseException ex3) {
			return oldval;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH) + 1; // Calendar.MONTH returns an int from 0(Jan) to 11(Dec). 
		int daytoset = 1;
		// February is capped at 28 in every year, so the chosen day is always valid for the month.
		int maxday = 28;
		switch(month) {
			case 1: maxday = 31;
					break;
			case 2: maxday = 28;
					break;
			case 3: maxday = 31;
					break;
			case 4: maxday = 30;
					break;
			case 5: maxday = 31;
					break;
			case 6: maxday = 30;
					break;
			case 7: maxday = 31;
					break;
			case 8: maxday = 31;
					break;
			case 9: maxday = 30;
					break;
			case 10: maxday = 31;
					break;
			case 11: maxday = 30;
					break;
			case 12: maxday = 31;
					break;
			default: maxday = 28;
					break;
		}
		daytoset = getRandomDay(maxday, day);
		// Only the day field changes. The year, month and time of day come from the input, and
		// every Calendar field uses the JVM default time zone.
		calendar.set(Calendar.DATE, daytoset);
		date = calendar.getTime();
		val = sdf.format(date);
		if (isCenturyFormat) {
			// The parser ran on a four-digit year, so drop its first two digits and put the stored
			// century digit back. Example: 1230415 becomes 19230415, is formatted as 19230422, and
			// is returned as 1230422.
			val = val.substring(2, val.length());
			val = century + val;
		}
		return val;
	}

    static Timestamp RANDOMDAYS(Timestamp oldval) {
		if (oldval == null) {
			return null;
		}
		String datestring = "";
		// Only millisecond precision goes through Date, so nanoseconds beyond the millisecond are
		// not carried into the result.
		Date date = new Date(oldval.getTime());
		datestring = date.toString();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH) + 1; // Calendar.MONTH returns an int from 0(Jan) to 11(Dec). 
		//   month + 1 will return the expected number.
		int daytoset = 1;
		int maxday = 28;
		switch(month) {
			case 1: maxday = 31;
					break;
			case 2: maxday = 28;
					break;
			case 3: maxday = 31;
					break;
			case 4: maxday = 30;
					break;
			case 5: maxday = 31;
					break;
			case 6: maxday = 30;
					break;
			case 7: maxday = 31;
					break;
			case 8: maxday = 31;
					break;
			case 9: maxday = 30;
					break;
			case 10: maxday = 31;
					break;
			case 11: maxday = 30;
					break;
			case 12: maxday = 31;
					break;
			default: maxday = 28;
					break;
		}
		daytoset = getRandomDay(maxday, day);
		calendar.set(Calendar.DATE, daytoset);
		date = calendar.getTime();
		datestring = date.toString();
		// A new Timestamp is returned and the input object is left unchanged.
		Timestamp val = new Timestamp(date.getTime());
		return val;
	}

    static java.sql.Date RANDOMDAYS(DATE oldval) {
		if (oldval == null) {
			return null;
		}
		String datestring = "";
		Date date = null;
		date = oldval.dateValue();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH) + 1;  // Calendar.MONTH returns an int from 0(Jan) to 11(Dec). 
		//   month + 1 will return the expected number.
		int daytoset = 1;
		int maxday = 28;
		switch(month) {
			case 1: maxday = 31;
					break;
			case 2: maxday = 28;
					break;
			case 3: maxday = 31;
					break;
			case 4: maxday = 30;
					break;
			case 5: maxday = 31;
					break;
			case 6: maxday = 30;
					break;
			case 7: maxday = 31;
					break;
			case 8: maxday = 31;
					break;
			case 9: maxday = 30;
					break;
			case 10: maxday = 31;
					break;
			case 11: maxday = 30;
					break;
			case 12: maxday = 31;
					break;
			default: maxday = 28;
					break;
		}
		daytoset = getRandomDay(maxday, day);
		calendar.set(Calendar.DATE, daytoset);
		date = calendar.getTime();
		datestring = date.toString();
		java.sql.Date val = new java.sql.Date(date.getTime());
		return val;
	}
	
    static java.sql.Date RANDOMDAYS(java.sql.Date oldval) {
		if (oldval == null) {
			return null;
		}
		Date date = new Date(oldval.getTime());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH) + 1; // Calendar.MONTH returns an int from 0(Jan) to 11(Dec). 
		//   month + 1 will return the expected number.
		int daytoset = 1;
		int maxday = 28;
		switch(month) {
			case 1: maxday = 31;
					break;
			case 2: maxday = 28;
					break;
			case 3: maxday = 31;
					break;
			case 4: maxday = 30;
					break;
			case 5: maxday = 31;
					break;
			case 6: maxday = 30;
					break;
			case 7: maxday = 31;
					break;
			case 8: maxday = 31;
					break;
			case 9: maxday = 30;
					break;
			case 10: maxday = 31;
					break;
			case 11: maxday = 30;
					break;
			case 12: maxday = 31;
					break;
			default: maxday = 28;
					break;
		}
		daytoset = getRandomDay(maxday, day);
		calendar.set(Calendar.DATE, daytoset);
		date = calendar.getTime();
		java.sql.Date val = new java.sql.Date(date.getTime());
		return val;
	}


// FIXEDDAY: keeps the month and year and sets the day of the month to fixedDay,
// limited to the last day of the month.
    static String FIXEDDAY(String oldval, String dateformat, int fixedDay) {
		if (oldval == null) {
			return null;
		}
		SimpleDateFormat sdf = null;	
		Date date = null;
		String val = "";
		boolean isCenturyFormat = false;
		String century = "";

		if (dateformat.compareToIgnoreCase("CYYMMDD") == 0) {
			// This format spans centuries; values that are not 7 characters long
			// are returned unchanged
			if (oldval.length() != 7)  {
				return oldval;
			}
			century = oldval.substring(0, 1);
			isCenturyFormat = true;
			if (century.compareTo("0") == 0) {
				oldval = oldval.substring(1, oldval.length());
				oldval = "18" + oldval;
			}
			if (century.compareTo("1") == 0) {
				oldval = oldval.substring(1, oldval.length());
				oldval = "19" + oldval;
			}
			if (century.compareTo("2") == 0) {
				oldval = oldval.substring(1, oldval.length());
				oldval = "20" + oldval;
			}
			dateformat = "YYYYMMDD";
		}

		if (dateformat.length() < 1) {
			sdf = new SimpleDateFormat("yyyyMMdd");
		} else {
			dateformat = replace(dateformat, "Y", "y");
			dateformat = replace(dateformat, "m", "M");
			dateformat = replace(dateformat, "D", "d");
			dateformat = replace(dateformat, "h", "H");
			dateformat = replace(dateformat, ":MM", ":mm");
			dateformat = replace(dateformat, ":SS", ":ss");
			sdf = new SimpleDateFormat(dateformat);
		}
		try {
			date = sdf.parse(oldval);
		} catch (ParseException ex3) {
			return oldval;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH) + 1; // Calendar.MONTH returns an int from 0(Jan) to 11(Dec). 
		// fixedDay replaces the day whatever the input day is. The year, month and time of day are
		// kept.
		int daytoset = fixedDay;
		int maxday = 31;
		switch(month) {
			case 1: break;
			case 2: maxday = 28;
					break;
			case 3: break;
			case 4: maxday = 30;
					break;
			case 5: break;
			case 6: maxday = 30;
					break;
			case 7: break;
			case 8: break;
			case 9: maxday = 30;
					break;
			case 10: break;
			case 11: maxday = 30;
					break;
			case 12: break;
			default: break;
		}

		// The day is clamped to the month length. Example: fixedDay 31 gives 30 in April and 28 in
		// February. Values below 1 are not clamped, and the lenient Calendar rolls them back into
		// the previous month.
		if (daytoset > maxday) {
			daytoset = maxday;
		}
		calendar.set(Calendar.DATE, daytoset);
		date = calendar.getTime();
		val = sdf.format(date);
		if (isCenturyFormat) {
			val = val.substring(2, val.length());
			val = century + val;
		}
		return val;
	}

    static Timestamp FIXEDDAY(Timestamp oldval, int fixedDay) {
		if (oldval == null) {
			return null;
		}
		String datestring = "";
		Date date = new Date(oldval.getTime());
		datestring = date.toString();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH) + 1; // Calendar.MONTH returns an int from 0(Jan) to 11(Dec). 
		//   month + 1 will return the expected number.
		int daytoset = fixedDay;
		int maxday = 31;
		switch(month) {
			case 1: break;
			case 2: maxday = 28;
					break;
			case 3: break;
			case 4: maxday = 30;
					break;
			case 5: break;
			case 6: maxday = 30;
					break;
			case 7: break;
			case 8: break;
			case 9: maxday = 30;
					break;
			case 10: break;
			case 11: maxday = 30;
					break;
			case 12: break;
			default: break;
		}

		if (daytoset > maxday) {
			daytoset = maxday;
		}
		calendar.set(Calendar.DATE, daytoset);
		date = calendar.getTime();
		datestring = date.toString();
		Timestamp val = new Timestamp(date.getTime());
		return val;
	}

    static java.sql.Date FIXEDDAY(DATE oldval, int fixedDay) {
		if (oldval == null) {
			return null;
		}
		String datestring = "";
		Date date = null;
		date = oldval.dateValue();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH) + 1;  // Calendar.MONTH returns an int from 0(Jan) to 11(Dec). 
		//   month + 1 will return the expected number.
		int daytoset = fixedDay;
		int maxday = 31;
		switch(month) {
			case 1: break;
			case 2: maxday = 28;
					break;
			case 3: break;
			case 4: maxday = 30;
					break;
			case 5: break;
			case 6: maxday = 30;
					break;
			case 7: break;
			case 8: break;
			case 9: maxday = 30;
					break;
			case 10: break;
			case 11: maxday = 30;
					break;
			case 12: break;
			default: break;
		}
		
		if (daytoset > maxday) {
			daytoset = maxday;
		}
		
		calendar.set(Calendar.DATE, daytoset);
		date = calendar.getTime();
		datestring = date.toString();
		java.sql.Date val = new java.sql.Date(date.getTime());
		return val;
	}
	
    static java.sql.Date FIXEDDAY(java.sql.Date oldval, int fixedDay) {
		if (oldval == null) {
			return null;
		}
		Date date = new Date(oldval.getTime());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH) + 1;  // Calendar.MONTH returns an int from 0(Jan) to 11(Dec). 
		//   month + 1 will return the expected number.
		int daytoset = fixedDay;
		int maxday = 31;
		switch(month) {
			case 1: break;
			case 2: maxday = 28;
					break;
			case 3: break;
			case 4: maxday = 30;
					break;
			case 5: break;
			case 6: maxday = 30;
					break;
			case 7: break;
			case 8: break;
			case 9: maxday = 30;
					break;
			case 10: break;
			case 11: maxday = 30;
					break;
			case 12: break;
			default: break;
		}
		if (daytoset > maxday) {
			daytoset = maxday;
		}
		calendar.set(Calendar.DATE, daytoset);
		date = calendar.getTime();
		java.sql.Date val = new java.sql.Date(date.getTime());
		return val;
	}

// ADDRANDOMDAYS: adjusts the date by a random number of days between min and max.
// Adjustments may be positive or negative.
    static java.sql.Date ADDRANDOMDAYS(java.sql.Date oldval, String min, String max, String function) {
		if (oldval == null) {
			return null;
		}
		Date date = new Date(oldval.getTime());

		// The day range and the fatal handling of min and max are done in getDateforAddRandomDays.
		// These typed overloads only convert to Date and back.
		date = getDateforAddRandomDays(date, min, max, function);

		java.sql.Date val = new java.sql.Date(date.getTime());
		return val;
	}
	
    static Timestamp ADDRANDOMDAYS(Timestamp oldval, String min, String max, String function) {
		if (oldval == null) {
			return null;
		}
		Date date = new Date(oldval.getTime());

		date = getDateforAddRandomDays(date, min, max, function);
	
		Timestamp val = new Timestamp(date.getTime());
		return val;
	}

    static Timestamp ADDRANDOMDAYS(TIMESTAMP oldval, String min, String max, String function) {
		if (oldval == null) {
			return null;
		}
		Date date = null;
		try {
			date = oldval.dateValue();
		} catch (SQLException e) {
		}

		date = getDateforAddRandomDays(date, min, max, function);
		
		// The Timestamp is rebuilt from milliseconds, so any finer precision in the input is not
		// kept.
		Timestamp val = new Timestamp(date.getTime());
		return val;
	}

    static java.sql.Date ADDRANDOMDAYS(DATE oldval, String min, String max, String function) {
		if (oldval == null) {
			return null;
		}
		Date date = null;
		date = oldval.dateValue();

		date = getDateforAddRandomDays(date, min, max, function);

		java.sql.Date val = new java.sql.Date(date.getTime());
		return val;
	}
	
// ADDRANDOMDAYS(String,): adjusts a String date by a random number of days between min and max;
// the String value must be in the same format as the format parameter.
// Adjustments may be positive or negative.

    static String ADDRANDOMDAYS(String dateformat, String oldval, String min, String max, String coltype, String function, String table, String column) {   // table and column are for error reporting
		if (oldval == null) {
			return null;
		}

		// This holds the value exactly as received, before century expansion, cutting and
		// trimming, so the length-error path can hand it back untouched.
		String invalid = oldval;
		boolean isCenturyFormat = false;
		String century = "";

		if (dateformat.compareToIgnoreCase("CYYMMDD") == 0) {
			// This format spans centuries; values that are not 7 characters long
			// are returned unchanged
			if (oldval.length() != 7)  {
				return oldval;
			}
			century = oldval.substring(0, 1);
			isCenturyFormat = true;
			if (century.compareTo("0") == 0) {
				oldval = oldval.substring(1, oldval.length());
				oldval = "18" + oldval;
			}
			if (century.compareTo("1") == 0) {
				oldval = oldval.substring(1, oldval.length());
				oldval = "19" + oldval;
			}
			if (century.compareTo("2") == 0) {
				oldval = oldval.substring(1, oldval.length());
				oldval = "20" + oldval;
			}
			dateformat = "YYYYMMDD";
		}

		dateformat = replace(dateformat, "Y", "y");
		dateformat = replace(dateformat, "m", "M");
		dateformat = replace(dateformat, "D", "d");
		dateformat = replace(dateformat, "h", "H");
		dateformat = replace(dateformat, ":MM", ":mm");
		dateformat = replace(dateformat, ":SS", ":ss");

		//Check oldval length + trim
		String formatToTest = replace(dateformat, "'", "");
		int formatlen = formatToTest.length();
		try {
			oldval = oldval.substring(0, formatlen);
		} catch (StringIndexOutOfBoundsException ex) {
			if (Datamasker.diags > 0) {
				Datamasker.logInvalidData("Table " + table + " column " + column + ":Invalid data for ADDRANDOMDAYS,  Data Ignored:" + oldval);
			}
			if (Datamasker.badDateString.length() > 0) {
				return Datamasker.badDateString;
			} else {
				return invalid;
			}
		}
		// Trimming runs after the cut, so padding inside the cut width is also removed before
		// parsing.
		oldval = oldval.trim();
		
		// Test min max
		Integer Min = null;
		Integer Max = null;
		// min and max must be whole numbers. A bad one is reported through both output and error
		// channels, and then FDMExit(1) is called.
		try {
			Min = new Integer(min);
		} catch (NumberFormatException n) {
			Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger","parm1", function));
			Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger","parm1", function));
			Datamasker.FDMExit(1);
		}
		try {
			Max = new Integer(max);
		} catch (NumberFormatException n) {
			Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger","parm2", function));
			Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger","parm2", function));
			Datamasker.FDMExit(1);
		}

		//Process
		String val = "";
		Date date = null;
		SimpleDateFormat db2df2 = new SimpleDateFormat(dateformat);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		int hashval1 = 0;
		// The random offset is drawn before the data is parsed, so parameter errors surface even
		// for rows that would not parse. An IllegalArgumentException from genRandomInteger is
		// reported as the min/max ordering error.
		try {
			hashval1 = genRandomInteger(Min.intValue(), Max.intValue(), generator);
		} catch (IllegalArgumentException il) {
			Datamasker.processOutputs(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
			Datamasker.processErrors(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
			Datamasker.FDMExit(1);
		}
		try {
			date = db2df2.parse(oldval);
		} catch (ParseException ex3) {
			if (Datamasker.diags > 0) {
				Datamasker.logInvalidData("Table " + table + " column " + column + ":Invalid data for ADDRANDOMDAYS,  Data Ignored:" + oldval);
			}
			return oldval;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		// Adding days rolls into other months and years, and negative offsets move backwards.
		// Example: 20230130 plus 5 gives 20230204.
		calendar.add(Calendar.DATE, hashval1); // using the Calender class for the Date type
		date = calendar.getTime();
		// The output uses the same pattern as the input, so the column layout is kept.
		val = db2df2.format(date);
		if (isCenturyFormat) {
			val = val.substring(2, val.length());
			val = century + val;
		}
		return val;
	}




// String RANDOMDATEWITHFORMAT(): This method accepts parameters defining
// a range of dates within which to generate the date value; the result is
// written in the format given by the format parameter.
    static String RANDOMDATEWITHFORMAT(String oldval, String date1, String date2, String dateformat, boolean keepnulls) {
		String val = "";
		Date Date1 = null;
		Date Date2 = null;
		// When keepnulls is false, a null oldval still gets a generated date.
		if (keepnulls) {
			if (oldval == null) {
				return null;
			}
		}

		boolean isCenturyFormat = false;
		String century = "";

		if (dateformat.compareToIgnoreCase("CYYMMDD") == 0) {
			// This format spans centuries; values that are not 7 characters long
			// are returned unchanged
			if (oldval.length() != 7)  {
				return oldval;
			}
			century = oldval.substring(0, 1);
			isCenturyFormat = true;
			if (century.compareTo("0") == 0) {
				oldval = oldval.substring(1, oldval.length());
				oldval = "18" + oldval;
			}
			if (century.compareTo("1") == 0) {
				oldval = oldval.substring(1, oldval.length());
				oldval = "19" + oldval;
			}
			if (century.compareTo("2") == 0) {
				oldval = oldval.substring(1, oldval.length());
				oldval = "20" + oldval;
			}
			dateformat = "YYYYMMDD";
		}


		dateformat = replace(dateformat, "Y", "y");
		dateformat = replace(dateformat, "m", "M");
		dateformat = replace(dateformat, "D", "d");
		dateformat = replace(dateformat, "h", "H");
		dateformat = replace(dateformat, ":MM", ":mm");
		dateformat = replace(dateformat, ":SS", ":ss");
		SimpleDateFormat db2df3 = new SimpleDateFormat(dateformat);

		// Test null date1
		if (date1 == null) {
			Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue", "parm1", "RANDOM"));
			Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue", "parm1", "RANDOM"));
			Datamasker.FDMExit(1); 
		}
		if (date1.length() < 1) {
			Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue", "parm1", "RANDOM"));
			Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue", "parm1", "RANDOM"));
			Datamasker.FDMExit(1); 
		}
		// Test null date2
		if (date2 == null) {
			Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue", "parm2", "RANDOM"));
			Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue", "parm2", "RANDOM"));
			Datamasker.FDMExit(1); 
		}
		if (date2.length() < 1) {
			Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue", "parm2", "RANDOM"));
			Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue", "parm2", "RANDOM"));
			Datamasker.FDMExit(1); 
		}

		// date1 and date2 are always read as yyyyMMdd, whatever the column format is.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try {
			Date1 = sdf.parse(date1);
		} catch (ParseException ex3) {
			Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr", "parm1", "RANDOM"));
			Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr", "parm1", "RANDOM"));
			Datamasker.processOutputs(Datamasker.formatMessage("m0158-d-DateErr", date1));
			Datamasker.processOutputs(Datamasker.formatMessage("m0169-RequiredDateFormat"));
			Datamasker.FDMExit(1); 
		}
		try {
			Date2 = sdf.parse(date2);
		} catch (ParseException ex3) {
			Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr", "parm2", "RANDOM"));
			Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr", "parm2", "RANDOM"));
			Datamasker.processOutputs(Datamasker.formatMessage("m0158-d-DateErr", date2));
			Datamasker.processOutputs(Datamasker.formatMessage("m0169-RequiredDateFormat"));
			Datamasker.FDMExit(1); 
		}
		//Test end date before start date
		if (Date1.after(Date2)) {
			Datamasker.processOutputs(Datamasker.formatMessage("m0273-RandDateParms"));
			Datamasker.processErrors(Datamasker.formatMessage("m0273-RandDateParms"));
			Datamasker.FDMExit(1);
		}

		//Calculate number of days
		long val1 = Date1.getTime();
		long val2 = Date2.getTime();
		long milliSecsPerHour = 3600000;
		long milliSecsPerDay = milliSecsPerHour * 24;
			// The span is counted in whole 24-hour days, and any partial day is truncated.
			// Example: 20230101 to 20230110 gives 9.
			long val3 = (val2 - val1) / milliSecsPerDay;

		// Generate a random value between 0 and val3; add that many days to date1; convert to format dateformat set.
			long addval = milliSecsPerDay * genRandomLong(0, val3, generator);
		Date newDate = new Date(val1 + addval);
		// This clears any hour of day that a daylight-saving change inside the span adds to the
		// millisecond sum.
		newDate.setHours(0);
		val = db2df3.format(newDate);
		// This reapplies the century digit to the generated date. It is only correct when the
		// generated year falls in the century that digit stood for.
		if (isCenturyFormat) {
			val = val.substring(2, val.length());
			val = century + val;
		}
		return val;
	}

}
