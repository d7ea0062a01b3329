// Stand-in for the maker's DOM utilities: saving a W3C DOM document with the JDK's identity transform.
package com.obdelio.domutil;

import java.io.File;
import java.io.IOException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public final class SaveDocument
{
    private SaveDocument()
    {
    }

    public static void save(Document doc, File file)
        throws IOException
    {
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            if (doc.getDoctype() != null && doc.getDoctype().getSystemId() != null)
            {
                transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doc.getDoctype().getSystemId());
                if (doc.getDoctype().getPublicId() != null)
                    transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, doc.getDoctype().getPublicId());
            }
            transformer.transform(new DOMSource(doc), new StreamResult(file));
        }
        catch (TransformerException e)
        {
            throw new IOException("cannot save \"" + file + "\": " + e.getMessage(), e);
        }
    }
}
