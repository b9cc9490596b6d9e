package com.torbetix.products.datamasker;
import com.torbetix.products.datamasker.constants.SupportedFunctionEnum;
import java.util.Vector;

public class genfunctions {
	
	/**
	 * Writes an HTML report that rates how easily each masking function used in the map can be reversed.
	 * Duplicate table/column/function rows are reported once.
	 */
	static void maskingReport(Vector maprows, String mapcsv)
	{
		@SuppressWarnings("rawtypes")
		Vector	tempmaprows=new Vector();
		// This starts at index 1, so the first element of maprows is never compared or reported.
		// With zero or one element, the table is written with only its header row.
		for (int x=1;x<maprows.size();x++)
		{
	        Vector maprow =(Vector)maprows.elementAt(x);
	        // toString() throws NullPointerException on a null entry, so table, column and
	        // function must be present and non-null in every row after the first. Each row must
	        // also be a Vector, or the cast above throws.
	        String mtable=maprow.elementAt(0).toString();		
	        String mcolumn=maprow.elementAt(1).toString();		
	        String mfunction=maprow.elementAt(2).toString();		
	        boolean include=true;
	        // Only the first row seen for each table, column and function triple is kept, compared
	        // ignoring case. "CUST,Name,RANDOM" and "cust,NAME,random" give one report line. Each
	        // new row is checked against every row kept so far, so the cost grows with the square
	        // of the row count.
	        for (int y=0;y<tempmaprows.size();y++)
	        {
		        Vector maprow2=(Vector)tempmaprows.elementAt(y);
		        String mtable2=maprow2.elementAt(0).toString();		
		        String mcolumn2=maprow2.elementAt(1).toString();		
		        String mfunction2=maprow2.elementAt(2).toString();		
		        if(mtable.compareToIgnoreCase(mtable2)==0&&mcolumn.compareToIgnoreCase(mcolumn2)==0&&mfunction.compareToIgnoreCase(mfunction2)==0)
		        {
		        	include=false;
		        	break;
		        }
	        }
	        // The row is added by reference, so the report reads the same Vector objects that
	        // maprows holds.
	        if (include)
	        	tempmaprows.add(maprow);
		}
		// li1, li2 and li3 are custom tag names, not list items. Each one hides the default marker
		// and draws a large bullet before its text, in red, orange or green, to match the legend.
		// The heading shows mapcsv exactly as passed, followed by genfunctions.getDate().
		String report="<html>\r\n"
				+ "<head>\r\n"
				+ "<style type=\"text/css\">\r\n"
				+ "li1 {\r\n"
				+ "  list-style: none;\r\n"
				+ "}\r\n"
				+ "li1:before {\r\n"
				+ "content:'\\2022';\r\n"
				+ "display: block;\r\n"
				+ "position: relative;\r\n"
				+ "max-width: 0px;\r\n"
				+ "max-height: 0px;\r\n"
				+ "left: -20px;\r\n"
				+ "top: -12px;\r\n"
				+ "color: red;\r\n"
				+ "font-size: 40px;\r\n"
				+ "}\r\n"
				+ "li2 {\r\n"
				+ "  list-style: none;\r\n"
				+ "}\r\n"
				+ "li2:before {\r\n"
				+ "content:'\\2022';\r\n"
				+ "display: block;\r\n"
				+ "position: relative;\r\n"
				+ "max-width: 0px;\r\n"
				+ "max-height: 0px;\r\n"
				+ "left: -20px;\r\n"
				+ "top: -12px;\r\n"
				+ "color: orange;\r\n"
				+ "font-size: 40px;\r\n"
				+ "}\r\n"
				+ "li3 {\r\n"
				+ "  list-style: none;\r\n"
				+ "}\r\n"
				+ "li3:before {\r\n"
				+ "content:'\\2022';\r\n"
				+ "display: block;\r\n"
				+ "position: relative;\r\n"
				+ "max-width: 0px;\r\n"
				+ "max-height: 0px;\r\n"
				+ "left: -20px;\r\n"
				+ "top: -12px;\r\n"
				+ "color: green;\r\n"
				+ "font-size: 40px;\r\n"
				+ "}\r\n"
				+ "</style>\r\n"
				+ "</head>\r\n"
				+ "<body>"
				+ "<br>The following report is meant as a guide only, it is not a definitive report stating the validity of your masking options.<br>"
				+ "Each function you have chosen to use for the mask  may have a potential to be reverse engineered.<br>"
				+ "This report uses a traffic light system to highlight each function's masking strength as follows :-\r\n"
				+ "<ul>\r\n"
				+ "<li1>red - This masking function is easily reversible, you may consider changing to a different function if the data you are masking has sensitive content.</li1>\r\n"
				+ "<li2>orange - This is moderately difficult to reverse, it would require significant effort to get back to the original value but it is possible.</li2>\r\n"
				+ "<li3>green - The masked data is completely random and bears no relation to the existing data.</li3>\r\n"
				+ "</ul>\r\n"
				+ "<br>Note: If using cross reference you should consider securing your cross reference table<br>and  / or encrypting the old values using encryptxref=y in your options file"
				+ "<h3>Masking Report "+mapcsv+" "+genfunctions.getDate()+"</h3>"
				+ "<table border=\"1\">\r\n"
				+ "<tr>\r\n"
				+ "<th>Table</th><th>Column</th><th>Masking Function</th><th>Description</th>\r\n"
				+ "</tr>\r\n";
		
		// Rows are written in the order they were first seen in maprows.
		for (int x=0;x<tempmaprows.size();x++)
		{
			// This is appended before the skip test below, so a skipped row still leaves this
			// opening tag in the output.
			report+="<tr>\r\n";
	        Vector maprow =(Vector)tempmaprows.elementAt(x);
	        String mtable=maprow.elementAt(0).toString();		
	        String mcolumn=maprow.elementAt(1).toString();		
	        String mfunction=maprow.elementAt(2).toString();	
	        // The results are discarded, but each call still requires the row to hold at least ten
	        // elements. A shorter row throws ArrayIndexOutOfBoundsException, and no report file is
	        // written.
	        maprow.elementAt(3).toString();		
	        maprow.elementAt(4).toString();		
	        maprow.elementAt(5).toString();	
	        maprow.elementAt(6).toString();		
	        maprow.elementAt(7).toString();		
	        maprow.elementAt(8).toString();	
	        maprow.elementAt(9).toString();		
	        // Rows with these function names get no cells and no description; the loop moves
	        // straight to the next row.
	        if (mfunction.compareToIgnoreCase("where")==0||
					mfunction.compareToIgnoreCase("ignore")==0||
					mfunction.compareToIgnoreCase("delete")==0||
					mfunction.compareToIgnoreCase("truncate")==0||
					mfunction.compareToIgnoreCase("concat")==0||
					mfunction.compareToIgnoreCase("combinevals")==0||
					mfunction.compareToIgnoreCase("and")==0||
					mfunction.compareToIgnoreCase("or")==0)
				continue;
	        report+="<td>"+mtable+"</td><td>"+mcolumn+"</td><td>"+mfunction+"</td><td>";
	        boolean processed=false;
	        // Every branch compares the whole name ignoring case, so HASHCARD4 never falls into
	        // HASHCARD and SEQLOV1 never falls into SEQLOV. Each branch writes its own closing td
	        // tag. The checks are separate if statements rather than an else-if chain, and
	        // processed records whether any of them fired.
	        if (mfunction.compareToIgnoreCase("ACCT_01")==0)
	        {
		        report+="<li1>easily reversed if replace key in parm1 known</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("ADD")==0)
	        {
		        report+="<li2>masked value is loosely related to the original value</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("ADDDAYS")==0)
	        {
		        report+="<li2>masked value is loosely related to the original value</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("ADDPERCENT")==0)
	        {
		        report+="<li1>easily reversed</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("ADDRANDOM")==0)
	        {
		        report+="<li2>masked value is loosely related to the original value</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("ADDRANDOMDAYS")==0)
	        {
		        report+="<li2>masked value is loosely related to the original value</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("ADDRANDOMSECONDS")==0)
	        {
		        report+="<li2>more easily reversed if small parm1 and parm2 values</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("ADDRANDOMMINUTES")==0)
	        {
		        report+="<li2>more easily reversed if small parm1 and parm2 values</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("ADDRANDOMHOURS")==0)
	        {
		        report+="<li2>more easily reversed if small parm1 and parm2 values</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("ADDRANDOMYEARS")==0)
	        {
		        report+="<li2>although the year part of the date is randomised, the month and day are retained</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("AMEXCARD")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("AESENCRYPT")==0)
	        {
		        report+="<li3>virtually impossible to crack unless encryption key is known</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("CHARHASH")==0)
	        {
		        report+="<li3>The resulting value is very difficult to reverese engineer</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("CHECKRUT")==0)
	        {
		        report+="<li2>a single check digit, the original number from which the check digit was calculated cannot be ascertained</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("CONCAT")==0)
	        {
		        report+="<li2>This depends on the values being concatanated, no original values should be used.</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("CREDITCARDKEEPTYPE")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("DOB")==0)
	        {
		        report+="<li2>necessity to retain current age means the masked value is loosely related to the original value</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("DOD")==0)
	        {
		        report+="<li2>masked value is loosely related to the original value</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("EMAIL")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("ENCRYPT")==0)
	        {
		        report+="<li3>although uses DES encryption which is weaker than AES, takes massive computational power to decrypt</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("ENCRYPTUSSSN")==0)
	        {
		        report+="<li2>The resulting value is very difficult to reverse engineer</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("FILL")==0)
	        {
		        report+="<li1>the original data is retained and additional characters are added to it</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("FIXED")==0)
	        {
		        report+="<li3>a fixed value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("FIXEDDAY")==0)
	        {
		        report+="<li1>only the day part of the date is changed, there is a small chance the day can be fixed to its original value</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("FIXEDUNIQUE")==0)
	        {
		        report+="<li3>a fixed value and a sequence that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("FORMATENCRYPT")==0)
	        {
		        report+="<li2>The resulting value is very difficult to reverse engineer</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("FORMATHASH")==0)
	        {
		        report+="<li2>The resulting value is very difficult to reverse engineer</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("FORMATLUHN")==0)
	        {
		        report+="<li2>hashed change, but format same as original</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("FORMATMASK")==0)
	        {
		        report+="<li2>full randomisation, but format same as original</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("FORMATVIN")==0)
	        {
		        report+="<li2>hashed change, but format same as original</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("GENCARD")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("GUID")==0)
	        {
		        report+="<li3>a globally unique identifier value that bears no relation to the original data</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("HASH")==0)
	        {
		        report+="<li3>The resulting value is very difficult to reverse engineer</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("HASHCARD")==0)
	        {
		        report+="<li2>The resulting value is very difficult to reverse engineer</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("HASHCARD4")==0)
	        {
		        report+="<li1>Only the last 4 digits are changed</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("HASHDOB")==0)
	        {
		        report+="<li2>a hashed date of birth, but age is kept the same</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("HASHFINNISHID")==0)
	        {
		        report+="<li2>a hashed Finnish ID number, difficult to reverse</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("HASHLOV")==0)
	        {
		        report+="<li3>a hashed seed value that bears no relation to the original value</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("HASHLOV1")==0)
	        {
		        report+="<li2>a hashed seed value that HAS a relation to the original, for example a post code but within a specified area</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("HASHPASSPORT")==0)
	        {
		        report+="<li2>The resulting value is very difficult to reverse engineer</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("HASHPHONE4")==0)
	        {
		        report+="<li1>Only the last 4 digits are changed</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("HASHRUT")==0)
	        {
		        report+="<li2>The resulting value is very difficult to reverse engineer</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("HASHUSSSN")==0)
	        {
		        report+="<li2>The resulting value is very difficult to reverse engineer</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("HASHUSSSN4")==0)
	        {
		        report+="<li1>Only the last 4 digits are changed</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("INTRANGE")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("LUHN")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("MASTERCARD")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("NEXTVAL")==0)
	        {
		        report+="<li3>A sequential value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("NUMERICRANGE")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("NINO")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("NUMHASH")==0)
	        {
		        report+="<li2>The resulting value is very difficult to reverse engineer</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("PARTMASK")==0)
	        {
		        report+="<li2>part of the original data is retained, the rest is replaced by random values</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("POSITIONMASK")==0)
	        {
		        report+="<li2>part of the original data is retained, the rest is replaced by random values</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("PHONE_01")==0)
	        {
		        report+="<li1>easily reversed if replace key in parm1 known</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("RANDEIN")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("RANDHIC")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("RANDLOV")==0)
	        {
		        report+="<li3>a fixed value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("RANDLOV1")==0)
	        {
		        report+="<li2>a random value that HAS a relation to the original, for example a random post code but within a specified area</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("RANDOM")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("RANDOMBLOB")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("RANDOMDATE")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("RANDOMDAYS")==0)
	        {
		        report+="<li2>although the day part of the date is randomised, the month and year are retained</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("RANDOMTXT")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("RANDSSN")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("REGEXPREPLACE")==0)
	        {
		        report+="<li2>depends on how much of the original is replaced</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("REGEXPSUBSTR")==0)
	        {
		        report+="<li2>depends on how much of the original is returned</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("REPLACE")==0)
	        {
		        report+="<li1>easily reversed especially if reverse key known</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("RJUST")==0)
	        {
		        report+="<li1>the original data is retained and additional characters are added to it</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("RUT")==0)
	        {
		        report+="<li3>a globally unique identifier value that bears no relation to the original data</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("SEQCHAR")==0)
	        {
		        report+="<li3>a sequential value that bears no relation to the original data</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("SEQLOV1")==0)
	        {
		        report+="<li2>a sequential seed value that HAS a relation to the original, for example a post code but within a specified area</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("SEQLOV")==0)
	        {
		        report+="<li3>a sequential seed value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("SEQNUMBER")==0)
	        {
		        report+="<li3>a sequential value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("SIN")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("SWEDISHID")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("SHUFFLE")==0)
	        {
		        report+="<li1>retains original values but shuffles with repect to other column values, can be useful for non sensitive data like customer numbers</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("SQLFUNCTION")==0)
	        {
		        report+="<li2>depends on reversabilty of the database function you are using</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("SUBSTR")==0)
	        {
		        report+="<li1>depends on how much of original is sub stringed</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("TIN")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("TRANSLATE")==0)
	        {
		        report+="<li1>easily reversed especially if translate key known</li1></td>\r\n";
		        processed=true;
	        }
	        // This is matched against the enum constant's name rather than a literal, so renaming
	        // the constant changes which map entries get this description.
	        if (mfunction.equalsIgnoreCase(SupportedFunctionEnum.TRANSLATERAND.name()))
	        {
		        report+="<li2>uses random generator and translation key</li2></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("TRANSPOSE")==0)
	        {
		        report+="<li1>easily reversible especially if the transpose key is known</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("TRIM")==0)
	        {
		        report+="<li1>The same as original with balnk spaces removed</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("UNIQUEBSN")==0)
	        {
		        report+="<li3>a sequential value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("UNIQUECPR")==0)
	        {
		        report+="<li3>a sequential value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("UNIQUEFINNISHID")==0)
	        {
		        report+="<li3>a sequential value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("USPHONE")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        // Punctuation is part of the match, so the map must name the function exactly as
	        // USPHONE(10), in any letter case.
	        if (mfunction.compareToIgnoreCase("USPHONE(10)")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("USZIP")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        // As above, the plus sign and digit must appear in the map entry for this branch to
	        // fire.
	        if (mfunction.compareToIgnoreCase("USZIP+4")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("VALIDSIN")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("VALIDTIN")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("VALIDSSNSUB")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("VALIDSSN")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("VARIENCE")==0)
	        {
		        report+="<li1>the generated value is directly related to the original</li1></td>\r\n";
		        processed=true;
	        }
	        if (mfunction.compareToIgnoreCase("VISACARD")==0)
	        {
		        report+="<li3>a random value that bears no relation to the original</li3></td>\r\n";
		        processed=true;
	        }
	       // Only a function that matched no branch reaches this text, and here the text also
	       // closes the cell.
	       if (!processed)report+="Function not known</td>\r\n";
	       report+="</tr>\r\n";
		}
		report+="</table>\r\n</body>\r\n</html>\r\n";

		String filename=mapcsv;
		// A non-empty maskreportfile overrides the derived name and is used as given, with no
		// extension added.
		if (Datamasker.maskreportfile.length()>0)
			filename=Datamasker.maskreportfile;
		else
		{
			// The name is cut at the first dot anywhere in the path, not the last.
			// "maps/cust.v2.csv" becomes "maps/cust.html", and "mapfile" with no dot becomes
			// "mapfile.html".
			int pos=filename.indexOf(".");
			if (pos>=0)
				filename=filename.substring(0, pos);
			filename+=".html";
		}
		// The file is written only after the whole report string is built, so an exception while
		// building rows leaves no file from this call.
		fileFunctions.writeStringToFile(report, filename);
		// The message names the file actually written, including the maskreportfile override.
		Datamasker.processOutputs("Masking report written as "+filename);
	}

}
