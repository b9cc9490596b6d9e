/*
 * Utility routines for the masking tool: creating directories, writing and appending text,
 * timestamped copies and backups, reading files into a string or into a list of non-blank lines,
 * cutting fixed-width rows, padding, and parsing flat-file definition files into fileDef objects
 * made of fixedCol columns. Definition loading runs from getMultiDefs to getDefs to readfile, and
 * getFixedRowElements later relies on the column widths that this produces. The code reads static
 * settings on Datamasker (diags, backupdir, maskExcel), and getMultiDefs sets
 * Datamasker.multiRecordFile. Fatal conditions are reported through processOutputs and
 * processErrors, and then the process ends with System.exit(1).
 */
package com.torbetix.products.datamasker;

import java.io.BufferedReader;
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
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class fileFunctions 

	{

	
	public void fileFunctons()
	{
		
	}
	
	/**
	 * Creates only the final path level, because mkdir does not create missing parents. It returns
	 * true without any change when something already exists at the path, whether or not that is a
	 * directory.
	 */
	boolean createDirectory(String path)
	{
		
		   File td = new File(path);
		   boolean success = true;
		    if (!td.exists()) 
		    { 
		    	success = td.mkdir(); 
		    }
		    return success;
	}
	
	/**
	 * Overwrites the target file, or creates it, and writes the text using the platform default
	 * charset. On an IOException it reports the error, closes the writer if it was opened, and
	 * returns false instead of throwing.
	 */
	public static boolean writeStringToFile(String text,String filename)
	{
		
		File outFile = new File(filename);
		FileWriter out = null;
		
		try 
		   {
			  out = new FileWriter(outFile);		      
		      out.write(text);
		      out.close();
		      return true;
		   } 
		catch (IOException ex) 
	    	{
	         Datamasker.processOutputs(Datamasker.formatMessage("m0137-WriteErr"));
	         // The writer is closed here because an exception from write leaves it open, and the
	         // close call in the try block is never reached.
	         if (out != null) try { out.close(); } catch (IOException e) { }
	         Datamasker.processOutputs(ex.getMessage());
	         return false;
	    	}
		
	
	}
	
	/**
	 * Makes a sibling copy named infile plus "." plus a yyyyMMddHHmmss stamp in the default time
	 * zone, and returns that name. For example, data.csv becomes data.csv.<stamp>. Two calls
	 * within the same second produce the same target name, so the second copy overwrites the
	 * first.
	 */
	public String copyFile(String infile) throws Exception
	{
		
		java.util.Calendar cal = java.util.Calendar.getInstance(java.util.TimeZone.getDefault());
		String DATE_FORMAT = "yyyyMMddHHmmss";
		java.text.SimpleDateFormat sdf =  new java.text.SimpleDateFormat(DATE_FORMAT);
	    sdf.setTimeZone(java.util.TimeZone.getDefault());
	    String now = sdf.format(cal.getTime());
		
		File in = new File(infile);
		File out = new File(infile+"."+now);
		   
		    // This stream is opened before the try block, so a missing source throws here and
		    // there is nothing yet to close.
		    FileInputStream fis  = new FileInputStream(in);
		    FileOutputStream fos = null;
		    try
		    	{
		    fos = new FileOutputStream(out);
		    byte[] buf = new byte[1024];
		    int i = 0;
		    // Copies in chunks of up to 1024 bytes and writes only the i bytes read, so a short
		    // final chunk is not padded.
		    while ((i = fis.read(buf)) != -1) 
		    	{
		        fos.write(buf, 0, i);
		    	}
		    	}
		    finally
		    	{
		    	// The nested finally closes the output stream even when closing the input stream
		    	// throws.
		    	try { fis.close(); } finally { if (fos != null) fos.close(); }
		    	}
		    return infile+"."+now;

	
	}
	
	/**
	 * Builds a timestamped backup name from outfile and copies infile to it. The result depends on
	 * whether Datamasker.backupdir is empty. With an empty backupdir, "data/cust.csv" becomes
	 * cwd+"FastDataMasker/backups/cust.<stamp>.csv". Otherwise it becomes "data/cust<stamp>.csv",
	 * with no dot before the stamp. The return value is the final target path.
	 */
	public String backupFile(String infile,String outfile) throws Exception
	{
		
		
		
		String cwd = genfunctions.getUserDirectory();
		// A null user directory becomes an empty prefix, so the backup path is resolved relative
		// to the current directory.
		if (cwd ==null) cwd = "";
		cwd = genfunctions.allForwardSlash(cwd);
		java.util.Calendar cal = java.util.Calendar.getInstance(java.util.TimeZone.getDefault());
	    
		String DATE_FORMAT = "yyyyMMddHHmmss";
	    
	    java.text.SimpleDateFormat sdf =  new java.text.SimpleDateFormat(DATE_FORMAT);
	    sdf.setTimeZone(java.util.TimeZone.getDefault());
	    String now = sdf.format(cal.getTime());
	    
		
		
		File in = new File(infile);
		
	    int pos = 0;
		String extension = "";
		outfile = genfunctions.allForwardSlash(outfile);
		// Splits off the extension at the last dot. A dot at index 0 is not treated as an
		// extension, so ".profile" keeps its whole name and gets an empty extension.
		if (outfile.length() > 1)
			{
			pos = outfile.lastIndexOf(".");
			if (pos >0)
				{
				extension = outfile.substring(pos,outfile.length());
				outfile = outfile.substring(0,pos);
				}
				
			}
		
		// With no backup directory configured, only the base name after the last "/" is kept, and
		// it is placed under the backups folder. cwd is joined without adding a separator, so it
		// must already end with one.
		if (Datamasker.backupdir.length() <1)
			{
			pos = outfile.lastIndexOf("/");
			if (pos > 0)
				outfile = outfile.substring(pos+1,outfile.length());
			outfile = cwd+"FastDataMasker/backups/"+outfile+"."+now+extension;
			}
		else
			outfile = outfile+now+extension;
		
		copyFile(infile,outfile);
		
		    return outfile;

	
	}
	
	
	/**
	 * Copies the whole source into dest through FileChannel.transferFrom, starting at offset 0 and
	 * using the source size measured at call time. The destination is created first if it is
	 * absent, and FileOutputStream truncates any existing content.
	 */
	public static void copyFile(String src, String dest) throws IOException 
	{  
	    File sourceFile =new File(src);
	    File destFile   =new File(dest);
	    if (!destFile.exists()) 
	        {
	        destFile.createNewFile();   
	        }	    
	    FileChannel source =null;
	    FileChannel destination =null;
	    try
	    	{
	        source = new FileInputStream(sourceFile).getChannel();
	        destination = new FileOutputStream(destFile).getChannel();
	        destination.transferFrom(source, 0, source.size());
	    	}
	    finally 
	    	{
	            // Each channel is closed only if it was opened, so a failure while opening the
	            // source does not cause a null dereference here.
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

	
	
	static boolean fileExists(String file)
	{
		File f = new File(file);  
		if (!f.exists()) 
		    { 
			 return false;   	  
		    }	
		return true;
	}
	
	/**
	 * Deletes a single regular file. It returns quietly with no report when the file is absent,
	 * not writable, or a directory. Diagnostics are logged only when Datamasker.diags is above 1.
	 */
	static void deleteFile(String file)
	{
		if (Datamasker.diags >1) genfunctions.methodNameDiags("p1="+file,false);
		File f = new File(file);  
		if (!fileExists(file)) return; 
		 if (!f.canWrite())
			 { 			
			 return; 
			 }
         if (f.isDirectory()) 
        	 return;
         f.delete(); 
         
         if (Datamasker.diags >1) genfunctions.methodNameDiags("file deleted",false);
	}
	
	
	/**
	 * Returns the trimmed text after the first "=", so "HEADER= yes " gives "yes". It returns an
	 * empty string when there is no "=" or when "=" is the first character. A null line passes
	 * through as null.
	 */
	private static String getValue(String line)
	{
		if (line == null) return line;
		
		String value="";
		
		int equalspos = line.indexOf("=");
		if (equalspos > 0)
			value = line.substring(equalspos+1, line.length());
				
		
		return value.trim();
	}
	
	/**
	 * Parses a definition file whose first non-blank line holds comma-separated KEYWORD=value
	 * options, and whose remaining lines each describe one column. Options are matched
	 * case-insensitively anywhere inside a token, but values are cut at fixed offsets, so each
	 * keyword is expected at the start of its token. Several options stop the process when
	 * recordNo is above 0, which means they may only appear in the first record definition. The
	 * collected values are packed into a new fileDef.
	 */
	public static fileDef getDefs(String recordname,String filename, File filedef,int recordNo)
		{
		String line = "";
		String token = "";


		String delimitter = ",";
		String recTypeField = "";
		String recTypeValue = "";
		String header = "";
		String trailer = "";
		boolean datequoted = false;
		boolean charquoted = false;
		boolean numquoted = false;
		boolean isfixed = false;
		
		String NULLIND = "null";
		
		String lineterm = "";
		
		String sortcol = "";
		String colrow = "";
		// readfile drops blank lines and exits on a missing or empty file, so index 0 here is
		// always the first non-blank line.
		ArrayList lines = fileFunctions.readfile(filedef);
		
		int pos = 0;
		Vector cols = new Vector();		
		
		for (int x=0;x<lines.size();x++)
			{
			line = lines.get(x).toString();
			
			if (x==0) //this is the first line which contains comma delimitted keyword value pairs
				{
			
				// Because the options line is split on commas, no option value can itself contain
				// a comma. For the same reason, DELIM cannot be set to a comma, and a comma
				// delimiter is only available through the default.
				String[] vals = line.split(",",0);  //split the line by commas
				for (int y=0;y<vals.length;y++)  //go through the line 1 token at a time
					{
					token = vals[y];
					if (token != null)
						{
						if (token.length() > 0) //only look at non-empty values
							{
							if (token.toUpperCase().indexOf("COLUMNROW")> -1)
								{
								colrow = getValue(token);
								}
							
							if (token.toUpperCase().indexOf("HEADER=") > -1)
								{
								// HEADER, SORT and TRAILER are still allowed in later record
								// definitions when masking Excel. NULLIND, the quoting flags and
								// LINETERM have no such exception.
								if (recordNo > 0 && !Datamasker.maskExcel) //this option is prohibeted in multi record files
									{
									Datamasker.processOutputs(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename));
									Datamasker.processErrors(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename));
									System.exit(1);
									}
								if (token.length() > 7)
									header = getValue(token);				
								} //HEADER=
							
							//this is the column to sort on when sorting the output file
							if (token.toUpperCase().indexOf("SORT=") > -1) 
								{
								if (recordNo > 0 && !Datamasker.maskExcel) //this option is prohibeted in multi record files
									{
									Datamasker.processOutputs(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename));
									Datamasker.processErrors(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename));
									System.exit(1);
									}
								if (token.length() > 5)
									sortcol = token.substring(5, token.length()); //remainder of line is the sort column
								}//SORT=
							
							//this line contains trailer information
							if (token.toUpperCase().indexOf("TRAILER=") > -1)
								{
								if (recordNo > 0 && !Datamasker.maskExcel) //this option is prohibeted in multi record files
									{
									Datamasker.processOutputs(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename));
									Datamasker.processErrors(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename));
									System.exit(1);
									}
								trailer = getValue(token);				
								} //TRAILER=
							
							//delimitter character for records
							if (token.toUpperCase().indexOf("DELIM=") > -1) 
								{
								if (token.length() > 6)
									{
									
									// For example, "DELIM=|" gives "|". The special value FIXED,
									// in any case, switches column parsing below to
									// name,width,format.
									delimitter = token.substring(6, token.length()); //remainder of line is delimitter character
									
									if ( delimitter.compareToIgnoreCase("FIXED") == 0) isfixed = true;
									}
								}//DELIM=
							
							if (token.toUpperCase().indexOf("NULLIND=") > -1) 
								{
								if (recordNo > 0 ) //this option is prohibeted in multi record files
									{
									Datamasker.processOutputs(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename));
									Datamasker.processErrors(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename));
									System.exit(1);
									}
								if (token.length() > 8)
									{
									
									NULLIND = token.substring(8, token.length()); //remainder of line is the null indicator
									
								
									}
								}
							
							if (token.toUpperCase().indexOf("NUMQUOTED=") > -1)
								{
								if (recordNo > 0 ) //this option is prohibeted in multi record files
									{
									Datamasker.processOutputs(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename));
									Datamasker.processErrors(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename));
									System.exit(1);
									}
								
								// Only the first character after "NUMQUOTED=" is checked, so
								// "NUMQUOTED=Yes" and "NUMQUOTED=y" both turn quoting on. Any
								// other value, or an empty value, leaves it off.
								if (token.length() > 10)
									if (token.substring(10,11).compareToIgnoreCase("Y") ==0)
										numquoted = true;
								}
							
							
							
							if (token.toUpperCase().indexOf("DATEQUOTED=") > -1)
								{
								if (recordNo > 0) //this option is prohibeted in multi record files
									{
									Datamasker.processOutputs(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename));
									Datamasker.processErrors(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename));
									System.exit(1);
									}
								
								if (token.length() > 11)
									if (token.substring(11,12).compareToIgnoreCase("Y") ==0)
										datequoted = true;
								}
							
							
							
							if (token.toUpperCase().indexOf("CHARQUOTED=") > -1)
								{
								if (recordNo > 0) //this option is prohibeted in multi record files
									{
									Datamasker.processOutputs(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename));
									Datamasker.processErrors(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename));
									System.exit(1);
									}
								
								if (token.length() > 11)
									if (token.substring(11,12).compareToIgnoreCase("Y") ==0)
										charquoted = true;
								}
							
							
							if (token.toUpperCase().indexOf("LINETERM=") > -1)
								{
								if (recordNo > 0) //this option is prohibited in multi record files
									{
									Datamasker.processOutputs(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename));
									Datamasker.processErrors(Datamasker.formatMessage("m0408-MultiFlatInvalOpt",token,filename));
									System.exit(1);
									}
								
								if (token.length() > 9)
									{
									
									// Named terminators are mapped to control characters: the
									// CR/LF spellings map to "\r\n", the CR spellings to "\r", and
									// the LF spellings to "\n". Any other text is kept literally
									// as the terminator.
									lineterm = token.substring(9, token.length());
									if (lineterm.compareToIgnoreCase("cr/lf") == 0)
										lineterm = "\r\n";
									
									if (lineterm.compareToIgnoreCase("<CR/LF>") == 0)
										lineterm = "\r\n";
									if (lineterm.compareToIgnoreCase("<CR><LF>") == 0)
										lineterm = "\r\n";
									if (lineterm.compareToIgnoreCase("<CR>/<LF>") == 0)
										lineterm = "\r\n";
									
									if (lineterm.compareToIgnoreCase("cr") == 0)
										lineterm = "\r";
									if (lineterm.compareToIgnoreCase("<CR>") == 0)
										lineterm = "\r";
									
									if (lineterm.compareToIgnoreCase("lf") == 0)
										lineterm = "\n";
									if (lineterm.compareToIgnoreCase("<LF>") == 0)
										lineterm = "\n";
									
									}
								}
							
							
							
							//this token defines the name of the field that contains the record type record definitions
							if (token.toUpperCase().indexOf("RECTYPE=") > -1) 
								{
								// The expected form is RECTYPE=field:"value". For example,
								// RECTYPE=rtype:"H" gives the field "RTYPE", uppercased, and the
								// value H with its quotes removed. Without a colon after the
								// keyword, neither field nor value is set.
								if (token.length() > 8)
									{
									int colonPos = token.indexOf(":");
									if (colonPos >0)
										{										
										recTypeField = token.toUpperCase().substring(8, colonPos);
										recTypeValue = token.substring(colonPos+1).trim();
										
										// The quote checks and stripping apply only to values
										// longer than one character, so a one-character value is
										// kept as written.
										if (recTypeValue.length() > 1)
										{
											if (recTypeValue.substring(0, 1).compareTo("\"") != 0)
												{
												Datamasker.processOutputs(Datamasker.formatMessage("m0409-MultiFlatInvalType",filename));
												Datamasker.processErrors(Datamasker.formatMessage("m0409-MultiFlatInvalType",filename));
												System.exit(1);
												}
											int j = recTypeValue.length() - 1;
											if (recTypeValue.substring(j, j+1).compareTo("\"") != 0)
												{
												Datamasker.processOutputs(Datamasker.formatMessage("m0409-MultiFlatInvalType",filename));
												Datamasker.processErrors(Datamasker.formatMessage("m0409-MultiFlatInvalType",filename));
												System.exit(1);
												}
											recTypeValue = recTypeValue.substring(1, recTypeValue.length() - 1);										
										}
										
										}
									}
								}
							}
						} //token!=null
					}
				}// x=0
			else //get record definition details
				{
				// Each column line is name[,width][,"format"] for fixed files and name[,"format"]
				// for delimited files. Any format makes the column a date column; otherwise it is
				// varchar.
				line = line.trim();			
				String width = "";
				Integer Width = new Integer(0);
				pos = line.indexOf(",");
				
				String colname = line;
				String coltype = "";
				String format = "";
				
				String[] elements = line.split(","); //get comma delitted elements
				if (elements.length > 0) //get column name
					colname = elements[0].trim();
				
				if (isfixed) //further values are contained within the line only if the file is fixed width
					{
					if (elements.length > 1) //get width
						{
						width = elements[1].trim();
		
						if (elements.length > 2) //get column type
							{
							coltype = elements[2].trim();
							}
			
					
						}
					}//isfixed
				else
					{
					//get column type when file is delimitted
					if (elements.length > 1) 
						{
						// The "Date:" prefix is added only in the delimited branch, and the
						// replace call below removes it again. The fixed branch passes its format
						// through without the prefix.
						coltype = "Date:"+elements[1].trim();			
						}
					}
				
				if (width.length() > 0) //optional set colums length for a fixed width file
					{
					try
					{
					// A width that is not an integer ends the process. Delimited columns keep a
					// width of 0.
					Width = new Integer(width);
					}
					catch (java.lang.NumberFormatException nf)
					{
					Datamasker.processOutputs (Datamasker.formatMessage("m0222-ColWidthInvalid",width));
					Datamasker.processErrors(Datamasker.formatMessage("m0222-ColWidthInvalid",width));
					System.exit(1);
					}
					}
				
				if (coltype.length() > 0) //optional quoted date format for the column
					{
					format = coltype;
					format = randfunctions.replace(format, "Date:", "");
					coltype = "date";
						
					// The format must be wrapped in double quotes, and the quotes are then
					// removed. For example, DOB,8,"yyyyMMdd" gives the date format yyyyMMdd with
					// width 8. An unquoted format ends the process.
					if (format.startsWith("\"") && format.endsWith("\""))
						{
						format = format.substring(1, format.length()-1);
						}
					else
						{
						Datamasker.processOutputs(Datamasker.formatMessage("m0410-MultiFlatInvalFormat",filename));
						Datamasker.processErrors(Datamasker.formatMessage("m0410-MultiFlatInvalFormat",filename));
						System.exit(1);
						}
					}
				else
					{
					coltype = "varchar";
					}
				
				
			
				// The trimmed source line is stored with the column alongside its parsed parts.
				fixedCol f = new fixedCol(colname,line,Width,coltype,format);
				cols.addElement(f);			
				}//x > 0
			}
		
		fileDef def = new fileDef(recordname,filename,cols,delimitter,header,trailer,NULLIND,datequoted,charquoted,numquoted,lineterm,recTypeField,recTypeValue,sortcol,colrow);
		return def;
		}
	

	/**
	 * Busy-waits by reading the system clock until k milliseconds have passed, so the thread stays
	 * occupied instead of sleeping. A k of zero or less returns after one check.
	 */
	public static void wait(int k) 
	{
		long time0, time1;
		time0 = System.currentTimeMillis();

		do 
		{
			time1 = System.currentTimeMillis();
		} 
		while ((time1 - time0) < k);
	} 
	
	/**
	 * Appends text in UTF-8, creating the file if needed. If the first attempt fails, it retries
	 * up to 5 times, 200 ms apart, giving the 6 attempts named in the messages. If they all fail,
	 * the process exits. Closing gets the same retry-then-exit treatment.
	 */
	void appendFile (String filename,String text)
		{
		 Writer fileWriter = null;
		 boolean writeok = true;
		 try 
			   {
				fileWriter = new OutputStreamWriter(new FileOutputStream(filename, true), "utf-8");
				fileWriter.write(text);
			   }
			 catch (Exception e)
			   {
				 	
				 	Datamasker.processOutputs("Error appending to file:"+filename);			   
				   	Datamasker.processOutputs(e.getMessage());
				   	Datamasker.processOutputs("Retrying write");
				   	writeok = false;
				   	for (int t=0;t<5;t++)
					   	{
						writeok = true;
						wait(200);
						// If the writer never opened, a retry reopens it and writes. If it opened
						// but the write failed, later retries write again through the same writer.
						if (fileWriter == null)
							{
							try
							{
							fileWriter = new OutputStreamWriter(new FileOutputStream(filename, true), "utf-8");
							fileWriter.write(text);
							}
							catch (IOException e2)
								{
								writeok = false;
								}
							}
						else
							{
							try
								{
								fileWriter.write(text);
								}
							catch (IOException e1)
							{
							writeok = false;
							}
							}
						
						if (writeok)
							{
							Datamasker.processOutputs("write succeeded on retry");
							break;
							}
					   	}
					
					if (!writeok)
						{
					 	Datamasker.processOutputs("Error appending to file:"+filename+" after 6 attempts");
					 	System.exit(1);
						}
				   	}
		
			// Closing runs after either a successful first write or a successful retry, because a
			// failed retry sequence has already exited.
			if (fileWriter !=null)
				{
				boolean closed = true;
			   	try 
			   		{
					fileWriter.close();				
			   		}
			   	catch (IOException e)
			   		{
				 	Datamasker.processOutputs("Error closing file:"+filename);			   
				   	Datamasker.processOutputs(e.getMessage());
				   	Datamasker.processOutputs("Retrying close");
				   	closed = false;
				   	for (int t=0;t<5;t++)
					   	{
						closed = true;
						wait(200);
						if (fileWriter != null)
							{
							try
							{
							
							fileWriter.close();
							}
							catch (IOException e2)
								{
								closed = false;
								}
							}
																			
						if (closed)
							{
							Datamasker.processOutputs("close succeeded on retry");
							break;
							}
					   	}
					
					if (!closed)
						{
					 	Datamasker.processOutputs("Error closing file:"+filename+" after 6 attempts");
					 	System.exit(1);
						}
			   		}
				}

		}
	void writeLogFile(String logfile,String message)
	{
		appendFile(logfile,message);
	}
	
	/**
	 * Cuts a fixed-width row into one untrimmed string per column, taking widths in definition
	 * order. A row shorter than the summed widths ends the process. Extra trailing characters are
	 * ignored: with widths 3 and 5, "ABCDEFGHXY" gives "ABC" and "DEFGH".
	 */
	static String[] getFixedRowElements(String row,fileDef def)
		{
		String[] data = new String[def.columns.size()];	
		
		int rowpos = 0;
		
		String token = "";
		int width = 0;
		int totalwidth = 0;
		for (int x=0;x<def.columns.size();x++) //check the width of the row matches the width of the file definitionn
			{
			fixedCol f = (fixedCol)def.columns.elementAt(x);
			width = f.colwidth;
			totalwidth = totalwidth + width;
			}
		if (totalwidth > row.length())
			{
			Datamasker.processOutputs(Datamasker.formatMessage("m0224-a-DataDefnWidth"));
			
			Integer linewidth = new Integer(row.length());
			Integer defwidth = new Integer(totalwidth);
			
			Datamasker.processOutputs(Datamasker.formatMessage("m0224-b-DataDefnWidth",row));
			Datamasker.processOutputs(Datamasker.formatMessage("m0224-c-DataDefnWidth",linewidth.toString()));
			Datamasker.processOutputs(Datamasker.formatMessage("m0224-d-DataDefnWidth",defwidth.toString()));
			
			Datamasker.processErrors(Datamasker.formatMessage("m0224-a-DataDefnWidth"));
			System.exit(1);
			}
		
		for (int x=0;x<def.columns.size();x++) //go through the definition and split the row out.
			{
			
			fixedCol f = (fixedCol)def.columns.elementAt(x);
			width = f.colwidth;
			token = row.substring(rowpos,rowpos+width);
			//tokens are not trimmed as double blanks can be valid in fixed width files
			data[x] = token;
			rowpos = rowpos + width;			
			}		
		
		return data;		
		}

	/**
	 * Prepends padchar once for each character the token is short, then keeps the first length
	 * characters. For example, "42" with length 5 and "0" gives "00042". A token longer than
	 * length is cut from the right, so "123456" with length 4 gives "1234".
	 */
	static String leftpad(String token,int length,String padchar)
		{
		String temp = token;
		for (int count=token.length();count<length;count++)
			{
			temp = padchar + temp;
			}
		temp = temp.substring(0,length);
		return temp;
		}
	/**
	 * The same as leftpad but appends spaces: "ab" with length 4 gives "ab  ", and longer tokens
	 * are cut to their first length characters.
	 */
	static String pad(String token,int length)
		{
		String temp = token;
		for (int count=token.length();count<length;count++)
			{
			temp = temp + " ";
			}
		temp = temp.substring(0,length);
		return temp;
		}
	
	
	static String getFileEncoding(String filePath)
	{
		BufferedReader reader = null;
		String encoding = "ISO-8859-1";
		char[] buf = new char[10];
		int numRead = 0;
		try
		{
		reader =  new BufferedReader(new FileReader(filePath));
		try 
			{
			numRead = reader.read(buf);
			String readData = numRead > 0 ? String.valueOf(buf, 0, numRead) : "";
			System.out.println(readData);
			reader.close();
			    
			} 
		catch (IOException e) 
			{
			e.printStackTrace();	
			}
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		
		return encoding;
	}
	
	/**
	 * Reads the file as UTF-8 lines, drops lines that are blank after trimming, and joins the rest
	 * with the platform line separator, so the result ends with a separator.
	 */
	static String readFileAsString2(String filePath) throws IOException 
	{
		FileInputStream inputStream = null;
		Scanner sc = null;
		String data = "";
		try 
		{
			inputStream = new FileInputStream(filePath);		   
		    sc = new Scanner(inputStream, "UTF-8");
		    while (sc.hasNextLine()) 
			   	{
			        String line = sc.nextLine();
			        if (line.trim().length() > 0)
			        	data = data +line+System.lineSeparator();
			    }
		    // Scanner suppresses read errors instead of throwing them, so the last IOException it
		    // saw is checked and rethrown here.
		    if (sc.ioException() != null) 
			   	{
		    	throw sc.ioException();
			   	}
		} 
		finally 
		{
			if (inputStream != null) {
			    inputStream.close();
			}
		    if (sc != null) {
		        sc.close();
		    }
		}
		return data;	
	
	}
	
	/**
	 * Reads the whole file through UnicodeBOMInputStream using the platform default charset, and
	 * returns it as one string.
	 */
	static String readFileAsString(String filePath) throws IOException
	  {
	    StringBuffer fileData = new StringBuffer(1000);
	    String encoding = "";
	    FileInputStream fis = new FileInputStream(filePath);
	    try
	    {
	    UnicodeBOMInputStream ubis = new UnicodeBOMInputStream(fis);
	    
	    InputStreamReader isr = new InputStreamReader(ubis);        
	    BufferedReader reader = new BufferedReader(isr);
	    
	    // skipBOM is called before the reader performs its first read, so the skip acts on the
	    // stream before any buffering begins.
	    ubis.skipBOM();
	    
	    char[] buf = new char[1024];
	    int numRead = 0;
	    while ((numRead = reader.read(buf)) != -1) {
	      String readData = String.valueOf(buf, 0, numRead);
	      fileData.append(readData);
	    }
	    reader.close();
	    }
	    finally
	    {
	    fis.close();
	    }
	    return fileData.toString();
	    
	  }
		
	
	/**
	 * Reads the whole file and splits it into statements on every ";". Each piece is trimmed and
	 * empty pieces are dropped, so "a; b;;c" gives a, b, c. It returns null instead of a list when
	 * the file cannot be read.
	 */
	static ArrayList splitfile(String filename)
		{
		String data = "";
		
		String line = "";
		ArrayList lines = new ArrayList();
	
		
		try 
			{
			data = readFileAsString(filename);
			} catch (IOException ex) 
			{
			
			return null;			
			}
		
		StringTokenizer st = new StringTokenizer(data,";");
		
		while (st.hasMoreTokens())
			{
			line = st.nextToken();
			 line = line.trim();
			 if (line.length() > 0)
				 lines.add(line);
			
			}
				
		return lines;
		}
	
	
	/**
	 * Returns the file's lines, kept untrimmed, with the platform default charset, skipping lines
	 * that are blank after trimming. The process exits if the file is missing, cannot be opened,
	 * cannot be read, or holds no non-blank line, so callers always get a non-empty list.
	 */
	static ArrayList readfile(File filename)
		{
		if (Datamasker.diags > 0) genfunctions.methodNameDiags("start", false);		
		
		if (!filename.exists())
			{
			Datamasker.processErrors("File "+filename+" not found");
			Datamasker.processOutputs("File "+filename+" not found");
			Datamasker.processOutputs("If running on a non windows environment please ensure the file name is in the correct case");
			System.exit(1);
			}
		
		FileInputStream in = null;
		try 
			{
			in = new FileInputStream(filename);
			} 
		catch (FileNotFoundException e)
			{
			e.printStackTrace();
			Datamasker.processErrors("File "+filename+" could not be opened");
			Datamasker.processOutputs("File "+filename+" could not be opened");
			System.exit(1);
			}
		
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		
		String line="";
	    ArrayList lines = new ArrayList();
	    int linesread = 0;
		try 
			{
			while ((line = br.readLine()) != null) 
				{
			    String test = line.trim();
			    if (test.length() > 0)
			    	{
			    	lines.add(line);
			    	linesread = linesread + 1;
			    	// Reports progress after every 10000 kept lines; blank lines are not counted.
			    	if (linesread % 10000 == 0)
			    		{
			    		Integer Linesr = new Integer(linesread);
			    		Datamasker.processOutputs(Linesr.toString() + " lines read from "+filename);
			    		}
			    	}
				}
			in.close();
			}
		catch (IOException e)
			{
			e.printStackTrace();
			try { in.close(); } catch (IOException e2) { }
			Datamasker.processErrors("Error reading file "+filename);
			Datamasker.processOutputs("Error reading file "+filename);
			System.exit(1);
			}
		
		if (lines.size() <1)
			{
			Datamasker.processOutputs(Datamasker.formatMessage("m0065-FileEmpty",filename.getAbsolutePath()));
			Datamasker.processErrors(Datamasker.formatMessage("m0065-FileEmpty",filename.getAbsolutePath()));
			System.exit(1);
			}
		
		return lines;
	
		}
	
	/**
	 * Loads one definition per comma-separated name. A name with no dot after its first character
	 * gets ".dm.txt", so "orders" in directory "/defs" becomes "/defs/orders.dm.txt". A single
	 * definition without a RECTYPE field is returned as a one-element array, and multiRecordFile
	 * is left unchanged. Otherwise every name is parsed again with its index as recordNo, and for
	 * each one the record-type column is located.
	 */
	public static fileDef[] getMultiDefs(String filenames, String flatdefinitiondir)
		{
		
		String[] filename = filenames.split(",");
		fileDef[] returnDefs = new fileDef[filename.length];
		String recordname = "";
		

		
		String os = System.getProperty("os.name");
		flatdefinitiondir = flatdefinitiondir.trim();
		if (flatdefinitiondir.length() > 0)
			{
			// On Windows a backslash is appended unless one is already present, even when the
			// directory ends with "/". Elsewhere a "/" is appended when it is missing.
			if (os.toLowerCase().indexOf("windows")> -1 && !flatdefinitiondir.endsWith("\\"))
				{
				flatdefinitiondir=flatdefinitiondir+"\\";
				}
			else
				{
				if (!flatdefinitiondir.endsWith("/")) flatdefinitiondir=flatdefinitiondir+"/";							
				}
			}
		
		
		//get main definition
		recordname = filename[0].trim();
		String fStr = flatdefinitiondir+recordname;
		if (recordname.indexOf(".")<1)
				fStr = fStr + ".dm.txt";		
			
		File f=new File(fStr);
		if (!f.exists())
			{
			Datamasker.processOutputs(Datamasker.formatMessage("m0067-MissingDefFile",fStr));
			Datamasker.processErrors(Datamasker.formatMessage("m0067-MissingDefFile",fStr));
			System.exit(1);
			}
		
		if (!f.exists()) 
			{
			Datamasker.processOutputs(Datamasker.formatMessage("m0067-MissingDefFile",fStr));
			Datamasker.processErrors(Datamasker.formatMessage("m0067-MissingDefFile",fStr));
			System.exit(1);
			}
		
		//First get the main record definition
		if (filename.length < 2)  //only 1 record definition
			{
			returnDefs[0] = getDefs(recordname,fStr,f,0);
			// This early return covers only a plain single-record file. A single definition that
			// does have a RECTYPE field falls through and is parsed again in the loop below.
			if (returnDefs[0].recordTypeField.length() <1) return returnDefs; //a multi record file must have a record type field (aka derived field) to define the record types
			}
		
		//signify this is a multi definition file
		Datamasker.multiRecordFile = true;
		
		// The loop starts at 0, so the first definition is parsed again with recordNo 0. Only
		// later entries have the first-definition-only options rejected.
		for (int j = 0;j<filename.length;j++)
			{
			recordname = filename[j].trim();
			fStr = flatdefinitiondir+recordname;
			if (recordname.indexOf(".")<1)
					fStr = fStr + ".dm.txt";		
				
			f=new File(fStr);
			if (!f.exists())
				{
				Datamasker.processOutputs(Datamasker.formatMessage("m0067-MissingDefFile",fStr));
				Datamasker.processErrors(Datamasker.formatMessage("m0067-MissingDefFile",fStr));
				System.exit(1);
				}
			
			returnDefs[j] = getDefs(recordname,fStr,f,j);
			
			
			//now load derived field details
			if (!Datamasker.maskExcel)
				{
			
				int k = 0;
				boolean recordTypeFieldFound = false;
				
				// For fixed files, the start position grows by the width of each column before the
				// type field, and the end is that start plus the field's width. For example, with
				// widths 2, 4 and 1 and the type field third, the start offset is raised by 6 and
				// the end is 1 beyond the start.
				if (returnDefs[j].delimitter.compareToIgnoreCase("FIXED") ==0) //must work out start position of the definition field (aka recTypeField, aka derived field)
					{
					for (k=0;(k<returnDefs[j].columns.size() && !recordTypeFieldFound);k++)
						{
						fixedCol col = returnDefs[j].columns.get(k);
						//get the column number of the derived field
						
						if (col.colname.compareToIgnoreCase(returnDefs[j].recordTypeField) == 0)
							{
							//found it
							returnDefs[j].recordTypeFieldNo = k;
							returnDefs[j].recordTypeFieldEnd = returnDefs[j].recordTypeFieldStart + col.colwidth; //grab end position of this column
							recordTypeFieldFound = true;
							}
						else
							{
							returnDefs[j].recordTypeFieldStart = returnDefs[j].recordTypeFieldStart + col.colwidth; //move the start position past this column
							}
						}
					}
				else
					{
					for (k=0;(k<returnDefs[j].columns.size() && !recordTypeFieldFound);k++)
						{
						fixedCol col = returnDefs[j].columns.get(k);
						//get the column number of the derived field
						
						if (col.colname.compareToIgnoreCase(returnDefs[j].recordTypeField) == 0)
							{
							//found it
							returnDefs[j].recordTypeFieldNo = k;
							recordTypeFieldFound = true;
							}
						}
					
					}
				
				
				// Each definition must contain a column named like its RECTYPE field, compared
				// case-insensitively. Otherwise the process exits.
				if (!recordTypeFieldFound) 
					{
					Datamasker.processOutputs(Datamasker.formatMessage("m0412-MultiFlatTypeField",returnDefs[j].recordTypeField,fStr));
					Datamasker.processErrors(Datamasker.formatMessage("m0412-MultiFlatTypeField",returnDefs[j].recordTypeField,fStr));
					System.exit(1);
					}
				}
			
			
			}
		

		
		
		
		return returnDefs;
		
		}
	
	}
