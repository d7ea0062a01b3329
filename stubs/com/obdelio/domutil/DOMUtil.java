// Stand-in for the maker's DOM utilities.
package com.obdelio.domutil;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.UserDataHandler;

public final class DOMUtil
{
    /** Copies a node's user data to its clone or its imported copy. */
    public static final UserDataHandler COPY_USER_DATA = (operation, key, data, src, dst) ->
    {
        if (dst != null && (operation == UserDataHandler.NODE_CLONED ||
                            operation == UserDataHandler.NODE_IMPORTED))
            dst.setUserData(key, data, DOMUtil.COPY_USER_DATA);
    };

    private DOMUtil()
    {
    }

    public static DOMImplementation getDOMImplementation()
    {
        try
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation();
        }
        catch (ParserConfigurationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public static Element getParentElement(Node node)
    {
        Node parent = node.getParentNode();
        return (parent instanceof Element) ? (Element) parent : null;
    }

    /** The attribute's value, or null when it is absent or blank. */
    public static String getNonEmptyAttribute(Element elem, String namespace, String localName)
    {
        String value = elem.getAttributeNS(namespace, localName);
        return (value == null || value.trim().length() == 0) ? null : value;
    }

    /** The base URL of node: its xml:base, resolved against its parent's, up to the document URI. */
    public static URL getBaseURL(Node node)
    {
        Node parent = (node.getNodeType() == Node.ATTRIBUTE_NODE)
            ? ((org.w3c.dom.Attr) node).getOwnerElement() : node.getParentNode();
        URL base = null;
        try
        {
            if (parent != null)
                base = getBaseURL(parent);
            else if (node.getOwnerDocument() == null && ((org.w3c.dom.Document) node).getDocumentURI() != null)
                base = new URL(((org.w3c.dom.Document) node).getDocumentURI());

            String xmlBase = (node instanceof Element)
                ? getNonEmptyAttribute((Element) node, "http://www.w3.org/XML/1998/namespace", "base")
                : null;
            if (xmlBase != null)
                base = (base == null) ? new URL(xmlBase) : new URL(base, xmlBase);
        }
        catch (MalformedURLException ignored)
        {
        }
        return base;
    }
}
