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

public class randfunctions
{
    /**
     * One unseeded generator serves every call, so the masked values differ from run to run.
     */
    static Random generator = new Random();

    // ADDRANDOMYEARS processing

    static java.sql.Date ADDRANDOMYEARS(Timestamp oldval, String min, String max, String function)
    {
	Integer Min=null;
	Integer Max=null;
	java.sql.Date retDate=null;

	int					    hashval1=0;

	try{
	    // A parameter that is not an integer ends the whole program through System.exit, not just
	    // the masking of this value.
	    Min = new Integer(min);
	}
	catch(NumberFormatException n){
	    Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", function));
	    Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", function));
	    System.exit(1);
	}

	try{
	    Max = new Integer(max);
	}
	catch(NumberFormatException n){
	    Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", function));
	    Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", function));
	    System.exit(1);
	}

	try
	{
	    // An IllegalArgumentException from genRandomInteger is reported with message m0270 against
	    // parm1 and parm2, and the run ends.
	    hashval1 = genRandomInteger(Min.intValue(), Max.intValue(), generator);
	}
	catch (IllegalArgumentException il)
	{
	    Datamasker.processOutputs(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
	    Datamasker.processErrors(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
	    System.exit(1);
	}

      // put the value in a calendar object
      // and add hashval1 years
	if (oldval==null)
	    return null;
	Calendar calendar = Calendar.getInstance();
	// A null oldval returns null above, as in the other overloads.
	calendar.setTime(oldval);
	// Calendar keeps the month and day where it can, and clamps when it cannot: Feb 29 plus one
	// year gives Feb 28.
	calendar.add(Calendar.YEAR,hashval1);

      // retrieve the result and convert it to a java.sql.Date.
	Date date = calendar.getTime();
	java.sql.Date val = new java.sql.Date(date.getTime());

	return val;
    }

    // ADDRANDOMHHMMSS processing

    static Time ADDRANDOMHHMMSS(Time oldval, String min, String max, String function)
    {
	if (oldval==null)
	    return null;

	Date date = new Date(oldval.getTime());
	date = getDateforAddRandomHHMMSS(date,min,max,function);
	Time val = new Time(date.getTime());

	return val;
    }

    // This is for a handling a java.sql.Date data object.
    static java.sql.Timestamp ADDRANDOMHHMMSS(java.sql.Date oldval, String min, String max, String function)
    {
	if (oldval==null)
	    return null;

	Date date = new Date(oldval.getTime());
	date = getDateforAddRandomHHMMSS(date,min,max,function);
	// A Timestamp is returned rather than a java.sql.Date, so the time of day set by the helper is
	// carried into the result.
	java.sql.Timestamp val = new java.sql.Timestamp(date.getTime());

	return val;
    }

    static Timestamp ADDRANDOMHHMMSS (java.sql.Timestamp oldval, String min, String max, String function)
    {
     if (oldval == null)
	return null;

     // Timestamp(long) keeps millisecond precision only, so any nanoseconds in oldval beyond the
     // millisecond are dropped.
     Date date = new Date(oldval.getTime());

     date = getDateforAddRandomHHMMSS(date,min,max,function);

     Timestamp val = new Timestamp(date.getTime());

     return val;
    }

    static java.sql.Timestamp ADDRANDOMHHMMSS(oracle.sql.TIMESTAMP oldval, String min, String max, String function)
    {
	if (oldval==null)
	    return null;

	Date date=null;
	try
	{
	  date = oldval.dateValue();
	}
	catch(SQLException e){}

	date = getDateforAddRandomHHMMSS(date,min,max,function);

	java.sql.Timestamp val = new java.sql.Timestamp(date.getTime());

	return val;
    }


    static Timestamp ADDRANDOMHHMMSS (DATE oldval, String min, String max, String function)
    {
	if (oldval==null)
	    return null;

	Date date=null;
	date = oldval.dateValue();
	date = getDateforAddRandomHHMMSS(date,min,max,function);
	Timestamp val = new Timestamp(date.getTime());
	return val;
    }

    static String ADDRANDOMHHMMSS (String dateformat, String oldval, String min, String max, String coltype,
				   String function)
     {
      if(oldval == null) {
	return null;
      }

      // The letter swaps turn the caller's format letters into SimpleDateFormat letters: years to
      // "y", lowercase "m" to month "M", "D" to day "d", and "h" to the 24-hour "H".
      dateformat = replace(dateformat,"Y","y");
      dateformat = replace(dateformat,"m","M");
      dateformat = replace(dateformat,"D","d");
      dateformat = replace(dateformat,"h","H");
      // The earlier swaps turn minutes written as "mm" into "MM", and this swap turns them back
      // after a colon, so it must run after the "m" to "M" step. Example: "YYYY-MM-DD hh:mm:ss"
      // ends as "yyyy-MM-dd HH:mm:ss".
      dateformat = replace(dateformat,":MM",":mm");
      dateformat = replace(dateformat,":SS",":ss");

      // trim the string to the size of the format
      String formatToTest = replace(dateformat,"'","");
      // Quote characters count in the pattern but not in the value, so they are dropped before
      // measuring. A value shorter than this length is kept whole; anything past it is cut
      // off.
      int formatlen = formatToTest.length();
      oldval = oldval.substring(0,Math.min(formatlen,oldval.length()));
      oldval=oldval.trim();


      Integer Min=null;
      Integer Max=null;

      try{
	Min = new Integer(min);
      }
      catch(NumberFormatException n){
	Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", function));
	Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", function));
	System.exit(1);
      }

      try{
	Max = new Integer(max);
      }
      catch(NumberFormatException n){
	Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", function));
	Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", function));
	System.exit(1);
      }

      String       val = "";
      Date         date=null;
      // The same pattern both parses and formats, so the result keeps the layout of the input.
      SimpleDateFormat db2df2 = new SimpleDateFormat(dateformat);
      int hashval1=0;

      try
      {
	  hashval1 = genRandomInteger(Min.intValue(), Max.intValue(), generator);
      }
      catch (IllegalArgumentException il)
      {
	  Datamasker.processOutputs(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
	  Datamasker.processErrors(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
	  System.exit(1);
      }

      try
      {
	date = db2df2.parse(oldval);
      }
      catch (ParseException ex3)
      {

	// A value that does not parse ends the whole run here, unlike RANDOMDAYS and FIXEDDAY, which
	// hand such values back unchanged.
	Datamasker.processOutputs(Datamasker.formatMessage("m0154-DateParseErr",function));
	Datamasker.processOutputs(Datamasker.formatMessage("m0155-DBValue",oldval));
	System.out.println("Dateformat : " + dateformat);
	System.out.println(ex3.getMessage());
	System.exit(1);
      }

      // put the db string value in a calendar object
      // and add hashval1 seconds, minutes or hours
      // depending on the function

      Calendar calendar = Calendar.getInstance();
      // Calendar.getInstance uses the default time zone, so the arithmetic is done in local time.
      calendar.setTime(date);
      // Any other function name leaves the time unchanged, but the value is still reparsed and
      // reformatted with the same pattern.
      if (function.compareToIgnoreCase("ADDRANDOMSECONDS") == 0)
	calendar.add(Calendar.SECOND,hashval1);
      else if (function.compareToIgnoreCase("ADDRANDOMMINUTES") == 0)
	calendar.add(Calendar.MINUTE,hashval1);
      else if (function.compareToIgnoreCase("ADDRANDOMHOURS") == 0)
	calendar.add(Calendar.HOUR,hashval1);

      // retrieve the result and convert it to string format.
      date=calendar.getTime();
      // The output is rebuilt from the pattern, so any padding removed by trim is not restored.
      val = db2df2.format(date);

      return val;
     }

    // ADDRANDOMDAYS processing

    static Date getDateforAddRandomDays(Date inputdate, String min, String max, String function)
    {
      // Shared by the ADDRANDOMDAYS overloads, which convert their input to a Date, pass it here
      // and wrap the result back in their own type.
      Integer Min=null;
      Integer Max=null;

      try{
	Min = new Integer(min);
      }
      catch(NumberFormatException n){
	Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", function));
	Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", function));
	System.exit(1);
      }

      try{
	Max = new Integer(max);
      }
      catch(NumberFormatException n){
	Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", function));
	Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", function));
	System.exit(1);
      }

      int hashval1=0;
      try
      {
	hashval1 = genRandomInteger(Min.intValue(), Max.intValue(), generator);
      }
      catch (IllegalArgumentException il)
      {
     Datamasker.processOutputs(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
     Datamasker.processErrors(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
     System.exit(1);
       }

      // put the input value in a calendar object
      // and add hashval1 days

      Calendar calendar = Calendar.getInstance();
      calendar.setTime(inputdate);
      // Adding to Calendar.DATE carries into month and year: Jan 30 plus 5 days gives Feb 4. A
      // negative count moves the date backward.
      calendar.add(Calendar.DATE,hashval1);

      // retrieve the result.
      inputdate = calendar.getTime();
      return inputdate;
    }

    // RANDOMDAYS processing

    static String RANDOMDAYS(String oldval, String dateformat)
     {
      if (oldval == null)
	return null;

      SimpleDateFormat     sdf = null;
      Date	           date=null;
      String val = "";

      boolean isCenturyFormat=false;
      String century="";

      // handle the century format CYYMMDD
      if (dateformat.compareToIgnoreCase("CYYMMDD")==0)
	{
	  // check the length
	  if (oldval.length() != 7)
	      return oldval;

	  // Only seven-character values reach here; others were returned untouched. The leading digit
	  // is kept so the output has the same layout as the input.
	  century=oldval.substring(0,1);
	  isCenturyFormat=true;

	  // CYYMMDD maps the leading digit 0, 1 or 2 to centuries 18, 19 or 20; "1990315" becomes
	  // "19990315". Any other leading digit stays in place, and the seven-character value is
	  // parsed against yyyyMMdd as it stands.
	  if (century.compareTo("0")==0)
	  {
	      oldval=oldval.substring(1,oldval.length());
	      oldval="18" + oldval;
	  }
	  if (century.compareTo("1")==0)
	  {
	      oldval=oldval.substring(1,oldval.length());
	      oldval="19" + oldval;
	  }
	  if (century.compareTo("2")==0)
	  {
	      oldval=oldval.substring(1,oldval.length());
	      oldval="20" + oldval;
	  }
	// The letter swaps below turn this into "yyyyMMdd".
	dateformat = "YYYYMMDD";
	}

       if (dateformat.length () < 1)
       {
	  // An empty format falls back to yyyyMMdd. The format must not be null, since
	  // compareToIgnoreCase above would throw.
	  sdf = new SimpleDateFormat("yyyyMMdd");
       }
       else
       {
	  // convert from US to pure Java format
	  dateformat = replace(dateformat,"Y","y");
	  dateformat = replace(dateformat,"m","M");
	  dateformat = replace(dateformat,"D","d");
	  dateformat = replace(dateformat,"h","H");
	  dateformat = replace(dateformat,":MM",":mm");
	  dateformat = replace(dateformat,":SS",":ss");

	  sdf = new SimpleDateFormat(dateformat);
       }

      try
      {
	date = sdf.parse(oldval);
      }
      catch (ParseException ex3)
      {
	  // Unparseable values are returned unchanged rather than reported.
	  return oldval;
      }

      // put the db string value in a calendar object
      // get the day value to set the calendar object

      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      int day = calendar.get(Calendar.DATE);

      // get the number of days in the month

      int month = calendar.get(Calendar.MONTH) + 1;
      int daytoset = 1;
      int maxday = 28;


     // February is always 28 days here, leap years included.
     switch (month)
	{
	  case  1: maxday=31;break;
	  case  2: maxday=28;break;
	  case  3: maxday=31;break;
	  case  4: maxday=30;break;
	  case  5: maxday=31;break;
	  case  6: maxday=30;break;
	  case  7: maxday=31;break;
	  case  8: maxday=31;break;
	  case  9: maxday=30;break;
	  case 10: maxday=31;break;
	  case 11: maxday=30;break;
	  case 12: maxday=31;break;
	  default: maxday=28;break;
	}

     // getRandomDay receives the month length and the current day. Only the day of month is
     // replaced; year, month and time of day stay as they were.
     daytoset = getRandomDay(maxday,day);
      calendar.set(Calendar.DATE,daytoset);
       // now get that day. and return the value as a string
      date = calendar.getTime();
      val = sdf.format(date);
      if (isCenturyFormat)
      {
	  // Drops the two century digits and puts back the original leading digit, so "19990322" is
	  // returned as "1990322".
	  val=val.substring(2,val.length());
	  val=century + val;
      }
      return val;
     }

    static Timestamp RANDOMDAYS(Timestamp oldval)
     {
      if(oldval == null)
	return null;

      String        datestring = "";
      Date	    date = new Date(oldval.getTime());

      datestring=date.toString();
      // put the value in a calendar object

      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      int day = calendar.get(Calendar.DATE);

      // get the number of days in the month

      int month = calendar.get(Calendar.MONTH) + 1;
      int daytoset = 1;
      int maxday = 28;

     switch (month)
	{
	  case  1: maxday=31;break;
	  case  2: maxday=28;break;
	  case  3: maxday=31;break;
	  case  4: maxday=30;break;
	  case  5: maxday=31;break;
	  case  6: maxday=30;break;
	  case  7: maxday=31;break;
	  case  8: maxday=31;break;
	  case  9: maxday=30;break;
	  case 10: maxday=31;break;
	  case 11: maxday=30;break;
	  case 12: maxday=31;break;
	  default: maxday=28;break;
	}

     daytoset = getRandomDay(maxday,day);
      calendar.set(Calendar.DATE,daytoset);
       // now get that day and return it as a Timestamp
      date = calendar.getTime();

      datestring=date.toString();
      Timestamp val = new Timestamp(date.getTime());
      return val;
     }

    static java.sql.Date RANDOMDAYS(oracle.sql.DATE oldval)
     {
      if(oldval == null)
	return null;

      String        datestring = "";
      Date	    date=null;
      date = oldval.dateValue();

      // put the value in a calendar object

      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      int day = calendar.get(Calendar.DATE);

      // get the number of days in the month

      int month = calendar.get(Calendar.MONTH) + 1;
      int daytoset = 1;
      int maxday = 28;

     switch (month)
	{
	  case  1: maxday=31;break;
	  case  2: maxday=28;break;
	  case  3: maxday=31;break;
	  case  4: maxday=30;break;
	  case  5: maxday=31;break;
	  case  6: maxday=30;break;
	  case  7: maxday=31;break;
	  case  8: maxday=31;break;
	  case  9: maxday=30;break;
	  case 10: maxday=31;break;
	  case 11: maxday=30;break;
	  case 12: maxday=31;break;
	  default: maxday=28;break;
	}

     daytoset = getRandomDay(maxday,day);
      calendar.set(Calendar.DATE,daytoset);
      // now get that day and return it as a java.sql.Date
      date = calendar.getTime();
      datestring=date.toString();
      java.sql.Date val = new java.sql.Date(date.getTime());
      return val;
     }

    static java.sql.Date RANDOMDAYS(java.sql.Date oldval)
     {
      if(oldval == null)
	return null;

      Date	    date = new Date(oldval.getTime());

      // put the value in a calendar object

      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      int day = calendar.get(Calendar.DATE);

      // get the number of days in the month

      int month = calendar.get(Calendar.MONTH) + 1;
      int daytoset = 1;
      int maxday = 28;

     switch (month)
	{
	  case  1: maxday=31;break;
	  case  2: maxday=28;break;
	  case  3: maxday=31;break;
	  case  4: maxday=30;break;
	  case  5: maxday=31;break;
	  case  6: maxday=30;break;
	  case  7: maxday=31;break;
	  case  8: maxday=31;break;
	  case  9: maxday=30;break;
	  case 10: maxday=31;break;
	  case 11: maxday=30;break;
	  case 12: maxday=31;break;
	  default: maxday=28;break;
	}

     daytoset = getRandomDay(maxday,day);
      calendar.set(Calendar.DATE,daytoset);
       // now get that day and return it as a java.sql.Date
      date = calendar.getTime();
      java.sql.Date val = new java.sql.Date(date.getTime());
      return val;
     }

     // FIXEDDAYS processing
    static String FIXEDDAY(String oldval, String dateformat,int fixedDay)
     {
      if (oldval == null)
	return null;

      SimpleDateFormat     sdf = null;
      Date	           date=null;
      String val = "";

      boolean isCenturyFormat=false;
      String century="";

      // handle the century format CYYMMDD
      if (dateformat.compareToIgnoreCase("CYYMMDD")==0)
	{
	  // check the length
	  if (oldval.length() != 7)
	      return oldval;

	  century=oldval.substring(0,1);
	  isCenturyFormat=true;

	  if (century.compareTo("0")==0)
	  {
	      oldval=oldval.substring(1,oldval.length());
	      oldval="18" + oldval;
	  }
	  if (century.compareTo("1")==0)
	  {
	      oldval=oldval.substring(1,oldval.length());
	      oldval="19" + oldval;
	  }
	  if (century.compareTo("2")==0)
	  {
	      oldval=oldval.substring(1,oldval.length());
	      oldval="20" + oldval;
	  }
	dateformat = "YYYYMMDD";
	}

       if (dateformat.length () < 1)
       {
	  sdf = new SimpleDateFormat("yyyyMMdd");
       }
       else
       {
	  // convert from US to pure Java format
	  dateformat = replace(dateformat,"Y","y");
	  dateformat = replace(dateformat,"m","M");
	  dateformat = replace(dateformat,"D","d");
	  dateformat = replace(dateformat,"h","H");
	  dateformat = replace(dateformat,":MM",":mm");
	  dateformat = replace(dateformat,":SS",":ss");

	  sdf = new SimpleDateFormat(dateformat);
       }

      try
      {
	date = sdf.parse(oldval);
      }
      catch (ParseException ex3)
      {
	  return oldval;
      }

      // put the db string value in a calendar object

      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      calendar.get(Calendar.DATE);

      // limit the fixed day to the number of days in the month

      int month = calendar.get(Calendar.MONTH) + 1;
      // fixedDay is only capped from above: 31 in April gives 30, and in February 28, even in leap
      // years.
      int daytoset =  fixedDay;
      int maxday = 31;


      switch (month)
	  {
	  case  2: maxday=28;break;
	  case  4: maxday=30;break;
	  case  6: maxday=30;break;
	  case  9: maxday=30;break;
	  case 11: maxday=30;break;
	  default: break;
	  }

      // Values below 1 are not raised. The lenient Calendar then rolls backward, so 0 gives the
      // last day of the previous month.
      if (daytoset > maxday)
	  daytoset=maxday;

      calendar.set(Calendar.DATE,daytoset);
       // now get that day. and return the value as a string
      date = calendar.getTime();
      val = sdf.format(date);
      if (isCenturyFormat)
      {
	  val=val.substring(2,val.length());
	  val=century + val;
      }
      return val;
     }

    static Timestamp FIXEDDAY(Timestamp oldval,int fixedDay)
     {
      if(oldval == null)
	return null;

      String        datestring = "";
      Date	    date = new Date(oldval.getTime());

      datestring=date.toString();
      // put the value in a calendar object

      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      calendar.get(Calendar.DATE);

      // limit the fixed day to the number of days in the month

      int month = calendar.get(Calendar.MONTH) + 1;
      int daytoset =  fixedDay;
      int maxday = 31;


      switch (month)
	  {
	  case  2: maxday=28;break;
	  case  4: maxday=30;break;
	  case  6: maxday=30;break;
	  case  9: maxday=30;break;
	  case 11: maxday=30;break;
	  default: break;
	  }

      if (daytoset > maxday)
	  daytoset=maxday;

      calendar.set(Calendar.DATE,daytoset);

       // now get that day and return it as a Timestamp
      date = calendar.getTime();

      datestring=date.toString();
      Timestamp val = new Timestamp(date.getTime());
      return val;
     }

    static java.sql.Date FIXEDDAY(oracle.sql.DATE oldval,int fixedDay)
     {
      if(oldval == null)
	return null;

      String        datestring = "";
      Date	    date=null;
      date = oldval.dateValue();

      // put the value in a calendar object

      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      calendar.get(Calendar.DATE);

      // limit the fixed day to the number of days in the month

      int month = calendar.get(Calendar.MONTH) + 1;
      int daytoset =  fixedDay;
      int maxday = 31;


      switch (month)
	  {
	  case  2: maxday=28;break;
	  case  4: maxday=30;break;
	  case  6: maxday=30;break;
	  case  9: maxday=30;break;
	  case 11: maxday=30;break;
	  default: break;
	  }

      if (daytoset > maxday)
	  daytoset=maxday;

      calendar.set(Calendar.DATE,daytoset);
      // now get that day and return it as a java.sql.Date
      date = calendar.getTime();
      datestring=date.toString();
      java.sql.Date val = new java.sql.Date(date.getTime());
      return val;
     }

    static java.sql.Date FIXEDDAY(java.sql.Date oldval,int fixedDay)
     {
      if(oldval == null)
	return null;

      Date	    date = new Date(oldval.getTime());

      // put the value in a calendar object

      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      calendar.get(Calendar.DATE);

      // limit the fixed day to the number of days in the month

      int month = calendar.get(Calendar.MONTH) + 1;
      int daytoset =  fixedDay;
      int maxday = 31;


      switch (month)
	  {
	  case  2: maxday=28;break;
	  case  4: maxday=30;break;
	  case  6: maxday=30;break;
	  case  9: maxday=30;break;
	  case 11: maxday=30;break;
	  default: break;
	  }

      if (daytoset > maxday)
	  daytoset=maxday;

      calendar.set(Calendar.DATE,daytoset);

       // now get that day and return it as a java.sql.Date
      date = calendar.getTime();
      java.sql.Date val = new java.sql.Date(date.getTime());
      return val;
     }

    static java.sql.Date ADDRANDOMDAYS(java.sql.Date oldval, String min, String max, String function)
    {
	if (oldval==null)
	    return null;

	Date date = new Date(oldval.getTime());
	date = getDateforAddRandomDays(date,min,max,function);
	java.sql.Date val = new java.sql.Date(date.getTime());

	return val;
    }

    static Timestamp ADDRANDOMDAYS (java.sql.Timestamp oldval, String min, String max, String function)
    {
     if (oldval == null)
	return null;

     Date date = new Date(oldval.getTime());

     date = getDateforAddRandomDays(date,min,max,function);

     Timestamp val = new Timestamp(date.getTime());

     return val;
    }

    static Timestamp ADDRANDOMDAYS(oracle.sql.TIMESTAMP oldval, String min, String max, String function)
    {
	if (oldval==null)
	    return null;

	Date date=null;
	try
	{
	  date = oldval.dateValue();
	}
	catch(SQLException e){}
	date = getDateforAddRandomDays(date,min,max,function);
	java.sql.Timestamp val = new java.sql.Timestamp(date.getTime());
	return val;
    }


    static java.sql.Date ADDRANDOMDAYS(oracle.sql.DATE oldval, String min, String max, String function)
    {
	if (oldval==null)
	    return null;

	Date date=null;
	date = oldval.dateValue();
	date = getDateforAddRandomDays(date,min,max,function);
	java.sql.Date val = new java.sql.Date(date.getTime());
	return val;
    }

}
