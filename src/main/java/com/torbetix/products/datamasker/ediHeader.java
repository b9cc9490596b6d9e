/*
 * Parses a header definition record, taking a version from columns 89 to 102 and a timestamp from
 * 102 to 122 after the common ediChild fields, and appends both, trimmed, to the base text form.
 */
package com.torbetix.products.datamasker;

public class ediHeader extends ediChild {
	public ediHeader() {
		super();
		version = "";
		timestamp = "";
	}
	
	public ediHeader(String record) {
		super(record);
		// 122 is the end of the timestamp column, the last one read.
		if (record.length() < 122) {
			Datamasker.processErrors("Invalid EDI header record - " + record);
			Datamasker.processOutputs("Invalid EDI header record - " + record);
			Datamasker.FDMExit(1);			
		}
		
		String versionString = record.substring(recHeadVersionS,recHeadVersionE).trim();
		String timestampString = record.substring(recHeadTimestampS,recHeadTimestampE).trim();
		version = versionString;
		timestamp = timestampString;
	}
	

	public String toString() {
		String result = "";
		result = super.toString();
		result+=" version="+version;
		result+=" timestamp="+timestamp;
		return result;
	}
	
	static int	recHeadVersionS = 89;
	static int	recHeadVersionE = 102;
	static int recHeadTimestampS=102;
	static int recHeadTimestampE=122;
	
	String	version;
	String timestamp;
}
