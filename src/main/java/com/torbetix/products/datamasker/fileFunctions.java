/*
 * Reads, writes, appends, copies, backs up and deletes files for the masking tool, and turns
 * definition files into fileDef objects made of fixedCol columns. getMultiDefs resolves each
 * comma-separated record name to a definition file and passes it to getDefs. getDefs reads the
 * file through readfile and parses the first line as options and each later line as a column. For
 * multi-record input, getMultiDefs then finds the record type column in each definition.
 * getFixedRowElements, pad and leftpad slice and size fixed-width rows by those column widths.
 * Errors go to Datamasker.processOutputs and processErrors and then Datamasker.FDMExit; the shared
 * state used here is Datamasker.backupdir, diags and maskExcel, and multiRecordFile is set.
 */
package com.torbetix.products.datamasker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The class has no fields, so instances carry no state; createDirectory, backupFile, appendFile
 * and writeLogFile still need an instance, while the rest are static.
 */
public class fileFunctions {
    //create a directory (folder)
    boolean createDirectory(String path)
    {
        // mkdir creates only the last path element, so this returns false when a parent folder is
        // missing; it returns true when anything already exists at the path, even a plain file.
        File directory = new File(path);
        boolean success = true;
        if (!directory.exists()) {
            success = directory.mkdir();
        }
        return success;
    }
    //*********************************************************************************************
    public static boolean writeStringToFileUTF8(String text, String filename)
    //*********************************************************************************************
    {
        BufferedWriter bw = null;
        OutputStreamWriter osw = null;

        File file = new File(filename);
        FileOutputStream fos = null;
        try
        {
            // Opening without append truncates an existing file; if it can't be opened the message
            // is reported and false returns before any writer exists.
            fos = new FileOutputStream(file, false);
        }
        catch (FileNotFoundException e){
            Datamasker.processOutputs(e.getMessage());
            return false;
        }

        try {
            //see if we need to write the BOM (byte order mark).
            //just write it if the file is empty (new file or existing but empty)

            if (file.length() < 1) {
                // The stream was just opened with truncation, so the length is normally zero here
                // and the three UTF-8 byte order mark bytes are written raw, ahead of any encoded
                // text.
                byte[] bom = {(byte) (0xEF), (byte) (0xBB), (byte) (0xBF)};
                fos.write(bom);
            }
            // The encoding writer sits on the same stream, so the BOM stays first; a null text
            // leaves a file that holds only the BOM.
            osw = new OutputStreamWriter(fos, "UTF-8");
            bw = new BufferedWriter(osw);

            if (text != null) {
                bw.write(text);
            }
            // This true only stands if the finally block closes cleanly: closing bw flushes the
            // buffered text, and a failure there returns false instead.
            return true;
        }
        catch (IOException ex)
        {
            Datamasker.processOutputs(ex.getMessage());
            return false;
        }
        finally {
            try {
                // Closing the BufferedWriter closes the chain down to fos, so the following
                // fos.close acts on an already closed stream, which has no effect.
                bw.close();
                fos.close();
            } catch (Exception ex) {
                Datamasker.processOutputs(ex.getMessage());
                return false;
            }
        }
    }
    //*********************************************************************************************
    public static boolean writeStringToFile(String text, String filename)
    //*********************************************************************************************
    {
        // FileWriter uses the platform default charset and overwrites the file, with no BOM,
        // unlike writeStringToFileUTF8.
        File outFile = new File(filename);
        FileWriter out = null;
        try
        {
            out = new FileWriter(outFile);
            out.write(text);
            out.close();
        }
        catch (IOException ex)
        {
            try {
                // On failure the writer is closed only if the constructor succeeded; the
                // m0137-WriteErr message is reported before the exception text.
                if (out != null) out.close();
            } catch (IOException e) { }
            Datamasker.processOutputs(Datamasker.formatMessage("m0137-WriteErr"));
            Datamasker.processOutputs(ex.getMessage());
            return false;
        }
        return true;

    }
    //*********************************************************************************************
    public String backupFile(String  infile, String outfile) throws Exception
    //*********************************************************************************************
    {
        //we are backing up one file before writing to another
        String cwd = genfunctions.getUserDirectory();
        // A null user directory becomes empty, so the default backup path below ends up relative
        // to the working directory.
        if(cwd == null) cwd = "";
        cwd = genfunctions.allForwardSlash(cwd);
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        String DATE_FORMAT = "yyyyMMddHHmmss";

        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        sdf.setTimeZone(TimeZone.getDefault());
        // The stamp is fourteen digits in the default time zone, so two backups of the same name
        // in the same second get the same path and the later copy overwrites the earlier.
        String now = sdf.format(cal.getTime());
        File f1 = new File(infile);
        int pos = 0;
        String extension = "";
        outfile = genfunctions.allForwardSlash(outfile);
        if (outfile.length() > 1)
        {
            // The extension is cut at the last dot only when it is past the first character, so a
            // name like ".cfg" keeps its whole text; for "data/out.csv" extension is ".csv" and
            // outfile becomes "data/out".
            pos = outfile.lastIndexOf(".");
            if (pos > 0)
            {
                extension = outfile.substring(pos, outfile.length());
                outfile = outfile.substring(0,pos);
            }
        }
        // With no backup directory set, only the bare name is kept: "data/out" becomes "out",
        // giving cwd + "FastDataMasker/backups/out." + stamp + ".csv"; otherwise the stamp joins
        // the given path with no dot, as "data/out" + stamp + ".csv".
        if(Datamasker.backupdir.length() < 1)
        {
            pos = outfile.lastIndexOf("/");
            if(pos > 0)
            {
                outfile = outfile.substring(pos + 1, outfile.length());
            }
            outfile = cwd + "FastDataMasker/backups/" + outfile + "." + now + extension;
        }
        else
        {
            //if we have specified the backup directory
            //(full path) just use that
            outfile = outfile + now + extension;
        }

        // The input file is what gets copied; outfile only supplies the name. No folder is created
        // here, so a missing backups folder makes copyFile throw, and that reaches the caller.
        fileFunctions.copyFile(infile, outfile);
        return outfile;

    }
    //******************************************************************************************
    public static void copyFile(String src, String dest) throws IOException
    //******************************************************************************************
    {
        File sourceFile = new File(src); File destFile = new File(dest);
        // The destination is created if absent; opening the output stream below then truncates it,
        // so an existing file is fully replaced.
        if(!destFile.exists())
        {
            destFile.createNewFile();
        }
        FileChannel source = null;
        FileChannel destination = null;
        try
        {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // All bytes from position 0 to the source size are requested in a single transferFrom
            // call.
            destination.transferFrom(source, 0, source.size());
        }
        finally {
            // Both channels are closed in the finally block even when the copy throws; a null
            // check covers a stream that failed to open.
            if(source != null)
            {
                source.close();
            }
            if(destination != null)
            {
                destination.close();
            }
        }
    }


    //*********************************************************************************************
    static boolean fileExists(String file)
    {
        File f = new File(file);
        return f.exists();
    }
    //*********************************************************************************************
    public static void deleteFile(String file)
    //*********************************************************************************************
    {
        //don't use unless this is really a "data" file - if in doubt don't use it
        //this deletes the given file
        if(Datamasker.diags > 1)
        {
            // Diagnostics are written only when Datamasker.diags is above 1.
            genfunctions.methodNameDiags("p1=" + file, false);
        }
        File f = new File(file);
        // The method returns silently, with no message, when the file is missing, isn't writable
        // or is a directory.
        if(!fileExists(file))
        {
            return;
        }
        if(!f.canWrite())
        {
            return;
        }
        if(f.isDirectory())
        {
            return;
        }
        // The result of delete is ignored, so the "file deleted" diagnostic is written even if the
        // delete failed.
        f.delete();
        if(Datamasker.diags > 1)
        {
            genfunctions.methodNameDiags("file deleted", false);
        }
    }
    //*********************************************************************************************
    private static String getValue(String line)
    //*********************************************************************************************
    {
        //takes a line in the format of NULLIND="<null>" or NUMQUOTED=N
        //return what is after the = sign
        if(line == null) return line;
        // For NULLIND="<null>" this returns "<null>" with its quotes; a line with no = or with =
        // in the first position gives "", and null gives null.
        String value = "";
        int equalspos = line.indexOf("=");
        if(equalspos > 0)
        {
            value = line.substring(equalspos + 1, line.length());
        }
        return value.trim();
    }
    //*********************************************************************************************
    //loop through the file to get the details, if we are running with multi record file we want to
    //collect details of the record type etc as well.
    //if we are updating excel rows we don't get rex file details as we don't need them
    public static fileDef getDefs(String recordname, String filename, File filedef, int recordNo)
    //*********************************************************************************************
    {
           String line = "";
           String token = "";
           // The delimiter stays a comma unless DELIM= gives another; because options are split on
           // commas, "DELIM=," leaves the token "DELIM=", which fails the length test, so the
           // comma default holds.
           String delimitter = ",";
           String recTypeField = "";
           String recTypeValue = "";
           String header = "";
           String trailer = "";
           boolean datequoted = false;
           boolean charquoted = false;
           boolean numquoted = false;
           boolean isfixed = false;
           // When no NULLIND option is given, the null indicator defaults to the text null.
           String NULLIND = "null";
           String lineterm = "";
           String sortcol = "";
           String colrow = "";

           // readfile returns null only on a read error, and that case goes to FDMExit; an empty
           // definition file is already handled inside readfile.
           ArrayList lines = readfile(filedef);
           if(lines == null)
               Datamasker.FDMExit(1);
           int pos = 0;
           Vector cols = new Vector();

           for(int x = 0;x<lines.size();x++)
           {
               line = lines.get(x).toString();
               // Only the first line holds options; every later line is a column, so the order of
               // the lines in the file is the order of the columns.
               if(x == 0)
               {
                   //this is the options line which can have either the old options on it, or any of the possible
                   //options for a fixed file
                   String vals[] = line.split(",",0);
                   // Keys are matched anywhere in the uppercased token, but most values are cut at
                   // fixed offsets, so a key must start its token: " SORT=A" matches yet gives
                   // "=A" as the sort column.
                   for(int y = 0;y<vals.length;y++)
                   {
                       token = vals[y];
                       if(token != null && token.length()>0)
                       {
                           // COLUMNROW needs no = to match; getValue returns the trimmed text
                           // after the first =.
                           if(token.toUpperCase().indexOf("COLUMNROW") > -1 )
                           {
                               colrow = getValue(token);
                           }
                           if(token.toUpperCase().indexOf("HEADER=") > -1 )
                           {
                               // For any record after the first, HEADER, SORT and TRAILER are
                               // rejected unless Excel rows are being masked.
                               if(recordNo > 0 && !Datamasker.maskExcel)
                               {
                                   //if this is not the main or only record in this rex file
                                   //firstly check they haven't tried to specifiy other stuff after the record name.
                                   Datamasker.processOutputs(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename) );
                                   Datamasker.processErrors(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename) );
                                   Datamasker.FDMExit(1);
                               }
                               if(token.length()>7)
                               {
                                   // The header is taken through getValue, so surrounding spaces
                                   // are trimmed, unlike the offset-cut values.
                                   header = getValue(token);
                               }
                           }
                           if(token.toUpperCase().indexOf("SORT=") > -1 )
                           {
                               if(recordNo > 0 && !Datamasker.maskExcel)
                               {
                                   //if this is not the main or only record in this rex file
                                   //firstly check they haven't tried to specifiy other stuff after the record name.
                                   Datamasker.processOutputs(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename) );
                                   Datamasker.processErrors(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename) );
                                   Datamasker.FDMExit(1);
                               }
                               if(token.length()>5)
                               {
                                   // The sort column is everything after "SORT=", untrimmed.
                                   sortcol = token.substring(5, token.length()) ;
                               }
                           }
                           if(token.toUpperCase().indexOf("TRAILER=") > -1 )
                           {
                               if(recordNo > 0 && !Datamasker.maskExcel)
                               {
                                   //if this is not the main or only record in this rex file
                                   //firstly check they haven't tried to specifiy other stuff after the record name.
                                   Datamasker.processOutputs(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename) );
                                   Datamasker.processErrors(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename) );
                                   Datamasker.FDMExit(1);
                               }
                                // There is no length guard here; "TRAILER=" on its own gives an
                                // empty trailer.
                                trailer = getValue(token);
                           }
                           if(token.toUpperCase().indexOf("DELIM=") > -1 && token.length() > 6)
                           {
                               // For "DELIM=|" the delimiter becomes "|"; "DELIM=fixed" in any
                               // case also switches the column lines below to the fixed layout.
                               delimitter = token.substring(6, token.length());
                               if(delimitter.compareToIgnoreCase("FIXED") == 0)
                               {
                                   isfixed = true;
                               }
                           }
                           if(token.toUpperCase().indexOf("NULLIND=") > -1)
                           {
                               // From here on the options are rejected for any later record even
                               // when masking Excel; only the first record may carry NULLIND,
                               // NUMQUOTED, DATEQUOTED, CHARQUOTED and LINETERM.
                               if(recordNo > 0)
                               {
                                   //if this is not the main or only record in this rex file
                                   //firstly check they haven't tried to specifiy other stuff after the record name.
                                   Datamasker.processOutputs(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename) );
                                   Datamasker.processErrors(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename) );
                                   Datamasker.FDMExit(1);
                               }
                               if(token.length()>8)
                               {
                                   //this might not be the main record we are reading as there may be multiple records in the Rex file.
                                   //this is only allowed on the first which is the rowname for the file
                                   NULLIND = token.substring(8, token.length()) ;
                               }
                           }
                           if(token.toUpperCase().indexOf("NUMQUOTED=") > -1)
                           {
                               if(recordNo > 0)
                               {
                                   //if this is not the main or only record in this rex file
                                   //firstly check they haven't tried to specifiy other stuff after the record name.
                                   Datamasker.processOutputs(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename) );
                                   Datamasker.processErrors(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename) );
                                   Datamasker.FDMExit(1);
                               }
                               if(token.length()>10)
                               {
                                   // Only the character right after the = is checked:
                                   // "NUMQUOTED=Yes" sets true, and "NUMQUOTED=N" or "NUMQUOTED="
                                   // leaves false.
                                   if(token.substring(10, 11).compareToIgnoreCase("Y") == 0)
                                   {
                                       numquoted = true;
                                   }
                               }
                           }
                           if(token.toUpperCase().indexOf("DATEQUOTED=") > -1)
                           {
                               if(recordNo > 0)
                               {
                                   //if this is not the main or only record in this rex file
                                   //firstly check they haven't tried to specifiy other stuff after the record name.
                                   Datamasker.processOutputs(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename) );
                                   Datamasker.processErrors(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename) );
                                   Datamasker.FDMExit(1);
                               }
                               if(token.length()>11)
                               {
                                   // "DATEQUOTED=" is eleven characters, so index 11 is the first
                                   // value character; CHARQUOTED below uses the same offset.
                                   if(token.substring(11, 12).compareToIgnoreCase("Y") == 0)
                                   {
                                       datequoted = true;
                                   }
                               }
                           }
                           //CHARQUOTED=N
                           if(token.toUpperCase().indexOf("CHARQUOTED=") > -1)
                           {
                               if(recordNo > 0)
                               {
                                   //if this is not the main or only record in this rex file
                                   //firstly check they haven't tried to specifiy other stuff after the record name.
                                   Datamasker.processOutputs(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename) );
                                   Datamasker.processErrors(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename) );
                                   Datamasker.FDMExit(1);
                               }
                               if(token.length()>11)
                               {
                                   if(token.substring(11, 12).compareToIgnoreCase("Y") == 0)
                                   {
                                       charquoted = true;
                                   }
                               }
                           }

                           if(token.toUpperCase().indexOf("LINETERM=") > -1)
                           {
                               if(recordNo > 0)
                               {
                                   //if this is not the main or only record in this rex file
                                   //firstly check they haven't tried to specifiy other stuff after the record name.
                                   Datamasker.processOutputs(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename) );
                                   Datamasker.processErrors(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename) );
                                   Datamasker.FDMExit(1);
                               }
                               if(token.length()>9)
                               {
                                   // The listed spellings of CR, LF and CR/LF in any case map to
                                   // the control characters; any other text, such as "|", is kept
                                   // literally, and with no LINETERM option the terminator stays
                                   // empty.
                                   lineterm = token.substring(9, token.length()) ;
                                   if(lineterm.compareToIgnoreCase("cr/lf") == 0)
                                   {
                                       lineterm = "\r\n";
                                   }
                                   if(lineterm.compareToIgnoreCase("<CR/LF>") == 0)
                                   {
                                       lineterm = "\r\n";
                                   }
                                   if(lineterm.compareToIgnoreCase("<CR><LF>") == 0)
                                   {
                                       lineterm = "\r\n";
                                   }
                                   if(lineterm.compareToIgnoreCase("<CR>/<LF>") == 0)
                                   {
                                       lineterm = "\r\n";
                                   }
                                   if(lineterm.compareToIgnoreCase("cr") == 0)
                                   {
                                       lineterm = "\r";
                                   }
                                   if(lineterm.compareToIgnoreCase("<CR>") == 0)
                                   {
                                       lineterm = "\r";
                                   }
                                   if(lineterm.compareToIgnoreCase("lf") == 0)
                                   {
                                       lineterm = "\n";
                                   }
                                   if(lineterm.compareToIgnoreCase("<LF>") == 0)
                                   {
                                       lineterm = "\n";
                                   }

                               }
                           }
                           if(token.toUpperCase().indexOf("RECTYPE=") > -1 && token.length()>8)
                           {
                               //field identifier is everything between rectype= and :
                               int colonPos = token.indexOf(":");
                               if(colonPos > 0)
                               {
                                   // For "RECTYPE=rtype:\"H\"" the field becomes "RTYPE",
                                   // uppercased, and the raw value is "\"H\""; a token with no
                                   // colon leaves both empty.
                                   recTypeField = token.toUpperCase().substring(8, colonPos);
                                   recTypeValue = token.substring(colonPos + 1).trim();
                                   // Values of two or more characters must start and end with a
                                   // double quote; a one-character value skips this check and is
                                   // kept as it is.
                                   if(recTypeValue.length() > 1)
                                   {
                                       //this must be quoted
                                       if ( recTypeValue.substring(0,1).compareTo("\"") != 0)
                                       {
                                           Datamasker.processOutputs(Datamasker.formatMessage ("m0409-MultiFlatInvalType",filename));
                                           Datamasker.processErrors( Datamasker.formatMessage("m0409-MultiFlatInvalType",filename));
                                           Datamasker.FDMExit(1);
                                       }
                                       int j = recTypeValue.length() - 1;
                                       if(recTypeValue.substring(j, j + 1).compareTo("\"") != 0)
                                       {
                                           Datamasker.processOutputs(Datamasker.formatMessage ("m0409-MultiFlatInvalType",filename));
                                           Datamasker.processErrors( Datamasker.formatMessage("m0409-MultiFlatInvalType",filename));
                                           Datamasker.FDMExit(1);
                                       }
                                       // Stripping the outer quotes turns "\"H\"" into H, the
                                       // value a record type is compared with.
                                       recTypeValue = recTypeValue.substring(1, recTypeValue.length() -1);
                                   }
                               }
                           }
                       }
                   }
               }
               else
               {
                   //each remaining line describes an individual field and its characteristics
                   line = line.trim();
                   String width = "";
                   String coltype = "";
                   Integer Width = 0;
                   String format = "";
                   pos = line.indexOf(",");
                   String colname = line;
                   // A blank line still splits into one empty element, so it yields a column with
                   // an empty name.
                   String[] elements = line.split(",");
                   if(elements.length > 0)
                   {
                       colname = elements[0].trim();
                   }
                   // Fixed lines read name,width,type; delimited lines read only name and a second
                   // element, and any further elements are ignored.
                   if(isfixed)
                   {
                       //name,width,type
                       if(elements.length > 1)
                       {
                           width = elements[1].trim();
                           if(elements.length > 2)
                           {
                               coltype = elements[2].trim();
                           }
                       }
                   }
                   else
                   {
                      if(elements.length > 1)
                      {
                         // In delimited files any second element is taken as a date format by
                         // adding the "Date:" marker.
                         coltype = "Date:" + elements[1].trim();
                      }
                   }
                   if(width.length()>0)
                   {
                       try
                       {
                           // An empty width leaves Width at 0, the value delimited columns always
                           // get; a non-numeric width reports m0222 and goes to FDMExit.
                           Width = new  Integer(width);
                       }
                       catch (NumberFormatException nf)
                       {
                           Datamasker.processOutputs(Datamasker.formatMessage ("m0222-ColWidthInvalid", width));
                           Datamasker.processErrors( Datamasker.formatMessage("m0222-ColWidthInvalid", width));
                           Datamasker.FDMExit(1);
                       }
                   }
                   //handle date type
                   if(coltype.length() > 0 )
                   {
                       // Any non-empty type text is treated as a date format: the text is passed
                       // through randfunctions.replace with the "Date:" marker, and the type
                       // becomes "date".
                       format = coltype;
                       format = randfunctions.replace(format,"Date:","");
                       //we have to assume a date
                       coltype = "date";
                       // The format must be wrapped in double quotes, which are stripped:
                       // DOB,"yyyy-MM-dd" gives format yyyy-MM-dd, while an unquoted format
                       // reports m0410.
                       if(format.startsWith("\"") && format.endsWith("\""))
                       {
                           format = format.substring(1,format.length()-1);
                       }
                       else
                       {
                           Datamasker.processOutputs(Datamasker.formatMessage ("m0410-MultiFlatInvalFormat", filename));
                           Datamasker.processErrors( Datamasker.formatMessage("m0410-MultiFlatInvalFormat", filename));
                           Datamasker.FDMExit(1);
                       }
                   }
                   else
                   {
                      // A column with no type text, such as a bare NAME line or a fixed "NAME,10",
                      // is a varchar.
                      coltype = "varchar";
                   }
                   // The trimmed full line travels with the column as well; columns are appended
                   // in file order, and getFixedRowElements and getMultiDefs both rely on that
                   // order.
                   fixedCol f = new fixedCol(colname, line, Width, coltype, format);
                   cols.addElement(f);
               }
           }
        // The definition is built only once every line has been read, so the options from the
        // first line apply to all columns.
        fileDef def = new fileDef(recordname, filename, cols, delimitter, header,
                                      trailer, NULLIND, datequoted, charquoted, numquoted, lineterm,
                                      recTypeField, recTypeValue, sortcol, colrow);
        return def;
    }
    //*********************************************************************************************
    //busy-wait for the given number of milliseconds
    public static void wait (int millis){
    //*********************************************************************************************

        long time0, time1;
        // This busy-waits, keeping a thread spinning on the clock rather than sleeping; a zero or
        // negative millis returns after one reading.
        time0 = System.currentTimeMillis();
        do{
            time1 = System.currentTimeMillis();
        }
        while (time1-time0<millis);
    }
    //*********************************************************************************************
    public void appendFile(String filename, String text)
    //*********************************************************************************************
    {
        Writer fileWriter = null;
        //always encode output as UTF-8
        try
        {

            // The file is opened in append mode and encoded as UTF-8 with no BOM, unlike
            // writeStringToFileUTF8.
            fileWriter = new OutputStreamWriter( new FileOutputStream(filename, true ), "utf-8");
            fileWriter.write(text);
        }
        catch (Exception e)
        {
            Datamasker.processOutputs("Error appending to file:" + filename);
            Datamasker.processOutputs(e.getMessage());
            Datamasker.processOutputs("Retrying write");
            //retry the write a few times, pausing between attempts
            int t = 0;
            // Up to five retries follow the first try, 200 ms apart, and the loop stops at the
            // first write that succeeds.
            boolean wrote = true;
            for (t=0;t<5;t++)
            {
                wrote = true;
                wait(200);
                // If opening failed first, each retry reopens; once an open succeeds but the write
                // fails, later retries reuse that writer.
                if(fileWriter == null )
                {
                    try
                    {
                        fileWriter = new OutputStreamWriter( new FileOutputStream(filename, true ), "utf-8");
                        fileWriter.write(text);
                    } catch (IOException e2) {
                        wrote = false;
                    }
                }
                else
                {
                    try
                    {
                        fileWriter.write(text);
                    } catch (IOException e1) {
                        wrote = false;
                    }
                }
                if(wrote)
                {
                    break;
                }
            }


            if(wrote)
            {
                Datamasker.processOutputs("write succeeded on retry");
            }
            else
            {
                // Six means the first try plus five retries; after them the run goes to FDMExit.
                Datamasker.processOutputs("Error appending to file:" + filename + " after 6 attempts");
                Datamasker.FDMExit(1);
            }
        }
        if (fileWriter != null)
        {
            try
            {
                // Closing flushes the text just written, so a close failure can mean lost output;
                // it gets the same five retries as the write.
                fileWriter.close();
            }
            catch (IOException e3)
            {
                Datamasker.processOutputs("Error closing file:" + filename);
                Datamasker.processOutputs(e3.getMessage());
                Datamasker.processOutputs("Retrying close");
                //retry the close a few times, pausing between attempts
                int t = 0;
                boolean closed = true;
                for (t=0;t<5;t++)
                {
                    closed = true;
                    wait(200);
                    if(fileWriter != null )
                    {
                        try
                        {
                            fileWriter.close();
                        } catch (IOException e2) {
                            closed = false;
                        }
                    }
                    if(closed)
                    {
                        break;
                    }
                }

                if(closed)
                {
                    Datamasker.processOutputs("close succeeded on retry");
                }
                else
                {
                    Datamasker.processOutputs("Error closing file:" + filename + " after 6 attempts");
                    Datamasker.FDMExit(1);
                }
            }
        }

    }
    //*********************************************************************************************
    public void writeLogFile(String logfile, String message)
    //*********************************************************************************************
    {
        // Log messages go through appendFile, so they get its UTF-8 append and its retry and exit
        // behaviour.
        appendFile(logfile, message);
    }
    //*********************************************************************************************
    static String[] getFixedRowElements(String row, fileDef def)
    //*********************************************************************************************
    {
        // There is one slot per column, in definition order.
        String[] data = new String[def.columns.size()];
        int rowpos = 0;
        String token = "";
        fixedCol f;
        int totalwidth = 0;
        //check that the defined field lengths are not greater than the width of the actual line...
        for(int x=0;x<def.columns.size();x++)
        {
            f = def.columns.elementAt(x);
            int width = f.colwidth;
            totalwidth = totalwidth + width;
        }
        // Only rows shorter than the summed widths are rejected; extra trailing characters in
        // longer rows are ignored.
        if(totalwidth > row.length())
        {
            //error
             Datamasker.processOutputs(Datamasker.formatMessage("m0224-a-DataDefnWidth"));
             Integer linewidth = new Integer(row.length());
             Integer defwidth = new Integer(totalwidth);
             Datamasker.processOutputs(Datamasker.formatMessage("m0224-b-DataDefnWidth", row));
             Datamasker.processOutputs(Datamasker.formatMessage("m0224-c-DataDefnWidth", linewidth.toString()));
             Datamasker.processOutputs(Datamasker.formatMessage("m0224-d-DataDefnWidth", defwidth.toString()));
            Datamasker.processErrors(Datamasker.formatMessage("m0224-a-DataDefnWidth") );
            Datamasker.FDMExit(1);
        }
        for(int x=0;x<def.columns.size();x++)
        {
            f = def.columns.elementAt(x);
            int width = f.colwidth;
            // With widths 3 and 5, the row "ABC12345XYZ" gives "ABC" and "12345", and "XYZ" is
            // dropped.
            token = row.substring(rowpos,rowpos + width);
            data[x] = token;
            rowpos = rowpos + width;
        }
        return data;

    }
    //*********************************************************************************************
    static String leftpad(String token, int length, String padchar)
     //*********************************************************************************************
    {
        // Padding is added on the left up to length: leftpad("7",3,"0") gives "007".
        String temp = token;
        for (int count = token.length(); count < length; count++)
        {
            temp = padchar + temp;
        }
        // Truncation keeps the leftmost characters, so leftpad("12345",3,"0") gives "123".
        temp = temp.substring(0,length);
        return temp;
    }
    //*********************************************************************************************
    static String pad(String token, int length)
    //*********************************************************************************************
    {
        // Spaces are added on the right, then the text is cut to length: pad("AB",4) gives "AB  "
        // and pad("ABCDEF",4) gives "ABCD".
        String temp = token;
        for (int count = token.length(); count < length; count++)
        {
            temp = temp + " " ;
        }
        //return first field length of value
        temp = temp.substring(0, length);
        return temp;
    }

    static String readFileAsString(String filePath) throws IOException {
        StringBuffer fileData = new StringBuffer(1000);
        String encoding = "";
        // The file stream is closed in the finally block whether or not reading fails.
        FileInputStream fis = new FileInputStream(filePath);
        try {
        UnicodeBOMInputStream ubis = new UnicodeBOMInputStream(fis);
        // No charset is given, so characters are decoded with the platform default.
        InputStreamReader isr = new InputStreamReader(ubis);
        BufferedReader reader = new BufferedReader(isr);
        //skip the byte order mark, if there is one, before reading
        ubis.skipBOM();
        char[] buf = new char[1024];
        int numRead = 0;
        // The file is read in chunks of up to 1024 characters, all joined into one string.
        while ((numRead = reader.read(buf)) != -1) {
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
        } finally {
            fis.close();
        }
    }
    //*********************************************************************************************
    //read a file splitting by semi colon rather than carriage return
    static ArrayList splitfile(String filename)
    //*********************************************************************************************
    {
        String data = "";String line = "";
        ArrayList lines = new ArrayList();
        try {
            // A read failure returns null rather than an empty list, so callers must tell null
            // apart from a file with no content.
            data = readFileAsString(filename);
        } catch (IOException ex) {
            return null;
        }
        // Semicolons are the only separators, and line breaks stay inside the pieces: "a; b;;c"
        // gives "a", "b" and "c", with empty pieces dropped.
        StringTokenizer st = new StringTokenizer(data, ";");
        while (st.hasMoreTokens()) {
            line = st.nextToken();
            line = line.trim();
            if(line.length() >0)
            {
                lines.add(line);
            }
        }
        return lines;
    }
    //*********************************************************************************************
    //read a complete file into a list of lines
    static ArrayList readfile(File filename)
     //*********************************************************************************************
    {
        String line = "";
        String path = "";
        BufferedReader reader;
        int counter = 0;
        try {
            // The canonical path is used only in messages; if it can't be resolved a stack trace
            // is printed and messages show an empty path.
            path = filename.getCanonicalPath();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        ArrayList lines = new ArrayList();


        reader = null;
        try
        {
            // FileReader decodes with the platform default charset; a missing file reports the
            // message and path to both output and error channels.
            reader = new BufferedReader(new FileReader(filename));
        } catch (FileNotFoundException ex) {
            Datamasker.processOutputs(ex.getMessage());
            Datamasker.processOutputs(path);
            Datamasker.processErrors(ex.getMessage());
            Datamasker.processErrors(path);
            Datamasker.FDMExit(1);
        }

        if(reader !=null)
        {
                // line starts as "", not null, so the loop runs at least once.
                while (line != null)
                {
                  try
                    {
                      line = reader.readLine();
                    }
                    catch (IOException ex1)
                    {
                        Datamasker.processOutputs(Datamasker.formatMessage ("m0064-LineNotRead" ) );
                        try {
                            reader.close();
                        } catch (IOException e2) { }

                        // A read error discards the lines read so far and returns null; getDefs
                        // sends that to FDMExit.
                        return null;
                    }
                    if (line != null)
                    {

                        lines.add(line);
                        counter++;
                        // Progress is reported every 10,000 lines, which shows on long files.
                        if(counter % 10000 == 0)
                        {
                            Integer Count = new Integer(counter);
                            Datamasker.processOutputs("Read " + Count.toString() + " rows from " + path);
                        }
                    }
                }
                try {
                    reader.close();
                } catch (IOException e) { }
        }

        //check that we haven't found an empty file with no values
        if(lines.size() < 1)
        {
            //File is empty - stop
            Datamasker.processOutputs(Datamasker.formatMessage("m0065-FileEmpty",filename.getAbsolutePath()));
            // An empty file is reported and sent to FDMExit rather than returned as an empty list.
            Datamasker.processErrors(Datamasker.formatMessage("m0065-FileEmpty",filename.getAbsolutePath()));
            Datamasker.FDMExit(1);
        }
        return lines;

    }
    //*********************************************************************************************
    public static fileDef[] getMultiDefs(String filenames, String flatdefinitiondir)
    //*********************************************************************************************
    {

        //this needs to return a fileDef array
        String[] filename = filenames.split(",");
        // There is one definition slot per comma-separated record name, in the given order.
        fileDef[] returnDefs = new fileDef[filename.length];
        String recordname = "";
        String os = System.getProperty("os.name");

        flatdefinitiondir = flatdefinitiondir.trim();
        if(flatdefinitiondir.length() > 0)
        {
            // On Windows a trailing backslash is added unless one is there; elsewhere a slash is
            // added, so "defs" becomes "defs/".
            if(os.toLowerCase().indexOf("windows")> -1 && !flatdefinitiondir.endsWith("\\"))
            {
                flatdefinitiondir = flatdefinitiondir + "\\";
            }
            else if(!flatdefinitiondir.endsWith("/"))
            {
                flatdefinitiondir = flatdefinitiondir + "/";
            }
        }
        recordname = filename[0].trim();
        String fStr = flatdefinitiondir + recordname;
        // ".dm.txt" is added when the name has no dot after its first character: "CUST" becomes
        // dir + "CUST.dm.txt", while "cust.def" is used as given.
        if(recordname.indexOf(".") < 1)
        {
            fStr = fStr + ".dm.txt";
        }
        File f = new File(fStr);
        if (!f.exists()  )
        {
            Datamasker.processOutputs(Datamasker.formatMessage("m0067-MissingDefFile",fStr));
            Datamasker.processErrors(Datamasker.formatMessage("m0067-MissingDefFile",fStr));
            Datamasker.FDMExit(1);
        }
        if (!f.exists()  )
        {
            Datamasker.processOutputs(Datamasker.formatMessage("m0067-MissingDefFile", fStr));
            Datamasker.processErrors(Datamasker.formatMessage("m0067-MissingDefFile",fStr));
            Datamasker.FDMExit(1);
        }

        //if we are only processing 1 file without a record type we can return now
        if(filename.length < 2)
        {
            // A single name with no RECTYPE option returns at once; a single name that has one
            // falls through and is handled as a multi-record file.
            returnDefs[0] = getDefs(recordname, fStr , f, 0 );
            if(returnDefs[0].recordTypeField.length() < 1)
            {
                return returnDefs;
            }
        }
        //otherwise this is a multi record file
        Datamasker.multiRecordFile=true;
        boolean recordTypeFieldFound = false;


        // The first file is parsed again here with recordNo 0, so the option restrictions in
        // getDefs apply only to the later records.
        for(int j = 0;j<filename.length;j++)
        {
            recordname = filename[j].trim();
            fStr = flatdefinitiondir + recordname;
            if(recordname.indexOf(".") < 1)
            {
                fStr = fStr + ".dm.txt";
            }
            f = new File(fStr);
            if (!f.exists()  )
            {
                Datamasker.processOutputs(Datamasker.formatMessage("m0067-MissingDefFile",fStr));
                Datamasker.processErrors(Datamasker.formatMessage("m0067-MissingDefFile",fStr));
                Datamasker.FDMExit(1);
            }
            returnDefs[j] = getDefs(recordname, fStr, f, j );
            // When Excel rows are masked, no record type column is located or checked.
            if(!Datamasker.maskExcel)
            {
                //now check that the recordTypeField identifier has been specfied and we have found it
                if(returnDefs[j].delimitter.compareToIgnoreCase("FIXED") == 0 )
                {
                    //to find the name we need to look through each element
                    //and keep past the offset each time
                    fixedCol col;
                    recordTypeFieldFound = false;
                    // For fixed layouts the start offset adds up the widths of the earlier
                    // columns: with widths 2, 4 and 3 and the type field third, from a start of 0,
                    // start is 6 and end is 9.
                    for (int k = 0;k<returnDefs[j].columns.size() && !recordTypeFieldFound;k++)
                    {
                        col = returnDefs[j].columns.get(k);
                        if(col.colname.compareToIgnoreCase(returnDefs[j].recordTypeField) == 0)
                        {
                            returnDefs[j].recordTypeFieldNo = k;
                            returnDefs[j].recordTypeFieldEnd = returnDefs[j].recordTypeFieldStart + col.colwidth;
                            recordTypeFieldFound = true;
                        }
                        else
                        {
                            returnDefs[j].recordTypeFieldStart = returnDefs[j].recordTypeFieldStart + col.colwidth;
                        }
                    }
                }
                else
                {
                    recordTypeFieldFound = false;
                    // Delimited layouts record only the column index, since the position in the
                    // line depends on the data.
                    for (int k = 0;k<returnDefs[j].columns.size() && !recordTypeFieldFound;k++)
                    {
                        fixedCol col = returnDefs[j].columns.get(k);
                        if(col.colname.compareToIgnoreCase(returnDefs[j].recordTypeField) == 0)
                        {
                            returnDefs[j].recordTypeFieldNo = k;
                            recordTypeFieldFound = true;
                        }
                    }
                }
                if(!recordTypeFieldFound)
                {
                    // A record type field that names no column is reported with m0412 and the
                    // definition file path, then sent to FDMExit.
                    Datamasker.processOutputs(Datamasker.formatMessage("m0412-MultiFlatTypeField",returnDefs[j].recordTypeField,fStr));
                    Datamasker.processErrors(Datamasker.formatMessage("m0412-MultiFlatTypeField",returnDefs[j].recordTypeField,fStr));
                    Datamasker.FDMExit(1);
                }
            }
        }
        return returnDefs;
    }


}
