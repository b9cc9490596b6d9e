/*
 * Masks date values by shifting them a random number of days, or by replacing them with a random
 * day. ADDRANDOMDAYS and TAKERANDOMDAYS parse an existing value with a pattern built from an
 * upper-case column format. They move it forward or back by an offset drawn between two integer
 * parameters and write it back in the same pattern. The RANDOMDATE overloads and
 * RANDOMDATEWITHFORMAT use the old value only for null handling and, for CYYMMDD, its century
 * digit; they pick a day between two yyyyMMdd bounds and return it as text, Timestamp or
 * java.sql.Date. getRANDOMDATE picks a day around the current date. Every method draws from the
 * one shared generator, and most parameter errors are reported through Datamasker and end the
 * process with System.exit.
 */
package com.torbetix.products.datamasker;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class randfunctions
{
   /**
    * Single unseeded Random shared by every method, so results differ from run to run and
    * successive calls continue one sequence.
    */
   static Random generator = new Random();

   /**
    * Shifts a date forward by a random number of days between min and max, keeping the column's
    * own format. Unreadable values never stop the run: a too-short value yields badDateString or
    * the input, and an unparsable one is returned as cut. Only bad min or max values end the
    * process.
    */
   static String ADDRANDOMDAYS(String dateformat, String oldval, String min, String max, String coltype, String function, String table, String column)
   {

      if (oldval == null)
      {
         return null;
      }
      // Keeps the untouched input so the too-short case below can still return it after oldval has
      // been rewritten.
      String invalid = oldval;
      boolean isCenturyFormat = false;
      String century = "";
      // CYYMMDD holds one century digit before a two-digit year. The digit 0, 1 or 2 is swapped
      // for 18, 19 or 20 so a four-digit year can be parsed. Any other digit leaves the
      // 7-character value as it is, so the 8-character cut below throws and sends it down the
      // invalid-data path.
      if (dateformat.compareToIgnoreCase("CYYMMDD") == 0)
      {
         if (oldval.length() != 7)
         {
            return oldval;
         }
         century = oldval.substring(0, 1);
         isCenturyFormat = true;
         if (century.compareTo("0") == 0)
         {
            oldval = oldval.substring(1, oldval.length());
            oldval = "18" + oldval;
         }
         if (century.compareTo("1") == 0)
         {
            oldval = oldval.substring(1, oldval.length());
            oldval = "19" + oldval;
         }
         if (century.compareTo("2") == 0)
         {
            oldval = oldval.substring(1, oldval.length());
            oldval = "20" + oldval;
         }
         // The expanded value is parsed as a plain eight-digit date; the century digit saved above
         // is put back after formatting.
         dateformat = "YYYYMMDD";
      }
      // Maps the upper-case database style onto SimpleDateFormat letters. The order matters: every
      // m becomes M (month) first, and only afterwards are MM and SS following a colon turned back
      // into minutes and seconds, so YYYY-MM-DD HH:MM:SS ends as yyyy-MM-dd HH:mm:ss.
      dateformat = replace(dateformat, "Y", "y");
      dateformat = replace(dateformat, "m", "M");
      dateformat = replace(dateformat, "D", "d");
      dateformat = replace(dateformat, "h", "H");
      dateformat = replace(dateformat, ":MM", ":mm");
      dateformat = replace(dateformat, ":SS", ":ss");
      // Quote characters mark literal text in the pattern but do not appear in the data, so they
      // are removed before measuring: yyyy'T'HH counts as 7 characters, not 9.
      String formatToTest = replace(dateformat, "'", "");
      int formatlen = formatToTest.length();
      try
      {
         // Anything past the pattern's length, such as a trailing time part, is dropped. A value
         // shorter than the pattern throws here and is treated as invalid data rather than parsed.
         oldval = oldval.substring(0, formatlen);
      } catch (StringIndexOutOfBoundsException ex)
      {
         if (Datamasker.diags > 0)
         {
            Datamasker.logInvalidData("Table " + table + " column " + column + ":Invalid data for ADDRANDOMDAYS,  Data Ignored:" + oldval);
         }
         // A configured non-empty replacement string takes precedence; otherwise the original,
         // unconverted input is returned.
         if (Datamasker.badDateString.length() > 0)
         {
            return (Datamasker.badDateString);
         }
         else
         {
            return (invalid);
         }
      }
      oldval = oldval.trim();

      Integer Min = null;
      Integer Max = null;

      try
      {
         // Non-integer bounds are a configuration error, so they are reported to both outputs and
         // the process stops instead of skipping the row.
         Min = new Integer(min);
      } catch (NumberFormatException n)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", function));
         Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm1", function));
         System.exit(1);
      }
      try
      {
         Max = new Integer(max);
      } catch (NumberFormatException n)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", function));
         Datamasker.processErrors(Datamasker.formatMessage("m0157-ParmNotInteger", "parm2", function));
         System.exit(1);
      }
      String val = "";
      Date date = null;
      // Parsing and formatting use the same pattern, so the output keeps the input's layout and
      // length.
      SimpleDateFormat db2df2 = new SimpleDateFormat(dateformat);
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
      int hashval1 = 0;
      try
      {
         // The offset is drawn before the date is parsed, so the shared generator advances even
         // for values that later prove unparsable. An IllegalArgumentException here is reported
         // with the m0270 message naming both parameters and stops the process.
         hashval1 = genRandomInteger(Min.intValue(), Max.intValue(), generator);
      } catch (IllegalArgumentException il)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
         Datamasker.processErrors(Datamasker.formatMessage("m0270-XlessthanY", "parm1", "parm2", function));
         System.exit(1);
      }

      try
      {
         // SimpleDateFormat is lenient by default, so out-of-range fields such as month 13 roll
         // into the next year instead of failing.
         date = db2df2.parse(oldval);
      } catch (ParseException ex3)
      {
         if (Datamasker.diags > 0)
         {
            Datamasker.logInvalidData("Table " + table + " column " + column + ":Invalid data for ADDRANDOMDAYS,  Data Ignored:" + oldval);
         }
         // Unlike the too-short case, this returns the cut and trimmed value, including any
         // century expansion, not the untouched input, and badDateString is not consulted.
         return (oldval);
      }
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      // Calendar.add carries across month and year ends, so adding 3 days to the 30th of a 31-day
      // month gives the 2nd of the next month; a negative min allows backward shifts.
      calendar.add(Calendar.DATE, hashval1);
      date = calendar.getTime();
      val = db2df2.format(date);
      // The formatted year has four digits, so dropping the first two characters and prepending
      // the saved digit restores the 7-character CYYMMDD layout. The saved digit is reused
      // whatever year the shift produced.
      if (isCenturyFormat == true)
      {
         val = val.substring(2, val.length());  // remove the two century digits at the beginning
         val = century + val;
      }
      return val;
   }
   
   /**
    * Produces a random day between date1 and date2, written in dateformat. The incoming value
    * matters only for keepnulls and for the CYYMMDD century digit. Its first character is reused
    * even when it is not 0, 1 or 2; a null value takes the digit of the generated year. Bounds must
    * be yyyyMMdd, present and in order, or the process exits.
    */
   static String RANDOMDATEWITHFORMAT(String oldval, String date1, String date2, String dateformat, boolean keepnulls)
   {
      String val = "";
      Date Date1 = null;
      Date Date2 = null;

      // Without keepnulls a null value still receives a generated date.
      if ((keepnulls) && (oldval == null))
      {
         return null;
      }
      boolean isCenturyFormat = false;
      String century = "";
      if (dateformat.compareToIgnoreCase("CYYMMDD") == 0)
      {
         // A null value passes this check so a date can still be generated for it; its century
         // digit stays empty and is derived from the generated year at the end.
         if (oldval != null && oldval.length() != 7)
         {
            return oldval;
         }
         century = oldval == null ? "" : oldval.substring(0, 1);
         isCenturyFormat = true;
         if (century.compareTo("0") == 0)
         {
            oldval = oldval.substring(1, oldval.length());
            oldval = "18" + oldval;
         }
         if (century.compareTo("1") == 0)
         {
            oldval = oldval.substring(1, oldval.length());
            oldval = "19" + oldval;
         }
         if (century.compareTo("2") == 0)
         {
            oldval = oldval.substring(1, oldval.length());
            oldval = "20" + oldval;
         }
         // Only the output pattern depends on this; the expanded oldval is not read again below.
         dateformat = "YYYYMMDD";
      }
      dateformat = replace(dateformat, "Y", "y");
      dateformat = replace(dateformat, "m", "M");
      dateformat = replace(dateformat, "D", "d");
      dateformat = replace(dateformat, "h", "H");
      dateformat = replace(dateformat, ":MM", ":mm");
      dateformat = replace(dateformat, ":SS", ":ss");
      SimpleDateFormat db2df3 = new SimpleDateFormat(dateformat);

      // Both bounds must be present and non-empty; each failure is reported under the RANDOM
      // function name and ends the process.
      if (date1 == null)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue", "parm1", "RANDOM"));
         Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue", "parm1", "RANDOM"));
         System.exit(1);
      }
      if (date1.length() < 1)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue", "parm1", "RANDOM"));
         Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue", "parm1", "RANDOM"));
         System.exit(1);
      }
      if (date2 == null)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue", "parm2", "RANDOM"));
         Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue", "parm2", "RANDOM"));
         System.exit(1);
      }
      if (date2.length() < 1)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue", "parm2", "RANDOM"));
         Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue", "parm2", "RANDOM"));
         System.exit(1);
      }
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

      try
      {
         // Bounds always use yyyyMMdd, whatever the column format, and parse to local midnight.
         Date1 = sdf.parse(date1);
      } catch (ParseException ex3)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr", "parm1", "RANDOM"));
         Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr", "parm1", "RANDOM"));
         Datamasker.processOutputs(Datamasker.formatMessage("m0158-d-DateErr", date1));
         Datamasker.processOutputs(Datamasker.formatMessage("m0169-RequiredDateFormat"));
         System.exit(1);
      }
      try
      {
         Date2 = sdf.parse(date2);
      } catch (ParseException ex3)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr", "parm2", "RANDOM"));
         Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr", "parm2", "RANDOM"));
         Datamasker.processOutputs(Datamasker.formatMessage("m0158-d-DateErr", date2));
         Datamasker.processOutputs(Datamasker.formatMessage("m0169-RequiredDateFormat"));
         System.exit(1);
      }
      // Equal bounds are allowed and give a span of zero days.
      if (Date1.after(Date2))
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0273-RandDateParms"));
         Datamasker.processErrors(Datamasker.formatMessage("m0273-RandDateParms"));
         System.exit(1);
      }
      long val1 = Date1.getTime();
      long val2 = Date2.getTime();
      long milliSecsPerHour = 1000 * 60 * 60;
      long milliSecsPerDay = milliSecsPerHour * 24;
      // Adding half a day before dividing rounds the span to whole days, so a span shortened by a
      // daylight-saving hour still counts fully: 9 days minus one hour gives (216 - 1 + 12) / 24 =
      // 9 after integer division.
      long val3 = (val2 - val1 + milliSecsPerHour * 12) / (milliSecsPerDay);
      long addval = milliSecsPerDay * genRandomLong(0, val3, generator);
      // Adding 12 hours puts the candidate at noon, so an hour gained or lost to a clock change
      // cannot push it onto a neighbouring day before setHours resets it to midnight.
      Date newDate = new Date(val1 + addval + milliSecsPerHour * 12);
      newDate.setHours(0); // reset the time of day to midnight
      val = db2df3.format(newDate);
      if (isCenturyFormat == true)
      {
         // When the value supplied no digit, it follows from the generated year's first two digits
         // minus 18: 18, 19 and 20 give 0, 1 and 2.
         if (century.length() == 0) century = Integer.toString(Integer.parseInt(val.substring(0, 2)) - 18);
         val = val.substring(2, val.length());  // remove the two century digits at the beginning
         val = century + val;
      }
      return val;
   }

   /**
    * Returns a random day between two yyyyMMdd bounds as text: yyyyMMdd when dbms is sqlserver in
    * any letter case, yyyy-MM-dd otherwise. oldval matters only for keepnulls.
    */
   static String RANDOMDATE(String oldval, String date1, String date2, String dbms, boolean keepnulls)
   {

      String val = "";
      String dateformat = "yyyy-MM-dd";
      Date Date1 = null;
      Date Date2 = null;

      if ((keepnulls) && (oldval == null))
      {
         return null;
      }
      if (dbms.compareToIgnoreCase("sqlserver") == 0)
      {
         dateformat = "yyyyMMdd";
      }
      SimpleDateFormat db2df2 = new SimpleDateFormat(dateformat);

      if (date1 == null)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue", "parm1", "RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue", "parm1", "RANDOMDATE"));
         System.exit(1);
      }
      if (date1.length() < 1)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue", "parm1", "RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue", "parm1", "RANDOMDATE"));
         System.exit(1);
      }
      if (date2 == null)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue", "parm2", "RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue", "parm2", "RANDOMDATE"));
         System.exit(1);
      }
      if (date2.length() < 1)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue", "parm2", "RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue", "parm2", "RANDOMDATE"));
         System.exit(1);
      }
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

      try
      {
         Date1 = sdf.parse(date1);
      } catch (ParseException ex3)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr", "parm1", "RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr", "parm1", "RANDOMDATE"));
         Datamasker.processOutputs(Datamasker.formatMessage("m0158-d-DateErr", date1));
         Datamasker.processOutputs(Datamasker.formatMessage("m0169-RequiredDateFormat"));
         System.exit(1);
      }
      try
      {
         Date2 = sdf.parse(date2);
      } catch (ParseException ex3)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr", "parm2", "RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr", "parm2", "RANDOMDATE"));
         Datamasker.processOutputs(Datamasker.formatMessage("m0158-d-DateErr", date2));
         Datamasker.processOutputs(Datamasker.formatMessage("m0169-RequiredDateFormat"));
         System.exit(1);
      }
      if (Date1.after(Date2))
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0273-RandDateParms"));
         Datamasker.processErrors(Datamasker.formatMessage("m0273-RandDateParms"));
         System.exit(1);
      }
      long val1 = Date1.getTime();
      long val2 = Date2.getTime();
      long milliSecsPerDay = 1000 * 60 * 60 * 24;
      // The span is truncated without the half-day rounding used in RANDOMDATEWITHFORMAT. Across a
      // switch to daylight-saving time, 9 days minus one hour is 215 hours, and 215 / 24 gives 8.
      long val3 = (val2 - val1) / (milliSecsPerDay);
      // Whole days are added to the lower bound's midnight, keeping the result on day boundaries.
      long addval = milliSecsPerDay * genRandomLong(0, val3, generator);
      Date newDate = new Date(val1 + addval);
      newDate.setHours(0); // reset the time of day to midnight
      return db2df2.format(newDate);
   }

   /**
    * Same selection as the String version, returned as a Timestamp.
    */
   static Timestamp RANDOMDATE(Timestamp oldval, String date1, String date2, String dbms, boolean keepnulls)
   {

      String dateformat = "yyyy-MM-dd";
      Date Date1 = null;
      Date Date2 = null;

      if ((keepnulls) && (oldval == null))
      {
         return null;
      }
      if (dbms.compareToIgnoreCase("sqlserver") == 0)
      {
         dateformat = "yyyyMMdd";
      }
      SimpleDateFormat db2df2 = new SimpleDateFormat(dateformat);

      if (date1 == null)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue", "parm1", "RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue", "parm1", "RANDOMDATE"));
         System.exit(1);
      }
      if (date1.length() < 1)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue", "parm1", "RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue", "parm1", "RANDOMDATE"));
         System.exit(1);
      }
      if (date2 == null)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue", "parm2", "RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue", "parm2", "RANDOMDATE"));
         System.exit(1);
      }
      if (date2.length() < 1)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue", "parm2", "RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue", "parm2", "RANDOMDATE"));
         System.exit(1);
      }

      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

      try
      {
         Date1 = sdf.parse(date1);
      } catch (ParseException ex3)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr", "parm1", "RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr", "parm1", "RANDOMDATE"));
         Datamasker.processOutputs(Datamasker.formatMessage("m0158-d-DateErr", date1));
         Datamasker.processOutputs(Datamasker.formatMessage("m0169-RequiredDateFormat"));
         System.exit(1);
      }
      try
      {
         Date2 = sdf.parse(date2);
      } catch (ParseException ex3)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr", "parm2", "RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr", "parm2", "RANDOMDATE"));
         Datamasker.processOutputs(Datamasker.formatMessage("m0158-d-DateErr", date2));
         Datamasker.processOutputs(Datamasker.formatMessage("m0169-RequiredDateFormat"));
         System.exit(1);
      }
      if (Date1.after(Date2))
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0273-RandDateParms"));
         Datamasker.processErrors(Datamasker.formatMessage("m0273-RandDateParms"));
         System.exit(1);
      }
      long val1 = Date1.getTime();
      long val2 = Date2.getTime();
      long milliSecsPerDay = 1000 * 60 * 60 * 24;
      long val3 = (val2 - val1) / (milliSecsPerDay);
      long addval = milliSecsPerDay * genRandomLong(0, val3, generator);
      Date newDate = new Date(val1 + addval);
      newDate.setHours(0); // reset the time of day to midnight
      // The millisecond value is taken after setHours(0), so the timestamp's time part is local
      // midnight.
      Timestamp val = new Timestamp(newDate.getTime());
      return val;
   }


   /**
    * Same selection again, wrapped as a java.sql.Date built from the midnight millisecond value.
    */
   static java.sql.Date RANDOMDATE(java.sql.Date oldval, String date1, String date2, String dbms, boolean keepnulls)
   {

      String dateformat = "yyyy-MM-dd";
      Date Date1 = null;
      Date Date2 = null;

      if ((keepnulls) && (oldval == null))
      {
         return null;
      }
      if (dbms.compareToIgnoreCase("sqlserver") == 0)
      {
         dateformat = "yyyyMMdd";
      }
      SimpleDateFormat db2df2 = new SimpleDateFormat(dateformat);

      if (date1 == null)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue", "parm1", "RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue", "parm1", "RANDOMDATE"));
         System.exit(1);
      }
      if (date1.length() < 1)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue", "parm1", "RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue", "parm1", "RANDOMDATE"));
         System.exit(1);
      }
      if (date2 == null)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue", "parm2", "RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue", "parm2", "RANDOMDATE"));
         System.exit(1);
      }
      if (date2.length() < 1)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue", "parm2", "RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue", "parm2", "RANDOMDATE"));
         System.exit(1);
      }
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

      try
      {
         Date1 = sdf.parse(date1);
      } catch (ParseException ex3)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr", "parm1", "RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr", "parm1", "RANDOMDATE"));
         Datamasker.processOutputs(Datamasker.formatMessage("m0158-d-DateErr", date1));
         Datamasker.processOutputs(Datamasker.formatMessage("m0169-RequiredDateFormat"));
         System.exit(1);
      }
      try
      {
         Date2 = sdf.parse(date2);
      } catch (ParseException ex3)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr", "parm2", "RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr", "parm2", "RANDOMDATE"));
         Datamasker.processOutputs(Datamasker.formatMessage("m0158-d-DateErr", date2));
         Datamasker.processOutputs(Datamasker.formatMessage("m0169-RequiredDateFormat"));
         System.exit(1);
      }
      if (Date1.after(Date2))
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0273-RandDateParms"));
         Datamasker.processErrors(Datamasker.formatMessage("m0273-RandDateParms"));
         System.exit(1);
      }
      long val1 = Date1.getTime();
      long val2 = Date2.getTime();
      long milliSecsPerDay = 1000 * 60 * 60 * 24;
      long val3 = (val2 - val1) / (milliSecsPerDay);
      long addval = milliSecsPerDay * genRandomLong(0, val3, generator);
      Date newDate = new Date(val1 + addval);
      newDate.setHours(0); // reset the time of day to midnight
      java.sql.Date val = new java.sql.Date(newDate.getTime());
      return val;
   }

   /**
    * Moves a date back by a random number of days between min and max, parsing and formatting with
    * the column's pattern. Unlike ADDRANDOMDAYS it has no CYYMMDD handling or quote stripping, and
    * unparsable input ends the process rather than being skipped.
    */
   static String TAKERANDOMDAYS(String dateformat, String oldval, String min, String max, String coltype)
   {

      if (oldval == null)
      {
         return null;
      }
      // Only year, month and day letters are converted, so time fields must already use
      // SimpleDateFormat letters.
      dateformat = replace(dateformat, "Y", "y");
      dateformat = replace(dateformat, "m", "M");
      dateformat = replace(dateformat, "D", "d");
      int formatlen = dateformat.length();
      // A value shorter than the pattern throws StringIndexOutOfBoundsException out of this method
      // instead of being logged as invalid.
      oldval = oldval.substring(0, formatlen);
      oldval = oldval.trim();

      Integer Min = null;
      Integer Max = null;

      try
      {
         Min = new Integer(min);
      } catch (NumberFormatException n)
      {
         System.out.println("parm1 for TAKERANDOMDAYS is not a integer value");
         System.exit(1);
      }
      try
      {
         Max = new Integer(max);
      } catch (NumberFormatException n)
      {
         System.out.println("parm2 for TAKERANDOMDAYS is not a integer value");
         System.exit(1);
      }
      String val = "";
      Date date = null;
      SimpleDateFormat db2df2 = new SimpleDateFormat(dateformat);
      // No handler surrounds this draw, so an exception from it propagates to the caller.
      int hashval1 = genRandomInteger(Min.intValue(), Max.intValue(), generator);
      try
      {
         date = db2df2.parse(oldval);
      }
      catch (ParseException ex3)
      {
         // An unparsable value is printed with its pattern and the parser message, recorded via
         // processErrors, and stops the run.
         System.out.println("error parsing date value for function TAKERANDOMDAYS");
         System.out.println("Value in database : " + oldval);
         System.out.println("Dateformat : " + dateformat);
         System.out.println(ex3.getMessage());
         Datamasker.processErrors("error parsing date value for function TAKERANDOMDAYS");
         System.exit(1);
      }
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      // Negating the offset moves the date backwards; a negative min therefore allows forward
      // shifts.
      calendar.add(Calendar.DATE, -hashval1);
      date = calendar.getTime();
      val = db2df2.format(date);
      return val;
   }

   /**
    * Returns a day near the current date in the given format, needing no input value.
    */
   static String getRANDOMDATE(String dateformat)
   {

      boolean isCenturyFormat = false;
      // CYYMMDD output always gets century digit 2, whatever year is generated.
      String century = "2";
      if (dateformat.compareToIgnoreCase("CYYMMDD") == 0)
      {
         isCenturyFormat = true;
         dateformat = "YYYYMMDD";
      }
      dateformat = replace(dateformat, "Y", "y");
      dateformat = replace(dateformat, "m", "M");
      dateformat = replace(dateformat, "D", "d");
      String val = "";
      Date date = null;
      SimpleDateFormat db2df2 = new SimpleDateFormat(dateformat);
      // Two independent draws, one subtracted and one added, give the net shift. If each falls
      // between 100 and 1000, the result lies within 900 days either side of the current date.
      int hashval1 = genRandomInteger(100, 1000, generator);
      int hashval2 = genRandomInteger(100, 1000, generator);
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(calendar.getTime());
      calendar.add(Calendar.DATE, -hashval1);
      calendar.add(Calendar.DATE, hashval2);
      date = calendar.getTime();
      val = db2df2.format(date);
      if (isCenturyFormat == true)
      {
         // For CYYMMDD the four-digit year from yyyyMMdd loses its first two digits and gains the
         // fixed digit.
         val = val.substring(2, val.length());  // remove the two century digits at the beginning
         val = century + val;
      }
      return val;
   }
}
