package com.torbetix.products.datamasker;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.InvalidJsonException;
import com.jayway.jsonpath.InvalidPathException;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.internal.JsonFormatter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Static helpers for masking generated data; processJSON masks values inside a JSON document, one
 * column map at a time.
 */
public class genfunctions {


/*
 || Masks the values found at each column map's JSON path in the given JSON data
 |+--------------------------------------------------------------------------*/

 public static String processJSON(HashMap<Integer,String> seedlist,
                                  String JSONdata,Vector columnMaps,boolean doAudit
                                  ,String table,String column,String keyvals
                                  ,ArrayList replacelist) {

    // JSON functions we dont yet support
    List<String> unsupportedFunctions= Arrays.asList("RANDLOV1" ,"HASHLOV1" ,"SEQLOV1" ,"SHUFFLE" ,"SQLFUNCTION");

    if (JSONdata==null)
       return null;
    ResultSet results=null;
    String rd_ref_value="";
    String rd_ref_value2="";
    String rd_ref_value3="";
    String rd_ref_value4="";
    String rd_ref_value5="";
    String rd_ref_value6="";
    String rd_ref_value7="";
    String rd_ref_value8="";
    String rd_ref_value9="";
    int rd_index=0;
    String oldtempparm1="";
    boolean firstxmlreportwrite=true;
    String dateformat="";
    int substrstart=0;
    int substrlength=0;

    // cross reference variables
    String xrefident="";

    String keepnulls="Y";
    int seedListIndex=0;
    String fromOccurance="";
    String toOccurance="";
    String occurOrig="";
    // loop through every item in the columnmaps vector
    for(int p=0;p<columnMaps.size();p++) {
      columnMap tempmap=(columnMap)columnMaps.get(p);
      String tempcolumn=tempmap.column;
      String tempfunction=tempmap.function;

      if (unsupportedFunctions.contains(tempfunction)) {
         Datamasker.processOutputs("Function "+tempfunction+" not supported for JSON masking");
         Datamasker.processErrors("Function "+tempfunction+" not supported for JSON masking");
         Datamasker.FDMExit(1);
         }
      String tempparm1=tempmap.parm1;
      String tempparm2=tempmap.parm2;
      String tempparm3=tempmap.parm3;
      String tempparm4=tempmap.parm4;
      String tempxpath=tempmap.xpath;
      String tempkeepnulls=tempmap.keepnulls;
      substrstart=tempmap.substrstart;
      substrlength=tempmap.substrlength;
      String substrtoken="";
      String encoding="";
      xrefident=tempmap.crossrefdent;
      String valRandlovID="";
      dateformat=tempmap.dateformat;
      HashMap<Integer,String> templist=tempmap.seedlist;
      boolean multipart=false;
      boolean ignore=false;
      if (tempfunction.equalsIgnoreCase("IGNORE"))
         ignore=true;

      // build a configuration that returns path lists
      Configuration conf2=Configuration.builder().options(Option.AS_PATH_LIST).build();
      fromOccurance=tempmap.from_occurance;
      toOccurance=tempmap.to_occurance;

      if (tempfunction.equalsIgnoreCase("RANDLOV")||tempfunction.equalsIgnoreCase("SEQLOV")) {
         // if parm1 has three or more parts then it is a multipart data set
         // if parm2 has anything then it is multipart as well
         // and keep nulls is set to N
         int pos=tempparm1.lastIndexOf(".");
         if (pos>0) {
            String temp=tempparm1.substring(0,pos);
            pos=temp.indexOf(".");
            if (pos >0)
               multipart=true;
         }
         if (!multipart&&tempparm2.length()>0) {
            multipart=true;
            // Once set here, keepnulls stays "N" for every remaining column map.
            keepnulls="N";
         }
      }
      // reset the seed list index when the seed name changes
      if (!multipart&& oldtempparm1.length()>0 && !tempparm1.equalsIgnoreCase(oldtempparm1))
         seedListIndex=-1;

      List<String> pathList=new ArrayList<String>();
      if (tempxpath.length()>0) {
         // A bad path or bad JSON is only reported when diags is above zero; pathList then stays
         // empty and this column map changes nothing.
         try {
          // AS_PATH_LIST turns the expression into one concrete path per match, so each matched
          // value can be read and replaced on its own.
          pathList=JsonPath.using(conf2).parse(JSONdata).read(tempxpath);
         } catch (InvalidPathException ex) {
            if (Datamasker.diags>0) {
               Datamasker.processOutputs("Error processing JSON data for table "+ table + " and column "+column+" using JSON Path:"+tempxpath);
               Datamasker.processOutputs("#05 "+ex.getMessage());
               Datamasker.processOutputs("key="+keyvals);
               }
         } catch (InvalidJsonException ex) {
            if (Datamasker.diags>0) {
               Datamasker.processOutputs("Error processing JSON data for table "+ table + " and column "+column+" using JSON Path:"+tempxpath);
               Datamasker.processOutputs("#05 "+ex.getMessage());
               Datamasker.processOutputs("key="+keyvals);
               }
         } catch (Exception ex) {
            if (Datamasker.diags>0) {
               Datamasker.processOutputs("Error processing JSON data for table "+ table + " and column "+column+" using JSON Path:"+tempxpath);
               Datamasker.processOutputs("#05 "+ex.getClass().getCanonicalName()+" - "+ex.getMessage());
               Datamasker.processOutputs("key="+keyvals);
               }
         }
         for (int pa=0;pa<pathList.size();pa++) {
            String path=pathList.get(pa);
            boolean numeric=false;
            boolean isBoolean=false;
            String classname;
            String token="";
            DocumentContext dc = null;
            // The document is parsed again from the current JSONdata for every path, so each
            // replacement builds on the ones already made.
            dc = JsonPath.parse(JSONdata);
            Object tok=dc.read(path);
            boolean tokenisnull=false;

            // A JSON null with keepnulls "Y" is written back as null, whatever the masking
            // function returns.
            if (tok==null) {
              if (tempkeepnulls.equalsIgnoreCase("Y")) {
                 tokenisnull=true;
                 }
               } else {
                 Class tokenClass=tok.getClass();
                 classname=tokenClass.getName();
                 token=tok.toString();
                 isBoolean=classname.equalsIgnoreCase("java.lang.Boolean");
                 // Any direct subclass of Number counts as numeric, so the masked text is
                 // converted back to a number below.
                 numeric=tok.getClass().getSuperclass().equals(Number.class);
            }



            // With blanksAsNulls, a blank value is left untouched when nulls are kept.
            if (tempkeepnulls.equalsIgnoreCase("Y")&&
             Datamasker.blanksAsNulls&&
               (token!=null&&token.toString().trim().length()<1)) {
              continue;
            }

         // if substr we only want to manipulate a portion of the value
         if (substrstart>0) {
             substrtoken="";
             if (token!=null)
                substrtoken=token;
             String tempval="";
             int k;

             tempval=token;
             if (tempval==null)
                tempval="";
             // substrstart is 1-based. For "ABCDEFG" with start 3 and length 4 this gives "CDEF".
             // For "ABCD" it gives "CD", padded to "CD~~". A value shorter than the start becomes
             // all "~".
             int j=substrstart-1;
             if (tempval.length()>j) {
                   k=j+substrlength;
                   k=Math.min(k,tempval.length());
                   tempval=tempval.substring(j,k);
                } else {
                   tempval="~";
                }
             while (tempval.length()<substrlength)
                  tempval=tempval+"~";
             token=tempval;
         }

         if (tempfunction.equalsIgnoreCase("SEQLOV")) {
               // The sequence is created once, counting from 1 up to the seed list size, and its
               // current number becomes the seed index.
               if (!Datamasker.sequenceexists(Datamasker.sequenceName(table+tempxpath,tempparm1,tempparm4))) {
                 intColumnSequence temp=new intColumnSequence(Datamasker.sequenceName(tempxpath,tempparm1,tempparm4),1,templist.size());
                 Datamasker.columnsequences.addElement(temp);
            }
            if (tempfunction.equalsIgnoreCase("SEQLOV")) {
                   intColumnSequence temp=Datamasker.getSequence(Datamasker.sequenceName(tempxpath,tempparm1,tempparm4));
                   seedListIndex=temp.seqnumber;
            }
         }

            if (multipart && tempfunction.equalsIgnoreCase("RANDLOV")&& templist!=null) {
              int size=templist.size();
              if (size<1) {
                 Datamasker.processOutputs("No entries for seed data category " + tempparm1);
                 Datamasker.FDMExit(1);
              }
              // if seedlist index exists don't overwrite it
              if (seedListIndex<1)
                 seedListIndex=randfunctions.getINTRANGE(0,templist.size()-1);
            }
            if (!multipart&& tempfunction.equalsIgnoreCase("RANDLOV")&& templist!=null) {
              int size=templist.size();
              if (size<1) {
                 Datamasker.processOutputs("No entries for seed data category " + tempparm1);
                 Datamasker.FDMExit(1);
              }
              // A non-multipart pick is from 1 to size, unlike the 0-based multipart range.
              seedListIndex=randfunctions.getINTRANGE(1,size);
            }
            if (fromOccurance.length()>0||toOccurance.length()>0) {
               occurOrig=token;
               int start=getOcurrance(token,fromOccurance);
               int end=getOcurrance(token,toOccurance);
               // With no end occurrence, the masked part runs to the end of the value.
               if (end<1)
                   end=token.length();
               if (start>end) {
                   Datamasker.processErrors("mask to occurrence from number cannot be greater than to number");
                   Datamasker.processOutputs("mask to occurrence from number cannot be greater than to number");
                   Datamasker.processOutputs("From Occurence:"+fromOccurance);
                   Datamasker.processOutputs("To Occurence:"+toOccurance);
                   Datamasker.FDMExit(1);
               }
               // Only the text between the two occurrences is masked; occurOrig keeps the full
               // value so it can be rebuilt afterwards.
               token=token.substring(start+1,end);
             }
            Object masked = Datamasker.resolveFunction(tempfunction,tempparm1,tempparm2,tempparm3,tempparm4,keepnulls,
                  dateformat,templist,token,10,
                  "varchar","jsonfile",replacelist,0,"","",
                  "",1,xrefident, "",null,seedListIndex,multipart,
                  valRandlovID,"",false,tempmap.substrstart,tempmap.substrlength,
                  null,null,results,null, null);
            if (tempfunction.equalsIgnoreCase("SEQLOV")) {
               // The sequence only advances when the path matched more than once, and it wraps
               // after the seed size: with 3 seeds it gives 1, 2, 3, 1.
               if (pathList.size()>1) {
                  for(int v=0;v<Datamasker.columnsequences.size();v++) {
                     intColumnSequence temp=(intColumnSequence)Datamasker.columnsequences.elementAt(v);
                     if (temp.colname.equalsIgnoreCase(Datamasker.sequenceName(tempxpath,tempparm1,tempparm4))) {
                         temp.seqnumber+=1;
                         if (temp.seqnumber>temp.seedsize) temp.seqnumber=1;
                         Datamasker.columnsequences.setElementAt(temp,v);
                        }
                     }
               }
            }

         if (xrefident.length()>0) {
            boolean callxref=true;
            // An empty value goes to the cross reference as null.
            if (token.length()<1)
               token=null;
            // A value wider than the cross reference column skips the lookup and keeps its masked
            // value.
            if (token!=null&&token.length()>Datamasker.rx_old_length) {
               Datamasker.processOutputs("Cross reference ignored at path "+tempxpath);
               Datamasker.processOutputs("Unmasked data too wide for cross reference column");
               callxref=false;
            }
            if (callxref) {
              if (masked!=null) {
                 masked=Datamasker.getXref(token,masked.toString(),xrefident,"",
                      keepnulls,"jsonfile",ignore,
                        tempparm1,"","",false,"");
              } else {
                 // A null mask is passed as the "<NULL>" marker and turned back into null below.
                 masked=Datamasker.getXref(token,"<NULL>",xrefident,"",
                       keepnulls,"jsonfile",ignore,
                        tempparm1,"","",false,"");
                 if (masked!=null&&masked.toString().equalsIgnoreCase("<NULL>"))
                  masked=null;
               }
            }
         }
         // From here on masked is never null, so toString() calls cannot fail.
         if (masked==null)
            masked="";
         if (substrstart>0) {
            if (!tempfunction.equalsIgnoreCase("TRIM")) {
              // The masked part is put back into the full original value, so the characters
              // outside the substring stay unchanged.
              masked=isrtSubstrFromMaskValue(substrstart,substrlength,substrtoken,masked);
            } else {
              masked=getSubstrFromMaskValueWithTrimSpaces(substrstart,substrlength,substrtoken);
            }
            // token goes back to the full original value so the audit records it rather than the
            // substring.
            token=substrtoken;
         }
         if (fromOccurance.length()>0||toOccurance.length()>0) {
            boolean processedOccurance=false;
            if (occurOrig.length()>0) {
               int start=getOcurrance(occurOrig,fromOccurance);
               // If an occurrence that was asked for is not found, the original value is kept
               // unmasked.
               if (fromOccurance.length()>0&&start<0) {
                  masked=occurOrig;
                  processedOccurance=true;
               }
               int end=getOcurrance(occurOrig,toOccurance);
               if (end<0) {
                  if (toOccurance.length()>0) {
                     masked=occurOrig;
                     processedOccurance=true;
                  } else {
                     end=occurOrig.length();
                  }
               }
               if (!processedOccurance)
                  masked=replaceOccurance(occurOrig,start+1,end,masked.toString());
            }
         }
         if (doAudit) {
            String oldvalue="";
            String newvalue="";
            if (token!=null) {
              oldvalue=token;
              if (fromOccurance.length()>0||toOccurance.length()>0)
                oldvalue=occurOrig;
            }
            newvalue=masked.toString();
            // Each audit line holds the table, two empty fields, the column, the path, and then
            // the function, old value and new value in quotes, ending in CRLF.
            Datamasker.filef.appendFile(Datamasker.auditfile,table+",,,"+column+","+tempxpath+","+
              "\""+tempfunction+"\",\""+oldvalue+"\",\""+newvalue+"\""+"\r\n");
         }

         DocumentContext context=null;
         if (tokenisnull) {
           context = dc.set(path, null);
          } else {
            // A boolean is written back as a JSON boolean only when the masked text is "true" or
            // "false".
            if (isBoolean) {
               if (masked.toString().equalsIgnoreCase("true"))
               context = dc.set(path, true);
               if (masked.toString().equalsIgnoreCase("false"))
                  context = dc.set(path, false);
            }
            if (numeric) {
              boolean converted=true;
              // A dot after the first character gives a Double, otherwise an Integer: "12.5"
              // becomes 12.5 and "42" becomes 42. If conversion fails, the text is written as a
              // string.
              if (masked.toString().indexOf(".")>0) {
                Double d=0.0;
                try {
                  d=new Double(masked.toString());
                  } catch (NumberFormatException ex) {
                      Datamasker.processOutputs("error coverting numeric value:"+masked.toString());
                      Datamasker.processErrors("error coverting numeric value:"+masked.toString());
                      converted=false;
                  }
                  if (converted)
                     context = dc.set(path, d);
                } else {
                  Integer i=0;
                  try {
                  i= new Integer(masked.toString());
                  } catch (NumberFormatException ex) {
                      Datamasker.processOutputs("error coverting numeric value:"+masked.toString());
                      Datamasker.processErrors("error coverting numeric value:"+masked.toString());
                      converted=false;
                  }
                  if (converted)
                     context = dc.set(path, i);
                }
                if (!converted)
                   context = dc.set(path, masked);
            }
            if (!numeric&&!isBoolean)
               context = dc.set(path, masked);
          }
          // JSONdata takes the updated text, so later paths and later column maps work on the
          // values masked so far.
          JSONdata=context.jsonString();
      }
      // This seed name is remembered so the seed index is reset when the next map uses a different
      // one.
      oldtempparm1=tempparm1;
    }
  }

  // Pretty printing is done once, after all column maps have been applied.
  if (Datamasker.PRETTYPRINT) {
     JsonFormatter fm=new JsonFormatter();
     JSONdata=fm.prettyPrint(JSONdata);
    }
  return JSONdata;
 }

}
