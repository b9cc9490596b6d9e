package com.torbetix.products.datamasker;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

public class randfunctions {

   /**
    * One unseeded Random is shared by every method, so dates and day offsets differ between runs.
    * java.util.Random is safe to share across threads.
    */
   static Random generator = new Random();

   /*
   **********************************************************************************************************************************************
   * RANDOMDATE
   **********************************************************************************************************************************************
   */
   static String RANDOMDATE(String oldval,  String date1, String date2, String dbms, boolean keepnulls)
    {
      String val            = "";
      String dateformat     = "yyyy-MM-dd";
      Date Date1            = null;
      Date Date2            = null;
      
      // With keepnulls false, a null oldval still gets a random date; oldval is not used
      // otherwise.
      if(keepnulls == true)
      {
         if(oldval == null)
         {
            return(null);
         }
      }
      
      // Only the output format depends on dbms: "sqlserver", in any case, gives yyyyMMdd and
      // anything else gives yyyy-MM-dd. The bounds are always read as yyyyMMdd.
      if(dbms.compareToIgnoreCase("sqlserver") == 0)
      {
         dateformat = "yyyyMMdd";        
      }
      // A new SimpleDateFormat is made per call, as instances are not thread-safe.
      SimpleDateFormat db2df2 = new SimpleDateFormat(dateformat);
      
      /* perform some validations on the parameters */
      if(date1 == null)
      {
          Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue","parm1","RANDOMDATE"));
          Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue","parm1","RANDOMDATE"));
          Datamasker.FDMExit(1);
      }
      // This runs after the null test, since length() would throw on null. An empty parm reports
      // the same message as a missing one.
      if(date1.length() < 1)
      {
        Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue","parm1","RANDOMDATE"));
        Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue","parm1","RANDOMDATE"));
        Datamasker.FDMExit(1);       
      }

      if(date2 == null)
      {    
            Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue","parm2","RANDOMDATE"));
            Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue","parm2","RANDOMDATE"));
            Datamasker.FDMExit(1);
      }
      if(date2.length() < 1)
      {
          Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue","parm2","RANDOMDATE"));
          Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue","parm2","RANDOMDATE"));
          Datamasker.FDMExit(1);
      }
      
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
      try
      {
         Date1 = sdf.parse(date1);
      }
      catch (ParseException ex3)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr","parm1","RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr","parm1","RANDOMDATE"));
         Datamasker.processOutputs(Datamasker.formatMessage("m0158-d-DateErr",date1)); 
         Datamasker.processOutputs(Datamasker.formatMessage("m0169-RequiredDateFormat"));
         Datamasker.FDMExit(1);         
      }
      
      try
      {
         Date2 = sdf.parse(date2);
      }
      catch (ParseException ex3)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr","parm2","RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr","parm2","RANDOMDATE"));
         Datamasker.processOutputs(Datamasker.formatMessage("m0158-d-DateErr",date2));
         Datamasker.processOutputs(Datamasker.formatMessage("m0169-RequiredDateFormat"));
         Datamasker.FDMExit(1);
      }

      // Equal bounds are accepted and give a span of 0 days.
      if(Date1.after(Date2) == true)
      {
          Datamasker.processOutputs(Datamasker.formatMessage("m0273-RandDateParms"));
          Datamasker.processErrors(Datamasker.formatMessage("m0273-RandDateParms"));
          Datamasker.FDMExit(1);
      }
      
      long val1 = Date1.getTime();
      long val2 = Date2.getTime();
      
      /* take the difference in milleseconds */
      long milliSecsPerDay = 1000 * 60 * 60 * 24;
      // 1000*60*60*24 is 86,400,000, which fits in an int. As an example, 20200101 to 20200110
      // differ by 777,600,000 ms, which gives val3 = 9 whole days for genRandomLong.
      val2 = val2 - val1;
                                                                      
      /* use some smarts to get the result in the range between startDate and endDate */
      long val3 = (long)val2 / (long)milliSecsPerDay;
      long addval = 0;  
      
      addval = genRandomLong(0, val3, generator);
      
      /* add a random number of days to the start date */
      val1 = val1 + (milliSecsPerDay * addval);
      // Adding whole 24-hour blocks across a daylight-saving change can leave the time an hour off
      // midnight; setHours(0) below clears the hour in local time.
      Date newDate = new Date(val1);
      
      /* get rid of the hours */
      newDate.setHours(0);

      val = db2df2.format(newDate);
      return(val);
    }
 
   /**
    * Same steps as the String overload, returning the chosen day as a Timestamp instead of text.
    */
   static Timestamp RANDOMDATE(Timestamp oldval,  String date1, String date2, String dbms, boolean keepnulls)
    {
      String dateformat     = "yyyy-MM-dd";
      Date Date1            = null;
      Date Date2            = null;
      
      if(keepnulls == true)
      {
         if(oldval == null)
         {
            return(null);
         }
      }
      Timestamp val;
      
      if(dbms.compareToIgnoreCase("sqlserver") == 0)
      {
         dateformat = "yyyyMMdd";        
      }
      SimpleDateFormat db2df2 = new SimpleDateFormat(dateformat);
      
      /* perform some validations on the parameters */
      if(date1 == null)
      {
          Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue","parm1","RANDOMDATE"));
          Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue","parm1","RANDOMDATE"));
          Datamasker.FDMExit(1);
      }
      if(date1.length() < 1)
      {
        Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue","parm1","RANDOMDATE"));
        Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue","parm1","RANDOMDATE"));
        Datamasker.FDMExit(1);       
      }

      if(date2 == null)
      {    
            Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue","parm2","RANDOMDATE"));
            Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue","parm2","RANDOMDATE"));
            Datamasker.FDMExit(1);
      }
      if(date2.length() < 1)
      {
          Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue","parm2","RANDOMDATE"));
          Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue","parm2","RANDOMDATE"));
          Datamasker.FDMExit(1);
      }
      
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
      try
      {
         Date1 = sdf.parse(date1);
      }
      catch (ParseException ex3)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr","parm1","RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr","parm1","RANDOMDATE"));
         Datamasker.processOutputs(Datamasker.formatMessage("m0158-d-DateErr",date1)); 
         Datamasker.processOutputs(Datamasker.formatMessage("m0169-RequiredDateFormat"));
         Datamasker.FDMExit(1);         
      }
      
      try
      {
         Date2 = sdf.parse(date2);
      }
      catch (ParseException ex3)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr","parm2","RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr","parm2","RANDOMDATE"));
         Datamasker.processOutputs(Datamasker.formatMessage("m0158-d-DateErr",date2));
         Datamasker.processOutputs(Datamasker.formatMessage("m0169-RequiredDateFormat"));
         Datamasker.FDMExit(1);
      }

      if(Date1.after(Date2) == true)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0273-RandDateParms"));
         Datamasker.processErrors(Datamasker.formatMessage("m0273-RandDateParms"));
         Datamasker.FDMExit(1);
      }
      
      long val1 = Date1.getTime();
      long val2 = Date2.getTime();
      
      /* take the difference in milleseconds */
      long milliSecsPerDay = 1000 * 60 * 60 * 24;
      val2 = val2 - val1;
                                                                      
      /* use some smarts to get the result in the range between startDate and endDate */
      long val3 = (long)val2 / (long)milliSecsPerDay;
      long addval = 0;  
      
      addval = genRandomLong(0, val3, generator);
      
      /* add a random number of days to the start date */
      val1 = val1 + (milliSecsPerDay * addval);
      Date newDate = new Date(val1);
      
      /* get rid of the hours */
      newDate.setHours(0);

      val = new Timestamp(newDate.getTime());
      return(val);
    }
    
   /**
    * Same steps again, returning a java.sql.Date.
    */
   static java.sql.Date RANDOMDATE(java.sql.Date oldval,  String date1, String date2, String dbms, boolean keepnulls)
    {
      String dateformat     = "yyyy-MM-dd";
      Date Date1            = null;
      Date Date2            = null;
      
      if(keepnulls == true)
      {
         if(oldval == null)
         {
            return(null);
         }
      }
      java.sql.Date val;
      
      if(dbms.compareToIgnoreCase("sqlserver") == 0)
      {
         dateformat = "yyyyMMdd";        
      }
      SimpleDateFormat db2df2 = new SimpleDateFormat(dateformat);
      
      /* perform some validations on the parameters */
      if(date1 == null)
      {
          Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue","parm1","RANDOMDATE"));
          Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue","parm1","RANDOMDATE"));
          Datamasker.FDMExit(1);
      }
      if(date1.length() < 1)
      {
        Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue","parm1","RANDOMDATE"));
        Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue","parm1","RANDOMDATE"));
        Datamasker.FDMExit(1);       
      }

      if(date2 == null)
      {    
            Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue","parm2","RANDOMDATE"));
            Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue","parm2","RANDOMDATE"));
            Datamasker.FDMExit(1);
      }
      if(date2.length() < 1)
      {
          Datamasker.processOutputs(Datamasker.formatMessage("m0159-NoParmValue","parm2","RANDOMDATE"));
          Datamasker.processErrors(Datamasker.formatMessage("m0159-NoParmValue","parm2","RANDOMDATE"));
          Datamasker.FDMExit(1);
      }
      
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
      try
      {
         Date1 = sdf.parse(date1);
      }
      catch (ParseException ex3)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr","parm1","RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr","parm1","RANDOMDATE"));
         Datamasker.processOutputs(Datamasker.formatMessage("m0158-d-DateErr",date1)); 
         Datamasker.processOutputs(Datamasker.formatMessage("m0169-RequiredDateFormat"));
         Datamasker.FDMExit(1);         
      }
      
      try
      {
         Date2 = sdf.parse(date2);
      }
      catch (ParseException ex3)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0154b-DateParseErr","parm2","RANDOMDATE"));
         Datamasker.processErrors(Datamasker.formatMessage("m0154b-DateParseErr","parm2","RANDOMDATE"));
         Datamasker.processOutputs(Datamasker.formatMessage("m0158-d-DateErr",date2));
         Datamasker.processOutputs(Datamasker.formatMessage("m0169-RequiredDateFormat"));
         Datamasker.FDMExit(1);
      }

      if(Date1.after(Date2) == true)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0273-RandDateParms"));
         Datamasker.processErrors(Datamasker.formatMessage("m0273-RandDateParms"));
         Datamasker.FDMExit(1);
      }
      
      long val1 = Date1.getTime();
      long val2 = Date2.getTime();
      
      /* take the difference in milleseconds */
      long milliSecsPerDay = 1000 * 60 * 60 * 24;
      val2 = val2 - val1;
                                                                      
      /* use some smarts to get the result in the range between startDate and endDate */
      long val3 = (long)val2 / (long)milliSecsPerDay;
      long addval = 0;  
      
      addval = genRandomLong(0, val3, generator);
      
      /* add a random number of days to the start date */
      val1 = val1 + (milliSecsPerDay * addval);
      Date newDate = new Date(val1);
      
      /* get rid of the hours */
      newDate.setHours(0);

      val = new java.sql.Date(newDate.getTime());
      return(val);
    }
    

   /*
   **********************************************************************************************************************************************
   * TAKERANDOMDAYS
   **********************************************************************************************************************************************
   */
   static String TAKERANDOMDAYS(String dateformat, String oldval, String min, String max, String coltype)
   {
     if(oldval == null)
     {
         return(null);
     }

      // Maps letters onto SimpleDateFormat's, so "YYYY-mm-DD" becomes "yyyy-MM-dd". Every m
      // becomes a month field, so minutes cannot be written in the pattern.
      dateformat  = replace(dateformat,"Y","y");
      dateformat  = replace(dateformat,"m","M");
      dateformat  = replace(dateformat,"D","d");

      int formatlen = dateformat.length();

      // oldval is cut to the format's length, so "2020-01-15 10:30:00" with yyyy-MM-dd parses as
      // "2020-01-15". A value shorter than the format makes substring throw.
      oldval = oldval.substring(0,formatlen);
      oldval = oldval.trim();

      Integer Min = null;
      Integer Max = null;

      try
      {
           Min = new Integer(min);
      }
      catch(NumberFormatException n)
      {
          System.out.println("parm1 for TAKERANDOMDAYS is not a integer value");
      }

      try
      {
           Max = new Integer(max);
      }
      catch(NumberFormatException n)
      {
          System.out.println("parm2 for TAKERANDOMDAYS is not a integer value");
      }

      String val = "";
      Date date = null;
      SimpleDateFormat db2df2 = new SimpleDateFormat(dateformat);
      int hashval1 = 0;

      // min and max must be integer strings for this draw.
      hashval1 = genRandomInteger(Min.intValue(),Max.intValue(),generator);

      try
      {
           date = db2df2.parse(oldval);
      }
      catch (ParseException ex3)
      {
           System.out.println("error parsing date value for function TAKERANDOMDAYS");
           System.out.println("Value in database : " +               oldval);
           System.out.println("Dateformat : " + dateformat);
           System.out.println(ex3.getMessage());
           Datamasker.processErrors("error parsing date value for function TAKERANDOMDAYS");
           Datamasker.FDMExit(1);
      }

      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      // Calendar carries across month and year ends: 2020-03-02 minus 5 days is 2020-02-26.
      calendar.add(Calendar.DAY_OF_MONTH,-hashval1);  // subtract the random number of days
      date = calendar.getTime();

      val = db2df2.format(date);

      return(val);
  }
  
  static String HASHPASSPORT(String val)
  {
      if(val == null)
      {
          return (null);
      }

      val = val.trim();
      // The output is capped at the trimmed input length, and the value must parse as a long.
      String ret = getHash(val,val.length());
      return(ret);
  }

  static String getHash(String val, int colsize)
  {

     if(val == null)
     {
         return(null);
     }

       val = val.trim();
       Long VAL = null;

       try
       {
          VAL = new Long(val);
       }
       catch (NumberFormatException ex)
       {
           Datamasker.processOutputs(Datamasker.formatMessage("m0274-ValToHash"));
           Datamasker.processErrors(Datamasker.formatMessage("m0274-ValToHash"));
           Datamasker.processOutputs(Datamasker.formatMessage("m0155-DBValue",val));
           Datamasker.FDMExit(1);
       }

       long mykey = VAL.longValue();

         // Fixed shift-add and shift-xor mixing with no random input, so equal values always give
         // equal output. The arithmetic wraps in 64 bits, and a negative result keeps its '-'.
         mykey += (mykey << 12);
         mykey ^= (mykey >> 22);
         mykey += (mykey << 4);
         mykey ^= (mykey >> 9);
         mykey += (mykey << 10);
         mykey ^= (mykey >> 2);
         mykey += (mykey << 7);
         mykey ^= (mykey >> 12);

       Long RET = new Long(mykey);
       String returnval = RET.toString();

       // Keeps the leading colsize characters, so a '-' sign survives the cut.
       if(returnval.length() > (colsize))
       {
           returnval = returnval.substring(0,colsize);
       }
       
       return(returnval);

  }


  static String addCharatIndex(String val, int pos, char c)
  {

      String ret = "";
      // pos must lie in 0..val.length(), else substring throws. ("12345", 2, '-') gives "12-345".
      String left = val.substring(0,pos);
      String right = val.substring(pos,val.length());

      ret = left + c + right;

      return(ret);

  }

  static String getNumHash(String val, long seed, int maxsize, int minsize, String suffix, String dbms, DBUtils db, int colsize)
  {

    if(val == null)
    {
        return(null);
    }

    if(val.length() < 1)
    {
        return(val);
    }

    val = val.trim();
    String left = "";
    String strdigitsOnly = "";
    Vector<nondigits> nons = new Vector<nondigits>();
     
    // A maxsize below 1 defaults to the trimmed value's length.
    if(maxsize < 1)
    {
        maxsize = val.length();
    }
     
    for(int v=0; v<val.length(); v++)
    {
        char c = val.charAt(v);
        // Codes 48 to 57 are the ASCII digits '0' to '9'.
        if((c > 47) && (c < 58))
        {
            strdigitsOnly = strdigitsOnly + c;
        }
        else
        {
            // Only non-digits within the first maxsize positions are recorded and put back; later
            // ones are dropped.
            if(v < maxsize)
            {
                nondigits nd = new nondigits(v,c);
                nons.addElement(nd); 
            }
        }
    }

    // When every character is a recorded non-digit, the value is returned unchanged.
    if(nons.size() == val.length())
    {
        return(val);
    }

    if((minsize < 1) && (maxsize < 1))
    {
        minsize = strdigitsOnly.length();
        maxsize = strdigitsOnly.length();
    }

    String masked = "";


    // Digits are hashed in pieces of at most 18, since 18 digits always fit in a long (whose
    // maximum has 19) and getHash parses each piece with new Long.
    Vector<String> nums =  splitEqually(strdigitsOnly,18);

    for(int x=0; x<nums.size(); x++)
    {
        String hashval = getHash(nums.elementAt(x),seed,18,0,dbms, db, colsize);
        masked = masked + hashval;
    }

    // Keeps the rightmost maxsize minus non-digit-count characters, so putting the non-digits back
    // brings the length to maxsize. For example, "12-345-678" with maxsize 10 keeps 8 hashed
    // digits and ends as 10 characters with dashes at positions 2 and 6.
    if(masked.length() > (maxsize - nons.size()) && (maxsize - nons.size()) > 0)
    {
        masked = masked.substring(masked.length() - (maxsize - nons.size()),masked.length());
    }

    // The hashed digits never start with 0: a leading 0 becomes 9 before the non-digits are put
    // back.
    if(masked.substring(0,1).compareToIgnoreCase("0") == 0)
    {
        masked = "9" + masked.substring(1,masked.length());
    }

    if(nons.size() > 0)
    {
        // Positions were recorded left to right against the original value. Inserting in that
        // order lets each character land at its old index in the growing string.
        for(int n=0; n<nons.size(); n++)
        {
            nondigits nd = nons.elementAt(n);
            masked = addCharatIndex(masked,nd.pos,nd.token); 
        }
    }

    if((minsize > 0) && (masked.length() < minsize))
    {
        int toadd = minsize - masked.length();

        for(int x=0; x<toadd; x++)
        {
            masked = masked + "9";
        }
    }

    if(masked.length() > colsize)
    {
       masked = masked.substring(masked.length() - colsize,masked.length());
    }

    // The suffix string goes in front of the value, and is dropped when the two together exceed
    // colsize.
    if(suffix.length() > 0)
    {
        if((suffix.length() + masked.length()) <= colsize)
        {
            masked = suffix + masked;
        }
    }

    return(left + masked);
 
  }

  static String getHash(String val, long seed, int size, int suffix, String dbms, DBUtils db, int colsize)
  {

     if(val == null)
     {
         return(null);
     }

     String sql = "";
     String hashval = "";
     Long result = null;

     Long Seed = new Long(seed);
     Long bucket = new Long("4294967295");
     
     if(size < 10)
     {
         String Bucket = "";
         for(int x=0; x<size; x++)
         {
            Bucket = Bucket + "9";
         }
         bucket = new Long(Bucket);
     }

     // size becomes the colsize of the three-argument hash, so the result keeps its last size
     // characters. The seed is narrowed to int first.
     hashval = getHash(val,size, Seed.intValue());

     // A positive suffix number is written in front of the hash only when the combined length fits
     // colsize.
     if(suffix > 0)
     {
         Integer Suffix = new Integer(suffix);
         
         if((Suffix.toString().length() + hashval.length()) <= colsize)
         {
            hashval = Suffix.toString() + hashval;
         }
     }
     
     return(hashval);
         
  }

   public byte[] getHash(String password, byte[] salt) throws NoSuchAlgorithmException 
   {
      // The result is the 32-byte SHA-256 digest of the salt followed by the password's UTF-8
      // bytes.
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      
      digest.reset();
      digest.update(salt);
      byte[] retval = null;
      
      try 
      {
         // Every JVM must support UTF-8, so the catch and its null result are not reached in
         // practice.
         retval = digest.digest(password.getBytes("UTF-8"));
      } 
      catch (UnsupportedEncodingException e) 
      {
         e.printStackTrace();
      }
      
      return(retval);
  }
    
    public static String JSHash(String str, long seed, int length) 
    {
        int lengthtouse =0;
        lengthtouse = length;
        if (lengthtouse > str.length())
        {
         lengthtouse = str.length();
        }
        
        int i = 0;
        for (i = 0; i < lengthtouse; i++) 
        {
           seed ^= ((seed << 5) + (str.charAt(i)) + (seed >> 2));

        }
        Long Seed = new Long(seed);
        String seedval = Seed.toString();
        // The decimal form of the final seed, '-' included, must have at least lengthtouse
        // characters, else substring throws. A final seed of 42 with lengthtouse 5 fails.
        seedval = seedval.substring(0,lengthtouse);
        return seedval;             
    }
     
   static String getHash(String val, int colsize, int seed)
    {

     if(val == null)
     {
         return(val);
     }

     if(val.length() < 1)
     {
         return(val);
     }

       val = val.trim();
       Long VAL = null;

       try
       {
          VAL = new Long(val);
       }
       catch (NumberFormatException ex)
       {
           Datamasker.processOutputs(Datamasker.formatMessage("m0345-hasherr","HASH"));
           Datamasker.processErrors(Datamasker.formatMessage("m0345-hasherr","HASH"));
           Datamasker.processOutputs(Datamasker.formatMessage("m0155-DBValue",val));
           Datamasker.FDMExit(1);
       }

       long mykey = VAL.longValue();

         // Java uses only the low 6 bits of a long shift distance, so seed acts modulo 64; seed 70
         // shifts by 6. Arithmetic wraps in 64 bits and >> keeps the sign, so the result can be
         // negative with a leading '-'.
         mykey += (mykey << seed);
         mykey ^= (mykey >> 22);
         mykey += (mykey << 4);
         mykey ^= (mykey >> 9);
         mykey += (mykey << 10);
         mykey ^= (mykey >> 2);
         mykey += (mykey << 7);
         mykey ^= (mykey >> seed);

       String returnval = Long.toString(mykey);

       // Keeps the trailing colsize characters, unlike getHash(String, int), which keeps the
       // leading ones.
       if(returnval.length() > (colsize))
       {
          returnval = returnval.substring(returnval.length() - colsize,returnval.length());
       }
       
       return(returnval);

  }

   static String getPrecHash(String val, int seed, int colsize, int prec)
    {
       
       long mykey2 = 0;
       if(val == null)
       {
           return(val);
       }

       if(val.length() < 1)
       {
           return(val);
       }
       
       Double VAL = null;
       
       // Parsing as a Double only checks that the value is numeric; the hashed parts come from the
       // text on either side of the dot.
       try
       {
          VAL = new Double(val);
       }
       catch (NumberFormatException ex)
       {
           Datamasker.processOutputs(Datamasker.formatMessage("m0345-hasherr","HASH"));
           Datamasker.processErrors(Datamasker.formatMessage("m0345-hasherr","HASH"));
           Datamasker.processOutputs(Datamasker.formatMessage("m0155-DBValue",val));
           Datamasker.FDMExit(1);
       }

       int dot = val.indexOf(".");
       long mykey = 0;
   
       if(dot > 0)
       {
          // The integer and fractional parts are hashed separately. The fraction is read as a
          // long, so its leading zeros go: "3.05" hashes 5.
          mykey = new Long(val.substring(0,dot));
          mykey2 = new Long(val.substring(dot+1,val.length()));
       }
       else
       {
          mykey = new Long(val);
       }
       
       mykey += (mykey << seed);
       mykey ^= (mykey >> 22);
       mykey += (mykey << 4);
       mykey ^= (mykey >> 9);
       mykey += (mykey << 10);
       mykey ^= (mykey >> 2);
       mykey += (mykey << 7);
       mykey ^= (mykey >> seed);

       Long RET = new Long(mykey);
       String returnval = RET.toString();

       if(returnval.length() > (colsize))
       {
         returnval = returnval.substring(returnval.length() - colsize,returnval.length());
       }
       
       // A zero fraction, as in "3.0", adds no fractional part to the result.
       if(mykey2 > 0)
       {
           mykey2 += (mykey2 << seed);
           mykey2 ^= (mykey2 >> 22);
           mykey2 += (mykey2 << 4);
           mykey2 ^= (mykey2 >> 9);
           mykey2 += (mykey2 << 10);
           mykey2 ^= (mykey2 >> 2);
           mykey2 += (mykey2 << 7);
           mykey2 ^= (mykey2 >> seed);

           Long RET2 = new Long(mykey2);
           String returnval2 = RET2.toString();
           
           if(returnval2.length() > (prec))
           {
              returnval2 = returnval2.substring(returnval2.length() - prec,returnval2.length());
           }
           returnval = returnval + "." + returnval2; 
       }
       
       return(returnval);

  }

}
