/*
 * Pairs a table name with the raw Vector stored in colmaps.
 */
package com.torbetix.products.datamasker;

import java.util.Vector;

public class tableSQL {
	String tablename;
	Vector colmaps;

	public tableSQL(String tab, Vector maps){
		tablename=tab;
		colmaps=maps;
	}
}
