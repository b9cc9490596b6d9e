/*
 * Holds a seed category with its value, table name and maximum length, set once by the
 * constructor.
 */
package com.torbetix.products.datamasker;

public class seedCategory
{
	String category;
    String value;
    String tablename;
    int    maxLen;
    
    public seedCategory(String Cat, String val, String tab, int maxL) {
		category = Cat;
		this.value = val;
		tablename = tab;
		maxLen = maxL;
	}

}
