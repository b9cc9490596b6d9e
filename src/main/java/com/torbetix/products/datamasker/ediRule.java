/*
 * Parses a fixed-width EDI rule record into a rule value plus element and composite indexes, on
 * top of the fields ediChild reads from the same record. A record shorter than 102 characters, or
 * an index field that is not numeric, is reported to Datamasker's error and output channels, and
 * then FDMExit(1) is called.
 */
package com.torbetix.products.datamasker;

import java.text.DecimalFormat;

public class ediRule extends ediChild{
	
	
	/**
	 * The element index is characters 89-94 and the composite index is 95-100; the value runs from
	 * 101 to the end, so the 102-character minimum leaves at least one value character.
	 */
	static  int recRuleElementIdxS=89;
	static  int recRuleElementIdxE=95;
	static  int recRuleCompositeIdxS=95;
	static  int recRuleCompositeIdxE=101;
	static  int recRuleValueS=101;
	
	String value;
	int elementIdx;
	int compositeIdx;

public 	ediRule(){
	super();
	value = "";
	elementIdx = 0;
	compositeIdx=0;
}

public 	ediRule(String record){
	super(record);
	
	if (record.length() < 102){
		Datamasker.processErrors("Invalid EDI rule record - "+record);
		Datamasker.processOutputs("Invalid EDI rule record - "+record);
		Datamasker.FDMExit(1);
	}
	// Trimming lets a right-aligned field such as "    12" parse as 12, because Integer.parseInt
	// rejects spaces.
	String elementIdxString = record.substring(recRuleElementIdxS, recRuleElementIdxE).trim();
	String compositeIdxString = record.substring(recRuleCompositeIdxS, recRuleCompositeIdxE).trim();
	String valueString = record.substring(recRuleValueS).trim();
	value=valueString;
	
	
	try {
		elementIdx=Integer.parseInt(elementIdxString);
	}
		catch(Exception ex) {
			Datamasker.processOutputs("Invalid EDI definition, elementIdx not an integer-" + record);
			Datamasker.processErrors("Invalid EDI definition, elementIdx not an integer-" + record);
			Datamasker.FDMExit(1);
	}
	try {
		compositeIdx=Integer.parseInt(compositeIdxString);
	}
		catch(Exception ex) {
			Datamasker.processOutputs("Invalid EDI definition, compositeIdx not an integer-" + record);
			Datamasker.processErrors("Invalid EDI definition, compositeIdx not an integer-" + record);
			Datamasker.FDMExit(1);
	}
	
	
}

	public String toString(){
	String result = "";
	result = super.toString();
	
	result += " value=" + value;
	
	DecimalFormat df = new DecimalFormat("#####");
	result += " elementIdx=" + df.format(elementIdx) + " compositeIdx=" + df.format(compositeIdx);
	
	return result;
}
}
