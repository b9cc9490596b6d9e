package com.torbetix.products.datamasker;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

public class randfunctions {

	static DateTimeFormatter db2df2 = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	  
	static Integer mastercardStartDigits=51;
	static Integer visaStartDigits=4;
	static Integer amexStartDigits=37;

	static Integer FINISH_ID=1;
	/**
	 * FINISH_ID and FINISH_DATE are shared sequence state across all getFinnishID calls.
	 */
	static Date FINISH_DATE=null;
	static ArrayList invalids=new ArrayList();
	
	/**
	 * Used to check that the SIN number is a correctly formed, valid number in Canada
	 */
  static boolean isValidSIN(String sin,String seperator)
  {
	  if(sin==null){return false;}
	  
	  sin=replace(sin,seperator,"");
	  sin=sin.trim();
	  try{
		 // A 9-digit value always fits an int, so this parse only rejects non-numeric text.
		 new Integer(sin);}
	  catch(NumberFormatException ex){return false;}
	  
	  if(sin.length()!=9)
	  {return false;}
	  
	  if(sin.substring(0,1).compareToIgnoreCase("0")==0){return false;}
	  if(sin.substring(0,1).compareToIgnoreCase("8")==0){return false;}
	  
	  return isValidNumber(sin);
	  
  }
  
  /**
   * Returns a new SIN number when the given one is valid, otherwise returns the given value.
   */
  static String VALIDSIN(String ssn,String seperator)
  {
	  if(ssn==null){return null;}
	  // An invalid SIN is returned unchanged rather than replaced.
	  if(!isValidSIN(ssn,seperator)){return ssn;} 
	  
	  String ret="";
	  ret=getSIN(seperator);
	  
	  
	  return ret;  
  	}
  
  /**
   * Only the first 8 of exactly 9 digits are encrypted. The check digit is regenerated, and every
   * non-digit character goes back to its original index.
   */
  static String getHASHSIN(String orig)
  {
	  //will copy symbols from old sin to same place in new.
	  //returns invalid sins unchanged
	  //uses vignere encryption.
	  
	  if(orig==null){return orig;}
	  
	  String strdigitsOnly="";
	  Vector<nondigits> nons=new Vector<nondigits>();	  
	  
	  for(int v=0;v<orig.length();v++)
	  {
		  char c1=orig.charAt(v);
		  if(c1>'/' && c1<':'){strdigitsOnly=strdigitsOnly+c1;}
		  else
		  {
			  nondigits nd=new nondigits(v,c1);
			  nons.addElement(nd);			  
		  }
	  }
	  
	  //firstly get just digits - then if 9 long encrypt
	  if(strdigitsOnly.length()!=9)
	  {
		  return orig;
	  }
	  String SIN=strdigitsOnly.substring(0,8);
	  SIN=vignereEncrypt(SIN,false);
	  // Leading 0 and 8 are rejected by isValidSIN, so they are moved to 7 and 9 to keep the
	  // result valid.
	  if(SIN.substring(0,1).compareToIgnoreCase("0")==0)
		  {SIN="7"+SIN.substring(1,8);}
	  if(SIN.substring(0,1).compareToIgnoreCase("8")==0)
	  	{SIN="9"+SIN.substring(1,8);}
	  SIN=makeValidCardNumber(SIN,9);
	  
		  nondigits nd;
		  // Positions were collected in ascending order, so reinserting in that order puts each
		  // symbol back at its original index.
		  for(int n=0;n<nons.size();n++)
		  {nd=nons.elementAt(n);
		  	SIN=addCharatIndex(SIN,nd.pos,nd.token);
		  }
			  
	  return SIN;
  	}
  
  /**
   * Will create and return an unused SIN number
   */
  static String getSIN(String separator)
  {
	  if(separator==null){separator="";}
	  if(separator.compareToIgnoreCase("space")==0){separator=" ";}
	  String sin="";
	  sin=getSEQNUMBER("10000000","SIN");
	  
	  if(sin.substring(0,1).compareToIgnoreCase("8")==0)
	  {updateSeq("SIN",new Long("90000000"));}
	  
	  // Past 8 digits the sequence wraps to 10000000, and the next call gets 10000001.
	  if(Long.parseLong(sin)>99999999){
		  sin="10000000";
		  updateSeq("SIN",new Long("10000001"));}
	  
	  sin=makeValidCardNumber(sin,9);
	  sin=sin.substring(0,3)+separator+
	  		sin.substring(3,6)+separator+
	  			sin.substring(6,9);
	  return sin;
  	}
  
	/**
	 * Replaces the three characters before the final check character using the swedishids map,
	 * then recomputes the check digit over the dash-free value. Input shorter than 10 characters,
	 * or with no map entry, is returned unchanged.
	 */
	static String genUniqueSwedishID(String orig,HashMap<String,String> swedishids)
	{
		if(orig==null){return orig;}
		if(orig.length()<10){return orig;}
		
		String digitsafterdate=orig.substring(orig.length()-4,orig.length()-1);
		
		digitsafterdate=swedishids.get(digitsafterdate);
		if(digitsafterdate==null){
			Datamasker.processOutputs("No map in SWEDISH id file for value:"+orig.substring(orig.length()-4,orig.length()-1));
			return orig;}

		orig=orig.substring(0,orig.length()-4);
		String check=orig+digitsafterdate;
		check=replace(check,"-","");
		
		int total=0;
			// Characters at even indexes count once and odd indexes count doubled. A two-digit
			// product adds its digits, so 16 counts as 7.
			for (int x=1;x<check.length();x++)
			{
				int temp=0;
				String num=check.substring(x-1,x);
				if (x%2 == 0)
					{temp=Integer.parseInt(num)*2;}
				else
					{temp=Integer.parseInt(num);}

				if (temp>9){temp=Integer.parseInt(Integer.toString(temp).substring(0,1))+Integer.parseInt(Integer.toString(temp).substring(1,2));}
				total=total+temp;}


			String temp2=Integer.toString(total);
			String temp3=temp2.substring(temp2.length()-1,temp2.length());
			// The check digit is 10 minus the last digit of the total, with 10 becoming 0. A total
			// of 47 gives 3, and 50 gives 0.
			int finaldigit=10-Integer.parseInt(temp3);
			if((finaldigit%10)==0){finaldigit=0;}
			
		return orig+digitsafterdate+finaldigit;	
	  	}

	/**
	 * Builds a random birth date plus three digits and a check digit. A pattern of yymmddxxxx or
	 * yymmdd-xxxx gives a 6-digit date, any other pattern gives 8 digits, and any dash in the
	 * pattern adds a dash before the number. An empty pattern means yyyymmdd-xxxx.
	 */
	static String genSwedishID(String parm1) //sweden
		{
			//yymmdd - xxxx
			
			if (parm1.length() <1){parm1="yyyymmdd-xxxx";}

			parm1=replace(parm1,"Y","y");
			parm1=replace(parm1,"M","m");
			parm1=replace(parm1,"D","d");
			parm1=replace(parm1,"X","x");
			
		String start="";

		String date=RANDOMDATE("","1930-01-01","2012-01-01","oracle",false);

		date=replace(date,"-","");
		String number=getINTRANGE("111","999");
		// The check is always computed on the 6-digit date, whatever date width is output.
		String check=date.substring(2,date.length())+number;

		int total=0;
		for (int x=1;x<check.length();x++)
		{
			int temp=0;
			String num=check.substring(x-1,x);
			if (x%2 == 0)
				{temp=Integer.parseInt(num)*2;}
			else
				{temp=Integer.parseInt(num);}

			if (temp>9){temp=Integer.parseInt(Integer.toString(temp).substring(0,1))+Integer.parseInt(Integer.toString(temp).substring(1,2));}
			total=total+temp;}


		String temp2=Integer.toString(total);
		String temp3=temp2.substring(temp2.length()-1,temp2.length());
		int finaldigit=10-Integer.parseInt(temp3);
		if((finaldigit%10)==0){finaldigit=0;}
		
		if((parm1.compareToIgnoreCase("yymmddxxxx")==0)||
			("yymmdd-xxxx".compareToIgnoreCase(parm1)==0))
		{
		date=date.substring(2,date.length());
		}

		String id=start+date+number+Integer.toString(finaldigit);

		if (parm1.indexOf("-")>-1)
		{
			id=date+"-"+number+Integer.toString(finaldigit);
		}
		return id;




		}
		
	/**
	 * Maps the value mod 31 onto a 31-character alphabet. ddmmyy plus 3 digits always fits an int.
	 * Example: 010120001 mod 31 is 20, giving M.
	 */
	static String getFinishCheck(String num)
	{
		Integer i=new Integer(num);
		int n=i % 31;
		String choosefrom="0123456789ABCDEFHJKLMNPRSTUVWXY";
		String ret=choosefrom.substring(n,n+1);
		return ret;
	}
	
	/**
	 * Each call takes the next number from 1 to 999 on FINISH_DATE. After 999 it restarts at 1 on
	 * the following day, and the first date used is 1920-01-01. The century sign follows today's
	 * year, not FINISH_DATE.
	 */
	static String getFinnishID()
	{
		//format: ddmmyy + century sign + 3 digit number + check character

	      if(FINISH_DATE==null)
	      {
	      try{
	        LocalDate localDate = LocalDate.parse("1920-01-01");
	        	     FINISH_DATE=Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());}
	      catch(Exception ex)
	      {Datamasker.processErrors("Error parsing default finish  date:"+ex.getMessage());
		 	 Datamasker.processOutputs("Error parsing default finish  date:"+ex.getMessage());
	      	
	      }
	      }
		
		LocalDate date= LocalDate.now();
	    String findate=date.format(db2df2);
	    String year=findate.substring(0,4);
	    Integer Year=new Integer(year);
	    String century="-";
	    if (Year>1999){century="A";}
	    if (Year<1900){century="+";}
	    SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
	    findate=sdf.format(FINISH_DATE);
		  
		String number="";
		int num=FINISH_ID;
		if(num<10){number="00"+Integer.toString(num);}
		if(num<100 && num>9){number="0"+Integer.toString(num);} 
		if(num>99){number=Integer.toString(num);}
		
		String finishID=findate+number;
		String check=getFinishCheck(finishID);
		
		FINISH_ID=++FINISH_ID;			
		if(FINISH_ID >999)
		{
			FINISH_ID=1;
			Calendar calendar=Calendar.getInstance();
			calendar.setTime(FINISH_DATE);
			calendar.add(Calendar.DATE,1);
			FINISH_DATE=calendar.getTime();
		}
				
		return findate+century+number+check;

	}
	
	/**
	 * Keeps the date and the century character, encrypts the 3-digit part and recomputes the check
	 * character. Input shorter than 11 characters is returned unchanged.
	 */
	static String hashFinnishID(String id)
	{
		if(id==null){return id;}
		if(id.length()<11){return id;}
		
		String date=id.substring(0,6);
		String centottest=id.substring(6,7);
		String num=id.substring(7,10);
		num=vignereEncrypt(num, false);
		String check=getFinishCheck(date+num);	
		return date+centottest+num+check;
		
	}
	
	
	/**
	 * Each chunk of nines is an exclusive upper bound for a random value. Random values lose
	 * leading zeros, so makeValidCardNumber pads the result back to len digits including the check
	 * digit.
	 */
	static String genLuhn(String len)
	{
		//creates a random number with a valid Luhn check digit
		//no parm defaults to a length of 9.
		
		if(len==null){len="9";}
		if(len.length()<1){len="9";}
		
		Random generator = new Random();
		Integer Len=new Integer(len);
		String genseed="";
		for(int x=0;x<Len;x++)
		{genseed=genseed+"9";}
		String allnumber="";
		Vector<String> bits=splitEqually(genseed,8);
		int val;
		for(int x=0;x<bits.size();x++)
		{String temp=bits.elementAt(x);
		Integer Temp=new Integer(temp);
		val = generator.nextInt(Temp);
		allnumber=allnumber+Integer.toString(val);		
		}
		
		allnumber=makeValidCardNumber(allnumber,Len);
		
		return allnumber;	
	}
		
	/**
	 * Keeps the first 7 characters and appends parm1 and a sequence number. An existing
	 * 15-character card starting with 37 stays 15 long, and everything else becomes 16.
	 */
	static String creditCardKeepType(String existing,String parm1)
	{		
		String card="";
		if(existing==null)
			{return null;}
		if(existing.length()<7)
			{return existing;}
		
		card=existing.substring(0,7);
		card=card+parm1;
		String second="";
		if((card.substring(0,2).compareToIgnoreCase("37")==0)&&(existing.length()==15))
		{		
			second=getSEQNUMBER("100000","amex");
			card=card+second;
			card=makeValidCardNumber(card,15);
			return card;
		}
		second=getSEQNUMBER("1000000","othercards");		
		card=card+second;
		card=makeValidCardNumber(card,16);
		return card;
	}
		
	static String mastercard()
	{//51 then 16 digits
		int val1=0;
		int val2=0;		
		Random generator = new Random();
		// Redraws until both parts are non-zero. Parts are not zero-padded, so the length varies
		// until makeValidCardNumber pads or cuts it.
		while((val1==0) || (val2==0))
			{val1 = generator.nextInt(999999);
			 val2 = generator.nextInt(9999999);}
			
		Integer card1=new Integer(val1);
		Integer card2=new Integer(val2);
		String card=mastercardStartDigits.toString()+card1.toString()+card2.toString();
		card=makeValidCardNumber(card,16);		
		return card;
	}
		
	static String visaCard()//4
	{//16 digits
		int val1=0;
		int val2=0;
		Random generator = new Random();
		while((val1==0) || (val2==0))
			{val1 = generator.nextInt(9999999);
			 val2 = generator.nextInt(9999999);}
		Integer card1=new Integer(val1);
		Integer card2=new Integer(val2);
		String card=visaStartDigits.toString()+card1.toString()+card2.toString();
		card=makeValidCardNumber(card,16);		
		return card;
	}
		
	static String amexCard()//37
	{//15 digits
		int val1=0;
		int val2=0;
		Random generator = new Random();
		while((val1==0) || (val2==0))
			{val1 = generator.nextInt(999999);
			 val2 = generator.nextInt(999999);}
		Integer card1=new Integer(val1);
		Integer card2=new Integer(val2);
		String card=amexStartDigits.toString()+card1.toString()+card2.toString();
		card=makeValidCardNumber(card,15);		
		return card;
	}
	
	/**
	 * Forces the number to totaldigitsrequired-1 payload digits, then appends a Luhn check digit.
	 * Digits are doubled from the rightmost payload digit leftwards, and the digits of every
	 * product are summed. Example: payload 7992739871 with 11 required gives a sum of 67, so the
	 * check digit is 3. A non-digit in the payload returns the card without a check digit.
	 */
	static String makeValidCardNumber(String card,int totaldigitsrequired)
	{ //pads or cuts the number, then appends a Luhn check digit
		Random generator = new Random();
		int count;
		int z,x,n,c;
		String t="";
		Integer temp;
		int last=totaldigitsrequired-1;
		card=replace(card,"-","");
		
		if(card.length()> last){card=card.substring(0,last-1);}
		if(card.length()<last)
			{count =card.length();
			while(count<last)
			{n = generator.nextInt(9);
			card=card+String.valueOf(n);
			count=count+1;}}
		
		x=0;
		for(int i=last-1;i>=0;i--)
		{try{
		temp=new Integer(String.valueOf(card.charAt(i)));
		c=temp.intValue();}
		catch(NumberFormatException ex){return card;}

		if(x%2==0){c=c*2;}
		t=t+c;
		x=x+1;
		}
		n=0;
		for(int i=0;i<t.length();i++)
		{
		temp=new Integer(String.valueOf(t.charAt(i)));
		c=temp.intValue();
		n=n+c;
		}
		
		// A sum that is already a multiple of 10 gets check digit 0 rather than 10.
		if(n%10==0)
			{return card+"0";}
		
		int lastdigit=10-(n%10);
		
		return card+String.valueOf(lastdigit);	
	}
	
	static String getUSPHONE()
	{
		//qqqwwww
	int val2=getINTRANGE(111,999);
	int val3=getINTRANGE(1111,9999);
	return Integer.toString(val2)+Integer.toString(val3);
	}

	static String getUSPHONE10()
	{
		//aaaqqqwwww
	int val1=getINTRANGE(201,990);
	boolean valid=isValidAreaCode(val1);
	// Redraws until the area code passes isValidAreaCode.
	while(valid==false){
		val1=getINTRANGE(201,990);
		valid=isValidAreaCode(val1);}
	int val2=getINTRANGE(111,999);
	int val3=getINTRANGE(1111,9999);
	return Integer.toString(val1)+Integer.toString(val2)+Integer.toString(val3);
	}
	
	/**
	 * Range bounds are exclusive, so the first test rejects 290 to 300.
	 */
	static boolean isValidAreaCode(int val)
	{
		//rejects ranges and single codes that are not usable US area codes
		
		if((val>289 && val<301)){return false;}
		
		if((val>352 && val<360)){return false;}
		if((val>369 && val<385)){return false;}
		if((val>386 && val<401)){return false;}
		if((val>480 && val<501)){return false;}
		if((val>589 && val<601)){return false;}
		if((val>684 && val<701)){return false;}
		if((val>787 && val<801)){return false;}
		if((val>879 && val<901)){return false;}
		if((val>419 && val<423)){return false;}
		if((val>425 && val<430)){return false;}
		if((val>450 && val<456)){return false;}
		if((val>458 && val<464)){return false;}
		if((val>464 && val<469)){return false;}
		if((val>631 && val<646)){return false;}
		if((val>651 && val<657)){return false;}
		if((val>672 && val<678)){return false;}
		if((val>734 && val<757)){return false;}
		if((val>833 && val<843)){return false;}
		if((val>878 && val<901)){return false;}
		if((val>920 && val<925)){return false;}
		if((val>941 && val<947)){return false;}
		if((val>959 && val<970)){return false;}
		if((val>985)){return false;}
		
		
		// The single-code list is filled on the first call only and kept in the shared static list
		// afterwards.
		if(invalids.size()<1)
		{
			invalids.add(Integer.valueOf(220));
			invalids.add(Integer.valueOf(221));
			invalids.add(Integer.valueOf(222));
			invalids.add(Integer.valueOf(223));
			invalids.add(Integer.valueOf(230));
			invalids.add(Integer.valueOf(232));
			invalids.add(Integer.valueOf(233));
			invalids.add(Integer.valueOf(235));
			invalids.add(Integer.valueOf(237));
			invalids.add(Integer.valueOf(238));
			invalids.add(Integer.valueOf(241));
			invalids.add(Integer.valueOf(243));
			invalids.add(Integer.valueOf(244));
			invalids.add(Integer.valueOf(245));
			invalids.add(Integer.valueOf(247));
			invalids.add(Integer.valueOf(255));
			invalids.add(Integer.valueOf(257));
			invalids.add(Integer.valueOf(258));
			invalids.add(Integer.valueOf(259));
			invalids.add(Integer.valueOf(261));
			invalids.add(Integer.valueOf(263));
			invalids.add(Integer.valueOf(265));
			invalids.add(Integer.valueOf(266));
			invalids.add(Integer.valueOf(271));
			invalids.add(Integer.valueOf(273));
			invalids.add(Integer.valueOf(275));
			invalids.add(Integer.valueOf(277));
			invalids.add(Integer.valueOf(278));
			invalids.add(Integer.valueOf(279));
			invalids.add(Integer.valueOf(280));
			invalids.add(Integer.valueOf(282));
			invalids.add(Integer.valueOf(283));
			invalids.add(Integer.valueOf(285));
			invalids.add(Integer.valueOf(286));
			invalids.add(Integer.valueOf(287));
			invalids.add(Integer.valueOf(288));
			invalids.add(Integer.valueOf(290));
			invalids.add(Integer.valueOf(322));
			invalids.add(Integer.valueOf(324));
			invalids.add(Integer.valueOf(326));
			invalids.add(Integer.valueOf(328));
			invalids.add(Integer.valueOf(329));
			invalids.add(Integer.valueOf(332));
			invalids.add(Integer.valueOf(333));
			invalids.add(Integer.valueOf(335));
			invalids.add(Integer.valueOf(338));
			invalids.add(Integer.valueOf(340));
			invalids.add(Integer.valueOf(342));
			invalids.add(Integer.valueOf(344));
			invalids.add(Integer.valueOf(348));
			invalids.add(Integer.valueOf(349));
			invalids.add(Integer.valueOf(350));
			invalids.add(Integer.valueOf(362));
			invalids.add(Integer.valueOf(363));
			invalids.add(Integer.valueOf(366));
			invalids.add(Integer.valueOf(367));
			invalids.add(Integer.valueOf(368));
			invalids.add(Integer.valueOf(380));
			invalids.add(Integer.valueOf(433));
			invalids.add(Integer.valueOf(436));
			invalids.add(Integer.valueOf(439));
			invalids.add(Integer.valueOf(444));
			invalids.add(Integer.valueOf(446));
			invalids.add(Integer.valueOf(448));
			invalids.add(Integer.valueOf(449));
			invalids.add(Integer.valueOf(457));
			invalids.add(Integer.valueOf(471));
			invalids.add(Integer.valueOf(472));
			invalids.add(Integer.valueOf(474));
			invalids.add(Integer.valueOf(476));
			invalids.add(Integer.valueOf(477));
			invalids.add(Integer.valueOf(481));
			invalids.add(Integer.valueOf(482));
			invalids.add(Integer.valueOf(483));
			invalids.add(Integer.valueOf(535));
			invalids.add(Integer.valueOf(536));
			invalids.add(Integer.valueOf(537));
			invalids.add(Integer.valueOf(546));
			invalids.add(Integer.valueOf(548));
			invalids.add(Integer.valueOf(550));
			invalids.add(Integer.valueOf(555));
			invalids.add(Integer.valueOf(558));
			invalids.add(Integer.valueOf(560));
			invalids.add(Integer.valueOf(565));
			invalids.add(Integer.valueOf(568));
			invalids.add(Integer.valueOf(572));
			invalids.add(Integer.valueOf(576));
			invalids.add(Integer.valueOf(583));
			invalids.add(Integer.valueOf(584));
			invalids.add(Integer.valueOf(621));
			invalids.add(Integer.valueOf(622));
			invalids.add(Integer.valueOf(624));
			invalids.add(Integer.valueOf(625));
			invalids.add(Integer.valueOf(629));
			invalids.add(Integer.valueOf(648));
			invalids.add(Integer.valueOf(658));
			invalids.add(Integer.valueOf(663));
			invalids.add(Integer.valueOf(665));
			invalids.add(Integer.valueOf(666));
			invalids.add(Integer.valueOf(668));
			invalids.add(Integer.valueOf(680));
			invalids.add(Integer.valueOf(683));
			invalids.add(Integer.valueOf(722));
			invalids.add(Integer.valueOf(723));
			invalids.add(Integer.valueOf(726));
			invalids.add(Integer.valueOf(728));
			invalids.add(Integer.valueOf(729));
			invalids.add(Integer.valueOf(733));
			invalids.add(Integer.valueOf(759));
			invalids.add(Integer.valueOf(766));
			invalids.add(Integer.valueOf(768));
			invalids.add(Integer.valueOf(771));
			invalids.add(Integer.valueOf(776));
			invalids.add(Integer.valueOf(777));
			invalids.add(Integer.valueOf(783));
			invalids.add(Integer.valueOf(820));
			invalids.add(Integer.valueOf(821));
			invalids.add(Integer.valueOf(823));
			invalids.add(Integer.valueOf(824));
			invalids.add(Integer.valueOf(826));
			invalids.add(Integer.valueOf(827));
			invalids.add(Integer.valueOf(846));
			invalids.add(Integer.valueOf(851));
			invalids.add(Integer.valueOf(852));
			invalids.add(Integer.valueOf(853));
			invalids.add(Integer.valueOf(854));
			invalids.add(Integer.valueOf(861));
			invalids.add(Integer.valueOf(871));
			invalids.add(Integer.valueOf(874));
			invalids.add(Integer.valueOf(875));
			invalids.add(Integer.valueOf(879));
			invalids.add(Integer.valueOf(926));
			invalids.add(Integer.valueOf(927));
			invalids.add(Integer.valueOf(930));
			invalids.add(Integer.valueOf(932));
			invalids.add(Integer.valueOf(933));
			invalids.add(Integer.valueOf(934));
			invalids.add(Integer.valueOf(950));
			invalids.add(Integer.valueOf(953));
			invalids.add(Integer.valueOf(955));
			invalids.add(Integer.valueOf(957));
			invalids.add(Integer.valueOf(958));
			invalids.add(Integer.valueOf(974));
			invalids.add(Integer.valueOf(976));
			invalids.add(Integer.valueOf(977));
			invalids.add(Integer.valueOf(981));
			invalids.add(Integer.valueOf(982));
			invalids.add(Integer.valueOf(983));
		}
		
		
		// val is boxed to Integer, so contains matches by value.
		if(invalids.contains(val)){return false;}
		
		return true;
		
	}


}
