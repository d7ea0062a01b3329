// Stand-in for the editor's document loader: here, only its message format.
package com.obdelio.xml.load;

import org.xml.sax.SAXParseException;

public final class DocumentLoader
{
    private DocumentLoader()
    {
    }

    /** "location: message". */
    public static String format(SAXParseException e)
    {
        return LoadErrorImpl.format(new LoadErrorImpl(e), false);
    }
}
