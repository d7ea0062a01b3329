// Stand-in for the editor's marks: named nodes of a view; the "SELECTED" mark is the selection.
package com.obdelio.xmledit.edit;

import com.obdelio.xml.doc.Node;

import java.util.HashMap;

public final class MarkManager
{
    private final HashMap<String, Node> marks = new HashMap<String, Node>();

    /** Marks changes are not grouped here: beginMark and endMark do nothing. */
    public void beginMark()
    {
    }

    public void endMark()
    {
    }

    public void set(String name, Node node)
    {
        marks.put(name, node);
    }

    public Node get(String name)
    {
        return marks.get(name);
    }

    public void remove(String name)
    {
        marks.remove(name);
    }
}
