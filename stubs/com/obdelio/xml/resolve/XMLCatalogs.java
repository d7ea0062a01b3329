// Stand-in for the editor's XML catalogs. No catalog is shipped, so nothing is mapped.
package com.obdelio.xml.resolve;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.transform.URIResolver;

import org.xml.sax.EntityResolver;

public final class XMLCatalogs
{
    private XMLCatalogs()
    {
    }

    /** Maps no entity: the parser then reads the system identifier itself. */
    public static EntityResolver getEntityResolver()
    {
        return (publicId, systemId) -> null;
    }

    /** Maps no URI: the transformer then reads it itself. */
    public static URIResolver getURIResolver()
    {
        return (href, base) -> null;
    }

    /** The URI that the catalogs map uri to: none, so null. */
    public static String resolveURI(String uri)
    {
        return null;
    }

    /** uri resolved against base, or null where base is null (the catalogs map nothing). */
    public static URL resolveURI(String uri, URL base)
        throws MalformedURLException
    {
        return (base == null) ? null : new URL(base, uri);
    }
}
