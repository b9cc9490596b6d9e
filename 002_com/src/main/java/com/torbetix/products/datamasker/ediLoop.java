/*
 * Parses a loop record. After the common fields, five six-character numeric slots from column 89
 * to 118 give count, segmentCount, nextSegment, outerLoopRef and innerLoopCount, in that column
 * order. Each slot is trimmed and parsed as an integer. A blank or non-numeric slot is reported
 * with the field's name and ends the program with status 1. Values are stored as read, with no
 * check against each other or against other records. toString appends all five after the common
 * line.
 */
package com.torbetix.products.datamasker;

import java.text.DecimalFormat;

 /*----------------------------------------------------------------
 *
 * ediLoop
 *   contains following record(s)
 *     Segments
 *     
 *   and is parent for following record(s):
 *     Element(s)
 *
 *----------------------------------------------------------------
 */
public class ediLoop extends ediChild
{
  int count;
  int nextSegment;
  int segmentCount;
  int innerLoopCount;    
  int outerLoopRef;
 
  
  /**
   * Offsets are start-inclusive and end-exclusive; the six-character slots run back to back from
   * 89 up to 119.
   */
  static int recLoopCountS = 89;
  static int recLoopCountE = 95;
  static int recLoopSegmentCountS = 95;
  static int recLoopSegmentCountE = 101;
  static int recLoopNextSegmentS = 101;
  static int recLoopNextSegmentE = 107;
  static int recLoopOuterLoopRefS = 107;
  static int recLoopOuterLoopRefE = 113;
  static int recLoopInnerLoopCountS = 113;
  static int recLoopInnerLoopCountE = 119;

  /**
   * Sets four fields to 0 and leaves innerLoopCount at its Java default, which is also 0.
   */
  public ediLoop()
  {
    count = 0;
    nextSegment = 0;
    segmentCount = 0;
    outerLoopRef = 0;
  }
  
  public ediLoop(String record)
  {
    
    super(record);    // get the common stuff loaded
    
    String countString;
    String segmentCountString;
    String nextSegmentString;
    String outerLoopRefString;
    String innerLoopCountString;
  
    // All five slots must be present, so a loop record needs 119 characters, where the base class
    // only demanded 89.
    if(record.length() < 119)
    {
      Datamasker.processErrors("Invalid EDI loop record - " + record);
      Datamasker.processOutputs("Invalid EDI loop record - " + record);
      System.exit(1);
    }
    // Trimming allows numbers padded with spaces inside a slot, so "    12" parses to 12. An
    // all-blank slot trims to empty and fails parseInt.
    countString = record.substring(recLoopCountS,recLoopCountE).trim();
    segmentCountString = record.substring(recLoopSegmentCountS,recLoopSegmentCountE).trim();
    nextSegmentString = record.substring(recLoopNextSegmentS,recLoopNextSegmentE).trim();
    outerLoopRefString = record.substring(recLoopOuterLoopRefS,recLoopOuterLoopRefE).trim();
    innerLoopCountString = record.substring(recLoopInnerLoopCountS,recLoopInnerLoopCountE).trim();
    try
    {
      count = Integer.parseInt(countString);
    }
    catch(Exception ex)
    {
      Datamasker.processOutputs("Invalid EDI definition, count not an integer-" + record);
      Datamasker.processErrors("Invalid EDI definition, count not an integer-" + record);
      System.exit(1);
    }
    try
    {
      segmentCount = Integer.parseInt(segmentCountString);
    }
    catch(Exception ex)
    {
      Datamasker.processOutputs("Invalid EDI definition, segmentCount not an integer-" + record);
      Datamasker.processErrors("Invalid EDI definition, segmentCount not an integer-" + record);
      System.exit(1);
    }
    try
    {
      nextSegment = Integer.parseInt(nextSegmentString);
    }
    catch(Exception ex)
    {
      Datamasker.processOutputs("Invalid EDI definition, nextSegment not an integer-" + record);
      Datamasker.processErrors("Invalid EDI definition, nextSegment not an integer-" + record);
      System.exit(1);
    }
    try
    {
      innerLoopCount = Integer.parseInt(innerLoopCountString);
    }
    catch(Exception ex)
    {
      Datamasker.processOutputs("Invalid EDI definition, innerLoopCount not an integer-" + record);
      Datamasker.processErrors("Invalid EDI definition, innerLoopCount not an integer-" + record);
      System.exit(1);
    }
    try
    {
      innerLoopCount = Integer.parseInt(innerLoopCountString);
    }
    catch(Exception ex)
    {
      Datamasker.processOutputs("Invalid EDI definition, innerLoopCount not an integer-" + record);
      Datamasker.processErrors("Invalid EDI definition, innerLoopCount not an integer-" + record);
      System.exit(1);
    }
    try
    {
      // outerLoopRef is parsed last, even though its slot at 107–112 comes before
      // innerLoopCount's.
      outerLoopRef = Integer.parseInt(outerLoopRefString);
    }
    catch(Exception ex)
    {
      Datamasker.processOutputs("Invalid EDI definition, outerLoopRef not an integer-" + record);
      Datamasker.processErrors("Invalid EDI definition, outerLoopRef not an integer-" + record);
      System.exit(1);
    }
  }

  // dump it
  public String toString()
  {
    String result = "";
    
    // first get the superclass to do its thing
    result = super.toString();
    
    // No padding or grouping is applied, so a count of 12 prints as count=12.
    DecimalFormat df = new DecimalFormat("#####");
    result = result + " count=" + df.format(count);
    result = result + " segmentCount=" + df.format(segmentCount);
    result = result + " nextSegment=" + df.format(nextSegment);
    result = result + " outerLoopRef=" + df.format(outerLoopRef);
    result = result + " innerLoopCount=" + df.format(innerLoopCount);
    return result;
  }

}
