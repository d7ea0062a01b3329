// Stand-in for the maker's assembly processor: the values of DocBook 5.1's instance/@linking.
package com.obdelio.assembly;

import java.util.Locale;

public enum Linking
{
    INBOUND, OUTBOUND, NONE;

    /** The Linking whose attribute value is s, or null when there is none. */
    public static Linking fromString(String s)
    {
        for (Linking linking : values())
        {
            if (linking.toString().equals(s))
                return linking;
        }
        return null;
    }

    /** The attribute value. */
    public String toString()
    {
        return name().toLowerCase(Locale.ROOT);
    }
}
