package com.torbetix.products.datamasker;

import java.math.BigDecimal;
import java.security.Key;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.crypto.spec.SecretKeySpec;

public class randfunctions {

// ------------------------------------------

    static Random generator = new Random();

// ------------------------------------------

    SimpleDateFormat db2df1 = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss.SSSSSS");

// ------------------------------------------

    static DateTimeFormatter db2df2 = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    static ArrayList invalids = new ArrayList();

    // ------------------------------------------

    static boolean isValidAreaCode (int val)
    {
        if ((val > 289) && (val < 301))
            return false;

        if ((val > 352) && (val < 360))
            return false;

        if ((val > 369) && (val < 385))
            return false;

        if ((val > 386) && (val < 401))
            return false;

        if ((val > 480) && (val < 501))
            return false;

        if ((val > 589) && (val < 601))
            return false;

        if ((val > 684) && (val < 701))
            return false;

        if ((val > 787) && (val < 801))
            return false;

        if ((val > 879) && (val < 901))
            return false;

        if ((val > 419) && (val < 423))
            return false;

        if ((val > 425) && (val < 430))
            return false;

        if ((val > 450) && (val < 456))
            return false;

        if ((val > 458) && (val < 464))
            return false;

        if ((val > 464) && (val < 469))
            return false;

        if ((val > 631) && (val < 646))
            return false;

        if ((val > 651) && (val < 657))
            return false;

        if ((val > 672) && (val < 678))
            return false;

        if ((val > 734) && (val < 757))
            return false;

        if ((val > 833) && (val < 843))
            return false;

        if ((val > 878) && (val < 901))
            return false;

        if ((val > 920) && (val < 925))
            return false;

        if ((val > 941) && (val < 947))
            return false;

        if ((val > 959) && (val < 970))
            return false;

        if  (val > 985)
            return false;

        if (invalids.size() < 1)   // load invalid ones
        {
        invalids.add(220);
        invalids.add(221);
        invalids.add(222);
        invalids.add(223);

        invalids.add(230);
        invalids.add(232);
        invalids.add(233);
        invalids.add(235);
        invalids.add(237);
        invalids.add(238);
        invalids.add(241);
        invalids.add(243);
        invalids.add(244);
        invalids.add(245);
        invalids.add(247);
        invalids.add(255);
        invalids.add(257);
        invalids.add(258);
        invalids.add(259);
        invalids.add(261);
        invalids.add(263);
        invalids.add(265);
        invalids.add(266);
        invalids.add(271);
        invalids.add(273);
        invalids.add(275);
        invalids.add(277);
        invalids.add(278);
        invalids.add(279);
        invalids.add(280);
        invalids.add(282);
        invalids.add(283);
        invalids.add(285);
        invalids.add(286);
        invalids.add(287);
        invalids.add(288);
        invalids.add(290);

        invalids.add(322);
        invalids.add(324);
        invalids.add(326);
        invalids.add(328);
        invalids.add(329);
        invalids.add(332);
        invalids.add(333);
        invalids.add(335);
        invalids.add(338);

        invalids.add(340);
        invalids.add(342);
        invalids.add(344);
        invalids.add(348);
        invalids.add(349);
        invalids.add(350);

        invalids.add(362);
        invalids.add(363);

        invalids.add(366);
        invalids.add(367);
        invalids.add(368);

        invalids.add(380);

        invalids.add(433);
        invalids.add(436);
        invalids.add(439);

        invalids.add(444);
        invalids.add(446);
        invalids.add(448);
        invalids.add(449);

        invalids.add(457);

        invalids.add(471);
        invalids.add(472);
        invalids.add(474);
        invalids.add(476);
        invalids.add(477);
        invalids.add(481);
        invalids.add(482);
        invalids.add(483);

        invalids.add(535);
        invalids.add(536);
        invalids.add(537);
        invalids.add(546);
        invalids.add(548);
        invalids.add(550);
        invalids.add(555);
        invalids.add(558);
        invalids.add(560);
        invalids.add(565);
        invalids.add(568);

        invalids.add(572);
        invalids.add(576);
        invalids.add(583);
        invalids.add(584);

        invalids.add(621);
        invalids.add(622);
        invalids.add(624);
        invalids.add(625);
        invalids.add(629);

        invalids.add(648);

        invalids.add(658);

        invalids.add(663);
        invalids.add(665);
        invalids.add(666);
        invalids.add(668);

        invalids.add(680);

        invalids.add(683);

        invalids.add(722);
        invalids.add(723);
        invalids.add(726);
        invalids.add(728);
        invalids.add(729);
        invalids.add(733);

        invalids.add(759);

        invalids.add(766);
        invalids.add(768);
        invalids.add(771);
        invalids.add(776);
        invalids.add(777);
        invalids.add(783);

        invalids.add(820);
        invalids.add(821);
        invalids.add(823);
        invalids.add(824);
        invalids.add(826);
        invalids.add(827);

        invalids.add(846);

        invalids.add(851);
        invalids.add(852);
        invalids.add(853);
        invalids.add(854);

        invalids.add(861);

        invalids.add(871);
        invalids.add(874);
        invalids.add(875);

        invalids.add(879);

        invalids.add(926);
        invalids.add(927);
        invalids.add(930);
        invalids.add(932);
        invalids.add(933);
        invalids.add(934);

        invalids.add(950);
        invalids.add(953);
        invalids.add(955);
        invalids.add(957);
        invalids.add(958);

        invalids.add(974);
        invalids.add(976);
        invalids.add(977);
        invalids.add(981);
        invalids.add(982);
        invalids.add(983);
        }

        if (invalids.contains(val))
            return false;
        else
            return true;
    };

/*
************************************

    encryption functions

************************************
*/

    static String encrypt (String orig, String key, int colsize,String colname)
    {
        if (orig == null)
            return orig;

        String encrypted ="";
        DesEncrypter de = new DesEncrypter(key);
        encrypted = de.encrypt(orig);

        // check that encrypted answer fits the column size

        if (encrypted.length() > colsize)
        {
            // error -- terminate

            Datamasker.processErrors(Datamasker.formatMessage("m0260-EncryptedWidthErr",colname));
            Datamasker.processOutputs(Datamasker.formatMessage("m0260-EncryptedWidthErr",colname));
            System.out.println("encrypted data:" + encrypted);
            Integer width = new Integer(colsize);
            Datamasker.processOutputs(Datamasker.formatMessage("m0262-ColWidth", width.toString()));
            System.exit(1);
        }

        return encrypted;
    }

    private static Key generateKey(byte[] keyValue,String ALGORITHM) throws Exception
    {
        Key key = new SecretKeySpec(keyValue, ALGORITHM);
        return key;
    }

    static String pad (String token, int length)
    {
        // pads token with spaces up to length
        String temp = token;

            // check length
            for (int count = token.length();count < length;count ++)
            {
                temp = temp + " ";
            }
            return temp;
    }

    static String decrypt (String orig, String key)
    {
        if (orig == null)
            return null;

        String text = "";
        DesEncrypter de = new DesEncrypter(key);
        text = de.decrypt(orig);

            if (text == null)
            {
                Datamasker.processOutputs(Datamasker.formatMessage("m0263-DecryptErr", "********"));
                Datamasker.processErrors(Datamasker.formatMessage("m0263-DecryptErr", "********"));
                Datamasker.processOutputs(Datamasker.formatMessage("m0264-DecryptErr"));
                Datamasker.processErrors(Datamasker.formatMessage("m0264-DecryptErr"));
                System.exit(1);
            }

        return text;
    }

    /*
************************************

    random generation functions
 
    ************************************
*/

    static String getEMAIL (){
        // gets a random email address
        // get a name
        int num;
        String val ="";
        Vector names = new Vector();
        Vector providers = new Vector();

        // names list

        names.add("BRIAN");
        names.add("BEN");
        names.add("CHRIS");
        names.add("ANGELA");
        names.add("SALLY");
        names.add("DAVID");
        names.add("JOHN");
        names.add("JAMES");
        names.add("MARK");
        names.add("JULIA");
        names.add("RICHARD");
        names.add("FIONA");
        names.add("PAUL");
        names.add("ALLISON");
        names.add("MARGE");
        names.add("VIJAY");
        names.add("IAN");
        names.add("JEN");
        names.add("PETER");
        names.add("JULIE");

        // providers list

        providers.add("aol.com");
        providers.add("msn.com");
        providers.add("yahoo.com");
        providers.add("gmail.com");
        providers.add("lycos.com");
        providers.add("hotmail.com");
        providers.add("hotmail.co.uk");
        providers.add("yahoo.co.uk");
        providers.add("freeserve.com");

        num = generator.nextInt(20);
        String name = names.elementAt(num).toString();
        num = generator.nextInt(9);
        String prov = providers.elementAt(num).toString();
        num = generator.nextInt(9999);
        Integer Num = new Integer(num);
        val =  name + Num.toString () + "@" + prov;
        return val;
    }

    static String getUSZIP ()
    {
        int val1;
        Integer Part1;
        String val ="";
        String PART1 = "";

        val1 = generator.nextInt(99999);

        // convert to string
        Part1 = new Integer(val1);
        PART1 = Part1.toString();

        // concatenate resulting strings
        val = PART1;

        // check for 5 digits, fill with nines if not
        while (val.length() < 5)
        {
            val += "9";
        }

        return val;
    }

    static String FIXEDUNIQUE (String fixed,int colsize,String seqname)
    {
        // add fixed portion, with sequence number to guarantee uniqueness
        // pad out with zeros to length of column
        String seq = "";
        String newval = "";
        String fill = "";
        int total;

        fixed = fixed.trim();

        seq =  getSEQNUMBER("1",seqname);

        // add the fill

        for (int x=fixed.length()+seq.length();x < colsize;x++)
        {
           fill = fill + "0";
        }

        // before adding need to check that the total of all 3 components does not exceed the column length
        total = fixed.length() + seq.length();
        for (int x=colsize;x < total;x++)
        {
           if (fixed.length() > 0)
              fixed = fixed.substring(0, fixed.length() -1);
        }

        // concatenate together

        newval = fixed + fill + seq;

        // trim excess if need be

        newval = newval.substring(0,colsize);

        return newval;
    }  // end of fixed unique generation


    static String FILL(String fillchar, int colsize) {
        // fill string to specified size
        String newval = "" ;
        // add till bigger than max size. substring used to trim off excess

        newval = fillchar;

        for (int x=fillchar.length();x < colsize;x += fillchar.length()) {
            newval = newval + fillchar  ;
        }

        // trim the end of extra chars
        newval = newval.substring(0,colsize) ;
        return newval ;
    }

    static String RJUST(String orig, String fillchar, String stripchar, int colsize) {
        // justify string to right with fillchar, optionally can specify strip character
        // to trim off excess
        String newval = "" ;
        int charstoadd = 0 ;

        if (fillchar == null) {
            fillchar = " " ;
        } else if (fillchar.length() < 1) {
            fillchar = " " ;
        }

        if (orig == null) {
            // nothing to right justify, and fill
            return FILL(fillchar,colsize) ;
        }

        if (orig.length() < 1) {
            // nothing to right justify, and fill
            return FILL(fillchar,colsize) ;
        }

        if (stripchar != null) {

            if (stripchar.length() < 1) {
               stripchar = " " ;
            }

            // there was an entry to strip off
            int j = orig.length () ;

            while ((j > 0) && orig.endsWith(stripchar)) {
                // strip trailing strip characters
                orig = orig.substring(0,j - stripchar.length()) ;
                j -= stripchar.length() ;
            }

            if (orig.equals(stripchar)) {
               return FILL(fillchar,colsize) ;
            }

        }

        charstoadd = colsize - orig.length() ;
        newval = orig ;

        for (int x=fillchar.length();x <= charstoadd ;x += fillchar.length()) {
            newval = fillchar + newval ;
        }

        // trim off excess
        newval = newval.substring(0,colsize) ;
        return newval ;
    }

    static String getUSZIP4 ()
    {
        int val1;
        int val2;
        Integer Part1;
        Integer Part2;
        String val ="";
        String PART1 = "";
        String PART2 = "";

        val1 = generator.nextInt(99999);
        val2 = generator.nextInt(9999);

        // convert to string
        Part1 = new Integer(val1);
        Part2 = new Integer(val2);
        PART1 = Part1.toString();
        PART2 = Part2.toString();

        // concatenate resulting strings
        val = PART1 + PART2;

        // check for 9 digits, fill with nines if not
        while (val.length() < 9)
        {
            val += "9";
        }

        return val;
    }

    static double getNUMERICRANGE (double min,double max) {
        // returns a random floating point number between min and max params

        // get diff between min and max
        double range = max - min;
        double fraction = range * generator.nextDouble();
        return (fraction + min);
    }  // end of NUMERIC RANGE

    static long getNUMERICRANGE (long min,long max) {
        // returns a random long number between min and max params

        // get diff between min and max
        long range = max - min;
        long fraction = (long)(range * generator.nextDouble());
        return (fraction + min);
    }

    static String getPERCENTAGE (String value,String percentage)
    {
        // adds percentage to supplied value
        String val ="";
        Float PERCENT;
        Float Val;
        float multiplier;
        float VAL;

        // return null if null value passed
        if (value == null)
            return null;

        // try and turn percentage into a float
        try
        {
          PERCENT = new Float(percentage);
        } catch (NumberFormatException ex)
        {
          return "";
        }

        // turn the value to be masked into a float
        Val = new Float(value);

        // get multiplier - e.g. 17.5 = 0.175
        multiplier = PERCENT.floatValue() / 100;
        VAL = Val.floatValue() * multiplier;

        // add new value to value being masked
        Val = new Float (Val.floatValue() + VAL);

        // turn back into string
        val = Val.toString();

        return val;

    }  // end of get percentage

    static String getNUMERICRANGE (String ran1,String ran2,int precision)
    {
        // returns a random number in range - converts strings to floats

        String val ="";
        Float range1 = null;
        Float range2 = null;
        double length;
        BigDecimal Val;
        BigDecimal decimal;

        // check the numbers are valid

        try
        {
          range1 = new Float(ran1);

        } catch (NumberFormatException ex)
        {
            Datamasker.processOutputs(Datamasker.formatMessage("m0265-NumericReqd", "parm1", ran1));
            Datamasker.processErrors(Datamasker.formatMessage("m0265-NumericReqd", "parm1", ran1));
            System.exit(1);
        }

        try
        {
          range2 = new Float(ran2);

        } catch (NumberFormatException ex)
        {
            Datamasker.processOutputs(Datamasker.formatMessage("m0265-NumericReqd", "parm2", ran2));
            Datamasker.processErrors(Datamasker.formatMessage("m0265-NumericReqd", "parm2", ran2));
            System.exit(1);
        }

        // check range1 is less than range2

        if (range1.compareTo(range2) > 0)
        {
            Datamasker.processOutputs(Datamasker.formatMessage("m0266-XlessthanY", "parm1", "parm2"));
            Datamasker.processErrors(Datamasker.formatMessage("m0266-XlessthanY", "parm1", "parm2"));
            System.exit(1);
        }

        // generates random number
        length = generator.nextDouble() * (range2.floatValue() - range1.floatValue()) + range1.floatValue();
        // number of decimal places (e.g. 1 = 3.2)
        Val = new BigDecimal(length);
        decimal = Val;

        // set scale, truncating extra digits
        Val = Val.setScale(precision,BigDecimal.ROUND_DOWN);
        val = Val.toString();

        return val;
    }

// ------------------------------------------

    static int genRandomInteger (int aStart, int aEnd, Random aRandom)
    {
        if ( aStart > aEnd )
        {
            throw new IllegalArgumentException("Start cannot exceed End.");
        }

        // get the range, casting to long to avoid overflow problems
        long range = (long) aEnd - (long) aStart + 1;

        // compute a fraction of the range, 0 <= frac < range
        long fraction = (long) (range * aRandom.nextDouble());
        int randomNumber =  (int) (fraction + aStart);

        return randomNumber;
    }

    // ------------------------------------------

    static int genRandomInteger (int aStart, int aEnd, long seed)
    {
        if ( aStart > aEnd )
        {
            throw new IllegalArgumentException("Start cannot exceed End.");
        }

        // get the range, casting to long to avoid overflow problems
        long range = (long) aEnd - (long) aStart + 1;

        Random tempgenerator = new Random(seed);

        // compute a fraction of the range, 0 <= frac < range
        long fraction = (long) (range * tempgenerator.nextDouble());
        int randomNumber =  (int) (fraction + aStart);

        return randomNumber;
    }

// ------------------------------------------

    static long genRandomLong (long aStart, long aEnd, Random aRandom)
    {
        if ( aStart > aEnd )
        {
            throw new IllegalArgumentException("Start cannot exceed End.");
        }

        // get the range
        long range = aEnd - aStart + 1;

        // compute a fraction of the range, 0 <= frac < range
        long fraction = (long) (range * aRandom.nextDouble());
        long randomNumber =  fraction + aStart;

        return randomNumber;
    }

// ------------------------------------------

    static String getINTRANGE (String ran1,String ran2) {
        // returns a random number in range - converts strings to integers

        String val ="";
        Integer range1 = null;
        Integer range2 = null;
        int num;

        // check the numbers are valid

        try
        {
          range1 = new Integer(ran1);
        } catch (NumberFormatException ex)
        {
            Datamasker.processOutputs(Datamasker.formatMessage("m0344-intrange", "parm1"));
            Datamasker.processErrors(Datamasker.formatMessage("m0344-intrange", "parm1"));
            System.exit(1);
        }

      try
      {
        range2 = new Integer(ran2);
      } catch (NumberFormatException ex)
      {
        Datamasker.processOutputs(Datamasker.formatMessage("m0344-intrange", "parm2"));
        Datamasker.processErrors(Datamasker.formatMessage("m0344-intrange", "parm2"));
        System.exit(1);
      }

        // generates random number
        num = genRandomInteger(range1.intValue(),range2.intValue(),generator);
        val = Integer.toString(num);

        return val;
    }  // end of INT RANGE


 //-----------------------------

    static int getRandomDay (int max,int currentday)
    {
     int num;

     // loops until a random day is created that is not the current day

     num = genRandomInteger(1,max, generator);

     while (num == currentday)
     {
         if  (num == currentday)
            num = genRandomInteger(1,max, generator); // so we don't get the same day
     }

     return num;
    } // end

 //-----------------------------

    static int getINTRANGE(int ran1,int ran2) {

    int num ;

        // generates random number

        num = genRandomInteger(ran1,ran2,generator) ;

        return(num) ;
        }  // end of INT RANGE generation



    static int getINTRANGE(int ran1,int ran2,long seed) {

    int num ;

        // generates random number using seed

        num = genRandomInteger(ran1,ran2,seed) ;

        return(num) ;
        }  // end of INT RANGE generation


    // ------------------------------------------

    static String ADDRANDOM (int orig,String ran1,String ran2)
    {
        // adds random number in range to a number - converts strings to integers

        int num;
        Integer Num;
        Integer Ran1;
        Integer Ran2;

        Ran1 = new Integer(ran1);
        Ran2 = new Integer(ran2);

            // generates random number
            num = getINTRANGE(Ran1.intValue(),Ran2.intValue());
            orig +=num;

        Num = new Integer(orig);

        return Num.toString();
    }  // end of ADDRANDOM

// ------------------------------------------

    static String ADDRANDOM (BigDecimal orig,String ran1,String ran2,int precision)
    {
        // adds random number in range to a number - converts strings to floats

        BigDecimal addval;
        String numval ="";

        if (orig == null)
            return null;

        numval = getNUMERICRANGE(ran1,ran2,precision);
        addval = new BigDecimal(numval);
        orig=orig.add(addval);

        return orig.toString();

    }  // end of ADDRANDOM

 // ------------------------------------------
// getDAYSBEFORE Formats a date based on the days before the supplied date
    String getDAYSBEFORE (String currdate,int daysafter)
    {
       String val ="";
       Date date;
       Calendar calendar;
       Integer days;

       // return null if null value passed

       if (currdate == null)
         return null;

       // try and turn int into a Integer

       try
       {
         days = new Integer(daysafter);
       } catch (NumberFormatException ex)
       {
          return "";
       }

       // parse the supplied date

        try
        {
           LocalDate localDate = LocalDate.parse(currdate, db2df2);

           Date currentDate = Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
           date =  currentDate ;
         } catch (Exception ex3)
        {
         Datamasker.processErrors("Error parsing current  date:" + ex3.getMessage());
         Datamasker.processOutputs("Error parsing current date:" + ex3.getMessage());
         return "";
        } //end exception


       // add values to current date date

       calendar = Calendar.getInstance();
       calendar.setTime (date);
       calendar.add (Calendar.DATE,-days.intValue());
       date = calendar.getTime ();

       // turn back into string format

       val = db2df1.format(date);

    return val;

    } // end of getDAYSBEFORE function


 // ------------------------------------------
// getDAYSAFTER Formats a date based on the days after the supplied date
    String getDAYSAFTER (String currdate,int daysafter)
    {
       String val ="";
       Date date;
       Calendar calendar;
       Integer days;

       // return null if null value passed

       if (currdate == null)
         return null;

       // try and turn int into a Integer

       try
       {
         days = new Integer(daysafter);
       } catch (NumberFormatException ex)
       {
          return "";
       }

       // parse the supplied date

        try
        {
            // 2015-12-31 format
            LocalDate localDate = LocalDate.parse(currdate, db2df2);

            Date currentDate = Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());

           date =  currentDate;
         } catch (Exception ex3)
        {
         Datamasker.processErrors("Error parsing current  date:" + ex3.getMessage());
         Datamasker.processOutputs("Error parsing current date:" + ex3.getMessage());
         return "";
        }


       // add values to current date date

       calendar = Calendar.getInstance();
       calendar.setTime (date);
       calendar.add (Calendar.DATE,days.intValue());
       date = calendar.getTime ();

       // turn back into string format

         val = db2df1.format(date);
     return val;

    } // end of getDAYSAFTER function




}
