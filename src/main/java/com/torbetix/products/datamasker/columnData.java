/*
 * Pairs a column name with a value of any type.
 */
package com.torbetix.products.datamasker;

public class columnData {
	String colname;
	Object data;
	public columnData (String c, Object d)
	{
		data=d;
		colname=c;
	}
}
