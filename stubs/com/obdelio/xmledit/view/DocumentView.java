// Stand-in for the editor's document view: a document, its selection and its panel; no rendering.
package com.obdelio.xmledit.view;

import com.obdelio.xml.doc.Document;
import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;
import com.obdelio.xmledit.edit.MarkManager;

public final class DocumentView
{
    private final Document document;
    private final DocumentPane panel = new DocumentPane();
    private final MarkManager markManager = new MarkManager();

    public DocumentView(Document document)
    {
        this.document = document;
    }

    public Document getDocument()
    {
        return document;
    }

    public DocumentPane getPanel()
    {
        return panel;
    }

    public MarkManager getMarkManager()
    {
        return markManager;
    }

    /** The selected element; with implicit, the root element when nothing is selected. */
    public Element getSelectedElement(boolean implicit)
    {
        Node selected = markManager.get("SELECTED");
        if (selected instanceof Element)
            return (Element) selected;
        return implicit ? document.getRootElement() : null;
    }

    /** This view runs no other command: it prints that it was asked to. */
    public void executeCommand(String command, String parameter, int x, int y)
    {
        System.out.println("view: executeCommand " + command + " " + parameter);
    }

    /** There is no undo here: the label is not kept. */
    public void describeUndo(String label)
    {
    }

    /** There is no caret to move here. */
    public void ensureDotIsInside(Element element)
    {
    }

    /** There is nothing to scroll here. */
    public void showNode(Node node)
    {
    }
}
