/*
 * Parses a mask definition record, a short form with no ID, name or requirement: it reads an
 * element index from columns 14 to 20 and takes the rest of the line, trimmed, as the map row.
 */
package com.torbetix.products.datamasker;

import java.text.DecimalFormat;

public class ediMask extends ediChild {
	public ediMask() {
		super();
		maprow = "";
		elementIdx = 0;
	}
	
	public ediMask(String record) {
		super(record);
		// At least 21 characters guarantees the element index columns and at least one map row
		// character exist.
		if (record.length() < 21) {
			Datamasker.processErrors("Invalid EDI mask record - " + record);
			Datamasker.processOutputs("Invalid EDI mask record - " + record);
			Datamasker.FDMExit(1);			
		}
		
		String elementIdxString = record.substring(recMaskElementIdxS,recMaskElementIdxE).trim();
		// Single-argument substring runs to the end of the record, so the map row has no fixed
		// width.
		String mapRowString = record.substring(recMaskMapRowS).trim();
		
		maprow = mapRowString;
		try {
			elementIdx=Integer.parseInt(elementIdxString);
		} catch (Exception ex) {
			Datamasker.processOutputs("Invalid EDI definition, elementIdx not an integer-"+record);
			Datamasker.processErrors("Invalid EDI definition, elementIdx not an integer-"+record);
			Datamasker.FDMExit(1);
		}

	}
	
	public String toString() {
		String result = "";
		result = super.toString();
		DecimalFormat df = new DecimalFormat("#####");
		
		result+=" elementIdx="+df.format(elementIdx)+" maprow="+maprow;
		return result;
	}
	
	static int	recMaskElementIdxS = 14;
	static int	recMaskElementIdxE = 20;
	static int recMaskMapRowS=20;
	
	String	maprow;
	int	elementIdx;
}
