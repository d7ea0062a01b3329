// Stand-in for the editor application: its opened documents and its active view.
package com.obdelio.xmleditapp.kit;

import com.obdelio.xml.doc.Document;
import com.obdelio.xmledit.view.DocumentView;
import com.obdelio.xmleditapp.config.Configuration;

import java.util.ArrayList;

public final class App
{
    private static final ArrayList<App> apps = new ArrayList<App>();

    private final ArrayList<OpenedDocument> openedDocuments = new ArrayList<OpenedDocument>();
    private DocumentView activeView;

    public App()
    {
        synchronized (apps)
        {
            apps.add(this);
        }
    }

    /** Opens a document with a configuration, in a view that becomes the active one. */
    public DocumentView open(Document doc, Configuration configuration)
    {
        openedDocuments.add(new OpenedDocument(doc, configuration));
        activeView = new DocumentView(doc);
        return activeView;
    }

    public static App getApp(DocumentView view)
    {
        return getApp(view.getDocument());
    }

    /** The application that opened doc, or null. */
    public static App getApp(Document doc)
    {
        synchronized (apps)
        {
            for (App app : apps)
            {
                if (app.getOpenedDocument(doc) != null)
                    return app;
            }
        }
        return null;
    }

    public DocumentView getActiveDocumentView()
    {
        return activeView;
    }

    public Configuration getActiveConfiguration()
    {
        OpenedDocument opened = (activeView == null) ? null : getOpenedDocument(activeView.getDocument());
        return (opened == null) ? null : opened.getConfiguration();
    }

    public OpenedDocument getOpenedDocument(Document doc)
    {
        for (OpenedDocument opened : openedDocuments)
        {
            if (opened.document == doc)
                return opened;
        }
        return null;
    }
}
