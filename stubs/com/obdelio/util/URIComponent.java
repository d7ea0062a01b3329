// Stand-in for the editor's URI component utilities.
package com.obdelio.util;

import java.nio.charset.StandardCharsets;

public final class URIComponent
{
    private URIComponent()
    {
    }

    /** Replaces the extension of a raw URI path; a null extension removes it. */
    public static String setRawExtension(String path, String extension)
    {
        return FileUtil.setExtension(path, extension);
    }

    /** Percent-encodes every character that a URI path may not hold, keeping '/'. */
    public static String quoteFullPath(String path)
    {
        StringBuilder buf = new StringBuilder();
        for (byte b : path.getBytes(StandardCharsets.UTF_8))
        {
            int c = b & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') ||
                "/-._~!$&'()*+,;=:@".indexOf(c) >= 0)
                buf.append((char) c);
            else
                buf.append('%').append(String.format("%02X", c));
        }
        return buf.toString();
    }
}
