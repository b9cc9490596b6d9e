/*
 * Parses an element record. After the common fields it reads position in segment, maximum and
 * minimum size, EDI data type, date format, precision, scale and a part-of-composite flag from
 * fixed columns 89–123. It then derives maskingDataType, the type handed to masking, from the EDI
 * data type, and may overwrite precision, scale and dateFormat while doing so. mapIdx and refIdx
 * are set to -1 and 0 at the end of parsing, and toString prints them only when they differ from
 * those values.
 */
package com.torbetix.products.datamasker;

import java.text.DecimalFormat;

/*----------------------------------------------------------------
 *
 * ediElement
 *   contains no children
 *   and is child for:
 *     Segment Composite
 *
 *----------------------------------------------------------------
 */
public class ediElement extends ediChild
{

  int maxSize;       // size
  int minSize;
  String dataType;
  String dateFormat;
  int scale;
  int precision;
  String maskingDataType;     // type we pass to masking, eg. just decimal, integer or varchar
  boolean partOfComposite;
  int seqInSeg;      // location within segment of the element (for organization only)
  /**
   * A mapIdx of -1 marks no map entry; toString shows it only when it is 0 or more.
   */
  int mapIdx;        // if mask or maskref set up here where in map to find this value
  int refIdx;        // index in reference table to link to 
  
  static int recElemSeqInSegS = 89;
  static int recElemSeqInSegE = 95;
  static int recElemMaxSizeS = 95;
  static int recElemMaxSizeE = 101;
  static int recElemMinSizeS = 101;
  static int recElemMinSizeE = 107;
  static int recElemDatatypeS = 107;
  static int recElemDatatypeE = 109;
  static int recElemDateFormatS = 109;
  static int recElemDateFormatE = 119;
  static int recElemPrecisionS = 119;
  static int recElemPrecisionE = 121;
  static int recElemScaleS = 121;
  static int recElemScaleE = 123;
  static int recElemPartCompS = 123;
  /**
   * The flag is the single character at 123, so an element record must be at least 124 characters
   * long.
   */
  static int recElemPartCompE = 124;
  
  public ediElement()
  {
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
  
  public ediElement(String record)
  {
    
    super(record);    // get the common stuff loaded
    
    String seqInSegString;
    String maxSizeString;
    String minSizeString;
    String datatypeString;
    String dateFormatString;
    String scaleString;
    String precisionString;
    String partCompString;
  
    if(record.length() < 124)
    {
      Datamasker.processErrors("Invalid EDI element record - " + record);
      Datamasker.processOutputs("Invalid EDI element record - " + record);
      System.exit(1);
    }
    seqInSegString = record.substring(recElemSeqInSegS,recElemSeqInSegE).trim();
    maxSizeString = record.substring(recElemMaxSizeS,recElemMaxSizeE).trim();
    minSizeString = record.substring(recElemMinSizeS,recElemMinSizeE).trim();
    datatypeString = record.substring(recElemDatatypeS,recElemDatatypeE).trim();
    dateFormatString = record.substring(recElemDateFormatS,recElemDateFormatE).trim();
    precisionString = record.substring(recElemPrecisionS,recElemPrecisionE).trim();
    scaleString = record.substring(recElemScaleS,recElemScaleE).trim();
    // The flag is not trimmed because it is a single character. It is upper-cased, so y or Y marks
    // the element as part of a composite; anything else, including a blank, gives false.
    partCompString = record.substring(recElemPartCompS,recElemPartCompE).toUpperCase();
    try
    {
      maxSize = Integer.parseInt(maxSizeString);
    }
    catch(Exception ex)
    {
      Datamasker.processOutputs("Invalid EDI definition, maxSize not an integer-" + record);
      Datamasker.processErrors("Invalid EDI definition, maxSize not an integer-" + record);
      System.exit(1);
    }
    try
    {
      minSize = Integer.parseInt(minSizeString);
    }
    catch(Exception ex)
    {
      Datamasker.processOutputs("Invalid EDI definition, minSize not an integer-" + record);
      Datamasker.processErrors("Invalid EDI definition, minSize not an integer-" + record);
      System.exit(1);
    }
    try
    {
      // Scale and precision parsed here are replaced below when the data type is R or starts with
      // N.
      scale = Integer.parseInt(scaleString);
    }
    catch(Exception ex)
    {
      Datamasker.processOutputs("Invalid EDI definition, scale not an integer-" + record);
      Datamasker.processErrors("Invalid EDI definition, scale not an integer-" + record);
      System.exit(1);
    }
    try
    {
      precision = Integer.parseInt(precisionString);
    }
    catch(Exception ex)
    {
      Datamasker.processOutputs("Invalid EDI definition, precision not an integer-" + record);
      Datamasker.processErrors("Invalid EDI definition, precision not an integer-" + record);
      System.exit(1);
    }
    try
    {
      seqInSeg = Integer.parseInt(seqInSegString);
    }
    catch(Exception ex)
    {
      Datamasker.processOutputs("Invalid EDI definition, seqInSeg not an integer-" + record);
      Datamasker.processErrors("Invalid EDI definition, seqInSeg not an integer-" + record);
      System.exit(1);
    }

    
    if(partCompString.compareTo("Y") == 0) partOfComposite = true;
    else partOfComposite = false;
    
    dataType = datatypeString;  
    dateFormat = dateFormatString;
    
    // for datamasker, create the masking data type
    maskingDataType = "varchar";    //  all the default options are here
    if (dataType.compareTo("DT") == 0)
    {
      // An explicit date format in the record wins. A blank one defaults by size: maxSize 6 gives
      // YYMMDD, and any other size, such as 8, gives YYYYMMDD.
      if(dateFormat.length() < 1)
      {
        // default date format by field size
        if(maxSize == 6)
        {
          dateFormat = "YYMMDD";
        }
        else
        {
          dateFormat = "YYYYMMDD";
        }
      }
    }
    else
    {
      if(dataType.compareTo("R") == 0)
      {
        // R becomes decimal, with precision taken from maxSize rather than the record's precision
        // column; scale keeps its parsed value.
        maskingDataType = "decimal";
        precision = maxSize;
      }
      else 
      {
        // Any type beginning with N counts as numeric, and precision again comes from maxSize.
        if(dataType.startsWith("N"))
        {
          maskingDataType = "integer";
          precision = maxSize;
          if(dataType.length() > 1)
          {
            // digit after N gives the scale; non-zero scale means decimal
            String scaleDigit = dataType.substring(1);
            // The text after the N replaces the parsed scale. For example, N2 with maxSize 8 gives
            // decimal, precision 8, scale 2, while N0 gives integer with scale 0. A bare N stays
            // integer and keeps the record's scale.
            scale = Integer.parseInt(scaleDigit);
            if(scale != 0)
            {
              maskingDataType = "decimal";
            }
            else
            {
              maskingDataType = "integer";
            }
          }
          else
          {
            maskingDataType = "integer";
          }
        }
        else 
        {
          if(dataType.compareTo("TM") == 0)
          {
            // TM with a blank format defaults to HHmm when maxSize is 4 and to HHmmss for any
            // other size, such as 6.
            if(dateFormat.length() < 1)
            {
              dateFormat = "HHmmss";
              if(maxSize == 4)
              {
                dateFormat = "HHmm";
              }
              else
              {
                dateFormat = "HHmmss";
              }
            }
          }
        }
      }
    }
    
      
    mapIdx = -1;
    refIdx = 0;
  }
  
  // dump it
  public String toString()
  {
    String result = "";
    
    // first get the superclass to do its thing
    result = super.toString();
    
    DecimalFormat df = new DecimalFormat("#####");
    result = result + " seqInSeg=" + df.format(seqInSeg);
    result = result + " maxSize=" + df.format(maxSize);
    result = result + " minSize=" + df.format(minSize);
    result = result + " dataType=" + dataType + " " + maskingDataType;
    if(dateFormat.length() > 0) result = result + " dateFormat=" + dateFormat;
    // Precision and scale appear together only if either is positive, printed as
    // (precision,scale), e.g. (8,2).
    if(scale > 0 || precision > 0)
    {
      df = new DecimalFormat("##");
      result = result + " precision/scale=(" + df.format(precision) + "," + df.format(scale) + ")";
    }
    if(partOfComposite) result = result + " partOfComposite";
    if(mapIdx >= 0) 
    {
      df = new DecimalFormat("####");
      result = result + " mapIdx=" + df.format(mapIdx);
    }
    if(refIdx > 0) 
    {
      df = new DecimalFormat("####");
      result = result + " refIdx=" + df.format(refIdx);
    }
    return result;
  }


}
