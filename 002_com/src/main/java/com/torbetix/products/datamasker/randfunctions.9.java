/*
 * Static routines that replace data values with masked substitutes. Numbers go through a fixed
 * chain of shift-add and shift-xor steps on a long and are cut to a column width. Strings with
 * mixed characters have only their digits hashed, and the other characters go back at their old
 * indexes. Letters and digits can be swapped for getINTRANGE values, and given positions can be
 * overwritten. getNumHash feeds digit pieces to the seeded getHash, which delegates to the
 * three-argument getHash for the mixing; getHashval and getMD5Hashval map a salted string to an
 * index from 1 to size. The class keeps no state of its own, reads Datamasker's diags,
 * TRIMMEDHASHLOV and CASEINSENSITIVEHASHLOV settings, and ends the process through System.exit(1)
 * when a caught parse or digest setup fails.
 */
package com.torbetix.products.datamasker;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

// Static helper routines for masking and hashing data values: hashing of numeric and string values,
// masking of characters and positions, and generation of French social security style numbers.
public class randfunctions {

     /**
      * Trims the value and picks a path. A plain, optionally signed integer is mixed whole by the
      * two-argument getHash, which keeps the leading characters up to the value's length. Anything
      * else goes to getNumHash with seed 12 and the trimmed length as maximum, minimum and column
      * size, so that result is padded with 9s or cut to exactly the trimmed length.
      */
     static String HASHPASSPORT(String val) {
        String ret=null;
        if (val==null)return ret;
        val=val.trim();
        // Values with non-digits hash their digits and keep the other characters in place.
        if (!val.matches("[+-]?[0-9]+")) {
            return getNumHash(val, 12, val.length(), val.length(), "", null, null, val.length());
        }
        ret=getHash(val, val.length());
        return ret;
    }

    /**
     * Parses the trimmed value as a long, mixes it with a fixed chain of shifts by 12, 22, 4, 9,
     * 10, 2, 7 and 12, and returns the decimal text. Arithmetic wraps silently in 64 bits, so the
     * text may start with a minus sign.
     */
    static String getHash(String val, int colsize)
    {       
        if (val == null)return null;
        String returnval;
        val=val.trim();
        Long VAL = null;
        try {
            VAL = new Long(val);
        } catch (NumberFormatException ex) {
            Datamasker.processOutputs(Datamasker.formatMessage("m0274-ValToHash"));
            Datamasker.processErrors(Datamasker.formatMessage("m0274-ValToHash"));
            Datamasker.processOutputs(Datamasker.formatMessage("m0155-DBValue", val));
            // Exiting here means callers never see an exception; the mixing below runs only on a
            // parsed value.
            System.exit(1);
        }
        long mykey = VAL;
        mykey += mykey << 12;
        mykey ^= mykey >> 22;
        mykey += mykey << 4;
        mykey ^= mykey >> 9;
        mykey += mykey << 10;
        mykey ^= mykey >> 2;
        mykey += mykey << 7;
        mykey ^= mykey >> 12;
        Long RET=new Long(mykey);

        returnval = RET.toString();
        // Keeps the leading characters, unlike the seeded overload, which keeps the trailing ones;
        // for example "-12345" with colsize 3 becomes "-12".
        if (returnval.length() > colsize) {
            returnval = returnval.substring(0, colsize);
        }
        return returnval;
    }

    /**
     * Splits at pos and rejoins with c between, so pos must lie from 0 to val.length(); for
     * example ("1234", 2, '-') gives "12-34".
     */
    static String addCharatIndex(String val, int pos, char c) {
        String ret = "";
        String left = val.substring(0, pos);
        String right = val.substring(pos, val.length());
        ret = left + c + right;
        return ret;
    }


    /**
     * Hashes only the digits of val and puts the non-digits back at their old indexes. Non-digits
     * at or past maxsize are dropped instead of reinserted, and dbms and db are only passed on to
     * the seeded getHash.
     */
    static String getNumHash(String val, long seed, int maxsize, int minsize, String suffix,
            String dbms, DBUtils  db, int colsize) {
        if (val == null)
        {
           return val;
        }
        if (val.length() < 1) {
            return val;
        }
        val = val.trim();
        String left = "";

        String strdigitsOnly = "";
        Vector<nondigits> nons = new Vector<nondigits>();
        if (maxsize < 1) {
            maxsize = val.length();

        }
        // Codes 48 to 57 are the ASCII digits '0' to '9'. Any other character, including non-ASCII
        // digits, is recorded with its index when that index is below maxsize.
        for (int v = 0; v < val.length(); v++) {
            char c = val.charAt(v);
            if (c > 47 && c < 58) {
                strdigitsOnly = strdigitsOnly + c;
            } else {
                if (v < maxsize) {
                    nondigits nd = new nondigits(v, c);
                    nons.addElement(nd);
                }
            }
        }
        // A value with no digits has nothing to hash and comes back trimmed but otherwise
        // unchanged, so a value of only spaces returns as an empty string.
        if (strdigitsOnly.length() == 0) {
            return val;
        }
        if (minsize < 1 && maxsize < 1) {
            minsize = strdigitsOnly.length();
            maxsize = strdigitsOnly.length();
        }
        String masked = "";
        // The digit string is cut by splitEqually with width 18. Each piece goes through the
        // seeded getHash with size 18, which keeps at most the last 18 characters of its hash, and
        // the hashes are joined in order.
        Vector<String> nums = splitEqually(strdigitsOnly, 18);
        for (int x = 0; x < nums.size(); x++) {
            String hashval = getHash(nums.elementAt(x),  seed, 18,0, dbms, db, colsize);
            masked = masked + hashval;
        }

        // Leaves room for the non-digits about to be reinserted by keeping only the rightmost
        // maxsize minus nons.size() characters. For "AB-123" with maxsize 6 there are 3
        // non-digits, so the last 3 hash characters survive, and putting A, B and - back at
        // indexes 0, 1 and 2 gives "AB-" followed by them.
        if (masked.length() > maxsize-nons.size() && maxsize-nons.size()>0) {
            masked = masked.substring((masked.length()-(maxsize-nons.size())), masked.length());
        }
        // A leading zero becomes 9, so the masked number does not start with 0.
        if (masked.substring(0, 1).compareToIgnoreCase("0") == 0) {
            masked = "9" + masked.substring(1, masked.length());
        }
        // Positions were recorded in ascending order, so each insertion index already counts the
        // characters inserted before it, and each non-digit lands at its original index.
        if (nons.size() > 0) {
            for (int n = 0; n < nons.size(); n++) {
                nondigits nd = nons.elementAt(n);
                masked = addCharatIndex(masked, nd.pos, nd.token);
            }

        }
        // Pads on the right with 9s up to minsize, then keeps the rightmost colsize characters.
        // suffix is put in front only when it still fits within colsize and is dropped otherwise.
        if (minsize > 0 && masked.length() < minsize) {
            int toadd = minsize - masked.length();
            for (int x = 0; x < toadd; x++) {
                masked = masked + "9";
            }

        }
        if (masked.length() > colsize) {
            masked = masked.substring(masked.length()-colsize, masked.length());
        }

        if (suffix.length() > 0 && suffix.length() + masked.length() <= colsize) {
            masked = suffix + masked;
        }
        return left + masked;
    }

    /**
     * Narrows the long seed to an int and hashes through the three-argument getHash with size as
     * the width, so the last size characters are kept. Then, when suffix is positive and the
     * combined length stays within colsize, the decimal text of suffix is put in front.
     */
    static String getHash(String val, long seed, int size, int suffix,String dbms, DBUtils db, int colsize)
    {
        if (val == null)
        {
           return null;
        }        
        String sql = "";
        String hashval = "";
        Long result = null;
        Long Seed = new Long(seed);
        Long bucket = new Long("4294967295");
        if (size < 10) {
            String Bucket = "";
            for (int x = 0; x < size; x++) {
                Bucket = Bucket + "9";
            }

            bucket = new Long(Bucket);
        }
        hashval = getHash(val, size, Seed.intValue());         
        if (suffix > 0) {
            Integer Suffix = new Integer(suffix);
            if (Suffix.toString().length() + hashval.length() <= colsize) {
                hashval = Suffix.toString() + hashval;
            }
        }
        return hashval;
    }


    /**
     * Returns the 32-byte SHA-256 digest of the salt bytes followed by the UTF-8 bytes of
     * password. reset drops earlier input, and digest(byte[]) adds the password before finishing.
     * If the encoding is refused, the stack trace is printed and null returned. This is an
     * instance method, unlike the others.
     */
    public byte[] getHash(String password, byte[] salt) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.reset();
        digest.update(salt);
        byte[] retval = null;

        try {
            retval = digest.digest(password.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return retval;
    }
    
    /**
     * Folds each of the first min(length, str.length()) characters into seed with seed ^= (seed <<
     * 5) + char + (seed >> 2), wrapping in 64 bits. Returns the decimal text of the final seed cut
     * to that many leading characters. An empty str or a length of 0 gives "", and a negative seed
     * keeps its minus sign as the first character.
     */
    public static String JSHash(String str, long seed, int length)
    {
      int lengthtouse=length;
      if (lengthtouse>str.length()){
          lengthtouse=str.length();
      }
      for(int i = 0; i < lengthtouse; i++) 
      {
          seed ^= (seed << 5) + str.charAt(i) + (seed >> 2);
      }
      Long Seed=new Long(seed);
      String seedval=Seed.toString();
      if (seedval.length() > lengthtouse) seedval=seedval.substring(0, lengthtouse);
      return seedval;
    }

    /**
     * With seed 12 the mixing steps match the two-argument getHash exactly, but here the last
     * colsize characters are kept. A negative result therefore loses its minus sign once its text
     * is longer than colsize.
     */
    static String getHash(String val, int colsize, int seed) {


        if (val == null) return val;
        if (val.length() < 1) {
            return val;
        }

        val = val.trim();
        Long VAL = null;
        try {
            VAL = new Long(val);
        } catch (NumberFormatException ex) {
            Datamasker.processOutputs(Datamasker.formatMessage("m0345-hasherr", "HASH"));
            Datamasker.processErrors(Datamasker.formatMessage("m0345-hasherr", "HASH"));
            Datamasker.processOutputs(Datamasker.formatMessage("m0155-DBValue", val));
            System.exit(1);
        }
        long mykey = VAL;

        // seed sets the first left shift and the last right shift; Java uses only its low six bits
        // as the shift count for a long.
        mykey += mykey << seed;
        mykey ^= mykey >> 22;
        mykey += mykey << 4;
        mykey ^= mykey >> 9;
        mykey += mykey << 10;
        mykey ^= mykey >> 2;
        mykey += mykey << 7;

        mykey ^= mykey >> seed;

        String returnval = Long.toString(mykey);
        if (returnval.length() > colsize) {
            returnval = returnval.substring(returnval.length() - colsize, returnval.length());
        }
        return returnval;


    }

    /**
     * Hashes the integer and fraction parts of a decimal separately with the same seeded mixing.
     * It keeps the last colsize characters of the integer hash and the last prec characters of the
     * fraction hash and joins them with a dot.
     */
    static String getPrecHash(String val, int seed, int colsize, int prec) {
        long mykey2 = 0;
        if (val == null) return val;
        if (val.length() < 1) {
            return val;
        }

        Double VAL = null;
        try {
            // The Double parse only validates; toPlainString then writes out any exponent, so
            // "1E+3" is split as "1000" with no fraction.
            VAL = new Double(val);
            val = new BigDecimal(val.trim()).toPlainString();
        } catch (NumberFormatException ex) {
            Datamasker.processOutputs(Datamasker.formatMessage("m0345-hasherr", "HASH"));
            Datamasker.processErrors(Datamasker.formatMessage("m0345-hasherr", "HASH"));
            Datamasker.processOutputs(Datamasker.formatMessage("m0155-DBValue", val));
            System.exit(1);
        }
        int dot = val.indexOf(".");
        long mykey;
        if (dot > 0) {
            mykey = new Long(val.substring(0, dot));
            // The fraction digits are read as a long, so leading zeros are lost: "2.05" and "2.5"
            // both give a fraction key of 5.
            mykey2 = new Long(val.substring(dot + 1, val.length()));
        } else {
            mykey = new Long(val);
        }

        mykey += mykey << seed;
        mykey ^= mykey >> 22;
        mykey += mykey << 4;
        mykey ^= mykey >> 9;
        mykey += mykey << 10;
        mykey ^= mykey >> 2;
        mykey += mykey << 7;

        mykey ^= mykey >> seed;
        Long RET = new Long(mykey);

        String returnval = RET.toString();
        if (returnval.length() > colsize) {
            returnval = returnval.substring(returnval.length() - colsize, returnval.length());
        }

        // A zero fraction, as in "3.0" or "3.00", skips this block and the result has no decimal
        // part.
        if (mykey2 > 0) {
            mykey2 += mykey2 << seed;
            mykey2 ^= mykey2 >> 22;
            mykey2 += mykey2 << 4;
            mykey2 ^= mykey2 >> 9;
            mykey2 += mykey2 << 10;
            mykey2 ^= mykey2 >> 2;
            mykey2 += mykey2 << 7;

            mykey2 ^= mykey2 >> seed;
            Long RET2 = new Long(mykey2);
            String returnval2 = RET2.toString();
            if (returnval2.length() > prec) {
                returnval2 = returnval2.substring(returnval2.length() - prec, returnval2.length());
            }
            returnval = returnval + "." + returnval2;

        }
        return returnval;
    }

    /**
     * Option "c" replaces each ASCII letter with a getINTRANGE value over its own case's codes, 65
     * to 90 or 97 to 122. Option "n" replaces each digit with one over 48 to 57. Other characters
     * are copied unchanged, and any other option returns an empty string because neither loop
     * runs.
     */
    static String PARTMASK(String val, String option)
    {
       if (val==null)return null;
       String masked="";
       int token = 0;
       int maskedtoken = 0;

       if (option.compareToIgnoreCase("c") == 0) {
           for (int x = 0; x < val.length(); x++) {
               char token2 = val.charAt(x);
                token=token2;
               if (token > 64 && token < 91) {//upper case Alphas
                   maskedtoken = getINTRANGE(65, 90);
                   token2 = (char) maskedtoken;
               }
               if (token > 96 && token < 123) {//lower case Alphas
                   maskedtoken = getINTRANGE(97, 122);
                   token2 = (char) maskedtoken;
               }
               masked = masked + token2;
           }
       }
       if (option.compareToIgnoreCase("n") == 0) {
           for (int x = 0; x < val.length(); x++) {
               char token2 = val.charAt(x);
                token=token2;
               if (token > 47 && token < 58) {//Numbers
                   maskedtoken = getINTRANGE(48, 57);
                   token2 = (char) maskedtoken;
               }
               masked = masked + token2;
           }
       }

       return masked;
    }
    /**
     * Mask the value at the indicated positions
     */
    static String POSITIONMASK(String val, String parms)
    {
       // Entries are split on hyphens and applied in turn, each to the result of the one before,
       // which is why val is reassigned after a successful entry; a hyphen therefore cannot serve
       // as a fixed mask character.
       if (val==null)return null;
       if (val.trim().length()<1)return val;
       String masked="";
       String alphavals="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
       String alphanumvals="0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
       boolean random=false;
       boolean fixed=false;
       boolean left=false;
       boolean right=false;

       boolean numeric=false;
       boolean alpha=false;
       boolean alphanumeric=false;
       int pos=0;
       int isrtpos=0;
       String[] parm = parms.split("-");
       for (int j=0;j<parm.length;j++)
       {
          random=false;fixed=false;left=false;right=false;numeric=false;alpha=false;alphanumeric=false;
          pos=0;isrtpos=0;
          String value="";
          
          // Entry layout: a first character "r" means random, anything else fixed. The second
          // character is the class for random (d digit, a letter, anything else letter or digit)
          // or the literal character for fixed. Characters 2 to 4 hold a three-digit position, and
          // a final "r" counts it from the right. "rd003" puts a random digit at index 2, and
          // "F*002R" turns "ABCDE" into "ABC*E".
          if (parm[j].substring(0,1).compareToIgnoreCase("r")==0)
          {
             random=true;
          }
          else
          {
              fixed=true;
          }

          if (parm[j].substring(parm[j].length()-1).compareToIgnoreCase("r")==0)
          {
              right=true;
          }
          else
          {
              left=true;
          }


          if (random)
          {
              if (parm[j].substring(1,2).compareToIgnoreCase("d")==0){numeric=true;}
              else
              {
              if (parm[j].substring(1,2).compareToIgnoreCase("a")==0){alpha=true;}
              else
              {alphanumeric=true;}
              }

          }
          else
          {
              value=parm[j].substring(1,2);
          }

            if (random)
            {
                int randno=0;
                if (numeric)//0-9
                {
                   Integer valnum=getINTRANGE(0, 9);
                   value=valnum.toString();
                }
                else if (alpha)//a-zA-Z
                {
                   randno=getINTRANGE(0, 51);
                   // alphavals holds 52 letters, so indexes 0 to 51 cover it; alphanumvals adds
                   // the ten digits in front.
                   value=alphavals.substring(randno,randno+1);;
                }
                else //a-zA-Z0-9
                {
                   randno=getINTRANGE(0, alphanumvals.length()-1);
                   value=alphanumvals.substring(randno,randno+1);;
                }
            }
  
              try
              {
                 // An entry whose characters 2 to 4 are missing or not a number is reported as an
                 // invalid parameter and ends the process.
                 pos=Integer.parseInt(parm[j].substring(2,5));
              }
              catch(Exception ex)
              {
                  Datamasker.processErrors(Datamasker.formatMessage("m0417-InvalidParm", parm[j], "POSITIONMASK"));
                  Datamasker.processOutputs(Datamasker.formatMessage("m0417-InvalidParm", parm[j], "POSITIONMASK"));
                  System.exit(1);
              }

              // From the left, position 1 is index 0; from the right, position 1 is the last
              // index.
              if (left) isrtpos = pos - 1;
              else {
                  isrtpos = val.length() - pos;

              }
              // positions outside the value are ignored
              if (isrtpos >= 0 && isrtpos < val.length()) {
                  if (isrtpos > 0)
                      masked = val.substring(0, isrtpos);
                  else masked = "";
                  masked = masked + value;
                  if (isrtpos < val.length() - 1)
                      masked = masked + val.substring(isrtpos + 1);

                  val = masked;
            }

       }
      return val;
    }
    /**
     * Get a hashed value for the last 4 digits of the phone.
     * Leaves the rest of the string alone.
     */
    static String HASHPHONE4(String num, String table, String column){
       // The trimmed value must be at least four characters and all digits; otherwise it is logged
       // when diags is above 0 and returned unchanged. The last four digits go through the
       // two-argument getHash with width 4, which keeps the first four characters. A shorter hash
       // is padded with 9s, so "0000", whose mix is 0, becomes "0999".
       if (num==null)return null;
       num=num.trim();
       if (num.length()<4)
       {
            if (Datamasker.diags>0)Datamasker.logInvalidData("Table "+table+ " column "+column+" : Invalid data for HASHPHONE4,  Data Ignored:"+num);
            return num;
       }
       if (!num.matches("[0-9]+")){
                if (Datamasker.diags>0)Datamasker.logInvalidData("Table "+table+ " column "+column+" : Invalid data for HASHPHONE4,  Data Ignored:"+num);
                 return num;
        }
        String left="";
        String right="";
        Integer NUM=null;
        left=num.substring(0,num.length()-4);
        right=num.substring(num.length()-4, num.length());
        try
       {
          NUM=new Integer(right);
       }
       catch(NumberFormatException ex)
       {
          return num;
       }
       right=getHash(right, 4);
       while (right.length()<4)right=right+"9";
       
        return left+right;
    }
    /**
     * Returns an index between 1 and size for the salted value, taken from its hashcode
     * or, when isMD5 is set, from its MD5 digest.
     */
    static int getHashval(String ORIGval, int size, String salt, boolean isMD5,String charset)
    {
      // When isMD5 is set, the call goes straight to getMD5Hashval. Otherwise the optionally
      // trimmed and upper-cased value is salted, its String.hashCode made absolute, reduced modulo
      // size and raised by one. For example, a hashCode of 25 with size 10 gives 25 % 10 + 1 = 6.
      // A null value or a size below 1 gives 0.
      if(isMD5)return getMD5Hashval(ORIGval, size, salt,charset);
      int index=0;
       if (ORIGval==null)return 0;
       if (size<1)return 0;
       if (Datamasker.TRIMMEDHASHLOV)
       {
          ORIGval=ORIGval.trim();
       }
       if (Datamasker.CASEINSENSITIVEHASHLOV)
       {
           ORIGval=ORIGval.toUpperCase();
       }
       if (salt==null)salt="";
       ORIGval=ORIGval+salt; //add salt value
	   index = ORIGval.hashCode();
	   index=Math.abs(index);
      if (Datamasker.diags>3){Datamasker.processOutputs("Value to Hash='"+ORIGval+"'"+" hashcode="+index);}
      index=index%size;
      index++; //allow for maximising size and not getting zero
      if (Datamasker.diags>3){
      String seedsize=Integer.toString(size+1);
      Datamasker.processOutputs("Seedlist size="+seedsize+" Seedlist index="+index);}
      return index;
    }
    /**
     * CREATE XOR VALUE FROM TWO BYTE ARRAYS
     * 
     */
    public static byte[] xor(byte[] data1, byte[] data2) {
    // Swaps so data1 is the shorter array, then XORs it into the longer one in place and returns
    // that array. The caller's longer array is therefore changed, and its bytes past the shorter
    // length pass through unchanged.
    if (data1.length > data2.length) {
      byte[] tmp = data2;
      data2 = data1;
      data1 = tmp;
    }

    for (int i = 0; i < data1.length; i++) {
      data2[i] ^= data1[i];
    }

    return data2;
  }
 /**
  * Get int from the first length bytes of a BYTE ARRAY, most significant byte first
  */
    public static int byteToInt(byte[] bytes, int length){
    // Builds the int most significant byte first; & 0xFF stops negative bytes from sign-extending.
    // For example, {0x01, 0x02} with length 2 gives 0x0102, which is 258.
    int val = 0;
    if (length > 4) {
        throw new RuntimeException("Too big to fit in int");
    }
    for (int i = 0; i < length; i++) {
        val = val << 8;
        val = val | (bytes[i] & 0xFF);
    }
    return val;
}
 /**
  * USED for creating 4 bytes that are XORd together from a 16 byte MD5 byte array.
  */
    static byte[] xorbyte(byte[] converted)
    {
    // Folds 16 bytes into four, with result byte i equal to converted[i] ^ converted[i+4] ^
    // converted[i+8] ^ converted[i+12]. Because xor works in place, byte2 and byte3 are
    // overwritten along the way and the returned array is byte4.
    byte[] byte1=new byte[4];
    byte[] byte2=new byte[4];
    byte[] byte3=new byte[4];
    byte[] byte4=new byte[4];
    for (int x2=0;x2<4;x2++)
    {
    	byte1[x2]=converted[x2];
    }
    for (int x2=4;x2<8;x2++)
    {
    	byte2[x2-4]=converted[x2];
    }
    for (int x2=8;x2<12;x2++)
    {
    	byte3[x2-8]=converted[x2];
    }
    for (int x2=12;x2<16;x2++)
    {
    	byte4[x2-12]=converted[x2];
    }
    byte[] res=xor(byte1, byte2);
    res=xor(res, byte3);
    res=xor(res, byte4);

    return res;
    }  
    /**
     * Trims, upper-cases and salts like getHashval, but takes the index from an MD5 digest of the
     * salted value's bytes. xorbyte folds the digest to four bytes and byteToInt reads them; the
     * value is then made positive, reduced modulo size and raised by one. Because the input is
     * bytes, the index depends on the charset chosen below.
     */
    static int getMD5Hashval(String ORIGval, int size, String salt,String charset)
    {
      if (ORIGval==null)return 0;
      if (size<1)return 0;
      if (Datamasker.TRIMMEDHASHLOV)
      {
         ORIGval=ORIGval.trim();
      }
      if (Datamasker.CASEINSENSITIVEHASHLOV)
      {
          ORIGval=ORIGval.toUpperCase();
      }
      if (salt==null)salt="";
      ORIGval=ORIGval+salt; //add salt value
      
      
      MessageDigest m=null;
      try{
          m=MessageDigest.getInstance("MD5");
      }
      catch (NoSuchAlgorithmException e){
        Datamasker.processErrors("MD5 algorithm not supported");
        Datamasker.processOutputs("MD5 algorithm not supported");
        Datamasker.processOutputs(e.getMessage());
  	    System.exit(1);
        }

      
        byte[] origbytes = null;
        
        // A charset name longer than one character selects that encoding; a shorter one falls back
        // to the platform default.
        if (charset .length()>1)//e.g. ORIGval.getBytes(Charset.forName("ASCII"))
        {
          origbytes=ORIGval.getBytes(Charset.forName(charset));
          
        }
        else
        {
        	origbytes=ORIGval.getBytes();
        }
     
       m.update(origbytes, 0, origbytes.length);
	   byte[] converted = m.digest(); //returns 16 byte array
	   if (converted.length<16){
		   Datamasker.processErrors("error getting MD5 hashvalue for '"+ORIGval+"'");
		   Datamasker.processErrors("resulting byte array is length "+converted.length);
		   Datamasker.processOutputs("error getting MD5 hashvalue for '"+ORIGval+"'");
		   Datamasker.processOutputs("resulting byte array is length "+converted.length);
		   System.exit(1);
     }
		//now XOR the 16 bytes into 4
	   byte[] res=xorbyte(converted);
       int index=0;
       index=byteToInt(res, 4);
       
      index=Math.abs(index);
      //Create a positive int with max value size-1  MOD
      index=index%size;
      index++; //allow for maximising size and not getting zero
      if (Datamasker.diags>3){Datamasker.processOutputs("Value to Hash='"+ORIGval+"'"+" hashcode="+index);}
      if (Datamasker.diags>3){
      String seedsize=Integer.toString(size+1);
      Datamasker.processOutputs("Seedlist size="+seedsize+" Seedlist index="+index);}
      return index;
    }
    /**
     * Builds a random French social security style number from
     * gender (1 male, 2 female), year and month of birth, department,
     * birthplace code, order number and a two digit control key
     * (97 minus the number modulo 97).
     */
     static String getFrenchSSN(String gender)
     {
         // Builds the digits in order: gender, year, month, department, a three-digit birthplace
         // code and a three-digit order, each taken from getINTRANGE and zero-padded. A
         // one-character gender thus gives 13 digits before the key. Null becomes "1", empty
         // becomes a getINTRANGE pick of 1 or 2, and m or f map to 1 or 2. Any other gender is
         // kept as given and must be digits, because the whole string is parsed as a Long for the
         // key.
         String ssn="";
         if (gender==null)gender="1";
         if (gender.length()<1){
           gender=getINTRANGE("1", "2").toString();
         }
         if (gender.compareToIgnoreCase("m")==0)gender="1";
         if (gender.compareToIgnoreCase("f")==0)gender="2";
         ssn=gender;
         int year=getINTRANGE(1, 99);
         if (year<10)ssn=ssn+"0"+Integer.toString(year);
         else ssn=ssn+Integer.toString(year);
         int month=getINTRANGE(1, 12);
         if (month<10)ssn=ssn+"0"+Integer.toString(month);
         else ssn=ssn+Integer.toString(month);
         int department=getINTRANGE(1, 95);
         // Padding keeps each field at a fixed width, so department 5 becomes "05", and department
         // 20 is written as 19.
         if (department<10)ssn=ssn+"0"+Integer.toString(department);
 	     else if (department==20)ssn=ssn+"19"; // NO 20 DEPARTMENTS
         else ssn=ssn+Integer.toString(department);
         
         int cog=getINTRANGE(1, 230);
         
         // Birthplace code 7 becomes "007" and 42 becomes "042"; the order number is padded the
         // same way.
         if (cog<10)ssn=ssn+"00"+Integer.toString(cog);
 	     else if(cog<100 && cog>9)ssn=ssn+"0"+Integer.toString(cog);
         else ssn=ssn+Integer.toString(cog);
         
         int order=getINTRANGE(1, 999);
 	     if (order<10)ssn=ssn+"00"+Integer.toString(order);
 	     else if (order<100 && order>9)ssn=ssn+"0"+Integer.toString(order);
         else ssn=ssn+Integer.toString(order);
         
         Long num=new Long(ssn);
         long remainder=97-num%97;
         // The key is 97 minus the remainder, always two digits from 01 to 97. For example, a
         // remainder of 92 gives the key "05".
         if (remainder==0)remainder=97;
         if (remainder<10)ssn=ssn+"0"+Long.toString(remainder);
         else ssn=ssn+Long.toString(remainder);
         return ssn;
}
   /**
    * Runs the same eight steps as the two-argument string getHash, but in int arithmetic, so the
    * value wraps at 32 bits instead of 64.
    */
   static int getHash(int val)
   {

      Integer VAL=null; 
      try
      {
         VAL=new Integer(val);
      }
      catch(NumberFormatException ex)
      {
          Datamasker.processOutputs(Datamasker.formatMessage("m0345-hasherr", "HASH"));
          Datamasker.processErrors(Datamasker.formatMessage("m0345-hasherr", "HASH"));
          Datamasker.processOutputs(Datamasker.formatMessage("m0155-DBValue",VAL.toString()));
          System.exit(1);
      }
      int mykey = VAL;
      mykey += mykey << 12;
      mykey ^= mykey >> 22;
      mykey += mykey << 4;
      mykey ^= mykey >> 9;
      mykey += mykey << 10;
      mykey ^= mykey >> 2;
      mykey += mykey << 7;
      mykey ^= mykey >> 12;
    return mykey;
   }  

   /**
    * Same mixing in long arithmetic; the number returned is the one the two-argument string
    * getHash turns into text before cutting it to colsize.
    */
   static long getHash(long val)
   {

      Long VAL=null; 
      try
      {
         VAL=new Long(val);
      }
      catch(NumberFormatException ex)
      {
         Datamasker.processOutputs(Datamasker.formatMessage("m0345-hasherr", "HASH"));
         Datamasker.processErrors(Datamasker.formatMessage("m0345-hasherr", "HASH"));
         Datamasker.processOutputs(Datamasker.formatMessage("m0155-DBValue",VAL.toString()));
          System.exit(1);
      }
      long mykey = VAL;
      mykey += mykey << 12;
      mykey ^= mykey >> 22;
      mykey += mykey << 4;
      mykey ^= mykey >> 9;
      mykey += mykey << 10;
      mykey ^= mykey >> 2;
      mykey += mykey << 7;
      mykey ^= mykey >> 12;
    return mykey;
   }

	/**
	 * Hashes the text's bytes in the platform default charset with MD5, writes the 16 bytes as
	 * lowercase hex, and returns the first colwidth characters, so colwidth must be from 0 to 32.
	 */
	public static String MD5HASH(String text,int colwidth) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		String hashvalue="";
				    
	    byte[] defaultBytes = text.getBytes();
	    MessageDigest algorithm = MessageDigest.getInstance("MD5");
	    algorithm.reset();
	    algorithm.update(defaultBytes);
	    byte messageDigest[] = algorithm.digest();
	            
        StringBuffer hexString = new StringBuffer();
        for (int i=0;i<messageDigest.length;i++) {
    	// Each byte gives two hex digits, so the string is 32 characters long.
    	if ((0xFF & messageDigest[i]) < 0x10) hexString.append('0');
    	hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
        }
        hashvalue=hexString.toString();
        hashvalue=hashvalue.substring(0, colwidth);
	 return hashvalue;
}

}
