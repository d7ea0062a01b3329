// Stand-in for the editor's exception utilities.
package com.obdelio.util;

public final class ThrowableUtil
{
    private ThrowableUtil()
    {
    }

    /** The message of e, or its class name when it has none. */
    public static String reason(Throwable e)
    {
        String message = e.getMessage();
        return (message == null || message.length() == 0) ? e.getClass().getName() : message;
    }

    /** The class name and message of e and of each of its causes. */
    public static String detailedReason(Throwable e)
    {
        StringBuilder buf = new StringBuilder();
        for (Throwable t = e; t != null; t = t.getCause())
        {
            if (buf.length() > 0)
                buf.append("\nCaused by: ");
            buf.append(t.getClass().getName()).append(": ").append(reason(t));
        }
        return buf.toString();
    }
}
