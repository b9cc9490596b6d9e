/*
 * Holds a table, a column, a width, data and SQL, all set by the constructor.
 */
package com.torbetix.products.datamasker;

public class truncateCol {
	String tablename,column,data,sql;
	int width;
	public truncateCol(String tab,String col,int Width,String Data,String SQL){
		tablename=tab;
		column=col;
		data=Data;
		width=Width;
		sql=SQL;
	}
}
