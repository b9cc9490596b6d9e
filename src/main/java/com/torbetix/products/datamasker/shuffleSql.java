/*
 * Bundles an SQL string and a table name with a raw Vector of filenames.
 */
package com.torbetix.products.datamasker;

import java.util.Vector;

public class shuffleSql {
	String sql,tablename;
	Vector filenames;
	public shuffleSql(String Sql,Vector Filenames,String tab){
		sql=Sql;
		filenames=Filenames;
		tablename=tab;
	}
}
