// Stand-in for the editor's XML text utilities.
package com.obdelio.util;

public final class XMLText
{
    private XMLText()
    {
    }

    private static boolean isNameStart(char c)
    {
        return Character.isLetter(c) || c == '_' || c == ':';
    }

    private static boolean isNameChar(char c)
    {
        return isNameStart(c) || Character.isDigit(c) || c == '-' || c == '.';
    }

    public static boolean isName(String s)
    {
        if (s.length() == 0 || !isNameStart(s.charAt(0)))
            return false;
        for (int i = 1; i < s.length(); ++i)
        {
            if (!isNameChar(s.charAt(i)))
                return false;
        }
        return true;
    }

    public static String collapseWhiteSpace(String s)
    {
        return s.trim().replaceAll("\\s+", " ");
    }

    /** Turns s into a valid ID: each character a name may not hold becomes '_'. */
    public static String checkId(String s)
    {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < s.length(); ++i)
        {
            char c = s.charAt(i);
            buf.append((c != ':' && isNameChar(c)) ? c : '_');
        }
        if (buf.length() == 0 || !isNameStart(buf.charAt(0)))
            buf.insert(0, '_');
        return buf.toString();
    }
}
