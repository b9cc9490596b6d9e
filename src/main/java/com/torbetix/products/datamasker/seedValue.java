/*
 * One seed entry with a category, an ID and its seed list; the constructor takes a raw ArrayList,
 * so element types go unchecked.
 */
package com.torbetix.products.datamasker;

import java.util.ArrayList;

public class seedValue {
	String category;
	String ID;
	ArrayList<seed> values;
	public seedValue(String cat, String id, ArrayList vals){
		category = cat;
		ID=id;
		values = vals;
		
	}
	
	public String getCategory() {
		return category;
	}
	
	public ArrayList<seed> getValues(){
		return values;
	}
}
