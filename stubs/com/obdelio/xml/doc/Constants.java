// Stand-in for the editor's document property names.
package com.obdelio.xml.doc;

public interface Constants
{
    /** An element's int[] {line, column} in its source. */
    static final String LINE_COLUMN_PROPERTY = "LINE_COLUMN";
}
