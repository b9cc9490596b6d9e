/*
 * Parses a fixed-width maskref record into an element index, on top of the fields the parent
 * constructor reads, and renders both indexes for display. A record too short for the index field,
 * or one whose field is not an integer, is reported to the error and output channels, and the
 * process then exits with status 1.
 */
package com.torbetix.products.datamasker;

import java.text.DecimalFormat;

public class ediMaskref extends ediChild
{
	static int recMrefElementIdxS = 14;
	/**
	 * The element index occupies columns 14 to 20 (end exclusive), so a valid record needs at
	 * least 20 characters.
	 */
	static int recMrefElementIdxE = recMrefElementIdxS+6;
	

	int elementIdx;  // element index
	int compositeIdx; // composite index, not read from the record


	public ediMaskref ()
	{
		super ();
		this.elementIdx = 0;
		this.compositeIdx = 0;
		
	}
	
	public ediMaskref (String rec)
	{
		super (rec);
		if (rec.length() < (recMrefElementIdxE))
		{
			Datamasker.processErrors ("Invalid EDI maskref record - " + rec);
			Datamasker.processOutputs ("Invalid EDI maskref record - " + rec);    // for abend
			System.exit (1);
		}
		
		// Blanks around the field are trimmed before parsing, so "    42" gives 42, while an
		// all-blank field fails and exits.
		String elementIdxString = rec.substring (recMrefElementIdxS, recMrefElementIdxE).trim();
		
		
		// populate class attributes

		try
		{
			this.elementIdx = Integer.parseInt (elementIdxString);
		}
		catch (Exception ex)
		{
			Datamasker.processOutputs ("Invalid EDI definition, elementIdx not an integer-" + rec);
			Datamasker.processErrors ("Invalid EDI definition, elementIdx not an integer-" + rec);    // for abend
			System.exit (1);
	
		}
		
		this.compositeIdx = 0; // not part of the maskref record
		
		
	}
	
 	public String toString ()
	{
			
			String result = "";
			
			result = super.toString() ;
			
			DecimalFormat df = new DecimalFormat("#######");



			
			result = result + " elementIdx=" + df.format (elementIdx);
			
			result = result + " compositeIdx=" + df.format (compositeIdx);

			return result;

	}
	

}
