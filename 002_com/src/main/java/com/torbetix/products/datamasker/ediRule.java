/*
 * Parses a fixed-width rule record into an element index, a composite index and a trailing
 * code-list value, on top of the fields the parent constructor reads, and renders them for
 * display. The length is checked before any slicing, and then each index is parsed in turn. A
 * short record or a non-integer index is reported to the error and output channels, and the
 * process exits with status 1.
 */
package com.torbetix.products.datamasker;

import java.text.DecimalFormat;

public class ediRule extends ediChild
{
	static int recRuleElementIdxS = 89;
	static int recRuleElementIdxE = recRuleElementIdxS+6;
	
	static int recRuleCompositeIdxS = recRuleElementIdxE;
	static int recRuleCompositeIdxE = recRuleCompositeIdxS + 6;

	/**
	 * The value runs from column 101 to the end of the record, so it has no fixed length.
	 */
	static int recRuleValueS = recRuleCompositeIdxE;      


	String value;   // code list value to be validated, no delimitters

	int elementIdx;
	int compositeIdx;   

	public ediRule()
	{
		super ();
		this.value = "";
		this.elementIdx = 0;
		this.compositeIdx = 0;
		
	}
	public ediRule (String rec)
	{
		
		super (rec);
		// At least 102 characters are required, one past the start of the value. A value made only
		// of blanks still passes and trims to empty.
		if (rec.length() < recRuleValueS+1)
		{
			Datamasker.processErrors ("Invalid EDI rule record - " + rec);
			Datamasker.processOutputs ("Invalid EDI rule record - " + rec);    // for abend
			System.exit (1);
		}
		// Both index fields are trimmed, so " 7    " parses to 7. An all-blank field fails to
		// parse and exits.
		String elementIdxString = rec.substring (recRuleElementIdxS, recRuleElementIdxE).trim();
		String compositeIdxString = rec.substring (recRuleCompositeIdxS, recRuleCompositeIdxE).trim();
		String valueString = rec.substring (recRuleValueS).trim();
		this.value = valueString;
		
		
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

		try
		{
			this.compositeIdx = Integer.parseInt (compositeIdxString);
		}
		catch (Exception ex)
		{
			Datamasker.processOutputs ("Invalid EDI definition, compositeIdx not an integer-" + rec);
			Datamasker.processErrors ("Invalid EDI definition, compositeIdx not an integer-" + rec);    // for abend
			System.exit (1);
	
		}
		
		
	}
	public String toString ()
	{
		String result = "";
		
		result = super.toString() ;
		
		result = result + " value=" + this.value;
		
		
		DecimalFormat df = new DecimalFormat("#####");



		
		result = result + " elementIdx=" + df.format (this.elementIdx) + " compositeIdx=" + df.format (this.compositeIdx);


		return result;

	}
}
