/*
 * Parses the header record of an EDI definition. It adds a version string from columns 89–101 and
 * a timestamp string from 102–121, both trimmed and kept as text with no format check.
 */
package com.torbetix.products.datamasker;

/*----------------------------------------------------------------
 * 
 * ediHeader 
 *   contains no records
 *
 *---------------------------------------------------------------------
 */
public class ediHeader extends ediChild
{

  String version;
  String timestamp;
  
  static int recHeadVersionS = 89;
  static int recHeadVersionE = 102;
  static int recHeadTimestampS = 102;
  static int recHeadTimestampE = 122;
  
  public ediHeader()
  {
    version = "";
    timestamp = "";
  }
  
  public ediHeader(String record)
  {
    
    super(record);    // get the common stuff loaded
    
    String versionString;
    String timestampString;
    
    // A header must be at least 122 characters long to hold the full timestamp slot; a shorter
    // line ends the program with status 1.
    if(record.length() < 122)
    {
      Datamasker.processErrors("Invalid EDI header record - " + record);
      Datamasker.processOutputs("Invalid EDI header record - " + record);
      System.exit(1);
    }
    versionString = record.substring(recHeadVersionS,recHeadVersionE).trim();
    timestampString = record.substring(recHeadTimestampS,recHeadTimestampE).trim();
    
    version = versionString;
    timestamp = timestampString;
    
  }
  
  // dump it
  public String toString()
  {
    String result = "";
    
    // first get the superclass to do its thing
    result = super.toString();
    
    // Version and timestamp are appended as name=value pairs after the common line built by the
    // base toString.
    result = result + " version=" + version;
    result = result + " timestamp=" + timestamp;
    
    return result;
  }

}
