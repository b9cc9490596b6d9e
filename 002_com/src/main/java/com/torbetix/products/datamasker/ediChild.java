/*
 * Parses one fixed-width line of an EDI definition into the fields every record shares: sequence,
 * nesting level, record type, requirement flag, ID and name. The string constructor cuts fields at
 * offsets held in ediUtils and maps the four-letter type code to a Datamasker type constant. The
 * composite, element, header and loop subclasses call it first, then read their own columns from
 * position 89 on. A malformed record is reported through Datamasker.processErrors and
 * processOutputs and ends the program with exit status 1 rather than throwing. toString renders
 * the record as one indented line.
 */
package com.torbetix.products.datamasker;

import java.text.DecimalFormat;

/*----------------------------------------------------------------
 *
 * ediChild
 *   contains following record(s)
 *     RULE VALS MASK MREF
 *   and is parent for following record(s):
 *     Element(s)
 *
 *----------------------------------------------------------------
 */
public class ediChild 
{
  int level;
  int seq;        // seq in overall file
  int type;
  String ID;
  String name;
  String usrRequirement;

  
  // constructor with no specifics
  public ediChild()
  {
    level = 0;
    seq = 0;
    type = 0;
    ID = "";
    name = "";
    usrRequirement = "";
  }
  
  // constructor with data in input string
  public ediChild(String record)
  {
    String seqString;
    String levelString;
    String typeString;
    String iString;
    
    // At least 19 characters are needed before sequence, level, type and requirement are cut from
    // their ediUtils positions; a shorter line ends the program.
    if(record.length() < 19)
    {
      Datamasker.processErrors("Invalid EDI record - " + record);
      Datamasker.processOutputs("Invalid EDI record - " + record);
      System.exit(1);
    }
    seqString = record.substring(ediUtils.recSequenceS,ediUtils.recSequenceE);
    levelString = record.substring(ediUtils.recLevelS,ediUtils.recLevelE);
    // Upper-casing lets the code match in any case, so "segm" and "SEGM" both give EDI_SEGMENT.
    typeString = record.substring(ediUtils.recTypeS,ediUtils.recTypeE).toUpperCase();
    iString = record.substring(ediUtils.recRequiredS,ediUtils.recRequiredE);
    try
    {
      seq = Integer.parseInt(seqString);
    }
    catch(Exception ex)
    {
      Datamasker.processOutputs("Invalid EDI definition, seq not an integer-" + record);
      Datamasker.processErrors("Invalid EDI definition, seq not an integer-" + record);
      System.exit(1);
    }
    try
    {
      level = Integer.parseInt(levelString);
    }
    catch(Exception ex)
    {
      Datamasker.processOutputs("Invalid EDI definition, level not an integer-" + record);
      Datamasker.processErrors("Invalid EDI definition, level not an integer-" + record);
      System.exit(1);
    }
    // RULE and VALS both map to EDI_RULE. A code matching none of the listed names leaves type at
    // its Java default of 0.
    if(typeString.compareTo("SEGM") == 0)
    {
      type = Datamasker.EDI_SEGMENT;
    }
    else
    {
      if(typeString.compareTo("ELEM") == 0)
      {
        type = Datamasker.EDI_ELEMENT;
      }
      else
      {
        if(typeString.compareTo("LOOP") == 0)
        {
          type = Datamasker.EDI_LOOP;
        }
        else
        {
          if(typeString.compareTo("COMP") == 0)
          {
            type = Datamasker.EDI_COMPOSITE;
          }
          else
          {
            if(typeString.compareTo("RULE") == 0 || typeString.compareTo("VALS") == 0) 
            {
              type = Datamasker.EDI_RULE;
            }
            else
            {
              if(typeString.compareTo("MASK") == 0)
              {
                type = Datamasker.EDI_MASK;
              }
              else
              {
                if(typeString.compareTo("MREF") == 0)
                {
                  type = Datamasker.EDI_MASKREF;
                }
                else
                {
                  if(typeString.compareTo("HEAD") == 0)
                  {
                    type = Datamasker.EDI_HEADER;
                  }
                }
              }
            }
          }
        }
      }
    }
    // Mask and mask-reference records skip the 89-character check. They get empty ID, name and
    // requirement, and the requirement slice already cut is discarded.
    if(type == Datamasker.EDI_MASK || type == Datamasker.EDI_MASKREF)
    {
      ID = "";
      name = "";
      usrRequirement = ""; 
    }
    else
    {
      if(record.length() < 89)
      {
        Datamasker.processErrors("Invalid EDI record - " + record);
        Datamasker.processOutputs("Invalid EDI record - " + record);
        System.exit(1);
      }
  // set up rest of data from record
      ID = record.substring(ediUtils.iDS,ediUtils.iDE).trim();
      name = record.substring(ediUtils.nameS,ediUtils.nameE).trim();
      usrRequirement = iString;
    }
  }

  // dump it
  public String toString()
  {
    String result = "";
    
    // seq is zero-padded to five digits and level to three, so seq 42 at level 3 gives "00042 003
    // ". Larger values print in full, not cut.
    DecimalFormat df = new DecimalFormat("00000");

    result = result + df.format(seq) + " ";

    df = new DecimalFormat("000");
    result = result + df.format(level) + " ";
    
    if(type == Datamasker.EDI_SEGMENT) result = result + "Segm ";
    else {
      if(type == Datamasker.EDI_ELEMENT) result = result + "Elem ";
      else {
        if(type == Datamasker.EDI_COMPOSITE) result = result + "Comp ";
        else {
          if(type == Datamasker.EDI_LOOP) result = result + "Loop ";
          else {
            if(type == Datamasker.EDI_RULE) result = result + "Rule ";
            else {
              if(type == Datamasker.EDI_MASK) result = result + "Mask ";
              else {
                if(type == Datamasker.EDI_MASKREF) result = result + "MRef ";
                else {
                  if(type == Datamasker.EDI_HEADER) result = result + "Head ";
                  else result = result + "???? ";
                }
              }
            }
          }
        }
      }
    }

    // Two spaces per level shift the requirement, ID and quoted name, so a level-2 record is
    // indented four spaces to show nesting.
    for(int j=0;j<level;j++)
    {
      result = result + "  ";
    }
    
    result = result + usrRequirement + " " + ID + " \"" + name.trim() + "\"";
    return result;
  }

}
