// Stand-in for the editor's load error implementation, made from a SAX parse exception.
package com.obdelio.xml.load;

import org.xml.sax.SAXParseException;

public final class LoadErrorImpl implements LoadError
{
    private final SAXParseException exception;

    public LoadErrorImpl(SAXParseException exception)
    {
        this.exception = exception;
    }

    public String getMessage()
    {
        return exception.getMessage();
    }

    public String getSystemId()
    {
        return exception.getSystemId();
    }

    public int getLine()
    {
        return exception.getLineNumber();
    }

    public int getColumn()
    {
        return exception.getColumnNumber();
    }

    /** "location: message", where location is systemId:line:column. */
    public static String format(LoadError error, boolean isWarning)
    {
        StringBuilder buf = new StringBuilder();
        buf.append((error.getSystemId() == null) ? "?" : error.getSystemId());
        buf.append(':').append(error.getLine()).append(':').append(error.getColumn()).append(": ");
        if (isWarning)
            buf.append("warning: ");
        return buf.append(error.getMessage()).toString();
    }
}
