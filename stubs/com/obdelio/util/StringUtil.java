// Stand-in for the editor's string utilities.
package com.obdelio.util;

import java.util.ArrayList;

public final class StringUtil
{
    public static final String[] EMPTY_LIST = new String[0];

    private StringUtil()
    {
    }

    /** Splits on whitespace, dropping empty pieces. */
    public static String[] split(String s)
    {
        s = s.trim();
        return (s.length() == 0) ? EMPTY_LIST : s.split("\\s+");
    }

    /** Splits on separator, keeping empty pieces. */
    public static String[] split(String s, char separator)
    {
        ArrayList<String> pieces = new ArrayList<String>();
        int start = 0;
        for (int i = s.indexOf(separator); i >= 0; i = s.indexOf(separator, start))
        {
            pieces.add(s.substring(start, i));
            start = i + 1;
        }
        pieces.add(s.substring(start));
        return pieces.toArray(EMPTY_LIST);
    }
}
