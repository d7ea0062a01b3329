// Stand-in for the editor's qualified name type: interned, so that names compare with ==.
package com.obdelio.xml.name;

import com.obdelio.xml.doc.Element;
import com.obdelio.xml.doc.Node;

import java.util.concurrent.ConcurrentHashMap;

public final class Name
{
    private static final ConcurrentHashMap<String, Name> names = new ConcurrentHashMap<String, Name>();

    public static final Name XML_ID = get(Namespace.XML, "id");

    public final Namespace namespace;
    public final String localPart;

    private Name(Namespace namespace, String localPart)
    {
        this.namespace = namespace;
        this.localPart = localPart;
    }

    public static Name get(Namespace namespace, String localPart)
    {
        return names.computeIfAbsent(namespace.uri + "}" + localPart,
                                     key -> new Name(namespace, localPart));
    }

    /**
     * The qualified name, with a prefix in scope at context: an element name in the default
     * namespace and an attribute name in no namespace have none.
     */
    public String format(boolean isAttribute, Node context)
    {
        if (namespace == Namespace.NONE)
            return localPart;
        if (namespace == Namespace.XML)
            return "xml:" + localPart;

        Element elem = (context instanceof Element) ? (Element) context : null;
        if (context != null && elem == null)
            elem = context.getDocument().getRootElement();
        String prefix = (elem == null) ? null : elem.findPrefix(namespace, isAttribute);
        if (prefix == null)
            prefix = isAttribute ? "ns" : "";
        return (prefix.length() == 0) ? localPart : prefix + ":" + localPart;
    }

    public String toString()
    {
        return (namespace == Namespace.NONE) ? localPart : "{" + namespace.uri + "}" + localPart;
    }
}
