/*
 * Pairs a table name with the raw Vector of columns given.
 */
package com.torbetix.products.datamasker;

import java.util.Vector;

public class tableValidation {
	String tablename;
	Vector columns;

	public tableValidation(String tab, Vector cols){
		tablename=tab;
		columns=cols;
	}
}
