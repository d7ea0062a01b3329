// Stand-in for the maker's DOM utilities: where an element comes from, kept as its user data.
package com.obdelio.domutil;

public final class NodeLocation
{
    public final String url;
    public final int line;
    public final int column;
    /** The element's position, as "/1/3/2", or null. */
    public final String elementPointer;

    public NodeLocation(String url, int line, int column, String elementPointer)
    {
        this.url = url;
        this.line = line;
        this.column = column;
        this.elementPointer = elementPointer;
    }

    public String toString()
    {
        return url + ":" + line + ":" + column;
    }
}
