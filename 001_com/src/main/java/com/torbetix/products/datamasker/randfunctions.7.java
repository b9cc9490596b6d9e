package com.torbetix.products.datamasker;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import oracle.sql.DATE;
import oracle.sql.TIMESTAMP;

// This file is one excerpt of a larger class. It holds the date-shifting helpers that add
// random or fixed day, year, and time offsets to dates, timestamps, and formatted date strings.
// Members used here but declared elsewhere in the class:
//   public static String replace(String orig, String oldtoken, String newtoken)
//   static int genRandomInteger(int aStart, int aEnd, Random aRandom)
public class randfunctions {
  /**
   * Shared by every helper here and seeded by the runtime, so the offsets differ from run to run.
   */
  static Random generator = new Random();

  static String ADDDAYS(String dateformat, String oldval, String days, String coltype, String parm2) {
    if (oldval == null)
      return null;
    if(oldval.length() < 1) {
      return oldval;
    }
    String val = ""; 
    boolean isCenturyFormat = false;
    String century = "";
    // CYYMMDD: the leading digit 0/1/2 stands for the centuries 18/19/20
    if(dateformat.compareToIgnoreCase("CYYMMDD") == 0) {
      if(oldval.length() != 7) {
	return oldval;
      }
      century = oldval.substring(0,1);
      isCenturyFormat = true;
      if(century.compareTo("0") == 0) {
	oldval = oldval.substring(1, oldval.length());
	oldval = "18"+oldval;
      }
      if(century.compareTo("1") == 0) {
	oldval = oldval.substring(1, oldval.length());
	oldval = "19"+oldval;
      }
      if(century.compareTo("2") == 0) {
	oldval = oldval.substring(1, oldval.length());
	oldval = "20"+oldval;
      }
      dateformat = "YYYYMMDD";
    }

    // These rewrites map the user's date tokens onto SimpleDateFormat letters. "m" becomes month
    // "M" first, so the later ":MM" and ":SS" steps are what turn minutes and seconds after a
    // colon into "mm" and "ss". If they ran earlier, minutes would parse as months and seconds as
    // milliseconds. "D" is day-of-year and "h" is 12-hour in SimpleDateFormat, hence "d" and "H".
    dateformat = replace(dateformat, "Y", "y");
    dateformat = replace(dateformat, "m", "M");
    dateformat = replace(dateformat, "D", "d");
    dateformat = replace(dateformat, "h","H");
    dateformat = replace(dateformat, ":MM",":mm");
    dateformat = replace(dateformat, ":SS",":ss");
    // Quotes only delimit literals, so they are left out of the expected length. For example,
    // "yyyy'T'HH" expects 7 characters.
    String formatToTest = replace (dateformat, "'", "");
    int formatlen = formatToTest.length ();
    // The value must be exactly as long as the pattern. On a mismatch, a non-empty
    // Datamasker.badDateString is returned in place of the value; otherwise the run is stopped.
    if(oldval.length() != formatlen) {
      if(Datamasker.badDateString.length() > 0) {
	return(Datamasker.badDateString);
      }
      Datamasker.processOutputs("Bad Date value for date format");
      Datamasker.processOutputs("Value:"+oldval);
      Datamasker.processOutputs("Date Format:"+ dateformat);
      Datamasker.FDMExit(1);
    }
    oldval = oldval.substring(0, formatlen);
    oldval = oldval.trim ();
    Integer Days = null;
    try{
      // Days may be negative to shift backwards. A non-integer stops the run.
      Days = new Integer(days);}
      catch (NumberFormatException n){
	Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger","parm1","ADDDAYS"));
	Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger","parm1","ADDDAYS"));
	Datamasker.FDMExit(1);
      }

    Date date = null;
    // SimpleDateFormat is lenient by default, so an out-of-range field such as month 13 rolls into
    // the next year instead of failing the parse.
    SimpleDateFormat db2df2 = new SimpleDateFormat(dateformat);
    int hashval1 = 0;
    try {
      date = db2df2.parse (oldval);
    } catch ( ParseException ex3 ) {
      if(Datamasker.badDateString.length() > 0) {
	return(Datamasker.badDateString);
      } 
      Datamasker.processOutputs(Datamasker.formatMessage("m0154-DateParseErr","ADD"));
      Datamasker.processOutputs(Datamasker.formatMessage("m0155-DBValue",oldval));
      Datamasker.processOutputs("Dateformat : "+dateformat);
      System.out.println(ex3.getMessage());
      Datamasker.processErrors(Datamasker.formatMessage("m0154-DateParseErr","ADDDAYS"));
      Datamasker.FDMExit(1);
    }
    // Calendar works in the default time zone, so adding days keeps the local time of day across
    // daylight-saving changes.
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    calendar.add(Calendar.DATE,Days.intValue());
    date = calendar.getTime();
    val = db2df2.format (date);
    // Restore the one-digit century form by dropping the first two year digits and putting the
    // original digit back. For example, "1230115" plus 30 days is "19230214", which is returned as
    // "1230214".
    if(isCenturyFormat) {
      val = val.substring(2, val.length());
      val = century+val;
    }
    return val;
  }

  /**
   * Shifts a date by a random whole number of days drawn by genRandomInteger from min and max.
   * Null passes through. Only max has a "+" removed. An IllegalArgumentException from the draw is
   * reported as parm1 not less than parm2 and ends the run.
   */
  static java.sql.Date ADDRANDOMDAYS(java.sql.Date oldval, String min, String max) { 

    if (oldval == null)
      return oldval;

    max=replace(max,"+","");
    Date date = new Date(oldval.getTime());
    Integer Min = null;
    Integer Max = null;
    try {
      Min = new Integer(min);
    } catch (NumberFormatException n) {
      Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", "ADDRANDOMDAYS"));
      Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", "ADDRANDOMDAYS"));
      Datamasker.FDMExit(1);
    }
    try {
      Max = new Integer(max);
    } catch (NumberFormatException n) {
      Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", "ADDRANDOMDAYS"));
      Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", "ADDRANDOMDAYS"));
      Datamasker.FDMExit(1);
    }
    int hashval1 = 0;
    try {
      hashval1 = genRandomInteger(Min.intValue(), Max.intValue(), generator);
    } catch (IllegalArgumentException il) {
      Datamasker.processOutputs(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", "ADDRANDOMDAYS"));
      Datamasker.processErrors(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", "ADDRANDOMDAYS"));
      Datamasker.FDMExit(1);
    }
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    calendar.add(Calendar.DATE,hashval1);
    date  =  calendar.getTime(); 
    java.sql.Date val = new java.sql.Date(date.getTime());
    return val;
  }

/**
 * Same as the java.sql.Date overload. Going through getTime keeps whole milliseconds only, so
 * Timestamp nanos below a millisecond are not carried over.
 */
static Timestamp ADDRANDOMDAYS(Timestamp oldval, String min, String max) { 

    if (oldval == null)
      return null;

    max=replace(max,"+","");
    Date date = new Date(oldval.getTime());
    Integer Min = null;
    Integer Max = null;
    try {
      Min = new Integer(min);
    } catch (NumberFormatException n) {
      Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", "ADDRANDOMDAYS"));
      Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", "ADDRANDOMDAYS"));
      Datamasker.FDMExit(1);
    }
    try {
      Max = new Integer(max);
    } catch (NumberFormatException n) {
      Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", "ADDRANDOMDAYS"));
      Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", "ADDRANDOMDAYS"));
      Datamasker.FDMExit(1);
    }
    int hashval1 = 0;
    try {
      hashval1 = genRandomInteger(Min.intValue(), Max.intValue(), generator);
    } catch (IllegalArgumentException il) {
      Datamasker.processOutputs(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", "ADDRANDOMDAYS"));
      Datamasker.processErrors(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", "ADDRANDOMDAYS"));
      Datamasker.FDMExit(1);
    }
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    calendar.add(Calendar.DATE,hashval1);
    date  =  calendar.getTime(); 
    Timestamp val = new Timestamp(date.getTime());

    return val;
  }

    /**
     * Draws one offset and adds it as seconds, minutes or hours, chosen by function without regard
     * to case. Any other function name returns the date unshifted. The function name also labels
     * the caller in error messages.
     */
    static Date getDateforAddRandomHHMMSS(Date inputdate, String min, String max, String function) {
	Integer Min = null;
	Integer Max = null;
	try {
	    Min = new Integer(min);
	} catch (NumberFormatException n) {
	    Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", function));
	    Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", function));
	    Datamasker.FDMExit(1);
	}
	try {
	    Max = new Integer(max);
	} catch (NumberFormatException n) {
	    Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", function));
	    Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", function));
	    Datamasker.FDMExit(1);
	}
	int hashval1 = 0;
	try {
	  hashval1 = genRandomInteger(Min.intValue(), Max.intValue(), generator);
	} catch (IllegalArgumentException il) {
	  Datamasker.processOutputs(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
	  Datamasker.processErrors(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
	  Datamasker.FDMExit(1);
	}
	Calendar calendar = Calendar.getInstance();
	calendar.setTime(inputdate);
	if(function.compareToIgnoreCase("ADDRANDOMSECONDS") == 0) {
	    calendar.add(Calendar.SECOND,hashval1);
	} else {
	    if(function.compareToIgnoreCase("ADDRANDOMMINUTES") == 0) {
		calendar.add(Calendar.MINUTE,hashval1);
	    } else {
		if(function.compareToIgnoreCase("ADDRANDOMHOURS") == 0) {
		    calendar.add(Calendar.HOUR,hashval1);
		}
	    }
	}
	inputdate  =  calendar.getTime(); 
	return inputdate;
    }

  static String ADDRANDOMYEARS(String dateformat, String oldval, String min, String max, String coltype, String function, String table, String column) {
    if (oldval == null)
      return null;
    // Keeps the input as received, before the century rewrite, so invalid data can be handed back
    // untouched.
    String invalid = oldval;
    boolean isCenturyFormat = false;
    String century = "";
    if(dateformat.compareToIgnoreCase("CYYMMDD") == 0) {
      if(oldval.length() != 7) {
	return oldval;
      }
      century = oldval.substring(0,1);
      isCenturyFormat = true;
      if(century.compareTo("0") == 0) {
	oldval = oldval.substring(1, oldval.length());
	oldval = "18"+oldval;
      }
      if(century.compareTo("1") == 0) {
	oldval = oldval.substring(1, oldval.length());
	oldval = "19"+oldval;
      }
      if(century.compareTo("2") == 0) {
	oldval = oldval.substring(1, oldval.length());
	oldval = "20"+oldval;
      }
      dateformat = "YYYYMMDD";
    }
    dateformat = replace(dateformat, "Y", "y");
    dateformat = replace(dateformat, "m", "M");
    dateformat = replace(dateformat, "D", "d");
    dateformat = replace(dateformat, "h","H");
    dateformat = replace(dateformat, ":MM",":mm");
    dateformat = replace(dateformat, ":SS",":ss");
    String formatToTest = replace (dateformat, "'", "");
    int formatlen = formatToTest.length ();
    // Unlike ADDDAYS, a longer value is cut to the pattern length. A shorter value is not fatal:
    // it is logged when diags is on and replaced by badDateString, or returned as it came in.
    try {
      oldval = oldval.substring(0, formatlen);
    } catch (StringIndexOutOfBoundsException ex) {
      if (Datamasker.diags > 0)
        Datamasker.logInvalidData("Table "+table+" column "+column+":Invalid data for ADDRANDOMYEARS,  Data Ignored:"+oldval);
      if (Datamasker.badDateString.length() > 0)
        return(Datamasker.badDateString);
      else
        return(invalid);
    }
    oldval = oldval.trim ();
    Integer Min = null;
    Integer Max = null;
    try {
      Min = new Integer(min);}
    catch (NumberFormatException n) {
      Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger","parm1",function));
      Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger","parm1",function));
      Datamasker.FDMExit(1);
    }
    try {
      Max = new Integer(max);} 
    catch (NumberFormatException n) {
      Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger","parm2",function));
      Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger","parm2",function));
      Datamasker.FDMExit(1);
    }

    Date date = null;
    SimpleDateFormat db2df2 = new SimpleDateFormat(dateformat);
    try {
      date = db2df2.parse (oldval);
    } catch ( ParseException ex3 ) {
      if (Datamasker.diags > 0)
        Datamasker.logInvalidData("Table "+table+" column "+column+":Invalid data for ADDRANDOMYEARS,  Data Ignored:"+oldval);
      if (Datamasker.badDateString.length() > 0)
       return(Datamasker.badDateString);
      else
       return(invalid);
    }
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    int hashval1 = 0;
    try {
      hashval1 = genRandomInteger(Min.intValue(), Max.intValue(), generator);
    } catch (IllegalArgumentException il) {
      Datamasker.processOutputs(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
      Datamasker.processErrors(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
      Datamasker.FDMExit(1);
    }
    // Adding years to 29 February lands on 28 February when the target year is not a leap year.
    calendar.add(Calendar.YEAR,hashval1);
    Date date2  =  calendar.getTime();
    String val = db2df2.format (date2);
      if(isCenturyFormat) {
        val = val.substring(2, val.length());
        val = century+val;
      }
      return val;
}
 
// Overloaded Function with ADDRANDOMYEARS 
    static java.sql.Date ADDRANDOMYEARS(java.sql.Date oldval, String min, String max, String function) {
	Integer Min = null;
	Integer Max = null;
	java.sql.Date retDate = null;
	try {
	    Min = new Integer(min);
	} catch (NumberFormatException n) {
	    Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", function));
	    Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", function));
	    Datamasker.FDMExit(1);
	}
	try {
	    Max = new Integer(max);
	} catch (NumberFormatException n) {
	    Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", function));
	    Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", function));
	    Datamasker.FDMExit(1);
	}
	int hashval1 = 0;
	try {
	  hashval1 = genRandomInteger(Min.intValue(), Max.intValue(), generator);
	} catch (IllegalArgumentException il) {
	  Datamasker.processOutputs(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
	  Datamasker.processErrors(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
	  Datamasker.FDMExit(1);
	}
	Calendar calendar = Calendar.getInstance();
	calendar.setTime(oldval);
	calendar.add(Calendar.YEAR,hashval1);
	Date date  =  calendar.getTime();
	java.sql.Date val = new java.sql.Date(date.getTime());
	return val;
    }

    /**
     * The shifted Timestamp is returned as java.sql.Date, and nanos below a millisecond are not
     * carried over.
     */
    static java.sql.Date ADDRANDOMYEARS(Timestamp oldval, String min, String max, String function) {
        Integer Min = null;
        Integer Max = null;
        java.sql.Date retDate = null;
	try {
	    Min = new Integer(min);
	} catch (NumberFormatException n) {
	    Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", function));
	    Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", function));
	    Datamasker.FDMExit(1);
	}
	try {
	    Max = new Integer(max);
	} catch (NumberFormatException n) {
	    Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", function));
	    Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", function));
	    Datamasker.FDMExit(1);
	}
	int hashval1 = 0;
	try {
	  hashval1 = genRandomInteger(Min.intValue(), Max.intValue(), generator);
	} catch (IllegalArgumentException il) {
	  Datamasker.processOutputs(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
	  Datamasker.processErrors(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
	  Datamasker.FDMExit(1);
	}
	Calendar calendar = Calendar.getInstance();
	calendar.setTime(oldval);
	calendar.add(Calendar.YEAR,hashval1);
	Date date  =  calendar.getTime();
	java.sql.Date val = new java.sql.Date(date.getTime());
	return val;
    }
  
    /**
     * Each of these overloads returns null for null, converts to java.util.Date, shifts through
     * getDateforAddRandomHHMMSS and wraps the result in the return type. A Time keeps its stored
     * date part, so a shift past midnight moves it to another day.
     */
    static Time ADDRANDOMHHMMSS(Time oldval, String min, String max, String function) {
	if (oldval == null)
	    return null;
	Date date = new Date(oldval.getTime());
	date = getDateforAddRandomHHMMSS(date, min, max, function);
	Time val = new Time(date.getTime());
	return val;
    }

    /**
     * Returned as Timestamp, which shows the shifted time of day.
     */
    static Timestamp ADDRANDOMHHMMSS(java.sql.Date oldval, String min, String max, String function) {
        if (oldval == null)
            return null;
        Date date = new Date(oldval.getTime());
        date = getDateforAddRandomHHMMSS(date, min, max, function);
        Timestamp val = new Timestamp(date.getTime());
        return val;
    }

    static Timestamp ADDRANDOMHHMMSS(Timestamp oldval, String min, String max, String function) {
	if (oldval == null)
	    return null;
	Date date = new Date(oldval.getTime());
	date = getDateforAddRandomHHMMSS(date, min, max, function);
	Timestamp val = new Timestamp(date.getTime());
	return val;
    }

    static Timestamp ADDRANDOMHHMMSS(TIMESTAMP oldval, String min, String max, String function) {
        if (oldval == null)
            return null;
        Date date = null;
        try {
            date = oldval.dateValue();
        } catch (SQLException e) {
        }
        date = getDateforAddRandomHHMMSS(date, min, max, function);
        Timestamp val = new Timestamp(date.getTime());
        return val;
    }

    static Timestamp ADDRANDOMHHMMSS(DATE oldval, String min, String max, String function) {
        if (oldval == null)
            return null;
        Date date = null;
        date = oldval.dateValue();
	date = getDateforAddRandomHHMMSS(date, min, max, function);
	Timestamp val = new Timestamp(date.getTime());
	return val;
    }
    

   /**
    * String form of the hour, minute or second shift. It has no century handling and no
    * badDateString fallback. oldval must be at least as long as the pattern, and a longer value is
    * cut to its length. Parse failures stop the run.
    */
   static String ADDRANDOMHHMMSS(String dateformat, String oldval, String min, String max,
				 String coltype, String function) {
    if (oldval == null)
       return null;                                
    dateformat = replace(dateformat, "Y", "y");
    dateformat = replace(dateformat, "m", "M");
    dateformat = replace(dateformat, "D", "d");
    dateformat = replace(dateformat, "h","H");
    dateformat = replace(dateformat, ":MM",":mm");
    dateformat = replace(dateformat, ":SS",":ss");
    String formatToTest = replace (dateformat, "'", "");
    int formatlen = formatToTest.length ();
    oldval= oldval.substring(0, formatlen);
    oldval = oldval.trim ();
    Integer Min = null;
    Integer Max = null;
    try{
      Min = new Integer(min);
    }
    catch (NumberFormatException n){
      Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger","parm1",function));
      Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger","parm1",function));
      Datamasker.FDMExit(1);
    }
    try{
      Max = new Integer(max);
    }
    catch (NumberFormatException n){
      Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger","parm2",function));
      Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger","parm2",function));
      Datamasker.FDMExit(1);
    }

    String val = ""; 
    Date date = null;
    SimpleDateFormat db2df2 = new SimpleDateFormat(dateformat);
    int hashval1 = 0;
    // The offset is drawn before parsing, so a min/max error is reported ahead of a bad value.
    try {hashval1 = genRandomInteger(Min.intValue(),Max.intValue(),generator);}
     catch (IllegalArgumentException il) {
       Datamasker.processOutputs(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
       Datamasker.processErrors(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
       Datamasker.FDMExit(1);
     }
    try {
      date = db2df2.parse (oldval);
    } catch ( ParseException ex3 ) {
      Datamasker.processOutputs(Datamasker.formatMessage("m0154-DateParseErr",function));
      Datamasker.processOutputs(Datamasker.formatMessage("m0155-DBValue",oldval)); 
      System.out.println("Dateformat : "+dateformat);
      System.out.println(ex3.getMessage());
      Datamasker.FDMExit(1);
    }

    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    if(function.compareToIgnoreCase("ADDRANDOMSECONDS") == 0) {
	calendar.add(Calendar.SECOND,hashval1);
    }
    else {
	if(function.compareToIgnoreCase("ADDRANDOMMINUTES") == 0) {
	    calendar.add(Calendar.MINUTE,hashval1);
	}
	else {
	    if(function.compareToIgnoreCase("ADDRANDOMHOURS") == 0) {
		calendar.add(Calendar.HOUR,hashval1);
	    }
	}
    }
    date  =  calendar.getTime();  
    val = db2df2.format (date);
    return val;
  }

    /**
     * Day counterpart of getDateforAddRandomHHMMSS for callers holding a java.util.Date. Function
     * only labels the caller in messages.
     */
    static Date getDateforAddRandomDays(Date inputdate, String min, String max, String function) {
	Integer Min = null;
	Integer Max = null;
	try {
	    Min = new Integer(min);
	} catch (NumberFormatException n) {
	    Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", function));
	    Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", function));
	    Datamasker.FDMExit(1);
	}
	try {
	    Max = new Integer(max);
	} catch (NumberFormatException n) {
	    Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", function));
	    Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", function));
	    Datamasker.FDMExit(1);
	}
	int hashval1 = 0;
	try {
	  hashval1 = genRandomInteger(Min.intValue(), Max.intValue(), generator);
	} catch (IllegalArgumentException il) {
	  Datamasker.processOutputs(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
	  Datamasker.processErrors(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
	  Datamasker.FDMExit(1);
	}
	Calendar calendar = Calendar.getInstance();
	calendar.setTime(inputdate);
	calendar.add(Calendar.DATE,hashval1);
	inputdate  =  calendar.getTime(); 
	return inputdate;
    }
}
