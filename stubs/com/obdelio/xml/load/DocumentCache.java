// Stand-in for the editor's document cache: each URL's document is loaded once.
package com.obdelio.xml.load;

import com.obdelio.xml.doc.Document;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class DocumentCache
{
    private static final DocumentCache cache = new DocumentCache();

    private final HashMap<String, Document> documents = new HashMap<String, Document>();

    public static DocumentCache getCache()
    {
        return cache;
    }

    public synchronized Document get(URL url)
        throws IOException
    {
        String key = url.toExternalForm();
        Document doc = documents.get(key);
        if (doc == null)
        {
            try (InputStream in = url.openStream())
            {
                InputSource input = new InputSource(in);
                input.setSystemId(key);
                doc = LoadDocument.load(input, 0, null, new ArrayList<LoadError>(),
                                        new ArrayList<LoadError>());
            }
            catch (SAXException e)
            {
                throw new IOException(e.getMessage(), e);
            }
            documents.put(key, doc);
        }
        return doc;
    }
}
