// Stand-in for the editor's element.
package com.obdelio.xml.doc;

import com.obdelio.util.XMLText;
import com.obdelio.xml.name.Name;
import com.obdelio.xml.name.Namespace;
import com.obdelio.xml.name.PrefixEntry;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class Element extends Node
{
    private final Name name;
    private final ArrayList<Attribute> attributes = new ArrayList<Attribute>();
    private final HashMap<String, Object> properties = new HashMap<String, Object>();
    private Node firstChild;
    private Node lastChild;
    Document document; // Set on the root element only.

    /** The namespace declarations found on this element in its source. */
    public PrefixEntry[] namespaceDeclarations = new PrefixEntry[0];
    /** The URL of the source this element was loaded from; null for a new element. */
    public URL sourceURL;

    public Element(Name name)
    {
        this.name = name;
    }

    public Type getType()
    {
        return Type.ELEMENT;
    }

    public Name getName()
    {
        return name;
    }

    public Namespace getNamespace()
    {
        return name.namespace;
    }

    public Element getParent()
    {
        return parent;
    }

    public Document getDocument()
    {
        return (parent == null) ? document : parent.getDocument();
    }

    /** Every element of this stand-in's documents may be edited. */
    public boolean isEditable()
    {
        return true;
    }

    public Object getProperty(String key)
    {
        return properties.get(key);
    }

    public void putProperty(String key, Object value)
    {
        properties.put(key, value);
    }

    // Attributes.

    public Iterator<Attribute> getAttributes()
    {
        return new ArrayList<Attribute>(attributes).iterator();
    }

    private int indexOf(Name attName)
    {
        for (int i = 0; i < attributes.size(); ++i)
        {
            if (attributes.get(i).name == attName)
                return i;
        }
        return -1;
    }

    public String getAttribute(Name attName)
    {
        int i = indexOf(attName);
        return (i < 0) ? null : attributes.get(i).value;
    }

    /** The value with its white space collapsed; defaultValue when absent or blank. */
    public String getNmtokenAttribute(Name attName, String defaultValue)
    {
        String value = getAttribute(attName);
        if (value == null || (value = XMLText.collapseWhiteSpace(value)).length() == 0)
            return defaultValue;
        return value;
    }

    public boolean hasAttribute(Name attName)
    {
        return indexOf(attName) >= 0;
    }

    public void putAttribute(Name attName, String value)
    {
        Attribute att = new Attribute(attName, value, this);
        int i = indexOf(attName);
        if (i < 0)
            attributes.add(att);
        else
            attributes.set(i, att);
    }

    public void removeAttribute(Name attName)
    {
        int i = indexOf(attName);
        if (i >= 0)
            attributes.remove(i);
    }

    // Children.

    public Node getFirstChild()
    {
        return firstChild;
    }

    public Node getLastChild()
    {
        return lastChild;
    }

    public void appendChild(Node child)
    {
        insertChild(null, child);
    }

    /** Inserts child before before, or at the end when before is null. */
    public void insertChild(Node before, Node child)
    {
        child.parent = this;
        child.nextSibling = before;
        child.previousSibling = (before == null) ? lastChild : before.previousSibling;
        if (child.previousSibling == null)
            firstChild = child;
        else
            child.previousSibling.nextSibling = child;
        if (before == null)
            lastChild = child;
        else
            before.previousSibling = child;
    }

    public void replaceChild(Node oldChild, Node newChild)
    {
        insertChild(oldChild, newChild);
        removeChild(oldChild);
    }

    public void removeChild(Node child)
    {
        if (child.previousSibling == null)
            firstChild = child.nextSibling;
        else
            child.previousSibling.nextSibling = child.nextSibling;
        if (child.nextSibling == null)
            lastChild = child.previousSibling;
        else
            child.nextSibling.previousSibling = child.previousSibling;
        child.parent = null;
        child.previousSibling = child.nextSibling = null;
    }

    // Text.

    /** The text of the text children, or null when there is none. */
    public String getText()
    {
        StringBuilder buf = null;
        for (Node child = firstChild; child != null; child = child.nextSibling)
        {
            if (child instanceof Text)
                buf = ((buf == null) ? new StringBuilder() : buf).append(((Text) child).getText());
        }
        return (buf == null) ? null : buf.toString();
    }

    /** The text of all text descendants; with addSpace, a space separates pieces and runs collapse. */
    public String getAllText(boolean addSpace)
    {
        StringBuilder buf = new StringBuilder();
        appendAllText(this, addSpace, buf);
        return addSpace ? XMLText.collapseWhiteSpace(buf.toString()) : buf.toString();
    }

    private static void appendAllText(Element elem, boolean addSpace, StringBuilder buf)
    {
        for (Node child = elem.firstChild; child != null; child = child.nextSibling)
        {
            if (child instanceof Text)
                buf.append(((Text) child).getText());
            else if (child instanceof Element)
            {
                if (addSpace)
                    buf.append(' ');
                appendAllText((Element) child, addSpace, buf);
                if (addSpace)
                    buf.append(' ');
            }
        }
    }

    public String data()
    {
        return getAllText(false);
    }

    // URLs and prefixes.

    /** The source URL of this element, else that of its parent, else that of its document. */
    public URL getSourceURL()
    {
        if (sourceURL != null)
            return sourceURL;
        if (parent != null)
            return parent.getSourceURL();
        return (document == null) ? null : document.getSourceURL();
    }

    /** The URL against which relative references of this element resolve (xml:base included). */
    public URL getBaseURL()
    {
        URL base = (parent == null || (sourceURL != null && !sourceURL.equals(parent.getSourceURL())))
            ? getSourceURL() : parent.getBaseURL();
        String xmlBase = getAttribute(Name.get(Namespace.XML, "base"));
        if (xmlBase == null)
            return base;
        try
        {
            return (base == null) ? new URL(xmlBase) : new URL(base, xmlBase);
        }
        catch (MalformedURLException e)
        {
            return base;
        }
    }

    /** A prefix bound to namespace here or above ("" for the default one, never for an attribute). */
    public String findPrefix(Namespace namespace, boolean isAttribute)
    {
        for (Element e = this; e != null; e = e.parent)
        {
            for (PrefixEntry entry : e.namespaceDeclarations)
            {
                if (entry.namespace == namespace && !(isAttribute && entry.prefix.length() == 0))
                    return entry.prefix;
            }
        }
        return null;
    }
}
