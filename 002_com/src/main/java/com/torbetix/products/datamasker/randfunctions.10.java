package com.torbetix.products.datamasker;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

public class randfunctions
{
    /**
     * One Random is shared by all static helpers.
     */
    static Random generator = new Random();

    /**
     * These counters persist across calls. The synchronized methods are the ones that read and
     * advance them.
     */
    private static Integer TURKISH_ID_SEQ = null;
    static Date BELGIAN_START_DATE = null;
    static Date BELGIAN_END_DATE = null;
    static Integer BELGIAN_START_YEAR = null;
    static Integer BELGIAN_END_YEAR = null;

    private static Integer BELGIAN_YEAR = null;
    private static Integer BELGIAN_ID_SEQ = null;
    private static Integer BELGIAN_YYMMDD_SEQ = null;


   static String hashChars(String orig)
    {
            String hashed = "";
            for (int x=0;x<orig.length();x++)
            {
                    char part = orig.charAt(x);
                    // A letter becomes 1..26 (a=97 and A=65 both give 1). Anything above 96 is
                    // treated as lower case so the case survives.
                    int val = (int) part;
                    int newval = 0;
                    boolean islower = false;
                    if (val > 96)
                    {
                            islower = true;
                            newval = val-96;
                    }
                    else
                            newval = val-64;
                    String Part = String.valueOf(newval);
                    newval = getHashval(Part,26,"",false,"");
                    if (islower)
                            newval = 96+newval;
                    else
                            newval = 64+newval;
                    part = (char) newval;
                    String newPart = String.valueOf(part);
                    hashed = hashed+newPart;
            }
            return hashed;
    }

    /**
     * This method masks an input value for use
     * with masking drivers' license numbers and
     * MRN numbers that may contain both digits and
     * characters. Characters and digits are separated,
     * each group is hashed on its own, and the hashed
     * characters are returned followed by the hashed digits.
     *
     * @param orig - value to be masked
     * @return String or Null - returns a String value which represents the masked value. Returns null only when orig is null.
     */

    public static String hashLicense(String orig) 
    {
        if (orig == null)
                return null;

        String strdigitsOnly = orig.replaceAll("[^\\d]", "");
        String charsOnly = orig.replaceAll("\\d","");
        if (charsOnly.compareToIgnoreCase(strdigitsOnly) == 0)
            charsOnly = "";
        if (charsOnly.length() > 0 )
            charsOnly = hashChars(charsOnly);
        // The digits are hashed to the same count. The result puts all letters first, so the
        // original mixing of letters and digits is not kept.
        String digits = getHash(strdigitsOnly,strdigitsOnly.length());
        return (charsOnly+digits);
                            
    }

    public static String CHARHASH(String text,int colwidth,String method) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        if (text == null)
                    return null;
            if (text.length() < 1)
                    return text;
            String hashvalue = "";
            // getBytes with no argument uses the platform default charset.
            byte[] default_bytes = text.getBytes();
            MessageDigest algorithm = MessageDigest.getInstance(method);
            algorithm.reset();
            algorithm.update(default_bytes);
            byte messageDigest[] = algorithm.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++)
                    hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            hashvalue = hexString.toString();
            if (colwidth < hashvalue.length())
                    hashvalue = hashvalue.substring(0,colwidth);
            return hashvalue;

    }

    static boolean isValidSSN(String ssn,String seperator)
    {
            if (ssn == null)
                    return false;
            ssn = replace(ssn,seperator,"");
            ssn = ssn.trim();
            // make sure all #'s
            try
            {
                    // The numeric check comes before the length check. Any nine-digit value fits
                    // in an int.
                    new Integer(ssn);
            }
            catch (NumberFormatException ex)
            {
                    return false;
            }
            // make sure correct length
            if (ssn.length() != 9)
                    return false;
            //first 3 can't be 000
            if (ssn.substring(0,3).compareToIgnoreCase("000") == 0)
                    return false;
            //second part can't be 00
            String middle = ssn.substring(3,5);
            if (middle.compareToIgnoreCase("00") == 0)
                    return false;
            // last part can't be 0000
            String last = ssn.substring(5,9);
            if (last.compareToIgnoreCase("0000") == 0)
                    return false;
            // CANNOT START WITH 666
            if (ssn.substring(0,3).compareToIgnoreCase("666") == 0)
                    return false;
            // CANNOT START WITH 9
            if (ssn.substring(0,1).compareToIgnoreCase("9") == 0)
                    return false;

            return true;
    }

    /************************************************************************************
    FUNCTION: VALIDSSN
    PARAMETERS:String ssn, String seperator
    RETURNS: String
    PURPOSE: Given a VALID US SSN REPLACE WITH another valid SSN, Else return the same
    Nonvalid SSNs are defined as follows:
    [1] first 3 can't be 000
    [2] second part can't be 00
    [3] last part can't be 0000
    [4] CANNOT START WITH 9
    [5] CANNOT START WITH 666
    **********************************************************************************/

   /**
   * This method is for US SSNs that pass the validation rules above.
   * The separator is removed before validation; a valid SSN is replaced by a random
   * SSN, any other value is returned unchanged.
   *@param String original value
   *@param String seperator or "" if not seperator
   *@return String synthetic SSN
   */

    static String VALIDSSN(String ssn,String seperator)
    {
            if (ssn == null)
                    return null;
            if (!isValidSSN(ssn,seperator))
                    return ssn;
            String ret = "";
            ret = RANDSSN(seperator);
            return ret;
    }

    /*************************************************************
    FUNCTION: ADDRESS1
    PARAMETERS:String addr
    RETURNS: String
    PURPOSE: Look up address through the cross-reference lookup
    ************************************************************/

    static String ADDRESS1(String addr,String refid,String tablename,String DBMS,String keyvals,String valRandlovID)
    {
            String val = "";
            val = Datamasker.getXref(addr,"",refid,tablename,"Y",DBMS,true,"",valRandlovID,keyvals,true,"");
            return val;

    }

    /*************************************************************************
    FUNCTION: VALIDSSNSUB
    PARAMETERS:String ssn, String separator
    RETURNS: String
    PURPOSE: Given a VALID US SSN REPLACE WITH another valid SSN, Else return the same
    Nonvalid SSNs are defined as follows:
    [1] first 3 can't be 000
    [2] second part can't be 00
    [3] last part can't be 0000
    [4] CANNOT START WITH 9
    [5] CANNOT START WITH 666
    *************************************************************************/

   /**
   * This method is similar to VALIDSSN except that it is applied to values with more than
   * 9 characters. The leading SSN (nine digits plus any separators between them) is
   * replaced by a random SSN if it is valid; the rest of the value is kept as it is.
   *@param String original value
   *@param String seperator or "" if not seperator
   *@return String synthetic SSN
   */

    static String VALIDSSNSUB(String ssn,String separator)
    {
        if (ssn == null)
                return null;
        if (ssn.length() < 9)
                return ssn;

        String right = "";
        String left = "";
        // rightcount starts at 9 and gains one for each separator passed before the ninth digit,
        // ending as the index just past the SSN. For "123-45-6789XYZ" with "-" it ends at 11,
        // leaving left "123456789" and right "XYZ".
        int rightcount = 9;
        if (separator == null)
                separator = "";
        if (separator.length() < 1)
            // not separated, so the SSN is the first nine characters
            left = ssn.substring(0,9);
        else
        {
            // need to derive parts before and after the seperated SSN
            for (int x=0;x<ssn.length();x++)
            {
                    String test = ssn.substring(x,x+1);
                    // Characters are compared one at a time, so only a single-character separator
                    // is skipped.
                    if (test.compareToIgnoreCase(separator) != 0)
                    {
                            left = left+test;
                            if (left.length() == 9)
                                    break;
                    }
                    else
                            rightcount++;
            }

        }
            //need the part after the 9th value
            if (ssn.length() > rightcount)
                    right = ssn.substring(rightcount,ssn.length());

            // If fewer than nine non-separator characters were found, left is short and the value
            // is returned unchanged.
            if (!isValidSSN(left,separator))
                    return ssn;

            left = RANDSSN(separator);

            return left+right;
    }



   /**  This method masks a Taxpayer Identification Number: a valid TIN
    * is replaced by a random one, any other value is returned unchanged.
    **/

    static String VALIDTIN(String tin,String seperator)
    {
            if (tin == null)
                    return null;
            if (!isValidTIN(tin,seperator))
                    return tin;
            String ret = "";
            ret = TIN(seperator);
            return ret;

    }
   /**  This method checks whether a value is a valid Taxpayer Identification Number:
    * nine digits starting with 9, with a middle part of at least 70 that is neither 89 nor 93.
    **/
    static boolean isValidTIN(String tin,String seperator)
    {
            if (tin == null)
                    return false;
            
            tin = replace(tin,seperator,"");
            tin = tin.trim();
            // make sure all #'s
        try
           {
            new Integer(tin);
            }
            catch (NumberFormatException ex)
            {
            return false;
            }
        // must be 9 digits
        if (tin.length() != 9)
            return false;
        if (tin.substring(0,1).compareToIgnoreCase("9") != 0)
            return false;

        // The middle part is the fourth and fifth digits, so "912781234" gives 78.
        String middle = tin.substring(3,5);
        if (middle.compareToIgnoreCase("89") == 0)
            return false;
        if (middle.compareToIgnoreCase("93") == 0)
            return false;
        Integer mid = new Integer(middle);
        if (mid.intValue() < 70)
                return false;


        return true;
    }
    /**  This method generates a random synthetic Taxpayer Identification Number
    * that passes isValidTIN.
    **/

    static String TIN(String seperator)
    {
        String val = "";
        if (seperator == null)
            seperator = "";

        String PART1 = "";
        String PART2 = "";
        String PART3 = "";

        int val1 = getINTRANGE(10,99);
        // This guard keeps PART1 at three digits.
        if (val1 < 10)
            val1 = 99;
        Integer Part1 = new Integer(val1);
        PART1 = "9"+Part1.toString();

        int val2 = getINTRANGE(70,99);
        // 89 and 93 are moved to a neighbour so the result passes isValidTIN.
        if (val2 == 89)
            val2 = 88;
        if (val2 == 93)
            val2 = 94;
        Integer Part2 = new Integer(val2);
        PART2 = Part2.toString();

        // This draws 0..9998, which is padded below to four digits, e.g. 42 becomes "0042".
        int val3 = generator.nextInt(9999);
        Integer Part3 = new Integer(val3);
        PART3 = Part3.toString();

        // now need to pad with zeroes
            if (val3 < 10)
                    PART3 = "000"+PART3;
            if (val3 > 9 && val3 < 100)
                    PART3 = "00"+PART3;
            if (val3 > 99 && val3 < 1000)
                    PART3 = "0"+PART3;

        val = PART1+seperator+PART2+seperator+PART3;
        return val;
    }

    static String HASHTIN(String ORIG)
    {
            if (ORIG == null)
                    return ORIG;
            // The length check runs before trimming.
            if (ORIG.length() < 9)
                return ORIG;
            // cannot assume separators, so the digits are hashed on their own and
            // every non-digit is put back at its original position afterwards.

        ORIG = ORIG.trim();
        String val = ORIG;
        String strdigitsOnly = "";
           Vector<nondigits> nons = new Vector<nondigits>();
           for (int v=0;v<val.length();v++)
           {
               char c = val.charAt(v);
               // Only '0'..'9' (codes 48..57) count as digits.
               if (c > 47 && c < 58)
                   strdigitsOnly = strdigitsOnly+c;
               else
               {
                   nondigits nd = new nondigits(v, c);
                   nons.addElement(nd);
                   // don't add non digits
               }
           }
            // A value with no digits is returned unchanged.
            if (nons.size() == val.length())
                return val;

           long hashed = getHash(Long.valueOf(strdigitsOnly).longValue());
           val = Long.toString(hashed);
           val = val.substring(0,9);
            // The first digit is forced to 9, a middle below 70 becomes 77, and 89 or 93 becomes
            // 88, so the result passes isValidTIN.
            String PART1 = "9"+val.substring(1,3);
           String PART2 = val.substring(3,5);
           if (Integer.valueOf(PART2).intValue() < 70)
               PART2 = "77";
           if (PART2.compareToIgnoreCase("89") == 0 || PART2.compareToIgnoreCase("93")==0)
            PART2 = "88";

           val = PART1+PART2+val.substring(5,9);
           // Positions were recorded against the trimmed value in ascending order, so each earlier
           // insertion has already shifted the later ones into place.
           if (nons.size()>0)
           {
               for (int n=0;n<nons.size();n++)
               {
                   nondigits nd = nons.elementAt(n);
                   val = addCharatIndex(val,nd.pos,nd.token);
               }
           }

        return val;
    }

    
  /** Creates a synthetic Belgian national id number from the date of birth
   * (or a random date when dateOfBirth is "RANDOM") and the gender.
   *@param String originalValue
   *@param String dateOfBirth
   *@param String dateFormat
   *@param String gender
   *@return String synthetic belgian id number, or originalValue when an argument is missing or invalid.
   */
  public static synchronized String maskBelgianID(String originalValue, String dateOfBirth, 
                                                  String dateFormat, String gender){
    if(null == dateOfBirth || null == dateFormat || null == gender)
      return originalValue;

    dateFormat = replace(dateFormat,"Y", "y");
    dateFormat = replace(dateFormat,"m", "M");
    dateFormat = replace(dateFormat,"D", "d");
    dateFormat = replace(dateFormat,"h", "H");
    // This has to follow the m-to-M step: "hh:mm" first becomes "HH:MM" and only here goes back to
    // "HH:mm", so minutes are not read as months. D becomes d because SimpleDateFormat reads D as
    // day of year.
    dateFormat = replace(dateFormat,":MM", ":mm");
    dateFormat = replace(dateFormat,":SS", ":ss");

    SimpleDateFormat sdf = null;
    try {
      sdf = new SimpleDateFormat(dateFormat);
    } catch(IllegalArgumentException e) {
      Datamasker.processOutputs("Pattern provided is invalid - " + e.getMessage());
      Datamasker.processErrors("Pattern provided is invalid - " + e.getMessage());
      return originalValue;
    }

    Date dob = null;
    if(dateOfBirth.equals("RANDOM")){
      //get random date
      Calendar cal = Calendar.getInstance();
      int year = getINTRANGE(1901, cal.get(Calendar.YEAR));
      cal.set(Calendar.YEAR, year);
      // The year is set first because the actual maximum depends on it, so day 366 is possible
      // only in a leap year.
      int day = getINTRANGE(1, cal.getActualMaximum(Calendar.DAY_OF_YEAR));
      cal.set(Calendar.DAY_OF_YEAR, day);
      dob = cal.getTime();
    } else {
      try {
        dob = sdf.parse(dateOfBirth);
      } catch (ParseException e) {
        Datamasker.processOutputs("Error parsing date - " + e.getMessage());
        Datamasker.processErrors("Error parsing date - " + e.getMessage());
        return originalValue;
      } 
    }

    if(!gender.equalsIgnoreCase("M") && !gender.equalsIgnoreCase("F") &&
       !gender.equalsIgnoreCase("RANDOM") && !gender.equals("1") && !gender.equals("2")){
      Datamasker.processOutputs("Invalid gender value - " + gender + 
                                ". Defaulting to RANDOM. " +
                                "Valid values - M|F|RANDOM");
      Datamasker.processErrors("Invalid gender value - " + gender + 
                                ". Defaulting to RANDOM. " +
                                "Valid values - M|F|RANDOM");
      gender = "RANDOM";
    }

    if(gender.equalsIgnoreCase("RANDOM")){
      //Get Random Gender
      Random random = new Random();
      int randInt = random.nextInt(2);
      gender = (randInt == 0 ? "M" : "F");
    }

    String yymmddStr = getYYMMDD(dob);
    String nnnStr = getNNN(gender);

    String yymmddnnnStr = yymmddStr + nnnStr;
    String ccStr = getCC(Long.parseLong(yymmddnnnStr));

    return (yymmddnnnStr.substring(yymmddnnnStr.length() - 9) + ccStr);
  }
  private static String getYYMMDD(Date date){
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    Integer yy = calendar.get(Calendar.YEAR);
    String yyStr = "";
    // Years before 2000 give two digits and later years get a leading "2". So 1985-11-02 is
    // "851102" and 2005-03-07 is "2050307", and the check digits are then taken over the number
    // including that 2.
    if(yy < 2000){
      yyStr = yy.toString().substring(2,4);
      yyStr = formTwoDigit(Integer.parseInt(yyStr));
    } else {
      yyStr = "2"+yy.toString().substring(2,4);
    }
    Integer mm = calendar.get(Calendar.MONTH) + 1;
    String mmStr = formTwoDigit(mm);
    Integer dd = calendar.get(Calendar.DAY_OF_MONTH);
    String ddStr = formTwoDigit(dd);
    String yymmddStr = yyStr + mmStr + ddStr;
    return yymmddStr;
  }
  private static String getNNN(String gender){    
    Random random = new Random();
    String nnnStr = "";
    Integer nnn = 0;
    // nextInt(999) gives 0..998, and 0 becomes 1. Men get odd 1..997 (998 goes to 999 and then to
    // 997) and women get even 2..998. "1" and "2" count as M and F.
    nnn = random.nextInt(999);
    if (0 == nnn)
      nnn = 1;
    if("M".equalsIgnoreCase(gender) || "1".equals(gender)){
      nnn = (nnn % 2 != 0 ? nnn : nnn+1);
      nnn = (nnn == 999 ? nnn-2 : nnn);
    } else if ("F".equalsIgnoreCase(gender)  || "2".equals(gender)){
      nnn = (nnn % 2 == 0 ? nnn : nnn+1);
    }
    
    nnnStr = formThreeDigit(nnn);
    return nnnStr;
  }
  private static String getCC(Long yymmddnnn){
    // check digits: 97 minus the value modulo 97
    Long cc = (97L - (yymmddnnn % 97L));
    String ccStr = formTwoDigit(cc.intValue());
    return ccStr;
  }
  private static String formTwoDigit(Integer nn){
    String nnStr = "";
    if(nn < 10)
      nnStr = "0" + nn.toString();
    else
      nnStr = nn.toString();
    // A value of 100 or more keeps only its first two digits.
    return nnStr.substring(0,2);
  }
  private static String formThreeDigit(Integer nnn){
    String nnnStr = "";
    if(nnn < 10)
      nnnStr = "00"+nnn.toString();
    else if (nnn > 9 && nnn < 100)
      nnnStr = "0"+nnn.toString();
    else if (nnn > 99)
      nnnStr = nnn.toString();

    return nnnStr.substring(0,3);
  }
    public static synchronized String getBelgianNationalID(String originalValue, String start, 
                                                            String end, String gender)
    {
      start.split("-");
      end.split("-");

      //yyMMddNNN

      String yymmdd = "";
      String yy = "";
      String mm = "";
      String dd = "";

      boolean isValidDate = false;
      if(null != BELGIAN_START_YEAR && null != BELGIAN_END_YEAR){
        isValidDate = false;
        if(BELGIAN_END_YEAR < BELGIAN_START_YEAR){
          Datamasker.processOutputs("Start year is after End year.");
          Datamasker.processErrors("Start year is after End year.");
          return originalValue;
        }
        // Year mode seeds the sequence once as yy0000, with month and day "00" (e.g. 1985 gives
        // 850000). Later calls reuse it until a rollover adds one.
        if(null == BELGIAN_YEAR && null == BELGIAN_YYMMDD_SEQ){
          BELGIAN_YEAR = BELGIAN_START_YEAR;
          yy = BELGIAN_YEAR.toString().substring(2, 4);
          mm = "00";
          dd = "00";
          if(BELGIAN_YEAR < 2000)
          yymmdd = yy + mm + dd;
          else
          yymmdd = "2" + yy + mm + dd;
          BELGIAN_YYMMDD_SEQ = Integer.parseInt(yymmdd);
        } else {
          yymmdd = String.format("%06d", BELGIAN_YYMMDD_SEQ);
        }
      } else if(null != BELGIAN_START_DATE && null != BELGIAN_END_DATE){
        isValidDate = true;
        if(BELGIAN_START_DATE.after(BELGIAN_END_DATE)){
          Datamasker.processOutputs("Start date is after End date.");
          Datamasker.processErrors("Start date is after End date.");
          return originalValue;
        }
        Calendar calendar = Calendar.getInstance();
        // Date mode rebuilds yymmdd from BELGIAN_START_DATE on every call, and a rollover advances
        // that date by one day.
        calendar.setTime(BELGIAN_START_DATE);
        BELGIAN_YEAR = calendar.get(Calendar.YEAR);
        yy = BELGIAN_YEAR.toString().substring(2, 4);
        mm = formTwoDigit(calendar.get(Calendar.MONTH) + 1);
        dd = formTwoDigit(calendar.get(Calendar.DAY_OF_MONTH));
        if(BELGIAN_YEAR < 2000)
          yymmdd = yy + mm + dd;
        else
          yymmdd = "2" + yy + mm + dd;
      }

      // The counter keeps its value across calls, so only the gender of the first call after a
      // reset decides whether it starts odd or even.
      if(null == BELGIAN_ID_SEQ){
        /*
         * If gender is undefined, we start with '1'
         * Else if gender is male, we start with '1'
         * Else (female) we start with '2'
         * For each new ID given to a man, the counter is increased by 2 (from 1 to 3 to 5 etc.)
         * For each new ID given to a woman, the counter is increased by 2 (from 2 to 4 to 6 etc.)
         * For an undefined gender, the counter is increased by 1.
         */
        if("U".equalsIgnoreCase(gender))
          BELGIAN_ID_SEQ = 1;
        else if("M".equalsIgnoreCase(gender))
          BELGIAN_ID_SEQ = 1;
        else if("F".equalsIgnoreCase(gender))
          BELGIAN_ID_SEQ = 2;
        else
          BELGIAN_ID_SEQ = 1;
      }
      String nnn = formThreeDigit(BELGIAN_ID_SEQ);
      String yymmddnnnStr = yymmdd + nnn;
      // The check digits are taken before the counter moves, so they belong to the number just
      // formatted.
      String ccStr = getCC(Long.parseLong(yymmddnnnStr));

      if("U".equalsIgnoreCase(gender))
        BELGIAN_ID_SEQ += 1;
      else if("M".equalsIgnoreCase(gender))
        BELGIAN_ID_SEQ += 2;
      else if("F".equalsIgnoreCase(gender))
        BELGIAN_ID_SEQ += 2;
      else
        BELGIAN_ID_SEQ += 1;

      // Men step 1, 3 ... 997 and reach 999, women step 2 ... 998 and reach 1000, and undefined
      // reaches 999 after 998. So 998 (997 for men) is the highest number issued. Clearing the
      // counter lets the next call seed it again by gender, while the date moves on one day or the
      // year sequence moves on by one.
      if(BELGIAN_ID_SEQ >= 999){
        BELGIAN_ID_SEQ = null;
        if(isValidDate){
          Calendar calendar = Calendar.getInstance();
          calendar.setTime(BELGIAN_START_DATE);
          calendar.add(Calendar.DAY_OF_MONTH, 1);
          BELGIAN_START_DATE = calendar.getTime();
        }
        else
          BELGIAN_YYMMDD_SEQ += 1;
      }

  return ("" + yymmddnnnStr.substring(yymmddnnnStr.length() - 9) + ccStr);
      
    }
    
    /**
     * Masks Turkish national ID numbers.
     * 
     * @param originalValue String value of Turkish national ID as
     * translated as number string.
     * @return String masked 11-digit value with recomputed check digits,
     * or the trimmed original value when it is not 11 characters long
     */
    public static String hashTurkishID(String originalValue) {
      if(null == originalValue)
        return null;
      
      originalValue = originalValue.trim();
      if(originalValue.length() != 11)
        return originalValue;
      
      // An id starting with 99 keeps those two digits and encrypts the next seven, while any other
      // id encrypts its first nine. In both cases the input's last two digits are dropped and
      // recomputed.
      if(originalValue.startsWith("99")){
        originalValue = originalValue.substring(2, 9);
        originalValue = vignereEncrypt(originalValue, false);
        originalValue = "99" + originalValue;
      } else {
        originalValue = originalValue.substring(0, 9);
        originalValue = vignereEncrypt(originalValue, true);
      }
      
      return (originalValue + getTurkishIDCheckDigit(originalValue));
    }

    public static synchronized String sequentialTurkishID(int start, int end) {
    	String turkishID = "";
      // start is read only on the first call. Once the counter reaches end it stops, and every
      // later call returns end again.
      if(null == TURKISH_ID_SEQ)
        TURKISH_ID_SEQ = start;

      turkishID = TURKISH_ID_SEQ.toString();
      if (TURKISH_ID_SEQ < end)
    	  TURKISH_ID_SEQ++;
      
      return (turkishID + getTurkishIDCheckDigit(turkishID));
    }

    public static synchronized String randomTurkishID(int start, int end) {
      // The drawn number needs at least nine digits for the check-digit step.
      String turkishID = "" + getINTRANGE(start, end);
      return (turkishID + getTurkishIDCheckDigit(turkishID));
    }

    private static synchronized String getTurkishIDCheckDigit(String part) {
      // part needs at least nine characters or the fixed indexes below throw. A non-digit counts
      // as 0, and anything after the ninth character is ignored.
      int[] digits = new int[part.length()];
      for(int i=0; i < part.length(); i++){
        if(Character.isDigit(part.charAt(i)))
          digits[i] = Character.getNumericValue(part.charAt(i));
      }
      int oddSum = 0, evenSum=0, total=0, checkDigit1=0, checkDigit2=0;
      oddSum = digits[0] + digits[2] + digits[4] + digits[6] + digits[8];
      evenSum = digits[1] + digits[3] + digits[5] + digits[7];
      // Example "123456789": the odd positions sum to 25 and the even ones to 20, so the total is
      // 95 and the first digit is 5. Then 3*(5+8+6+4+2)+25 = 100 gives a second digit of 0, for
      // "50".
      total = (oddSum * 3) + evenSum;
      checkDigit1 = 10-(total % 10);
      oddSum = checkDigit1 + digits[7] + digits[5] + digits[3] + digits[1];
      evenSum = digits[0] + digits[2] + digits[4] + digits[6] + digits[8]; 
      total = (oddSum * 3) + evenSum;  
      checkDigit2 = 10-(total % 10);
      // Mapping 10 to 0 only after the second sum does not change it, because a first check digit
      // of 10 adds 30 where 0 adds nothing, and both leave the total the same modulo 10.
      checkDigit1 = checkDigit1==10 ? 0 : checkDigit1;
      checkDigit2 = checkDigit2==10 ? 0 : checkDigit2;
      return ("" + checkDigit1 + checkDigit2);
    }

  public static synchronized String ridCheckDigit(String originalValue){
    // encrypts the first ten characters and appends a weighted check digit;
    // values that are not all digits after encryption are returned without one
    
    if(null == originalValue)
      return null;
    
    if(originalValue.length() < 10)
      return originalValue;
    
    originalValue = originalValue.substring(0, 10);
    originalValue = formatEncrypt(originalValue, 0, 0, true, 0, originalValue.length());
    
    int[] digits = new int[originalValue.length()];
    
    for(int i=0; i < originalValue.length(); i++){
      if(!Character.isDigit(originalValue.charAt(i)))
        return originalValue;
      digits[i] = Character.getNumericValue(originalValue.charAt(i));
    }
    
    int[] multiplier = {5, 4, 3, 2, 7, 6, 5, 4, 3, 2};
    
    int checkDigit = 0;
    for(int i=0; i < 10; i++){
      checkDigit += digits[i] * multiplier[i];
    }
    // From here the arithmetic works out to (11 - sum mod 11) mod 10. The remainder is read back
    // from the two-decimal fraction of sum/11, which gives the exact remainder for all eleven
    // cases. Example: a sum of 100 gives 9.0959, keeps 9 hundredths, 0.09*11+0.5 = 1.49 gives
    // remainder 1, and (110-10)/10 % 10 = 0. Remainders 0 and 10 both give 1.
    double fraction = (double)checkDigit/(double)11 + 0.005;
    checkDigit = (int)(fraction * (double)100);
    checkDigit %= 100;
    fraction = (double)checkDigit/(double)100;
    fraction = (fraction * (double)11) + 0.5;
    checkDigit = (int) fraction;
    checkDigit *= 10;
    checkDigit = 110 - checkDigit;
    checkDigit /= 10;
    checkDigit %= 10;

    return (originalValue + checkDigit);
  }
    static String RANDEIN(String seperator)
    {
            if (seperator == null)
                    seperator = "";
            String part1 = "";
        String part2 = "";
        // This draws 0..98 and draws again while the value is one of the listed ones.
        int val1 = generator.nextInt(99);
        while (val1 == 7 ||
                        val1 == 8 ||
                        val1 == 9 ||
                        val1 == 17 ||
                        val1 == 18 ||
                        val1 == 19 ||
                        val1 == 28 ||
                        val1 == 29 ||
                        val1 == 31 ||
                        val1 == 47 ||
                        val1 == 49 ||
                        val1 == 69 ||
                        val1 == 78 ||
                        val1 == 79 ||
                        val1 == 89 ||
                        val1 == 97)
        {
                val1 = generator.nextInt(99);
        }
        // This pads to two digits, e.g. 5 becomes "05".
        if (val1 < 10)
        {
                part1 = "0"+Integer.toString(val1);
        }
        else
        {
                part1 = Integer.toString(val1);
        }
        part2 = getINTRANGE("1000000","9999999").toString();
            return part1+seperator+part2;

    }
}
