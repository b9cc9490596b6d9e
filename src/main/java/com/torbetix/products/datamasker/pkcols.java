/*
 * Ties a named primary key to its table and to the Vector of column names, keeping the Vector
 * passed in rather than a copy.
 */
package com.torbetix.products.datamasker;

import java.util.Vector;

public class pkcols{
	public String primname=null;
	public Vector<String> columns=null;
	public String tablename;
	
	public pkcols(String name, Vector<String> cols, String table){
		primname = name;
		columns = cols;
		tablename=table;
	}
}
