/*
 * Parses a fixed-width segment definition record into navigation, usage, count and loop fields, on
 * top of the fields the parent constructor reads, and renders them as one summary line. Columns 89
 * to 116 hold six numeric fields followed by two one-character loop flags. The constructor checks
 * the length first, then slices and parses each field in order. A short record or a non-integer
 * field is reported to both the error and output channels and ends the process with status 1. The
 * mask counters and the group list start empty and are not read from the record.
 */
package com.torbetix.products.datamasker;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ediSegment extends ediChild
{

	/**
	 * Offsets are zero-based substring bounds, and each field ends where the next begins:
	 * nextSegment 89-95, maxUse 95-101, elementCount 101-107, ruleCount 107-109, loopRef 109-115,
	 * then the two flags at 115 and 116.
	 */
	static int recSegmNextSegmentS = 89;
	static int recSegmNextSegmentE = recSegmNextSegmentS+6;

	static int recSegmMaxUseS = recSegmNextSegmentE;
	static int recSegmMaxUseE = recSegmMaxUseS + 6;

	static int recSegmElementCountS   = recSegmMaxUseE;   
	static int recSegmElementCountE   = recSegmElementCountS + 6;   
	
	static int recSegmRuleCountS   = recSegmElementCountE;   
	static int recSegmRuleCountE   = recSegmRuleCountS + 2;   // 107-109

	static int recSegmLoopRefS = recSegmRuleCountE;   // 109-115
	static int recSegmLoopRefE = recSegmLoopRefS + 6;

	static int recSegmFirstInLoopS = recSegmLoopRefE;   // 115
	static int recSegmFirstInLoopE = recSegmFirstInLoopS + 1;
	
	static int recSegmLastInLoopS = recSegmFirstInLoopE;   // 116
	static int recSegmLastInLoopE = recSegmLastInLoopS + 1;
	

	
    int maxUse;
    
    int nextSegment;   
    int elementCount;
    int ruleCount;
    
    int maskCount;     // # of total mask fields in this seg including filer
    int maskRefCount;  // # of mask references (crossreferences to key values)
    int maskCountST;     // # of total mask fields in this seg including filer
    int maskRefCountST;  // # of mask references (crossreferences to key values) special for ST

    
    boolean firstInLoop;   // rather than carry the value of the loop, just indicate if this is the 1st element
    boolean lastInLoop;
    
    int loopRef ;
    
    /**
     * Raw list. toString casts every element to Integer, so any other type placed here makes
     * toString throw ClassCastException.
     */
    ArrayList    group;  // if this segment has a child
  

	public ediSegment()
	{
		super ();
		this.maxUse = 0;
		this.nextSegment = 0;
		this.elementCount = 0;
		this.ruleCount = 0;
		this.maskCount = 0;
		this.maskRefCount = 0;
		this.maskCountST = 0;
		this.maskRefCountST = 0;
		
		this.firstInLoop = false;    // defaults to false
		this.lastInLoop = false;
		
		this.loopRef = 0;
		
		this.group = new ArrayList ();  // if this segment has a child
		
	}	
	public ediSegment(String rec)
	{
		super (rec);
		// 117 is the end of the last-in-loop flag, so with this check every slice below stays
		// inside the record.
		if (rec.length() < recSegmLastInLoopE)
		{
			Datamasker.processErrors ("Invalid EDI segment record - " + rec);
			Datamasker.processOutputs ("Invalid EDI segment record - " + rec);    // for abend
			System.exit (1);
		}
		
		// Unlike the rule and maskref records, these slices are not trimmed, so numeric fields
		// must be made entirely of digits: "000012" parses to 12, but "    12" fails and exits.
		String nextSeg = rec.substring (recSegmNextSegmentS, recSegmNextSegmentE);
		String maxUse = rec.substring (recSegmMaxUseS, recSegmMaxUseE);
		String elementCount = rec.substring (recSegmElementCountS, recSegmElementCountE);
		String ruleCount = rec.substring (recSegmRuleCountS, recSegmRuleCountE);
		String loopRef = rec.substring (recSegmLoopRefS, recSegmLoopRefE);
		
		// Upper-casing makes both y and Y count as set. A blank or any other character leaves the
		// flag false.
		String firstInLoop = rec.substring (recSegmFirstInLoopS, recSegmFirstInLoopE).toUpperCase();
		String lastInLoop = rec.substring (recSegmLastInLoopS, recSegmLastInLoopE).toUpperCase();
	
		
		// populate class attributes
		try
		{
			this.nextSegment = Integer.parseInt (nextSeg);
		}
		catch (Exception ex)
		{
			Datamasker.processOutputs ("Invalid EDI definition, nextSegment not an integer-" + rec);
			Datamasker.processErrors ("Invalid EDI definition, nextSegment not an integer-" + rec);    // for abend
			System.exit (1);
	
		}

		try
		{
			this.maxUse= Integer.parseInt (maxUse);
		}
		catch (Exception ex)
		{
			Datamasker.processOutputs ("Invalid EDI definition, maxUse not an integer-" + rec);
			Datamasker.processErrors ("Invalid EDI definition, maxUse not an integer-" + rec);    // for abend
			System.exit (1);
	
		}
		try
		{
			this.elementCount= Integer.parseInt (elementCount);
		}
		catch (Exception ex)
		{
			Datamasker.processOutputs ("Invalid EDI definition, elementCount not an integer-" + rec);
			Datamasker.processErrors ("Invalid EDI definition, elementCount not an integer-" + rec);    // for abend
			System.exit (1);
	
		}
		try
		{
			this.ruleCount= Integer.parseInt (ruleCount);
		}
		catch (Exception ex)
		{
			Datamasker.processOutputs ("Invalid EDI definition, ruleCount not an integer-" + rec);
			Datamasker.processErrors ("Invalid EDI definition, ruleCount not an integer-" + rec);    // for abend
			System.exit (1);
	
		}
		
		// The mask counters do not come from the record and always start at zero here.
		this.maskCount = 0;
		this.maskRefCount = 0;  
		
		this.maskCountST = 0;     // # of total mask fields in this seg including filer
		this.maskRefCountST = 0;  // # of mask references (crossreferences to key values) special for ST

		
		try
		{
			this.loopRef= Integer.parseInt (loopRef);
		}
		catch (Exception ex)
		{
			Datamasker.processOutputs ("Invalid EDI definition, loopRef not an integer-" + rec);
			Datamasker.processErrors ("Invalid EDI definition, loopRef not an integer-" + rec);    // for abend
			System.exit (1);
	
		}
		
		if (firstInLoop.compareTo ("Y") == 0)
		{
			this.firstInLoop = true;
		}
		else
		{
			this.firstInLoop = false;    // defaults to false
		}
		
		if (lastInLoop.compareTo ("Y") == 0)
		{
			this.lastInLoop = true;
		}
		else
		{
			this.lastInLoop = false;    // defaults to false
		}
		
		
		
		this.group = new ArrayList ();  // if this segment has a child
	}


		
		
		
	
	public String toString ()
	{
		String result = "";
	
		result = super.toString() ;
		
		// The three leading fields are always printed. The optional ones below appear only when
		// positive or set, so a plain segment adds only nextSeg, maxUse and elementCount to the
		// parent's text.
		DecimalFormat df = new DecimalFormat("#####");



		
		result = result + " nextSeg=" + df.format (nextSegment);
		result = result + " maxUse=" + df.format (maxUse);
		result = result + " elementCount=" + df.format (elementCount);

		
		if (ruleCount > 0)
			result = result + " ruleCount=" + df.format (ruleCount);
		
		if (maskCount > 0)
			result = result + " maskCount=" + df.format (maskCount);
		
		if (maskRefCount > 0)
			result = result + " maskRefCount=" + df.format (maskRefCount);		
		
		
		if (maskCountST > 0)
			result = result + " maskCountST=" + df.format (maskCountST);
		
		if (maskRefCountST > 0)
			result = result + " maskRefCountST=" + df.format (maskRefCountST);		
		
		
		
		if (loopRef > 0)
			result = result + " loopRef=" + df.format (loopRef);
		
		if (firstInLoop)
			result = result + " firstInLoop";
		
		if (lastInLoop)
			result = result + " lastInLoop";
		
		// Members are joined with commas after the first, so a list holding 3 and 5 adds "
		// group=3,5".
		if ( group.size() > 0)
		{
			result = result + " group=" + (Integer)group.get(0);
			for (int j = 1 ; j < group.size() ; j++)
				result = result + "," + (Integer)group.get(j);
		}
		
		return result;

	}
}
