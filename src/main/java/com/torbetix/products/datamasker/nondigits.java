/*
 * Pairs an integer position with a single character token.
 */
package com.torbetix.products.datamasker;

public class nondigits
{
    int pos;
    char token;

    public nondigits(int p, char c)
    {
        pos = p;
        token = c;
    }
}
