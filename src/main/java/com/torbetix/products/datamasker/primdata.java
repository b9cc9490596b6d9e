/*
 * One column of a named primary key: its position, its column name and its table.
 */
package com.torbetix.products.datamasker;

public class primdata{
	public String primname=null;
	public short pos=0;
	public String colname=null;
	public String tablename;
	
	primdata(String pk, short p, String c, String tab){
		primname = pk;
		pos = p;
		colname = c;
		tablename=tab;
	}
}
