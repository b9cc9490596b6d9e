/*
 * Extends the common EDI record parse with the two numbers a composite record holds: its element
 * count from columns 89–94 and its position in the segment from 95–100. Both are trimmed and
 * parsed, and a bad value ends the program with status 1. maskCount and maskRefCount start at
 * zero, and toString prints them only when positive.
 */
package com.torbetix.products.datamasker;

import java.text.DecimalFormat;

/*----------------------------------------------------------------
 *
 * ediComposite
 *   contains following record(s)
 *     Element 
 *   and is parent for following record(s):
 *     RULE/VALS
 *
 *----------------------------------------------------------------
 */
public class ediComposite extends ediChild
{
  int elementCount;
  int seqInSeg;      // location within segment of the composite (for organization only)
  int maskCount;
  int maskRefCount;
  
  /**
   * Start offsets are inclusive and end offsets exclusive. The two six-character slots follow
   * directly after the 89 characters the base constructor requires.
   */
  static int recCompElementCountS = 89;
  static int recCompElementCountE = 95;
  static int recCompSeqInSegS = 95;
  static int recCompSeqInSegE = 101;
  
  public ediComposite()
  {
    elementCount = 0;
    seqInSeg = 0;
    maskCount = 0;
    maskRefCount = 0;
  }
  
  public ediComposite(String record)
  {
    
    super(record);    // get the common stuff loaded
    
    String elementCountString;
    String seqInSegString;
    
    // The base constructor has already demanded 89 characters. A composite needs 101 so both count
    // slots exist; otherwise the program exits.
    if(record.length() < 101)
    {
      Datamasker.processErrors("Invalid EDI composite record - " + record);
      Datamasker.processOutputs("Invalid EDI composite record - " + record);
      System.exit(1);
    }
    elementCountString = record.substring(recCompElementCountS,recCompElementCountE).trim();
    seqInSegString = record.substring(recCompSeqInSegS,recCompSeqInSegE).trim();
    try
    {
      elementCount = Integer.parseInt(elementCountString);
    }
    catch(Exception ex)
    {
      Datamasker.processOutputs("Invalid EDI definition, element count not an integer-" + record);
      Datamasker.processErrors("Invalid EDI definition, element count not an integer-" + record);
      System.exit(1);
    }
    try
    {
      seqInSeg = Integer.parseInt(seqInSegString);
    }
    catch(Exception ex)
    {
      Datamasker.processOutputs("Invalid EDI definition, seq in segment not an integer-" + record);
      Datamasker.processErrors("Invalid EDI definition, seq in segment not an integer-" + record);
      System.exit(1);
    }
    
    maskCount = 0;
    maskRefCount = 0;
  }
  
  // dump it
  public String toString()
  {
    String result = "";
    
    // first get the superclass to do its thing
    result = super.toString();
    
    // The "#####" pattern adds no padding, so an elementCount of 3 prints as 3, unlike the
    // zero-padded seq and level from the base toString.
    DecimalFormat df = new DecimalFormat("#####");
    result = result + " elementCount=" + df.format(elementCount) + " seqInSeg=" + df.format(seqInSeg);   
    if(maskCount > 0) result = result + " maskCount=" + df.format(maskCount);
    if(maskRefCount > 0) result = result + " maskRefCount=" + df.format(maskRefCount);

    return result;
  }


}
