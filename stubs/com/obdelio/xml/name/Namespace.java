// Stand-in for the editor's namespace type: interned, so that namespaces compare with ==.
package com.obdelio.xml.name;

import java.util.concurrent.ConcurrentHashMap;

public final class Namespace
{
    private static final ConcurrentHashMap<String, Namespace> namespaces =
        new ConcurrentHashMap<String, Namespace>();

    public static final Namespace NONE = get("");
    public static final Namespace XML = get("http://www.w3.org/XML/1998/namespace");
    public static final Namespace DOCBOOK = get("http://docbook.org/ns/docbook");
    public static final Namespace SVG = get("http://www.w3.org/2000/svg");
    public static final Namespace XLINK = get("http://www.w3.org/1999/xlink");

    /** The URI; "" for no namespace. */
    public final String uri;

    private Namespace(String uri)
    {
        this.uri = uri;
    }

    public static Namespace get(String uri)
    {
        return namespaces.computeIfAbsent((uri == null) ? "" : uri, Namespace::new);
    }

    public String toString()
    {
        return uri;
    }
}
