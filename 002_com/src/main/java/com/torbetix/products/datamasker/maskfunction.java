/*
 * Records one mask function: its name, description and four parameter texts, plus four flags that
 * say whether it applies to char, number, date and chardate columns.
 */
package com.torbetix.products.datamasker;

/**
* Describes a mask function, its parameters and the column types it applies to.
*/
public class maskfunction
{

	    String     functionname;
	    String	    description;
	    String       parm1;
	    String       parm2;
	    String       parm3;
	    String       parm4;
	    boolean    forchar;
	    boolean    fornumber;
	    boolean    fordate;
	    boolean    forchardate;
	    boolean    isCustom = false;
	    String     className;


    /**
     * Each flag is true only when its argument equals YES ignoring case, so yes or Yes count,
     * while Y or an empty string give false. The constructor sets neither isCustom nor className,
     * so they stay false and null.
     */
    public maskfunction(String Functionname, String Description, String Parm1, String Parm2, String Parm3,
                        String Parm4, String Char, String Number, String Date, String chardate)
		{
	       functionname = Functionname;
	       description = Description;
	       parm1 = Parm1;
	       parm2 = Parm2;
	       parm3 = Parm3;
	       parm4 = Parm4;
	       
	       //char
	       if ( Char.compareToIgnoreCase("YES") == 0 )
	    	   forchar = true;
	       else
	    	   forchar = false;
	       
	       // NUMBER
	       if ( Number.compareToIgnoreCase("YES") == 0 )
	    	   fornumber = true;
	       else
	    	   fornumber = false;
	       
	       
	       //DATE
	       if ( Date.compareToIgnoreCase("YES") == 0 )
	    	   fordate = true;
	       else
	    	   fordate = false;
	       
	       
	       //Chardate
	       if ( chardate.compareToIgnoreCase("YES") == 0 )
	    	   forchardate = true;
	       else
	    	   forchardate = false;

       }

	
	   

}
