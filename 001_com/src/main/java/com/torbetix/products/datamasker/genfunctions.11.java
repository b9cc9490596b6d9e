package com.torbetix.products.datamasker;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Vector;

public class genfunctions {
    
    public static boolean columnContainsTime(String dbms, String coltype)
    {
        if (coltype.compareToIgnoreCase("timestamp")==0)
        {
            if (dbms.compareToIgnoreCase("sql server")==0)
            {
                // timestamp holds no time for SQL Server
                return false;
            }
            else
                return true;
        }
        else if (coltype.compareToIgnoreCase("date")==0)
        {
            if (dbms.compareToIgnoreCase("teradata")==0 || dbms.compareToIgnoreCase("ingres")==0)
                // date holds no time for teradata & ingres
                    return false;
            else
                // date holds time for all other dbmses
                return true;
        }
        else if (coltype.compareToIgnoreCase("datetime")==0 || coltype.compareToIgnoreCase("smalldatetime")==0)
        {
          return true;
        } 
        else
        {
          // Catches compound types that contain "timestamp". The exact "timestamp" type was
          // already handled above, so the SQL Server exception applies only to that exact name.
          if (coltype.toLowerCase().indexOf("timestamp")>-1)
          {
            return true;
          }
                
          if (coltype.compareToIgnoreCase("time")==0)
            return true;
          else
            return false;
        }
    }   
    public static void methodNameDiags(String diagText, boolean reportMemory)
    {
       // Element [1] of the stack trace is the caller of this method, so the caller's name goes
       // into the message.
       Datamasker.processOutputs(new Exception().getStackTrace()[1].getMethodName() + " " + diagText);
       if (reportMemory)
       {
           printMemory();
       }
    }   
    public static void methodNameDiags(String diagText)
    {
       Datamasker.processOutputs(diagText + " - Starting method:" +new Exception().getStackTrace()[1].getMethodName());
    }
    public static void printMemory()
    {
        NumberFormat format = NumberFormat.getInstance();

        Runtime runtime = Runtime.getRuntime();
        long freeMemory = runtime.freeMemory();

        Datamasker.processOutputs("freememory=" + format.format(freeMemory / 1024)+ "k");
    }
    public static void checkMemory()
    {
        Runtime runtime = Runtime.getRuntime();
        long freeMemory = runtime.freeMemory();
        // A negative minfreememory marks "not yet sampled". After that it only ever moves down,
        // keeping the lowest free memory seen.
        if (Datamasker.minfreememory < 0)
        {
            Datamasker.minfreememory = freeMemory;
        }
        else
        {
            if (freeMemory < Datamasker.minfreememory)
            {
                Datamasker.minfreememory = freeMemory;                
            }
        }
    }
    /**
     * startPos is 1-based. A null mask returns null and an empty mask returns "". A startPos or
     * length below 1 returns the value unchanged, with null becoming "".
     */
    public static String isrtSubstrFromMaskValue(int startPos, int substrLength, Object columnValue, Object maskValue)
    {
        String result = null;
        String columnString = "";
        String maskString = "";
        
        if (maskValue==null)
            return null;
        else
            maskString = maskValue.toString();
        
        result = "";
        if (maskString.length()<1)
            return result;
        
        if (columnValue!=null)
            columnString = columnValue.toString();
        else
            columnString = "";
        
        if (startPos<1 || substrLength<1)
        {
            result = columnString;
            return result;
        }
        // A mask shorter than the window is padded with trailing spaces, so "X" with length 2
        // becomes "X ".
        while (maskString.length()<substrLength)
            maskString = maskString + " ";
        int tempStartPos = startPos -1;
        // Pads the value to at least startPos-1+length-1 characters so that substring(0,
        // tempStartPos) below cannot run past the end. For value "AB", startPos 3, length 2, the
        // value becomes "AB " and the result is "ABXY".
        while (columnString.length()<(tempStartPos+substrLength-1))
        {
            columnString = columnString + " ";
        }
        int maskStrLength = Math.min(columnString.length(), tempStartPos+substrLength);
        // Worked example: value "ABCDEFG", startPos 3, length 2, mask "XY" gives "AB" + "XY" +
        // "EFG" = "ABXYEFG". If the value is too short, the result can be longer than the original
        // value.
        result = columnString.substring(0,tempStartPos)+maskString.substring(0,substrLength);
        while (result.length()<maskStrLength)
            result = result+" ";
        if (maskStrLength<=columnString.length())
        {
            result = result + columnString.substring(maskStrLength);
        }
        return result;
        
    }
    public static void countMultiFunctions(Vector maps)
    {
        for (int i = 0; i < maps.size(); i++)
        {
            String firstColumn = "";
            int functioncount = 1;
            boolean firstUsesSubstr = false;
            columnMap firstMap;
            firstMap = (columnMap) maps.get(i);
            firstColumn = firstMap.column;
            if (firstMap.substrstart>0)
            {
                firstUsesSubstr = true;
            }
            if (firstUsesSubstr)
            {
                // Only adjacent entries count: the first entry that uses no substring or names
                // another column (compared ignoring case) ends the group.
                for (int j=i+1;j<maps.size();j++)
                {
                    String otherColumn = "";
                    columnMap otherMap = (columnMap) maps.get(j);
                    otherColumn = otherMap.column;
                    boolean otherUsesSubstr = false;
                    if (otherMap.substrstart>0)
                    {
                        otherUsesSubstr = true;
                    }
                    if (otherUsesSubstr && firstColumn.compareToIgnoreCase(otherColumn)==0)
                        functioncount = functioncount + 1;
                    else
                        break;   
                }
                // Members of a group are numbered 1..n in list order, and each gets n as its
                // multifunctions count. A lone entry is left untouched.
                if (functioncount>1)
                {
                    int seq = 1;
                    columnMap otherMap;
                    firstMap.functionno = seq++;
                    firstMap.multifunctions = functioncount;
                    for (int j=i+1;j<i+functioncount;j++)
                    {
                        otherMap = (columnMap) maps.get(j);
                        otherMap.functionno = seq++;
                        otherMap.multifunctions = functioncount;
                        // Every entry in a group must have the same keepnulls setting as the first
                        // entry, or the run exits with code 1.
                        if (otherMap.keepnulls.compareToIgnoreCase(firstMap.keepnulls)!=0)
                        {
                            Datamasker.processOutputs(Datamasker.formatMessage("m0407-MultiFuncKeepnulls", firstMap.column, firstMap.function));
                            Datamasker.processErrors(Datamasker.formatMessage("m0407-MultiFuncKeepnulls", firstMap.column, firstMap.function));
                            Datamasker.FDMExit(1);
                        }
                    }
                    // Skips past the group so its later members are not treated as new group
                    // starts.
                    i=i+functioncount - 1;
                }
            }
        }
    }
    public static DecimalFormat getDecimalFormat(String num)
    {
        if (num == null)
            return null;
        if (num.length()<1)
            return null;
        int pos;
        String left = "";
        String right = "";
        String leftformat = "";
        String rightformat = "";
        pos = num.indexOf(".");
        if (pos>-1)
        {
            left = num.substring(0,pos);
            right = num.substring(pos+1, num.length());
        }
        else
        {
            left = num;
        }
        // One '#' for each character on either side of the dot, so "123.45" gives "###.##" and
        // trailing zeros are not printed.
        for (int x=0;x<left.length();x++)
            leftformat = leftformat + "#";
        for (int x=0;x<right.length();x++)
            rightformat = rightformat + "#";
        String format = leftformat;
        if (rightformat.length()>0)
            format = format + "." + rightformat;

        DecimalFormat df = new DecimalFormat(format);
        return df;
    }
    public static DecimalFormat getDecimalFormat(String num, int precision)
    {
        if (num == null)
            return null;
        if (num.length()<1)
            return null;
        int pos;
        String left = "";
        String right = "";
        String leftformat = "";
        String rightformat = "";
        pos = num.indexOf(".");
        if (pos>-1)
        {
            left = num.substring(0,pos);
            right = num.substring(pos+1, num.length());
        }
        else
        {
            left = num;
        }
        for (int x=0;x<left.length();x++)
            leftformat = leftformat + "#";
        // Uses '0' on the right, so the decimal places are fixed. The total width is then padded
        // with '#' up to precision, plus one for the dot. Example: "12.34" with precision 6 gives
        // "##.00", padded to "####.00".
        for (int x=0;x<right.length();x++)
            rightformat = rightformat + "0";
        String format = leftformat;
        if (rightformat.length()>0)
        {
            format = format + "." + rightformat;
            while (format.length()<precision+1)
                format = "#" + format;
        }
        else
        {
            while (format.length()<precision)
                format = "#" + format;
        }
        DecimalFormat df = new DecimalFormat(format);
        return df;
    }
    static String getUserDirectory()
    {
              String OS = System.getProperty("os.name");
              String cwd = "";
              // On Windows the directory is AppData plus "/Grid-Tools", which is created first.
              // Without AppData it falls back to user.dir.
              if (OS.toLowerCase().indexOf("windows")>-1)
              {
                  cwd = getEnvValue("AppData");
                  if (cwd==null)
                  {
                      System.out.println("error getting value for AppData");
                      System.out.println("Defaulting to current directory");
                      cwd = System.getProperty("user.dir");
                      System.out.println("current directory is " + cwd);
                  }
                  else
                  {
                        createDirectory(cwd+"/Grid-Tools");
                        cwd = cwd + "/Grid-Tools";
                  }
                  
              }
              else
                  cwd = System.getProperty("user.dir");
              
                if (cwd!=null)
                {
                  if (cwd.length()<1)
                      try{cwd = new File("tempfile").getCanonicalPath();}catch(IOException e){}
                }
                else
                      try{cwd = new File("tempfile").getCanonicalPath();}catch(IOException e){}
              cwd = allForwardSlash(cwd);
              cwd = addLastSlash(cwd);
              return cwd;
          
    }   
   public static void memoryReport() {
       List<MemoryPoolMXBean> pools;
       pools = ManagementFactory.getMemoryPoolMXBeans();
       long totalUsedMemory = 0;
        // Adds up the peak usage of each heap pool. The pools may peak at different times, so the
        // total can be more than was ever in use at once.
        for (MemoryPoolMXBean memoryPoolMXBean : pools) {
            if (memoryPoolMXBean.getType() != MemoryType.HEAP) continue;
            long peakUsed = memoryPoolMXBean.getPeakUsage().getUsed();
            totalUsedMemory += peakUsed;
        }
        Runtime runtime = Runtime.getRuntime();
        long allocated = runtime.maxMemory();
        NumberFormat format = NumberFormat.getInstance();  
       // The percentage is measured against maxMemory, not against the current heap size.
       long percentageUsed = (totalUsedMemory * 100L) / allocated;
       Datamasker.processOutputs("\n" + Datamasker.formatMessage("m0250-MemoryAlloc",
               format.format(allocated / 1024L)));
       Datamasker.processOutputs(Datamasker.formatMessage("m0251-MemoryUsed",
               format.format(totalUsedMemory / 1024L), format.format(percentageUsed)));
   }

    public static String getSubstrFromMaskValueWithTrimSpaces(int startPos, int substrLength, Object originalValue) {
        String result = String.valueOf(originalValue);
        String columnString = "";
        String maskString = "";

        if (originalValue!=null)
            columnString = String.valueOf(originalValue);
        else
            columnString = "";
        // With no start, a missing length or one equal to the full length trims the whole value.
        if (startPos < 1 && (substrLength < 1 || substrLength == columnString.length()))
            return columnString.trim();
        if (startPos < 1 && substrLength < columnString.length() )
            startPos = 1;
        // Clamps the length to the value's length. A startPos below 1 is treated as position 1.
        if (substrLength > columnString.length())
            substrLength = columnString.length();

        int tempStartPos = startPos - 1;
        if (tempStartPos < 1)
            tempStartPos = 0;
        if (columnString.length() > tempStartPos) {
            int maskStrLength = Math.min(columnString.length(), tempStartPos + substrLength);
            // Trims only the window: "AB  CD  EF", startPos 3, length 4 gives "ABCD  EF". A start
            // past the end leaves the result as String.valueOf(originalValue).
            maskString = columnString.substring(tempStartPos, maskStrLength).trim();

            result = columnString.substring(0, tempStartPos) + maskString ;
            if (maskStrLength <= columnString.length()) {
                result = result + columnString.substring(maskStrLength);
            }

        }

        return result;

    }

}
