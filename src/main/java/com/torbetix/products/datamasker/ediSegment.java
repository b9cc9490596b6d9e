/*
 * Parses a fixed-width EDI segment definition record into its next segment, maximum use, element
 * and rule counts, loop reference and first/last-in-loop flags. A record shorter than 117
 * characters, or any numeric field that fails to parse, is reported to Datamasker's error and
 * output channels, and then FDMExit(1) is called. Both constructors start the four mask counters
 * at zero and the group list empty, and nothing in this class changes them afterwards. toString
 * always prints next segment, maximum use and element count, and adds the other fields only when
 * they are set.
 */
package com.torbetix.products.datamasker;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ediSegment extends ediChild{
	
	
	/**
	 * The layout is next segment 89-94, max use 95-100, element count 101-106, rule count 107-108
	 * (two wide) and loop ref 109-114, then one-character flags at 115 and 116; end offsets are
	 * exclusive, so 117 is the minimum length.
	 */
	static  int recSegmNextSegmentS=89;
	static  int recSegmNextSegmentE=95;
	static  int recSegmMaxUseS=95;
	static  int recSegmMaxUseE=101;
	static  int recSegmElementCountS=101;
	static  int recSegmElementCountE=107;
	static  int recSegmRuleCountS=107;
	static  int recSegmRuleCountE=109;
	static  int recSegmLoopRefS=109;
	static  int recSegmLoopRefE=115;
	static  int recSegmFirstInLoopS=115;
	static  int recSegmFirstInLoopE=116;
	static  int recSegmLastInLoopS=116;
	static  int recSegmLastInLoopE=117;
	
	
	int maxUse;
	int nextSegment;
	int elementCount;
	int ruleCount;
	int maskCount;
	int maskRefCount;
	int maskCountST;
	int maskRefCountST;
	boolean firstInLoop;
	boolean lastInLoop;
	int loopRef;
	/**
	 * This is a raw list, and toString casts each entry to Integer, so any other element type
	 * would throw there.
	 */
	ArrayList group;

public 	ediSegment(){
	super();
	maxUse = 0;
	nextSegment = 0;
	elementCount=0;
	ruleCount=0;
	maskCount=0;
	maskRefCount=0;
	maskCountST=0;
	maskRefCountST=0;
	firstInLoop=false;
	lastInLoop=false;
	loopRef=0;
	group = new ArrayList();
}

public 	ediSegment(String record){
	super(record);
	
	if (record.length() < 117){
		Datamasker.processErrors("Invalid EDI segment record - "+record);
		Datamasker.processOutputs("Invalid EDI segment record - "+record);
		Datamasker.FDMExit(1);
	}
	// Unlike ediRule, these fields are not trimmed: "000012" parses to 12 but "    12" fails and
	// is reported as not an integer.
	String nextSegmentString = record.substring(recSegmNextSegmentS, recSegmNextSegmentE);
	String maxUseString = record.substring(recSegmMaxUseS, recSegmMaxUseE);
	String elementCountString = record.substring(recSegmElementCountS, recSegmElementCountE);
	String ruleCountString = record.substring(recSegmRuleCountS, recSegmRuleCountE);
	String loopRefString = record.substring(recSegmLoopRefS, recSegmLoopRefE);
	String firstInLoopString = record.substring(recSegmFirstInLoopS, recSegmFirstInLoopE).toUpperCase();	
	String lastInLoopString = record.substring(recSegmLastInLoopS, recSegmLastInLoopE).toUpperCase();
	
	
	try {
		nextSegment=Integer.parseInt(nextSegmentString);
	}
		catch(Exception ex) {
			Datamasker.processOutputs("Invalid EDI definition, nextSegment not an integer-" + record);
			Datamasker.processErrors("Invalid EDI definition, nextSegment not an integer-" + record);
			Datamasker.FDMExit(1);
	}
	try {
		maxUse=Integer.parseInt(maxUseString);
	}
		catch(Exception ex) {
			Datamasker.processOutputs("Invalid EDI definition, maxUse not an integer-" + record);
			Datamasker.processErrors("Invalid EDI definition, maxUse not an integer-" + record);
			Datamasker.FDMExit(1);
	}
	try {
		elementCount=Integer.parseInt(elementCountString);
	}
		catch(Exception ex) {
			Datamasker.processOutputs("Invalid EDI definition, elementCount not an integer-" + record);
			Datamasker.processErrors("Invalid EDI definition, elementCount not an integer-" + record);
			Datamasker.FDMExit(1);
	}
	try {
		ruleCount=Integer.parseInt(ruleCountString);
	}
		catch(Exception ex) {
			Datamasker.processOutputs("Invalid EDI definition, ruleCount not an integer-" + record);
			Datamasker.processErrors("Invalid EDI definition, ruleCount not an integer-" + record);
			Datamasker.FDMExit(1);
	}
	maskCount=0;
	maskRefCount=0;
	maskCountST=0;
	maskRefCountST=0;
	
	

	try {
		loopRef=Integer.parseInt(loopRefString);
	}
		catch(Exception ex) {
			Datamasker.processOutputs("Invalid EDI definition, loopRef not an integer-" + record);
			Datamasker.processErrors("Invalid EDI definition, loopRef not an integer-" + record);
			Datamasker.FDMExit(1);
	}
	
	// The flag is compared after upper-casing, so "y" also sets it; any other character, a space
	// included, leaves it false.
	if (firstInLoopString.compareTo("Y") == 0)
		firstInLoop=true;
	else
		firstInLoop=false;
		
	if (lastInLoopString.compareTo("Y") == 0)
		lastInLoop=true;
	else
		lastInLoop=false;	
	
	group = new ArrayList();
}

	public String toString(){
	String result = "";
	result = super.toString();
	
	// The pattern has no grouping separator and does not truncate, so 123456 prints as 123456.
	DecimalFormat df = new DecimalFormat("#####");
	result += " nextSeg=" + df.format(nextSegment);
	result += " maxUse=" + df.format(maxUse);
	result += " elementCount=" + df.format(elementCount);
	
	// Zero counts, a zero loopRef, false flags and an empty group are left out of the text.
	if (ruleCount > 0)
		result += " ruleCount=" + df.format(ruleCount);
	if (maskCount > 0)
		result += " maskCount=" + df.format(maskCount);
	if (maskRefCount > 0)
		result += " maskRefCount=" + df.format(maskRefCount);
	if (maskCountST > 0)
		result += " maskCountST=" + df.format(maskCountST);
	if (maskRefCountST > 0)
		result += " maskRefCountST=" + df.format(maskRefCountST);
	
	if (loopRef > 0)
		result += " loopRef=" + df.format(loopRef);
	if (firstInLoop)
		result += " firstInLoop";
	if (lastInLoop)
		result += " lastInLoop";
	// The first entry is printed plainly and the rest follow commas, so entries 3 and 7 give "
	// group=3,7".
	if (group.size() > 0){
		result += " group="+(Integer)group.get(0);
		for (int j=1; j<group.size();j++)
			result += ","+(Integer)group.get(j);
	}
	return result;
}
}
