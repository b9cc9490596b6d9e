/*
 * Builds an EDI mask-reference entry from one fixed-width definition record, adding an element
 * index to what the ediChild parent reads from the same record. Invalid input is written to both
 * the Datamasker error and output channels, and then FDMExit(1) is called.
 */
package com.torbetix.products.datamasker;

import java.text.DecimalFormat;

public class ediMaskref extends ediChild{
	
	
	/**
	 * Substring bounds for the element index are characters 14 to 19, six wide; the minimum length
	 * of 20 keeps this range inside the record.
	 */
	static  int recMrefElementIdxS=14;
	static  int recMrefElementIdxE=20;
	
	
	int elementIdx;
	int compositeIdx;

public 	ediMaskref(){
	super();
	elementIdx = 0;
	compositeIdx=0;
}

public 	ediMaskref(String record){
	super(record);
	
	if (record.length() < 20){
		Datamasker.processErrors("Invalid EDI maskref record - "+record);
		Datamasker.processOutputs("Invalid EDI maskref record - "+record);
		Datamasker.FDMExit(1);
	}
	String elementIdxString = record.substring(recMrefElementIdxS, recMrefElementIdxE).trim();
	
	
	try {
		elementIdx=Integer.parseInt(elementIdxString);
	}
		catch(Exception ex) {
			Datamasker.processOutputs("Invalid EDI definition, elementIdx not an integer-" + record);
			Datamasker.processErrors("Invalid EDI definition, elementIdx not an integer-" + record);
			Datamasker.FDMExit(1);
	}
	
	compositeIdx=0;
	
}

	public String toString(){
	String result = "";
	result = super.toString();
	
	DecimalFormat df = new DecimalFormat("#######");
	result += " elementIdx=" + df.format(elementIdx);
	result += " compositeIdx=" + df.format(compositeIdx);
	return result;
}
}
