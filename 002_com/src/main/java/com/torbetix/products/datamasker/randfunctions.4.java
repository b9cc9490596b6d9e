/*
 * Generates and masks identification and payment-card-style numbers. Most numeric generators build
 * a digit body from sequences, random draws or a mapping, then pass it to makeValidCardNumber,
 * which trims or pads the body and appends a Luhn check digit. The Swedish routines compute their
 * own doubling checksum, and the Finnish routines use a mod-31 check character. getFinnishID
 * shares the static FINISH_DATE and FINISH_ID between calls, so each call advances a serial that
 * rolls over to the next day after 999.
 */
package com.torbetix.products.datamasker;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

public class randfunctions 
{
/**
 * Used only to read the four-digit year of FINISH_DATE in getFinnishID.
 */
static DateTimeFormatter db2df2 = DateTimeFormatter.ofPattern("yyyy-MM-dd");
/**
 * Prefixes placed before the random digits; with the draw sizes used, each prefix plus its draws
 * never exceeds the card length minus one, so makeValidCardNumber only pads and never truncates.
 */
static Integer mastercardStartDigits = 51;
static Integer visaStartDigits = 4;
static Integer amexStartDigits = 37;
static Integer dinersStartDigits = 54;
/**
 * Serial of the next Finnish ID, kept in 1..999 and shared by all calls.
 */
static Integer FINISH_ID = 1;
/**
 * Left null until the first getFinnishID call sets it to 1920-01-01 at the start of the day in the
 * system time zone.
 */
static java.util.Date FINISH_DATE = null;

/**
 * A null separator means no separator, and "space" in any case means a single blank. The 8-digit
 * sequence value gets a Luhn ninth digit and is grouped 3-3-3.
 */
static String getSIN(String separator)
{
    if(separator==null) separator = "";
    if(separator.compareToIgnoreCase("space")==0) separator=" ";
    String sin = "";
    sin = getSEQNUMBER("10000000","SIN");
    if(sin.substring(0,1).compareToIgnoreCase("8")==0) 
    {
        updateSeq("SIN",new Long("90000000"));  //we never allow SINNO's with 8 first dig
        sin = getSEQNUMBER("10000000","SIN");
    }
    // Past 8 digits the sequence wraps back to 10000000 and is reset to continue at 10000001.
    if(Long.parseLong(sin)>99999999L)
    {
        sin="10000000";
        updateSeq("SIN",new Long("10000001"));
    }     
    sin = makeValidCardNumber(sin,9);
    sin = sin.substring(0,3)+ separator + sin.substring(3,6)  + separator + sin.substring(6,9);
    return sin;
}

/**
 * Returns the input unchanged unless it holds exactly 9 digits. The first 8 digits are encrypted,
 * the check digit is recomputed, and every non-digit is reinserted where it stood.
 */
static String getHASHSIN(String orig)
{
    if(orig == null) return orig;
    String strdigitsOnly ="";
    Vector<nondigits> nons = new Vector<nondigits>();
    for(int v=0; v<orig.length(); v++)
    {
        char c = orig.charAt(v);
        if(c > 47 && c<58)
            strdigitsOnly = strdigitsOnly+c;
        else
         {
             nondigits nd = new nondigits(v,c);
             nons.addElement(nd);
         }
    }
    if(strdigitsOnly.length() != 9) return orig;
    String SIN =  strdigitsOnly.substring(0,8);
    SIN = randfunctions.vignereEncrypt(SIN, false);
    //never start with 0 or 8
    if(SIN.substring(0,1).compareToIgnoreCase("0")==0)
    {
        SIN = "7"+SIN.substring(1,8);
    }
    if(SIN.substring(0,1).compareToIgnoreCase("8")==0)
    {
        SIN = "9"+SIN.substring(1,8);
    }
    SIN = randfunctions.makeValidCardNumber(SIN,9);
       //put the separators back at their original positions
       for(int n=0; n<nons.size(); n++)
       {
          nondigits nd = nons.elementAt(n);
          SIN = addCharatIndex(SIN,nd.pos,nd.token);  
       }
    return SIN;
            
}


/**
 * The three digits before the last one are swapped through the map, and a new check digit is
 * computed. A missing mapping is logged, and the input comes back unchanged. For "850709-9805",
 * the key is "980".
 */
static String genUniqueSwedishID(String orig,HashMap<String,String> swedishids)
{
    /*take a list of unique swedish #'s ands use the last 3 digits of it*/
    //orig is yymmddnnnn unparsed
    if(orig == null) return orig;
    if(orig.length()<10) return orig;
    String digitsafterdate = orig.substring(orig.length()-4,orig.length()-1);
    digitsafterdate = swedishids.get(digitsafterdate);
    if(digitsafterdate == null)
    {
        Datamasker.processOutputs("No map in SWEDISH id file for value:"+orig.substring(orig.length()-4,orig.length()-1));
        return orig;
    }
 
    // Keeps the date part, including any dash, and drops the old four trailing characters.
    orig = orig.substring(0,orig.length()-4);

	String check = orig+digitsafterdate;
	check = replace(check,"-","");
	int total = 0;
	for(int x=1;x<=check.length();x++)
	{
		int temp = 0;
		String num = check.substring(x-1,x);
		// Doubles the digits at odd 1-based positions. A two-digit product counts as the sum of
		// its digits, so 7*2=14 counts as 5.
		if(x%2 == 1)
		{
			temp = Integer.parseInt(num) * 2;
		}
		else
		{
			temp = Integer.parseInt(num);
		}
		if(temp>9)
		{
			temp =Integer.parseInt( Integer.toString(temp).substring(0,1))+Integer.parseInt(Integer.toString(temp).substring(1,2)) ;
		}
		total = total + temp;
	}
	
	// Check digit is 10 minus the last digit of the total, with 10 folded to 0: a total of 47
	// gives 3, and 50 gives 0.
	String temp2 = Integer.toString(total);
	String temp3 = temp2.substring(temp2.length()-1,temp2.length());
	int finaldigit = 10 - Integer.parseInt(temp3);
	if(finaldigit%10 == 0) finaldigit = 0;
	return orig+digitsafterdate+finaldigit;

}

/**
 * parm1 must not be null. Empty means "yyyymmdd-xxxx", and upper-case letters are lowered before
 * the format is compared.
 */
static String genSwedishID(String parm1)
{
	if(parm1.length()<1) parm1 = "yyyymmdd-xxxx"; //if no gen given produce with dash
        parm1 = replace(parm1, "Y","y");
        parm1 = replace(parm1, "M","m");
        parm1 = replace(parm1, "D","d");
        parm1 = replace(parm1, "X","x");
        
	String start = "";
        
    	String date = RANDOMDATE("","1930-01-01","2012-01-01", "oracle", false);
         date  = replace( date,"-","");//remove the dashes
         // The string form of getINTRANGE supplies the three serial digits.
         String number = getINTRANGE("111","999");

	// The checksum always runs over the two-digit year form, whatever output format is asked for.
	String check = date.substring(2,date.length())+number;
	int total = 0;
	for(int x=1;x<=check.length();x++)
	{
		int temp = 0;
		String num = check.substring(x-1,x);
		if(x%2 == 1)
		{
			temp = Integer.parseInt(num) * 2;
		}
		else
		{
			temp = Integer.parseInt(num);
		}
		if(temp>9)
		{
			temp =Integer.parseInt( Integer.toString(temp).substring(0,1))+Integer.parseInt(Integer.toString(temp).substring(1,2)) ;
		}
		total = total + temp;
	}

	String temp2 = Integer.toString(total);
	String temp3 = temp2.substring(temp2.length()-1,temp2.length());
	int finaldigit = 10 - Integer.parseInt(temp3);
	if(finaldigit%10 == 0) finaldigit = 0;
	// Only these two formats, ignoring case, shorten the date to six digits; any other keeps the
	// eight-digit date. A dash is added whenever the format contains one.
	if(parm1.compareToIgnoreCase("yymmddxxxx")==0 || parm1.compareToIgnoreCase("yymmdd-xxxx")==0)
        {
        date  = date.substring(2,date.length());
        }
	String id = start+ date +number+ Integer.toString(finaldigit);
        if(parm1.indexOf("-")>-1)
         id =  date +"-"+number+ Integer.toString(finaldigit);
	return id;
	
}//end gen swedish


/**
 * The number must fit in an int. Its value mod 31 picks one of 31 characters, so "010120001" gives
 * 10120001 % 31 = 20, which is 'M'.
 */
static String getFinishCheck(String num)
{
            Integer i = new Integer(num);
		int n = i.intValue() % 31;
		String choosefrom = "0123456789ABCDEFHJKLMNPRSTUVWXY";
		String ret = choosefrom.substring(n,n+1);
                return ret;
}

/**
 * Each call returns date ddMMyy, century marker, three-digit serial and check character. The first
 * call yields "010120-001M", because 1920 takes the "-" marker.
 */
static String getFinnishID()
{
    if(FINISH_DATE == null)
    {
     try
     {
         LocalDate localDate = LocalDate.parse("1920-01-01");
         FINISH_DATE = Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
     }
         catch(Exception ex)
         {
            Datamasker.processErrors("Error parsing default finish  date:" + ex.getMessage());
            Datamasker.processOutputs("Error parsing default finish  date:" + ex.getMessage());
         }
    }
    LocalDate date = FINISH_DATE.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    String findate =  date.format(db2df2) ;
    String year = findate.substring(0,4);
    Integer Year = new Integer(year);
    String century = "-";
    // "A" marks years after 1999, "+" years before 1900, and "-" the 1900s.
    if (Year.intValue() > 1999) century ="A";
    if(Year.intValue()<1900) century = "+";  //for 1800's
    SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
    findate = sdf.format(FINISH_DATE);
    String number="";
    int num = FINISH_ID;
    if(num<10) number = "00"+Integer.toString(num);
    if(num<100 && num>9) number ="0"+Integer.toString(num);
    if(num>99) number = Integer.toString(num);
    String finishID = findate+number;
    // The check covers date and serial only, not the century marker.
    String check = getFinishCheck(finishID);
    
    Integer integer = FINISH_ID;
    FINISH_ID = FINISH_ID.intValue() + 1;
    if(FINISH_ID.intValue() > 999) 
    {
        //individual numbers used up, move on to the next day
        FINISH_ID = 1;
        Calendar calendar =  java.util.Calendar.getInstance();
        calendar.setTime(FINISH_DATE);  
        calendar.add(Calendar.DATE, 1);
        FINISH_DATE=calendar.getTime();
    }
    return findate+century+number+check;
    
}

/**
 * Inputs shorter than 11 characters are returned as is. Date and century marker are kept, the
 * three serial digits are encrypted, the check character is recomputed, and anything past index 10
 * is dropped.
 */
static String hashFinnishID(String id)
{
   if(id == null) return id;
   if(id.length()<11) return id;

    String date = id.substring(0,6);
    String centottest = id.substring(6,7);
    String num = id.substring(7,10);
    num = vignereEncrypt(num,false);
    String check = getFinishCheck(date+num);
    return date+centottest+num+check;
    
}




/**
 * A null or empty length means 9. Random values drawn below each all-nines chunk are not
 * zero-padded, so the body may be short; makeValidCardNumber pads or trims it to len-1 digits
 * before adding the check digit.
 */
static String genLuhn(String len)
{
    if(len==null) len = "9";
    if(len.length()<1) len = "9";

    Random generator = new Random();
    
    Integer Len = new Integer(len) ;
    String genseed = "";
    for(int x=0; x<Len.intValue(); x++) genseed = genseed+"9";
    String allnumber = "";
    Vector<String> bits = splitEqually(genseed,8);
    for(int x=0; x<bits.size(); x++)
    {
        String temp=bits.elementAt(x);
        Integer Temp = new Integer(temp);
        int val = generator.nextInt(Temp.intValue());
        allnumber = allnumber+ Integer.toString(val);
    }
    allnumber = makeValidCardNumber(allnumber,Len);   
    return allnumber;
}

/**
 * Returns null for null and leaves values under 7 characters unchanged. The first 7 characters
 * plus parm1 and a sequence number form the body. Fifteen-character values starting "37" get 15
 * digits; all others get 16, with excess cut.
 */
static String creditCardKeepType(String existing,String parm1)
{
    String card = "";
    if(existing == null) return null;
    if(existing.length() < 7) return existing;
    card = existing.substring(0,7); //keep high 7 digits
    card = card + parm1;
    String second = "";
     if(card.substring(0,2).compareToIgnoreCase("37")==0 && existing.length()==15)
     {
    second=""+getSEQNUMBER("100000","amex");
    card = card + second;
    card = makeValidCardNumber(card,15);
    return card;
     }
         
    second=""+getSEQNUMBER("1000000","othercards");
    card = card + second;
    card = makeValidCardNumber(card,16);
    return card;

}

static String dinerscard()
{
    Random generator = new Random();
    int val1=0,val2=0;
    // Rejects a zero draw for either part, and since parts are not zero-padded, a short body gets
    // random padding.
    while (val1 == 0 || val2 == 0)
    {
        val1 = generator.nextInt(999999);
        val2 = generator.nextInt(9999999);
    }
    Integer card1 = new Integer(val1);
    Integer card2 = new Integer(val2);
    String card = dinersStartDigits.toString()+card1.toString()+card2.toString();
    card = makeValidCardNumber(card,16);
    return card;
}

static String mastercard()
{
    Random generator = new Random();
    int val1=0,val2=0;
    while (val1 == 0 || val2 == 0)
    {
        val1 = generator.nextInt(999999);
        val2 = generator.nextInt(9999999);
    }
    Integer card1 = new Integer(val1);
    Integer card2 = new Integer(val2);
    
    String card = mastercardStartDigits.toString()+card1.toString()+card2.toString();
    card = makeValidCardNumber(card,16);
    return card;
}
static String visaCard()
{
    Random generator = new Random();
    int val1=0,val2=0;
    while (val1 == 0 || val2 == 0)
    {
        val1 = generator.nextInt(9999999);
        val2 = generator.nextInt(9999999);
    }
    Integer card1 = new Integer(val1);
    Integer card2 = new Integer(val2);
    
    String card = visaStartDigits.toString()+card1.toString()+card2.toString();
    card = makeValidCardNumber(card,16);
    return card;
}

static String amexCard()
{
    Random generator = new Random();
    int val1=0,val2=0;
    while (val1 == 0 || val2 == 0)
    {
        val1 = generator.nextInt(999999);
        val2 = generator.nextInt(999999);
    }
    Integer card1 = new Integer(val1);
    Integer card2 = new Integer(val2);
    
    String card = amexStartDigits.toString()+card1.toString()+card2.toString();
    card = makeValidCardNumber(card,15);
    return card;
}

static String discoverCard()
{
    Random generator = new Random();
    int start = getINTRANGE(622126,622925);
    int val1=0,val2=0;
    while (val1 == 0 || val2 == 0)
    {
        val1 = generator.nextInt(999);
        val2 = generator.nextInt(999999);
    }
    Integer card1 = new Integer(val1);
    Integer card2 = new Integer(val2);
    
    String card = Integer.toString(start)+card1.toString()+card2.toString();
    card = makeValidCardNumber(card,16);
    return card;
}

static String JCBCard()
{
    Random generator = new Random();
    int start = getINTRANGE(3528,3589);
    int val1=0,val2=0;
    while (val1 == 0 || val2 == 0)
    {
        val1 = generator.nextInt(99999);
        val2 = generator.nextInt(999999);
    }
    Integer card1 = new Integer(val1);
    Integer card2 = new Integer(val2);
    
    String card = Integer.toString(start)+card1.toString()+card2.toString();
    card = makeValidCardNumber(card,16);
    return card;
}

/**
 * Gives 7 digits as long as getINTRANGE stays within its bounds, because each range fixes the
 * width of its part.
 */
static String getUSPHONE()
        //return only 7 digits, without an area code
{
        int val2 = getINTRANGE(111,999);
        int val3 = getINTRANGE(1111,9999);
        return (Integer.toString(val2)+Integer.toString(val3));
        
}

static String getUSPHONE10()
{
        int val1 = getINTRANGE(201,990);
        boolean valid = isValidAreaCode(val1);
        // Redraws until isValidAreaCode accepts, and never ends if it accepts no value in the
        // range.
        while(!valid)
        {
            val1 = getINTRANGE(201,990);
            valid = isValidAreaCode(val1);
        }
        int val2 = getINTRANGE(111,999);
        int val3 = getINTRANGE(1111,9999);
        return (Integer.toString(val1)+Integer.toString(val2)+Integer.toString(val3));
        
}

/**
 * Dashes are removed first. Padding digits come from nextInt(9), so they fall in 0..8.
 */
static String makeValidCardNumber(String card,int totaldigitsrequired)
{
    /* Luhn check digit:
        1) bring the number to totaldigitsrequired-1 digits, padding with random digits
        2) going from the right, double every other digit
        3) add up all the digits of the results
        4) the check digit is 0 if the sum divides by 10, otherwise 10 minus the remainder
     */
    int numdigitsnochecksum = totaldigitsrequired-1;
 
        String mastercard = card;
	Random generator = new Random();
	mastercard = replace(mastercard,"-","");
	if(mastercard.length()>numdigitsnochecksum) 
        {
            mastercard = mastercard.substring(0,numdigitsnochecksum);
        }
        if(mastercard.length()<numdigitsnochecksum)
        {
            for(int count = mastercard.length();count < numdigitsnochecksum;count++)
            {
                mastercard = mastercard+ String.valueOf(generator.nextInt(9));
            }
        }
        String t = "";
	int x=0;
	// Starting from the rightmost body digit, every other digit is doubled. Products are appended
	// as text to t, so summing t's characters adds the digits of 16 as 1+6.
	for(int i = numdigitsnochecksum-1;i>=0;i--)
	{
            Integer temp = null;
            try {
                temp = new Integer(String.valueOf(mastercard.charAt(i)));
            }
            catch(NumberFormatException ex)
            {
                // A non-digit in the body returns it without a check digit.
                return mastercard;
                
            }
		int c = temp.intValue();
		if(x%2 == 0)
		{
			c = c*2;
		}
		t = t +c;
		x++;
	}
	int n = 0;
	for(int i = 0;i<t.length();i++)
	{
	Integer temp = new Integer(String.valueOf(t.charAt(i)));//get the next component
		int c = temp.intValue();
		n = n + c;
	}
	// For body 7992739871 the sum is 67, giving check digit 3 and 79927398713.
	if(n%10 == 0)
	{
		return mastercard + "0";
	}
	int lastdigit = 10 - (n % 10);
	return mastercard + String.valueOf(lastdigit);
}

/**
 * Formats a 16-digit number in dash-separated groups of four.
 */
String getCREDITCARD()
{

	String val = "";
	String temp = mastercard();
	val = temp.substring(0,4)+"-"+temp.substring(4,8)+"-"+temp.substring(8,12)+"-"+temp.substring(12,temp.length());
	return val;
	
}

}
