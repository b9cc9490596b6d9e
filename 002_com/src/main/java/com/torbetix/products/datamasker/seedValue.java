/*
 * Groups a category and an ID with the list given to the constructor, kept by reference.
 */
package com.torbetix.products.datamasker;

import java.util.ArrayList;

public class seedValue {
	String category,ID;
	ArrayList<seed> values;
	public seedValue(String cat,String id,ArrayList vals ){
		category=cat;
		ID=id;
		values=vals;
	}

}
