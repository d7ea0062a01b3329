// Stand-in for the editor's document tree node.
package com.obdelio.xml.doc;

public abstract class Node implements XNode
{
    public enum Type { DOCUMENT, ELEMENT, TEXT, COMMENT, PROCESSING_INSTRUCTION }

    Element parent;
    Node previousSibling;
    Node nextSibling;

    public abstract Type getType();

    public Node getNextSibling()
    {
        return nextSibling;
    }

    public Node getPreviousSibling()
    {
        return previousSibling;
    }

    public Element getParentElement()
    {
        return parent;
    }

    public Document getDocument()
    {
        return (parent == null) ? null : parent.getDocument();
    }
}
