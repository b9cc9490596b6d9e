/*
 * Reads lines from one BufferedReader in batches, returning at most linesToRead lines for each
 * readfile call.
 */
package com.torbetix.products.datamasker;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

public class fileRead
{
    BufferedReader br = null;
    int linesToRead = 10000;

    public fileRead (BufferedReader b, int lines){
        br = b;
        // A zero or negative batch size keeps the default of 10000.
        if ( lines > 0 ) linesToRead = lines;
    }
    public ArrayList readfile ()
    {
        String   line  = "";
        ArrayList lines = new ArrayList ();
        int linesread = 0;
        try 
        {
            while ((line = br.readLine()) != null)
            {
                lines.add (line);
                linesread++;
                // A full batch returns at once and leaves the reader in place for the next call.
                if (linesread == linesToRead)
                    return lines;
                
            }
            // At end of input the reader is dropped, so a batch smaller than the batch size is the
            // last one, and readfile must not be called again after it.
            br = null;
        }
        catch (IOException e)
        {
            // On a read error the stack trace is printed and the lines read so far are returned.
            e.printStackTrace();
        }

        return lines;
    }

}
