package com.torbetix.products.datamasker;

/**
 * Holds a column name with its old and new value.
 *
 */
public class rowElement
{
	
	 String colname;
     String oldval;	
     String newval;
     
 /**
  * All three strings are stored as given, with no trimming or null checks.
  */
 public rowElement(String c, String o, String n)
 {
	 colname = c;
     oldval = o;
     newval = n;
	 
 }
	   

}
