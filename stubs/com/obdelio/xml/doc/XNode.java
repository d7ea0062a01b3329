// Stand-in for the editor's XPath node type: what XPath returns, elements and attributes.
package com.obdelio.xml.doc;

public interface XNode
{
    /** The string value: an attribute's value, the text of other nodes. */
    String data();
}
