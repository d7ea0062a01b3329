// Stand-in for the editor's opened document: a document and the configuration it is opened with.
package com.obdelio.xmleditapp.kit;

import com.obdelio.xml.doc.Document;
import com.obdelio.xmleditapp.config.Configuration;

public final class OpenedDocument
{
    public final Document document;
    private final Configuration configuration;

    public OpenedDocument(Document document, Configuration configuration)
    {
        this.document = document;
        this.configuration = configuration;
    }

    public Configuration getConfiguration()
    {
        return configuration;
    }
}
