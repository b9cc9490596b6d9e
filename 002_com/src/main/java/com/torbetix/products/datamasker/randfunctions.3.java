/*
 * Supplies static string and number helpers for masking column values: null-propagating
 * concatenation, seed-list lookup, regex replace and substring with 1-based positions, literal and
 * case-insensitive token replacement, character translation, carriage-return trimming and
 * fixed-size splitting. Named counters live in the shared columnsequences Vector; getSEQNUMBER
 * creates, raises and advances them, and the BSN, CPR and character generators draw their values
 * from it. The CPR generator also keeps a day, month and year counter in static fields that
 * advance when its serial passes 998. Diagnostic traces are written only when Datamasker.diags
 * exceeds 3, and an empty seed list or a non-numeric sequence start prints a message and ends the
 * JVM with System.exit(1).
 */
package com.torbetix.products.datamasker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class randfunctions {
		   
	
   /**
    * Returns null if any of the four parts is null, so a null column never turns into the text
    * "null"; otherwise this is plain concatenation.
    */
   public static String  concat(String val1, String val2, String val3, String val4)
   {
   if (val1==null) return null;
   if (val2==null) return null;
   if (val3==null) return null;
   if (val4==null) return null;
   
   return val1+val2+val3+val4;
   
   }  


   /**
    * A null or empty seed list is fatal: the message goes to both the error and output channels
    * and the JVM exits. An index larger than the map size falls back to key 1, e.g. size 5 and
    * index 7 reads key 1.
    */
   public static String getSeedValue(HashMap<Integer,String> values, int index, String colname, String keepnulls) {
	   if (values == null) {
		   Datamasker.processErrors(Datamasker.formatMessage("m0258b-SeedlistEmpty",colname));
		   Datamasker.processOutputs(Datamasker.formatMessage("m0258b-SeedlistEmpty",colname));
           System.exit(1);		   
	   }
	   if (values.size() < 1) {
		   Datamasker.processErrors(Datamasker.formatMessage("m0258b-SeedlistEmpty",colname));
		   Datamasker.processOutputs(Datamasker.formatMessage("m0258b-SeedlistEmpty",colname));
           System.exit(1);		   		   
	   }
	   	   
		if (index > values.size()) {
			
			index = 1;
		}
		return values.get(index); 
	   
   }
   
   /**
    * Parses trimmed text, returning defValue for null, empty or non-numeric input and raising any
    * result below defValue up to it; with defValue 1, "0" and "-3" both give 1, while " 4 " gives
    * 4.
    */
   private static int strToInt(final String intStr, final int defValue) {
	   int intVal = defValue;
	   if (intStr == null || intStr.isEmpty()) return intVal;
	   try {
		   intVal = Integer.parseInt(intStr.trim());
	   } catch(NumberFormatException ex) {
		   intVal = defValue;
	   }
	   if ( intVal < defValue ) intVal = defValue;
	   return intVal;
   }

   // Maps match parameter letters to regex flags ('n' lets '.' match line terminators)
   private static int getPatternFlags(final String matchPatternStr) {
	   // Letters other than i, m, n and x are ignored, and a repeated letter only sets the same
	   // bit again; 'i' also adds UNICODE_CASE so case folding is not limited to ASCII.
	   int flags = 0;
	   final int len = (matchPatternStr == null) ? 0 : matchPatternStr.length();
	   for(int idx = 0; idx < len; idx++) {
		   switch(matchPatternStr.charAt(idx)) {
		   case 'i': flags |= Pattern.CASE_INSENSITIVE;
		             flags |= Pattern.UNICODE_CASE;
		   	  break;
		   case 'm': flags |= Pattern.MULTILINE;
		   	  break;
		   case 'n': flags |= Pattern.DOTALL;
		   	  break;
		   case 'x': flags |= Pattern.COMMENTS;
		   	  break;
		   }
	   }
	   return flags;
   }
   
   /**
    * Replaces matches of patternStr in the part of sourceStr that starts at the 1-based posStr,
    * keeping the text before it as is. An occurrence of 0 (the default, also reached for negative
    * or bad text) replaces every match through Java replaceAll, so $n group references apply; a
    * positive value replaces only that match. Null or empty source comes back unchanged and a null
    * replacement counts as empty.
    */
   public static String regexpReplace(final String sourceStr, final String patternStr, String replaceStr, final String posStr, final String occStr) {
	   if (sourceStr == null || sourceStr.isEmpty()) return sourceStr;
	   if (replaceStr == null) replaceStr = "";

	   final int sourceStrLen = sourceStr.length();
	   final int position = strToInt(posStr, 1);
	   final int occurrence = strToInt(occStr, 0);
	   
	   if (Datamasker.diags > 3) {
		   Datamasker.processOutputs("REGEXP_REPLACE(\"" + sourceStr + 
				                      "\"," + patternStr + 
				                      "," + replaceStr + 
				                      "," + position + 
				                      "," + occurrence +
				                      ")"
		   ) ;
	   }	   
	   
	   // strToInt never returns less than 1 here, so once the position is within the string,
	   // position - 1 is a valid substring index.
	   if (position > sourceStrLen) return sourceStr;
	   final Pattern pattern = Pattern.compile(patternStr);
	   final Matcher matcher = pattern.matcher(sourceStr.substring(position - 1));
	   
	   String maskedStr = sourceStr;
	   if (occurrence == 0) { // replace all
		   // The unsearched prefix is put back in front of the replaced suffix.
		   maskedStr = sourceStr.substring(0, position - 1) + matcher.replaceAll(replaceStr);
		   if (Datamasker.diags > 3) {
			   Datamasker.processOutputs("Replaced all occurrences: " + maskedStr);
		   }
		   return maskedStr;
	   } 
	   
	   // replace specific occurrence
	   int occCount = 0;
	   while(matcher.find()) {
		   // Every match is counted but only the requested one is acted on; with fewer matches the
		   // loop ends and the original string is returned.
		   if (++occCount != occurrence) continue;
		   // Matcher offsets are relative to the suffix; e.g. position 3 with a match at offsets 2
		   // to 4 maps to sourceStr indices 4 to 6.
		   final int matchStartIndex = matcher.start() + position - 1;
		   final int matchEndIndex = matcher.end() + position - 1;
		   if (Datamasker.diags > 3) {
			   Datamasker.processOutputs("Match between indices " + 
					                     matchStartIndex + " and " + matchEndIndex);
		   }
		   final String matchedStr = matcher.group();
		   // On this path only the literal sequence \1 in the replacement is expanded, and it
		   // becomes the whole matched text; other characters, including $, are copied literally,
		   // and quoteReplacement keeps $ or backslashes in the match from being read as group
		   // syntax.
		   final String actualReplaceStr = replaceStr.replaceAll("\\\\1", Matcher.quoteReplacement(matchedStr));
		   final StringBuilder maskedStrb = new StringBuilder();
		   if (matchStartIndex > 0) {
			   maskedStrb.append(sourceStr.substring(0,matchStartIndex));
		   }
		   maskedStrb.append(actualReplaceStr);
		   maskedStrb.append(sourceStr.substring(matchEndIndex));
		   maskedStr = maskedStrb.toString();
		   if (Datamasker.diags > 3) {
			   Datamasker.processOutputs("Replaced occurrence " + occCount +
					                     " : " + maskedStr);
		   }
		   break;
	   }
	   
	   return maskedStr;
	   
   }

   /**
    * Returns the requested match (the first by default) found at or after the 1-based position,
    * with matchParamStr letters turned into regex flags. When the occurrence is not found, or the
    * position is past the end, the whole source string comes back rather than an empty one; an
    * occurrence below 1 is raised to 1.
    */
   public static String regexpSubstr(final String sourceStr, final String patternStr, final String posStr, final String occStr, final String matchParamStr)  {
	   if (sourceStr == null || sourceStr.isEmpty()) return sourceStr; 
	   final int sourceStrLen = sourceStr.length();

	   final int position = strToInt(posStr, 1);
	   final int occurrence = strToInt(occStr, 1);
	   
	   if (Datamasker.diags > 3) {
		   Datamasker.processOutputs("REGEXP_SUBSTR(\"" + sourceStr + 
				                      "\"," + patternStr + 
				                      "," + position + 
				                      "," + occurrence +
				                      "," + matchParamStr +
				                      ")"
		   ) ;
	   }
	   
	   if (position > sourceStrLen) return sourceStr;
	   final int flags = getPatternFlags(matchParamStr); 
	   final Pattern pattern = (flags == 0) ? Pattern.compile(patternStr) : Pattern.compile(patternStr, flags);
	   final Matcher matcher = pattern.matcher(sourceStr.substring(position - 1));
	   
	   String maskedStr = sourceStr;
	   int occCount = 0;
	   while(matcher.find()) {
		   if (++occCount != occurrence) continue;
		   maskedStr = matcher.group();
		   if (Datamasker.diags > 3) {
			   Datamasker.processOutputs("Matched occurrence " + occCount +
					                     " : " + maskedStr);
		   }
		   break;
	   }
	   
	   return maskedStr;
   }
   
   /**
    * Start 0 or unparsable text acts as the first character; a negative start counts back from the
    * end, e.g. "abcdef" with -2 gives index 4 and returns "ef". A start past the end or before the
    * beginning returns the source unchanged.
    */
   public static String substr(final String sourceStr, final String startPosStr, final String lengthStr) {
	   if (sourceStr == null || sourceStr.isEmpty()) return sourceStr; 
	   final int sourceStrLen = sourceStr.length();

	   // allow negative number to start from index position = len(str)+startpos
	   int startPos = 0;
	   if (startPosStr != null && (!startPosStr.isEmpty())) {
		   try {
			   startPos = Integer.parseInt(startPosStr.trim());
		   } catch(NumberFormatException ex) {
			   
		   }
	   }
	   
	   if (startPos > 0) {
		   if (startPos > sourceStrLen) return sourceStr;
		   startPos--;  // positions are 1-based, Java indices 0-based
	   } else if (startPos < 0) {
		   startPos = sourceStrLen + startPos;
		   if (startPos < 0) return sourceStr;
	   }
	   // when length is omitted or 0, return the rest of the string
	   if (lengthStr == null || lengthStr.isEmpty()) {
		   final String maskedStr = sourceStr.substring(startPos);
		   if (Datamasker.diags > 3) {
			   Datamasker.processOutputs("SUBSTR(\"" + sourceStr + 
					                      "\", " + startPosStr + 
					                      ", " + ")"
			   ) ;
			   Datamasker.processOutputs("Matched : " + maskedStr);
		   }
		   return maskedStr;
	   }

	   // A negative or non-numeric length becomes 0 through strToInt, so it also returns
	   // everything from the start position.
	   final int substrLen = strToInt(lengthStr, 0);
	   if (substrLen == 0) {
		   final String maskedStr = sourceStr.substring(startPos);
		   if (Datamasker.diags > 3) {
			   Datamasker.processOutputs("SUBSTR(\"" + sourceStr + 
					                      "\", " + startPosStr + 
					                      ", " + ")"
			   ) ;
			   Datamasker.processOutputs("Matched : " + maskedStr);
		   }
		   return maskedStr;
	   }

	   // A slice that reaches or passes the end is cut at the end instead of failing: "abcdef", 2,
	   // 3 gives startPos 1 and lastIndex 4, so "bcd", while length 10 gives "bcdef".
	   final int lastIndex = startPos + substrLen;
	   if (lastIndex >= sourceStrLen) {
		   final String maskedStr = sourceStr.substring(startPos);
		   if (Datamasker.diags > 3) {
			   Datamasker.processOutputs("SUBSTR(\"" + sourceStr + 
					                      "\", " + startPosStr + 
					                      ", " + ")"
			   ) ;
			   Datamasker.processOutputs("Matched : " + maskedStr);
		   }
		   return maskedStr;
	   }
	   
	   final String maskedStr = sourceStr.substring(startPos,lastIndex);
	   if (Datamasker.diags > 3) {
		   Datamasker.processOutputs("SUBSTR(\"" + sourceStr + 
				                      "\", " + startPosStr + 
				                      ", " + substrLen + 
				                      ")"
		   ) ;
		   Datamasker.processOutputs("Matched : " + maskedStr);
	   }
	   return maskedStr;
   }

   /**
    * Names are compared ignoring case, so "Cpr" and "CPR" share one counter; getSEQNUMBER uses
    * this scan to decide whether to create a sequence.
    */
   private static boolean sequenceexists(String seqname)
   {
   for (int x=0; x<randfunctions.columnsequences.size(); x++)
      {
      columnSequence temp = (columnSequence) columnsequences.elementAt(x);
      if (temp.colname.compareToIgnoreCase(seqname)==0){ return true;}
      }
   return false;
   }

   /**
    * An unknown name is ignored; setElementAt stores back the same object that was already changed
    * in place.
    */
   static void updateSeq(String seqname, Long value)
   {
   for (int x=0; x<randfunctions.columnsequences.size(); x++)
      {
      columnSequence temp = (columnSequence) columnsequences.elementAt(x);
      if (temp.colname.compareToIgnoreCase(seqname)==0)
           {
           temp.seqnumber = value;
           columnsequences.setElementAt(temp,x);
           return;
           }
       }
   }

   /**
    * Adds one to the named counter and does nothing if no sequence has that name.
    */
   static void incrementSeq(String seqname)
   {
   for (int x=0; x<columnsequences.size(); x++)
      {
      columnSequence temp = (columnSequence) columnsequences.elementAt(x);
      if (temp.colname.compareToIgnoreCase(seqname)==0)
          {
           temp.seqnumber += 1L;
           columnsequences.setElementAt(temp,x);
           return;
           }
        }
    }
   /**
    * Returns the live sequence object or null when none matches, so callers must make sure the
    * sequence exists first.
    */
   static columnSequence getSequence(String seqname)
   {
   for (int x=0; x<randfunctions.columnsequences.size(); x++)
      {
      columnSequence temp = (columnSequence) columnsequences.elementAt(x);
      if (temp.colname.compareToIgnoreCase(seqname)==0){ return temp;}
      }
    return null;
   }

    /**
     * Draws from the "BSN" sequence, raised to at least 100000000, until isValidBSN accepts a
     * value; each rejected number is still consumed. From a fresh sequence, 100000000 to 100000008
     * fail and 100000009 is returned, since 9*1 - 9 = 0.
     */
    public static String getUniqueBSN()
   {
   String num ="";
   boolean valid = false;
   while (valid== false)
   {
   num = getSEQNUMBER("100000000","BSN");

   valid=isValidBSN(num);
   }
   return num;
   }

   /**
    * Weights the first eight digits 9 down to 2 and the ninth by -1, accepting a sum divisible by
    * 11. Null or fewer than nine characters counts as valid, a non-digit throws
    * NumberFormatException, and characters past the ninth are ignored.
    */
   static boolean isValidBSN(String num)
   {

   if (num==null) return true;
   if (num.length()<9) return true;
   int num1=Integer.parseInt(num.substring(0,1))*9;
   int num2=Integer.parseInt(num.substring(1,2))*8;
   int num3=Integer.parseInt(num.substring(2,3))*7;
   int num4=Integer.parseInt(num.substring(3,4))*6;
   int num5=Integer.parseInt(num.substring(4,5))*5;
   int num6=Integer.parseInt(num.substring(5,6))*4;
   int num7=Integer.parseInt(num.substring(6,7))*3;
   int num8=Integer.parseInt(num.substring(7,8))*2;
   int num9=Integer.parseInt(num.substring(8,9))*-1;

   int test = num1+num2+num3+num4+num5+num6+num7+num8+num9;
   test = test % 11;
   if (test !=0) return false;
   return true;
   }

   /**
    * Shared date state for getUniqueCPR, starting at day 1, month 1, year 50; the year is appended
    * without padding.
    */
   static int CPRYEAR=50;
   static int CPRDAY=1;
   static int CPRMONTH=1;
   /**
    * Every month is treated as 30 days here, so 30/12/50 becomes 01/01/51 and day 31 never occurs.
    */
   static void incrementCPRDate()
   {
   if (CPRDAY<30)
      {
      CPRDAY++;
      }
      else
      {
      CPRDAY=1;
      if (CPRMONTH<12)
          {
         CPRMONTH++;
         }
         else
         {
         CPRMONTH=1;
         CPRYEAR++;
         }
      }
   }


   /**
    * Builds a nine-digit base of DDMMYY plus a three-digit serial from the "CPR" sequence, then
    * appends a check digit through getLastCPRnum. When the serial passes 998 the sequence is
    * reset, the date advances and the serial restarts at 1, leaving the sequence at 2 for the next
    * call. E.g. date 010150 and serial 1 give 010150001, whose weighted sum 42 leaves 9 mod 11, so
    * digit 2 is appended: 0101500012.
    */
   public static String getUniqueCPR()
   {
   int day = CPRDAY;
   int month = CPRMONTH;
   String DAY="";
   String MONTH="";
   if (day<10) { DAY = "0"+Integer.toString(day); } else { DAY = Integer.toString(day);}
   if (month<10) {  MONTH = "0"+Integer.toString(month); } else  { MONTH = Integer.toString(month); }
   String date = DAY+MONTH+Integer.toString(CPRYEAR);

   String num = getSEQNUMBER("1","CPR");

   if (Integer.parseInt(num)>998)
       { updateSeq("CPR",new Long(1L));
        num="1";
        incrementCPRDate();
        incrementSeq("CPR");
        day = CPRDAY;
        month = CPRMONTH;
        if (day<10) { DAY = "0"+Integer.toString(day); } else { DAY = Integer.toString(day);}
        if (month<10) {  MONTH = "0"+Integer.toString(month); } else  { MONTH = Integer.toString(month); }
        date = DAY+MONTH+Integer.toString(CPRYEAR);
        }

   int len = num.length();
   // Left-pads the serial with zeros to three digits, so "7" becomes "007".
   for (int L=0; L<3-len; L++) {  num="0"+num; }
   String retnum =  getLastCPRnum(date+num);

 // getLastCPRnum returns its input unchanged when no single check digit fits, so this loop takes
 // the next serial, with the same rollover rule, until a ten-digit value results.
 while (retnum.compareToIgnoreCase(date+num)==0)
 {
  num = getSEQNUMBER("1","CPR");
  if (Integer.parseInt(num)>998)
       { updateSeq("CPR",new Long(1L));
        num="1";
        incrementCPRDate();
        incrementSeq("CPR");
        day = CPRDAY;
        month = CPRMONTH;
        if (day<10) { DAY = "0"+Integer.toString(day); } else { DAY = Integer.toString(day);}
        if (month<10) {  MONTH = "0"+Integer.toString(month); } else  { MONTH = Integer.toString(month); }
        date = DAY+MONTH+Integer.toString(CPRYEAR);
        }
  len = num.length();
   for (int L=0; L<3-len; L++) {  num="0"+num; }
  retnum = getLastCPRnum(date+num);
 }
   return retnum;
   }


   /**
    * Weights the first nine digits 4,3,2,7,6,5,4,3,2 and appends 11 minus the remainder mod 11, or
    * 0 for remainder 0. Remainder 1 would need 10, which appends two characters and fails
    * isValidCPR, so the nine-digit input is returned instead; null or shorter input also comes
    * back unchanged.
    */
   static String getLastCPRnum(String num)
   {
  if (num==null) return num;
   if (num.length()<9) return num;
   int num1 = Integer.parseInt(num.substring(0,1))*4;
   int num2 = Integer.parseInt(num.substring(1,2))*3;
   int num3 = Integer.parseInt(num.substring(2,3))*2;
   int num4 = Integer.parseInt(num.substring(3,4))*7;
   int num5 = Integer.parseInt(num.substring(4,5))*6;
   int num6 = Integer.parseInt(num.substring(5,6))*5;
   int num7 = Integer.parseInt(num.substring(6,7))*4;
   int num8 = Integer.parseInt(num.substring(7,8))*3;
   int num9 = Integer.parseInt(num.substring(8,9))*2;
   int test = num1+num2+num3+num4+num5+num6+num7+num8+num9;
   Integer n = new Integer(test);
   String retnum ="";
    if ((n.intValue() % 11)==0) { retnum = num+"0"; } else
    {
    int lastdigit = 11-(n.intValue() % 11);
    retnum = num+String.valueOf(lastdigit);
    }
    if (!isValidCPR(retnum)) return num;
   return retnum;
   }
    /**
     * Uses the same weights plus the tenth digit at weight 1 and is valid when the total is
     * divisible by 11; null or fewer than ten characters counts as valid and characters past the
     * tenth are ignored.
     */
    static boolean isValidCPR(String num)
   {
  if (num==null) return true;
   if (num.length()<10) return true;
   int num1 = Integer.parseInt(num.substring(0,1))*4;
   int num2 = Integer.parseInt(num.substring(1,2))*3;
   int num3 = Integer.parseInt(num.substring(2,3))*2;
   int num4 = Integer.parseInt(num.substring(3,4))*7;
   int num5 = Integer.parseInt(num.substring(4,5))*6;
   int num6 = Integer.parseInt(num.substring(5,6))*5;
   int num7 = Integer.parseInt(num.substring(6,7))*4;
   int num8 = Integer.parseInt(num.substring(7,8))*3;
   int num9 = Integer.parseInt(num.substring(8,9))*2;
   int num10 = Integer.parseInt(num.substring(9,10));
   int test = num1+num2+num3+num4+num5+num6+num7+num8+num9+num10;
   test = test % 11;
   if (test !=0) return false;
   return true;
   }

      /**
       * Shared list of columnSequence counters used by all sequence helpers; being a raw Vector,
       * each read is cast back to columnSequence.
       */
      static Vector columnsequences = new Vector();

   /**
    * Returns a named counter's current value and then advances it by one, creating a missing
    * sequence at 1. A non-empty startnumber only ever raises the counter: counter 5 with start 3
    * returns 5, with start 10 returns 10 and leaves 11. Non-numeric startnumber is fatal. Being
    * synchronized on the class, calls to this method do not interleave.
    */
   public synchronized static  String getSEQNUMBER(String startnumber, String seqname)
   {
   if (!sequenceexists(seqname))
       {
       columnSequence temp= new columnSequence(seqname,1L);
       columnsequences.addElement(temp);
       }
  if ((startnumber!=null )&& (startnumber.length()>0) )
  {
   Long newval=null;
   try {  newval= new Long(startnumber); } catch (NumberFormatException ex)
    {
        Datamasker.processErrors(Datamasker.formatMessage("m0401b-ParmConvError","parm1", "numeric","SEQNUMBER"));
        Datamasker.processOutputs(Datamasker.formatMessage("m0401b-ParmConvError","parm1", "numeric","SEQNUMBER"));
        System.exit(1);
    }
    columnSequence temp = getSequence(seqname);

  if (  newval > temp.seqnumber )
    {
     updateSeq(seqname,newval.longValue());
    }
    }

   columnSequence temp = getSequence(seqname);
   Long SEQ = new Long(temp.seqnumber);
   incrementSeq(seqname);
   return SEQ.toString();

   }

   static BaseConverterUtil baseConv = new BaseConverterUtil();

   /**
    * Takes the next value of the named sequence, parses it as an int and returns
    * BaseConverterUtil.toBase62 of it; a value beyond int range throws NumberFormatException here.
    */
   public static String getCHARSEQNUMBER(String startnumber, String seqname)
   {
   String seq = getSEQNUMBER(startnumber,seqname);
   Integer SEQ = new Integer(seq);
   return  BaseConverterUtil.toBase62(SEQ);
   }

  /**
   * Keeps the first replaceafter + 1 line feeds and removes the rest, then does the same
   * separately for carriage returns; with replaceafter 0, "a\nb\nc" becomes "a\nbc". The row is
   * logged at most once per call, on the first removal.
   */
  public static String replacecarriage(String orig, int replaceafter, String col, int row)
  {
  if (orig==null) return null;
  if (orig.length()<1) return orig;
  int pos=0;
  pos = orig.indexOf("\n",0);
  int occurance=0;
  boolean messagelogged=false;

  while (pos>-1)
  {
  boolean removed = false;
  if (occurance>replaceafter) { orig = orig.substring(0,pos)+ orig.substring(pos+1,orig.length());
   removed = true;
   if (!messagelogged)
   {
      Datamasker.processOutputs("Replaced carriage returns at row "+ Integer.toString(row));
      messagelogged=true;
   }
  }
   // after a removal the next character has moved into pos
   pos = orig.indexOf("\n",removed ? pos : pos+1);
   occurance++;
  }

  pos = orig.indexOf("\r",0);
  occurance=0;

  while (pos>-1)
  {
  boolean removed = false;
  if (occurance>replaceafter) { orig = orig.substring(0,pos)+ orig.substring(pos+1,orig.length());
   removed = true;
   if (!messagelogged)
   {
      Datamasker.processOutputs("Replaced carriage returns at row "+ Integer.toString(row));
      messagelogged=true;
   }
  }
   pos = orig.indexOf("\r",removed ? pos : pos+1);
   occurance++;
  }
  return orig;
  }

  /**
   * Literal, case-sensitive replacement of each non-overlapping oldtoken from left to right. The
   * search resumes after the inserted newtoken, so a replacement containing oldtoken is not
   * replaced again and the loop ends: replace("aaa","a","aa") gives "aaaaaa".
   */
  public static String replace(String orig, String oldtoken, String newtoken)
  {
  if (orig==null) return null;
  if (orig.length()<1) return orig;
  if (oldtoken.length()<1) return orig;

  int pos=0;
  pos = orig.indexOf(oldtoken,0);
  while (pos>-1)
  {
   orig = orig.substring(0,pos)+ newtoken+ orig.substring(pos+oldtoken.length(),orig.length());
   pos = orig.indexOf(oldtoken,pos+newtoken.length());
  }
  return orig;
  }

  /**
   * Finds oldtoken case-insensitively by lowercasing both strings at each search, while inserting
   * newtoken as given and keeping the case of the rest; "Hello HELLO" with "hello" and "x" gives
   * "x x".
   */
  public static String replaceIgnoreCase(String orig, String oldtoken, String newtoken)
  {
  if (orig==null) return null;
  if (orig.length()<1) return orig;
  if (oldtoken.length()<1) return orig;

  int pos=0;
  pos = orig.toLowerCase().indexOf(oldtoken.toLowerCase(),0);
  while (pos>-1)
  {
   orig = orig.substring(0,pos)+ newtoken+ orig.substring(pos+oldtoken.length(),orig.length());
   pos = orig.toLowerCase().indexOf(oldtoken.toLowerCase(),pos+newtoken.length());
  }
  return orig;
  }


  /**
   * Applies old,new pairs in list order, later pairs seeing the output of earlier ones; each entry
   * is parsed by MyExcelCSVParser.parse and the first two cells of its first row are used. Entries
   * that are empty, lack a comma or start with one are skipped.
   */
  public static String replace(String orig, ArrayList vals)
  {
  String line="";
  String oldval="";
  String newval="";
  int pos=0;

  if (orig==null) return null;
  if (orig.length()<1) return orig;
  for (int x=0; x<vals.size();x++)
   {
   line = vals.get(x).toString();
   if (line.length()>0)
   {
   pos = line.indexOf(",");
   if (pos>0)
   {
   String[][] replacevals = MyExcelCSVParser.parse(line,',');
   oldval = replacevals[0][0];
   newval = replacevals[0][1];
   orig=replace(orig,oldval,newval);
   }
   }
   }
  return orig;
  }

 /**
  * Maps each character by its first position in oldtoken to the character at that position in
  * newtoken; characters absent from oldtoken, or whose position is past the end of newtoken, are
  * kept, so translate("abc","ab","x") gives "xbc".
  */
 public static String translate(String orig, String oldtoken, String newtoken)
  {
  String newstring="";

  if (orig==null) return null;
  if (orig.length()<1) return orig;
  if (oldtoken.length()<1) return orig;
  for (int x=0; x<orig.length(); x++)
  {
  String oldchar = orig.substring(x,x+1);
  String addchar ="";
  int oldindex = oldtoken.indexOf(oldchar);
  if (oldindex >= newtoken.length()) oldindex =-1;
  if (oldindex > -1)
  {
    addchar = newtoken.substring(oldindex, oldindex+1);
  } else
  {
    addchar = oldchar;
  }
  newstring=newstring+addchar;
  }
  return newstring;
  }

  /**
   * Luhn check: from the right, every second digit is doubled and reduced by 9 when over 9 (n % 10
   * + 1 gives the same), and the total must divide by 10. E.g. "18": 8 + 1*2 = 10, valid. A
   * non-digit throws NumberFormatException.
   */
  private static boolean isValidNumber(String number) {
        int sum = 0;
        boolean alternate = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int n = Integer.parseInt(number.substring(i, i + 1));
            if (alternate) {
                n *= 2;
                if (n > 9) {
                    n = (n % 10) + 1;
                }
            }
            sum += n;
            alternate = !alternate;
        }
        return (sum % 10 == 0);
    }


  /**
   * Cuts text into consecutive pieces of size characters, the last one shorter if needed: "abcde"
   * with 2 gives "ab", "cd", "e". Empty text gives an empty Vector.
   */
  public static Vector<String> splitEqually(String text, int size) {
        Vector<String> ret = new Vector<String>();

        for (int start = 0; start < text.length(); start += size) {
            ret.addElement(text.substring(start, Math.min(text.length(), start + size)));
        }
        return ret;
    }

     /**
      * After removing every separator and trimming, the value must parse as an int, be exactly
      * nine characters, not start with 0 or 8, and pass the Luhn check.
      */
     static boolean isValidSIN(String sin, String seperator)
   {
    if (sin==null) return false;
    sin = replace(sin,seperator,"");
    sin =sin.trim();
    try {  new Integer(sin);  } catch (NumberFormatException ex) { return false; }
    if (sin.length()!= 9) return false;
    if (sin.substring(0,1).compareToIgnoreCase("0")==0) return false;
    if (sin.substring(0,1).compareToIgnoreCase("8")==0) return false;
    return isValidNumber(sin);
   }

       /**
        * Null gives null and an invalid value is returned as is, so only valid values are
        * replaced, with the result of getSIN(seperator).
        */
       static String VALIDSIN(String ssn, String seperator)
   {
        if (ssn==null) return null;
        if (!isValidSIN(ssn,seperator)) return ssn;
        String ret="";
        ret = getSIN(seperator);
        return ret;
   }


}
