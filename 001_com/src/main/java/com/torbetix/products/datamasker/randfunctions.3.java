package com.torbetix.products.datamasker;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Static helpers behind the masking functions: numeric offsets and variance, SQL expression
 * evaluation, regex replace and substring, and substring by position. Most input errors end the
 * run with exit status 1.
 */
public class randfunctions {

    /**
     * Holds columnSequence entries, which sequenceexists matches by colname ignoring case.
     */
    static Vector columnsequences = new Vector();

    /**
     * Adds toAdd to orig. Types whose name contains "int" in any case use long arithmetic, which
     * wraps silently on overflow. Other types use double and are reformatted with as many digits
     * as orig had. Null or empty orig gives null, toAdd and coltype must be non-null, and
     * unparseable input ends the run.
     */
    public static String addNumber( String orig, String coltype, String toAdd ) {

        if( orig == null ) {
            return null;
        }

        if( orig.length() < 1 ) {
            return null;
        }

        int x;
        int pos = 0;
        String left = "";
        String right = "";
        String leftformat = "";
        String rightformat = "";

        orig = orig.trim();
        toAdd = toAdd.trim();

        if( coltype.toLowerCase().indexOf( "int" ) > -1 ) {
            Long origval = null;
            Long add = null;
            try {
                origval = new Long( orig );
            } catch( NumberFormatException ex2 ) {
                Datamasker.processErrors( Datamasker.formatMessage( "m0400-DbConvError", orig, "long" ) );
                Datamasker.processOutputs( Datamasker.formatMessage( "m0400-DbConvError", orig, "long" ) );
                Datamasker.processOutputs( "value to mask:" + orig );
                Datamasker.FDMExit( 1 );
            }
            try {
                add = new Long( toAdd );
            } catch( NumberFormatException ex2 ) {
                Datamasker.processErrors( Datamasker.formatMessage( "m0401-ParmConvError", toAdd, "long" ) );
                Datamasker.processOutputs( Datamasker.formatMessage( "m0401-ParmConvError", toAdd, "long" ) );
                Datamasker.processOutputs( "value to add:" + toAdd );
                Datamasker.FDMExit( 1 );
            }
            Long ret = new Long( origval.longValue() + add.longValue() );
            return ret.toString();
        } else {
            // Only the first '.' splits the value, and the two halves are used just to count
            // digits.
            pos = orig.indexOf( "." );
            if( pos > -1 ) {
                left = orig.substring( 0, pos );
                right = orig.substring( pos + 1, orig.length() );
            } else {
                left = orig;
            }

            for( x = 0; x < left.length(); x++ ) {
                leftformat = leftformat + "#";
            }

            for( x = 0; x < right.length(); x++ ) {
                rightformat = rightformat + "#";
            }

            Double origval = null;
            Double add = null;
            try {
                origval = new Double( orig );
            } catch( NumberFormatException ex2 ) {
                Datamasker.processErrors( Datamasker.formatMessage( "m0400-DbConvError", orig, "number" ) );
                Datamasker.processOutputs( Datamasker.formatMessage( "m0400-DbConvError", orig, "number" ) );
                Datamasker.processOutputs( "value to mask:" + orig );
                Datamasker.FDMExit( 1 );
            }
            try {
                add = new Double( toAdd );
            } catch( NumberFormatException ex2 ) {
                Datamasker.processErrors( Datamasker.formatMessage( "m0401-ParmConvError", toAdd, "number" ) );
                Datamasker.processOutputs( Datamasker.formatMessage( "m0401-ParmConvError", toAdd, "number" ) );
                Datamasker.processOutputs( "value to add:" + toAdd );
                Datamasker.FDMExit( 1 );
            }
            Double ret = new Double( origval.doubleValue() + add.doubleValue() );
            // The pattern mirrors orig's digit counts. "12.50" plus "1" uses "##.##" and gives
            // "13.5", since '#' drops trailing zeros. "10" plus "0.7" uses "##" and rounds
            // half-even to "11". The integer part is never cut short.
            String format = leftformat;
            if( rightformat.length() > 0 ) {
                format = format + "." + rightformat;
            }
            // DecimalFormat uses the default locale's symbols, so the decimal separator in the
            // result follows the locale.
            DecimalFormat df = new DecimalFormat( format );
            return df.format( ret );
        }

    }

    /**
     * Moves orig up or down by a random amount scaled by percentage of its value. For example, 200
     * at 10 percent shifts by a value from getNUMERICRANGE(1.0, 20.0). A draw below 4 from
     * getINTRANGE subtracts; any other adds. Null or empty gives null, and non-numeric text throws
     * NumberFormatException.
     */
    public static String getNumericVarience( String orig, int percentage, double min, double max ) {

        if( orig == null ) {
            return null;
        }

        if( orig.length() < 1 ) {
            return null;
        }

        int addorsubtract = 0;
        addorsubtract = getINTRANGE( 1, 6 );
        Double val = new Double( orig );
        double range = ( val * percentage ) / 100;
        double alterval = getNUMERICRANGE( 1.0, range );
        if( addorsubtract < 4 ) {
            val -= alterval;
            // A bound of 0 means no bound, so zero itself cannot serve as a limit. Only the bound
            // in the direction of travel is applied.
            if( min != 0 ) {
                if( val < min ) {
                    val = min;
                }
            }
        } else {
            val += alterval;
            if( max != 0 ) {
                if( val > max ) {
                    val = max;
                }
            }
        }
        Double Val = new Double( val.doubleValue() );
        return Val.toString();
    }

    /**
     * Same as getNumericVarience, but on long values with integer arithmetic.
     */
    public static String getLongVarience( String orig, int percentage, long min, long max ) {

        if( orig == null ) {
            return null;
        }

        if( orig.length() < 1 ) {
            return null;
        }

        int addorsubtract = 0;
        addorsubtract = getINTRANGE( 1, 6 );
        Long val = new Long( orig );
        // Integer division truncates, so 15 at 10 percent gives 1 and 5 at 10 percent gives 0. The
        // 0 is raised to 1 so there is always a range to draw from.
        long range = ( val * percentage ) / 100;
        if( range < 1 ) {
            range = 1;
        }
        long alterval = getNUMERICRANGE( 1L, range );
        if( addorsubtract < 4 ) {
            val -= alterval;
            if( min != 0 ) {
                if( val < min ) {
                    val = min;
                }
            }
        } else {
            val += alterval;
            if( max != 0 ) {
                if( val > max ) {
                    val = max;
                }
            }
        }
        Long Val = new Long( val.longValue() );
        return Val.toString();
    }

    private static Object getMaskedVal( String column, Vector<columnData> maskvals ) {
        column = column.trim();
        for( int x = 0; x < maskvals.size(); x++ ) {
            columnData cd = ( columnData ) maskvals.elementAt( x );
            if( cd.colname.compareToIgnoreCase( column ) == 0 ) {
                return cd.data;
            }
        }
        // Null means no masked value. A column whose masked data is null also falls through to the
        // original value.
        return null;
    }

    static Object getOrigVal( String column, Vector<columnData> origvals ) {
        column = column.trim();
        for( int x = 0; x < origvals.size(); x++ ) {
            columnData cd = ( columnData ) origvals.elementAt( x );
            if( cd.colname.compareToIgnoreCase( column ) == 0 ) {
                return cd.data;
            }
        }
        // An unknown column gives back its trimmed name rather than null, so the caller's null
        // check only fires when a stored value is itself null.
        return column;
    }

    /**
     * Pads SQL operators and brackets with spaces so that every column reference ends up as a
     * space-delimited word, which getSqlFunction finds by searching for " name ".
     */
    static String expandSpecialChars( String sql ) {
        sql = replace( sql, "(", "( " );
        sql = replace( sql, ")", " )" );
        sql = replace( sql, ",", " , " );
        // >= and <= are parked as placeholders so the "=", "<" and ">" passes below do not split
        // them. They are restored, padded, at the end.
        sql = replace( sql, ">=", "~1~" );
        sql = replace( sql, "<=", "~2~" );
        sql = replace( sql, "=", " = " );
        sql = replace( sql, "+", " + " );
        sql = replace( sql, "/", " / " );
        sql = replace( sql, "-", " - " );
        sql = replace( sql, "*", " * " );
        sql = replace( sql, "<", " < " );
        sql = replace( sql, ">", " > " );
        sql = replace( sql, "!=", " != " );
        sql = replace( sql, "~1~", " >= " );
        sql = replace( sql, "~2~", " <= " );
        return sql;
    }

    static String expandUnquotedSpecialChars( String sql ) {
        String newString = "";
        // Only text outside single-quoted literals is padded, so operators inside string values
        // stay as written.
        Pattern p = Pattern.compile( "'([^']*)'" );
        Matcher m = p.matcher( sql );
        int pos = 0;
        while( m.find() ) {
            if( m.start() >= pos ) {
                newString += expandSpecialChars( sql.substring( pos, ( m.start() ) ) ) + m.group();
                pos = m.end();
            }
        }
        newString += expandSpecialChars( sql.substring( pos ) );
        // The extra leading and trailing space lets a column at the very start or end still match
        // " name ".
        return " " + newString + " ";
    }

    /**
     * Evaluates parm1 as a select-list expression after substituting each referenced column with
     * its masked value, or with the original value when none is masked. Null or empty parm1, or a
     * null column value, gives null; a SQL error ends the run.
     */
    static String getSqlFunction( String tablename, String parm1, DBUtils db, coldata[] cols, Vector<columnData> maskvals, Vector<columnData> origvals, String dbms ) {
        ResultSet results = null;
        String val = "";
        String sql = "select ";
        int pos = 0;
        if( parm1 == null ) {
            return null;
        }

        if( parm1.length() < 1 ) {
            return null;
        }
        parm1 = expandUnquotedSpecialChars( parm1 );
        tablename = Datamasker.defaultschema + "." + tablename;
        // Oracle evaluates the expression against dual. Other systems select from the table in the
        // default schema and read only the first row, so an empty table gives "".
        if( dbms.compareToIgnoreCase( "oracle" ) == 0 ) {
            tablename = "dual";
        }
        for( int c = 0; c < cols.length; c++ ) {
            coldata col = ( coldata ) cols[ c ];
            String colname = col.colname;
            String coltype = col.typename;

            colname = " " + colname + " ";
            pos = parm1.toLowerCase().indexOf( colname.toLowerCase() );

            if( pos > -1 ) {
                Object tempval = getMaskedVal( colname, maskvals );

                if( tempval == null ) {
                    tempval = getOrigVal( colname, origvals );
                }

                if( tempval == null ) {
                    return null;
                }

                // Single quotes are doubled so the value stays one SQL string literal. Numeric
                // types are inserted bare and all others are wrapped in quotes.
                tempval = replace( tempval.toString(), "'", "''" );
                if( genfunctions.isnumeric( coltype ) ) {
                    parm1 = replaceIgnoreCase( parm1, colname, tempval.toString() );
                } else {
                    parm1 = replaceIgnoreCase( parm1, colname, "'" + tempval.toString() + "'" );
                }
            }
        }
        sql = sql + parm1 + " from " + tablename;
        try {
            Statement stmt = Datamasker.db.connection.createStatement();
            results = stmt.executeQuery( sql );
            if( results.next() ) {
                val = results.getString( 1 );
            }
            stmt.close();
            results.close();
        } catch( SQLException e ) {
            Datamasker.processErrors( "Error executing SQLFUNCTION select SQL:" + sql );
            Datamasker.processOutputs( "Error executing SQLFUNCTION select SQL:" + sql );
            Datamasker.processOutputs( e.getMessage() );
            Datamasker.FDMExit( 1 );
        }
        return val;
    }

    /**
     * Any null argument makes the whole result null.
     */
    public static String concat( final String val1, final String val2, String val3, String val4 ) {
        if( val1 == null ) {
            return null;
        }
        if( val2 == null ) {
            return null;
        }
        if( val3 == null ) {
            return null;
        }
        if( val4 == null ) {
            return null;
        }

        return val1 + val2 + val3 + val4;
    }

    /**
     * Seed values are looked up by 1-based key, and an index past the size wraps back to 1. A null
     * or empty list ends the run.
     */
    public static String getSeedValue( HashMap<Integer, String> values, int index, final String colname, final String keepnulls ) {
        if( values == null ) {
            Datamasker.processErrors( Datamasker.formatMessage( "m0258b-SeedlistEmpty", colname ) );
            Datamasker.processOutputs( Datamasker.formatMessage( "m0258b-SeedlistEmpty", colname ) );
            Datamasker.FDMExit( 1 );
        }

        if( values.size() < 1 ) {
            Datamasker.processErrors( Datamasker.formatMessage( "m0258b-SeedlistEmpty", colname ) );
            Datamasker.processOutputs( Datamasker.formatMessage( "m0258b-SeedlistEmpty", colname ) );
            Datamasker.FDMExit( 1 );
        }

        if( index > values.size() ) {
            index = 1;
        }

        return ( String ) values.get( index );

    }

    /**
     * Returns defValue for null, empty or unparseable text, and raises anything below defValue to
     * it: ("0", 1) gives 1 and ("-3", 0) gives 0.
     */
    private static int strToInt( String intStr, int defValue ) {
        int intVal = defValue;
        if( intStr == null || intStr.isEmpty() ) {
            return intVal;
        }
        try {
            intVal = Integer.parseInt( intStr.trim() );
        } catch( NumberFormatException e ) {
            intVal = defValue;
        }
        if( intVal < defValue ) {
            intVal = defValue;
        }
        return intVal;
    }

    /**
     * Maps match-parameter letters to Pattern flags: i is case-insensitive (Unicode aware), m is
     * multiline, n lets dot match newlines and x allows comments. Other letters are ignored. The
     * argument must be non-null.
     */
    private static int getPatternFlags( String matchPatternStr ) {
        int flags = 0;

        final int len = matchPatternStr.length();
        int idx;

        for( idx = 0; idx < len; idx++ ) {

            switch( matchPatternStr.charAt( idx ) ) {

            case 'i':
                flags |= ( Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE );
                break;

            case 'm':
                flags |= Pattern.MULTILINE;
                break;

            case 'n':
                flags |= Pattern.DOTALL;
                break;

            case 'x':
                flags |= Pattern.COMMENTS;
                break;

            default:
                break;
            }
        }

        return flags;
    }

    /**
     * Splits on a literal delimiter, not a regex, and keeps empty tokens, trailing ones included:
     * "a,,b," split on "," gives "a", "", "b", "". The delimiter must be non-empty, or the
     * counting loop never ends.
     */
    static String[] splitString( String line, final String delim ) {
        String s = line;
        int i = 0;

        // count the delimiters first to size the result
        while( s.contains( delim ) ) {
            s = s.substring( s.indexOf( delim ) + delim.length() );
            i++;
        }

        String token = null;
        String remainder = null;
        final String[] tokens = new String[ i + 1 ];

        for( int j = 0; j < i; j++ ) {
            token = line.substring( 0, line.indexOf( delim ) );
            tokens[ j ] = token;

            remainder = line.substring( line.indexOf( delim ) + delim.length() );
            line = remainder;
        }

        tokens[ i ] = line;

        return tokens;
    }

    /**
     * Shifts every date matched by patternStr by days through ADDDAYS. If dateformat contains
     * ".txt" past its first character, that file's tab-separated formats are read and the call
     * repeats with that list. Null or empty sourceStr is returned as is, and a bad pattern or
     * missing file ends the run.
     */
    public static String regexpincrement( String sourceStr, String patternStr, String days, String dateformat, String[] dates ) {
        if( dateformat.toLowerCase().indexOf( ".txt" ) > 0 ) {
            File F = new File( dateformat );
            if( !F.exists() ) {
                Datamasker.processErrors( "File:" + dateformat + " does not exist for REGEXPINCREMENT" );
                Datamasker.processOutputs( "File:" + dateformat + " does not exist for REGEXPINCREMENT" );
                Datamasker.FDMExit( 1 );
            }
            String formatdata = "";
            try {
                formatdata = fileFunctions.readFileAsString( dateformat );
            } catch( IOException e ) {
                Datamasker.processErrors( "Error processing fiile:" + dateformat );
                Datamasker.processOutputs( "Error processing fiile:" + dateformat );
                Datamasker.processOutputs( e.getMessage() );
                Datamasker.FDMExit( 1 );
            }
            formatdata = formatdata.trim();
            String[] formats = splitString( formatdata, "\t" );
            return regexpincrement( sourceStr, patternStr, days, "", formats );
        } else {
            // dates may be null; an empty array means the single dateformat is used instead.
            if( dates == null ) {
                dates = new String[ 0 ];
            }
            String token = "";
            String newdate = "";
            String newString = sourceStr;
            Pattern pattern = null;
            Matcher matcher = null;
            if( ( sourceStr == null ) || sourceStr.isEmpty() ) {
                return sourceStr;
            }

            try {
                pattern = Pattern.compile( patternStr );
            } catch( PatternSyntaxException e ) {
                Datamasker.processErrors( e.getMessage() );
                Datamasker.processOutputs( "Error processing regular expression" );
                Datamasker.processOutputs( e.getMessage() );
                Datamasker.FDMExit( 1 );
            }
            matcher = pattern.matcher( sourceStr );

            while( matcher.find() ) {
                newdate = "";
                int matchStartIndex = matcher.start();
                int matchEndIndex = matcher.end();
                if( Datamasker.diags > 3 ) {
                    Datamasker.processOutputs( "Match between indices " + matchStartIndex + " and " + matchEndIndex );
                }

                // The token is taken from sourceStr while replacements go into newString, so each
                // match is located in the unchanged original.
                token = sourceStr.substring( matchStartIndex, matchEndIndex );
                if( dates.length > 0 ) {
                    newdate = ADDDAYS( dates, token, days, "", "" );
                } else {
                    newdate = ADDDAYS( dateformat, token, days, "", "" );
                }

                if( newString.length() > 0 ) {
                    newString = replace( newString, token, newdate );
                }

            }

            return newString;
        }

    }

    /**
     * Position is 1-based (default 1). Occurrence 0, the default, replaces every match; n replaces
     * only the nth. A position past the end returns sourceStr unchanged.
     */
    public static String regexpReplace( String sourceStr, String patternStr, String replaceStr, String posStr, final String occStr ) {

        if( ( sourceStr == null ) || sourceStr.isEmpty() ) {
            return sourceStr;
        }

        // A pattern naming a .txt file holds one rule per non-blank line: pattern, replacement,
        // then optional position and occurrence, separated by tabs. Rules apply in file order,
        // each to the previous result.
        if( patternStr.toLowerCase().indexOf( ".txt" ) > 0 ) {
            File F = new File( patternStr );
            if( !F.exists() ) {
                Datamasker.processErrors( "File:" + patternStr + " does not exist for REGEXPREPLACE" );
                Datamasker.processOutputs( "File:" + patternStr + " does not exist for REGEXPREPLACE" );
                System.exit( 1 );
            }
            ArrayList<String> lines = fileFunctions.readfile( F );
            int x = 0;
            for( x = 0; x < lines.size(); x++ ) {
                String line = ( String ) lines.get( x );
                line = line.trim();
                if( line.length() >= 1 ) {
                    String formats[] = splitString( line, "\t" );
                    if( formats.length < 2 ) {
                        Datamasker.processErrors( "Input file for REGEXPREPLACE incorrect" );
                        Datamasker.processErrors( "There should be 2 to 4 values seperated by tabs" );
                        Datamasker.processOutputs( "Input file for REGEXPREPLACE incorrect" );
                        Datamasker.processOutputs( "There should be 2 to 4 values seperated by tabs" );
                        System.exit( 1 );
                    }

                    String posString = "";
                    String occString = "";

                    if( formats.length > 2 ) {
                        posString = formats[ 2 ];
                    }

                    if( formats.length > 3 ) {
                        occString = formats[ 3 ];
                    }
                    sourceStr = regexpReplace( sourceStr, formats[ 0 ], formats[ 1 ], posString, occString );
                }
            }

            return sourceStr;

        }

        if( replaceStr == null ) {
            replaceStr = "";
        }

        int sourceStrLen = sourceStr.length();
        int position = strToInt( posStr, 1 );
        int occurrence = strToInt( occStr, 0 );

        if( Datamasker.diags > 3 ) {
            Datamasker.processOutputs( "REGEXP_REPLACE(\"" + sourceStr + "\"," + patternStr + "," + replaceStr + "," + position + "," + occurrence + ")" );
        }

        if( position > sourceStrLen ) {
            return sourceStr;
        }

        Pattern pattern = Pattern.compile( patternStr );
        // Matching runs on the text from the 1-based position onward, so match offsets are shifted
        // back by position - 1. With position 3, a match at 2..4 of the substring covers 4..6 of
        // sourceStr.
        Matcher matcher = pattern.matcher( sourceStr.substring( position - 1 ) );
        String maskedStr = sourceStr;

        if( occurrence != 0 ) {
            int occCount = 0;
            while( matcher.find() )
            {
                if( ( ++occCount ) == occurrence ) {
                    int matchStartIndex = matcher.start() + position - 1;
                    int matchEndIndex = matcher.end() + position - 1;
                    if( Datamasker.diags > 3 ) {
                        Datamasker.processOutputs( "Match between indices " + matchStartIndex + " and " + matchEndIndex );
                    }
                    String matchedStr = matcher.group();
                    // Here "\1" in the replacement stands for the whole matched text, not group 1;
                    // quoteReplacement keeps any $ or backslash inside that text literal.
                    String actualReplaceStr = replaceStr.replaceAll( "\\\\1", Matcher.quoteReplacement( matchedStr ) );
                    StringBuilder maskedStrb = new StringBuilder();
                    if( matchStartIndex > 0 ) {
                        maskedStrb.append( sourceStr.substring( 0, matchStartIndex ) );
                    }
                    maskedStrb.append( actualReplaceStr );
                    maskedStrb.append( sourceStr.substring( matchEndIndex ) );
                    maskedStr = maskedStrb.toString();
                    if( Datamasker.diags > 3 ) {
                        Datamasker.processOutputs( "Replaced occurrence " + occCount + " : " + maskedStr );
                    }

                    break;
                }
            }
        } else {
            // With occurrence 0 every match is replaced, and replaceStr follows Matcher.replaceAll
            // syntax, so $n refers to a group and a backslash escapes the next character.
            maskedStr = matcher.replaceAll( replaceStr );
            if( Datamasker.diags > 3 ) {
                Datamasker.processOutputs( "Replaced all occurrences: " + maskedStr );
            }
        }
        return maskedStr;
    }

    /**
     * Returns the nth match (default first) of patternStr, searching from the 1-based position.
     * With fewer matches, or a position past the end, sourceStr comes back unchanged rather than
     * empty.
     */
    public static String regexpSubstr( String sourceStr, String patternStr, String posStr, final String occStr, final String matchParamStr ) {

        if( ( sourceStr == null ) || sourceStr.isEmpty() ) {
            return sourceStr;
        }

        // Here each line is pattern and position, then optional occurrence and match parameters.
        // The second field is the position, not a replacement.
        if( patternStr.toLowerCase().indexOf( ".txt" ) > 0 ) {
            File F = new File( patternStr );
            if( !F.exists() ) {
                Datamasker.processErrors( "File:" + patternStr + " does not exist for REGEXPSUBSTR" );
                Datamasker.processOutputs( "File:" + patternStr + " does not exist for REGEXPSUBSTR" );
                System.exit( 1 );
            }
            ArrayList<String> lines = fileFunctions.readfile( F );
            int x = 0;
            for( x = 0; x < lines.size(); x++ ) {
                String line = ( String ) lines.get( x );
                line = line.trim();
                if( line.length() >= 1 ) {
                    String formats[] = splitString( line, "\t" );
                    if( formats.length < 2 ) {
                        Datamasker.processErrors( "Input file for REGEXPSUBSTR incorrect" );
                        Datamasker.processErrors( "There should be 2 to 4 values seperated by tabs" );
                        Datamasker.processOutputs( "Input file for REGEXPSUBSTR incorrect" );
                        Datamasker.processOutputs( "There should be 2 to 4 values seperated by tabs" );
                        System.exit( 1 );
                    }

                    String posString = formats[ 1 ];
                    String occString = "";
                    String paramString = "";

                    if( formats.length > 2 ) {
                        occString = formats[ 2 ];
                    }

                    if( formats.length > 3 ) {
                        paramString = formats[ 3 ];
                    }
                    sourceStr = regexpSubstr( sourceStr, formats[ 0 ], posString, occString, paramString );
                }
            }

            return sourceStr;
        }

        int sourceStrLen = sourceStr.length();
        int position = strToInt( posStr, 1 );
        int occurrence = strToInt( occStr, 1 );

        if( Datamasker.diags > 3 ) {
            Datamasker.processOutputs( "REGEXP_SUBSTR(\"" + sourceStr + "\"," + patternStr + "," + position + "," + occurrence + "," + matchParamStr + ")" );
        }

        if( position > sourceStrLen ) {
            return sourceStr;
        }

        int flags = getPatternFlags( matchParamStr );
        Pattern pattern = ( flags == 0 ) ? Pattern.compile( patternStr ) : Pattern.compile( patternStr, flags );
        Matcher matcher = pattern.matcher( sourceStr.substring( position - 1 ) );
        String maskedStr = sourceStr;

        int occCount = 0;
        while( matcher.find() )
        {
            if( ( ++occCount ) == occurrence ) {
                maskedStr = matcher.group();
                if( Datamasker.diags > 3 ) {
                    Datamasker.processOutputs( "Matched occurrence " + occCount + " : " + maskedStr );
                }

                break;
            }
        }

        return maskedStr;
    }

    /**
     * Start is 1-based. A start of 0, or unparseable text, begins at the first character, and a
     * negative start counts from the end: ("abcdef", "-2") gives "ef". A start outside the string
     * returns the whole string. A missing, zero, negative or unparseable length, or one reaching
     * the end, takes the rest: ("abcdef", "2", "3") gives "bcd".
     */
    public static String substr( String sourceStr, String startPosStr, final String lengthStr ) {
        if( ( sourceStr == null ) || sourceStr.isEmpty() ) {
            return sourceStr;
        }

        final int sourceStrLen = sourceStr.length();
        int startPos = 0;
        int substrLen;

        if( startPosStr == null || startPosStr.isEmpty() ) {
            ;
        } else {
            try {
                startPos = Integer.parseInt( startPosStr.trim() );
            } catch( NumberFormatException e ) {
            }
        }

        if( startPos > 0 ) {
            if( startPos > sourceStrLen ) {
                return sourceStr;
            }
            startPos--;
        } else if( startPos < 0 ) {
            startPos = sourceStrLen + startPos;
            if( startPos < 0 ) {
                return sourceStr;
            }
        }

        if( lengthStr == null || lengthStr.isEmpty() ) {
            String maskedStr = sourceStr.substring( startPos );
            if( Datamasker.diags > 3 ) {
                Datamasker.processOutputs( "SUBSTR(\"" + sourceStr + "\", " + startPosStr + ", " + ")" );
                Datamasker.processOutputs( "Matched : " + maskedStr );
            }
            return maskedStr;
        }

        if( ( substrLen = strToInt( lengthStr, 0 ) ) == 0 ) {
            String maskedStr = sourceStr.substring( startPos );
            if( Datamasker.diags > 3 ) {
                Datamasker.processOutputs( "SUBSTR(\"" + sourceStr + "\", " + startPosStr + ", " + ")" );
                Datamasker.processOutputs( "Matched : " + maskedStr );
            }
            return maskedStr;
        }

        final int lastIndex = startPos + substrLen;
        if( lastIndex >= sourceStrLen ) {
            String maskedStr = sourceStr.substring( startPos );
            if( Datamasker.diags > 3 ) {
                Datamasker.processOutputs( "SUBSTR(\"" + sourceStr + "\", " + startPosStr + ", " + ")" );
                Datamasker.processOutputs( "Matched : " + maskedStr );
            }
            return maskedStr;
        }

        String maskedStr = sourceStr.substring( startPos, lastIndex );
        if( Datamasker.diags > 3 ) {
            Datamasker.processOutputs( "SUBSTR(\"" + sourceStr + "\", " + startPosStr + ", " + substrLen + ")" );
            Datamasker.processOutputs( "Matched : " + maskedStr );
        }
        return maskedStr;
    }

    /**
     * True on the first entry whose colname equals seqname ignoring case.
     */
    private static boolean sequenceexists( String seqname ) {
        for( int x = 0; x < columnsequences.size(); x++ ) {
            columnSequence temp = ( columnSequence ) columnsequences.elementAt( x );
            if( temp.colname.compareToIgnoreCase( seqname ) == 0 ) {
                return true;
            }
        }
        return false;
    }

}
