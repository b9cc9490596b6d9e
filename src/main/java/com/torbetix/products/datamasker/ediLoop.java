/*
 * Parses a loop definition record: after the common ediChild fields it reads five six-character
 * integer columns from 89 to 119, holding the loop count, segment count, next segment, outer loop
 * reference and inner loop count. Each column is trimmed and parsed, and a non-integer value is
 * reported with the whole record before FDMExit(1) is called. toString appends all five values
 * after the base text.
 */
package com.torbetix.products.datamasker;

import java.text.DecimalFormat;

public class ediLoop extends ediChild {
	/**
	 * Zeroes every counter except innerLoopCount, which keeps the int default of zero.
	 */
	public ediLoop() {
		super();
		count = 0;
		nextSegment = 0;
		segmentCount = 0;
		outerLoopRef = 0;
	}
	
	public ediLoop(String record) {
		super(record);
		// 119 is the end of the inner loop count column, the last of the five.
		if (record.length() < 119) {
			Datamasker.processErrors("Invalid EDI loop record - " + record);
			Datamasker.processOutputs("Invalid EDI loop record - " + record);
			Datamasker.FDMExit(1);			
		}

		// Read order here differs from column order in the record; the static offsets, not this
		// order, decide which column feeds which field.
		String countString = record.substring(recLoopCountS,recLoopCountE).trim();
		String segmentCountString = record.substring(recLoopSegmentCountS,recLoopSegmentCountE).trim();
		String nextSegmentString = record.substring(recLoopNextSegmentS,recLoopNextSegmentE).trim();
		String outerLoopRefString = record.substring(recLoopOuterLoopRefS,recLoopOuterLoopRefE).trim();
		String innerLoopCountString = record.substring(recLoopInnerLoopCountS,recLoopInnerLoopCountE).trim();

		try {
			count=Integer.parseInt(countString);
		} catch (Exception ex) {
			Datamasker.processOutputs("Invalid EDI definition, count not an integer-"+record);
			Datamasker.processErrors("Invalid EDI definition, count not an integer-"+record);
			Datamasker.FDMExit(1);
		}
		try {
			segmentCount=Integer.parseInt(segmentCountString);
		} catch (Exception ex) {
			Datamasker.processOutputs("Invalid EDI definition, segmentCount not an integer-"+record);
			Datamasker.processErrors("Invalid EDI definition, segmentCount not an integer-"+record);
			Datamasker.FDMExit(1);
		}
		try {
			nextSegment=Integer.parseInt(nextSegmentString);
		} catch (Exception ex) {
			Datamasker.processOutputs("Invalid EDI definition, nextSegment not an integer-"+record);
			Datamasker.processErrors("Invalid EDI definition, nextSegment not an integer-"+record);
			Datamasker.FDMExit(1);
		}
		try {
			innerLoopCount=Integer.parseInt(innerLoopCountString);
		} catch (Exception ex) {
			Datamasker.processOutputs("Invalid EDI definition, innerLoopCount not an integer-"+record);
			Datamasker.processErrors("Invalid EDI definition, nextSegment not an integer-"+record);
			Datamasker.FDMExit(1);
		}
		try {
			innerLoopCount=Integer.parseInt(innerLoopCountString);
		} catch (Exception ex) {
			Datamasker.processOutputs("Invalid EDI definition, innerLoopCount not an integer-"+record);
			Datamasker.processErrors("Invalid EDI definition, innerLoopCount not an integer-"+record);
			Datamasker.FDMExit(1);
		}
		try {
			outerLoopRef=Integer.parseInt(outerLoopRefString);
		} catch (Exception ex) {
			Datamasker.processOutputs("Invalid EDI definition, outerLoopRef not an integer-"+record);
			Datamasker.processErrors("Invalid EDI definition, outerLoopRef not an integer-"+record);
			Datamasker.FDMExit(1);
		}
	}
	
	
	/**
	 * The ##### pattern prints each value without leading zeros, unlike the padded seq and level
	 * in the base text.
	 */
	public String toString() {
		String result = "";
		result = super.toString();
		DecimalFormat df = new DecimalFormat("#####");
		
		result+=" count="+df.format(count);
		result+=" segmentCount="+df.format(segmentCount);
		result+=" nextSegment="+df.format(nextSegment);
		result+=" outerLoopRef="+df.format(outerLoopRef);
		result+=" innerLoopCount="+df.format(innerLoopCount);
		return result;
	}
	
	/**
	 * Each field spans six characters as a half-open substring range, the end of one being the
	 * start of the next.
	 */
	static int	recLoopCountS = 89;
	static int	recLoopCountE = 95;
	static int	recLoopSegmentCountS=95;
	static int	recLoopSegmentCountE=101;
	static int	recLoopNextSegmentS=101;
	static int	recLoopNextSegmentE=107;
	static int	recLoopOuterLoopRefS=107;
	static int	recLoopOuterLoopRefE=113;
	static int	recLoopInnerLoopCountS=113;
	static int	recLoopInnerLoopCountE=119;

	int count;
	int nextSegment;
	int segmentCount;
	int innerLoopCount;
	int outerLoopRef;

}
