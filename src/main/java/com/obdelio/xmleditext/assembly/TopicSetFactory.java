package com.obdelio.xmleditext.assembly;

import com.obdelio.util.Console;
import com.obdelio.xml.doc.Document;
import com.obdelio.xmleditapp.docset.DocumentSet;
import com.obdelio.xmleditapp.docset.DocumentSetFactory;

/**
 * This DocumentSetFactory provides the knowledge about instantiating a
 * TopicSet.
 **/
public class TopicSetFactory implements DocumentSetFactory
{
    public TopicSetFactory()
    {
    }

    ///////////////////////////////////////////////////////////////////////

    /**
     * Creates a TopicSet object representing the set of topics composing
     * an assembly.
     *
     * @param doc the document representing the assembly.
     *
     * @return the TopicSet object or <B>null</B> if it could not be updated.
     */
    public DocumentSet createDocumentSet(Document doc, Console console)
    {
        // Returns null rather than an empty TopicSet when the update fails. The update has already
        // reported the failure in the console.
        TopicSet topicSet = new TopicSet(doc);
        if (!topicSet.update(console))
            topicSet = null;

        return topicSet;
    }
}
