// Stand-in for the editor's string array utilities.
package com.obdelio.util;

public final class StringList
{
    public static final String[] EMPTY_LIST = StringUtil.EMPTY_LIST;

    private StringList()
    {
    }

    public static String[] append(String[] list, String item)
    {
        return (String[]) ArrayUtil.append(list, item);
    }

    public static boolean containsIgnoreCase(String[] list, String item)
    {
        for (String s : list)
        {
            if (s.equalsIgnoreCase(item))
                return true;
        }
        return false;
    }
}
