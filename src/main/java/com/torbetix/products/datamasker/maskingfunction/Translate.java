/*
 * Rewrites a string character by character through two parallel token strings: a character at
 * position i of oldtoken becomes the character at i of newtoken. Characters not in oldtoken, or
 * whose position lies past the end of newtoken, pass through unchanged.
 */
package com.torbetix.products.datamasker.maskingfunction;

public class Translate {

  private String oldtoken = null;
  private String newtoken = null;

  public Translate( String oldtoken, String newtoken ) {
    this.oldtoken = oldtoken;
    this.newtoken = newtoken;
  }

  public String translate( String orig) {

    String addchar = "";

    String oldchar = "";
    
    String newstring = "";

    if ( orig == null )
      return null;

    
    if ( orig.length() < 1 )
      return orig;

    if ( this.oldtoken.length()  < 1 )
      return orig;
   
    for ( int x = 0 ; x < orig.length() ; x++ ) {

      oldchar = orig.substring(x,x+1);

      addchar = "";

      // indexOf takes the first occurrence, so a repeated oldtoken character always maps by its
      // first position. Example: oldtoken "abc", newtoken "xy", input "cab" gives "cxy", since 'c'
      // at index 2 is past newtoken's end and is kept.
      int oldindex = this.oldtoken.indexOf(oldchar);

      if ( oldindex >= this.newtoken.length() ) 
	oldindex = -1;

      if ( oldindex > -1 )  {

	addchar = this.newtoken.substring(oldindex,oldindex+1);
              
      }
      else {
	addchar = oldchar;
      }

      newstring = newstring + addchar;
    }
    return newstring;

  }
  
}
