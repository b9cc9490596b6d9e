/*
 * Parses an element definition record: the common fields from ediChild, then sequence in segment,
 * sizes, EDI data type, date format, precision, scale and a composite flag from columns 89 to 124.
 * It then derives a masking data type and fills defaults from the EDI data type, so later steps
 * see varchar, integer or decimal plus a date or time format. mapIdx and refIdx start unset, and
 * toString reports them only once set.
 */
package com.torbetix.products.datamasker;

import java.text.DecimalFormat;

public class ediElement extends ediChild {
	public ediElement() {
		super();
		maxSize = 0;
		minSize = 0;
		dataType = "";
		maskingDataType = "";
		dateFormat = "";
		precision = 0;
		scale = 0;
		partOfComposite = false;
		seqInSeg = 0;
		mapIdx = -1;
		refIdx = 0;		
	}
	
	public ediElement(String record) {
		super(record);
		// 124 is where the one-character composite flag ends, the last column read.
		if (record.length() < 124) {
			Datamasker.processErrors("Invalid EDI element record - " + record);
			Datamasker.processOutputs("Invalid EDI element record - " + record);
			Datamasker.FDMExit(1);			
		}
		
		String seqInSegString = record.substring(recElemSeqInSegS,recElemSeqInSegE).trim();
		String maxSizeString = record.substring(recElemMaxSizeS,recElemMaxSizeE).trim();
		String minSizeString = record.substring(recElemMinSizeS,recElemMinSizeE).trim();
		String datatypeString = record.substring(recElemDatatypeS,recElemDatatypeE).trim();
		String dateFormatString = record.substring(recElemDateFormatS,recElemDateFormatE).trim();
		String precisionString = record.substring(recElemPrecisionS,recElemPrecisionE).trim();
		String scaleString = record.substring(recElemScaleS,recElemScaleE).trim();
		// Not trimmed, so only a y or Y in column 123 marks the element as part of a composite.
		String partCompString = record.substring(recElemPartCompS,recElemPartCompE).toUpperCase();

		try {
			maxSize=Integer.parseInt(maxSizeString);
		} catch (Exception ex) {
			Datamasker.processOutputs("Invalid EDI definition, maxSize not an integer-"+record);
			Datamasker.processErrors("Invalid EDI definition, maxSize not an integer-"+record);
			Datamasker.FDMExit(1);
		}
		try {
			minSize=Integer.parseInt(minSizeString);
		} catch (Exception ex) {
			Datamasker.processOutputs("Invalid EDI definition, minSize not an integer-"+record);
			Datamasker.processErrors("Invalid EDI definition, minSize not an integer-"+record);
			Datamasker.FDMExit(1);
		}
		try {
			scale=Integer.parseInt(scaleString);
		} catch (Exception ex) {
			Datamasker.processOutputs("Invalid EDI definition, scale not an integer-"+record);
			Datamasker.processErrors("Invalid EDI definition, scale not an integer-"+record);
			Datamasker.FDMExit(1);
		}
		try {
			precision=Integer.parseInt(precisionString);
		} catch (Exception ex) {
			Datamasker.processOutputs("Invalid EDI definition, precision not an integer-"+record);
			Datamasker.processErrors("Invalid EDI definition, precision not an integer-"+record);
			Datamasker.FDMExit(1);
		}
		try {
			seqInSeg=Integer.parseInt(seqInSegString);
		} catch (Exception ex) {
			Datamasker.processOutputs("Invalid EDI definition, seqInSeg not an integer-"+record);
			Datamasker.processErrors("Invalid EDI definition, seqInSeg not an integer-"+record);
			Datamasker.FDMExit(1);
		}
		
		if (partCompString.compareTo("Y")==0) {
			partOfComposite = true;
		} else {
			partOfComposite = false;
		}
		dataType = datatypeString;
		dateFormat = dateFormatString;
		// varchar is the fallback; only R and N types change it below.
		maskingDataType = "varchar";
		
		// A DT element with a blank format gets YYMMDD when maxSize is 6 and YYYYMMDD for any
		// other size.
		if (dataType.compareTo("DT")==0) {	
			if (dateFormat.length()<1) {
				if (maxSize == 6) {
					dateFormat = "YYMMDD";
				} else {
					dateFormat = "YYYYMMDD";
				}
			}
		} else if (dataType.compareTo("R")==0) {
			// For R and N types the precision read from the record is replaced by maxSize.
			precision = maxSize;
			maskingDataType = "decimal";
		} else if (dataType.startsWith("N")) {
			precision = maxSize;
			
			// trying for a scale digit?
			if (dataType.length()==1) {
				maskingDataType = "integer";
			} else {	
				String scaleDigit = dataType.substring(1);
				scale = Integer.parseInt(scaleDigit);
				if (scale == 0) {
					maskingDataType = "integer";
				} else {
					maskingDataType = "decimal";
				}
			}
		} else if (dataType.compareTo("TM")==0) {	
			// A TM element with a blank format gets HHmm when maxSize is 4, otherwise HHmmss.
			if (dateFormat.length()<1) {
				dateFormat = "HHmmss";
				if (maxSize == 4) {
					dateFormat = "HHmm";
				} else {
					dateFormat = "HHmmss";
				}
			}
		}
		// -1 marks an element with no map entry yet; toString prints mapIdx only when it is zero
		// or more, and refIdx only above zero.
		mapIdx = -1;
		refIdx = 0;					
			
	}
	
	public String toString() {
		String result = "";
		result = super.toString();
		DecimalFormat df = new DecimalFormat("#####");
		
		result+=" seqInSeg="+df.format(seqInSeg)+" maxSize="+df.format(maxSize)+" minSize="+df.format(minSize);
		result+=" dataType="+dataType+" "+maskingDataType;
		if (dateFormat.length()>0) {
			result+=" dateFormat="+dateFormat;
		}
		// Shown when either is positive; an N2 element with maxSize 7 prints
		// precision/scale=(7,2).
		if ((scale>0) || (precision > 0)) {
			df = new DecimalFormat("##");
			result+=" precision/scale=("+df.format(precision)+","+df.format(scale)+")";
		}
		if (partOfComposite) {
			result+=" partOfComposite";
		}
		if (mapIdx >= 0) {
			df = new DecimalFormat("####");
			result+=" mapIdx="+df.format(mapIdx);
		}
		if (refIdx > 0) {
			df = new DecimalFormat("####");
			result +=" refIdx="+df.format(refIdx);
		}
		return result;
	}
	
	/**
	 * Contiguous half-open substring ranges: sequence and both sizes take six characters, datatype
	 * two, date format ten, precision and scale two each, and the composite flag one.
	 */
	static int	recElemSeqInSegS = 89;
	static int	recElemSeqInSegE = 95;
	static int	recElemMaxSizeS = 95;
	static int	recElemMaxSizeE = 101;
	static int	recElemMinSizeS = 101;
	static int	recElemMinSizeE = 107;
	static int	recElemDatatypeS = 107;
	static int	recElemDatatypeE = 109;
	static int	recElemDateFormatS = 109;
	static int	recElemDateFormatE = 119;
	static int	recElemPrecisionS = 119;
	static int	recElemPrecisionE = 121;
	static int	recElemScaleS = 121;
	static int	recElemScaleE = 123;
	static int	recElemPartCompS = 123;
	static int	recElemPartCompE = 124;
			
	int	maxSize;
	int	minSize;
	String	dataType;
	String dateFormat;					// used for certain dataTypes - holds the format string
	int		scale;							// holds scale if data type is numeric (ex. N2, scale = 2)
	int		precision;					// holds precision if data type is numeric (=maxSize)
	String	maskingDataType;		
	boolean	partOfComposite;
	int	seqInSeg;
	int	mapIdx;									// if masked, this is its index in map
	int	refIdx;
	
}
