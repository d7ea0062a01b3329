// Stand-in for the editor's document.
package com.obdelio.xml.doc;

import java.net.URL;
import java.util.HashMap;

public final class Document extends Node
{
    private final DocumentTypeDeclaration docTypeDecl;
    private final Element rootElement;
    private final URL sourceURL;
    private final HashMap<String, Object> properties = new HashMap<String, Object>();
    private boolean modified;

    public Document(DocumentTypeDeclaration docTypeDecl, Element rootElement, URL sourceURL)
    {
        this.docTypeDecl = docTypeDecl;
        this.rootElement = rootElement;
        this.sourceURL = sourceURL;
        rootElement.document = this;
    }

    public Type getType()
    {
        return Type.DOCUMENT;
    }

    public Document getDocument()
    {
        return this;
    }

    public String data()
    {
        return rootElement.data();
    }

    public Element getRootElement()
    {
        return rootElement;
    }

    public URL getSourceURL()
    {
        return sourceURL;
    }

    public DocumentTypeDeclaration getDocumentTypeDeclaration()
    {
        return docTypeDecl;
    }

    public Object getProperty(String name)
    {
        return properties.get(name);
    }

    public void putProperty(String name, Object value)
    {
        properties.put(name, value);
    }

    /** Edits are not grouped for undo here: beginEdit does nothing. */
    public void beginEdit()
    {
    }

    /** Ends an edit; the document then counts as modified. */
    public void endEdit()
    {
        modified = true;
    }

    public boolean isModified()
    {
        return modified;
    }
}
