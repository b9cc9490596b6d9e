package com.torbetix.products.datamasker;

import java.text.DecimalFormat;

/*----------------------------------------------------------------
 *
 * ediMask
 *   contains no children
 *   and is child for:
 *     Composite or Element
 *
 *----------------------------------------------------------------
 */
public class ediMask extends ediChild
{

  String      maprow;    // masking map row
  int         elementIdx;   // index of element to apply the mask to
  
  /**
   * Mask records use a short layout: the element index sits at 14–20, and the map row runs from 20
   * to the end of the record.
   */
  static int recMaskElementIdxS = 14;
  static int recMaskElementIdxE = 20;
  static int recMaskMapRowS = 20;
  
  public ediMask()
  {
    maprow = "";
    elementIdx = 0;
  }
  
  public ediMask(String record)
  {
    
    // The base constructor leaves ID, name and requirement empty only when the type field reads
    // MASK or MREF. Any other type still needs 89 characters.
    super(record);    // get the common stuff loaded
    
    String elementIdxString;
    String mapRowString;
    
    // 21 characters leaves at least one character of map row before trimming. The base check only
    // requires 19.
    if(record.length() < 21)
    {
      Datamasker.processErrors("Invalid EDI mask record - " + record);
      Datamasker.processOutputs("Invalid EDI mask record - " + record);
      System.exit(1);
    }
    elementIdxString = record.substring(recMaskElementIdxS,recMaskElementIdxE).trim();
    // There is no fixed end, so the map row can be any length and keeps everything after offset
    // 20.
    mapRowString = record.substring(recMaskMapRowS).trim();
    
    maprow = mapRowString;
    try
    {
      elementIdx = Integer.parseInt(elementIdxString);
    }
    catch(Exception ex)
    {
      Datamasker.processOutputs("Invalid EDI definition, elementIdx not an integer-" + record);
      Datamasker.processErrors("Invalid EDI definition, elementIdx not an integer-" + record);
      System.exit(1);
    }
   
  }
  
  // dump it
  public String toString()
  {
    String result = "";
    
    // first get the superclass to do its thing
    result = super.toString();
    
    DecimalFormat df = new DecimalFormat("#####");
    result = result + " elementIdx=" + df.format(elementIdx) + " maprow=" + maprow; 

    return result;
  }

}
