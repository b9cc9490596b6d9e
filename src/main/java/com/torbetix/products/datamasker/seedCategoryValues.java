/*
 * Groups the seedValue entries of one category; the constructor and setValues keep the list they
 * are given rather than a copy.
 */
package com.torbetix.products.datamasker;

import java.util.ArrayList;

public class seedCategoryValues {
	ArrayList<seedValue> values;
	String category;
	public seedCategoryValues(ArrayList<seedValue> vals, String Cat){
		values = vals;
		category=Cat;
	}

	public String getCategory(){
		return category;
	}
	
	public void setValues(ArrayList<seedValue> values) {
		this.values = values;
	}
}
