/*
 * Reads a composite definition record: after the common fields from ediChild, it parses the
 * element count and the position within the segment from columns 89 to 101, and toString appends
 * them along with any nonzero mask counts.
 */
package com.torbetix.products.datamasker;

import java.text.DecimalFormat;

public class ediComposite extends ediChild {
	public ediComposite() {
		super();
		elementCount = 0;
		seqInSeg = 0;
		maskCount = 0;
		maskRefCount = 0;
	}
	
	public ediComposite(String record) {
		super(record);
		// 101 is the end offset of the last column read, so every substring below stays inside the
		// record.
		if (record.length() < 101) {
			Datamasker.processErrors("Invalid EDI composite record - " + record);
			Datamasker.processOutputs("Invalid EDI composite record - " + record);
			Datamasker.FDMExit(1);			
		}
		
		String elementCountString = record.substring(recCompElementCountS,recCompElementCountE).trim();
		String seqInSegString = record.substring(recCompSeqInSegS,recCompSeqInSegE).trim();
		
		try {
			elementCount=Integer.parseInt(elementCountString);
		} catch (Exception ex) {
			Datamasker.processOutputs("Invalid EDI definition, element count not an integer-"+record);
			Datamasker.processErrors("Invalid EDI definition, element count not an integer-"+record);
			Datamasker.FDMExit(1);
		}
		try {
			seqInSeg=Integer.parseInt(seqInSegString);
		} catch (Exception ex) {
			Datamasker.processOutputs("Invalid EDI definition, seq in segment not an integer-"+record);
			Datamasker.processErrors("Invalid EDI definition, seq in segment not an integer-"+record);
			Datamasker.FDMExit(1);
		}
		// Mask counts do not come from the record; they start at zero here and toString shows each
		// only once it becomes positive.
		maskCount=0;
		maskRefCount=0;
	}
	
	public String toString() {
		String result = "";
		result = super.toString();
		DecimalFormat df = new DecimalFormat("#####");
		
		result+=" elementCount="+df.format(elementCount)+" seqInSeg="+df.format(seqInSeg);
		if (maskCount > 0) {
			result+=" maskCount="+df.format(maskCount);
		}
		if (maskRefCount > 0) {
			result+=" maskRefCount="+df.format(maskRefCount);
		}
		return result;
	}
	
	/**
	 * Half-open column ranges for String.substring, start inclusive and end exclusive, each six
	 * characters wide.
	 */
	static int	recCompElementCountS = 89;
	static int	recCompElementCountE = 95;
	static int	recCompSeqInSegS=95;
	static int	recCompSeqInSegE=101;
	
	int	elementCount;
	int	seqInSeg;
	int	maskCount;
	int	maskRefCount;	
}
