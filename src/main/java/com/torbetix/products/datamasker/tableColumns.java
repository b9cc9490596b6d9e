/*
 * Pairs a table name with the coldata array passed in.
 */
package com.torbetix.products.datamasker;

public class tableColumns {
	coldata[] cols;
	String tablename;

	public tableColumns(coldata[] Cols, String table) {
		cols = Cols;
		tablename = table;
	}
}
