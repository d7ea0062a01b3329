// Stand-in for the editor's document set factory type.
package com.obdelio.xmleditapp.docset;

import com.obdelio.util.Console;
import com.obdelio.xml.doc.Document;

public interface DocumentSetFactory
{
    /** The document set that doc specifies, or null after reporting why on console. */
    DocumentSet createDocumentSet(Document doc, Console console);
}
