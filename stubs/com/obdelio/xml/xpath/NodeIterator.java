// Stand-in for the editor's XPath node iterator: here, over a given sequence of nodes.
package com.obdelio.xml.xpath;

import com.obdelio.xml.doc.XNode;

public final class NodeIterator
{
    private final XNode[] nodes;
    private int next;

    public NodeIterator(XNode... nodes)
    {
        this.nodes = nodes;
    }

    /** The next node, or null at the end. */
    public XNode next()
        throws EvalException
    {
        return (next < nodes.length) ? nodes[next++] : null;
    }
}
